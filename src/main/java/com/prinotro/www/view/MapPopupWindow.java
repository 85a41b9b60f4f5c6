/*
 * Shows an info bubble for one location record: how it was located, when, and a battery icon.
 * updateData fills the views from a DeviceGetGpsDataEntity and can be called again for each new
 * record. Clicks on the previous and next buttons and on the content view are all forwarded to the
 * registered OnMapPopupWindowClickListener. The popup never dismisses itself.
 */
package com.prinotro.www.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galverex.mytools.utils.ResourceUtil;
import com.prinotro.www.bean.DeviceGetGpsDataEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MapPopupWindow extends PopupWindow implements View.OnClickListener{

	private View mMenuView;
	/**
	 * Found once in the constructor; updateData only changes their text and backgrounds.
	 */
	private TextView textview_locsource1 = null,textview_locsource2 = null,pop_prelocation = null,textview_time = null,pop_nextlocation = null;
	private TextView textview_address = null;
	private TextView textview_batterylevel1 = null;
	/**
	 * Used to resolve drawable ids in updateData.
	 */
	Activity context;

	public MapPopupWindow(final Activity context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(ResourceUtil.getLayoutId(context,"custom_text_view"), null);
		
		this.context = context;
		
		textview_locsource1 = (TextView) mMenuView.findViewById(ResourceUtil.getId(context, "textview_locsource1"));
		textview_locsource2 = (TextView) mMenuView.findViewById(ResourceUtil.getId(context, "textview_locsource2"));
		pop_prelocation = (TextView) mMenuView.findViewById(ResourceUtil.getId(context, "pop_prelocation"));
		textview_time = (TextView) mMenuView.findViewById(ResourceUtil.getId(context, "textview_loc_time"));
		pop_nextlocation = (TextView) mMenuView.findViewById(ResourceUtil.getId(context, "pop_nextlocation"));
		textview_address = (TextView) mMenuView.findViewById(ResourceUtil.getId(context, "textview_loc_address"));
		textview_batterylevel1 = (TextView) mMenuView.findViewById(ResourceUtil.getId(context, "textview_batterylevel1"));
		
		mMenuView.setOnClickListener(this);
		pop_prelocation.setOnClickListener(this);
		pop_nextlocation.setOnClickListener(this);
		this.setContentView(mMenuView);
	    this.setWidth(LayoutParams.WRAP_CONTENT);
	    this.setHeight(LayoutParams.WRAP_CONTENT);
	    setFocusable(true);
	    // A fully transparent background, so only the inflated layout is visible.
	    ColorDrawable dw = new ColorDrawable(0x00000000);
	    setBackgroundDrawable(dw);
	    
	}
	
	/**
	 * Replaces the constructor's listener on mMenuView, so content clicks stop reaching the map
	 * listener; prev and next still reach it.
	 */
	public void setMyOnClickListener(View.OnClickListener itemsOnClick){
		mMenuView.setOnClickListener(itemsOnClick);
	}
	
	/**
	 * Does nothing until a listener has been set.
	 */
	private void selectedCallback(View v) {
        if (mMapClickListener != null) {
        	mMapClickListener.onMapPopupClick(v);
        }
    }
	
    public interface OnMapPopupWindowClickListener {
    	public abstract void onMapPopupClick(View v);
    }
    
    private OnMapPopupWindowClickListener mMapClickListener = null;

    public void setOnMapPopupWindowClickListener(OnMapPopupWindowClickListener listener) {
        this.mMapClickListener = listener;
    }

	public void updateData(DeviceGetGpsDataEntity obj) {
        // calcTime is in seconds, so it is multiplied by 1000 for Date; for example, 60 becomes
        // 60000 ms. The pattern has no zone, so the device's default time zone applies.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
        long lcc_time = Long.valueOf(obj.getCalcTime());
        String strTime = sdf.format(new Date(lcc_time * 1000));
        // Quality 1 shows the GPS icon and label. 0 and 4 show LBS, 2 and 3 show WIFI, and 5 shows
        // LBS+, all with the LBS icon. Any other value leaves both views as the previous call set
        // them.
        if (obj.getGpsQuality() == 1) {
        	textview_locsource1.setBackgroundResource(ResourceUtil.getDrawableId(context,"icon_gps"));
        	textview_locsource2.setText("GPS");
        } else if (obj.getGpsQuality() == 0 || obj.getGpsQuality() == 4) {
        	textview_locsource1.setBackgroundResource(ResourceUtil.getDrawableId(context,"icon_lbs"));
        	textview_locsource2.setText("LBS");
        } else if (obj.getGpsQuality() == 2 || obj.getGpsQuality() == 3) {
        	textview_locsource1.setBackgroundResource(ResourceUtil.getDrawableId(context,"icon_lbs"));
        	textview_locsource2.setText("WIFI");
        } else if (obj.getGpsQuality() == 5) {
        	textview_locsource1.setBackgroundResource(ResourceUtil.getDrawableId(context,"icon_lbs"));
        	textview_locsource2.setText("LBS+");
        }
        textview_time.setText(strTime);
        int iElectricity = 0;
		try {
			// Prefixing "" turns the value into a string whatever its type. A value that does not
			// parse leaves iElectricity at 0, which then shows dianliang0.
			iElectricity = Integer.parseInt(""+obj.getElectricity());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
        // Ranges: up to 5 gives dianliang0, 6–15 dianliang1, 16–30 dianliang2, 31–70 dianliang3,
        // and 71–100 dianliang4; for example, 42 selects dianliang3. Negative values take the
        // first branch, and above 100 no branch matches, so the previous icon stays.
        if(iElectricity<=5)
        {
        	textview_batterylevel1.setBackgroundResource(ResourceUtil.getDrawableId(context,"dianliang0"));
        }
        else if(iElectricity>5 && iElectricity<=15)
        {
        	textview_batterylevel1.setBackgroundResource(ResourceUtil.getDrawableId(context,"dianliang1"));
        }
        else if(iElectricity>15 && iElectricity<=30)
        {
        	textview_batterylevel1.setBackgroundResource(ResourceUtil.getDrawableId(context,"dianliang2"));
        }
        else if(iElectricity>30 && iElectricity<=70)
        {
        	textview_batterylevel1.setBackgroundResource(ResourceUtil.getDrawableId(context,"dianliang3"));
        }
        else if(iElectricity>70 && iElectricity<=100)
        {
        	textview_batterylevel1.setBackgroundResource(ResourceUtil.getDrawableId(context,"dianliang4"));
        }
    }
    
	@Override
	public void onClick(View v) {
		// Forwards every click unchanged; the listener receives the clicked view itself.
		selectedCallback(v);
	}
    
}
