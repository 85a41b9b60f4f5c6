/*
 * Renders one sleep, walking or GPS record as a vertical stack of labelled text lines. The view
 * inflates "listview_item" and finds a container. Each setContent method stores the record, clears
 * the container and appends one TextView per field through addTextView, so a row shows only the
 * last record given. Timestamps arrive in seconds and are formatted with a pattern read from the
 * string resources.
 */
package com.prinotro.www.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galverex.mytools.utils.ResourceUtil;
import com.prinotro.www.bean.stCalcWalk;
import com.prinotro.www.bean.stGPSData;
import com.prinotro.www.bean.stSleepData;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class ListView_Item extends LinearLayout
{
	private String tag = ListView_Item.class.getSimpleName();
	private Context context = null;
	/**
	 * Holds the record last passed to any of the three setters, whichever type it was.
	 */
	private Object obj = null;
	
    public ListView_Item(Context _context)
    {
        super(_context);
        this.context = _context;
        init();
    }
    public ListView_Item(Context _context, AttributeSet attrs)
    {
        super(_context, attrs);
        this.context = _context;
        init();
    }
    private LinearLayout linearlayout_container;
    private void init()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceUtil.getLayoutId(context, "listview_item"), this);
		linearlayout_container = (LinearLayout)findViewById(ResourceUtil.getId(context, "linearlayout_container"));
    }
    
    public void setContentSleep(stSleepData ss)
    {
    	// A null record returns at once, leaving the rows and obj from the previous call in place.
    	if(ss!=null)
    	{
    		obj = ss;
    		// Clearing first keeps a reused row from stacking new lines under the old ones.
    		linearlayout_container.removeAllViews();
    		SimpleDateFormat format = new SimpleDateFormat(context.getString(ResourceUtil.getStringId(context, "str_date_time_format")));
    		// Begin and end are seconds, so they are scaled to milliseconds before formatting:
    		// 1,700,000,000 becomes 1,700,000,000,000 ms. Deep and light sleep durations are shown
    		// unscaled, followed by the seconds unit.
    		long lcc_time1 = Long.valueOf(ss.getBeginTime());
            long lcc_time2 = Long.valueOf(ss.getEndTime());
            long lcc_time3 = Long.valueOf(ss.getDeepTime());
            long lcc_time4 = Long.valueOf(ss.getShallowTime());
            addTextView(context.getString(ResourceUtil.getStringId(context, "str_start_time"))+format.format(new Date(lcc_time1 * 1000L)));
            addTextView(context.getString(ResourceUtil.getStringId(context, "str_end_time"))+format.format(new Date(lcc_time2 * 1000L)));
            addTextView(context.getString(ResourceUtil.getStringId(context, "str_deep_sleep_times"))+lcc_time3+
            context.getString(ResourceUtil.getStringId(context, "str_second")));
            addTextView(context.getString(ResourceUtil.getStringId(context, "str_light_sleep_times"))+lcc_time4+
            context.getString(ResourceUtil.getStringId(context, "str_second")));
    	}
    }
    
    /**
     * Appends five lines in order: start, end, steps, distance and calories. The three counts are
     * appended as returned, with no unit.
     */
    public void setContentCalcWalk(stCalcWalk cw)
    {
    	if(cw!=null)
    	{
    		obj = cw;
    		
    		linearlayout_container.removeAllViews();
    		SimpleDateFormat format = new SimpleDateFormat(context.getString(ResourceUtil.getStringId(context, "str_date_time_format")));
    		long lcc_time1 = Long.valueOf(cw.getBeginTime());
            long lcc_time2 = Long.valueOf(cw.getEndTime());
            addTextView(context.getString(ResourceUtil.getStringId(context, "str_start_time"))+format.format(new Date(lcc_time1 * 1000L)));
            addTextView(context.getString(ResourceUtil.getStringId(context, "str_end_time"))+format.format(new Date(lcc_time2 * 1000L)));
            addTextView(context.getString(ResourceUtil.getStringId(context, "str_steps"))+cw.getWalkNum());
            addTextView(context.getString(ResourceUtil.getStringId(context, "str_distances"))+cw.getDistance());
            addTextView(context.getString(ResourceUtil.getStringId(context, "str_calories"))+cw.getCalorie());
    	}
    }
	
    /**
     * Writes battery, signal, the four cell base values and GPS quality first, then acquisition
     * time, latitude, longitude, altitude, heading and speed, thirteen lines in all.
     */
    public void setContentGPS(stGPSData _obj)
    {
    	if(_obj!=null)
    	{
    		obj = _obj;
    		linearlayout_container.removeAllViews();
    		
    		addTextView(context.getString(ResourceUtil.getStringId(context, "str_battery_level"))+_obj.getElectricity());
    		addTextView(context.getString(ResourceUtil.getStringId(context, "str_gsm_signal"))+_obj.getRss());
    		addTextView(context.getString(ResourceUtil.getStringId(context, "str_base_mcc"))+_obj.getMcc());
    		addTextView(context.getString(ResourceUtil.getStringId(context, "str_base_mnc"))+_obj.getMnc());
    		addTextView(context.getString(ResourceUtil.getStringId(context, "str_base_lac"))+_obj.getLac());
    		addTextView(context.getString(ResourceUtil.getStringId(context, "str_base_cell"))+_obj.getCellID());
    		addTextView(context.getString(ResourceUtil.getStringId(context, "str_gps_quality_factor"))+_obj.getGpsQuality());
    		
    		SimpleDateFormat format = new SimpleDateFormat(context.getString(ResourceUtil.getStringId(context, "str_date_time_format")));
            // The acquisition time gets the same seconds-to-milliseconds scaling as the other
            // setters.
            long lcc_time = Long.valueOf(_obj.getCalcTime());
            String strTime = format.format(new Date(lcc_time * 1000L));
            addTextView(context.getString(ResourceUtil.getStringId(context, "str_acquisition_time"))+strTime);
    		addTextView(context.getString(ResourceUtil.getStringId(context, "str_latitude"))+_obj.getLatitude());
    		addTextView(context.getString(ResourceUtil.getStringId(context, "str_longitude"))+_obj.getLongitude());
    		addTextView(context.getString(ResourceUtil.getStringId(context, "str_altitude"))+_obj.getAltitude());
    		addTextView(context.getString(ResourceUtil.getStringId(context, "str_gps_direction_angle"))+_obj.getDirectionOffSet());
    		addTextView(context.getString(ResourceUtil.getStringId(context, "str_move_speed"))+_obj.getDirectionSpeed());
    	}
    }
	
    /**
     * The view is added to the container before its text and params are set. The LinearLayout
     * params give full width and content height, and single-line mode is off so long values wrap.
     */
    private void addTextView(String _text)
    {
		TextView textview = new TextView(context);
		linearlayout_container.addView(textview);
		textview.setText(_text);
		textview.setTextColor(Color.BLACK);
		textview.setSingleLine(false);
		LayoutParams layoutparam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textview.setLayoutParams(layoutparam);
    }
 }
