/*
 * Part of the stand-in for the school API server (see SchoolServer): the endpoints of the points
 * mall, gifts, the account (balance, pay password, bank cards, withdrawals), product orders and the
 * function settings, answering from MallStore and SchoolStore in the shapes the app's parsers read.
 * A refusal answers as the screen that asked tests it: {"status":"fail"} on a 200, or
 * {"error":{"key":…}} (a plain reason for payForProduct) with the status the screen looks for.
 */
package stubs.server.school;

import stubs.server.Json;

import java.util.Map;

import stubs.server.school.SchoolServer.Action;
import stubs.server.school.SchoolServer.Reply;
import stubs.server.school.SchoolServer.Req;

final class MallApi {

	private final SchoolStore store;
	final MallStore mall;

	MallApi(SchoolStore store) {
		this.store = store;
		this.mall = new MallStore(store);
	}

	/** An action that may be refused. */
	private interface Step {
		Object run(Req r) throws Exception;
	}

	/** Runs the step: its value as JSON ({"status":"success"} for none; a Reply as it is), a refusal as described at the top. */
	private Action act(final Step step) {
		return new Action() {
			public Reply run(Req r) throws Exception {
				try {
					Object v = step.run(r);
					if (v instanceof Reply) {
						return (Reply) v;
					}
					return v == null ? Reply.json(Json.obj("status", "success")) : Reply.json(v);
				} catch (MallStore.Refused e) {
					if (e.status == 200) {
						return Reply.json(Json.obj("status", "fail", "error", Json.obj("key", e.key)));
					}
					return new Reply(e.status, Json.write(Json.obj("error", Json.obj("key", e.key))));
				}
			}
		};
	}

	private static int num(Object o) {
		return (int) Double.parseDouble(SchoolStore.nz(o));
	}

