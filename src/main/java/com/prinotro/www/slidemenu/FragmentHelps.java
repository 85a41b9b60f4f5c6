/*
 * Runs a paged help screen: a Previous and a Next button step an index from 0 to HELP_PAGE_TOTAL
 * inclusive, and each step refreshes both buttons' visibility and the background image of one
 * LinearLayout. The device country picks the image set and the page count. For CN and TW there are
 * eleven pages (help01 to help11); every other country gets ten, drawn from a Dutch set for BE and
 * NL or an English set otherwise. onCreateView must set HELP_PAGE_TOTAL before InitView, because
 * the first render already compares the index against it.
 */
package com.prinotro.www.slidemenu;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galverex.mytools.utils.ResourceUtil;

public class FragmentHelps extends Fragment {
	private Button button1= null;
	private Button button2= null;
	private LinearLayout linearlayout1;
	private View parentView;

	/**
	 * Package whose version code getAppVerInfo reads from the PackageManager.
	 */
	private String packageName = "com.dradalio.xiaoxin";
	/**
	 * Current page, kept within 0..HELP_PAGE_TOTAL by the two click handlers. onCreateView does
	 * not reset it, so a view inflated again by the same instance opens on the last page shown.
	 */
	private int pageindex = 0;
	/**
	 * Index of the last page rather than a page count: 10 means indexes 0 to 10, which is eleven
	 * pages.
	 */
	private int HELP_PAGE_TOTAL = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "reside_helps"), container, false);
		Log.d("watchdebug", "conntry:" + getResources().getConfiguration().locale.getCountry());
		// Only the country part of the locale is checked. A device set to Chinese but with no CN
		// or TW country falls to the nine-index branch.
		if (getResources().getConfiguration().locale.getCountry().equals("CN") || getResources().getConfiguration().locale.getCountry().equals("TW"))
		{
			HELP_PAGE_TOTAL = 10;
		}else{
			HELP_PAGE_TOTAL = 9;
		}
		// Has to follow the inflate call, because InitView looks up its views in parentView.
		InitView();
		return parentView;
	}

	public void InitView()
	{
		linearlayout1 = (LinearLayout)parentView.findViewById(ResourceUtil.getId(getActivity(), "linearLayout_helps"));

		button1 = (Button)parentView.findViewById(ResourceUtil.getId(getActivity(), "buttonprev"));
		button1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Decrements, then clamps at 0. At page 0 the button is already hidden, and the
				// clamp stops the index going below 0.
				pageindex--;
				if(pageindex < 0)
				{
					pageindex = 0;
				}
				// Visibility is updated before the background, and both read the new pageindex.
				setButtonVisible();
				setBackgroundImage();
			}
		});

		button2 = (Button)parentView.findViewById(ResourceUtil.getId(getActivity(), "buttonnext"));
		button2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clamps at the last index. For example, outside CN/TW at page 9 a press gives 10,
				// which is cut back to 9.
				pageindex++;
				if(pageindex > HELP_PAGE_TOTAL)
				{
					pageindex = HELP_PAGE_TOTAL;
				}
				setButtonVisible();
				setBackgroundImage();
			}
		});


		// Initial render with pageindex 0 hides Previous and shows the first image.
		setButtonVisible();
		setBackgroundImage();

		getAppVerInfo();
	}
	private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
        }
    };

	/**
	 * Hides Previous on the first page and Next on the last. INVISIBLE keeps the hidden button's
	 * layout space, so the other button does not shift position.
	 */
	private void setButtonVisible()
	{
		if(pageindex == 0)
		{
			button1.setVisibility(View.INVISIBLE);
		}else{
			button1.setVisibility(View.VISIBLE);;
		}
		if(pageindex == (HELP_PAGE_TOTAL))
		{
			button2.setVisibility(View.INVISIBLE);
		}else{
			button2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps pageindex to a drawable name of the form prefix plus a two-digit number. Page 0 maps to
	 * 01, so page 4 in the English set becomes helpen05. Page 10 uses help11 in every branch, and
	 * an out-of-range index falls back to the set's first image. The locale is read again on each
	 * call rather than cached.
	 */
	private void setBackgroundImage()
	{
		if (getResources().getConfiguration().locale.getCountry().equals("CN") || getResources().getConfiguration().locale.getCountry().equals("TW"))
		{
			switch(pageindex)
			{
				case 0:
					linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "help01")));
					break;
				case 1:
					linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "help02")));
					break;
				case 2:
					linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "help03")));
					break;
				case 3:
					linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "help04")));
					break;
				case 4:
					linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "help05")));
					break;
				case 5:
					linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "help06")));
					break;
				case 6:
					linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "help07")));
					break;
				case 7:
					linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "help08")));
					break;
				case 8:
					linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "help09")));
					break;
				case 9:
					linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "help10")));
					break;
				case 10:
					linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "help11")));
					break;
				default:
					linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "help01")));
					break;
			}
		}else{
			// Reached only when the country is not CN or TW, where HELP_PAGE_TOTAL is 9 and the
			// index stays between 0 and 9.
			if(getResources().getConfiguration().locale.getCountry().equals("BE") || getResources().getConfiguration().locale.getCountry().equals("NL"))
			{
				switch(pageindex)
				{
					case 0:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "helpdu01")));
						break;
					case 1:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "helpdu02")));
						break;
					case 2:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "helpdu03")));
						break;
					case 3:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "helpdu04")));
						break;
					case 4:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "helpdu05")));
						break;
					case 5:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "helpdu06")));
						break;
					case 6:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "helpdu07")));
						break;
					case 7:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "helpdu08")));
						break;
					case 8:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "helpdu09")));
						break;
					case 9:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "helpdu10")));
						break;
					case 10:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "help11")));
						break;	
					default:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "helpdu01")));
						break;
				}
			}else{
				switch(pageindex)
				{
					case 0:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "helpen01")));
						break;
					case 1:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "helpen02")));
						break;
					case 2:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "helpen03")));
						break;
					case 3:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "helpen04")));
						break;
					case 4:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "helpen05")));
						break;
					case 5:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "helpen06")));
						break;
					case 6:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "helpen07")));
						break;
					case 7:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "helpen08")));
						break;
					case 8:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "helpen09")));
						break;
					case 9:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "helpen10")));
						break;
					case 10:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "help11")));
						break;
					default:
						linearlayout1.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "helpen01")));
						break;
				}
			}
		}
	}
	/**
	 * Returns the versionCode of the package named in packageName. It returns 0 if the package is
	 * not installed, because the exception is caught and only its stack trace is printed.
	 */
	private int getAppVerInfo()
	{	   
		PackageInfo pi;
		int versionCode = 0;
	    try 
	    {
	       pi = getActivity().getPackageManager().getPackageInfo(packageName, 0);
	       versionCode = pi.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	       e.printStackTrace();
	    }
	    return versionCode;                
	}
}
