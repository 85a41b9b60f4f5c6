/*
 * A fragment with no view of its own: it logs in to the watch platform on the shared static
 * client, then fills the host's trackerList and selects the first watch. RightFragment reaches it
 * through the static findChildMapFragment to call alarmAreaFence or cancelBinding, and each list
 * change refreshes RightFragment through its static instance. The calls depend on order: the login
 * cookies must be set before the list or delete requests.
 */
package com.dradalio.xiaoxin.findchildutils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.dradalio.xiaoxin.appfindchild.AppFindChildAreaListActivity;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.TrackerObjectEntity;
import com.dradalio.xiaoxin.util.UserPreference;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手表找孩子的地图页。client 是访问手表平台(Global.ASXUrlApi)共用的客户端(带登录的 cookie);
 * findChildMapFragment 是当前打开的这一页, 右侧菜单(RightFragment)通过它做围栏报警和取消绑定。
 * 选中的手表是所在界面(FindChildActivityFragmentActivity)的 trackerList[childId - 1];
 * 打开时登录平台(api/authentication), 再从 api/member/wearer 读绑定的手表放进 trackerList。
 */
public class FindChildMapFragment extends Fragment {

	/**
	 * Shared across pages so the login session cookies carry over to later requests.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();
	public static FindChildMapFragment findChildMapFragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers before loading, so the menu can reach this page right away.
		findChildMapFragment = this;
		loadTrackers();
	}

	/** 登录手表平台, 成功后读绑定的手表 */
	private void loadTrackers() {
		// The cookie store goes on before the login request, so cookies from authentication are
		// kept for later calls.
		client.setCookieStore(new PersistentCookieStore(getActivity()));
		client.addHeader("Accept", "application/json");
		RequestParams params = new RequestParams();
		params.put("loginName", UserPreference.getInstance(getActivity()).getUid());
		params.put("password", "PASSWORD_PLACEHOLDER");
		client.post(getActivity(), Global.ASXUrlApi + "api/authentication", null, params, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// ret "0" is success; a body that is not JSON yields "" from ret and counts as
				// failure.
				if ("0".equals(ret(content))) {
					readTrackers();
				} else {
					toast("登录手表平台失败!");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("网络连接不可用!");
			}
		});
	}

	/** 读绑定的手表(data.list), 选中第一只, 再刷新右侧菜单 */
	private void readTrackers() {
		client.get(getActivity(), Global.ASXUrlApi + "api/member/wearer", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				FindChildActivityFragmentActivity activity = (FindChildActivityFragmentActivity) getActivity();
				// Returns without a change if the fragment was detached before the reply or ret is
				// not "0".
				if (activity == null || !"0".equals(ret(content))) {
					return;
				}
				// The list is cleared before parsing, so a parse error partway keeps only the
				// watches read so far.
				activity.trackerList.clear();
				try {
					JSONArray list = new JSONObject(content).getJSONObject("data").getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject one = list.getJSONObject(i);
						TrackerObjectEntity tracker = new TrackerObjectEntity();
						tracker.id = one.optString("id");
						tracker.imei = one.optString("imei");
						tracker.name = one.optString("name");
						tracker.mobile = one.optString("mobile");
						tracker.markPicId = one.optString("markPicId");
						tracker.userMobile = one.optString("userMobile");
						activity.trackerList.add(tracker);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Selects the first watch, or 0 when the list is empty.
				activity.childId = activity.trackerList.size() > 0 ? 1 : 0;
				// The menu is rebuilt only if one exists right now.
				if (RightFragment.rightFragment != null) {
					RightFragment.rightFragment.initView();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("网络连接不可用!");
			}
		});
	}

	/**
	 * Reads the top-level ret field; a body that is not a JSON object yields "".
	 */
	private static String ret(String content) {
		try {
			return new JSONObject(content).optString("ret");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Skips the toast once the fragment is detached, when getActivity is null.
	 */
	private void toast(String text) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroy() {
		// Clears the static only while it still points here, so a newer fragment's registration
		// survives.
		if (findChildMapFragment == this) {
			findChildMapFragment = null;
		}
		super.onDestroy();
	}

	/** 选中的手表, 没有时为 null */
	private TrackerObjectEntity selectedTracker() {
		FindChildActivityFragmentActivity activity = (FindChildActivityFragmentActivity) getActivity();
		// Checks the 1-based index: childId 3 with two watches returns null instead of throwing.
		if (activity == null || activity.childId == 0 || activity.trackerList.size() < activity.childId) {
			return null;
		}
		return activity.trackerList.get(activity.childId - 1);
	}

	/** 围栏报警: 打开选中手表的安全区域列表 */
	public void alarmAreaFence() {
		TrackerObjectEntity tracker = selectedTracker();
		if (tracker == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), AppFindChildAreaListActivity.class);
		// The area list gets the watch's platform id under the key "userId".
		intent.putExtra("userId", tracker.id);
		startActivity(intent);
	}

	/** 取消绑定: 在平台上删除这只手表(api/member/wearer/{id}, ret 为 "0" 时成功), 再从列表里去掉 */
	public void cancelBinding() {
		// Captured before the request, so the reply acts on this watch even if the selection
		// changes meanwhile.
		final TrackerObjectEntity tracker = selectedTracker();
		if (tracker == null) {
			return;
		}
		String url = Global.ASXUrlApi + "api/member/wearer/" + tracker.id;
		// The Accept header is sent with this request as well.
		Header[] headers = { new BasicHeader("Accept", "application/json") };
		client.delete(getActivity(), url, headers, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				String ret = ret(content);
				FindChildActivityFragmentActivity activity = (FindChildActivityFragmentActivity) getActivity();
				if (activity == null) {
					return;
				}
				// A non-"0" ret leaves the list and the selection unchanged.
				if (!ret.equals("0")) {
					Toast.makeText(activity, "取消绑定失败，请重试!", Toast.LENGTH_SHORT).show();
					return;
				}
				// Removes the watch captured at request time, not whatever childId points to now.
				activity.trackerList.remove(tracker);
				// The selection resets to the first remaining watch, or 0 if none are left.
				activity.childId = activity.trackerList.size() > 0 ? 1 : 0;
				if (RightFragment.rightFragment != null) {
					RightFragment.rightFragment.initView();
				}
				Toast.makeText(activity, "已取消绑定", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络连接不可用!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
