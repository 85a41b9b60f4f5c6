/*
 * Static menu screen with three tiles, each opening ThreeOneDetailActivity with flag "1", "2" or
 * "3". That activity turns the flag into a category code and a title. Nothing is fetched here, and
 * the lazy-load hooks are empty.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 三大班赛
 */
public class ThreeOneFragment extends LazyLoadBaseFragment implements
		View.OnClickListener {
	private View mainView;
	private RelativeLayout rl_bigclass;
	private RelativeLayout rl_footballclass;
	private RelativeLayout rl_classmatch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers the hosting activity, not the fragment, with AppManager, once each time this
		// fragment is created.
		AppManager.getInstance().addActivity(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout parameters on the layout's top element are not applied when
		// inflating.
		mainView = LayoutInflater.from(getActivity()).inflate(
				R.layout.footballthree, null);
		initView(mainView, savedInstanceState);
		return mainView;
	}

	/**
	 * Left empty because this screen has no data to load on first show.
	 */
	@Override
	protected void lazyLoad() {

	}

	@Override
	public void stateUpdate() {

	}

	private void initView(View mainView, Bundle savedInstanceState) {
		rl_bigclass = (RelativeLayout) mainView.findViewById(R.id.rl_bigclass);
		rl_footballclass = (RelativeLayout) mainView
				.findViewById(R.id.rl_footballclass);
		rl_classmatch = (RelativeLayout) mainView
				.findViewById(R.id.rl_classmatch);
		rl_bigclass.setOnClickListener(this);
		rl_footballclass.setOnClickListener(this);
		rl_classmatch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each tile differs only in its flag value, which must match the "1"/"2"/"3" checks in
		// ThreeOneDetailActivity.initView; any other value leaves that screen without a category.
		switch (v.getId()) {
		case R.id.rl_bigclass:
			Intent intent = new Intent(getActivity(),
					ThreeOneDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("flag", "1");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_footballclass:
			Intent intent1 = new Intent(getActivity(),
					ThreeOneDetailActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putString("flag", "2");
			intent1.putExtras(bundle1);
			startActivity(intent1);
			break;
		case R.id.rl_classmatch:
			Intent intent2 = new Intent(getActivity(),
					ThreeOneDetailActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("flag", "3");
			intent2.putExtras(bundle2);
			startActivity(intent2);
			break;

		default:
			break;
		}
	}

	private final String mPageName = "ThreeOneFragment";
	/**
	 * Ends the analytics page before the fragment pauses; it pairs with onPageStart in onResume
	 * and makes no session calls.
	 */
	public void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}
}
