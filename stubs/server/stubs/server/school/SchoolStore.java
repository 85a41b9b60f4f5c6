/*
 * Part of the stand-in for the school API server (see SchoolServer): the state it keeps in memory
 * (users, schools, classes, areas, verification codes, medals, score-shop products) and the rules
 * of the account endpoints. Every method locks the store.
 */
package stubs.server.school;

import stubs.server.Json;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class SchoolStore {

	static final class School {
		String id, name, pic = "";
	}

	static final class Clazz {
		String id, name, schoolId, address = "";
	}

	/** A user's place in a class: as parent of a pupil or as teacher of a subject. */
	static final class Member {
		boolean teacher;
		String classId, studentId = "", studentName = "", subjectId = "", subjectName = "";
		boolean blocked;
		// the member's chat settings of the class group (ChatApi): do-not-disturb, shield, "1"/"0"
		String disflag = "0", shiflag = "0";
	}

	/** A switchable function of the app (news, homework, ...) and the user's setting of it. */
	static final class Function {
		String id, name, desc = "", value = "1", value2 = "1", setId = "";
	}

	static final class Medal {
		String id, name, price, imgs = "";
	}

	static final class Product {
		String id, name, price, desc = "", imgs = "", tagTxt = "", property = "", extraInfo = "",
				status = "1", maxCount = "1", remainCount = "", sumery = "", isGive = "0";
	}

	/** An interest circle (group): its members joined it, its creator is one of them. */
	static final class Circle {
		String id, name, desc = "", flag = "1", area = "", creator, pic = "", key = "", createTime;
		double lat, lng;
		final List<String> members = new ArrayList<String>();
	}

	static final class Area {
		String id, name, parentId;
	}

	static final class User {
		String uid, phone;
		/** null until the user has registered (set a password) in the app */
		String password;
		String fullName = "", userName = "", imageUrl = "", provinceId = "", cityId = "", districtId = "",
				xxCode = "", token, pushRegId = "";
		final List<Member> classes = new ArrayList<Member>();
		final List<Function> functions = new ArrayList<Function>();
		final List<String> medalIds = new ArrayList<String>();
		/** the friends circle's background picture (PUT api/v2/users/{id} userBackImgUrl) */
		String backImgUrl = "";
	}

	/** An answer of an account rule: the HTTP status, and the user when there is one. */
	static final class Result {
		final int status;
		final User user;

		Result(int status, User user) {
			this.status = status;
			this.user = user;
		}
	}

	/** The functions every new user has, switched on: the names FunctionDetailActivity opens, the ids MyReceiver reads. */
	private static final String[][] FUNCTIONS = { { "1", "校信资讯" }, { "2", "家庭作业" }, { "3", "防拐防丢" },
			{ "4", "考勤" }, { "5", "素质教育" }, { "6", "校园足球" }, { "7", "系统通知" }, { "9", "学校通知" },
			{ "10", "班级通知" } };

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> uidByPhone = new HashMap<String, String>();
	/** the last verification code sent to each phone */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** the user id kept for a phone that asked for a code but has no account yet */
	private final Map<String, String> pendingUid = new HashMap<String, String>();
	private final Map<String, School> schools = new LinkedHashMap<String, School>();
	private final Map<String, Clazz> clazzs = new LinkedHashMap<String, Clazz>();
	private final Map<String, Medal> medals = new LinkedHashMap<String, Medal>();
	private final Map<String, Product> products = new LinkedHashMap<String, Product>();
	final List<Area> provinces = new ArrayList<Area>();
	final List<Area> cities = new ArrayList<Area>();
	final List<Area> districts = new ArrayList<Area>();
	private final Map<String, Circle> circles = new LinkedHashMap<String, Circle>();
	private final Random random = new Random();
	private int nextXxCode = 10000001;

	String startPic = "";
	String miao = "3";
	String versionNumber = "1.0.0", minVersion = "1.0.0", versionUrl = "";

	private final ChatAccounts chat;

	SchoolStore(ChatAccounts chat) {
		this.chat = chat;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---------------------------------------------------------------- users

	synchronized User user(String uid) {
		return uid == null ? null : users.get(uid);
	}

	synchronized User byPhone(String phone) {
		String uid = uidByPhone.get(phone);
		return uid == null ? null : users.get(uid);
	}

	/** A new user record for the phone (uid null: a new id); registered when password is not null. */
	synchronized User addUser(String uid, String phone, String password, String fullName) {
		User u = byPhone(phone);
		if (u == null) {
			u = new User();
			u.uid = uid != null && uid.length() > 0 ? uid : UUID.randomUUID().toString();
			u.phone = phone;
			u.userName = phone;
			u.xxCode = String.valueOf(nextXxCode++);
			for (String[] f : FUNCTIONS) {
				Function fn = new Function();
				fn.id = f[0];
				fn.name = f[1];
				u.functions.add(fn);
			}
			users.put(u.uid, u);
			uidByPhone.put(phone, u.uid);
		}
		u.fullName = fullName == null ? "" : fullName;
		if (password != null) {
			setPassword(u, password);
		}
		return u;
	}

	private void setPassword(User u, String password) {
		u.password = password;
		u.token = null;
		chat.create(u.uid);
	}

	/** The user of the request's Uid header when its AccessToken header is that user's token. */
	synchronized User authenticate(String uid, String token) {
		User u = user(uid);
		if (u == null || u.token == null || !u.token.equals(token)) {
			return null;
		}
		return u;
	}

	/** POST api/v2/users/tokens: the user, with a token, when phone and password match. */
	synchronized User login(String phone, String password) {
		User u = byPhone(phone);
		if (u == null || u.password == null || !u.password.equals(password)) {
			return null;
		}
		if (u.token == null) {
			u.token = UUID.randomUUID().toString().replace("-", "");
		}
		return u;
	}

	/** GET api/v2/phones/{phone} */
	synchronized Map<String, Object> phoneInfo(String phone) {
		User u = byPhone(phone);
		return Json.obj("registered", String.valueOf(u != null && u.password != null), "existed",
				String.valueOf(u != null), "userId", u == null ? "" : u.uid);
	}

	/** GET api/v2/users/{uid}/phones/{phone}/code: a new code for the phone, and the id its account has or will have. */
	synchronized Map<String, Object> sendCode(String phone) {
		User u = byPhone(phone);
		String uid;
		if (u != null) {
			uid = u.uid;
		} else {
			uid = pendingUid.get(phone);
			if (uid == null) {
				uid = UUID.randomUUID().toString();
				pendingUid.put(phone, uid);
			}
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		return Json.obj("code", code, "userId", uid);
	}

	private boolean codeMatches(String phone, String code) {
		return code != null && code.equals(codes.get(phone));
	}

	/** POST api/v2/users: a new phone's account, after a code was sent to it. */
	synchronized Result register(String uid, String phone, String code, String password, String fullName,
			String provinceId, String cityId, String districtId) {
		if (empty(phone) || empty(password) || empty(fullName)) {
			return new Result(400, null);
		}
		if (byPhone(phone) != null) {
			return new Result(409, null);
		}
		String pending = pendingUid.get(phone);
		if (pending == null || !codeMatches(phone, code)) {
			return new Result(403, null);
		}
		if (!empty(uid) && !uid.equals(pending)) {
			return new Result(400, null);
		}
		User u = addUser(pending, phone, password, fullName);
		u.provinceId = nz(provinceId);
		u.cityId = nz(cityId);
		u.districtId = nz(districtId);
		pendingUid.remove(phone);
		codes.remove(phone);
		return new Result(201, u);
	}

	/** POST api/v2/existedusers: a user the school entered sets the password of the account. */
	synchronized Result registerExisting(String uid, String phone, String code, String password) {
		if (empty(phone) || empty(password)) {
			return new Result(400, null);
		}
		User u = byPhone(phone);
		if (u == null) {
			return new Result(404, null);
		}
		if (u.password != null) {
			return new Result(409, null);
		}
		if (!codeMatches(phone, code)) {
			return new Result(403, null);
		}
		if (!empty(uid) && !uid.equals(u.uid)) {
			return new Result(400, null);
		}
		setPassword(u, password);
		codes.remove(phone);
		return new Result(201, u);
	}

	/** PUT api/v2/users/{uid}/resetPassword */
	synchronized Result resetPassword(String uid, String phone, String code, String newPassword) {
		User u = user(uid);
		if (u == null || u.password == null) {
			return new Result(404, null);
		}
		if (empty(newPassword) || !u.phone.equals(phone)) {
			return new Result(400, null);
		}
		if (!codeMatches(phone, code)) {
			return new Result(403, null);
		}
		setPassword(u, newPassword);
		codes.remove(phone);
		return new Result(204, u);
	}

	/** The login reply, in the shape JsonUtil.getLoginJson reads. */
	synchronized Map<String, Object> loginJson(User u) {
		Map<String, Object> o = userJson(u);
		o.put("accessToken", u.token);
		o.put("time", now());
		List<Object> parents = new ArrayList<Object>();
		List<Object> teachers = new ArrayList<Object>();
		for (Member m : u.classes) {
			Clazz c = clazzs.get(m.classId);
			School s = schools.get(c.schoolId);
			Map<String, Object> j = Json.obj("classId", c.id, "className", c.name, "schoolId", c.schoolId,
					"schoolName", s == null ? "" : s.name, "studentId", m.studentId, "studentName",
					m.studentName, "subjectId", m.subjectId, "subjectName", m.subjectName, "classBlocked",
					String.valueOf(m.blocked), "address", c.address, "disflag", m.disflag, "shiflag", m.shiflag);
			(m.teacher ? teachers : parents).add(j);
		}
		o.put("parentInfos", parents);
		o.put("teacherInfos", teachers);
		List<Object> joined = new ArrayList<Object>();
		for (Circle c : circles.values()) {
			if (c.members.contains(u.uid)) {
				User creator = users.get(c.creator);
				joined.add(Json.obj("groupID", c.id, "groupName", c.name, "groupDesc", c.desc, "groupFlag", c.flag,
						"groupArea", c.area, "cretorName", creator == null ? "" : creator.fullName, "groupNum",
						String.valueOf(c.members.size()), "creator", c.creator, "groupKey", c.key, "groupPic", c.pic,
						"createTime", c.createTime, "disflag", "false", "shiflag", "false", "flag1", "", "flag2", "",
						"flag3", ""));
			}
		}
		o.put("loginCircles", joined);
		List<Object> functions = new ArrayList<Object>();
		for (Function f : u.functions) {
			functions.add(Json.obj("functionId", f.id, "name", f.name, "desc", f.desc, "value", f.value,
					"value2", f.value2, "setId", f.setId));
		}
		o.put("functions", functions);
		return o;
	}

	/** A user as the user lists read it (JsonUtil.getContactJson). */
	synchronized Map<String, Object> userJson(User u) {
		return Json.obj("userId", u.uid, "fullName", u.fullName, "userName", u.userName, "userImageUrl",
				u.imageUrl, "provinceId", u.provinceId, "cityId", u.cityId, "districtId", u.districtId,
				"xxCode", u.xxCode, "registered", u.password != null ? "1" : "0");
	}

	/** PUT api/v2/users/{id}: the fields the body holds. */
	synchronized void update(User u, Map<String, Object> body) {
		if (body.containsKey("provinceId"))
			u.provinceId = nz(body.get("provinceId"));
		if (body.containsKey("cityId"))
			u.cityId = nz(body.get("cityId"));
		if (body.containsKey("districtId"))
			u.districtId = nz(body.get("districtId"));
		if (body.containsKey("fullName"))
			u.fullName = nz(body.get("fullName"));
		if (body.containsKey("userBackImgUrl"))
			u.backImgUrl = nz(body.get("userBackImgUrl"));
	}

	// ---------------------------------------------------------------- schools and classes

	synchronized School addSchool(String id, String name, String pic) {
		School s = new School();
		s.id = id != null && id.length() > 0 ? id : UUID.randomUUID().toString();
		s.name = name;
		s.pic = nz(pic);
		schools.put(s.id, s);
		return s;
	}

	synchronized School school(String id) {
		return schools.get(id);
	}

	synchronized Clazz addClass(String id, String schoolId, String name, String address) {
		if (!schools.containsKey(schoolId)) {
			throw new IllegalArgumentException("no school " + schoolId);
		}
		Clazz c = new Clazz();
		c.id = id != null && id.length() > 0 ? id : UUID.randomUUID().toString();
		c.schoolId = schoolId;
		c.name = name;
		c.address = nz(address);
		clazzs.put(c.id, c);
		return c;
	}

	/** The user joins the class: as teacher of the subject (teacher true) or as parent of the pupil. */
	synchronized void join(User u, String classId, boolean teacher, String name) {
		if (!clazzs.containsKey(classId)) {
			throw new IllegalArgumentException("no class " + classId);
		}
		Member m = new Member();
		m.teacher = teacher;
		m.classId = classId;
		if (teacher) {
			m.subjectId = UUID.randomUUID().toString();
			m.subjectName = name;
		} else {
			m.studentId = UUID.randomUUID().toString();
			m.studentName = name;
		}
		u.classes.add(m);
	}

	// ---------------------------------------------------------------- medals and products

	synchronized Medal addMedal(String id, String name, String price, String imgs) {
		Medal m = new Medal();
		m.id = id != null && id.length() > 0 ? id : UUID.randomUUID().toString();
		m.name = name;
		m.price = price;
		m.imgs = nz(imgs);
		medals.put(m.id, m);
		return m;
	}

	synchronized void award(User u, String medalId) {
		if (!medals.containsKey(medalId)) {
			throw new IllegalArgumentException("no medal " + medalId);
		}
		u.medalIds.add(medalId);
	}

	/** GET api/v2/scoreshop/user/medals */
	synchronized Map<String, Object> medalsJson(User u) {
		List<Object> list = new ArrayList<Object>();
		for (String id : u.medalIds) {
			Medal m = medals.get(id);
			list.add(Json.obj("id", m.id, "name", m.name, "price", m.price, "imgs", m.imgs));
		}
		return Json.obj("medals", list);
	}

	synchronized Product addProduct(String id, String name, String price, String desc, String imgs) {
		Product p = new Product();
		p.id = id != null && id.length() > 0 ? id : UUID.randomUUID().toString();
		p.name = name;
		p.price = price;
		p.desc = nz(desc);
		p.imgs = nz(imgs);
		products.put(p.id, p);
		return p;
	}

	/** GET api/v2/scoreshop/scoreProduct/detail/{id}: null when there is no such product. */
	synchronized Map<String, Object> productJson(String id) {
		Product p = products.get(id);
		if (p == null) {
			return null;
		}
		return Json.obj("id", p.id, "name", p.name, "price", p.price, "imgs", p.imgs, "desc", p.desc, "tagTxt",
				p.tagTxt, "property", p.property, "extraInfo", p.extraInfo, "status", p.status, "maxCount",
				p.maxCount, "remainCount", p.remainCount, "sumery", p.sumery, "isGive", p.isGive);
	}

	// ---------------------------------------------------------------- circles

	synchronized Circle addCircle(String id, String name, String desc, String flag, User creator, double lat,
			double lng, String area) {
		Circle c = new Circle();
		c.id = id != null && id.length() > 0 ? id : UUID.randomUUID().toString();
		c.name = name;
		c.desc = nz(desc);
		c.flag = flag;
		c.creator = creator.uid;
		c.lat = lat;
		c.lng = lng;
		c.area = nz(area);
		c.createTime = now();
		c.members.add(creator.uid);
		circles.put(c.id, c);
		return c;
	}

	synchronized void joinCircle(User u, String circleId) {
		Circle c = circles.get(circleId);
		if (c == null) {
			throw new IllegalArgumentException("no circle " + circleId);
		}
		if (!c.members.contains(u.uid)) {
			c.members.add(u.uid);
		}
	}

	/** A circle as the circle lists read it (JsonUtil.getCircleAndTopicModelList), seen by user u. */
	synchronized Map<String, Object> circleJson(Circle c, User u) {
		String num = String.valueOf(c.members.size());
		return Json.obj("id", c.id, "groupID", c.id, "groupName", c.name, "groupDesc", c.desc, "groupFlag", c.flag,
				"groupArea", c.area, "groupKey", c.key, "groupPic", c.pic, "img", c.pic, "createTime", c.createTime,
				"creator", c.creator, "groupNum", num, "hotNum", num, "slat", String.valueOf(c.lat), "slng",
				String.valueOf(c.lng), "isCreate", c.members.contains(u.uid), "create", c.creator.equals(u.uid));
	}

	/**
	 * POST api/v2/groups/hot: circles by member count, then newest first, 10 a page; a next page
	 * (flag "0") starts after the cursor of the last one shown (index = its hotNum, endTime = its createTime).
	 */
	synchronized List<Object> hotCircles(User u, String flag, String index, String endTime) {
		List<Circle> list = new ArrayList<Circle>(circles.values());
		java.util.Collections.sort(list, new java.util.Comparator<Circle>() {
			@Override
			public int compare(Circle a, Circle b) {
				if (a.members.size() != b.members.size())
					return b.members.size() - a.members.size();
				return b.createTime.compareTo(a.createTime);
			}
		});
		List<Object> out = new ArrayList<Object>();
		boolean more = "0".equals(flag);
		int hot = more && !empty(index) ? Integer.parseInt(index) : Integer.MAX_VALUE;
		for (Circle c : list) {
			int n = c.members.size();
			if (more && (n > hot || (n == hot && endTime != null && c.createTime.compareTo(endTime) >= 0))) {
				continue;
			}
			if (out.size() == 10)
				break;
			out.add(circleJson(c, u));
		}
		return out;
	}

	/** POST api/v2/groups/near: circles within radius metres of (lat, lng), nearest first, at most count. */
	synchronized List<Object> nearCircles(User u, final double lat, final double lng, double radius, int count) {
		List<Circle> list = new ArrayList<Circle>();
		for (Circle c : circles.values()) {
			if (distance(lat, lng, c.lat, c.lng) <= radius)
				list.add(c);
		}
		java.util.Collections.sort(list, new java.util.Comparator<Circle>() {
			@Override
			public int compare(Circle a, Circle b) {
				return Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng));
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < list.size() && i < count; i++) {
			out.add(circleJson(list.get(i), u));
		}
		return out;
	}

	/** POST api/v2/groups/groupNumber: circles the user created, and those joined without creating them. */
	synchronized Map<String, Object> circleCounts(User u) {
		int created = 0, attended = 0;
		for (Circle c : circles.values()) {
			if (c.creator.equals(u.uid))
				created++;
			else if (c.members.contains(u.uid))
				attended++;
		}
		return Json.obj("createNum", created, "attentNum", attended);
	}

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---------------------------------------------------------------- areas

	synchronized void addArea(String kind, String id, String parentId, String name) {
		Area a = new Area();
		a.id = id;
		a.parentId = parentId;
		a.name = name;
		if ("province".equals(kind))
			provinces.add(a);
		else if ("city".equals(kind))
			cities.add(a);
		else if ("district".equals(kind))
			districts.add(a);
		else
			throw new IllegalArgumentException("area kind " + kind);
	}

	/** The areas under parentId (null: all), as [{idKey, nameKey}]; null when the parent is not in parents. */
	synchronized List<Object> areas(List<Area> list, List<Area> parents, String parentId, String idKey,
			String nameKey) {
		if (parents != null && find(parents, parentId) == null) {
			return null;
		}
		List<Object> out = new ArrayList<Object>();
		for (Area a : list) {
			if (parentId == null || parentId.equals(a.parentId)) {
				out.add(Json.obj(idKey, a.id, nameKey, a.name));
			}
		}
		return out;
	}

	static Area find(List<Area> list, String id) {
		for (Area a : list) {
			if (a.id.equals(id))
				return a;
		}
		return null;
	}

	// ---------------------------------------------------------------- helpers

	static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	static String nz(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	// ---------------------------------------------------------------- for the class area (ClassApi)

	synchronized Clazz clazz(String id) {
		return id == null ? null : clazzs.get(id);
	}

	/** Every user, in the order they were added. */
	synchronized List<User> allUsers() {
		return new ArrayList<User>(users.values());
	}

	// ---------------------------------------------------------------- for the points mall (MallApi)

	/** The last verification code sent to the phone (what its owner reads in the message); null for none. */
	synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** A score-shop product; null when there is none (its stock is kept on it). */
	synchronized Product product(String id) {
		return products.get(id);
	}

	// ---------------------------------------------------------------- for FoundApi

	synchronized Circle circle(String id) {
		return id == null ? null : circles.get(id);
	}

	synchronized List<Circle> circleList() {
		return new ArrayList<Circle>(circles.values());
	}

	/** The name of the pupil with this id in any class ("" when none). */
	synchronized String studentName(String studentId) {
		for (User u : users.values())
			for (Member m : u.classes)
				if (!m.teacher && m.studentId.equals(studentId))
					return m.studentName;
		return "";
	}
}
