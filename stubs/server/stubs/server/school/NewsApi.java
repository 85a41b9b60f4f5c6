/*
 * Part of the stand-in for the school API server (see SchoolServer): news, school and system
 * notices, the article pages and their view counts, the school site page, school football (news,
 * teaching, stars, "3+1", tasks) and anti-lost (missing-child notices, their comments and clues).
 * State in memory (NewsApi.Store), answering in the shapes util.JsonUtil's parsers read.
 *
 * Paging, as the screens send it: flag "-1" the newest page, "1" everything newer than startTime
 * (anti-lost: than the code in "index"), "0" the page older than endTime (anti-lost: "index").
 * Lists are newest first; a page holds PAGE news items, or BIG_PAGE football items or anti-lost entries
 * (whose screens show a header item and ask for more only while they hold 10 rows or more).
 */
package stubs.server.school;

import stubs.server.Json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubs.server.school.SchoolServer.Action;
import stubs.server.school.SchoolServer.Reply;
import stubs.server.school.SchoolServer.Req;

final class NewsApi {

	static final int PAGE = 10, BIG_PAGE = 20;
	/** The task list type of api/v2/searchfootball; other types are plain football lists. */
	static final String TASK_TYPE = "10000088";

	/** A news item, a notice or a football item: the article its url points at. */
	static final class Item {
		String code, type, schoolId = "", title, time, desc = "", picUrl = "", picUrl2 = "", url = "", htmlPart = "",
				classId = "", studentId = "", studentName = "";
		int views;
	}

	/** A missing-child notice (type "1"), a clue on one (type "2") or a comment on one (type "3"). */
	static final class Lost {
		String id, userId, childName = "", childAge = "", childSex = "", picUrl = "", address = "", provinceId = "",
				cityId = "", areaId = "", parentId = "", contacts = "", phone = "", content = "", type, missingTime = "",
				createTime;
		int code;
	}

	static final class Store {
		final List<Item> items = new ArrayList<Item>();
		final List<Lost> lost = new ArrayList<Lost>();
		int nextCode = 1;

		synchronized Item item(String code) {
			for (Item i : items) {
				if (i.code.equals(code)) {
					return i;
				}
			}
			return null;
		}

		synchronized Item addItem(String code, String type, String schoolId, String title, String time, String desc) {
			Item i = new Item();
			i.code = code == null ? UUID.randomUUID().toString() : code;
			i.type = type;
			i.schoolId = schoolId == null ? "" : schoolId;
			i.title = title;
			i.time = time == null ? now() : time;
			i.desc = desc == null ? "" : desc;
			items.add(i);
			return i;
		}

		synchronized Lost addLost(SchoolStore.User u, Map<String, Object> b, String type) {
			Lost l = new Lost();
			l.id = UUID.randomUUID().toString();
			l.code = nextCode++;
			l.userId = u.uid;
			l.type = type;
			l.childName = s(b, "childName");
			l.childAge = s(b, "childAge");
			l.childSex = s(b, "childSex");
			l.picUrl = s(b, "pic");
			l.address = s(b, "address");
			l.provinceId = s(b, "provinceId");
			l.cityId = s(b, "cityId");
			l.areaId = s(b, "areaId");
			l.parentId = s(b, "parentId");
			l.contacts = s(b, "contacts");
			l.phone = s(b, "phone");
			l.content = s(b, "content");
			l.missingTime = s(b, "missingTime");
			l.createTime = now();
			lost.add(l);
			return l;
		}
	}

	private final SchoolStore school;
	final Store store = new Store();

	NewsApi(SchoolStore school) {
		this.school = school;
	}

