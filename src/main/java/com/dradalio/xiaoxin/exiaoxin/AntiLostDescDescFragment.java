/*
 * Shows the missing child's details from the host AntiLostDescActivity's lostinfo, the same record
 * the comment fragment reads. The text views are filled once when the view is created. Two
 * tappable layouts switch the activity's pager to index 1 or 2. Nothing is fetched, so lazyLoad
 * and stateUpdate do nothing.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.model.LostInfo;
import com.umeng.analytics.MobclickAgent;

public class AntiLostDescDescFragment extends LazyLoadBaseFragment implements View.OnClickListener {

	private LinearLayout comfort_layout;
	private LinearLayout give_clue_layout;
	private TextView name, age, gender, date, address, desc;
	private LostInfo lostinfo = null;
	private final String mPageName = "AntiLostDescDescFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AntiLostDescActivity activity = (AntiLostDescActivity) getActivity();
		// The host activity must be an AntiLostDescActivity, or this cast throws.
		lostinfo = activity.lostinfo;
		View view = inflater.inflate(R.layout.antilostdesc_desc, container, false);
		findViewById(view);
		initView();
		return view;
	}
	
	private void findViewById(View view) {
		name = (TextView) view.findViewById(R.id.name);
		age = (TextView) view.findViewById(R.id.age);
		gender = (TextView) view.findViewById(R.id.gender);
		date = (TextView) view.findViewById(R.id.date);
		address = (TextView) view.findViewById(R.id.address);
		desc = (TextView) view.findViewById(R.id.desc);
		comfort_layout = (LinearLayout) view.findViewById(R.id.comfort_layout);
		give_clue_layout = (LinearLayout) view.findViewById(R.id.give_clue_layout);
		comfort_layout.setOnClickListener(this);
		give_clue_layout.setOnClickListener(this);
	}
	
	private void initView() {
		// With no record, the views keep their layout defaults.
		if (lostinfo != null) {
			name.setText(lostinfo.childName);
			age.setText(lostinfo.childAge + "岁");
			// "0" shows girl, and any other value shows boy.
			if (lostinfo.childSex.equals("0"))
				gender.setText("女孩");
			else
				gender.setText("男孩");
			// The part of missingTime before the first space is split on "-" into year, month and
			// day, then rendered in Chinese year-month-day form.
			String[] datestrarr = lostinfo.missingTime.split(" ");
			if (datestrarr != null && datestrarr.length > 0) {
				String[] dateArr = datestrarr[0].split("-");
				date.setText(String.format("%s年%s月%s日", dateArr[0], dateArr[1], dateArr[2]));
			}
			address.setText(lostinfo.address);
			desc.setText(lostinfo.content);
		}
	}

	@Override
	protected void lazyLoad() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Pager indexes 1 and 2 are pages of the host activity's pager.
			case R.id.comfort_layout:
				((AntiLostDescActivity)getActivity()).pager.setCurrentItem(1);
				break;
			case R.id.give_clue_layout:
				((AntiLostDescActivity)getActivity()).pager.setCurrentItem(2);
				break;
		}
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}
	
	@Override
	public void stateUpdate() {
		
	}
}