	void register(SchoolServer s) {
		// {searchParams:{type 1 medals | 0 items},limit,start} -> {"products":[…]}; 204 past the last page
		s.route("POST", "api/v2/scoreshop/products", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				Object params = b.get("searchParams");
				int type = num(((Map<?, ?>) params).get("type"));
				int limit = b.containsKey("limit") ? num(b.get("limit")) : Integer.MAX_VALUE;
				int start = b.containsKey("start") ? num(b.get("start")) : 0;
				Map<String, Object> page = mall.products(type, start, limit);
				return page == null ? Reply.status(204) : Reply.json(page);
			}
		});
		s.route("GET", "api/v2/account/userScore", true, new Action() {
			public Reply run(Req r) {
				return Reply.json(Json.obj("score", mall.account(r.user.uid).score));
			}
		});
		s.route("GET", "api/v2/account/isAvailable", true, new Action() {
			public Reply run(Req r) {
				return Reply.json(Json.obj("isAvailable", mall.account(r.user.uid).available));
			}
		});
		// {productId,count} -> {"status":"success","id":<held gift id>}
		s.route("POST", "api/v2/scoreshop/exchange", true, act(new Step() {
			public Object run(Req r) throws Exception {
				Map<String, Object> b = r.json();
				String id = mall.exchange(r.user, r.field(b, "productId"), num(b.get("count")));
				return Json.obj("status", "success", "id", id);
			}
		}));
		// {accessUser,userGiftId,count,extra}
		s.route("POST", "api/v2/scoreshop/doSendGift", true, act(new Step() {
			public Object run(Req r) throws Exception {
				Map<String, Object> b = r.json();
				mall.sendGift(r.user, r.field(b, "userGiftId"), r.field(b, "accessUser"), num(b.get("count")));
				return null;
			}
		}));
		s.route("GET", "api/v2/scoreshop/userGifts/{start}/{limit}/{kind}", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> page = mall.gifts(r.user.uid, Integer.parseInt(r.p("kind")),
						Integer.parseInt(r.p("start")), Integer.parseInt(r.p("limit")));
				return page == null ? Reply.status(204) : Reply.json(page);
			}
		});
		// {productId: the held gift's id, count}
		s.route("PUT", "api/v2/account/exChangeToScore", true, act(new Step() {
			public Object run(Req r) throws Exception {
				Map<String, Object> b = r.json();
				mall.toScore(r.user, r.field(b, "productId"), num(b.get("count")));
				return null;
			}
		}));
		s.route("GET", "api/v2/account/userScoreDetail/{start}/{limit}", true, new Action() {
			public Reply run(Req r) {
				java.util.List<Map<String, Object>> page = MallStore.page(mall.account(r.user.uid).scores,
						Integer.parseInt(r.p("start")), Integer.parseInt(r.p("limit")));
				return page.isEmpty() ? Reply.status(204) : Reply.json(Json.obj("scores", page));
			}
		});
		s.route("GET", "api/v2/account/scoreRules", true, new Action() {
			public Reply run(Req r) {
				return Reply.json(Json.obj("scoreRuleDict", mall.rules));
			}
		});
		s.route("GET", "api/v2/account/userMoney", true, new Action() {
			public Reply run(Req r) {
				return Reply.json(Json.obj("money", mall.account(r.user.uid).money));
			}
		});
		s.route("GET", "api/v2/account/userCashDetail/{start}/{limit}", true, new Action() {
			public Reply run(Req r) {
				java.util.List<Map<String, Object>> page = MallStore.page(mall.account(r.user.uid).cash,
						Integer.parseInt(r.p("start")), Integer.parseInt(r.p("limit")));
				return page.isEmpty() ? Reply.status(204) : Reply.json(Json.obj("details", page));
			}
		});
		s.route("GET", "api/v2/account/scorePropertion", true, new Action() {
			public Reply run(Req r) {
				return Reply.json(Json.obj("value", String.valueOf(mall.ratio)));
			}
		});
		s.route("GET", "api/v2/account/payPassword", true, new Action() {
			public Reply run(Req r) {
				return Reply.json(Json.obj("payPassExists", String.valueOf(mall.account(r.user.uid).payPass != null)));
			}
		});
		// {payType 0 balance | 1 Alipay | 2 WeChat, money (yuan), payCode}
		s.route("POST", "api/v2/account/byScore", true, act(new Step() {
			public Object run(Req r) throws Exception {
				Map<String, Object> b = r.json();
				mall.buyScore(r.user, num(b.get("payType")), Double.parseDouble(r.field(b, "money")),
						r.field(b, "payCode"));
				return null;
			}
		}));
		// {money, payType 1 | 2}
		s.route("PUT", "api/v2/account/doRecharge", true, act(new Step() {
			public Object run(Req r) throws Exception {
				Map<String, Object> b = r.json();
				mall.recharge(r.user, Double.parseDouble(r.field(b, "money")), num(b.get("payType")));
				return null;
			}
		}));
		// a verification code sent to a user's phone: {"code","userId"} (the screen sends no login headers)
		s.route("GET", "api/v2/account/verifyCode/{phone}", false, new Action() {
			public Reply run(Req r) {
				if (store.byPhone(r.p("phone")) == null) {
					return Reply.status(404);
				}
				return Reply.json(store.sendCode(r.p("phone")));
			}
		});
		// {newPayPass}
		s.route("PUT", "api/v2/account/setPaycode", true, act(new Step() {
			public Object run(Req r) throws Exception {
				mall.setPayPass(r.user, r.field(r.json(), "newPayPass"));
				return null;
			}
		}));
		s.route("GET", "api/v2/account/bankCards", true, new Action() {
			public Reply run(Req r) {
				java.util.List<Object> cards = mall.cards(r.user.uid);
				return cards.isEmpty() ? Reply.status(204) : Reply.json(Json.obj("bankCards", cards));
			}
		});
		s.route("GET", "api/v2/account/sysbanks", true, new Action() {
			public Reply run(Req r) {
				return Reply.json(Json.obj("dictBankBean", mall.banks));
			}
		});
		// {bankCardNo,userRealName,payPass,bankCardType,subBranch}
		s.route("POST", "api/v2/account/createBankCard", true, act(new Step() {
			public Object run(Req r) throws Exception {
				Map<String, Object> b = r.json();
				mall.addCard(r.user, r.field(b, "bankCardNo"), r.field(b, "userRealName"), r.field(b, "payPass"),
						r.field(b, "bankCardType"), r.field(b, "subBranch"));
				return null;
			}
		}));
		s.route("DELETE", "api/v2/account/deleteBankCard/{cardNo}/", true, new Action() {
			public Reply run(Req r) {
				return mall.deleteCard(r.user.uid, r.p("cardNo")) ? Reply.json(Json.obj("status", "success"))
						: Reply.status(404);
			}
		});
		s.route("GET", "api/v2/account/withdrawalsInfo", true, new Action() {
			public Reply run(Req r) {
				return Reply.json(mall.withdrawalsInfo(r.user.uid));
			}
		});
		// {userBankCardNo,money,payCode}
		s.route("POST", "api/v2/account/applyForWithdrawals", true, act(new Step() {
			public Object run(Req r) throws Exception {
				Map<String, Object> b = r.json();
				mall.withdraw(r.user, r.field(b, "userBankCardNo"), Double.parseDouble(r.field(b, "money")),
						r.field(b, "payCode"));
				return null;
			}
		}));
		// {functionId,value "0"|"1",setId}: type 1 switches the function (its push with it), 2 only its push -> {"setId"}
		s.route("POST", "api/v2/set/modifySet/{type}", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> b = r.json();
				String type = r.p("type"), value = r.field(b, "value");
				if (!("1".equals(type) || "2".equals(type)) || !("0".equals(value) || "1".equals(value))) {
					return Reply.status(400);
				}
				synchronized (store) {
					for (SchoolStore.Function f : r.user.functions) {
						if (f.id.equals(r.field(b, "functionId"))) {
							if ("1".equals(type)) {
								f.value = value;
							}
							f.value2 = value;
							if (SchoolStore.empty(f.setId)) {
								f.setId = java.util.UUID.randomUUID().toString();
							}
							return Reply.json(Json.obj("setId", f.setId));
						}
					}
				}
				return Reply.status(404);
			}
		});
		// the location subscription's invite code: 200 when valid, 404 when not
		s.route("GET", "api/v2/user/validInviteCode/{code}", true, new Action() {
			public Reply run(Req r) {
				synchronized (mall) {
					return mall.inviteCodes.contains(r.p("code")) ? Reply.json(Json.obj("valid", true)) : Reply.status(404);
				}
			}
		});
		// the location subscription {days,type,price,inviteCode,payment:[{alipay|weixin:{cash}}]}: paid
		// outside the app; no payment service can confirm it here, so it stays unpaid
		s.route("POST", "api/v2/user/addUserStuMap", true, act(new Step() {
			public Object run(Req r) throws Exception {
				throw new MallStore.Refused(402, "apis.user.service.unpaid");
			}
		}));
		// a code sent to the phone of the person to be watched over: {"code","userId"} (no login headers)
		s.route("GET", "api/v2/account/verifyCode/{phone}/{userId}", false, new Action() {
			public Reply run(Req r) {
				SchoolStore.User u = store.user(r.p("userId"));
				if (u == null || !u.phone.equals(r.p("phone"))) {
					return Reply.status(404);
				}
				return Reply.json(store.sendCode(u.phone));
			}
		});
		// {userId,studentId,verifyCode,aliasName}
		s.route("POST", "api/v2/student/addUserStuMap", true, act(new Step() {
			public Object run(Req r) throws Exception {
				Map<String, Object> b = r.json();
				mall.bindChild(r.user, r.field(b, "userId"), r.field(b, "studentId"), r.field(b, "verifyCode"),
						r.field(b, "aliasName"));
				return null;
			}
		}));
		// safe areas: {areaID,studentID,userID} -> [{ID,railingName,rangData,studentID,type,userID}…] of the user
		s.route("POST", "api/v2/railing/list", true, new Action() {
			public Reply run(Req r) {
				return Reply.json(mall.railings(r.user.uid));
			}
		});
		// {studentID,railingName,rangData "lat,lng,radius",type 0-3} -> 201
		s.route("POST", "api/v2/railing", true, act(new Step() {
			public Object run(Req r) throws Exception {
				Map<String, Object> b = r.json();
				mall.addRailing(r.user.uid, r.field(b, "studentID"), r.field(b, "railingName"), r.field(b, "rangData"),
						r.field(b, "type"));
				return Reply.status(201);
			}
		}));
		// {ID,studentID,railingName,rangData,type} -> 201
		s.route("POST", "api/v2/railing/modify", true, act(new Step() {
			public Object run(Req r) throws Exception {
				Map<String, Object> b = r.json();
				mall.modifyRailing(r.user.uid, r.field(b, "ID"), r.field(b, "railingName"), r.field(b, "rangData"),
						r.field(b, "type"));
				return Reply.status(201);
			}
		}));
		// {ID,studentID} -> 204
		s.route("POST", "api/v2/railing/delete", true, act(new Step() {
			public Object run(Req r) throws Exception {
				mall.deleteRailing(r.user.uid, r.field(r.json(), "ID"));
				return Reply.status(204);
			}
		}));
		// a coupon of the buy screens -> {"hasUsed","flag","money"}; 404 when there is none
		s.route("POST", "api/v2/coupon/getCoupons/{code}", true, new Action() {
			public Reply run(Req r) {
				Map<String, Object> c = mall.coupon(r.p("code"));
				return c == null ? Reply.status(404) : Reply.json(c);
			}
		});
		// an order of a study card or a watch {id,productId,productNum,price,receiver,address,phone,…} -> 201
		s.route("POST", "api/v2/users/{uid}/orders/types/{type}", true, act(new Step() {
			public Object run(Req r) throws Exception {
				if (!r.user.uid.equals(r.p("uid"))) {
					return Reply.status(403);
				}
				mall.addShopOrder(r.user, r.p("type"), r.json());
				return Reply.status(201);
			}
		}));
		// the order paid from the balance -> 200; a refusal -> its reason as the body (keyerror, noenough, error, unpaid)
		s.route("POST", "api/v2/scoreshop/payForProduct", true, new Action() {
			public Reply run(Req r) {
				try {
					return Reply.json(mall.payForProduct(r.user, r.json()));
				} catch (MallStore.Refused e) {
					Reply reply = new Reply(e.status, e.key);
					reply.bytes = null;
					return reply;
				}
			}
		});
	}
}
