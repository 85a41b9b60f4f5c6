/*
 * Part of the stand-in for the school API server (see SchoolServer): the Discover and circle
 * endpoints (friends feed, scan lookup, contests and PK, star shows, sports and social practice,
 * red packets, the video service's thumbnails, and the interest circles' own routes beside
 * PagesApi's: search, follow, my circles, create, members, introduction, topics and comments).
 * The state they share lives in FoundApi.State; circles themselves stay in SchoolStore.
 * Each answer is computed from that state, in the shapes util.JsonUtil's parsers read, with the
 * status codes the screens test.
 */
package stubs.server.school;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import stubs.server.Json;
import stubs.server.school.SchoolServer.Action;
import stubs.server.school.SchoolServer.Reply;
import stubs.server.school.SchoolServer.Req;

final class FoundApi {

	/** A post of the friends circle. */
	static final class Event {
		String id, uid, info = "", image = "", createTime, changeTime;
		boolean deleted;
		final Set<String> likes = new LinkedHashSet<String>();
		final List<EventComment> comments = new ArrayList<EventComment>();
	}

	static final class EventComment {
		String id, uid, info = "", imageUrl = "", createTime;
	}

	/** A red packet: type 300001 cash, 300002 coupon (for the product productId); status "0" closed, "2" closed with a task (process/total), "1" opened. */
	static final class Packet {
		String id, uid, type, name = "", title = "", desc = "", price = "", status = "0", validTime = "",
				accessTime = "", useTime = "", productId = "";
		int process, total;
	}

	/** A contest (type "2") or a PK (type "1"), its teams that may enter and the results entered. */
	static final class Notice {
		String id, type, title, desc = "", pic = "", status = "1", begin = "", end = "", unit = "",
				schoolId = "", provinceId = "", cityId = "", areaId = "", creator = "", pkUrl = "";
		int code;
		final List<Map<String, Object>> teams = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
	}

	/** A sports record (type "1"), a social practice (type "2") or a star show (type "3"). */
	static final class Edu {
		String id, type, classId = "", className = "", schoolId = "", uid, studentId = "", studentName = "",
				content = "", pic = "", video = "", time, level = "";
		int index;
		final Set<String> applauders = new LinkedHashSet<String>();
	}

	/** A topic of an interest circle. */
	static final class Topic {
		String id, groupId, name, desc = "", pic = "", publisher, createTime, topFlag = "0";
		boolean deleted;
		int shares;
		final Set<String> loves = new LinkedHashSet<String>();
		final Set<String> reporters = new LinkedHashSet<String>();
	}

	/** A comment of a topic (optFlag "1") or a reply to one (optFlag "3", parentId its comment). */
	static final class TopicComment {
		String id, topicId, groupId, parentId = "", desc = "", creator, report = "", optFlag = "1", createTime;
		final Set<String> praises = new LinkedHashSet<String>();
		final Set<String> reporters = new LinkedHashSet<String>();
	}

	/** The state of these routes. */
	static final class State {
		final Map<String, Event> events = new LinkedHashMap<String, Event>();
		final Map<String, Packet> packets = new LinkedHashMap<String, Packet>();
		final Map<String, Notice> notices = new LinkedHashMap<String, Notice>();
		final Map<String, Edu> edus = new LinkedHashMap<String, Edu>();
		final Map<String, Topic> topics = new LinkedHashMap<String, Topic>();
		final Map<String, TopicComment> topicComments = new LinkedHashMap<String, TopicComment>();
		final List<String> tags = new ArrayList<String>(java.util.Arrays.asList("亲子", "阅读", "运动", "音乐", "美术",
				"科学", "旅行", "美食"));
		private long lastTime;
		private int nextCode = 1;

		/** Now as "yyyy-MM-dd HH:mm:ss", each later than the one before (times order the pages). */
		synchronized String stamp() {
			long t = Math.max(System.currentTimeMillis() / 1000 * 1000, lastTime + 1000);
			lastTime = t;
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
		}

		synchronized int code() {
			return nextCode++;
		}
	}

	/** A user follows at most this many circles of others, and creates at most this many. */
	static final int ATTENT_LIMIT = 15, CREATE_LIMIT = 5;

	private final SchoolStore store;
	final State state = new State();

	FoundApi(SchoolStore store) {
		this.store = store;
	}

	// ---------------------------------------------------------------- adding (seeding and routes)

	synchronized Event addEvent(SchoolStore.User u, String info, String image) {
		Event e = new Event();
		e.id = UUID.randomUUID().toString();
		e.uid = u.uid;
		e.info = SchoolStore.nz(info);
		e.image = SchoolStore.nz(image);
		e.createTime = state.stamp();
		e.changeTime = e.createTime;
		state.events.put(e.id, e);
		return e;
	}

	synchronized EventComment addEventComment(String eventId, SchoolStore.User u, String info) {
		Event e = state.events.get(eventId);
		EventComment c = new EventComment();
		c.id = UUID.randomUUID().toString();
		c.uid = u.uid;
		c.info = info;
		c.createTime = state.stamp();
		e.comments.add(c);
		e.changeTime = c.createTime;
		return c;
	}

	synchronized Packet addPacket(String id, SchoolStore.User u, String type, String name, String price, String status,
			int total, String productId) {
		Packet p = new Packet();
		p.id = id != null && id.length() > 0 ? id : UUID.randomUUID().toString();
		p.uid = u.uid;
		p.type = type;
		p.name = name;
		p.title = name;
		p.price = price;
		p.status = status;
		p.total = total;
		p.productId = productId;
		p.accessTime = state.stamp();
		state.packets.put(p.id, p);
		return p;
	}

	synchronized Notice addNotice(String id, String type, String title, String desc, String schoolId) {
		Notice n = new Notice();
		n.id = id != null && id.length() > 0 ? id : UUID.randomUUID().toString();
		n.type = type;
		n.title = title;
		n.desc = SchoolStore.nz(desc);
		n.schoolId = SchoolStore.nz(schoolId);
		n.code = state.code();
		n.begin = state.stamp();
		n.end = n.begin;
		state.notices.put(n.id, n);
		return n;
	}

	/** A team that may enter the notice: the pupil of a class. */
	synchronized void addTeam(Notice n, String teamCode, String title, String studentId, String studentName,
			String classId, String schoolId) {
		n.teams.add(Json.obj("noticeId", n.id, "id", UUID.randomUUID().toString(), "teamCode", teamCode, "title",
				title, "studentId", studentId, "studentName", studentName, "classId", classId, "schoolId", schoolId));
	}

