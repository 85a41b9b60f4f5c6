/*
 * Displays one watch in the main device list: name, ID, a battery icon chosen by level, the last
 * fix time and address, and a head image. Each row also holds a Baidu GeoCoder. reverseGeoCode
 * sends a query, and the listener callbacks write any address found into the entity and the
 * address text. DoRequestGoogleReverse does the same through an HTTP geocode request whose JSON
 * reply is cut apart by string search. setContent must have run before either lookup returns,
 * since both write into the stored entity.
 */
package com.prinotro.www.item;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.test.WPLTwitterRestClient;
import com.galverex.mytools.utils.ResourceUtil;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.TcLog;
import com.prinotro.www.PrinoTroGlobal;
import com.prinotro.www.bean.WatchListEntity;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.http.Header;

public class MainActivity_FormDevice_Item extends LinearLayout implements 
OnGetGeoCoderResultListener
{
	private String tag = MainActivity_FormDevice_Item.class.getSimpleName();
	private Context context = null;
	private WatchListEntity content = null;
	
    public MainActivity_FormDevice_Item(Context _context)
    {
        super(_context);
        this.context = _context;
        init();
    }
    public MainActivity_FormDevice_Item(Context _context, AttributeSet attrs)
    {
        super(_context, attrs);
        this.context = _context;
        init();
    }
    
    private ImageView imageview_icon;
    private TextView textview_name;
    private TextView textview_deviceid;
    private ImageView imageview_dianlaing;
    private TextView textview_dingweishijian;
    private TextView textview_dingweididian;
    private void init()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceUtil.getLayoutId(context, "main_device_item"), this);
    	imageview_icon = (ImageView)findViewById(ResourceUtil.getId(context, "imageview_icon"));
    	textview_name = (TextView)findViewById(ResourceUtil.getId(context, "textview_name"));
    	textview_deviceid = (TextView)findViewById(ResourceUtil.getId(context, "textview_deviceid"));
    	imageview_dianlaing = (ImageView)findViewById(ResourceUtil.getId(context, "imageview_dianlaing"));
    	textview_dingweishijian = (TextView)findViewById(ResourceUtil.getId(context, "textview_dingweishijian"));
    	textview_dingweididian = (TextView)findViewById(ResourceUtil.getId(context, "textview_dingweididian"));
    	// Each row owns its own GeoCoder, and results come back through this view's listener
    	// methods. It is destroyed when the row leaves the window and created again when needed.
    	mSearch = GeoCoder.newInstance();
    	mSearch.setOnGetGeoCodeResultListener(this);
    }
    public Object getContent()
    {
    	return content;
    }
    public void setContent(WatchListEntity _content)
    {
    	content = _content;
    	if(content!=null)
    	{
    		// Prefixing "" turns a null name into the text "null", so only an empty name gets the
    		// default label.
    		String temp = ""+content.getDevname();
    		if(temp.length()<=0)
    		{
    			temp = context.getString(ResourceUtil.getStringId(context, "str_hubaoxing"));
    		}
    		textview_name.setText(temp);
    		textview_deviceid.setText("ID:"+content.getWatchId());

    		// A level that is missing or not a number leaves 0, and so shows the lowest icon.
    		int iElectricity = 0;
    		try
			{
				iElectricity = Integer.parseInt(""+content.getElectricity());
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
    		// The ranges are 0–5 for dianliang0, 6–15 for dianliang1, 16–30 for dianliang2, 31–70
    		// for dianliang3 and 71–100 for dianliang4; 42, for example, picks dianliang3. A value
    		// above 100 leaves the icon unchanged.
    		if(iElectricity<=5)
    		{
        		imageview_dianlaing.setImageResource(ResourceUtil.getDrawableId(context, "dianliang0"));
    		}
    		else if(iElectricity>5&&iElectricity<=15)
    		{
        		imageview_dianlaing.setImageResource(ResourceUtil.getDrawableId(context, "dianliang1"));
    		}
    		else if(iElectricity>15&&iElectricity<=30)
    		{
        		imageview_dianlaing.setImageResource(ResourceUtil.getDrawableId(context, "dianliang2"));
    		}
    		else if(iElectricity>30&&iElectricity<=70)
    		{
        		imageview_dianlaing.setImageResource(ResourceUtil.getDrawableId(context, "dianliang3"));
    		}
    		else if(iElectricity>70&&iElectricity<=100)
    		{
        		imageview_dianlaing.setImageResource(ResourceUtil.getDrawableId(context, "dianliang4"));
    		}
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            
            Log.d("devlog", "content.getCalcTime():"+content.getCalcTime());
            long lcc_time1 = 0;
    		// An empty fix time falls back to now minus the zone's raw offset, in seconds. With
    		// now at 1,000,000,000,000 ms and an offset of 28,800,000 ms, this gives 999,971,200.
    		// Any other value is parsed as seconds.
    		if("".equals(content.getCalcTime())){
            	Calendar calendar = Calendar.getInstance();
            	long unixTime= calendar.getTimeInMillis();
            	long timezone = TimeZone.getDefault().getRawOffset();
            	lcc_time1 = (unixTime-timezone)/1000;
            	Log.d("devlog", "lcc_time1 aaa:"+lcc_time1);
            }else{
            	lcc_time1 = Long.valueOf(content.getCalcTime());
            	Log.d("devlog", "lcc_time1 bbb:"+lcc_time1);
            }
            // Seconds are scaled to milliseconds and printed with the fixed pattern in the
            // device's default time zone.
            textview_dingweishijian.setText(""+format.format(new Date(lcc_time1 * 1000L)));
            textview_dingweididian.setText(""+content.getAddr());
    		
    		//main_default_head1: 手表默认头像
    		PrinoTroGlobal.DisplayImage(""+content.getHeadImage(), imageview_icon, ResourceUtil.getDrawableId(context, "main_default_head1"), 0);
    		
    	}
    }
    
  //### 百度地图API ###
    private GeoCoder mSearch = null;//搜索模块
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A null result or any error code ends the callback without changes.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            //错误！
            return;
        }
        // A locale country of CN or TW picks Chinese labels for the latitude and longitude text;
        // any other country gets English labels.
        if (getResources().getConfiguration().locale.getCountry().equals("CN") || getResources().getConfiguration().locale.getCountry().equals("TW")) {
            String strInfo = String.format("纬度：%f 经度：%f", result.getLocation().latitude, result.getLocation().longitude);
        } else {
            String strInfo = String.format("Latitude：%f Longitude：%f", result.getLocation().latitude, result.getLocation().longitude);
        }
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
        }
        onGetAddrResult(result);
	}
	/**
	 * Changes the address only when the result has a location and a non-blank address, so a failed
	 * lookup keeps the text set by setContent.
	 */
	public void onGetAddrResult(ReverseGeoCodeResult res) {
		if(res!=null)
		{
			LatLng ll = res.getLocation();
			if(ll!=null)
			{
				String strAddr = res.getAddress();
				if(!StringUtils.isBlank(strAddr))
				{
					content.setAddr(strAddr);
		            textview_dingweididian.setText(""+content.getAddr());
				}
			}
		}
	}
	/**
	 * Recreates the GeoCoder when detaching has destroyed it, so a reattached, reused row can
	 * still query. Results come back through onGetReverseGeoCodeResult.
	 */
	public void reverseGeoCode(ReverseGeoCodeOption arg0) {
		if(mSearch==null)
		{
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(this);
		}
		mSearch.reverseGeoCode(arg0);
	}
	/**
	 * Frees the GeoCoder when the row leaves the window. Setting it to null lets reverseGeoCode
	 * create a new one later.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(mSearch!=null)
		{
			mSearch.destroy();
			mSearch = null;
		}
	}
	/**
	 * Releases a GeoCoder still held when the object is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		if(mSearch!=null)
		{
			mSearch.destroy();
		}
		super.finalize();
	}
	
	/** 解析网址返回字串后， 解析地址字符串。
	 * @param latlng
	 */
	public void DoRequestGoogleReverse(String latlng)
	{
		// The query carries the coordinates as latlng, with sensor set to "false". The failure
		// callback only logs.
		RequestParams params = new RequestParams();
		params.add("latlng", latlng);
		params.add("sensor", "false");
		WPLTwitterRestClient.get(constant.Constants.SERVER_ADDRESS + "/maps/api/geocode/json", "", "", params, new TextHttpResponseHandler() {
			@Override public void onStart() {}
			@Override public void onFinish() {}
			@Override public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				TcLog.d(tag, "test onFailure" + responseString);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				// Parsing takes the text between the end of the formatted_address" key and the
				// first "geometry". Take a slice of : "Main St, X", then a newline and spaces,
				// then a quote. Dropping the first colon and the first quote, then cutting at the
				// last quote, the last comma and the last quote again, leaves Main St, X with its
				// leading spaces.
				if(!StringUtils.isBlank(responseString))
				{
					int start = responseString.indexOf("formatted_address\"");
					int end = responseString.indexOf("geometry");
					Log.d("devlog", responseString);
					Log.d("devlog", "start:%d" + start);
					Log.d("devlog", "end:%d" + end);
					// The slice is taken only when both markers are found.
					if(start<=responseString.length()&&start>=0&&end<=responseString.length()&&end>=0)
					{
						String address = responseString.substring(start + "formatted_address\"".length(), end);
						if(address!=null)
						{
							address = address.replaceFirst(":", "");
							address = address.replaceFirst("\"", "");
							int iEndPos = address.lastIndexOf("\"");
							address = address.substring(0, iEndPos);
							iEndPos = address.lastIndexOf(",");
							address = address.substring(0, iEndPos);
							iEndPos = address.lastIndexOf("\"");
							address = address.substring(0, iEndPos);
							
							// The address goes into the entity as well as the view, as
							// onGetAddrResult does.
							content.setAddr(address);
							textview_dingweididian.setText(""+address);
						}
					}
				}
			}
		});
	}
}
