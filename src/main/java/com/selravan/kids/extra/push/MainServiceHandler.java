package com.selravan.kids.extra.push;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.baidu.android.pushservice.PushManager;
import com.selravan.kids.extra.AppLogger;
import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.BaseHandler;
import com.selravan.kids.extra.MetaDataUtil;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.PrefsUtil;
import com.selravan.kids.extra.ToastUtil;
import com.selravan.kids.extra.net.GetAccessTokenParams;
import com.selravan.kids.extra.net.GetPushNotificationParams;
import com.selravan.kids.extra.net.GetPushNotificationResult;
import com.selravan.kids.extra.net.GetServiceIPParams;
import com.selravan.kids.extra.net.GetServiceIPResult;
import com.selravan.kids.extra.net.LoginResult;
import com.selravan.kids.extra.net.QueryUserTerminalInfoParams;
import com.selravan.kids.extra.net.QueryUserTerminalInfoResult;
import com.selravan.kids.extra.net.TerminalListParams;
import com.selravan.kids.extra.net.TerminalReadParams;
import com.selravan.kids.extra.net.TerminalReadResult;
import com.selravan.kids.extra.net.UpdatePushNotificationParams;
import com.selravan.kids.extra.net.UserReadParams;
import com.selravan.kids.extra.net.UserReadResult;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

/**
 * Handles request replies and timed retries for the push service. Each case is either a trigger
 * that posts a request or the reply to one, with the response JSON in msg.obj.
 */
class MainServiceHandler extends BaseHandler {
	final MainService service;

