/*
 * Part of the stand-in for the school API server (see SchoolServer): the class area. It keeps the
 * class feed (posts, their comments and likes), homework and who finished it, class notices, card
 * check-ins, exams and their scores, and sign-ins with the points they give, and answers from that
 * state in the shapes the app's parsers read (util.JsonUtil getClassTimeJson, getCommentJson,
 * getMemsJson, parseClazzsList, parseNoticeList, getAllWorks, getStudentsFinishStatus,
 * getAttendances, getExam, getSignIn), with the statuses its screens test. Classes and who belongs
 * to them (teachers and parents of pupils) come from SchoolStore.
 */
package stubs.server.school;

import stubs.server.Json;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import stubs.server.school.SchoolServer.Action;
import stubs.server.school.SchoolServer.Reply;
import stubs.server.school.SchoolServer.Req;
import stubs.server.school.SchoolStore.Member;
import stubs.server.school.SchoolStore.User;

/**
 * Keeps the class area's state in in-memory lists and answers the app's HTTP requests from them.
 * register attaches three groups of routes to SchoolServer: the feed, homework and notices, and
 * check-ins, scores and sign-ins. The synchronized add methods let the seed fill the same lists
 * before any request arrives. Most handlers lock this ClassApi instance and find the caller's
 * place through the Member entries of SchoolStore users, replying 403 or 404 when there is none,
 * before they read or change the shared lists. Creation times come from stamp as "yyyy-MM-dd
 * HH:mm:ss" strings, which the feed and the page method compare as text to order and split pages.
 * A sign-in is stored as a day string for the user and adds points through MallStore while holding
 * that store's own lock.
 */
final class ClassApi {

	/** A post of the class feed. */
	static final class Event {
		String id, classId, userId, info, image, createTime, modifyTime, deleteTime = "";
		boolean deleted;
		final List<Comment> comments = new ArrayList<Comment>();
		/** who liked it: uid -> time */
		final Map<String, String> likes = new LinkedHashMap<String, String>();
	}

	static final class Comment {
		String id, userId, info, createTime;
	}

	static final class Homework {
		String id, classId, teacherId, info, image, createTime;
		boolean deleted;
		/** pupils who finished it: studentId -> time */
		final Map<String, String> finished = new LinkedHashMap<String, String>();
	}

	static final class Notice {
		String id, classId, teacherId, info, image, createTime;
		boolean deleted;
	}

	/** A card check-in of a pupil (studentId) or a teacher (uid); type "1" in, "2" out. */
	static final class CheckIn {
		String id, personId, time, type;
	}

	static final class Exam {
		String id, classId, type, date;
		/** studentId -> subject -> score */
		final Map<String, Map<String, Double>> scores = new LinkedHashMap<String, Map<String, Double>>();
	}

	/** The sign-in rules (also the points mall's scoreRules): daily points, streak rewards (days -> extra points) and the month's extra. */
	static final int BASIC_SCORE = 2, MONTH_DAYS = 20, MONTH_SCORE = 10;
	static final int[] STREAK_DAYS = { 1, 2, 3, 5, 7 }, STREAK_SCORE = { 1, 2, 3, 4, 5 };

	/** "1,2,3": the numbers as the sign-in and the rules screens read them */
	static String list(int[] a) {
		return java.util.Arrays.toString(a).replaceAll("[\\[\\] ]", "");
	}

	private final SchoolStore store;
	private final List<Event> events = new ArrayList<Event>();
	private final List<Homework> homeworks = new ArrayList<Homework>();
	private final List<Notice> notices = new ArrayList<Notice>();
	private final List<CheckIn> checkIns = new ArrayList<CheckIn>();
	private final List<Exam> exams = new ArrayList<Exam>();
	/** the days each user signed in ("yyyy-MM-dd") */
	private final Map<String, TreeSet<String>> signDays = new LinkedHashMap<String, TreeSet<String>>();
	/** the users' points, which the sign-ins add to (the points mall's) */
	private final MallStore mall;
	private String lastStamp = "";

	ClassApi(SchoolStore store, MallStore mall) {
		this.store = store;
		this.mall = mall;
	}

