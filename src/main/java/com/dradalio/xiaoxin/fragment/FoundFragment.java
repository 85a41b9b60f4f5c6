/*
 * Builds a screen of tappable entries that open other activities or, for one entry, a notice
 * dialog, and decides which entries and image lines are visible. onCreate reads the user id.
 * onCreateView inflates the layout and calls findView, which wires click listeners, keeps the
 * views in fields, reads role and calls showFunction, so showFunction needs uid and role set
 * first. showFunction runs again whenever the fragment is unhidden after its view exists. onResume
 * and onPause report page start and end to the MobclickAgent analytics library under a fixed page
 * name.
 */
package com.dradalio.xiaoxin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.exiaoxin.AntiLostActivity;
import com.dradalio.xiaoxin.exiaoxin.FootBallActivity;
import com.dradalio.xiaoxin.exiaoxin.ScoreReportActivity;
import com.dradalio.xiaoxin.found.CaptureActivity;
import com.dradalio.xiaoxin.found.EducationsActivity;
import com.dradalio.xiaoxin.found.FriendsCircleActivity;
import com.dradalio.xiaoxin.manager.FunctionListManager;
import com.dradalio.xiaoxin.manager.SureDialogManager;
import com.dradalio.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

public class FoundFragment extends Fragment implements View.OnClickListener {
	/**
	 * Kept after inflation so onHiddenChanged can tell whether findView has already filled the
	 * view fields.
	 */
	private View layoutView;
	private RelativeLayout six;
	private RelativeLayout seven, four, eight;
	private ImageView nofullline, fullline,fullline1,nofullline1,fullline_s;
	private final String mPageName = "FoundFragment";
	/**
	 * Both start empty; uid is set in onCreate and role in findView, and an empty or "1" role
	 * makes showFunction treat two of its three function flags as "0".
	 */
	private String uid = "", role = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity is registered with the AppManager singleton on every creation of this
		// fragment.
		AppManager.getInstance().addActivity(getActivity());
		uid = UserPreference.getInstance(getActivity()).getUid();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.fragment_found, container, false);
		findView(layoutView);
		return layoutView;
	}

	@Override
	public void onClick(View v) {
		// Entries are matched by view id; ids one, two and five get listeners in findView without
		// being stored in fields, and any unmatched id does nothing.
		switch (v.getId()) {
		case R.id.one:
			Intent intent1 = new Intent(getActivity(), FriendsCircleActivity.class);
			startActivity(intent1);
			break;
		case R.id.two:
			Intent intent2 = new Intent(getActivity(), CaptureActivity.class);
			startActivity(intent2);
			break;
		case R.id.four:
			Intent intent4 = new Intent(getActivity(), ScoreReportActivity.class);
			startActivity(intent4);
			break;
		case R.id.five:
			// Entry five opens no activity: it shows a dialog with a fixed message and one button
			// whose listener closes that dialog through the same SureDialogManager singleton.
			SureDialogManager.getInstance()
					.createAlertDialog(getActivity(), "课程正在更新中，暂不能使用!", "知道了",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									SureDialogManager.getInstance()
											.cancelAlertDialog();
								}
							}).show();
			break;
		case R.id.six:
			Intent intent6 = new Intent(getActivity(), EducationsActivity.class);
			startActivity(intent6);
			break;
		case R.id.seven:
			Intent intent7 = new Intent(getActivity(), FootBallActivity.class);
			startActivity(intent7);
			break;
		case R.id.eight:
			Intent intent8 = new Intent(getActivity(), AntiLostActivity.class);
			startActivity(intent8);
			break;

		default:
			break;
		}
	}

	public void findView(View view) {
		four = (RelativeLayout) view.findViewById(R.id.four);
		view.findViewById(R.id.one).setOnClickListener(this);
		view.findViewById(R.id.two).setOnClickListener(this);
		view.findViewById(R.id.four).setOnClickListener(this);
		view.findViewById(R.id.five).setOnClickListener(this);
		six = (RelativeLayout) view.findViewById(R.id.six);
		seven = (RelativeLayout) view.findViewById(R.id.seven);
		eight = (RelativeLayout) view.findViewById(R.id.eight);
		six.setOnClickListener(this);
		seven.setOnClickListener(this);
		eight.setOnClickListener(this);
		fullline = (ImageView) view.findViewById(R.id.fullline);
		nofullline = (ImageView) view.findViewById(R.id.nofullline);
		fullline1 = (ImageView) view.findViewById(R.id.fullline1);
		nofullline1 = (ImageView) view.findViewById(R.id.nofullline1);
		fullline_s = (ImageView) view.findViewById(R.id.fullline_s);
		// role is read here rather than in onCreate, so it is refreshed each time the view is
		// rebuilt, but not when onHiddenChanged calls showFunction on its own.
		role = UserPreference.getInstance(getActivity()).getYouKe();
		showFunction();

	}

	/**
	 * 显示功能
	 */
	private void showFunction() {
		// Any exception raised in this block is caught with no handling, so views not yet updated
		// when it was thrown keep their previous visibility.
		try {
			// Entry four and fullline_s always take opposite states: a getFootRole value of "1"
			// shows four and hides fullline_s, and any other value does the reverse.
			if (UserPreference.getInstance(getActivity()).getFootRole()
					.equals("1")) {
				four.setVisibility(View.VISIBLE);
				fullline_s.setVisibility(View.GONE);
			} else {
				four.setVisibility(View.GONE);
				fullline_s.setVisibility(View.VISIBLE);
			}
			String value1 = FunctionListManager.getInstance(getActivity())
					.getOneFunction(uid, "3").value;// 防丢手环
			String value3;// 微课堂
			String value2;// 足球服务
			// Function ids "5" and "6" are looked up only for other roles; id "3" is looked up
			// before this check for every role.
			if ("".equals(role) || "1".equals(role)) {
				value2 = "0";
				value3 = "0";
			} else {
				value3 = FunctionListManager.getInstance(getActivity())
						.getOneFunction(uid, "5").value;
				value2 = FunctionListManager.getInstance(getActivity())
						.getOneFunction(uid, "6").value;
			}

			// Each branch matches one combination of value3, value2 and value1 set to "0" or "1";
			// seven combinations are listed, and the final else covers all three being "1".
			// Example: value3 "1", value2 "0", value1 "1" takes the sixth branch, showing six,
			// eight and nofullline1 and hiding the other four views.
			if (value3 != null && "0".equals(value3) && value2 != null
					&& "0".equals(value2) && value1 != null
					&& "0".equals(value1)) {
				six.setVisibility(View.GONE);
				seven.setVisibility(View.GONE);
				eight.setVisibility(View.GONE);
				nofullline.setVisibility(View.GONE);
				fullline.setVisibility(View.GONE);
				nofullline1.setVisibility(View.GONE);
				fullline1.setVisibility(View.GONE);
			} else if (value3 != null && "1".equals(value3) && value2 != null
					&& "0".equals(value2) && value1 != null
					&& "0".equals(value1)) {
				six.setVisibility(View.VISIBLE);
				seven.setVisibility(View.GONE);
				eight.setVisibility(View.GONE);
				nofullline.setVisibility(View.GONE);
				fullline.setVisibility(View.VISIBLE);
				nofullline1.setVisibility(View.GONE);
				fullline1.setVisibility(View.GONE);
			} else if (value3 != null && "0".equals(value3) && value2 != null
					&& "1".equals(value2) && value1 != null
					&& "0".equals(value1)) {
				six.setVisibility(View.GONE);
				eight.setVisibility(View.GONE);
				seven.setVisibility(View.VISIBLE);
				nofullline.setVisibility(View.GONE);
				fullline.setVisibility(View.VISIBLE);
				nofullline1.setVisibility(View.GONE);
				fullline1.setVisibility(View.VISIBLE);
			} else if (value3 != null && "0".equals(value3) && value2 != null
					&& "0".equals(value2) && value1 != null
					&& "1".equals(value1)) {
				six.setVisibility(View.GONE);
				seven.setVisibility(View.GONE);
				eight.setVisibility(View.VISIBLE);
				nofullline.setVisibility(View.GONE);
				fullline.setVisibility(View.GONE);
				nofullline1.setVisibility(View.GONE);
				fullline1.setVisibility(View.VISIBLE);
			} else if (value3 != null && "1".equals(value3) && value2 != null
					&& "1".equals(value2) && value1 != null
					&& "0".equals(value1)) {
				six.setVisibility(View.VISIBLE);
				seven.setVisibility(View.VISIBLE);
				eight.setVisibility(View.GONE);
				nofullline.setVisibility(View.VISIBLE);
				fullline.setVisibility(View.GONE);
				nofullline1.setVisibility(View.GONE);
				fullline1.setVisibility(View.VISIBLE);
			} else if (value3 != null && "1".equals(value3) && value2 != null
					&& "0".equals(value2) && value1 != null
					&& "1".equals(value1)) {
				six.setVisibility(View.VISIBLE);
				seven.setVisibility(View.GONE);
				eight.setVisibility(View.VISIBLE);
				nofullline.setVisibility(View.GONE);
				fullline.setVisibility(View.GONE);
				nofullline1.setVisibility(View.VISIBLE);
				fullline1.setVisibility(View.GONE);
			} else if (value3 != null && "0".equals(value3) && value2 != null
					&& "1".equals(value2) && value1 != null
					&& "1".equals(value1)) {
				six.setVisibility(View.GONE);
				seven.setVisibility(View.VISIBLE);
				eight.setVisibility(View.VISIBLE);
				nofullline.setVisibility(View.GONE);
				fullline.setVisibility(View.VISIBLE);
				nofullline1.setVisibility(View.VISIBLE);
				fullline1.setVisibility(View.GONE);
			} else {
				six.setVisibility(View.VISIBLE);
				seven.setVisibility(View.VISIBLE);
				eight.setVisibility(View.VISIBLE);
				nofullline.setVisibility(View.VISIBLE);
				fullline.setVisibility(View.GONE);
				nofullline1.setVisibility(View.VISIBLE);
				fullline1.setVisibility(View.GONE);
			}

		} catch (Exception e) {
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Skips the refresh until onCreateView has run, since showFunction relies on the view
			// fields set by findView.
			if (layoutView != null) {
				showFunction();
			}
		}
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(mPageName); // 保证 onPageEnd 在onPause 之前调用,因为
											// onPause 中会保存信息
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
	}
}
