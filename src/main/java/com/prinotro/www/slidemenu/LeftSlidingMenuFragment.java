/*
 * Left navigation drawer for SlideMenuMain: it shows the head image and nickname and turns taps on
 * its rows into page switches in the host activity. A static instance reference, set in onCreate
 * and cleared in onDestroy, lets other code reach the live fragment, for example to refresh the
 * head image or call switchMessage. Each tap works out a page index and a title, highlights the
 * matching row among device, message and setting, and passes both to SlideMenuMain.switchFragment.
 */
package com.prinotro.www.slidemenu;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galverex.mytools.utils.ResourceUtil;
import com.prinotro.www.PrinoTroGlobal;
import com.prinotro.www.act.SlideMenuMain;

public class LeftSlidingMenuFragment extends Fragment implements View.OnClickListener {
	private View mydeviceLayout;
	private View settingLayout;
	private View messageLayout;
	private TextView nickNameTextView;

	private RoundedImageView roundedImageView;

	/**
	 * Holds the fragment only between onCreate and onDestroy; getInstance returns null outside
	 * that span, so callers must check for null.
	 */
	private static LeftSlidingMenuFragment instance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	public void onDestroy() {
		// Cleared before super.onDestroy so getInstance stops returning the fragment once
		// destruction starts.
		instance = null;
		super.onDestroy();
	}

