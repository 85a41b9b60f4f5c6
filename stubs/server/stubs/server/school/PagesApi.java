/*
 * Part of the stand-in for the school API server (see SchoolServer): the endpoints that the main
 * screen's pages call when they first show (profile medals, contacts, interest circles, the
 * watch products), answering in the shapes the app's parsers read.
 */
package stubs.server.school;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.school.SchoolServer.Action;
import stubs.server.school.SchoolServer.Reply;
import stubs.server.school.SchoolServer.Req;

final class PagesApi {

	private final SchoolStore store;

	PagesApi(SchoolStore store) {
		this.store = store;
	}

	void register(SchoolServer s) {
		// {"medals":[{"id","name","price","imgs"}…]}: the medals the user holds
		s.route("GET", "api/v2/scoreshop/user/medals", true, new Action() {
			public Reply run(Req r) {
				return Reply.json(store.medalsJson(r.user));
			}
		});
		// {"friendIds":[…]} -> [{"userId","fullName","userName","userImageUrl",…}…] for the ids that name users
		s.route("POST", "api/v2/users/{uid}/searchFriends", true, new Action() {
			public Reply run(Req r) {
				if (!r.user.uid.equals(r.p("uid"))) {
					return Reply.status(403);
				}
				Object ids = r.json().get("friendIds");
				List<Object> out = new ArrayList<Object>();
				if (ids instanceof List) {
					for (Object id : (List<?>) ids) {
						SchoolStore.User u = store.user(String.valueOf(id));
						if (u != null) {
							out.add(store.userJson(u));
						}
					}
				}
				return Reply.json(out);
			}
		});
		// {"id","name","price","imgs","desc",…} (JsonUtil.getProductDetail); 204 when there is no such product
		s.route("GET", "api/v2/scoreshop/scoreProduct/detail/{id}", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> p = store.productJson(r.p("id"));
				return p == null ? Reply.status(204) : Reply.json(p);
			}
		});
		// {flag:"-1"|"0",index,type,stratTime,endTime} -> [{circle}…] (JsonUtil.getCircleAndTopicModelList)
		s.route("POST", "api/v2/groups/hot", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				return Reply.json(store.hotCircles(r.user, r.field(b, "flag"), r.field(b, "index"),
						r.field(b, "endTime")));
			}
		});
		// {slat,slng,radius (metres),flag,index (page size)} -> [{circle}…] nearest first; a next page (flag "0") has no cursor: []
		s.route("POST", "api/v2/groups/near", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				if ("0".equals(r.field(b, "flag"))) {
					return Reply.json(new ArrayList<Object>());
				}
				String index = r.field(b, "index");
				return Reply.json(store.nearCircles(r.user, Double.parseDouble(r.field(b, "slat")),
						Double.parseDouble(r.field(b, "slng")), Double.parseDouble(r.field(b, "radius")),
						SchoolStore.empty(index) ? 10 : Integer.parseInt(index)));
			}
		});
		// {"createNum":n,"attentNum":n}
		s.route("POST", "api/v2/groups/groupNumber", true, new Action() {
			public Reply run(Req r) {
				return Reply.json(store.circleCounts(r.user));
			}
		});
	}
}
