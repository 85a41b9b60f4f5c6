/*
 * Settings screen that loads the current user's profile and device preferences from PrinoTroGlobal
 * into views, lets the user change them locally, and commits them through a profile-edit POST.
 * InitView binds every view to one shared click listener and seeds the three switch tags and the
 * two radio-style pairs from the global login result and setup info. Clicks only change view tags
 * and the man_woman and baidu_google fields. Nothing reaches PrinoTroGlobal until
 * DoRequestUserEdit gets a 200 response; saveParam then copies the tags and map flag into setup
 * info, and the name and sex go into the login result.
 */
package com.prinotro.www.slidemenu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.test.WPLTwitterRestClient;
import com.galverex.mytools.utils.ResourceUtil;
import com.galverex.mytools.utils.TcLog;
import com.prinotro.www.PrinoTroGlobal;
import com.prinotro.www.act.OfflineMapBaidu;
import com.prinotro.www.act.SlideMenuMain;

import constant.Constants;

import org.apache.http.Header;

public class FragmentSettings extends Fragment {
	/**
	 * Root inflated in onCreateView; InitView looks up every child inside it, so it must be set
	 * before InitView runs.
	 */
	private View parentView;

	ImageView imageview_photo;
	EditText edittext_name;
	TextView textview_man;
	TextView textview_woman;
	ImageView textview_notificationmsg;
	ImageView textview_audio;
	ImageView textview_vibration;
	TextView textview_map_google;
	TextView textview_map_baidu;
	Button button_save;
	Button button_offlinemap;

	String tag = FragmentSettings.class.getSimpleName();