	public static LeftSlidingMenuFragment getInstance() {
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(),"slm_main_left_fragment"), container,false);

		mydeviceLayout = view.findViewById(ResourceUtil.getId(getActivity(), "mydeviceLayout"));
		mydeviceLayout.setOnClickListener(this);
		settingLayout = view.findViewById(ResourceUtil.getId(getActivity(), "settingLayout"));
		settingLayout.setOnClickListener(this);
		messageLayout = view.findViewById(ResourceUtil.getId(getActivity(), "messageLayout"));
		messageLayout.setOnClickListener(this);
		// The about and help rows are only given the listener and are not kept in fields, because
		// onClick never highlights them.
		view.findViewById(ResourceUtil.getId(getActivity(), "aboutLayout")).setOnClickListener(this);
		view.findViewById(ResourceUtil.getId(getActivity(), "helpsLayout")).setOnClickListener(this);

		roundedImageView = (RoundedImageView) view.findViewById(ResourceUtil.getId(getActivity(), "headImageView"));
		nickNameTextView = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "nickNameTextView"));
		roundedImageView.setOnClickListener(this);
		// The head image and nickname are filled only when the host activity and setup info both
		// exist; otherwise the views keep their layout defaults. The nickname shown is the setup
		// info's user name, the same value used as the head-image key.
		if ((SlideMenuMain) getActivity() != null && PrinoTroGlobal.getSetupInfo() != null) {
			String watchId = PrinoTroGlobal.getSetupInfo().getUserName();
			String imgUrl = ((SlideMenuMain) getActivity()).getLocalHeadImg(watchId);
			updateHeadImage(imgUrl);
			setnickNameTextView(""+ PrinoTroGlobal.getSetupInfo().getUserName());
			System.out.println();
		}

		return view;
	}

	public void switchMessage() {
		// Follows the same path as a tap on the message row: highlight that row and switch to page
		// 1.
		onClick(messageLayout);
	}

	/**
	 * 设置头像
	 */
	public void updateHeadImage(String filePath) {
		// A null path becomes "null"; main_default_head1 is the fallback drawable handed to
		// DisplayImage.
		PrinoTroGlobal.DisplayImage(""+ filePath, roundedImageView,ResourceUtil.getDrawableId(getActivity(), "main_default_head1"),0);
	}

	@Override
	public void onClick(View v) {
		String title = "";
		// Any unmatched view still reaches switchFragment with index 0 and an empty title; a tap
		// on the head image acts like a tap on the device row.
		int pageIndex = 0;

		// Page indexes are device 0, message 1, setting 3, help 4 and about 5; titles come from
		// string resources looked up by name.
		if (v.getId() == ResourceUtil.getId(getActivity(), "mydeviceLayout")) {
			pageIndex = 0;
			title = getString(ResourceUtil.getStringId(getActivity(), "string_138"));

			mydeviceLayout.setSelected(true);
			messageLayout.setSelected(false);
			settingLayout.setSelected(false);

			// The selected row gets Color.rgb(0x4d, 0x5a, 0x60), which is RGB 77, 90, 96, and the
			// other two rows are cleared, so only one row is highlighted.
			mydeviceLayout.setBackgroundColor(Color.rgb(0x4d, 0x5a, 0x60));
			messageLayout.setBackgroundColor(Color.TRANSPARENT);
			settingLayout.setBackgroundColor(Color.TRANSPARENT);

		} else if (v.getId() == ResourceUtil.getId(getActivity(), "messageLayout")) {
			pageIndex = 1;
			title = getString(ResourceUtil.getStringId(getActivity(), "string_137"));
			mydeviceLayout.setSelected(false);
			messageLayout.setSelected(true);
			settingLayout.setSelected(false);

			mydeviceLayout.setBackgroundColor(Color.TRANSPARENT);
			messageLayout.setBackgroundColor(Color.rgb(0x4d, 0x5a, 0x60));
			settingLayout.setBackgroundColor(Color.TRANSPARENT);

		} else if (v.getId() == ResourceUtil.getId(getActivity(), "settingLayout")) {
			pageIndex = 3;
			title = getString(ResourceUtil.getStringId(getActivity(), "string_139"));

			settingLayout.setSelected(true);
			mydeviceLayout.setSelected(false);
			messageLayout.setSelected(false);

			mydeviceLayout.setBackgroundColor(Color.TRANSPARENT);
			messageLayout.setBackgroundColor(Color.TRANSPARENT);
			settingLayout.setBackgroundColor(Color.rgb(0x4d, 0x5a, 0x60));

		}  else if (v.getId() == ResourceUtil.getId(getActivity(), "aboutLayout")) {
			pageIndex = 5;
			title = getString(ResourceUtil.getStringId(getActivity(), "string_136"));

			// About and help have no highlight of their own, so all three rows are cleared.
			settingLayout.setSelected(false);
			mydeviceLayout.setSelected(false);
			messageLayout.setSelected(false);

			mydeviceLayout.setBackgroundColor(Color.TRANSPARENT);
			messageLayout.setBackgroundColor(Color.TRANSPARENT);
			settingLayout.setBackgroundColor(Color.TRANSPARENT);

		} else if (v.getId() == ResourceUtil.getId(getActivity(), "helpsLayout")) {
			pageIndex = 4;
			title = getString(ResourceUtil.getStringId(getActivity(), "string_190"));

			settingLayout.setSelected(false);
			mydeviceLayout.setSelected(false);
			messageLayout.setSelected(false);

			mydeviceLayout.setBackgroundColor(Color.TRANSPARENT);
			messageLayout.setBackgroundColor(Color.TRANSPARENT);
			settingLayout.setBackgroundColor(Color.TRANSPARENT);

		} else if (v.getId() == ResourceUtil.getId(getActivity(), "headImageView")) {
			onClick(mydeviceLayout);
			// Returns so that switchFragment runs only once, from the nested call, and not a
			// second time with index 0 and an empty title.
			return;
		}
		switchFragment(pageIndex, title);
	}

	 private void switchFragment(int index, String title) {
	 // Skipped when the fragment is detached; the first argument passed to
	 // SlideMenuMain.switchFragment is always null here.
	 if (getActivity() != null) {
	 	((SlideMenuMain) getActivity()).switchFragment(null, index, title);
		}
	 }

	/**
	 * 设置用户姓名
	 */
	private void setnickNameTextView(String nickName) {
		nickNameTextView.setText(nickName);
	}
	
}
