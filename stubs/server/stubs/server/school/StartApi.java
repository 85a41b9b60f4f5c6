/*
 * Part of the stand-in for the school API server (see SchoolServer): the endpoints of the app's
 * start (splash, login, register, password reset, area completion, school picture, version check,
 * push registration), answering in the shapes that util.JsonUtil's parsers and the start screens read.
 */
package stubs.server.school;

import stubs.server.Json;
import java.util.List;
import java.util.Map;

import stubs.server.school.SchoolServer.Action;
import stubs.server.school.SchoolServer.Reply;
import stubs.server.school.SchoolServer.Req;

final class StartApi {

	private final SchoolStore store;

	StartApi(SchoolStore store) {
		this.store = store;
	}

	void register(SchoolServer s) {
		// {"pic":"…"}: the start screen's picture ("" for none)
		s.route("GET", "api/v2/startinfo", false, new Action() {
			public Reply run(Req r) {
				return Reply.json(Json.obj("pic", store.startPic));
			}
		});
		// {"miao":"3"}: Global.IniUrl
		s.route("GET", "ini", false, new Action() {
			public Reply run(Req r) {
				return Reply.json(Json.obj("miao", store.miao));
			}
		});
		// {phoneNumber,password,…} -> the login JSON (JsonUtil.getLoginJson); 401 when they do not match
		s.route("POST", "api/v2/users/tokens", false, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				SchoolStore.User u = store.login(r.field(b, "phoneNumber"), r.field(b, "password"));
				return u == null ? Reply.status(401) : Reply.json(store.loginJson(u));
			}
		});
		// {"registered":"true|false","existed":"true|false","userId":"…"}
		s.route("GET", "api/v2/phones/{phone}", false, new Action() {
			public Reply run(Req r) {
				return Reply.json(store.phoneInfo(r.p("phone")));
			}
		});
		// {"code":"123456","userId":"…"}: a new code for the phone (the account's id, or the one kept for a new account)
		s.route("GET", "api/v2/users/{uid}/phones/{phone}/code", false, new Action() {
			public Reply run(Req r) {
				if (SchoolStore.empty(r.p("phone"))) {
					return Reply.status(400);
				}
				return Reply.json(store.sendCode(r.p("phone")));
			}
		});
		// {userId,fullName,password,verifyCode,phoneNumber,provinceId,cityId,districtId} -> 201
		s.route("POST", "api/v2/users", false, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				return Reply.status(store.register(r.field(b, "userId"), r.field(b, "phoneNumber"),
						r.field(b, "verifyCode"), r.field(b, "password"), r.field(b, "fullName"),
						r.field(b, "provinceId"), r.field(b, "cityId"), r.field(b, "districtId")).status);
			}
		});
		// {userId,password,verifyCode,phoneNumber} -> 201: a user the school entered registers
		s.route("POST", "api/v2/existedusers", false, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				return Reply.status(store.registerExisting(r.field(b, "userId"), r.field(b, "phoneNumber"),
						r.field(b, "verifyCode"), r.field(b, "password")).status);
			}
		});
		// {verifyCode,phoneNum,newPassword} -> 204
		s.route("PUT", "api/v2/users/{uid}/resetPassword", false, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				return Reply.status(store.resetPassword(r.p("uid"), r.field(b, "phoneNum"), r.field(b, "verifyCode"),
						r.field(b, "newPassword")).status);
			}
		});
		// [{"provinceUuid","provinceName"}…]
		s.route("GET", "api/v2/provinces", false, new Action() {
			public Reply run(Req r) {
				return Reply.json(store.areas(store.provinces, null, null, "provinceUuid", "provinceName"));
			}
		});
		// [{"cityUuid","cityName"}…]; 404 for an unknown province
		s.route("GET", "api/v2/provinces/{p}/cities", false, new Action() {
			public Reply run(Req r) {
				return areas(store.areas(store.cities, store.provinces, r.p("p"), "cityUuid", "cityName"));
			}
		});
		// [{"districtUuid","districtName"}…]; 404 for a city that is not in the province
		s.route("GET", "api/v2/provinces/{p}/cities/{c}/districts", false, new Action() {
			public Reply run(Req r) {
				SchoolStore.Area city = SchoolStore.find(store.cities, r.p("c"));
				if (city == null || !city.parentId.equals(r.p("p"))) {
					return Reply.status(404);
				}
				return areas(store.areas(store.districts, store.cities, r.p("c"), "districtUuid", "districtName"));
			}
		});
		// {provinceId,cityId,districtId,fullName} (any of them) -> 204; only the user's own record
		s.route("PUT", "api/v2/users/{id}", true, new Action() {
			public Reply run(Req r) {
				if (!r.user.uid.equals(r.p("id"))) {
					return Reply.status(403);
				}
				store.update(r.user, r.json());
				return Reply.status(204);
			}
		});
		// {"pic":"…"}: the school's picture ("" for none); 404 for an unknown school
		s.route("GET", "api/v2/school/{schoolId}/getPicById/android", true, new Action() {
			public Reply run(Req r) {
				SchoolStore.School school = store.school(r.p("schoolId"));
				return school == null ? Reply.status(404) : Reply.json(Json.obj("pic", school.pic));
			}
		});
		// {"versionNumber":"1.0.0","minVersion":"1.0.0","versionUrl":"…"}
		s.route("GET", "api/v2/latestversion", false, new Action() {
			public Reply run(Req r) {
				return Reply.json(Json.obj("versionNumber", store.versionNumber, "minVersion", store.minVersion,
						"versionUrl", store.versionUrl));
			}
		});
		// the device's push registration id ("-1" at logout: none) -> 204
		s.route("GET", "api/v2/jpush/{uid}/regs/{id}", true, new Action() {
			public Reply run(Req r) {
				if (!r.user.uid.equals(r.p("uid"))) {
					return Reply.status(403);
				}
				synchronized (store) {
					r.user.pushRegId = "-1".equals(r.p("id")) ? "" : r.p("id");
				}
				return Reply.status(204);
			}
		});
	}

	private static Reply areas(List<Object> list) {
		return list == null ? Reply.status(404) : Reply.json(list);
	}
}