	/**
	 * True when the man row is selected; it is sent as userSex "1", and false is sent as "2".
	 */
	boolean man_woman = true;
	/**
	 * True when the Baidu map row is selected; it also decides whether the offline-map button
	 * opens anything.
	 */
	boolean baidu_google = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Layouts, ids, drawables and strings in this class are all looked up by name through
		// ResourceUtil at run time.
		parentView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "reside_settings"), container, false);
		InitView();
		return parentView;
	}

	public void InitView() {
		imageview_photo = (ImageView) parentView.findViewById(ResourceUtil.getId(getActivity(),"imageview_photo"));
		edittext_name = (EditText) parentView.findViewById(ResourceUtil.getId(getActivity(),"edittext_name"));
		textview_man = (TextView) parentView.findViewById(ResourceUtil.getId(getActivity(),"textview_man"));
		textview_woman = (TextView) parentView.findViewById(ResourceUtil.getId(getActivity(),"textview_woman"));
		textview_notificationmsg = (ImageView) parentView.findViewById(ResourceUtil.getId(getActivity(),"textview_notificationmsg"));
		textview_audio = (ImageView) parentView.findViewById(ResourceUtil.getId(getActivity(),"textview_audio"));
		textview_vibration = (ImageView) parentView.findViewById(ResourceUtil.getId(getActivity(),"textview_vibration"));
		textview_map_google = (TextView) parentView.findViewById(ResourceUtil.getId(getActivity(),"textview_map_google"));
		textview_map_baidu = (TextView) parentView.findViewById(ResourceUtil.getId(getActivity(),"textview_map_baidu"));
		button_offlinemap = (Button) parentView.findViewById(ResourceUtil.getId(getActivity(),"button_offlinemap"));
		button_save = (Button) parentView.findViewById(ResourceUtil.getId(getActivity(),"button_save"));

		imageview_photo.setOnClickListener(mClickListener);
		textview_man.setOnClickListener(mClickListener);
		textview_woman.setOnClickListener(mClickListener);
		textview_notificationmsg.setOnClickListener(mClickListener);
		textview_audio.setOnClickListener(mClickListener);
		textview_vibration.setOnClickListener(mClickListener);
		textview_map_google.setOnClickListener(mClickListener);
		textview_map_baidu.setOnClickListener(mClickListener);
		button_offlinemap.setOnClickListener(mClickListener);
		button_save.setOnClickListener(mClickListener);

		// Each switch's tag holds its state as Integer 0 or 1. All tags start at 0, and only the
		// enabled ones are raised to 1 with the main_so image, so a disabled switch keeps whatever
		// image the layout gives it. The click handler and saveParam read these tags back.
		textview_notificationmsg.setTag(0);
		textview_audio.setTag(0);
		textview_vibration.setTag(0);

		if (PrinoTroGlobal.getSetupInfo().isNotificationmsg()) {
			textview_notificationmsg.setTag(1);
			textview_notificationmsg.setImageResource(ResourceUtil.getDrawableId(getActivity(),"main_so"));
		}
		if (PrinoTroGlobal.getSetupInfo().isAudio()) {
			textview_audio.setTag(1);
			textview_audio.setImageResource(ResourceUtil.getDrawableId(getActivity(),"main_so"));
		}
		if (PrinoTroGlobal.getSetupInfo().isVibration()) {
			textview_vibration.setTag(1);
			textview_vibration.setImageResource(ResourceUtil.getDrawableId(getActivity(),"main_so"));
		}

		// Only a sex string exactly equal to "1" selects the man row. Any other value, such as "2"
		// or an empty string, selects the woman row, and a null would make compareTo throw.
		if("1".compareTo(PrinoTroGlobal.getLoginResult().getUserSex())==0)
		{
			man_woman = true;
		}
		else
		{
			man_woman = false;
		}
		baidu_google = PrinoTroGlobal.getSetupInfo().isMap_type();
		// Concatenating with "" turns a null user name into the text "null".
		edittext_name.setText(""+ PrinoTroGlobal.getLoginResult().getUserName());
		// Applies both radio pairs once so their drawables match the loaded values before any
		// click.
		updateManWamanFlag(man_woman);
		updateMapFlag(baidu_google);
		// The head image needs SlideMenuMain.getLocalHeadImg, so it is skipped, with only a log
		// line, when the fragment has no activity.
		if((SlideMenuMain) getActivity() == null)
		{
			TcLog.d(tag, "((MainActivity)getActivity()) == null");
		}
		else
		{
			if(PrinoTroGlobal.getSetupInfo() == null)
			{
				TcLog.d(tag, "PrinoTroApp.getInstance().getSetupInfo() == null");
			}
			else
			{
				// The setup info's user name is the key used to find the locally stored head
				// image.
				String watchId = PrinoTroGlobal.getSetupInfo().getUserName();
				String imgUrl = ((SlideMenuMain) getActivity()).getLocalHeadImg(watchId);
				updateHeadImage(imgUrl);
			}
		}
	}

	public void updateHeadImage(String filePath) {
		// A null path becomes the string "null"; main_default_head1 is passed to
		// PrinoTroGlobal.DisplayImage as the fallback drawable.
		PrinoTroGlobal.DisplayImage(""+ filePath, imageview_photo,ResourceUtil.getDrawableId(getActivity(), "main_default_head1"),0);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view's id is compared against ids resolved by name on each click; a view
			// that matches no branch does nothing.
			if(v.getId() == ResourceUtil.getId(getActivity(), "imageview_photo")) {
				((SlideMenuMain)getActivity()).showPicSelDialog(v,null);
			}
			else if(v.getId() == ResourceUtil.getId(getActivity(), "textview_man")) {
				// Picking a sex or map row only repaints the pair and sets the field; nothing is
				// saved until the save request succeeds.
				updateManWamanFlag(true);
			}
			else if(v.getId() == ResourceUtil.getId(getActivity(), "textview_woman")) {
				updateManWamanFlag(false);
			}
			else if(v.getId() == ResourceUtil.getId(getActivity(), "textview_notificationmsg")) {
				// The tag is an Integer, so ""+tag yields "0" or "1" for parseInt. A click flips
				// it and swaps the image between main_so (1) and main_sc (0).
				if (Integer.parseInt(""+textview_notificationmsg.getTag()) == 0) {
					textview_notificationmsg.setTag(1);
					textview_notificationmsg.setImageResource(ResourceUtil.getDrawableId(getActivity(), "main_so"));
				} else {
					textview_notificationmsg.setTag(0);
					textview_notificationmsg.setImageResource(ResourceUtil.getDrawableId(getActivity(), "main_sc"));
				}
			}
			else if(v.getId() == ResourceUtil.getId(getActivity(), "textview_audio")) {
				if (Integer.parseInt(""+textview_audio.getTag()) == 0) {
					textview_audio.setTag(1);
					textview_audio.setImageResource(ResourceUtil.getDrawableId(getActivity(), "main_so"));
				} else {
					textview_audio.setTag(0);
					textview_audio.setImageResource(ResourceUtil.getDrawableId(getActivity(), "main_sc"));
				}
			}
			else if(v.getId() == ResourceUtil.getId(getActivity(), "textview_vibration")) {
				if (Integer.parseInt(""+textview_vibration.getTag()) == 0) {
					textview_vibration.setTag(1);
					textview_vibration.setImageResource(ResourceUtil.getDrawableId(getActivity(), "main_so"));
				} else {
					textview_vibration.setTag(0);
					textview_vibration.setImageResource(ResourceUtil.getDrawableId(getActivity(), "main_sc"));
				}
			}
			else if(v.getId() == ResourceUtil.getId(getActivity(), "textview_map_baidu")) {
				updateMapFlag(true);
			}
			else if(v.getId() == ResourceUtil.getId(getActivity(), "textview_map_google")) {
				updateMapFlag(false);
			}
			else if(v.getId() == ResourceUtil.getId(getActivity(), "button_save")) {
				// Save sends the form to the server; local settings are written only in the
				// request's success callback.
				DoRequestUserEdit();
			}
			else if(v.getId() == ResourceUtil.getId(getActivity(), "button_offlinemap")) {
				gotoOfflineMapManager();
			}
		}
	};

	/**
	 * Radio-style pair: the chosen row gets main_xza and the other gets main_xz as a left compound
	 * drawable, and man_woman is set to match. setBounds is needed because setCompoundDrawables
	 * uses the drawable's existing bounds; without it the icons would draw with no size.
	 */
	private void updateManWamanFlag(boolean isMan) {
		Drawable drawable;
		if (isMan) {
			drawable = getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "main_xza"));
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textview_man.setCompoundDrawables(drawable, null, null, null);

			drawable = getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "main_xz"));
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textview_woman.setCompoundDrawables(drawable, null, null, null);
			man_woman = true;
		} else {
			drawable = getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "main_xz"));
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textview_man.setCompoundDrawables(drawable, null, null, null);

			drawable = getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "main_xza"));
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textview_woman.setCompoundDrawables(drawable, null, null, null);
			man_woman = false;
		}
	}

	/**
	 * Same pattern as updateManWamanFlag, applied to the map pair. True marks the Baidu row with
	 * main_xza and the Google row with main_xz, false does the reverse, and baidu_google follows
	 * the argument.
	 */
	private void updateMapFlag(boolean isBaidu) {
		Drawable drawable;
		if (!isBaidu) {
			drawable = getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "main_xza"));
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textview_map_google.setCompoundDrawables(drawable, null, null, null);

			drawable = getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "main_xz"));
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textview_map_baidu.setCompoundDrawables(drawable, null, null, null);
			baidu_google = false;
		} else {
			drawable = getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "main_xz"));
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textview_map_google.setCompoundDrawables(drawable, null, null, null);

			drawable = getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "main_xza"));
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textview_map_baidu.setCompoundDrawables(drawable, null, null, null);
			baidu_google = true;
		}
	}
	/**
	 * Posts the user id, the name typed in edittext_name, the sex as "1" or "2" and the stored
	 * birth year to SERVER_ADDRESS + "/user/edit.gz". For example, with the woman row selected and
	 * the name "Lee" typed, it sends userName=Lee and userSex=2.
	 */
	private void DoRequestUserEdit() {
		String requestName = "/user/edit.gz";
		RequestParams params = new RequestParams();
		params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
		params.add("userName", ""+edittext_name.getText().toString());
		if(man_woman)
		{
			params.add("userSex", "1");
		}
		else
		{
			params.add("userSex", "2");
		}
		params.add("birth", ""+PrinoTroGlobal.getLoginResult().getBirthYear());
		params.add("token", "");
		// The activity is captured once here and used by the callbacks below for toasts and for
		// stopping the progress dialog.
		final SlideMenuMain activity = (SlideMenuMain) getActivity();
		
		WPLTwitterRestClient.post(Constants.SERVER_ADDRESS + requestName, "", "", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
            	((SlideMenuMain)getActivity()).startProgressDialog("");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            	// A success callback with any status other than 200 is treated as a failure: only
            	// the failure toast is shown and no state is saved.
            	if(200 != statusCode) {
            		Toast.makeText(activity, activity.getString(ResourceUtil.getStringId(activity, "str_edit_user_info_fail")), Toast.LENGTH_SHORT).show();
            	}
            	else {
            		Toast.makeText(activity, activity.getString(ResourceUtil.getStringId(activity, "str_edit_user_info_succ")), Toast.LENGTH_SHORT).show();
            		// The switches and map choice are stored only here, after the server accepted
            		// the edit.
            		saveParam();
            		// The name and sex are read again from the view and field at response time, so
            		// a change made while the request was pending is what gets stored in the login
            		// result.
            		PrinoTroGlobal.getLoginResult().setUserName(""+edittext_name.getText().toString());
            		if(man_woman)
            		{
            			PrinoTroGlobal.getLoginResult().setUserSex("1");
            		}
            		else
            		{
            			PrinoTroGlobal.getLoginResult().setUserSex("2");
            		}
            	}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            	// The response text is only logged; the failure toast is shown and no settings are
            	// saved.
            	TcLog.d(tag, "test onFailure"+responseString);
            	Toast.makeText(activity, activity.getString(ResourceUtil.getStringId(activity, "str_edit_user_info_fail")), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
            	// onFinish runs after either outcome, closing the dialog opened in onStart.
            	activity.stopProgressDialog();
            }
        });
	}

	/**
	 * Turns each switch tag into a boolean (0 gives false, any other value true) and stores the
	 * map flag. setSetupParam is called last, so it sees every updated value.
	 */
	private void saveParam() {
		if (Integer.parseInt(""+textview_notificationmsg.getTag()) == 0) {
			PrinoTroGlobal.getSetupInfo().setNotificationmsg(false);
		} else {
			PrinoTroGlobal.getSetupInfo().setNotificationmsg(true);
		}
		if (Integer.parseInt(""+textview_audio.getTag()) == 0) {
			PrinoTroGlobal.getSetupInfo().setAudio(false);
		} else {
			PrinoTroGlobal.getSetupInfo().setAudio(true);
		}
		if (Integer.parseInt(""+textview_vibration.getTag()) == 0) {
			PrinoTroGlobal.getSetupInfo().setVibration(false);
		} else {
			PrinoTroGlobal.getSetupInfo().setVibration(true);
		}
		PrinoTroGlobal.getSetupInfo().setMap_type(baidu_google);
		PrinoTroGlobal.setSetupParam();
	}
	
	private void gotoOfflineMapManager() {
		// Offline maps are offered only for Baidu. With Google selected, a str_notsupport_google
		// toast is shown instead of opening OfflineMapBaidu.
		if(!baidu_google)
		{
			Toast.makeText(getActivity(), getString(ResourceUtil.getStringId(getActivity(), "str_notsupport_google")), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent intent = new Intent(getActivity(), OfflineMapBaidu.class);
			startActivity(intent);
		}
	}
}