	/** A creation time: now, but later than the one handed out before, so that paging by time sees an order. */
	private String stamp() {
		String now = SchoolStore.now();
		if (now.compareTo(lastStamp) <= 0) {
			try {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				now = f.format(new Date(f.parse(lastStamp).getTime() + 1000));
			} catch (java.text.ParseException e) {
				throw new IllegalStateException(e);
			}
		}
		lastStamp = now;
		return now;
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	// ---------------------------------------------------------------- who is who

	/** The user's place in the class as teacher (teacher true) or parent; null when there is none. */
	private static Member member(User u, String classId, boolean teacher) {
		for (Member m : u.classes) {
			if (m.classId.equals(classId) && m.teacher == teacher)
				return m;
		}
		return null;
	}

	private static boolean inClass(User u, String classId) {
		return member(u, classId, true) != null || member(u, classId, false) != null;
	}

	/** {parent, membership} of each pupil of the class. */
	private List<Object[]> pupils(String classId) {
		List<Object[]> out = new ArrayList<Object[]>();
		for (User u : store.allUsers()) {
			for (Member m : u.classes) {
				if (!m.teacher && m.classId.equals(classId))
					out.add(new Object[] { u, m });
			}
		}
		return out;
	}

	/** {parent, membership} of the pupil; null when no user is parent of that pupil. */
	private Object[] pupil(String studentId) {
		for (User u : store.allUsers()) {
			for (Member m : u.classes) {
				if (!m.teacher && m.studentId.equals(studentId))
					return new Object[] { u, m };
			}
		}
		return null;
	}

	private String className(String classId) {
		SchoolStore.Clazz c = store.clazz(classId);
		return c == null ? "" : c.name;
	}

	// ---------------------------------------------------------------- seeding (SchoolServer)

	synchronized Event addEvent(String id, String uid, String classId, String info, String image, String time) {
		Event e = new Event();
		e.id = id != null && id.length() > 0 ? id : UUID.randomUUID().toString();
		e.userId = uid;
		e.classId = classId;
		e.info = info;
		e.image = SchoolStore.nz(image);
		e.createTime = time != null ? time : stamp();
		e.modifyTime = e.createTime;
		events.add(e);
		return e;
	}

	synchronized void addComment(String uid, String eventId, String info) {
		for (Event e : events) {
			if (e.id.equals(eventId)) {
				Comment c = new Comment();
				c.id = UUID.randomUUID().toString();
				c.userId = uid;
				c.info = info;
				c.createTime = stamp();
				e.comments.add(c);
				return;
			}
		}
		throw new IllegalArgumentException("no post " + eventId);
	}

	synchronized Homework addHomework(String id, String teacherId, String classId, String info, String image, String time) {
		Homework h = new Homework();
		h.id = id != null && id.length() > 0 ? id : UUID.randomUUID().toString();
		h.teacherId = teacherId;
		h.classId = classId;
		h.info = info;
		h.image = SchoolStore.nz(image);
		h.createTime = time != null ? time : stamp();
		homeworks.add(h);
		return h;
	}

	synchronized Notice addNotice(String id, String teacherId, String classId, String info, String image, String time) {
		Notice n = new Notice();
		n.id = id != null && id.length() > 0 ? id : UUID.randomUUID().toString();
		n.teacherId = teacherId;
		n.classId = classId;
		n.info = info;
		n.image = SchoolStore.nz(image);
		n.createTime = time != null ? time : stamp();
		notices.add(n);
		return n;
	}

	synchronized void addCheckIn(String personId, String time, String type) {
		CheckIn c = new CheckIn();
		c.id = UUID.randomUUID().toString();
		c.personId = personId;
		c.time = time;
		c.type = type;
		checkIns.add(c);
	}

	synchronized Exam addExam(String id, String classId, String type, String date) {
		Exam e = new Exam();
		e.id = id != null && id.length() > 0 ? id : UUID.randomUUID().toString();
		e.classId = classId;
		e.type = type;
		e.date = date;
		exams.add(e);
		return e;
	}

	synchronized void addScore(String examId, String studentId, String subject, double score) {
		for (Exam e : exams) {
			if (e.id.equals(examId)) {
				Map<String, Double> s = e.scores.get(studentId);
				if (s == null) {
					s = new LinkedHashMap<String, Double>();
					e.scores.put(studentId, s);
				}
				s.put(subject, score);
				return;
			}
		}
		throw new IllegalArgumentException("no exam " + examId);
	}

	/** The pupil of the user in the class; null when the user is no parent there. */
	synchronized String studentId(User u, String classId) {
		Member m = member(u, classId, false);
		return m == null ? null : m.studentId;
	}

	int points(String uid) {
		synchronized (mall) {
			return mall.account(uid).score;
		}
	}

	// ---------------------------------------------------------------- routes

	void register(SchoolServer s) {
		registerFeed(s);
		registerHomework(s);
		registerOthers(s);
	}

	private void registerFeed(SchoolServer s) {
		// {flag:"-1"} the newest posts; {flag:"0", startTime} older ones; {flag:"1", startTime (oldest
		// shown), endTime (newest shown), lastTime} newer ones and the changes since lastTime
		s.route("POST", "api/v2/classes/{cid}/searchevents", true, new Action() {
			public Reply run(Req r) {
				synchronized (ClassApi.this) {
					if (!inClass(r.user, r.p("cid")))
						return Reply.status(403);
					Map<String, Object> body = r.json();
					return Reply.json(searchEvents(r.user, r.p("cid"), r.field(body, "flag"),
							r.field(body, "startTime"), r.field(body, "endTime"), r.field(body, "lastTime")));
				}
			}
		});
		// a new post of a member of the class: 201, no body
		s.route("POST", "api/v2/classes/{cid}/events", true, new Action() {
			public Reply run(Req r) {
				synchronized (ClassApi.this) {
					if (!inClass(r.user, r.p("cid")))
						return Reply.status(403);
					Map<String, Object> body = r.json();
					String info = SchoolStore.nz(body.get("eventInfo")), image = SchoolStore.nz(body.get("eventImage"));
					if (info.trim().length() == 0 && image.trim().length() == 0)
						return Reply.status(400);
					addEvent(null, r.user.uid, r.p("cid"), info, image, null);
					return Reply.status(201);
				}
			}
		});
		// {"commentList":[…],"zanList":[…]}
		s.route("GET", "api/v2/classes/{cid}/events/{eid}", true, new Action() {
			public Reply run(Req r) {
				synchronized (ClassApi.this) {
					Event e = event(r);
					if (e == null)
						return Reply.status(404);
					List<Object> comments = new ArrayList<Object>(), likes = new ArrayList<Object>();
					for (Comment c : e.comments)
						comments.add(commentJson(c.id, c.userId, c.info, c.createTime));
					for (Map.Entry<String, String> l : e.likes.entrySet())
						likes.add(commentJson("", l.getKey(), "", l.getValue()));
					return Reply.json(Json.obj("commentList", comments, "zanList", likes));
				}
			}
		});
		// like, or take the like back: {"isFavourite","favouriteNum"}
		s.route("PUT", "api/v2/classes/{cid}/events/{eid}", true, new Action() {
			public Reply run(Req r) {
				synchronized (ClassApi.this) {
					Event e = event(r);
					if (e == null)
						return Reply.status(404);
					boolean liked = e.likes.remove(r.user.uid) == null;
					if (liked)
						e.likes.put(r.user.uid, stamp());
					e.modifyTime = stamp();
					return Reply.json(Json.obj("isFavourite", liked ? "1" : "0", "favouriteNum", String.valueOf(e.likes.size())));
				}
			}
		});
		// the author deletes the post: 204
		s.route("DELETE", "api/v2/classes/{cid}/events/{eid}", true, new Action() {
			public Reply run(Req r) {
				synchronized (ClassApi.this) {
					Event e = event(r);
					if (e == null)
						return Reply.status(404);
					if (!e.userId.equals(r.user.uid))
						return Reply.status(403);
					e.deleted = true;
					e.deleteTime = e.modifyTime = stamp();
					return Reply.status(204);
				}
			}
		});
		// {eventInfo, eventImage} -> 201 {"commentID","createTime"}
		s.route("POST", "api/v2/classes/{cid}/events/{eid}/comments", true, new Action() {
			public Reply run(Req r) {
				synchronized (ClassApi.this) {
					Event e = event(r);
					if (e == null)
						return Reply.status(404);
					String info = SchoolStore.nz(r.json().get("eventInfo"));
					if (info.trim().length() == 0)
						return Reply.status(400);
					Comment c = new Comment();
					c.id = UUID.randomUUID().toString();
					c.userId = r.user.uid;
					c.info = info;
					c.createTime = stamp();
					e.comments.add(c);
					e.modifyTime = c.createTime;
					return new Reply(201, Json.write(Json.obj("commentID", c.id, "createTime", c.createTime)));
				}
			}
		});
		// the comment's author or the post's author deletes a comment: 204
		s.route("DELETE", "api/v2/classes/{cid}/events/{eid}/comments/{commentId}", true, new Action() {
			public Reply run(Req r) {
				synchronized (ClassApi.this) {
					Event e = event(r);
					if (e == null)
						return Reply.status(404);
					for (Comment c : e.comments) {
						if (c.id.equals(r.p("commentId"))) {
							if (!c.userId.equals(r.user.uid) && !e.userId.equals(r.user.uid))
								return Reply.status(403);
							e.comments.remove(c);
							e.modifyTime = stamp();
							return Reply.status(204);
						}
					}
					return Reply.status(404);
				}
			}
		});
		// teachers and parents of the class, teachers first; role "教师" or "家长" (adapter.ClassMemberAdapter)
		s.route("GET", "api/v2/classes/{cid}/members", true, new Action() {
			public Reply run(Req r) {
				String cid = r.p("cid");
				if (store.clazz(cid) == null)
					return Reply.status(404);
				if (!inClass(r.user, cid))
					return Reply.status(403);
				List<Object> out = new ArrayList<Object>();
				for (boolean teachers : new boolean[] { true, false }) {
					for (User u : store.allUsers()) {
						for (Member m : u.classes) {
							if (m.classId.equals(cid) && m.teacher == teachers) {
								out.add(Json.obj("userId", u.uid, "userName", u.userName, "fullName", u.fullName,
										"registered", u.password != null ? "1" : "0", "userImage", u.imageUrl, "role",
										m.teacher ? "教师" : "家长", "studentId", m.studentId, "studentName", m.studentName,
										"subjectName", m.subjectName));
							}
						}
					}
				}
				return Reply.json(out);
			}
		});
	}

	/** The post of the path when it exists, is not deleted and the user belongs to its class; else null. */
	private Event event(Req r) {
		for (Event e : events) {
			if (e.id.equals(r.p("eid")) && e.classId.equals(r.p("cid")) && !e.deleted && inClass(r.user, e.classId))
				return e;
		}
		return null;
	}

	private Map<String, Object> commentJson(String id, String uid, String info, String time) {
		User u = store.user(uid);
		return Json.obj("commentId", id, "userId", uid, "userName", u == null ? "" : u.fullName, "avatar",
				u == null ? "" : u.imageUrl, "commentInfo", info, "createTime", time);
	}

	private Map<String, Object> eventJson(Event e, User viewer) {
		User u = store.user(e.userId);
		return Json.obj("eventId", e.id, "classId", e.classId, "className", className(e.classId), "userId", e.userId,
				"fullName", u == null ? "" : u.fullName, "avatar", u == null ? "" : u.imageUrl, "eventInfo", e.info,
				"eventImage", e.image, "createTime", e.createTime, "deleteTime", e.deleteTime,
				// "0" marks a deleted post (the feed drops it)
				"isDelete", e.deleted ? "0" : "1", "commentNum", String.valueOf(e.comments.size()), "favouriteNum",
				String.valueOf(e.likes.size()), "isFavourite", e.likes.containsKey(viewer.uid) ? "1" : "0");
	}

	static final int PAGE = 10;

	private Map<String, Object> searchEvents(User u, String classId, String flag, String startTime, String endTime,
			String lastTime) {
		List<Event> list = new ArrayList<Event>();
		for (Event e : events) {
			if (e.classId.equals(classId))
				list.add(e);
		}
		Collections.sort(list, new Comparator<Event>() {
			public int compare(Event a, Event b) {
				return b.createTime.compareTo(a.createTime);
			}
		});
		List<Object> fresh = new ArrayList<Object>(), changed = new ArrayList<Object>();
		boolean older = "0".equals(flag), refresh = "1".equals(flag);
		boolean known = refresh && !SchoolStore.empty(endTime);
		for (Event e : list) {
			if (older && !SchoolStore.empty(startTime) && e.createTime.compareTo(startTime) >= 0)
				continue;
			if (known && e.createTime.compareTo(endTime) <= 0) {
				// shown already: changed since lastTime?
				if (e.createTime.compareTo(SchoolStore.nz(startTime)) >= 0 && !SchoolStore.empty(lastTime)
						&& e.modifyTime.compareTo(lastTime) >= 0)
					changed.add(eventJson(e, u));
				continue;
			}
			if (!e.deleted && fresh.size() < PAGE)
				fresh.add(eventJson(e, u));
		}
		return Json.obj("updateTime", stamp(), "clazzTimeNew", fresh, "clazzTimeUpdate", changed);
	}

	// ---------------------------------------------------------------- homework and notices

	private void registerHomework(SchoolServer s) {
		// a teacher gives homework (or a notice) to classes they teach: 201
		s.route("POST", "api/v2/classes/createhomework", true, new Action() {
			public Reply run(Req r) {
				return create(r, true);
			}
		});
		s.route("POST", "api/v2/classes/createnotice", true, new Action() {
			public Reply run(Req r) {
				return create(r, false);
			}
		});
		// a parent's homework, one item per pupil: {type "0" first page, "1" newer, "2" older than createTime, limit}
		s.route("POST", "api/v2/classes/searchhomeworks2", true, new Action() {
			public Reply run(Req r) {
				synchronized (ClassApi.this) {
					List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
					for (Member m : r.user.classes) {
						if (m.teacher)
							continue;
						for (Homework h : homeworks) {
							if (h.classId.equals(m.classId))
								items.add(homeworkJson(h, m));
						}
					}
					return Reply.json(page(items, "hwAddTime", r.json()));
				}
			}
		});
		// the parent marks the pupil's homework finished: 200
		s.route("PUT", "api/v2/classes/{cid}/finishHomework/{studentId}/{hwId}", true, new Action() {
			public Reply run(Req r) {
				synchronized (ClassApi.this) {
					Member m = member(r.user, r.p("cid"), false);
					if (m == null || !m.studentId.equals(r.p("studentId")))
						return Reply.status(403);
					Homework h = homework(r.p("cid"), r.p("hwId"));
					if (h == null || h.deleted)
						return Reply.status(404);
					if (!h.finished.containsKey(m.studentId))
						h.finished.put(m.studentId, stamp());
					return Reply.json(Json.obj("finishType", "1"));
				}
			}
		});
		// the teacher's homework with how many pupils finished it
		s.route("POST", "api/v2/classes/getHomeworkDesc", true, new Action() {
			public Reply run(Req r) {
				synchronized (ClassApi.this) {
					List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
					for (Homework h : homeworks) {
						if (h.deleted || !h.teacherId.equals(r.user.uid))
							continue;
						int all = pupils(h.classId).size(), done = 0;
						for (Object[] p : pupils(h.classId)) {
							if (h.finished.containsKey(((Member) p[1]).studentId))
								done++;
						}
						items.add(Json.obj("classId", h.classId, "homeworkId", h.id, "title", className(h.classId),
								"content", h.info, "pic", h.image, "createTime", h.createTime, "type", "1", "finishNum",
								String.valueOf(done), "unfinishNum", String.valueOf(all - done)));
					}
					return Reply.json(page(items, "createTime", r.json()));
				}
			}
		});
		// the teacher deletes their homework: 204
		s.route("DELETE", "api/v2/classes/{cid}/homeworks/{hwId}", true, new Action() {
			public Reply run(Req r) {
				synchronized (ClassApi.this) {
					Homework h = homework(r.p("cid"), r.p("hwId"));
					if (h == null || h.deleted)
						return Reply.status(404);
					if (!h.teacherId.equals(r.user.uid))
						return Reply.status(403);
					h.deleted = true;
					return Reply.status(204);
				}
			}
		});
		// each pupil of the class with the time they finished the homework ("" not yet)
		s.route("POST", "api/v2/classes/{cid}/getHomeworkDeail/{hwId}", true, new Action() {
			public Reply run(Req r) {
				synchronized (ClassApi.this) {
					Homework h = homework(r.p("cid"), r.p("hwId"));
					if (h == null)
						return Reply.status(404);
					if (member(r.user, h.classId, true) == null)
						return Reply.status(403);
					List<Object> out = new ArrayList<Object>();
					for (Object[] p : pupils(h.classId)) {
						Member m = (Member) p[1];
						out.add(Json.obj("studentName", m.studentName, "createTime",
								SchoolStore.nz(h.finished.get(m.studentId))));
					}
					return Reply.json(out);
				}
			}
		});
		// the notices of the user's classes: {type, limit, createTime} as for homework
		s.route("POST", "api/v2/classes/searchnotices2", true, new Action() {
			public Reply run(Req r) {
				synchronized (ClassApi.this) {
					List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
					for (Notice n : notices) {
						if (!n.deleted && inClass(r.user, n.classId))
							items.add(noticeJson(n));
					}
					return Reply.json(page(items, "noticCreateTime", r.json()));
				}
			}
		});
		// the teacher deletes their notice: 204
		s.route("DELETE", "api/v2/classes/{cid}/notices/{nid}", true, new Action() {
			public Reply run(Req r) {
				synchronized (ClassApi.this) {
					for (Notice n : notices) {
						if (n.id.equals(r.p("nid")) && n.classId.equals(r.p("cid")) && !n.deleted) {
							if (!n.teacherId.equals(r.user.uid))
								return Reply.status(403);
							n.deleted = true;
							return Reply.status(204);
						}
					}
					return Reply.status(404);
				}
			}
		});
	}

	private Reply create(Req r, boolean homework) {
		synchronized (ClassApi.this) {
			Map<String, Object> body = r.json();
			String p = homework ? "homework" : "notice";
			String info = SchoolStore.nz(body.get(p + "Info")), image = SchoolStore.nz(body.get(p + "Image"));
			Object ids = body.get("classIds");
			if (!(ids instanceof List) || ((List<?>) ids).isEmpty()
					|| (info.trim().length() == 0 && image.trim().length() == 0))
				return Reply.status(400);
			for (Object id : (List<?>) ids) {
				if (member(r.user, String.valueOf(id), true) == null)
					return Reply.status(403);
			}
			for (Object id : (List<?>) ids) {
				if (homework)
					addHomework(null, r.user.uid, String.valueOf(id), info, image, null);
				else
					addNotice(null, r.user.uid, String.valueOf(id), info, image, null);
			}
			return Reply.status(201);
		}
	}

	private Homework homework(String classId, String id) {
		for (Homework h : homeworks) {
			if (h.id.equals(id) && h.classId.equals(classId))
				return h;
		}
		return null;
	}

	private Map<String, Object> homeworkJson(Homework h, Member pupil) {
		User t = store.user(h.teacherId);
		Member tm = t == null ? null : member(t, h.classId, true);
		String img = t == null ? "" : t.imageUrl;
		return Json.obj("hwUid", h.id, "hwUuid", h.teacherId, "hwCode", "", "hwInfo", h.info, "hwPic", h.image, "hwArea",
				"", "hwAddTime", h.createTime, "hwHeadImg", img, "hwHeader", img, "hwTeacherName",
				t == null ? "" : t.fullName, "hwClassName", className(h.classId), "ClassId", h.classId, "studentId",
				pupil.studentId, "studentName", pupil.studentName, "finishType",
				h.finished.containsKey(pupil.studentId) ? "1" : "0", "subjectId", tm == null ? "" : tm.subjectId,
				"subjectName", tm == null ? "" : tm.subjectName, "teacherId", h.teacherId, "creator", h.teacherId,
				"isSystem", "0", "type", h.deleted ? "-1" : "0", "title", className(h.classId));
	}

	private Map<String, Object> noticeJson(Notice n) {
		User t = store.user(n.teacherId);
		return Json.obj("noticId", n.id, "classId", n.classId, "noticClassName", className(n.classId), "noticContent",
				n.info, "noticPicImg", n.image, "noticCreateTime", n.createTime, "noticUserId", n.teacherId,
				"noticUserImg", t == null ? "" : t.imageUrl, "noticTeacherName", t == null ? "" : t.fullName,
				"noticType", "1", "noticStatus", "0", "type", "1", "title", className(n.classId));
	}

	/** Newest first; type "0" the first page, "1" those newer and "2" those older than createTime; at most limit. */
	private static List<Object> page(List<Map<String, Object>> items, final String timeKey, Map<String, Object> body) {
		Collections.sort(items, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return String.valueOf(b.get(timeKey)).compareTo(String.valueOf(a.get(timeKey)));
			}
		});
		String type = SchoolStore.nz(body.get("type")), time = SchoolStore.nz(body.get("createTime"));
		String l = SchoolStore.nz(body.get("limit"));
		int limit = l.length() == 0 ? PAGE : Integer.parseInt(l);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> item : items) {
			int c = String.valueOf(item.get(timeKey)).compareTo(time);
			if (("1".equals(type) && c <= 0) || ("2".equals(type) && c >= 0))
				continue;
			if (out.size() < limit)
				out.add(item);
		}
		return out;
	}

	// ---------------------------------------------------------------- check-ins, scores, sign-in

	private void registerOthers(SchoolServer s) {
		// {studentId (a pupil of the user) | teacherId (the user), schoolId, time: "yyyy-MM-dd"} -> that day's check-ins
		s.route("POST", "api/v2/users/{uid}/searchCardCheckInfo", true, new Action() {
			public Reply run(Req r) {
				synchronized (ClassApi.this) {
					if (!r.user.uid.equals(r.p("uid")))
						return Reply.status(403);
					Map<String, Object> body = r.json();
					String teacherId = r.field(body, "teacherId"), studentId = r.field(body, "studentId");
					String person;
					if (!SchoolStore.empty(teacherId)) {
						if (!teacherId.equals(r.user.uid))
							return Reply.status(403);
						person = teacherId;
					} else {
						Object[] p = studentId == null ? null : pupil(studentId);
						if (p == null || p[0] != r.user)
							return Reply.status(403);
						person = studentId;
					}
					String day = SchoolStore.nz(body.get("time"));
					List<CheckIn> list = new ArrayList<CheckIn>();
					for (CheckIn c : checkIns) {
						if (c.personId.equals(person) && c.time.startsWith(day))
							list.add(c);
					}
					Collections.sort(list, new Comparator<CheckIn>() {
						public int compare(CheckIn a, CheckIn b) {
							return a.time.compareTo(b.time);
						}
					});
					List<Object> out = new ArrayList<Object>();
					boolean teacher = person.equals(r.user.uid);
					for (CheckIn c : list) {
						out.add(Json.obj("id", c.id, "cardId", person, "cardDesc", teacher ? "教师卡" : "学生卡", "creator",
								"", "descType", "1".equals(c.type) ? "进校" : "离校", "time", c.time, "type", c.type,
								"userId", person));
					}
					return Reply.json(out);
				}
			}
		});
		// {s_stu_id, s_class_uuid} -> the pupil's latest exam; {} when there is none
		s.route("POST", "api/v2/score/getScoreDetail", true, new Action() {
			public Reply run(Req r) {
				synchronized (ClassApi.this) {
					Map<String, Object> body = r.json();
					String sid = r.field(body, "s_stu_id"), cid = r.field(body, "s_class_uuid");
					if (!mayRead(r.user, sid))
						return Reply.status(403);
					Exam latest = null;
					for (Exam e : exams) {
						if (e.classId.equals(cid) && e.scores.containsKey(sid)
								&& (latest == null || e.date.compareTo(latest.date) > 0))
							latest = e;
					}
					return Reply.json(latest == null ? Json.obj() : examJson(latest, sid));
				}
			}
		});
		// {s_class_uuid, s_stu_id, flag "-1" first page | "0" older | "1" newer, s_exam_time} -> [{s_exam_time, s_exam_type, s_class_uuid}]
		s.route("POST", "api/v2/score/getExamHistory", true, new Action() {
			public Reply run(Req r) {
				synchronized (ClassApi.this) {
					Map<String, Object> body = r.json();
					String sid = r.field(body, "s_stu_id"), cid = r.field(body, "s_class_uuid");
					String flag = SchoolStore.nz(body.get("flag")), time = SchoolStore.nz(body.get("s_exam_time"));
					if (!mayRead(r.user, sid))
						return Reply.status(403);
					List<Exam> list = new ArrayList<Exam>();
					for (Exam e : exams) {
						int c = e.date.compareTo(time);
						if (e.classId.equals(cid) && e.scores.containsKey(sid)
								&& !("0".equals(flag) && c >= 0) && !("1".equals(flag) && c <= 0))
							list.add(e);
					}
					Collections.sort(list, new Comparator<Exam>() {
						public int compare(Exam a, Exam b) {
							return b.date.compareTo(a.date);
						}
					});
					List<Object> out = new ArrayList<Object>();
					for (int i = 0; i < list.size() && i < PAGE; i++) {
						Exam e = list.get(i);
						out.add(Json.obj("s_exam_time", e.date, "s_exam_type", e.type, "s_class_uuid", e.classId));
					}
					return Reply.json(out);
				}
			}
		});
		// {s_class_uuid, s_exam_time, s_exam_type, s_stu_id} -> that exam's scores of the pupil
		s.route("POST", "api/v2/score/getScore", true, new Action() {
			public Reply run(Req r) {
				synchronized (ClassApi.this) {
					Map<String, Object> body = r.json();
					String sid = r.field(body, "s_stu_id");
					if (!mayRead(r.user, sid))
						return Reply.status(403);
					for (Exam e : exams) {
						if (e.classId.equals(r.field(body, "s_class_uuid")) && e.date.equals(r.field(body, "s_exam_time"))
								&& e.type.equals(r.field(body, "s_exam_type")) && e.scores.containsKey(sid))
							return Reply.json(examJson(e, sid));
					}
					return Reply.status(404);
				}
			}
		});
		// the user's sign-ins: streak, days this month, the rewards, operFlag "0" when today is still open
		s.route("POST", "api/v2/pointdetail/search", true, new Action() {
			public Reply run(Req r) {
				synchronized (ClassApi.this) {
					TreeSet<String> days = days(r.user.uid);
					Calendar c = Calendar.getInstance();
					return Reply.json(Json.obj("continuedays", list(STREAK_DAYS), "continuecount", String.valueOf(streak(days)),
							"totalcount", String.valueOf(monthCount(days)), "continuescore", list(STREAK_SCORE), "totalscore",
							String.valueOf(MONTH_SCORE), "basicscore", String.valueOf(BASIC_SCORE), "operFlag",
							days.contains(today()) ? "1" : "0", "sday", String.valueOf(c.get(Calendar.DAY_OF_MONTH)),
							"smonth", String.valueOf(c.get(Calendar.MONTH) + 1), "sweekday",
							String.valueOf(c.get(Calendar.DAY_OF_WEEK)), "syear", String.valueOf(c.get(Calendar.YEAR)),
							"totaldays", String.valueOf(MONTH_DAYS)));
				}
			}
		});
		// sign in today: 201 and the points; 409 when the user signed in today already
		s.route("POST", "api/v2/pointdetail", true, new Action() {
			public Reply run(Req r) {
				synchronized (ClassApi.this) {
					TreeSet<String> days = days(r.user.uid);
					if (!days.add(today()))
						return Reply.status(409);
					int streak = streak(days), gain = BASIC_SCORE;
					for (int i = 0; i < STREAK_DAYS.length; i++) {
						if (streak >= STREAK_DAYS[i])
							gain = BASIC_SCORE + STREAK_SCORE[i];
					}
					if (monthCount(days) == MONTH_DAYS)
						gain += MONTH_SCORE;
					mall.giveScore(r.user.uid, gain, "签到");
					return new Reply(201, Json.write(Json.obj("points", String.valueOf(points(r.user.uid)))));
				}
			}
		});
	}

	/** The user is parent of the pupil or teaches the pupil's class. */
	private boolean mayRead(User u, String studentId) {
		Object[] p = studentId == null ? null : pupil(studentId);
		return p != null && (p[0] == u || member(u, ((Member) p[1]).classId, true) != null);
	}

	private static String num(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.format("%.1f", d);
	}

	/** The exam as JsonUtil.getExam reads it, for one pupil: totals and ranks among the class. */
	private Map<String, Object> examJson(Exam e, String sid) {
		Map<String, Double> totals = new LinkedHashMap<String, Double>();
		for (Map.Entry<String, Map<String, Double>> s : e.scores.entrySet()) {
			double t = 0;
			for (double v : s.getValue().values())
				t += v;
			totals.put(s.getKey(), t);
		}
		Map<String, Object> o = stats(totals, sid);
		List<Object> list = new ArrayList<Object>();
		for (String subject : e.scores.get(sid).keySet()) {
			Map<String, Double> bySubject = new LinkedHashMap<String, Double>();
			for (Map.Entry<String, Map<String, Double>> s : e.scores.entrySet()) {
				if (s.getValue().containsKey(subject))
					bySubject.put(s.getKey(), s.getValue().get(subject));
			}
			Map<String, Object> one = stats(bySubject, sid);
			one.put("subject", subject);
			one.put("s_score", one.remove("s_total_score"));
			list.add(one);
		}
		o.put("s_exam_type", e.type);
		o.put("s_exam_time", e.date);
		o.put("stunum", String.valueOf(totals.size()));
		o.put("s_class_uuid", e.classId);
		o.put("list", list);
		return o;
	}

	private static Map<String, Object> stats(Map<String, Double> values, String sid) {
		double mine = values.get(sid), sum = 0, high = 0;
		int rank = 1;
		for (double v : values.values()) {
			sum += v;
			high = Math.max(high, v);
			if (v > mine)
				rank++;
		}
		return Json.obj("s_total_score", num(mine), "s_rank", String.valueOf(rank), "s_ave_score",
				num(Math.round(sum / values.size() * 10) / 10.0), "s_high_score", num(high));
	}

	private TreeSet<String> days(String uid) {
		TreeSet<String> d = signDays.get(uid);
		if (d == null) {
			d = new TreeSet<String>();
			signDays.put(uid, d);
		}
		return d;
	}

	/** Days in a row up to today (or up to yesterday when today is not signed yet). */
	private static int streak(TreeSet<String> days) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		if (!days.contains(f.format(c.getTime())))
			c.add(Calendar.DAY_OF_MONTH, -1);
		int n = 0;
		while (days.contains(f.format(c.getTime()))) {
			n++;
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		return n;
	}

	private static int monthCount(TreeSet<String> days) {
		String month = today().substring(0, 8);
		int n = 0;
		for (String d : days) {
			if (d.startsWith(month))
				n++;
		}
		return n;
	}
}
