/*
 * Part of the stand-in for the school API server (see SchoolServer): the endpoints of chat and
 * contacts (find a user by phone to add as a friend, a class group's do-not-disturb and shield
 * settings). Friend lists themselves live on the chat server (prosody's rosters); searchFriends is
 * in PagesApi.
 */
package stubs.server.school;

import java.util.Map;

import stubs.server.Json;
import stubs.server.school.SchoolServer.Action;
import stubs.server.school.SchoolServer.Reply;
import stubs.server.school.SchoolServer.Req;

final class ChatApi {

	private final SchoolStore store;

	ChatApi(SchoolStore store) {
		this.store = store;
	}

	void register(SchoolServer s) {
		// {"userId":"…"}: the account of the phone (JsonUtil.getUserId); 404 when no account has it
		s.route("GET", "api/v2/users/{uid}/friends/{phone}", true, new Action() {
			public Reply run(Req r) {
				SchoolStore.User u = store.byPhone(r.p("phone"));
				return u == null ? Reply.status(404) : Reply.json(Json.obj("userId", u.uid));
			}
		});
		// {value,value2,groupId} -> 201: the user's do-not-disturb / shield setting of a class group
		// (GroupInfoActivity), given back with the classes at login; 404 when the user is not in that
		// class. value "1" receives the group's new messages (not shielded), value2 "1" reminds of them
		// (no do-not-disturb); a shielded group is also do-not-disturb, as the screen shows it.
		s.route("POST", "api/v2/set/modifyChat/{type}", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				String groupId = r.field(b, "groupId");
				String shiflag = "0".equals(r.field(b, "value")) ? "1" : "0";
				String disflag = shiflag.equals("1") || "0".equals(r.field(b, "value2")) ? "1" : "0";
				boolean member = false;
				synchronized (store) {
					for (SchoolStore.Member m : r.user.classes) {
						if (m.classId.equals(groupId)) {
							member = true;
							m.disflag = disflag;
							m.shiflag = shiflag;
						}
					}
				}
				if (!member) {
					return Reply.status(404);
				}
				return Reply.status(201);
			}
		});
	}
}