	void register(SchoolServer s) {
		// {newsType,schoolIds[],flag,startTime|endTime} -> [{"newsCode","newsTitle","newsTime","desc","picUrl","picUrl2","url"}…]
		s.route("POST", "api/v2/schools/searchnews", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				List<String> schools = new ArrayList<String>();
				if (b.get("schoolIds") instanceof List) {
					for (Object o : (List<?>) b.get("schoolIds")) {
						schools.add(String.valueOf(o));
					}
				}
				List<Object> out = new ArrayList<Object>();
				for (Item i : page(r.field(b, "newsType"), schools, null, null, r.field(b, "flag"),
						r.field(b, "startTime"), r.field(b, "endTime"))) {
					out.add(Json.obj("newsCode", i.code, "newsTitle", i.title, "newsTime", i.time, "desc", i.desc,
							"picUrl", i.picUrl, "picUrl2", i.picUrl2, "url", url(r, i)));
				}
				return Reply.json(out);
			}
		});
		// the view count of an article +1 -> 204; 404 when there is no such article
		s.route("PUT", "api/v2/news/{code}/browsetimes", true, new Action() {
			public Reply run(Req r) {
				synchronized (store) {
					Item i = store.item(r.p("code"));
					if (i == null) {
						return Reply.status(404);
					}
					i.views++;
				}
				return Reply.status(204);
			}
		});
		// the page of an article (the "url" of the lists)
		s.route("GET", "news/{code}", false, new Action() {
			public Reply run(Req r) throws Exception {
				Item i = store.item(r.p("code").replaceAll("\\.html$", ""));
				return i == null ? Reply.status(404) : html(i.title, i.desc + i.htmlPart);
			}
		});
		// the school's site (ESchoolActivity): ?schoolId=
		s.route("GET", "view/wap/index.html", false, new Action() {
			public Reply run(Req r) throws Exception {
				SchoolStore.School sc = school.school(r.query.get("schoolId"));
				return sc == null ? Reply.status(404) : html(sc.name, "学校介绍、学校新闻、师资力量、学校通知");
			}
		});
		// {type,flag,startTime|endTime} -> [{"pId","title","createTime","url","picUrl","picUrl2","htmlPart","studentName"}…];
		// type 10000088 (tasks) with classId, studentId, date (me "1": only the pupil's) ->
		// {"score","rank","myList":[…],"list":[…]}: rank "0" while the pupil has done no task
		s.route("POST", "api/v2/searchfootball", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				String type = r.field(b, "type"), flag = r.field(b, "flag");
				String start = r.field(b, "startTime"), end = r.field(b, "endTime");
				if (!TASK_TYPE.equals(type)) {
					return Reply.json(football(r, page(type, null, null, null, flag, start, end)));
				}
				String classId = r.field(b, "classId"), studentId = r.field(b, "studentId");
				List<Item> mine = page(type, null, classId, studentId, flag, start, end);
				List<Item> all = "1".equals(r.field(b, "me")) ? mine
						: page(type, null, classId, null, flag, start, end);
				String date = r.field(b, "date");
				if (date != null && !"1".equals(r.field(b, "me"))) {
					for (int k = all.size() - 1; k >= 0; k--) {
						if (!all.get(k).time.startsWith(date)) {
							all.remove(k);
						}
					}
				}
				int[] scoreRank = scoreRank(classId, studentId);
				return Reply.json(Json.obj("score", String.valueOf(scoreRank[0]), "rank",
						String.valueOf(scoreRank[1]), "myList", football(r, mine), "list", football(r, all)));
			}
		});
		// a pupil's football task {classId,studentId,shoolId,title,htmlPart,picUrl "u1;u2;"} -> 201
		s.route("POST", "api/v2/addfootballhk", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				if (SchoolStore.empty(r.field(b, "classId")) || SchoolStore.empty(r.field(b, "studentId"))) {
					return Reply.status(400);
				}
				synchronized (store) {
					Item i = store.addItem(null, TASK_TYPE, r.field(b, "shoolId"), s(b, "title"), null, "");
					i.htmlPart = s(b, "htmlPart");
					i.picUrl = s(b, "picUrl");
					i.classId = r.field(b, "classId");
					i.studentId = r.field(b, "studentId");
					i.studentName = studentName(r.user, i.classId, i.studentId);
				}
				return Reply.status(201);
			}
		});
		// {flag,index (a code),userId,type,me,pid,provinceId,cityId,areaId} -> [{notice, clue or comment}…]:
		// type 1: notices (me "1": the user's own; else in the region given); 2: the user's clues;
		// 3: comments on notice pid; 4: clues on notice pid
		s.route("POST", "api/v2/users/{uid}/searchMissingSafe", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				String type = r.field(b, "type"), pid = r.field(b, "pid"), flag = r.field(b, "flag");
				String index = r.field(b, "index");
				List<Lost> found = new ArrayList<Lost>();
				synchronized (store) {
					for (Lost l : store.lost) {
						boolean take;
						if ("1".equals(type)) {
							take = "1".equals(l.type) && ("1".equals(r.field(b, "me")) ? l.userId.equals(r.user.uid)
									: in(l.provinceId, r.field(b, "provinceId")) && in(l.cityId, r.field(b, "cityId"))
											&& in(l.areaId, r.field(b, "areaId")));
						} else if ("2".equals(type)) {
							take = "2".equals(l.type) && l.userId.equals(r.user.uid);
						} else {
							take = ("3".equals(type) ? "3" : "2").equals(l.type) && l.parentId.equals(pid);
						}
						int at = SchoolStore.empty(index) ? 0 : Integer.parseInt(index);
						if (take && ("1".equals(flag) ? l.code > at : !"0".equals(flag) || l.code < at)) {
							found.add(l);
						}
					}
				}
				Collections.reverse(found);
				if (!"1".equals(flag) && found.size() > BIG_PAGE) {
					found = found.subList(0, BIG_PAGE);
				}
				List<Object> out = new ArrayList<Object>();
				for (Lost l : found) {
					SchoolStore.User u = school.user(l.userId);
					out.add(Json.obj("id", l.id, "code", String.valueOf(l.code), "userId", l.userId, "childName",
							l.childName, "childAge", l.childAge, "childSex", l.childSex, "picUrl", l.picUrl, "address",
							l.address, "provinceId", l.provinceId, "cityId", l.cityId, "areaId", l.areaId, "pId",
							l.parentId, "contacts", l.contacts, "phone", l.phone, "content", l.content, "type", l.type,
							"status", "1", "missingTime", l.missingTime, "createTime", l.createTime, "updateTime",
							l.createTime, "userImg", u == null ? "" : u.imageUrl, "userName", u == null ? ""
									: u.fullName));
				}
				return Reply.json(out);
			}
		});
		// a notice (type "1"), a clue ("2", parentId) or a comment ("3", parentId) -> 201; the "pic" is "u1;u2;"
		s.route("POST", "api/v2/users/{uid}/missingSafe", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				String type = r.field(b, "type");
				if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) {
					return Reply.status(400);
				}
				store.addLost(r.user, b, type);
				return Reply.status(201);
			}
		});
		// deletes the user's own notice {id} -> 201; 404 when the user has no such notice
		s.route("POST", "api/v2/users/{uid}/missingSafe/types/4", true, new Action() {
			public Reply run(Req r) {
				String id = r.field(r.json(), "id");
				synchronized (store) {
					for (Lost l : store.lost) {
						if (l.id.equals(id) && l.userId.equals(r.user.uid)) {
							store.lost.remove(l);
							return Reply.status(201);
						}
					}
				}
				return Reply.status(404);
			}
		});
	}

	/** Items of the type (and schools, class, pupil when given), newest first, by the paging flag. */
	private List<Item> page(String type, List<String> schools, String classId, String studentId, String flag,
			String startTime, String endTime) {
		List<Item> out = new ArrayList<Item>();
		synchronized (store) {
			for (Item i : store.items) {
				if (!i.type.equals(type) || (schools != null && i.schoolId.length() > 0 && !schools.contains(i.schoolId))
						|| (classId != null && !classId.equals(i.classId))
						|| (studentId != null && !studentId.equals(i.studentId))) {
					continue;
				}
				if ("1".equals(flag) && startTime != null && i.time.compareTo(startTime) <= 0) {
					continue;
				}
				if ("0".equals(flag) && endTime != null && i.time.compareTo(endTime) >= 0) {
					continue;
				}
				out.add(i);
			}
		}
		Collections.sort(out, new Comparator<Item>() {
			public int compare(Item a, Item b) {
				return b.time.compareTo(a.time);
			}
		});
		int size = schools == null ? BIG_PAGE : PAGE;
		return "1".equals(flag) || out.size() <= size ? out : new ArrayList<Item>(out.subList(0, size));
	}

	private List<Object> football(Req r, List<Item> items) {
		List<Object> out = new ArrayList<Object>();
		for (Item i : items) {
			out.add(Json.obj("pId", i.code, "title", i.title, "createTime", i.time, "url", url(r, i), "picUrl",
					i.picUrl, "picUrl2", i.picUrl2, "htmlPart", i.htmlPart, "studentName", i.studentName));
		}
		return out;
	}

	/** {score (10 a task), rank among the class's pupils by tasks done (0 for none)} of the pupil. */
	private int[] scoreRank(String classId, String studentId) {
		Map<String, Integer> done = new HashMap<String, Integer>();
		synchronized (store) {
			for (Item i : store.items) {
				if (TASK_TYPE.equals(i.type) && i.classId.equals(classId)) {
					Integer n = done.get(i.studentId);
					done.put(i.studentId, n == null ? 1 : n + 1);
				}
			}
		}
		Integer mine = done.get(studentId);
		if (mine == null) {
			return new int[] { 0, 0 };
		}
		int rank = 1;
		for (int n : done.values()) {
			if (n > mine) {
				rank++;
			}
		}
		return new int[] { 10 * mine, rank };
	}

	/** The name of the pupil whose parent the user is in the class ("" when none). */
	private static String studentName(SchoolStore.User u, String classId, String studentId) {
		for (SchoolStore.Member m : u.classes) {
			if (m.classId.equals(classId) && studentId.equals(m.studentId)) {
				return m.studentName;
			}
		}
		return "";
	}

	/** The article's page on this server, unless the item names its own. */
	private static String url(Req r, Item i) {
		return i.url.length() > 0 ? i.url
				: "http://127.0.0.1:" + r.exchange.getLocalAddress().getPort() + "/news/" + i.code + ".html";
	}

	private static Reply html(String title, String body) throws Exception {
		String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>" + body + "</p></body></html>";
		return Reply.file(page.getBytes("UTF-8"), "text/html;charset=utf-8");
	}

	/** An empty filter takes every value. */
	private static boolean in(String value, String filter) {
		return SchoolStore.empty(filter) || filter.equals(value);
	}

	private static String s(Map<String, Object> b, String key) {
		Object v = b.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	private static String now() {
		return SchoolStore.now();
	}
}
