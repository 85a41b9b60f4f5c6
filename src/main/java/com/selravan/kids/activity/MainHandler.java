/*
 * Single main-thread handler for the map screen's network replies and timers, branching on
 * msg.what. Replies form a chain: a successful login posts the terminal-list request, a non-empty
 * list posts the terminal-info request, and the info reply refreshes the UI and requests
 * locations. Results go into AppState static fields and are cached in prefs under keys ending in
 * the user id. Any obj that is not a String is treated as null, so only String replies are parsed.
 */
package com.selravan.kids.activity;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.BaseHandler;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.PrefsUtil;
import com.selravan.kids.extra.ToastUtil;
import com.selravan.kids.extra.net.LocationResult;
import com.selravan.kids.extra.net.LocusResult;
import com.selravan.kids.extra.net.LoginResult;
import com.selravan.kids.extra.net.QueryUserTerminalInfoParams;
import com.selravan.kids.extra.net.QueryUserTerminalInfoResult;
import com.selravan.kids.extra.net.TerminalListParams;
import com.selravan.kids.extra.net.TerminalListResult;

import java.util.List;

/**
 * 地图主界面的联网结果：1066 登录 → 1004 终端列表 → 1036 终端资料 → 1010 位置；1011 轨迹；1012 监听。
 * 还有 891 刷新、99 定位超时、5 收起定位提示、4 头像下载完成。obj 为 null 表示联网失败
 */
class MainHandler extends BaseHandler {
	final MyMainActivity activity;