	MainServiceHandler(MainService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// The last argument alternates with syncCount: it is 0 when syncCount is 1 and 1
		// otherwise. Every successful 1040 reply flips syncCount, so the next report sends the
		// other value.
		case MainService.AUTO_CONNECT:
			if (service.userKey != null)
				NetUtils.postRequest(this, new UpdatePushNotificationParams(
						service.userKey, service.loginUserId, service.pushChannelId,
						service.pushUserId, service.syncCount == 1 ? 0 : 1), service);
			break;
		// This is the retry path for a null 1066 reply, scheduled one second after it.
		case 101:
			//第二次获取AccessToken
			NetUtils.postRequest(service.handler,
					new GetAccessTokenParams(PrefsUtil.getString(service, "service_phonenumber",
							""),"橘子"),
					service);
			break;
		// The reply arrives as 1065. A null reply brings the handler back here after one second,
		// so the request repeats until some response arrives.
		case 100:
			//获取服务IP
			NetUtils.postRequest(MainServiceHandler.this, new GetServiceIPParams("橘子"), service);

			break;
		case 3:
			ToastUtil.show(service.getApplicationContext(), "下载失败");
			break;
		case 4:
			// msg.obj must be a file path String.
			File file = new File((String) msg.obj);
			Uri dataAndType = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Needed because startActivity is called on the service context, not on an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(dataAndType,
					"application/vnd.android.package-archive");
			service.startActivity(intent);
			break;
		case MainService.GET_PUSH_MSG_COUNT:
			if (service.userKey != null)
				NetUtils.postRequest(this, new GetPushNotificationParams(
						service.userKey, service.loginUserId), service);
			break;
		case 6:
			service.deleteStaleIcons();
			break;
		case 7:
			// Credentials are reloaded from preferences first. If no user key is stored, no
			// request is sent.
			service.userKey = PrefsUtil.getString(service.getApplicationContext(),
					"userkey", null);
			service.loginUserId = PrefsUtil.getString(service.getApplicationContext(),
					"userid", null);
			if (service.userKey != null)
				NetUtils.postRequest(service.handler,
						new GetPushNotificationParams(service.userKey,service.loginUserId),
						service.getApplicationContext());
			break;
		case 8:
			// msg.obj must be a UserReadResult.KickUser. When no listener is registered, the kick
			// is dropped.
			UserReadResult.KickUser kickUser = (UserReadResult.KickUser) msg.obj;
			if (service.callback != null) {
				service.callback.onKickUser(kickUser.terminalid, kickUser.imei);
			}
			break;
		case 1004:
			String terminalListJson = (String) msg.obj;
			if (terminalListJson != null)
				if (NetUtils.parseResultCode(terminalListJson) == 0) {
					// This replaces AppState.terminalList, then requests info for every entry,
					// sending the ids in list order.
					TerminalListTypeToken typeToken = new TerminalListTypeToken(this);
					AppState.terminalList = NetUtils.parseResultType(
							typeToken.getType(), terminalListJson);
					if (!AppState.terminalList.isEmpty()) {
						String[] ids = new String[AppState.terminalList.size()];
						for (int i = 0; i < ids.length; i++) {
							ids[i] = AppState.terminalList
									.get(i).userterminalid;
						}
						NetUtils.postRequest(this,
								new QueryUserTerminalInfoParams(
										AppState.userKey, ids), service);
					}
				}
			break;
		case 1036:
			String msgresJson = (String) msg.obj;
			if (msgresJson != null) {
				if (NetUtils.parseResultCode(msgresJson) == 0) {
					QueryTerminalInfoTypeToken typeToken = new QueryTerminalInfoTypeToken(this);
					List<QueryUserTerminalInfoResult> list = NetUtils
							.parseResultType(typeToken.getType(), msgresJson);
					// The map is cleared first, so terminals missing from the new reply disappear.
					AppState.userTerminalInfoMap.clear();
					// Entries are paired by index. Reply item i is stored under terminalList item
					// i's terminalid, so the reply must keep the order of the ids sent from 1004.
					for (int i = 0; i < list.size(); i++) {
						AppState.userTerminalInfoMap.put(
								AppState.terminalList.get(i).terminalid,
								list.get(i));
					}
				}

			}
			break;
		case 1040:
			String readCountJson = (String) msg.obj;
			if (readCountJson != null) {
				if (NetUtils.parseResultCode(readCountJson) == 0) {
					// syncCount flips only on success. A reply with a non-zero code is not
					// retried.
					service.syncCount = service.syncCount == 1 ? 0 : 1;
				}

			} else {
				// A null reply repeats the AUTO_CONNECT report after 60 seconds.
				this.sendEmptyMessageDelayed(MainService.AUTO_CONNECT, 60000);
			}
			break;
		case 1041:
			String readUserResultJson = (String) msg.obj;
			// Called before parsing, even for a null reply.
			service.onNoticeDismissed(readUserResultJson);
			if (readUserResultJson != null) {
				if (NetUtils.parseResultCode(readUserResultJson) == 0) {
					UserReadResult result = NetUtils.parseResult(
							UserReadResult.class, readUserResultJson);
					service.saveUserReadResult(result);
				}
			}
			// Runs for every reply, including null and failed ones, so each read request counted
			// in 1044 gets exactly one call.
			service.onMessageConsumed();
			break;
		case 1042:
			String readResultJson = (String) msg.obj;
			service.onNoticeDismissed( readResultJson);
			if (readResultJson != null) {
				if (NetUtils.parseResultCode(readResultJson) == 0) {
					TerminalReadResult result = NetUtils.parseResult(
							TerminalReadResult.class, readResultJson);
					service.saveTerminalReadResult(result);
				}

			}
			service.onMessageConsumed();
			break;
		case 1044:

			String pushJson = (String) msg.obj;
			if (pushJson != null) {
				if (NetUtils.parseResultCode(pushJson) == 0) {
					GetPushNotificationResult result = NetUtils.parseResult(
							GetPushNotificationResult.class, pushJson);
					// 查询所有
					for (GetPushNotificationResult.MessageCount mc : result.terminallist) {
						// unreadCount goes up once per request sent. A terminal with both counts
						// non-zero adds 2.
						if (mc.usercount != 0) {
							service.unreadCount++;
							NetUtils.postRequest(this,
									new UserReadParams(service.userKey,service.loginUserId
									,mc.terminalid
											),
									service);
						}
						if (mc.terminalcount != 0) {
							service.unreadCount++;
							NetUtils.postRequest(MainServiceHandler.this,
									new TerminalReadParams(service.userKey,
											service.loginUserId,
											mc.terminalid
											),
									service);
						}

					}
				}

			} else {
				// A null reply repeats the query through GET_PUSH_MSG_COUNT after 60 seconds.
				this.sendEmptyMessageDelayed(MainService.GET_PUSH_MSG_COUNT, 60000);
			}
			break;
		case MainService.REBIND:
			PushManager.startWork(service.getApplicationContext(),
					0,
					MetaDataUtil.getMetaValue(service, "api_key"));
			break;
			// 回调
		case 1065:
			String json = (String) msg.obj;
			if (json != null) {
				GetServiceIPResult getServiceIPResult = new Gson().fromJson(json,
						GetServiceIPResult.class);
				// Only code 0 marks the service ready. A non-zero code is not retried.
				if(getServiceIPResult.code==0){
					//更新IP
					AppState.serviceIp = getServiceIPResult.result.ip;
					AppState.servicePort = getServiceIPResult.result.port;
					AppState.serviceReady = true;
				}
			}else{
				this.sendEmptyMessageDelayed(100, 1000);
			}
			break;
		// A null reply retries through case 101 after one second.
		case 1066://获取AccessToken 回调
			String result = (String) msg.obj;
			if(result != null){
				if(NetUtils.parseResultCode(result) == 0) {
					LoginResult loginResult = NetUtils.parseResult(LoginResult.class, result);
					AppState.userId = loginResult.userid;

					AppState.userKey = loginResult.userkey;
					// 先拿终端ID再启动服务
					NetUtils.postRequest(this, new TerminalListParams(
							AppState.userKey, AppState.userId), service.getApplicationContext());
					// The new credentials are compared with the stored ones to detect an account
					// switch. The stored values must be read before they are overwritten below.
					String old = PrefsUtil.getString(service.getApplication(),
							"userkey", "");
					String oldUserid = PrefsUtil.getString(service.getApplication(),
							"userid", "");

					if (oldUserid.equals(AppState.userId) && old.equals(AppState.userKey)) {

						// 用户没有切换掉之前的账号

						AppLogger.getInstance().log("登陆同一账号，启动百度推送服务");
						PushManager.startWork(service.getApplicationContext(),
								0,
								MetaDataUtil.getMetaValue(service, "api_key"));

					} else {



						AppLogger.getInstance().log("切换账号，启动百度推送服务");
						PrefsUtil.putString(service.getApplicationContext(),
								"userkey", loginResult.userkey);
						PrefsUtil.putString(service.getApplicationContext(),
								"userid", loginResult.userid);

						// Clears pending AUTO_CONNECT messages on service.handler so no report goes out
						// with the switched state.
						service.handler.removeMessages(MainService.AUTO_CONNECT);
						String push_userid=PrefsUtil.getString(service.getApplication(),
								"baidu_push_userid", "");
						String push_channelid=PrefsUtil.getString(service.getApplication(),
								"baidu_push_channelid", "");
						// The previous account's key and user id are sent with flag 2, but only if
						// a channel id was stored earlier.
						if(!"".equals(push_channelid)){
							NetUtils.postRequest(service.handler, new UpdatePushNotificationParams(old,oldUserid,push_channelid,push_userid,2), service);
						}
						PushManager.startWork(service.getApplicationContext(),
								0,
								MetaDataUtil.getMetaValue(service, "api_key"));
					}
				}
			}else{
				this.sendEmptyMessageDelayed(101, 1000);
			}
			break;
		default:
			break;
		}
	};
}
