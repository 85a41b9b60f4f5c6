package com.dradalio.xiaoxin.findchildutils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.dradalio.xiaoxin.appfindchild.AppFindChildAreaListActivity;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.TrackerObjectEntity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * 手表找孩子的地图页。client 是访问手表平台(Global.ASXUrlApi)共用的客户端(带登录的 cookie);
 * findChildActivity 是当前打开的这一页, 右侧菜单(RightFragment)通过它做围栏报警和取消绑定。
 * 选中的手表是所在界面(FindChildActivityFragmentActivity)的 trackerList[childId - 1]。
 */
public class FindChildMapFragment extends Fragment {

	public static AsyncHttpClient client = new AsyncHttpClient();
	public static FindChildMapFragment findChildActivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findChildActivity = this;
	}

	@Override
	public void onDestroy() {
		if (findChildActivity == this) {
			findChildActivity = null;
		}
		super.onDestroy();
	}

	/** 选中的手表, 没有时为 null */
	private TrackerObjectEntity selectedTracker() {
		FindChildActivityFragmentActivity activity = (FindChildActivityFragmentActivity) getActivity();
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
		intent.putExtra("userId", tracker.id);
		startActivity(intent);
	}

	/** 取消绑定: 在平台上删除这只手表(api/member/wearer/{id}, ret 为 "0" 时成功), 再从列表里去掉 */
	public void cancelBinding() {
		final TrackerObjectEntity tracker = selectedTracker();
		if (tracker == null) {
			return;
		}
		String url = Global.ASXUrlApi + "api/member/wearer/" + tracker.id;
		Header[] headers = { new BasicHeader("Accept", "application/json") };
		client.delete(getActivity(), url, headers, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				String ret = "";
				try {
					ret = new JSONObject(content).optString("ret");
				} catch (Exception e) {
					e.printStackTrace();
				}
				FindChildActivityFragmentActivity activity = (FindChildActivityFragmentActivity) getActivity();
				if (activity == null) {
					return;
				}
				if (!ret.equals("0")) {
					Toast.makeText(activity, "取消绑定失败，请重试!", Toast.LENGTH_SHORT).show();
					return;
				}
				activity.trackerList.remove(tracker);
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
