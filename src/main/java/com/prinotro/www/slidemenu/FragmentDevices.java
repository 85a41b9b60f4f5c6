/*
 * Lists the devices held by the hosting SlideMenuMain, shows an empty-state prompt when that list
 * is empty, and runs three server flows. Tapping a row fetches one day of GPS data, stores it in
 * the activity and opens the map screen. The "add now" link opens an add popup whose OK sends a
 * check request, which opens one of two bind popups depending on the returned owner. Both bind
 * popups send the add request, whose success appends a row and asks the activity to reload the
 * list. Every request posts the logged-in user id with an empty token, and callbacks cast
 * getActivity() to SlideMenuMain.
 */
package com.prinotro.www.slidemenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.test.WPLTwitterRestClient;
import com.galverex.mytools.utils.MACRO;
import com.galverex.mytools.utils.ResourceUtil;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.TcLog;
import com.prinotro.www.PrinoTroGlobal;
import com.prinotro.www.act.CaptureActivity;
import com.prinotro.www.act.DeviceInfoEditActivity;
import com.prinotro.www.act.DeviceMapActivity;
import com.prinotro.www.act.SlideMenuMain;
import com.prinotro.www.bean.AddWatchEntity;
import com.prinotro.www.bean.CheckWatchEntity;
import com.prinotro.www.bean.DeviceGetGpsDataEntity;
import com.prinotro.www.bean.WatchListEntity;
import com.prinotro.www.item.MainActivity_FormDevice_Item;
import com.prinotro.www.view.AddDevicePopupWindow;
import com.prinotro.www.view.BindDevicePopupWindow;
import com.prinotro.www.view.BindDevicePopupWindow_1;

import constant.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.apache.http.Header;

/**
 * 设备管理
 * 
 */
