/*
 * Shows an About screen whose only dynamic content is a version label, built by reading the
 * version name of the package held in packageName and appending it to the localized "str_version"
 * text. onCreateView inflates the layout and then calls InitView, which must find the label before
 * getAppVerInfo writes to it.
 */
package com.prinotro.www.slidemenu;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galverex.mytools.utils.ResourceUtil;

public class FragmentAbout extends Fragment {
	
	private View  parentView;
	
	private TextView textview_version;
	private String packageName = "com.dradalio.xiaoxin";
	
	private View.OnClickListener mClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{

		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout, the view id and the string are all found by resource name through
		// ResourceUtil, so renaming any of them in the resources breaks the lookup without a
		// compile error.
		parentView = inflater.inflate(
				ResourceUtil.getLayoutId(getActivity(), "reside_about"),
				container, false);
		InitView();
		return parentView;
	}
	
	public void InitView() 
	{
		textview_version = (TextView) parentView.findViewById(ResourceUtil.getId(getActivity(),
				"textview_version"));
		getAppVerInfo();
	}
	
	/**
	* 获取当前版本号
	*/
	private int getAppVerInfo() {
	// Stays 0 when the package is not installed; in that case the exception is only printed and
	// the label keeps its layout text.
	int versionCode = 0;
	try {
	
	// Looks up the packageName field, the app this part lives in.
	PackageInfo pi = getActivity().getPackageManager().getPackageInfo(packageName,
	0);
	String versionName = pi.versionName;
	versionCode = pi.versionCode;
	String packageName = pi.packageName;
	
	// Result is the localized prefix followed directly by versionName, with no separator added
	// here.
	textview_version.setText(getString(ResourceUtil.getStringId(getActivity(),
			"str_version"))+versionName);
	} catch (PackageManager.NameNotFoundException e) {
	e.printStackTrace();
	}
	return versionCode;
	}
}
