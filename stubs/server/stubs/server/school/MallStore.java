/*
 * Part of the stand-in for the school API server (see SchoolServer): the state of the points mall
 * and the account (points and their history, mall products and stock, gifts, balance and its
 * history, pay password, bank cards, withdrawals, product orders) and their rules. Money enters a
 * balance only through a paid top-up; no payment service can be reached here, so an order to be
 * paid outside the balance is refused as unpaid. Every method locks the store.
 */
package stubs.server.school;

import stubs.server.Json;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class MallStore {

	/** Score-history kinds (mall.ScoreDetailAdapter): bought, spent in the mall, a gift turned back into points. */
	static final int BOUGHT = 20001, EXCHANGED = 20002, TO_SCORE = 20003;
	/** Gift lists (api/v2/scoreshop/userGifts/…/{kind}): held after an exchange, received, given. */
	static final int HELD = 30001, RECEIVED = 30002, GIVEN = 30003;

	/** A product of the mall: type 1 a medal, 0 an item, 2 a service (a place to watch one more child); remainCount -1 for no limit. */
	static final class Item {
		String id, name, imgs = "", isGive = "Y", tagTxt = "";
		int price, type, sellCount, remainCount = -1, status = 1, bonusPrice;
	}

	static final class Gift {
		String id, productId, name, imgs, isGive, createTime, accessUserName = "", sendUserName = "";
		int price, count, kind;
	}

	static final class Card {
		String id, bankId, cardNo, bankName, bankImg, userRealName, subBranch;
	}

	/** A user's points, money and what hangs on them. */
	static final class Account {
		int score;
		double money;
		String payPass;
		boolean available = true;
		final List<Map<String, Object>> scores = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> cash = new ArrayList<Map<String, Object>>();
		final List<Gift> gifts = new ArrayList<Gift>();
		final List<Card> cards = new ArrayList<Card>();
		final List<Long> withdrawals = new ArrayList<Long>();
		final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
		/** the people this user watches over (bound by a code sent to their phone): {userId, studentId, aliasName} */
		final List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
		/** places bought with points for one more child each */
		int places;
	}

	/** Invite codes of the location subscription. */
	final java.util.Set<String> inviteCodes = new java.util.HashSet<String>();

	/** A refusal: HTTP status and the error key or body the screens test. */
	static final class Refused extends Exception {
		final int status;
		final String key;

		Refused(int status, String key) {
			super(key);
			this.status = status;
			this.key = key;
		}
	}

	/** points per yuan (api/v2/account/scorePropertion) */
	int ratio = 100;
	/** withdrawals: the least amount, the days of a cycle and the most withdrawals in one */
	int minMoney = 10, cycle = 30, maxWithdrawals = 3;
	/** scoreRuleDict: {type, score} and, for type 0 (signing in), the days and points of a run; the sign-in ones are ClassApi's */
	final List<Map<String, Object>> rules = new ArrayList<Map<String, Object>>();
	/** dictBankBean: {id, name, img} */
	final List<Map<String, Object>> banks = new ArrayList<Map<String, Object>>();

	private final Map<String, Item> items = new LinkedHashMap<String, Item>();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final SchoolStore store;

	MallStore(SchoolStore store) {
		this.store = store;
		rules.add(Json.obj("type", 0, "score", ClassApi.BASIC_SCORE, "continueDays", ClassApi.list(ClassApi.STREAK_DAYS),
				"continueScore", ClassApi.list(ClassApi.STREAK_SCORE)));
		rules.add(Json.obj("type", 1, "score", ClassApi.MONTH_SCORE));
		rules.add(Json.obj("type", 3, "score", 5));
		rules.add(Json.obj("type", 4, "score", 5));
		rules.add(Json.obj("type", 5, "score", 3));
		String[] names = { "中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "招商银行" };
		for (int i = 0; i < names.length; i++) {
			banks.add(Json.obj("id", String.valueOf(i + 1), "name", names[i], "img", ""));
		}
	}

	synchronized Account account(String uid) {
		Account a = accounts.get(uid);
		if (a == null) {
			a = new Account();
			accounts.put(uid, a);
		}
		return a;
	}

	// ---------------------------------------------------------------- products and points

	/** A product; a medal is also entered among the medals a user can hold. */
	synchronized Item addItem(String id, String name, int price, int type, int remainCount, String isGive,
			String imgs) {
		Item it = new Item();
		it.id = SchoolStore.empty(id) ? UUID.randomUUID().toString() : id;
		it.name = name;
		it.price = price;
		it.type = type;
		it.remainCount = remainCount;
		it.isGive = isGive;
		it.imgs = SchoolStore.nz(imgs);
		items.put(it.id, it);
		if (type == 1) {
			store.addMedal(it.id, name, String.valueOf(price), it.imgs);
		}
		return it;
	}

	/** POST api/v2/scoreshop/products: {"products":[…]} of the type, a page from start; 204 (null) past the end. */
	synchronized Map<String, Object> products(int type, int start, int limit) {
		List<Object> out = new ArrayList<Object>();
		int i = 0;
		for (Item it : items.values()) {
			if (it.type != type) {
				continue;
			}
			if (i++ >= start && out.size() < limit) {
				out.add(Json.obj("id", it.id, "name", it.name, "price", it.price, "imgs", it.imgs, "isGive",
						it.isGive, "tagTxt", it.tagTxt, "sellCount", it.sellCount, "remainCount", it.remainCount,
						"status", it.status, "bonusPrice", it.bonusPrice));
			}
		}
		return out.isEmpty() && start > 0 ? null : Json.obj("products", out);
	}

	private void addScore(Account a, int type, int point, String desc) {
		a.score += point;
		a.scores.add(0, Json.obj("id", UUID.randomUUID().toString(), "type", type, "point", point, "createTime",
				SchoolStore.now(), "desc", desc));
	}

	/** The user's score changed by points, as in the history (tests and seed). */
	synchronized void giveScore(String uid, int point, String desc) {
		addScore(account(uid), 0, point, desc);
	}

	/**
	 * POST api/v2/scoreshop/exchange: count of the product for points. A medal joins the user's
	 * medals, an item becomes a held gift; returns the gift's id (the medal's for a medal).
	 */
	synchronized String exchange(SchoolStore.User u, String productId, int count) throws Refused {
		Item it = items.get(productId);
		Account a = account(u.uid);
		if (it == null || count < 1) {
			throw new Refused(400, "api.scoreshop.product.none");
		}
		if (!a.available) {
			throw new Refused(403, "api.account.frozen");
		}
		if (it.remainCount >= 0 && it.remainCount < count) {
			throw new Refused(200, "soldout");
		}
		if (a.score < it.price * count) {
			throw new Refused(200, "api.account.score.noenough");
		}
		addScore(a, EXCHANGED, -it.price * count, it.name);
		if (it.remainCount > 0) {
			it.remainCount -= count;
		}
		it.sellCount += count;
		if (it.type == 2) {
			a.places += count;
			return it.id;
		}
		if (it.type == 1) {
			for (int i = 0; i < count; i++) {
				store.award(u, it.id);
			}
			return it.id;
		}
		Gift g = gift(a, HELD, it.id, it.name, it.price, it.imgs, it.isGive);
		g.count += count;
		return g.id;
	}

	/** The user's gift of the kind for the product, made when there is none yet. */
	private Gift gift(Account a, int kind, String productId, String name, int price, String imgs, String isGive) {
		for (Gift g : a.gifts) {
			if (g.kind == kind && g.productId.equals(productId) && kind == HELD) {
				return g;
			}
		}
		Gift g = new Gift();
		g.id = UUID.randomUUID().toString();
		g.kind = kind;
		g.productId = productId;
		g.name = name;
		g.price = price;
		g.imgs = imgs;
		g.isGive = isGive;
		g.createTime = SchoolStore.now();
		a.gifts.add(0, g);
		return g;
	}

	private Gift held(Account a, String giftId, int count) throws Refused {
		for (Gift g : a.gifts) {
			if (g.id.equals(giftId) && g.kind != GIVEN) {
				if (count < 1 || g.count < count) {
					throw new Refused(200, "api.scoreshop.gift.noenough");
				}
				return g;
			}
		}
		throw new Refused(404, "api.scoreshop.gift.none");
	}

	/**
	 * POST api/v2/scoreshop/doSendGift: count of a held or received gift goes to the friend, who
	 * then holds it among the received ones (and can give it on or turn it into points).
	 */
	synchronized void sendGift(SchoolStore.User u, String giftId, String toUid, int count) throws Refused {
		SchoolStore.User to = store.user(toUid);
		if (to == null || to.uid.equals(u.uid)) {
			throw new Refused(400, "api.scoreshop.user.none");
		}
		Account a = account(u.uid);
		Gift g = held(a, giftId, count);
		g.count -= count;
		if (g.count == 0) {
			a.gifts.remove(g);
		}
		Gift given = gift(a, GIVEN, g.productId, g.name, g.price, g.imgs, g.isGive);
		given.count = count;
		given.accessUserName = to.fullName;
		Account b = account(to.uid);
		Gift received = gift(b, RECEIVED, g.productId, g.name, g.price, g.imgs, g.isGive);
		received.count = count;
		received.sendUserName = u.fullName;
	}

	/** PUT api/v2/account/exChangeToScore: count of a held or received gift turns back into its points. */
	synchronized void toScore(SchoolStore.User u, String giftId, int count) throws Refused {
		Account a = account(u.uid);
		Gift g = held(a, giftId, count);
		g.count -= count;
		if (g.count == 0) {
			a.gifts.remove(g);
		}
		addScore(a, TO_SCORE, g.price * count, g.name);
	}

	/** GET api/v2/scoreshop/userGifts/{start}/{limit}/{kind}: {"gifts":[…]}; null (204) when the page is empty. */
	/** Name and count of each gift of the kind the user has (tests). */
	synchronized List<String> giftNames(String uid, int kind) {
		List<String> out = new ArrayList<String>();
		for (Gift g : account(uid).gifts) {
			if (g.kind == kind) {
				out.add(g.name + "x" + g.count);
			}
		}
		return out;
	}

	synchronized Map<String, Object> gifts(String uid, int kind, int start, int limit) {
		List<Object> out = new ArrayList<Object>();
		int i = 0;
		for (Gift g : account(uid).gifts) {
			if (g.kind == kind && i++ >= start && out.size() < limit) {
				out.add(Json.obj("id", g.id, "productId", g.productId, "productName", g.name, "productPrice", g.price,
						"productImgs", g.imgs, "count", g.count, "type", 0, "isGive", g.isGive, "isSell", "Y",
						"createTime", g.createTime, "accessUserName", g.accessUserName, "sendUserName",
						g.sendUserName, "status", g.kind == GIVEN ? 2 : 0));
			}
		}
		return out.isEmpty() ? null : Json.obj("gifts", out);
	}

	/** A page of a history list, newest first. */
	static List<Map<String, Object>> page(List<Map<String, Object>> list, int start, int limit) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int i = start; i < list.size() && out.size() < limit; i++) {
			out.add(list.get(i));
		}
		return out;
	}

	// ---------------------------------------------------------------- money

	/** The balance changes by money, entered in its history under the type (1 top-up, 2 paid, 3 withdrawn). */
	private void addCash(Account a, double money, int type, String typeName) {
		a.money = Math.round((a.money + money) * 100) / 100.0;
		a.cash.add(0, Json.obj("id", UUID.randomUUID().toString(), "money", money, "type", type, "typeName",
				typeName, "createTime", SchoolStore.now(), "status", 1, "bonusName", ""));
	}

	/** A paid top-up reaching the account (seed and tests; the app's payment SDKs never pay here). */
	synchronized void topUp(String uid, double money) {
		addCash(account(uid), money, 1, "充值");
	}

	private void checkPay(Account a, String payCode, double money) throws Refused {
		if (a.payPass == null || !a.payPass.equals(payCode)) {
			throw new Refused(500, "api.account.paycode.nomatch");
		}
		if (money <= 0 || a.money < money) {
			throw new Refused(500, "api.account.money.noenough");
		}
	}

	/** POST api/v2/account/byScore: points bought from the balance (payType 0); other ways are unpaid here. */
	synchronized void buyScore(SchoolStore.User u, int payType, double money, String payCode) throws Refused {
		if (payType != 0) {
			throw new Refused(402, "api.account.pay.unpaid");
		}
		Account a = account(u.uid);
		checkPay(a, payCode, money);
		addCash(a, -money, 2, "购买积分");
		addScore(a, BOUGHT, (int) Math.round(money * ratio), "购买积分");
	}

	/** PUT api/v2/account/doRecharge: a top-up by Alipay (1) or WeChat (2); no payment can be confirmed here. */
	synchronized void recharge(SchoolStore.User u, double money, int payType) throws Refused {
		throw new Refused(402, "api.account.pay.unpaid");
	}

	synchronized void setPayPass(SchoolStore.User u, String pass) throws Refused {
		if (SchoolStore.empty(pass)) {
			throw new Refused(400, "api.account.paycode.empty");
		}
		account(u.uid).payPass = pass;
	}

	/**
	 * POST api/v2/account/createBankCard: payPass becomes the pay password of a user who has none
	 * yet (the screen asks for one only then).
	 */
	synchronized void addCard(SchoolStore.User u, String cardNo, String realName, String payPass, String bankId,
			String subBranch) throws Refused {
		Account a = account(u.uid);
		if (SchoolStore.empty(cardNo) || SchoolStore.empty(realName) || (a.payPass == null && SchoolStore.empty(payPass))) {
			throw new Refused(400, "api.account.card.empty");
		}
		for (Card c : a.cards) {
			if (c.cardNo.equals(cardNo)) {
				throw new Refused(500, "api.account.card.careIsExists");
			}
		}
		Map<String, Object> bank = null;
		for (Map<String, Object> b : banks) {
			if (b.get("id").equals(bankId)) {
				bank = b;
			}
		}
		if (bank == null) {
			throw new Refused(400, "api.account.bank.none");
		}
		if (a.payPass == null) {
			a.payPass = payPass;
		}
		Card c = new Card();
		c.id = UUID.randomUUID().toString();
		c.bankId = bankId;
		c.cardNo = cardNo;
		c.bankName = (String) bank.get("name");
		c.bankImg = (String) bank.get("img");
		c.userRealName = realName;
		c.subBranch = SchoolStore.nz(subBranch);
		a.cards.add(c);
	}

	synchronized List<Object> cards(String uid) {
		List<Object> out = new ArrayList<Object>();
		for (Card c : account(uid).cards) {
			out.add(Json.obj("id", c.id, "bankId", c.bankId, "cardNo", c.cardNo, "bankName", c.bankName, "bankImg",
					c.bankImg));
		}
		return out;
	}

	synchronized boolean deleteCard(String uid, String cardNo) {
		Account a = account(uid);
		for (Card c : a.cards) {
			if (c.cardNo.equals(cardNo)) {
				a.cards.remove(c);
				return true;
			}
		}
		return false;
	}

	private int recentWithdrawals(Account a) {
		long since = System.currentTimeMillis() - cycle * 24L * 3600 * 1000;
		int n = 0;
		for (long t : a.withdrawals) {
			if (t >= since) {
				n++;
			}
		}
		return n;
	}

	synchronized Map<String, Object> withdrawalsInfo(String uid) {
		return Json.obj("minMoney", minMoney, "cycle", cycle, "maxWithdrawalsCount", maxWithdrawals,
				"withdrawalsCount", recentWithdrawals(account(uid)));
	}

	/** POST api/v2/account/applyForWithdrawals: money from the balance to one of the user's cards. */
	synchronized void withdraw(SchoolStore.User u, String cardNo, double money, String payCode) throws Refused {
		Account a = account(u.uid);
		boolean own = false;
		for (Card c : a.cards) {
			own |= c.cardNo.equals(cardNo);
		}
		if (!own) {
			throw new Refused(400, "api.account.card.none");
		}
		if (a.payPass == null || !a.payPass.equals(payCode)) {
			throw new Refused(500, "api.account.paycode.nomatch");
		}
		if (money < minMoney) {
			throw new Refused(500, "api.account.withdrawals.min");
		}
		if (recentWithdrawals(a) >= maxWithdrawals) {
			throw new Refused(500, "api.account.withdrawals.maxOparation");
		}
		checkPay(a, payCode, money);
		a.withdrawals.add(System.currentTimeMillis());
		addCash(a, -money, 3, "提现");
	}

	/**
	 * POST api/v2/scoreshop/payForProduct: the product paid from the balance (accountPay with the pay
	 * password); a part to be paid another way (extraPayType 0/1) is unpaid here. Returns the order.
	 */
	synchronized Map<String, Object> payForProduct(SchoolStore.User u, Map<String, Object> b) throws Refused {
		SchoolStore.Product p = store.product(SchoolStore.nz(b.get("productId")));
		if (p == null) {
			throw new Refused(500, "error");
		}
		if (!"-1".equals(SchoolStore.nz(b.get("extraPayType")))) {
			throw new Refused(402, "unpaid");
		}
		double pay = Double.parseDouble(SchoolStore.nz(b.get("accountPay")));
		double price = Double.parseDouble(p.price);
		// the order names no count: it is what the payment covers
		int count = (int) Math.floor(pay / price + 1e-6);
		int stock = SchoolStore.empty(p.remainCount) ? 0 : Integer.parseInt(p.remainCount);
		Account a = account(u.uid);
		if (a.payPass == null || !a.payPass.equals(SchoolStore.nz(b.get("payCode")))) {
			throw new Refused(500, "keyerror");
		}
		if (count < 1 || (stock >= 0 && stock < count)) {
			throw new Refused(500, "error");
		}
		if (a.money < pay) {
			throw new Refused(500, "noenough");
		}
		addCash(a, -pay, 2, p.name);
		if (stock > 0) {
			p.remainCount = String.valueOf(stock - count);
		}
		Map<String, Object> order = Json.obj("id", UUID.randomUUID().toString(), "productId", p.id, "count", count,
				"money", pay, "accessUserName", b.get("accessUserName"), "accessUserPhone", b.get("accessUserPhone"),
				"userAddr", b.get("userAddr"), "postCode", b.get("postCode"), "property", b.get("property"), "word",
				b.get("word"), "createTime", SchoolStore.now());
		a.orders.add(order);
		return order;
	}

	// ---------------------------------------------------------------- finding a child

	/**
	 * POST api/v2/student/addUserStuMap: the user watches over childUid from now on, after the code
	 * sent to that person's phone is given back.
	 */
	synchronized void bindChild(SchoolStore.User u, String childUid, String studentId, String code, String alias)
			throws Refused {
		SchoolStore.User child = store.user(childUid);
		if (child == null || child.uid.equals(u.uid)) {
			throw new Refused(500, "apis.user.none");
		}
		if (code == null || !code.equals(store.lastCode(child.phone))) {
			throw new Refused(500, "apis.verifycode.error");
		}
		Account a = account(u.uid);
		for (Map<String, Object> c : a.children) {
			if (c.get("userId").equals(childUid)) {
				throw new Refused(500, "apis.user.map");
			}
		}
		a.children.add(Json.obj("userId", childUid, "studentId", SchoolStore.nz(studentId), "aliasName", alias));
	}

	/** Safe areas (railings) of the children a user watches over: {ID, railingName, rangData, studentID, type, userID}. */
	private final List<Map<String, Object>> railings = new ArrayList<Map<String, Object>>();

	/** A railing's fields checked: a name, "lat,lng,radius" and a notice type 0-3. */
	private static void checkRailing(String name, String rangData, String type) throws Refused {
		String[] r = SchoolStore.nz(rangData).split(",");
		try {
			if (SchoolStore.empty(name) || r.length != 3 || Double.parseDouble(r[2]) <= 0
					|| Math.abs(Double.parseDouble(r[0])) > 90 || Integer.parseInt(type) < 0 || Integer.parseInt(type) > 3) {
				throw new Refused(400, "apis.railing.invalid");
			}
		} catch (NumberFormatException e) {
			throw new Refused(400, "apis.railing.invalid");
		}
	}

	/** POST api/v2/railing/list: the user's safe areas. */
	synchronized List<Object> railings(String uid) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> r : railings) {
			if (r.get("userID").equals(uid)) {
				out.add(new LinkedHashMap<String, Object>(r));
			}
		}
		return out;
	}

	/** POST api/v2/railing */
	synchronized void addRailing(String uid, String studentId, String name, String rangData, String type) throws Refused {
		checkRailing(name, rangData, type);
		railings.add(Json.obj("ID", UUID.randomUUID().toString(), "railingName", name, "rangData", rangData,
				"studentID", SchoolStore.nz(studentId), "type", type, "userID", uid));
	}

	private Map<String, Object> railing(String uid, String id) throws Refused {
		for (Map<String, Object> r : railings) {
			if (r.get("userID").equals(uid) && r.get("ID").equals(id)) {
				return r;
			}
		}
		throw new Refused(404, "apis.railing.none");
	}

	/** POST api/v2/railing/modify */
	synchronized void modifyRailing(String uid, String id, String name, String rangData, String type) throws Refused {
		checkRailing(name, rangData, type);
		Map<String, Object> r = railing(uid, id);
		r.put("railingName", name);
		r.put("rangData", rangData);
		r.put("type", type);
	}

	/** POST api/v2/railing/delete */
	synchronized void deleteRailing(String uid, String id) throws Refused {
		railings.remove(railing(uid, id));
	}

	// ---------------------------------------------------------------- orders of a study card or a watch

	/** Coupons: code -> {hasUsed "2" not handed out, "1" handed out and unused, "0" used; flag "1" valid, "0" expired; money}. */
	final Map<String, Map<String, Object>> coupons = new LinkedHashMap<String, Map<String, Object>>();
	/** Orders of the buy screens, by order id; "paid" stays false: no payment service can confirm one here. */
	final Map<String, Map<String, Object>> shopOrders = new LinkedHashMap<String, Map<String, Object>>();

	/** POST api/v2/coupon/getCoupons/{code}: null when there is no such coupon. */
	synchronized Map<String, Object> coupon(String code) {
		Map<String, Object> c = coupons.get(code);
		return c == null ? null : new LinkedHashMap<String, Object>(c);
	}

	/** POST api/v2/users/{uid}/orders/types/{type}: a new order of the user, not paid. */
	synchronized void addShopOrder(SchoolStore.User u, String type, Map<String, Object> b) throws Refused {
		String id = SchoolStore.nz(b.get("id"));
		if (SchoolStore.empty(id) || SchoolStore.empty(SchoolStore.nz(b.get("productId")))
				|| SchoolStore.empty(SchoolStore.nz(b.get("receiver"))) || SchoolStore.empty(SchoolStore.nz(b.get("address")))) {
			throw new Refused(400, "api.order.invalid");
		}
		if (shopOrders.containsKey(id)) {
			throw new Refused(409, "api.order.exists");
		}
		Map<String, Object> o = new LinkedHashMap<String, Object>(b);
		o.put("userId", u.uid);
		o.put("type", type);
		o.put("paid", false);
		o.put("createTime", SchoolStore.now());
		shopOrders.put(id, o);
	}
}