public class FragmentDevices extends Fragment implements
        AddDevicePopupWindow.OnAddDevicePopupWindowClickListener,
        BindDevicePopupWindow_1.OnBindDevicePopupWindowClickListener_1,
        BindDevicePopupWindow.OnBindDevicePopupWindowClickListener {

    ListView mListView;
    View head;
    /**
     * Created in initView during onCreateView; updateDeviceList, notifyDataSetChanged,
     * getTotalItem and the add callback all dereference it, so they must not run before the view
     * is created.
     */
    MyAdapter adapter = null;
    View parentView;

    /**
     * Set by showAddDevicePopupWindow to the view that opened the popup; in this class it is read
     * only for logging.
     */
    View adddevice;
    private ImageView imageview_logo;

    private TextView textview_have_no_devices;
    private TextView textview_add_devices_now;

    String tag = FragmentDevices.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        parentView = inflater.inflate(
                ResourceUtil.getLayoutId(getActivity(), "reside_mydevice"),
                container, false);

        TcLog.d("FragmentDevices", "onCreateView");

        imageview_logo = (ImageView) parentView.findViewById(ResourceUtil.getId(
                getActivity(), "imageview_logo"));

        textview_have_no_devices = (TextView) parentView
                .findViewById(ResourceUtil.getId(getActivity(),
                        "textview_have_no_devices"));

        textview_add_devices_now = (TextView) parentView
                .findViewById(ResourceUtil.getId(getActivity(),
                        "textview_add_devices_now"));

        // 设置下划线
        textview_add_devices_now.getPaint().setFlags(
                Paint.UNDERLINE_TEXT_FLAG);

        // The empty-state views start hidden and are shown only by updateDeviceList, when the
        // activity returns a non-null but empty array.
        imageview_logo.setVisibility(View.GONE);
        textview_have_no_devices.setVisibility(View.GONE);
        textview_add_devices_now.setVisibility(View.GONE);

        textview_add_devices_now.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("devuser", "View:" + v);
                showAddDevicePopupWindow(v);
            }
        });

        // Order matters: initView creates and attaches the adapter that updateDeviceList then
        // fills.
        initView();
        updateDeviceList();
        return parentView;
    }

    private void initView() {
        mListView = (ListView) parentView.findViewById(ResourceUtil.getId(
                getActivity(), "main_qingjing_mylistview"));

        adapter = new MyAdapter(getActivity());
        mListView.setAdapter(adapter);
        mListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            final View view, final int position, long id) {
                        // Returning true consumes the long press, so no item click follows it.
                        return true;
                    }
                });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {
                // The row position is used directly as the index into the adapter's list, since no
                // header is added to the ListView.
                WatchListEntity obj = adapter.getItem(position);
                DoRequestDeviceGetGpsData(obj, new Date());
            }
        });
    }

    // 获取追踪数据
    private void DoRequestDeviceGetGpsData(final WatchListEntity obj,
            final Date date) {
        RequestParams params = new RequestParams();
        params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
        params.add("watchid", obj.getWatchId());
        params.add("token", "");
        // Builds a window covering the calendar day of date in the device's time zone, e.g. a tap
        // at 15:30 gives beginTime 00:00:00 and endTime 23:59:59 of that same day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Date beginTime = calendar.getTime();

        // Moving forward one day and back one second gives the last second of the day;
        // milliseconds are not cleared, but the division by 1000 below drops them.
        calendar.add(Calendar.DATE, 1);

        calendar.add(Calendar.SECOND, -1);

        Date endTime = calendar.getTime();

        if (date != null)
            params.add("bydate", "true");
        else
            params.add("bydate", "false");

        // The server receives Unix seconds as decimal strings.
        params.add("beginTime", "" + beginTime.getTime() / 1000);
        params.add("endTime", "" + endTime.getTime() / 1000);

        WPLTwitterRestClient.post(Constants.SERVER_ADDRESS
                + "/device/getGpsData.gz", "",
                "", params, new TextHttpResponseHandler() {

            // Each request opens the progress dialog here and closes it in onFinish. These
            // callbacks cast getActivity() to SlideMenuMain, so the fragment must be hosted by it;
            // once it is detached, the later callbacks do nothing.
            @Override
            public void onStart() {
                ((SlideMenuMain) getActivity()).startProgressDialog("");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String responseString) {
                // The response may arrive after the fragment is detached; without this check
                // getString and the casts below would fail.
                if (getActivity() == null) return;
                // responseString类型是String
                if (statusCode == 200 && !StringUtils.isBlank(responseString)) {
                    // If decoding fails, gpsData stays null, and that null is still handed to the
                    // activity before the screen launch.
                    DeviceGetGpsDataEntity[] gpsData = null;
                    try {
                        gpsData = JSON.decode(responseString,
                                DeviceGetGpsDataEntity[].class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ((SlideMenuMain) getActivity()).setGpsData(gpsData);

                    Intent myIntent = null;
                    // The map screen is opened only when setup info exists and its map type flag
                    // is true; otherwise nothing starts, even though the GPS data has already been
                    // stored.
                    if (PrinoTroGlobal.getSetupInfo() != null) {
                        if (PrinoTroGlobal.getSetupInfo().isMap_type()) {
                            myIntent = new Intent(getActivity(),
                                    DeviceMapActivity.class);
                        }

                        Bundle bundle = new Bundle();
                        // The target screen receives default module 0 and the tapped entity under
                        // "NORMAL_OBJ".
                        bundle.putInt(
                                MACRO.USER_MANAGER_DEFAULT_MODULE,
                                0);
                        bundle.putSerializable("NORMAL_OBJ", obj);

                        if (myIntent != null) {
                            myIntent.putExtras(bundle);
                            getActivity().startActivity(myIntent);
                        }
                    }

                } else {
                    Toast.makeText(
                            getActivity(),
                            getString(ResourceUtil.getStringId(getActivity(),
                                    "str_get_dev_data_fail")),
                            android.widget.Toast.LENGTH_SHORT).show();
                }
            }

            // Network failure is only logged; the user sees no message, and onFinish still closes
            // the dialog.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                // responseString类型是String
                TcLog.d(tag, "test onFailure" + responseString);
            }

            @Override
            public void onFinish() {
                if (getActivity() == null) return;
                ((SlideMenuMain) getActivity()).stopProgressDialog();
            }
        });
    }

    /**
     * Owns the row data list. addItem and clearData do not notify the ListView, so callers must
     * call notifyDataSetChanged after changing the data.
     */
    public class MyAdapter extends BaseAdapter {
        private Context context = null;

        private List<WatchListEntity> list = new ArrayList<WatchListEntity>();

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public final int getCount() {
            return list.size();
        }

        @Override
        public final WatchListEntity getItem(int position) {
            return list.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The id is simply the position, so ids are not stable when rows are replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused as they are. The cast below holds because this adapter
            // only ever creates MainActivity_FormDevice_Item rows.
            if (convertView == null) {
                convertView = new MainActivity_FormDevice_Item(context);
            }
            Log.d("devuser", "position:" + position);
            Log.d("devuser", "convertView:" + convertView);
            Log.d("devuser", "parent:" + parent);
            ((MainActivity_FormDevice_Item) convertView)
                    .setContent(list.get(position));

            // Requires getSetupInfo() to be non-null here, unlike the click handler, which checks
            // it. Each call starts a fresh address lookup for the row: through Baidu's
            // ReverseGeoCodeOption with the converted coordinates when the map type flag is true,
            // otherwise through the row's string-based request, so scrolling repeats the lookups.
            if (PrinoTroGlobal.getSetupInfo().isMap_type())
                ((MainActivity_FormDevice_Item) convertView)
                        .reverseGeoCode(new ReverseGeoCodeOption()
                                .location(list.get(position)
                                        .getConverterLatLon()));
            else {
                ((MainActivity_FormDevice_Item) convertView)
                .DoRequestGoogleReverse(list.get(position)
                        .getGoogleReverseString());
            }
            return convertView;
        }

        public void addItem(WatchListEntity obj) {
            list.add(obj);
        }

        public void clearData() {
            list.clear();
        }
    }

    /**
     * Redraws the list after the adapter's data has been changed from outside this class.
     */
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces all rows with the array held by SlideMenuMain. It returns quietly when the fragment
     * is detached, and when the array is null it leaves the current rows and the empty-state views
     * untouched.
     */
    public void updateDeviceList() {

        SlideMenuMain mainAct = (SlideMenuMain) getActivity();
        if (mainAct == null) {
            TcLog.d("FragmentDevices", "updateDeviceList mainAct == null");
            return;
        }
        WatchListEntity[] watchList = mainAct.getWatchListEntity();

        if (watchList != null) {
            adapter.clearData();
            for (int i = 0; i < watchList.length; i++) {
                adapter.addItem(watchList[i]);
            }
            adapter.notifyDataSetChanged();

            // An empty but non-null array is the only case that shows the "no devices" prompt and
            // the add link.
            if (watchList.length == 0) {
                imageview_logo.setVisibility(View.VISIBLE);
                textview_have_no_devices.setVisibility(View.VISIBLE);
                textview_add_devices_now.setVisibility(View.VISIBLE);

            } else {
                imageview_logo.setVisibility(View.GONE);
                textview_have_no_devices.setVisibility(View.GONE);
                textview_add_devices_now.setVisibility(View.GONE);
            }
        } else {
            TcLog.d("FragmentDevices", "updateDeviceList watchList == null");
        }
    }

    public int getTotalItem() {
        // Counts the rows in the adapter, which can include a row added by the add callback before
        // the activity's list is reloaded.
        return adapter.getCount();
    }

    protected void showAddDevicePopupWindow(View view) {
        // The view is kept in adddevice and also used as the anchor for the bottom-centered popup.
        adddevice=view;
        Log.d("devuser", "adddevice:"+adddevice);
        Log.d("devuser", "textview_:"+textview_add_devices_now);
        AddDevicePopupWindow menuWindow = new AddDevicePopupWindow(getActivity());
        // 监听菜单事件
        menuWindow.setOnAddDevicePopupWindowClickListener(this);
        // 显示窗口
        menuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    
    // 第二种菜单
    protected void showBindDevicePopupWindow_1(View view, String watchId,
            String name, String phone) {
        // 实例化menuWindow
        BindDevicePopupWindow_1 menuWindow = new BindDevicePopupWindow_1(
                getActivity());

        // 监听菜单事件
        menuWindow.setOnBindDevicePopupWindowClickListener(this);

        // The popup is filled with the device id and phone before it is shown; the name is passed
        // as an empty string by the check callback.
        menuWindow.setNamePhone(watchId, name, phone);
        // 显示窗口
        menuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Works like showBindDevicePopupWindow_1 but opens the other popup class; the check callback
     * picks between the two by owner.
     */
    protected void showBindDevicePopupWindow(View view, String watchId,
            String name, String phone) {
        // 实例化menuWindow
        BindDevicePopupWindow menuWindow = new BindDevicePopupWindow(
                getActivity());

        // 监听菜单事件
        menuWindow.setOnBindDevicePopupWindowClickListener(this);

        menuWindow.setNamePhone(watchId, name, phone);
        // 显示窗口
        menuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onAddDeviceClick(int viewID, String qr) {
        // View ids are compared with ids resolved by name at runtime. OK sends the entered code to
        // the check request in add mode (obj null); the QR image opens CaptureActivity with an
        // empty bundle; any other id is ignored.
        if (viewID == ResourceUtil.getId(getActivity(),
                "button_ok")) {
            DoRequestCheckwatch(qr, null);
        } else if (viewID == ResourceUtil.getId(getActivity(),
                "imageview_qr")) {
            Intent myIntent = new Intent(getActivity(), CaptureActivity.class);
            Bundle bundle = new Bundle();
            myIntent.putExtras(bundle);
            startActivity(myIntent);
        }
    }

    /**
     * obj selects the mode: null means adding the device whose id is watchId, and non-null means
     * opening the editor for an existing device. The mode decides both the failure message and
     * what happens on success.
     */
    public void DoRequestCheckwatch(final String watchId,
            final WatchListEntity obj) {
        RequestParams params = new RequestParams();
        params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
        params.add("watchId", watchId);
        params.add("token", "");
        WPLTwitterRestClient.post(Constants.SERVER_ADDRESS
                + "/user/checkwatch.gz", "",
                "", params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                ((SlideMenuMain) getActivity()).startProgressDialog("");
                Log.d("devuser", "DoRequestCheckwatch"+" "+"onStart");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String responseString) {
                if (getActivity() == null) return;
                // responseString类型是String
            	Log.d("devuser", "DoRequestCheckwatch"+" "+"onSuccess");
                if (statusCode == 200 && !StringUtils.isBlank(responseString)) {
                    CheckWatchEntity result = null;

                    try {
                        result = JSON.decode(responseString,
                                CheckWatchEntity.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A decode failure leaves result null and shows the failure toast for the
                    // current mode.
                    if (result == null) {
                        if (obj == null) {
                        	Log.d("devuser", "str_add_device_fail"+" "+"aaa"+" "+" responseString,"+responseString);
                            Toast.makeText(
                                    getActivity(),
                                    getString(ResourceUtil.getStringId(getActivity(),
                                            "str_add_device_fail")),
                                            android.widget.Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(
                                    getActivity(),
                                    getString(ResourceUtil.getStringId(getActivity(),
                                            "str_get_device_info_fail")),
                                            android.widget.Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // In edit mode the editor opens with the entity and its owner as
                        // "BIND_AUTHORITY"; the decoded result is only needed to be non-null.
                        if (obj != null) {
                        	Log.d("devuser", "DoRequestCheckwatch"+" "+"onSuccess"+" "+"if(obj != null)");
                            Intent myIntent = new Intent(getActivity(),
                                    DeviceInfoEditActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("NORMAL_OBJ", obj);
                            bundle.putString("BIND_AUTHORITY", obj.getOwner());

                            myIntent.putExtras(bundle);
                            getActivity().startActivity(myIntent);
                        } else {
                            // Owner exactly "0" opens BindDevicePopupWindow_1, and any other owner
                            // value opens BindDevicePopupWindow; both are anchored on the add link
                            // and filled with the returned phone.
                            if ("0".compareTo(result.getOwner()) == 0) {
                            	Log.d("devuser", "DoRequestCheckwatch"+" "+"onSuccess"+" "+"aaa");
                                 showBindDevicePopupWindow_1(
                                 textview_add_devices_now,
                                 watchId, "", result.getPhone());
                            }
                            else
                    		{
                            	Log.d("devuser", "DoRequestCheckwatch"+" "+"onSuccess"+" "+"bbb");
                                 showBindDevicePopupWindow(
                                 textview_add_devices_now,
                                 watchId, "",result.getPhone());
                    	}
                         }
                  }
                } else {
                	// A non-200 status or a blank body only logs; no toast is shown on this path.
                	Log.d("devuser", "DoRequestCheckwatch"+" "+"onSuccess"+" "+"return");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                // responseString类型是String
            	Log.d("devuser", "DoRequestCheckwatch"+" "+" "+"onFailure");
                TcLog.d(tag, "test onFailure" + responseString);
                // Logging runs even when detached, but the toast needs an attached activity.
                if (getActivity() == null) return;
                if (obj == null) {
                	Log.d("devuser", "str_add_device_fail"+" "+"bbb"+" "+" responseString,"+responseString);
                    Toast.makeText(
                            getActivity(),
                            getString(ResourceUtil.getStringId(getActivity(),
                                    "str_add_device_fail")),
                                    android.widget.Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            getActivity(),
                            getString(ResourceUtil.getStringId(getActivity(),
                                    "str_get_device_info_fail")),
                                    android.widget.Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                TcLog.d(tag, "test onFinish");
                Log.d("devuser", "DoRequestCheckwatch"+" "+" "+"onFinish");
                if (getActivity() == null) return;
                ((SlideMenuMain) getActivity()).stopProgressDialog();
            }
        });
    }

    /**
     * Registers watchId to the user with the password typed in a bind popup. On success it updates
     * the list locally and then triggers a full reload through the activity.
     */
    public void DoRequestAddWatch(final String watchId, final String password) {
        RequestParams params = new RequestParams();
        params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
        params.add("watchId", watchId);
        params.add("pwd", password);
        params.add("token", "");
        WPLTwitterRestClient.post(Constants.SERVER_ADDRESS
                + "/user/addwatch.gz", "",
                "", params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                ((SlideMenuMain) getActivity()).startProgressDialog("");
                Log.d("devuser", "DoRequestCheckwatch"+" "+" "+"onStart");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String responseString) {
                // responseString类型是String
            	Log.d("devuser", "DoRequestCheckwatch"+" "+" "+"onSuccess");
                if (getActivity() == null) return;
                // A non-200 status or a blank body ends here without any message to the user.
                if (statusCode == 200 && !StringUtils.isBlank(responseString)) {
                    AddWatchEntity result = null;

                    try {
                        result = JSON.decode(responseString, AddWatchEntity.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (result == null) {
                    	Log.d("devuser", "str_add_device_fail"+" "+"ccc"+" "+" responseString,"+responseString);
                        Toast.makeText(
                                getActivity(),
                                getString(ResourceUtil.getStringId(getActivity(),
                                        "str_add_device_fail")),
                                        android.widget.Toast.LENGTH_SHORT).show();
                    } else {
                        // The list is about to hold at least one row, so the empty-state prompt is
                        // hidden at once.
                        imageview_logo.setVisibility(View.GONE);
                        textview_have_no_devices.setVisibility(View.GONE);
                        textview_add_devices_now.setVisibility(View.GONE);

                        // A minimal entity holding only the owner and the id makes the device
                        // appear right away; the reload requested next supplies the full data.
                        WatchListEntity obj = new WatchListEntity();
                        obj.setOwner(result.getOwner());
                        obj.setWatchId(watchId);

                        adapter.addItem(obj);
                        adapter.notifyDataSetChanged();
                        ((SlideMenuMain)getActivity()).DoRequestGetwatchList(false);
                     
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                // responseString类型是String
                TcLog.d(tag, "test onFailure" + responseString);
               Log.d("devuser", "DoRequestCheckwatch"+" "+" "+"onFailure");
                Log.d("devuser", "str_add_device_fail"+" "+"ddd"+" "+" responseString,"+responseString);
                if (getActivity() == null) return;
                Toast.makeText(
                        getActivity(),
                        getString(ResourceUtil.getStringId(getActivity(),
                                "str_add_device_fail")),
                                android.widget.Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
            	 Log.d("devuser", "DoRequestCheckwatch"+" "+" "+"onFinish");
                if (getActivity() == null) return;
                ((SlideMenuMain) getActivity()).stopProgressDialog();
            }
        });
    }

	@Override
	public void onBindDeviceClick_1(String watchId, String name,
			String phone,String password) {
		  // Both bind popups lead to the same add request; the name and phone they pass back are
		  // not used.
		  DoRequestAddWatch(watchId, password);
	}

	@Override
	public void onBindDeviceClick(String watchId, String name,
			String phone,String password) {
		 DoRequestAddWatch(watchId, password);
	}
}