	MainHandler(MyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// destroyed is inherited from BaseHandler; once set, every message is dropped.
		if (destroyed)
			return;
		String json = msg.obj instanceof String ? (String) msg.obj : null;
		switch (msg.what) {
		case 1066:
			// Cleared before any check, so the flag resets on failure as well as on success.
			activity.accessTokenParams.isloading = false;
			if (json == null || NetUtils.parseResultCode(json) != 0) {
				activity.waitDialog.dismiss();
				ToastUtil.show(activity.getApplicationContext(), json == null ? "请检查网络连接" : "登录失败");
				break;
			}
			LoginResult login = NetUtils.parseResult(LoginResult.class, json);
			AppState.userId = login.userid;
			AppState.userKey = login.userkey;
			// Phone number and channel are saved only after a successful login.
			PrefsUtil.putString(activity, "phonenumber", activity.accessTokenParams.getPhonenumber());
			PrefsUtil.putString(activity, "channel", activity.accessTokenParams.getChannel());
			// Cached terminals are shown before the fresh list request goes out.
			activity.loadTerminalsFromCache();
			NetUtils.postRequest(this, new TerminalListParams(AppState.userKey, AppState.userId), activity);
			break;
		case 1004:
			activity.personsLoaded = false;
			// A non-zero code closes the wait dialog silently; only a null reply shows a toast.
			if (json == null || NetUtils.parseResultCode(json) != 0) {
				activity.waitDialog.dismiss();
				if (json == null)
					ToastUtil.show(activity.getApplicationContext(), "请检查网络连接");
				break;
			}
			List<TerminalListResult> terminals = NetUtils.parseResultType(
					new TerminalListTypeToken(activity).getType(), json);
			// Both AppState fields point at the same list object.
			AppState.terminals = terminals;
			AppState.terminalList = terminals;
			// Cache key is "TerminalListParams" followed by the user id.
			PrefsUtil.putString(activity.getApplicationContext(), "TerminalListParams" + AppState.userId,
					new Gson().toJson(terminals));
			// An empty list ends the chain here: the info cache is set to an empty string, the
			// selection is dropped and no info request is sent.
			if (terminals.isEmpty()) {
				AppState.terminalInfos.clear();
				PrefsUtil.putString(activity.getApplicationContext(), "QueryUserTerminalInfoParams"
						+ AppState.userId, "");
				activity.clearSelectedTerminal();
				activity.refreshTerminalList();
				activity.waitDialog.dismiss();
				break;
			}
			// Ids are sent in list order; case 1036 depends on that order to pair the results.
			String[] ids = new String[terminals.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = terminals.get(i).userterminalid;
			}
			NetUtils.postRequest(this, new QueryUserTerminalInfoParams(AppState.userKey, ids), activity);
			break;
		case 1036:
			// Closed here whatever the result, since this reply ends the loading chain.
			activity.waitDialog.dismiss();
			if (json == null || NetUtils.parseResultCode(json) != 0)
				break;
			List<QueryUserTerminalInfoResult> infos = NetUtils.parseResultType(
					new TerminalMapTypeToken(activity).getType(), json);
			AppState.terminalInfos.clear();
			// Pairs by position: info i belongs to terminals[i], keyed by its terminalid; with 3
			// terminals and 2 infos only the first two get entries.
			for (int i = 0; i < infos.size() && i < AppState.terminals.size(); i++) {
				AppState.terminalInfos.put(AppState.terminals.get(i).terminalid, infos.get(i));
			}
			PrefsUtil.putString(activity.getApplicationContext(), "QueryUserTerminalInfoParams"
					+ AppState.userId, new Gson().toJson(infos));
			activity.refreshTerminalList();
			activity.downloadTerminalIcons();
			activity.refreshMsgCount();
			// With nothing selected all locations are requested; otherwise the trace state
			// switches to location for the chosen terminal.
			if (AppState.selectedTerminal == null)
				activity.requestLocations();
			else
				activity.setTraceState(TraceState.location);
			break;
		case 1010:
			if (activity.requestLocationLayout != null)
				activity.hideRequestLocation();
			if (json == null) {
				// No reply: re-enable the refresh button and clear the lock taken in
				// ActionBarClickListener.
				activity.actionItemOne.setEnabled(true);
				activity.refreshEnabled = true;
				break;
			}
			int code = NetUtils.parseResultCode(json);
			if (code == 0) {
				List<LocationResult> locations = NetUtils.parseResultType(
						new TypeToken<List<LocationResult>>() {
						}.getType(), json);
				showLocations(locations);
			}
			// Runs for any code, not only 0; with no locus player the button is simply re-enabled.
			if (activity.locusPlayer != null)
				activity.handleRefreshCode(code);
			else
				activity.actionItemOne.setEnabled(true);
			break;
		case 1011:
			if (json == null) {
				ToastUtil.show(activity.getApplicationContext(), "请检查网络连接");
				break;
			}
			List<LocusResult> locus = NetUtils.parseResultType(new TypeToken<List<LocusResult>>() {
			}.getType(), json);
			// A non-zero code, a null list or an empty list all give the no-track toast.
			if (NetUtils.parseResultCode(json) != 0 || locus == null || locus.isEmpty()) {
				ToastUtil.show(activity.getApplicationContext(), "该时间段没有轨迹");
				break;
			}
			activity.setTraceState(TraceState.locusplay);
			// Lines are drawn unless the line switch exists and is selected.
			activity.mapController.startPlayback(locus, activity.lineSwitch == null
					|| !activity.lineSwitch.isSelected(), activity.locusSeekBar, activity.locusPlayButton,
					activity.locusPlayNextButton, activity.locusPlayPreButton);
			break;
		case 1012:
			ToastUtil.show(activity.getApplicationContext(), json == null ? "请检查网络连接"
					: NetUtils.parseResultCode(json) == 0 ? "监听请求已发送，请稍候接听" : "监听失败");
			break;
		case 891:
			activity.refreshAllLocations();
			break;
		case 99:
			// Timeout posted 60 s after a refresh tap; unlocks refresh the same way a failed 1010
			// reply does.
			activity.refreshEnabled = true;
			activity.actionItemOne.setEnabled(true);
			ToastUtil.show(activity.getApplicationContext(), "定位超时");
			break;
		case 5:
			activity.requestLocationLayout.setVisibility(View.GONE);
			break;
		case 4:
			// Each finished download decrements loadingIconCount, and the gallery is rebuilt once
			// the count reaches zero or below; with 3 downloads the third message triggers the
			// rebuild.
			if (--activity.loadingIconCount <= 0) {
				activity.terminalGallery.notifyDataSetChanged(activity.buildTerminalIcons());
				activity.updateTitleBar("所有人");
			}
			break;
		default:
			break;
		}
	}

	/** 选中了终端时只显示它的位置，否则显示全部 **/
	private void showLocations(List<LocationResult> locations) {
		if (AppState.selectedTerminal == null) {
			activity.mapController.showLocations(locations);
			return;
		}
		for (LocationResult location : locations) {
			// Matches by terminalid, with two null ids counting as equal; every matching location
			// gets a marker.
			if (TextUtils.equals(location.terminalid, AppState.selectedTerminal.terminalid)) {
				activity.mapController.showLocationMarker(location, true);
			}
		}
	}
}