	/** A result entered for a team (step "1": scored), with a video of the video service ("" for none). */
	synchronized Map<String, Object> addResult(Notice n, Map<String, Object> team, String parentUid, String score,
			String videoId) {
		Map<String, Object> res = new LinkedHashMap<String, Object>(team);
		res.put("id", UUID.randomUUID().toString());
		res.put("parentId", parentUid);
		res.put("score", score);
		res.put("step", "1");
		res.put("pic", "");
		res.put("htmlpart", "");
		res.put("createTime", state.stamp());
		res.put("isPlay", "1");
		res.put("s_video_url", videoId);
		n.results.add(res);
		return res;
	}

	synchronized Edu addEdu(String type, SchoolStore.User u, String classId, String schoolId, String studentId,
			String studentName, String content, String pic, String video) {
		Edu e = new Edu();
		e.id = UUID.randomUUID().toString();
		e.type = type;
		e.uid = u.uid;
		e.classId = SchoolStore.nz(classId);
		e.schoolId = SchoolStore.nz(schoolId);
		e.studentId = SchoolStore.nz(studentId);
		e.studentName = SchoolStore.nz(studentName);
		e.content = SchoolStore.nz(content);
		e.pic = SchoolStore.nz(pic);
		e.video = SchoolStore.nz(video);
		e.time = state.stamp();
		e.index = state.code();
		state.edus.put(e.id, e);
		return e;
	}

	synchronized Topic addTopic(String id, String groupId, SchoolStore.User u, String name, String desc) {
		Topic t = new Topic();
		t.id = id != null && id.length() > 0 ? id : UUID.randomUUID().toString();
		t.groupId = groupId;
		t.publisher = u.uid;
		t.name = name;
		t.desc = SchoolStore.nz(desc);
		t.createTime = state.stamp();
		state.topics.put(t.id, t);
		return t;
	}

	/** A comment of the topic, or a reply (optFlag "3") to the parent comment, addressed to the user report. */
	synchronized TopicComment addTopicComment(Topic t, TopicComment parent, SchoolStore.User u, String desc, String report) {
		TopicComment c = new TopicComment();
		c.id = UUID.randomUUID().toString();
		c.topicId = t.id;
		c.groupId = t.groupId;
		c.parentId = parent != null ? parent.id : "";
		c.desc = desc;
		c.creator = u.uid;
		c.report = SchoolStore.nz(report);
		c.optFlag = parent != null ? "3" : "1";
		c.createTime = state.stamp();
		state.topicComments.put(c.id, c);
		return c;
	}

	// ---------------------------------------------------------------- routes

	void register(SchoolServer s) {
		registerFeed(s);
		registerFound(s);
		registerCircles(s);
	}

	private void registerFeed(SchoolServer s) {
		// {friendIds,flag "-1" first|"1" newer than endTime|"0" older than startTime,type,updateTime}
		// -> {"eventList":[…10 newest first],"changeList":[posts changed since updateTime],"backImgUrl","updateTime"}
		s.route("POST", "api/v2/users/{uid}/searchEvents", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				return Reply.json(searchEvents(r.user, r.p("uid"), ids(b.get("friendIds")), r.field(b, "flag"),
						r.field(b, "startTime"), r.field(b, "endTime"), r.field(b, "updateTime")));
			}
		});
		// {eventInfo,eventImage "a;b;"} -> 201 {"eventId"}
		s.route("POST", "api/v2/users/{uid}/events", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				if (SchoolStore.empty(r.field(b, "eventInfo")) && SchoolStore.empty(r.field(b, "eventImage"))) {
					return Reply.status(400);
				}
				Event e = addEvent(r.user, r.field(b, "eventInfo"), r.field(b, "eventImage"));
				return new Reply(201, Json.write(Json.obj("eventId", e.id)));
			}
		});
		// a post with its comments and likes (JsonUtil.getDynamicDetails); 404 when gone
		s.route("GET", "api/v2/users/{uid}/events/{id}", true, new Action() {
			public Reply run(Req r) {
				synchronized (FoundApi.this) {
					Event e = state.events.get(r.p("id"));
					if (e == null || e.deleted) {
						return Reply.status(404);
					}
					List<Object> comments = new ArrayList<Object>();
					for (EventComment c : e.comments) {
						comments.add(commentJson(e, c, c.info, "评论"));
					}
					List<Object> likes = new ArrayList<Object>();
					for (String uid : e.likes) {
						EventComment c = new EventComment();
						c.id = uid;
						c.uid = uid;
						c.createTime = "";
						likes.add(commentJson(e, c, "", "点赞"));
					}
					return Reply.json(Json.obj("isFavourite", e.likes.contains(r.user.uid) ? "1" : "0",
							"commentList", comments, "izantList", likes));
				}
			}
		});
		// like or unlike: 201
		s.route("POST", "api/v2/users/{uid}/events/{id}", true, new Action() {
			public Reply run(Req r) {
				synchronized (FoundApi.this) {
					Event e = state.events.get(r.p("id"));
					if (e == null || e.deleted) {
						return Reply.status(404);
					}
					if (!e.likes.remove(r.user.uid)) {
						e.likes.add(r.user.uid);
					}
					e.changeTime = state.stamp();
					return Reply.status(201);
				}
			}
		});
		// delete an own post: 204; another's: 403
		s.route("PUT", "api/v2/users/{uid}/events/{id}", true, new Action() {
			public Reply run(Req r) {
				synchronized (FoundApi.this) {
					Event e = state.events.get(r.p("id"));
					if (e == null || e.deleted) {
						return Reply.status(404);
					}
					if (!e.uid.equals(r.user.uid)) {
						return Reply.status(403);
					}
					e.deleted = true;
					e.changeTime = state.stamp();
					return Reply.status(204);
				}
			}
		});
		// {commentInfo,commentImageUrl} -> 201 {"commentId"}
		s.route("POST", "api/v2/users/{uid}/events/{id}/comments", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				synchronized (FoundApi.this) {
					Event e = state.events.get(r.p("id"));
					if (e == null || e.deleted) {
						return Reply.status(404);
					}
					if (SchoolStore.empty(r.field(b, "commentInfo"))) {
						return Reply.status(400);
					}
					EventComment c = addEventComment(e.id, r.user, r.field(b, "commentInfo"));
					c.imageUrl = SchoolStore.nz(b.get("commentImageUrl"));
					return new Reply(201, Json.write(Json.obj("commentId", c.id)));
				}
			}
		});
		// delete a comment (its writer or the post's owner): 204; else 403
		s.route("PUT", "api/v2/users/{uid}/events/{id}/comments/{cid}", true, new Action() {
			public Reply run(Req r) {
				synchronized (FoundApi.this) {
					Event e = state.events.get(r.p("id"));
					EventComment c = null;
					for (int i = 0; e != null && i < e.comments.size(); i++) {
						if (e.comments.get(i).id.equals(r.p("cid"))) {
							c = e.comments.get(i);
						}
					}
					if (c == null) {
						return Reply.status(404);
					}
					if (!c.uid.equals(r.user.uid) && !e.uid.equals(r.user.uid)) {
						return Reply.status(403);
					}
					e.comments.remove(c);
					e.changeTime = state.stamp();
					return Reply.status(204);
				}
			}
		});
		// scan's phone lookup (api/v2/users/{uid}/friends/{phone}) is ChatApi's
	}

	private void registerFound(SchoolServer s) {
		// red packets of a type, items start..end (inclusive) of the user's, newest first; 204 when none
		s.route("GET", "api/v2/account/userBonus/{type}/{start}/{end}", true, new Action() {
			public Reply run(Req r) {
				int start = Integer.parseInt(r.p("start")), end = Integer.parseInt(r.p("end"));
				List<Object> out = new ArrayList<Object>();
				synchronized (FoundApi.this) {
					List<Packet> mine = new ArrayList<Packet>();
					for (Packet p : state.packets.values()) {
						if (p.uid.equals(r.user.uid) && p.type.equals(r.p("type"))) {
							mine.add(0, p);
						}
					}
					for (int i = start; i <= end && i < mine.size(); i++) {
						out.add(packetJson(mine.get(i)));
					}
				}
				return out.isEmpty() ? Reply.status(204) : Reply.json(out);
			}
		});
		// {"process","total"} of a packet with a task; 204 when it has none
		s.route("GET", "api/v2/account/findEventProcess/{id}", true, new Action() {
			public Reply run(Req r) {
				synchronized (FoundApi.this) {
					Packet p = state.packets.get(r.p("id"));
					if (p == null || !p.uid.equals(r.user.uid)) {
						return Reply.status(404);
					}
					return p.total == 0 ? Reply.status(204)
							: Reply.json(Json.obj("process", String.valueOf(p.process), "total", String.valueOf(p.total)));
				}
			}
		});
		// opens a packet: 200; 403 while its task is not done, 409 when already open
		s.route("PUT", "api/v2/account/openBonus/{id}", true, new Action() {
			public Reply run(Req r) {
				synchronized (FoundApi.this) {
					Packet p = state.packets.get(r.p("id"));
					if (p == null || !p.uid.equals(r.user.uid)) {
						return Reply.status(404);
					}
					if ("1".equals(p.status)) {
						return Reply.status(409);
					}
					if (p.process < p.total) {
						return Reply.status(403);
					}
					p.status = "1";
					p.useTime = state.stamp();
					return Reply.json(packetJson(p));
				}
			}
		});
		// contests (2) and PKs (1): {flag "-1"|"1" codes above index|"0" below,index,schoolId "a;b;"} -> [Match…] newest first, 10
		s.route("POST", "api/v2/notices/types/{type}/searchNotices", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				String flag = r.field(b, "flag"), schools = SchoolStore.nz(b.get("schoolId"));
				int index = parse(r.field(b, "index"));
				List<Object> out = new ArrayList<Object>();
				synchronized (FoundApi.this) {
					for (Notice n : byCode(state.notices.values())) {
						if (!n.type.equals(r.p("type")) || !inPage(n.code, flag, index)
								|| (schools.length() > 0 && n.schoolId.length() > 0 && !schools.contains(n.schoolId))) {
							continue;
						}
						if (out.size() < 10) {
							out.add(noticeJson(n));
						}
					}
				}
				return Reply.json(out);
			}
		});
		// {flag,index,userId,type 10000068 contests|10000067 PKs} -> the notices the user entered a result in [MyMatch…]
		s.route("POST", "api/v2/notices/myNotices", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				String type = "10000068".equals(r.field(b, "type")) ? "2" : "1";
				String flag = r.field(b, "flag");
				int index = parse(r.field(b, "index"));
				List<Object> out = new ArrayList<Object>();
				synchronized (FoundApi.this) {
					for (Notice n : byCode(state.notices.values())) {
						boolean entered = false;
						for (Map<String, Object> res : n.results) {
							entered |= r.user.uid.equals(res.get("parentId"));
						}
						if (entered && n.type.equals(type) && inPage(n.code, flag, index) && out.size() < 10) {
							out.add(Json.obj("id", n.id, "parentId", r.user.uid, "noticesCode", String.valueOf(n.code),
									"title", n.title, "pic", n.pic, "noticesDesc", n.desc, "noticesStatus", n.status,
									"noticesType", n.type, "beginTime", n.begin, "endTime", n.end, "activeNumber",
									String.valueOf(n.results.size())));
						}
					}
				}
				return Reply.json(out);
			}
		});
		// {parentId} -> {"topMatchs":[results by score, rownum],"teamMatchs":[teams],"pkResult":{…,"url"}}
		s.route("POST", "api/v2/notices/{id}/noticesDetails", true, new Action() {
			public Reply run(Req r) {
				synchronized (FoundApi.this) {
					Notice n = state.notices.get(r.p("id"));
					if (n == null) {
						return Reply.status(404);
					}
					List<Map<String, Object>> top = new ArrayList<Map<String, Object>>(n.results);
					Collections.sort(top, new Comparator<Map<String, Object>>() {
						public int compare(Map<String, Object> a, Map<String, Object> b) {
							return Double.compare(num(b.get("score")), num(a.get("score")));
						}
					});
					List<Object> ranked = new ArrayList<Object>();
					for (int i = 0; i < top.size(); i++) {
						Map<String, Object> m = new LinkedHashMap<String, Object>(top.get(i));
						m.put("rownum", String.valueOf(i + 1));
						ranked.add(m);
					}
					// the teams the asking parent may enter (those of the parent's children), each with the
					// parent's latest result in it (step "" when none)
					List<Object> teams = new ArrayList<Object>();
					SchoolStore.User parent = store.user(r.field(r.json(), "parentId"));
					for (Map<String, Object> t : n.teams) {
						for (int i = 0; parent != null && i < parent.classes.size(); i++) {
							if (parent.classes.get(i).studentId.equals(t.get("studentId"))) {
								Map<String, Object> team = new LinkedHashMap<String, Object>(t);
								team.put("step", "");
								team.put("createTime", "");
								for (Object o : ranked) {
									Map<?, ?> res = (Map<?, ?>) o;
									if (parent.uid.equals(res.get("parentId")) && t.get("teamCode").equals(res.get("teamCode"))
											&& String.valueOf(res.get("createTime")).compareTo(String.valueOf(team.get("createTime"))) > 0) {
										for (String k : new String[] { "step", "score", "rownum", "s_video_url", "createTime" }) {
											team.put(k, res.get(k));
										}
									}
								}
								teams.add(team);
								break;
							}
						}
					}
					return Reply.json(Json.obj("topMatchs", ranked, "teamMatchs", teams, "pkResult",
							Json.obj("id", n.id, "noticeId", n.id, "url", n.pkUrl, "status", n.status, "createTime",
									n.begin, "creator", n.creator)));
				}
			}
		});
		// a result for one of the notice's teams {noticeId,parentId,teamCode,studentId,classId,schoolId,score}: 201; 400 for no such team
		s.route("POST", "api/v2/notices/{id}/teamMatchs", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				synchronized (FoundApi.this) {
					Notice n = state.notices.get(r.p("id"));
					if (n == null) {
						return Reply.status(404);
					}
					Map<String, Object> team = null;
					for (Map<String, Object> t : n.teams) {
						if (String.valueOf(t.get("teamCode")).equals(r.field(b, "teamCode"))) {
							team = t;
						}
					}
					if (team == null) {
						return Reply.status(400);
					}
					num(b.get("score"));
					addResult(n, team, r.user.uid, r.field(b, "score"), "");
					return Reply.status(201);
				}
			}
		});
		// star shows {flag "-1"|"1"|"0",index (code),schoolId,me "1" own only,isSort "1" by applause,topNum} -> [StarShowEntity…]
		s.route("POST", "api/v2/education/searchEducations", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				String flag = r.field(b, "flag"), school = SchoolStore.nz(b.get("schoolId"));
				boolean sort = "1".equals(r.field(b, "isSort")), me = "1".equals(r.field(b, "me"));
				int index = parse(r.field(b, "index")), top = parse(r.field(b, "topNum"));
				List<Edu> list = new ArrayList<Edu>();
				synchronized (FoundApi.this) {
					for (Edu e : byIndex(state.edus.values())) {
						if ("3".equals(e.type) && (sort || inPage(e.index, flag, index))
								&& (school.length() == 0 || school.equals(e.schoolId)) && (!me || e.uid.equals(r.user.uid))) {
							list.add(e);
						}
					}
					if (sort) {
						Collections.sort(list, new Comparator<Edu>() {
							public int compare(Edu a, Edu b) {
								return b.applauders.size() - a.applauders.size();
							}
						});
					}
					int max = sort && top > 0 ? top : 10;
					List<Object> out = new ArrayList<Object>();
					for (int i = 0; i < list.size() && i < max; i++) {
						Edu e = list.get(i);
						out.add(Json.obj("id", e.id, "code", String.valueOf(e.index), "studentId", e.studentId,
								"studentName", e.studentName, "classId", e.classId, "className", e.className, "schoolId",
								e.schoolId, "userId", e.uid, "content", e.content, "pic", e.pic, "video", e.video,
								"applauses", String.valueOf(e.applauders.size()), "createTime", e.time, "status", "1",
								"type", e.type, "isPlay", e.applauders.contains(r.user.uid) ? "1" : "0"));
					}
					return Reply.json(out);
				}
			}
		});
		// applause, counted once a user: 200; 409 the second time
		s.route("GET", "api/v2/education/{uid}/applause/{id}", true, new Action() {
			public Reply run(Req r) {
				synchronized (FoundApi.this) {
					Edu e = state.edus.get(r.p("id"));
					if (e == null) {
						return Reply.status(404);
					}
					if (!e.applauders.add(r.user.uid)) {
						return Reply.status(409);
					}
					return Reply.json(Json.obj("applauses", String.valueOf(e.applauders.size())));
				}
			}
		});
		// sports (type "1") and social practice ("2") of classes {classIds,type,flag,educationIndex} -> [Educations…] newest first
		s.route("POST", "api/v2/education/searchEducation", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				List<String> classes = ids(b.get("classIds"));
				String type = r.field(b, "type"), flag = r.field(b, "flag");
				int index = parse(r.field(b, "educationIndex"));
				List<Object> out = new ArrayList<Object>();
				synchronized (FoundApi.this) {
					for (Edu e : byIndex(state.edus.values())) {
						if (e.type.equals(type) && classes.contains(e.classId) && inPage(e.index, flag, index)) {
							out.add(eduJson(e));
						}
					}
				}
				return Reply.json(out);
			}
		});
		// a pupil's sports records {stuId,flag,educationIndex} -> [Educations…]
		s.route("POST", "api/v2/education/getMyEducation", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				String stu = r.field(b, "stuId"), flag = r.field(b, "flag");
				int index = parse(r.field(b, "educationIndex"));
				List<Object> out = new ArrayList<Object>();
				synchronized (FoundApi.this) {
					for (Edu e : byIndex(state.edus.values())) {
						if ("1".equals(e.type) && e.studentId.equals(stu) && ("1".equals(flag) || inPage(e.index, flag, index))) {
							out.add(eduJson(e));
						}
					}
				}
				return Reply.json(out);
			}
		});
		// {eduClassId,eduContent,eduPic,eduVideo,eduType,eduStudentId,eduschoolId}: 201 {"educationId"}
		s.route("POST", "api/v2/education/addEducation", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				if (SchoolStore.empty(r.field(b, "eduClassId")) || SchoolStore.empty(r.field(b, "eduType"))) {
					return Reply.status(400);
				}
				String stu = SchoolStore.nz(b.get("eduStudentId"));
				Edu e = addEdu(r.field(b, "eduType"), r.user, r.field(b, "eduClassId"), r.field(b, "eduschoolId"),
						stu, studentName(stu), r.field(b, "eduContent"), r.field(b, "eduPic"), r.field(b, "eduVideo"));
				return new Reply(201, Json.write(Json.obj("educationId", e.id)));
			}
		});
		// the video service: {"videos":[{"id","bigThumbnail"}…]} for video_ids "a,b"; the thumbnail is a picture drawn for the id
		s.route("GET", "v2/videos/show_batch.json", false, new Action() {
			public Reply run(Req r) {
				String ids = r.query.get("video_ids");
				if (SchoolStore.empty(ids)) {
					return Reply.status(400);
				}
				String base = "http://127.0.0.1:" + r.exchange.getLocalAddress().getPort() + "/v2/videos/";
				List<Object> videos = new ArrayList<Object>();
				for (String id : ids.split(",")) {
					if (id.trim().length() > 0) {
						videos.add(Json.obj("id", id.trim(), "bigThumbnail", base + id.trim() + "/thumbnail.png"));
					}
				}
				return Reply.json(Json.obj("total", videos.size(), "videos", videos));
			}
		});
		// the pages the app shows from the server: the sports score rules, the circles' terms and the
		// terms of service of the registration
		Action pages = new Action() {
			public Reply run(Req r) throws Exception {
				String key = r.p("dir") == null ? r.p("page") : r.p("dir") + "/" + r.p("page");
				String title = "score/index.html".equals(key) ? "体育积分说明"
						: "group/serviceAgreement.html".equals(key) ? "圈子服务协议"
						: "termofservice.html".equals(key) ? "校信服务条款" : null;
				if (title == null) {
					return Reply.status(404);
				}
				// Each of the three known pages comes back as a bare HTML page holding only its
				// title as the heading, with none of the rules or terms text that the real pages
				// carry; any other path under data/file answers 404.
				return Reply.file(("<html><head><title>" + title + "</title></head><body><h1>" + title
						+ "</h1></body></html>").getBytes("UTF-8"), "text/html;charset=utf-8");
			}
		};
		s.route("GET", "data/file/{dir}/{page}", false, pages);
		s.route("GET", "data/file/{page}", false, pages);
		// the video service's player page of a video
		s.route("GET", "embed/{id}", false, new Action() {
			public Reply run(Req r) throws Exception {
				String id = r.p("id").replaceAll("[^A-Za-z0-9=_-]", "");
				return Reply.file(("<html><body><video src=\"/v2/videos/" + id + ".mp4\" poster=\"/v2/videos/" + id
						+ "/thumbnail.png\" controls></video></body></html>").getBytes("UTF-8"), "text/html;charset=utf-8");
			}
		});
		s.route("GET", "v2/videos/{id}/thumbnail.png", false, new Action() {
			public Reply run(Req r) throws Exception {
				// The thumbnail is a 64 by 48 picture of one flat colour, taken from the low 24
				// bits of the id's string hash, so the same id always gives the same picture and
				// no video content is read. A real video service's thumbnail is an image taken
				// from or uploaded for the video itself.
				BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
				int rgb = r.p("id").hashCode() & 0xffffff;
				for (int x = 0; x < 64; x++) {
					for (int y = 0; y < 48; y++) {
						img.setRGB(x, y, rgb);
					}
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				return Reply.file(out.toByteArray(), "image/png");
			}
		});
	}

	private void registerCircles(SchoolServer s) {
		// {groupName,topicName,flag "-1"|"0" older than endTime} -> {"group":[circles…],"topic":[topics…]}, newest first, 10 each
		s.route("POST", "api/v2/groups/search", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				String g = SchoolStore.nz(b.get("groupName")), t = SchoolStore.nz(b.get("topicName"));
				String end = "0".equals(r.field(b, "flag")) ? r.field(b, "endTime") : null;
				List<Object> groups = new ArrayList<Object>(), topics = new ArrayList<Object>();
				synchronized (store) {
					List<SchoolStore.Circle> circles = store.circleList();
					Collections.reverse(circles);
					for (SchoolStore.Circle c : circles) {
						if (g.length() > 0 && c.name.contains(g) && (end == null || c.createTime.compareTo(end) < 0)
								&& groups.size() < 10) {
							groups.add(store.circleJson(c, r.user));
						}
					}
					synchronized (FoundApi.this) {
						for (Topic tp : newestTopics(null)) {
							if (t.length() > 0 && tp.name.contains(t) && (end == null || tp.createTime.compareTo(end) < 0)
									&& topics.size() < 10) {
								topics.add(topicJson(tp, r.user));
							}
						}
					}
				}
				return Reply.json(Json.obj("group", groups, "topic", topics));
			}
		});
		// follow (flag "1") or unfollow ("0") a circle: 200 {"groupNum"}; the creator cannot leave (403); 400 past the limit
		s.route("POST", "api/v2/groups/attent", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				synchronized (store) {
					SchoolStore.Circle c = store.circle(r.field(b, "groupID"));
					if (c == null) {
						return Reply.status(404);
					}
					if ("1".equals(r.field(b, "flag"))) {
						if (c.members.contains(r.user.uid)) {
							return Reply.json(Json.obj("groupNum", String.valueOf(c.members.size())));
						}
						if (((Number) store.circleCounts(r.user).get("attentNum")).intValue() >= ATTENT_LIMIT) {
							return new Reply(400, Json.write(Json.obj("errorKey", "apis.groups.groupsAttentLimit")));
						}
						store.joinCircle(r.user, c.id);
					} else if (c.creator.equals(r.user.uid)) {
						return Reply.status(403);
					} else {
						c.members.remove(r.user.uid);
					}
					return Reply.json(Json.obj("groupNum", String.valueOf(c.members.size())));
				}
			}
		});
		// {flag,index,type "0" created|"2" followed} -> [circles…]
		s.route("POST", "api/v2/groups/mygroup", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				boolean created = "0".equals(r.field(b, "type"));
				if ("0".equals(r.field(b, "flag"))) {
					return Reply.json(new ArrayList<Object>());
				}
				List<Object> out = new ArrayList<Object>();
				synchronized (store) {
					for (SchoolStore.Circle c : store.circleList()) {
						boolean mine = c.creator.equals(r.user.uid);
						if (created ? mine : !mine && c.members.contains(r.user.uid)) {
							out.add(store.circleJson(c, r.user));
						}
					}
				}
				return Reply.json(out);
			}
		});
		// the type tags of a new circle: ["…"]
		s.route("POST", "api/v2/groups/tags", true, new Action() {
			public Reply run(Req r) {
				return Reply.json(state.tags);
			}
		});
		// {groupName} -> {"isExist":true|false}
		s.route("POST", "api/v2/groups/checkIsExist", true, new Action() {
			public Reply run(Req r) {
				return Reply.json(Json.obj("isExist", nameTaken(r.field(r.json(), "groupName"))));
			}
		});
		// create {groupName,groupArea,groupKey,groupDesc,groupPic,slat,slng}: 201 {"groupID"}; 409 for a name taken, 400 past the limit
		s.route("POST", "api/v2/groups", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				String name = r.field(b, "groupName");
				if (SchoolStore.empty(name)) {
					return Reply.status(400);
				}
				synchronized (store) {
					if (nameTaken(name)) {
						return new Reply(409, Json.write(Json.obj("errorKey", "apis.groups.nameExist")));
					}
					if (((Number) store.circleCounts(r.user).get("createNum")).intValue() >= CREATE_LIMIT) {
						return new Reply(400, Json.write(Json.obj("errorKey", "apis.groups.groupsLimit")));
					}
					SchoolStore.Circle c = store.addCircle(null, name.trim(), r.field(b, "groupDesc"), "0", r.user,
							num(b.get("slat")), num(b.get("slng")), r.field(b, "groupArea"));
					c.key = SchoolStore.nz(b.get("groupKey"));
					c.pic = SchoolStore.nz(b.get("groupPic"));
					return new Reply(201, Json.write(Json.obj("groupID", c.id)));
				}
			}
		});
		// {start,end} -> members start..end-1 [CircleMems…], the creator first
		s.route("POST", "api/v2/groups/member/limit/{id}", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				int start = parse(r.field(b, "start")), end = parse(r.field(b, "end"));
				List<Object> out = new ArrayList<Object>();
				synchronized (store) {
					SchoolStore.Circle c = store.circle(r.p("id"));
					if (c == null) {
						return Reply.status(404);
					}
					for (int i = start; i < end && i < c.members.size(); i++) {
						SchoolStore.User u = store.user(c.members.get(i));
						out.add(Json.obj("id", c.id + i, "userID", u.uid, "userName", u.fullName, "userPhone", u.phone,
								"xxCode", u.xxCode, "img", u.imageUrl, "groupID", c.id, "creator", c.creator, "flag",
								c.creator.equals(u.uid) ? "1" : "0", "createTime", c.createTime));
					}
				}
				return Reply.json(out);
			}
		});
		// {flag "0" created|"4" liked} -> [topics…]
		s.route("POST", "api/v2/topics/my", true, new Action() {
			public Reply run(Req r) {
				boolean liked = "4".equals(r.field(r.json(), "flag"));
				List<Object> out = new ArrayList<Object>();
				synchronized (store) {
					synchronized (FoundApi.this) {
						for (Topic t : newestTopics(null)) {
							if (liked ? t.loves.contains(r.user.uid) : t.publisher.equals(r.user.uid)) {
								out.add(topicJson(t, r.user));
							}
						}
					}
				}
				return Reply.json(out);
			}
		});
		// one topic -> {topic}
		s.route("POST", "api/v2/topics/my/{topicID}", true, new Action() {
			public Reply run(Req r) {
				synchronized (store) {
					synchronized (FoundApi.this) {
						Topic t = state.topics.get(r.p("topicID"));
						return t == null || t.deleted ? Reply.status(404) : Reply.json(topicJson(t, r.user));
					}
				}
			}
		});
		// {groupID,topicName,topicDesc}: a member's new topic, 201 {"topicID"}; 403 for one not in the circle
		s.route("POST", "api/v2/topics", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				SchoolStore.Circle c = store.circle(r.field(b, "groupID"));
				if (c == null || SchoolStore.empty(r.field(b, "topicName"))) {
					return Reply.status(400);
				}
				if (!c.members.contains(r.user.uid)) {
					return Reply.status(403);
				}
				Topic t = addTopic(null, c.id, r.user, r.field(b, "topicName"), r.field(b, "topicDesc"));
				return new Reply(201, Json.write(Json.obj("topicID", t.id)));
			}
		});
		// {topicID,flag "4" like|"5" unlike|"-1" report|"2" top|"3" untop|"1" delete (the publisher or the circle's creator)}: 200
		s.route("POST", "api/v2/topics/doExecute", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				String flag = r.field(b, "flag");
				synchronized (FoundApi.this) {
					Topic t = state.topics.get(r.field(b, "topicID"));
					if (t == null || t.deleted) {
						return Reply.status(404);
					}
					if ("4".equals(flag)) {
						t.loves.add(r.user.uid);
					} else if ("5".equals(flag)) {
						t.loves.remove(r.user.uid);
					} else if ("-1".equals(flag)) {
						t.reporters.add(r.user.uid);
					} else {
						SchoolStore.Circle c = store.circle(t.groupId);
						if (!t.publisher.equals(r.user.uid) && (c == null || !c.creator.equals(r.user.uid))) {
							return Reply.status(403);
						}
						if ("1".equals(flag)) {
							t.deleted = true;
						} else {
							t.topFlag = "2".equals(flag) ? "1" : "0";
						}
					}
					return Reply.json(Json.obj("praiseNum", String.valueOf(t.loves.size())));
				}
			}
		});
		// a share through WeChat done {topicID,shareAddr}: 201 {"shareNum"}
		s.route("POST", "api/v2/topics/doShareSuccess", true, new Action() {
			public Reply run(Req r) {
				synchronized (FoundApi.this) {
					Topic t = state.topics.get(r.field(r.json(), "topicID"));
					if (t == null) {
						return Reply.status(404);
					}
					t.shares++;
					return new Reply(201, Json.write(Json.obj("shareNum", String.valueOf(t.shares))));
				}
			}
		});
		// {topicID,flag "-1"|"0" older than endTime|"1" newer than startTime,userId: only its comments} -> [{"data":{comment},"arrayData":[{reply}…]}…] newest first, 10
		s.route("POST", "api/v2/comments/searchByTopic", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				return Reply.json(topicComments(r.user, r.field(b, "topicID"), r.field(b, "flag"), r.field(b, "startTime"),
						r.field(b, "endTime"), r.field(b, "userId")));
			}
		});
		// the topic's comments written by one user {topicID}: as searchByTopic
		s.route("POST", "api/v2/comments/findOwner/{ownerID}", true, new Action() {
			public Reply run(Req r) {
				return Reply.json(topicComments(r.user, r.field(r.json(), "topicID"), "-1", null, null, r.p("ownerID")));
			}
		});
		// {commentDesc,groupID,topicID,parentID,report,optFlag "1" comment|"3" reply|"2" report a comment}: 201 {"commentID"}
		s.route("POST", "api/v2/comments", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				String opt = r.field(b, "optFlag");
				synchronized (FoundApi.this) {
					Topic t = state.topics.get(r.field(b, "topicID"));
					if (t == null || t.deleted) {
						return Reply.status(404);
					}
					TopicComment parent = state.topicComments.get(SchoolStore.nz(b.get("parentID")));
					if ("2".equals(opt)) {
						if (parent == null) {
							return Reply.status(404);
						}
						parent.reporters.add(r.user.uid);
						return new Reply(201, Json.write(Json.obj("commentID", parent.id)));
					}
					if (SchoolStore.empty(r.field(b, "commentDesc")) || ("3".equals(opt) && parent == null)) {
						return Reply.status(400);
					}
					TopicComment c = addTopicComment(t, "3".equals(opt) ? parent : null, r.user, r.field(b, "commentDesc"),
							SchoolStore.nz(b.get("report")));
					return new Reply(201, Json.write(Json.obj("commentID", c.id)));
				}
			}
		});
		// praise (flag "1") or take it back (else): 200 {"praiseNum"}
		s.route("POST", "api/v2/comments/doPraise/{cid}", true, new Action() {
			public Reply run(Req r) {
				String flag = r.field(r.json(), "flag");
				synchronized (FoundApi.this) {
					TopicComment c = state.topicComments.get(r.p("cid"));
					if (c == null) {
						return Reply.status(404);
					}
					if ("1".equals(flag)) {
						c.praises.add(r.user.uid);
					} else {
						c.praises.remove(r.user.uid);
					}
					return Reply.json(Json.obj("praiseNum", String.valueOf(c.praises.size())));
				}
			}
		});
		// delete a comment with its replies (its writer or the topic's publisher): 204; else 403
		s.route("DELETE", "api/v2/comments/delete/{topicID}/{cid}", true, new Action() {
			public Reply run(Req r) {
				synchronized (FoundApi.this) {
					TopicComment c = state.topicComments.get(r.p("cid"));
					Topic t = state.topics.get(r.p("topicID"));
					if (c == null || t == null || !c.topicId.equals(t.id)) {
						return Reply.status(404);
					}
					if (!c.creator.equals(r.user.uid) && !t.publisher.equals(r.user.uid)) {
						return Reply.status(403);
					}
					state.topicComments.remove(c.id);
					for (TopicComment reply : new ArrayList<TopicComment>(state.topicComments.values())) {
						if (reply.parentId.equals(c.id)) {
							state.topicComments.remove(reply.id);
						}
					}
					return Reply.status(204);
				}
			}
		});
		// registered last: these patterns also match the fixed paths above
		// a circle's introduction (JsonUtil.getGroupInfo; "create": the user follows it)
		s.route("POST", "api/v2/groups/{groupId}", true, new Action() {
			public Reply run(Req r) {
				synchronized (store) {
					SchoolStore.Circle c = store.circle(r.p("groupId"));
					if (c == null) {
						return Reply.status(404);
					}
					SchoolStore.User creator = store.user(c.creator);
					return Reply.json(Json.obj("p_id", c.id, "s_group_name", c.name, "s_creator", c.creator,
							"s_creator_name", creator.fullName, "creatorName", creator.fullName, "s_group_pic", c.pic,
							"s_group_desc", c.desc, "s_group_area", c.area, "s_group_num", String.valueOf(c.members.size()),
							"hotNum", String.valueOf(c.members.size()), "s_lat", String.valueOf(c.lat), "s_lng",
							String.valueOf(c.lng), "s_group_key", c.key, "s_group_flag", c.flag, "s_status", "0",
							"s_create_time", c.createTime, "create", c.members.contains(r.user.uid)));
				}
			}
		});
		// a circle's topics {flag "-1"|"1" newer than startTime|"0" older than endTime} -> [topics…] newest first (top ones first), 10
		s.route("POST", "api/v2/topics/{groupId}", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				String flag = r.field(b, "flag"), start = r.field(b, "startTime"), end = r.field(b, "endTime");
				List<Object> out = new ArrayList<Object>();
				synchronized (store) {
					synchronized (FoundApi.this) {
						List<Topic> list = newestTopics(r.p("groupId"));
						if ("-1".equals(flag)) {
							for (Topic t : new ArrayList<Topic>(list)) {
								if ("1".equals(t.topFlag)) {
									list.remove(t);
									list.add(0, t);
								}
							}
						}
						for (Topic t : list) {
							boolean in = "1".equals(flag) ? !SchoolStore.empty(start) && t.createTime.compareTo(start) > 0
									: "0".equals(flag) ? !SchoolStore.empty(end) && t.createTime.compareTo(end) < 0 : true;
							if (in && out.size() < 10) {
								out.add(topicJson(t, r.user));
							}
						}
					}
				}
				return Reply.json(out);
			}
		});
	}

	// ---------------------------------------------------------------- answers

	synchronized Map<String, Object> searchEvents(SchoolStore.User viewer, String owner, List<String> ids, String flag,
			String startTime, String endTime, String updateTime) {
		List<Event> all = new ArrayList<Event>(state.events.values());
		Collections.reverse(all);
		List<Object> list = new ArrayList<Object>(), changes = new ArrayList<Object>();
		for (Event e : all) {
			if (!ids.contains(e.uid)) {
				continue;
			}
			boolean in;
			if ("1".equals(flag)) {
				in = SchoolStore.empty(endTime) || e.createTime.compareTo(endTime) > 0;
				if (!in && !SchoolStore.empty(updateTime) && e.changeTime.compareTo(updateTime) > 0) {
					changes.add(eventJson(e, viewer));
				}
			} else if ("0".equals(flag)) {
				in = !SchoolStore.empty(startTime) && e.createTime.compareTo(startTime) < 0;
			} else {
				in = true;
			}
			if (in && !e.deleted && list.size() < 10) {
				list.add(eventJson(e, viewer));
			}
		}
		SchoolStore.User u = store.user(owner);
		return Json.obj("eventList", list, "changeList", changes, "backImgUrl", u == null ? "" : u.backImgUrl,
				"updateTime", state.stamp());
	}

	private Map<String, Object> eventJson(Event e, SchoolStore.User viewer) {
		SchoolStore.User u = store.user(e.uid);
		return Json.obj("eventId", e.id, "userId", e.uid, "fullName", u.fullName, "eventOwnerImage", u.imageUrl,
				"eventInfo", e.info, "eventImage", e.image, "createTime", e.createTime, "favouriteNum",
				String.valueOf(e.likes.size()), "commentNum", String.valueOf(e.comments.size()), "isFavourite",
				e.likes.contains(viewer.uid) ? "1" : "0", "isDelete", e.deleted ? "true" : "false");
	}

	private Map<String, Object> commentJson(Event e, EventComment c, String info, String type) {
		SchoolStore.User u = store.user(c.uid);
		return Json.obj("id", c.id, "commentId", c.id, "eventId", e.id, "commentInfo", info, "commentImageUrl",
				c.imageUrl, "commentType", type, "commentUserId", c.uid, "commentUserFullName", u == null ? "" : u.fullName,
				"commentUserImage", u == null ? "" : u.imageUrl, "createTime", c.createTime);
	}

	private static Map<String, Object> packetJson(Packet p) {
		return Json.obj("id", p.id, "userId", p.uid, "name", p.name, "code", p.id, "title", p.title, "desc", p.desc,
				"desc1", "", "xunzhId", "", "type", p.type, "status", p.status, "url", "", "msg", "", "price", p.price,
				"validTime", p.validTime, "accessTime", p.accessTime, "useTime", p.useTime, "productId", p.productId);
	}

	private Map<String, Object> noticeJson(Notice n) {
		SchoolStore.School school = store.school(n.schoolId);
		return Json.obj("p_Id", n.id, "s_code", String.valueOf(n.code), "s_title", n.title, "s_desc", n.desc, "s_pic",
				n.pic, "s_status", n.status, "s_begin_time", n.begin, "s_end_time", n.end, "s_active_number",
				String.valueOf(n.results.size()), "s_unit", n.unit, "s_type", n.type, "type", n.type, "typeName",
				"2".equals(n.type) ? "大赛" : "PK", "levelTypeName", "", "f_school_id", n.schoolId, "schoolName",
				school == null ? "" : school.name, "f_province_id", n.provinceId, "f_city_id", n.cityId, "f_area_id",
				n.areaId, "provinceName", "", "cityName", "", "areaName", "", "creator", n.creator, "s_creator", n.creator);
	}

	private Map<String, Object> eduJson(Edu e) {
		SchoolStore.User u = store.user(e.uid);
		return Json.obj("educationId", e.id, "educationIndex", String.valueOf(e.index), "educationType", e.type,
				"educationContent", e.content, "educationPic", e.pic, "educationVideo", e.video, "educationTime", e.time,
				"educationStatus", "1", "educationApplauses", String.valueOf(e.applauders.size()), "educationClassId",
				e.classId, "educationschoolId", e.schoolId, "educationUserId", e.uid, "eduStudentId", e.studentId,
				"stuName", e.studentName, "userName", u == null ? "" : u.fullName, "userAvatar", u == null ? "" : u.imageUrl,
				"eduIntegration", String.valueOf(points(e)), "eduLevel", e.level);
	}

	/** A pupil's points: one for each record of the kind the pupil has. */
	private int points(Edu e) {
		int n = 0;
		for (Edu other : state.edus.values()) {
			if (other.type.equals(e.type) && other.studentId.equals(e.studentId)) {
				n++;
			}
		}
		return n;
	}

	/** Topics not deleted (of one circle, or all), newest first. */
	private List<Topic> newestTopics(String groupId) {
		List<Topic> list = new ArrayList<Topic>();
		for (Topic t : state.topics.values()) {
			if (!t.deleted && (groupId == null || groupId.equals(t.groupId))) {
				list.add(0, t);
			}
		}
		return list;
	}

	private Map<String, Object> topicJson(Topic t, SchoolStore.User viewer) {
		SchoolStore.Circle c = store.circle(t.groupId);
		SchoolStore.User p = store.user(t.publisher);
		int responses = 0;
		for (TopicComment tc : state.topicComments.values()) {
			if (tc.topicId.equals(t.id)) {
				responses++;
			}
		}
		return Json.obj("id", t.id, "topicID", t.id, "groupID", t.groupId, "groupName", c == null ? "" : c.name,
				"groupPic", c == null ? "" : c.pic, "topicName", t.name, "topicDesc", t.desc, "topicPic", t.pic,
				"topicFlag", t.topFlag, "publisher", p == null ? "" : p.fullName, "userID", t.publisher, "creator",
				t.publisher, "img", p == null ? "" : p.imageUrl, "createTime", t.createTime, "praiseNum",
				String.valueOf(t.loves.size()), "responseNum", String.valueOf(responses), "shareNum",
				String.valueOf(t.shares), "reportNum", String.valueOf(t.reporters.size()), "isLove",
				t.loves.contains(viewer.uid) ? "1" : "0", "isCreate", c != null && c.members.contains(viewer.uid),
				"create", c != null && c.creator.equals(viewer.uid), "status", "0");
	}

	private synchronized List<Object> topicComments(SchoolStore.User viewer, String topicId, String flag, String start,
			String end, String owner) {
		List<TopicComment> all = new ArrayList<TopicComment>(state.topicComments.values());
		Collections.reverse(all);
		List<Object> out = new ArrayList<Object>();
		for (TopicComment c : all) {
			if (!c.topicId.equals(topicId) || c.parentId.length() > 0 || (owner != null && !owner.equals(c.creator))) {
				continue;
			}
			if ("0".equals(flag) && (SchoolStore.empty(end) || c.createTime.compareTo(end) >= 0)) {
				continue;
			}
			if ("1".equals(flag) && (SchoolStore.empty(start) || c.createTime.compareTo(start) <= 0)) {
				continue;
			}
			if (out.size() == 10) {
				break;
			}
			List<Object> replies = new ArrayList<Object>();
			for (TopicComment reply : state.topicComments.values()) {
				if (reply.parentId.equals(c.id)) {
					replies.add(topicCommentJson(reply, viewer));
				}
			}
			out.add(Json.obj("data", topicCommentJson(c, viewer), "arrayData", replies));
		}
		return out;
	}

	private Map<String, Object> topicCommentJson(TopicComment c, SchoolStore.User viewer) {
		SchoolStore.User u = store.user(c.creator), to = store.user(c.report);
		int replies = 0;
		for (TopicComment reply : state.topicComments.values()) {
			if (reply.parentId.equals(c.id)) {
				replies++;
			}
		}
		return Json.obj("commentID", c.id, "topicID", c.topicId, "groupID", c.groupId, "parentID", c.parentId,
				"commentDesc", c.desc, "creator", c.creator, "creatorName", u == null ? "" : u.fullName, "img",
				u == null ? "" : u.imageUrl, "report", c.report, "reportName", to == null ? "" : to.fullName, "optFlag",
				c.optFlag, "createTime", c.createTime, "praiseNum", String.valueOf(c.praises.size()), "isPraise",
				c.praises.contains(viewer.uid) ? "1" : "0", "reponseNum", String.valueOf(replies), "reportNum",
				String.valueOf(c.reporters.size()), "status", "0");
	}

	private boolean nameTaken(String name) {
		for (SchoolStore.Circle c : store.circleList()) {
			if (name != null && c.name.equals(name.trim())) {
				return true;
			}
		}
		return false;
	}

	private String studentName(String studentId) {
		for (Edu e : state.edus.values()) {
			if (e.studentId.equals(studentId) && e.studentName.length() > 0) {
				return e.studentName;
			}
		}
		return store.studentName(studentId);
	}

	// ---------------------------------------------------------------- helpers

	private static List<Notice> byCode(java.util.Collection<Notice> notices) {
		List<Notice> list = new ArrayList<Notice>(notices);
		Collections.sort(list, new Comparator<Notice>() {
			public int compare(Notice a, Notice b) {
				return b.code - a.code;
			}
		});
		return list;
	}

	private static List<Edu> byIndex(java.util.Collection<Edu> edus) {
		List<Edu> list = new ArrayList<Edu>(edus);
		Collections.sort(list, new Comparator<Edu>() {
			public int compare(Edu a, Edu b) {
				return b.index - a.index;
			}
		});
		return list;
	}

	/** flag "1": codes above index; "0": below it; else all. */
	private static boolean inPage(int code, String flag, int index) {
		return "1".equals(flag) ? code > index : "0".equals(flag) ? code < index : true;
	}

	private static List<String> ids(Object o) {
		List<String> out = new ArrayList<String>();
		if (o instanceof List) {
			for (Object id : (List<?>) o) {
				out.add(String.valueOf(id));
			}
		} else if (o != null) {
			for (String id : String.valueOf(o).split("[;,]")) {
				if (id.trim().length() > 0) {
					out.add(id.trim());
				}
			}
		}
		return out;
	}

	private static int parse(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A number field; a value that is not one is a bad request. */
	private static double num(Object o) {
		return o == null || String.valueOf(o).trim().length() == 0 ? 0 : Double.parseDouble(String.valueOf(o).trim());
	}
}
