/*
 * Backs the right-hand slide menu: it lists the user's devices in a ListView through the inner
 * MyAdapter and runs the add, bind, open and delete flows against the server. Tapping button_right
 * opens AddDevicePopupWindow, whose OK path calls DoRequestCheckwatch with a null entity; the
 * reply picks one of two bind popups, and either popup's confirm calls DoRequestAddWatch. Tapping
 * a row calls DoRequestCheckwatch with that row's entity to open DeviceInfoEditActivity, and a
 * confirmed long press calls DoRequestUserDelWatch. Each request shows and hides the host's
 * progress dialog, and a successful add or delete changes the adapter locally, then asks
 * SlideMenuMain to fetch the list again. The adapter is built in onCreateView, so the public
 * update methods depend on the view having been created first.
 */
package com.prinotro.www.slidemenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.test.WPLTwitterRestClient;
import com.galverex.mytools.utils.ResourceUtil;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.TcLog;
import com.prinotro.www.PrinoTroGlobal;
import com.prinotro.www.act.CaptureActivity;
import com.prinotro.www.act.DeviceInfoEditActivity;
import com.prinotro.www.act.SlideMenuMain;
import com.prinotro.www.bean.AddWatchEntity;
import com.prinotro.www.bean.CheckWatchEntity;
import com.prinotro.www.bean.WatchListEntity;
import com.prinotro.www.item.MainActivity_FormDeviceMgr_Item;
import com.prinotro.www.view.AddDevicePopupWindow;
import com.prinotro.www.view.BindDevicePopupWindow;
import com.prinotro.www.view.BindDevicePopupWindow_1;

import constant.Constants;

import java.util.ArrayList;
import java.util.List;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.apache.http.Header;

public class RightSlidingMenuFragment extends Fragment implements AddDevicePopupWindow.OnAddDevicePopupWindowClickListener,
		BindDevicePopupWindow_1.OnBindDevicePopupWindowClickListener_1, BindDevicePopupWindow.OnBindDevicePopupWindowClickListener {
	
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
	 * after destruction; it holds whichever instance was created last.
	 */
	private static RightSlidingMenuFragment instance = null;
	String  tag = RightSlidingMenuFragment.class.getSimpleName();
	Button button_right;
	ListView mListView;
	View head;
	MyAdapter adapter = null;
	String watchId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}
	
	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}
	public static RightSlidingMenuFragment getInstance(){
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		// Layouts and view ids are resolved by name at runtime through ResourceUtil rather than
		// through generated resource constants.
		View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "slm_main_rigth_fragment"), container, false);
		button_right = (Button) view.findViewById(ResourceUtil.getId(getActivity(), "button_right"));
		button_right.setOnClickListener(mClickListener);
		
		mListView = (ListView) view.findViewById(ResourceUtil.getId(getActivity(), "mylistview"));
		adapter = new MyAdapter(getActivity());
		mListView.setAdapter(adapter);

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// getItem indexes the list directly, so the null check only guards against a null
				// entry stored in the list.
				final WatchListEntity obj = adapter.getItem(position);
				if(obj != null){
				// The positive button is labelled cancel and does nothing, while the negative
				// button is labelled ok and runs the delete, so the labels, not the button roles,
				// decide what each button does.
				new AlertDialog.Builder(getActivity())
						.setTitle(getString(ResourceUtil.getStringId(getActivity(), "str_prompt")))
						.setMessage(getString(ResourceUtil.getStringId(getActivity(), "str_delete_device")))
						.setPositiveButton(getString(ResourceUtil.getStringId(getActivity(), "str_cancel")), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							
							}
						})
						.setNegativeButton(getString(ResourceUtil.getStringId(getActivity(), "str_ok")), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								DoRequestUserDelWatch(obj);
							}
						}).show();
				}
				// Returning true consumes the long press, so the item click listener below does
				// not also fire for it.
				return true;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				WatchListEntity obj =  adapter.getItem(position);
				if(obj != null){
					// Passing the row's entity, not null, makes DoRequestCheckwatch take the
					// open-existing-device branch instead of the add-new-device branch.
					DoRequestCheckwatch(obj.getWatchId(),obj);
				}
			}});
		return view;
	}
	/**
	 * Updates the first entry whose watchId matches, editing the adapter's live list in place.
	 * watchId must not be null because compareTo is called on it. The adapter is notified even
	 * when nothing matched.
	 */
	public void updateHeadImage(String watchId,String filePath){
		List<WatchListEntity> list = adapter.getList();
		if(list != null){
			for(int i=0;i<list.size();i++){
				if(list.get(i) != null && watchId.compareTo(list.get(i).getWatchId())==0){
					list.get(i).setHeadImage(filePath);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Rebuilds the rows from the host's array. A null array keeps the current rows, while an empty
	 * array clears them. getActivity is null while the fragment is detached, so nothing runs then.
	 */
	public void updateDeviceList(){
		if((SlideMenuMain) getActivity() != null){
		WatchListEntity[] watchList = ((SlideMenuMain) getActivity()).getWatchListEntity();
		if(watchList !=null){
			adapter.clearData();
			for(int i=0;i<watchList.length;i++){
				adapter.addItem(watchList[i]);
			}
			adapter.notifyDataSetChanged();
		}
		}
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The listener acts only on button_right and ignores any other view it is attached to.
			if (v == button_right) {
				 showAddDevicePopupWindow(v);
			}
		}
	};
	protected void showAddDevicePopupWindow(View view) {
		AddDevicePopupWindow menuWindow = new AddDevicePopupWindow(getActivity());
		menuWindow.setOnAddDevicePopupWindowClickListener(this);
		menuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	@Override
	public void onAddDeviceClick(int viewID,String qr) {
		// Ids are resolved by name and compared with the clicked view. button_ok checks the typed
		// code as a new device (null entity), and imageview_qr starts CaptureActivity with an
		// empty bundle.
		if(viewID == ResourceUtil.getId(getActivity(), "button_ok")){
			DoRequestCheckwatch(qr,null);
		}else if(viewID == ResourceUtil.getId(getActivity(), "imageview_qr")){
			Intent myIntent = new Intent(getActivity(), CaptureActivity.class);
			Bundle bundle = new Bundle();
			myIntent.putExtras(bundle);
			startActivity(myIntent);
		}
	}
	
	/**
	 * Shown when the check reply's owner is "0". It prefills the watch id and phone and reports
	 * back through onBindDeviceClick_1.
	 */
	protected void showBindDevicePopupWindow_1(View view,String watchId,String name,String phone) {
		BindDevicePopupWindow_1 menuWindow = new BindDevicePopupWindow_1(getActivity());
		menuWindow.setOnBindDevicePopupWindowClickListener(this);
		menuWindow.setNamePhone(watchId, name, phone);
		menuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	@Override
	public void onBindDeviceClick_1(String watchId,String name,String phone,String password) {
		DoRequestAddWatch(watchId,password);
	}
	/**
	 * Shown for any owner value other than "0"; its confirm reaches the same add request as the
	 * other popup.
	 */
	protected void showBindDevicePopupWindow(View view,String watchId,String name,String phone) {
		BindDevicePopupWindow menuWindow = new BindDevicePopupWindow(getActivity());
		menuWindow.setOnBindDevicePopupWindowClickListener(this);
		menuWindow.setNamePhone(watchId, name, phone);
		menuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	@Override
	public void onBindDeviceClick(String watchId,String name,String phone,String password) {
		DoRequestAddWatch(watchId,password);
	}

	/**
	 * Posts userid and watchId to the delete endpoint. On status 200 it removes obj from the
	 * adapter at once and then has the host reload the list. Any other success status, or a
	 * failure, shows the delete-failed toast.
	 */
	public void DoRequestUserDelWatch(final WatchListEntity obj) {
		RequestParams params = new RequestParams();
		params.add("userid",PrinoTroGlobal.getLoginResult().getUserid());
		params.add("watchId", obj.getWatchId());
		params.add("token", "");

		WPLTwitterRestClient.post(Constants.SERVER_ADDRESS + "/user/delwatch.gz", "", "",
				params, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// Responses can arrive after the fragment has been detached. Returning
						// when getActivity is null avoids toasts and host casts without an
						// activity.
						if (getActivity() == null) return;
						if (statusCode == 200) {
							Toast.makeText(getActivity(), getString(ResourceUtil.getStringId(getActivity(), "str_delete_device_succ")), Toast.LENGTH_SHORT).show();
							// Removal goes through the list's equals, and obj is the very instance
							// taken from the list in the long-press handler.
							adapter.delItem(obj);
							adapter.notifyDataSetChanged();
							((SlideMenuMain)getActivity()).DoRequestGetwatchList(false);
						}else{
							Toast.makeText(getActivity(), getString(ResourceUtil.getStringId(getActivity(), "str_delete_device_fail")), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						if (getActivity() == null) return;
						TcLog.d(tag, "test onFailure" + responseString);
						Toast.makeText(getActivity(), getString(ResourceUtil.getStringId(getActivity(), "str_delete_device_fail")), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						if (getActivity() == null) return;
						((SlideMenuMain) getActivity()).stopProgressDialog();
					}

					@Override
					public void onStart() {
						((SlideMenuMain) getActivity()).startProgressDialog("");
					}
				});
	}

	// obj is null when a new device is being added, otherwise it is the listed device to open
	public void DoRequestCheckwatch(final String watchId,final WatchListEntity obj) {
		// Sends userid and watchId to the check endpoint. What happens next depends on whether obj
		// is null: a new device leads to a bind popup, and a listed device leads to its edit
		// screen.
		RequestParams params = new RequestParams();
		params.add("userid",PrinoTroGlobal.getLoginResult().getUserid());
		params.add("watchId", watchId);
		params.add("token", "");

		WPLTwitterRestClient.post(Constants.SERVER_ADDRESS + "/user/checkwatch.gz", "", "",
				params, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						if (getActivity() == null) return;
						// A 200 reply with a blank body is ignored without a message; only
						// onFinish closes the progress dialog.
						if (statusCode == 200 && !StringUtils.isBlank(responseString)) {
							CheckWatchEntity result = null;
							try {
								// A decoding error is printed and leaves result null, so the code
								// falls into the failure toast below.
								result = JSON.decode(responseString, CheckWatchEntity.class);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The failure toast wording depends on the flow: add-device failure
							// when adding, device-info failure when opening a listed device.
							if (result == null) {
								if(obj == null){
									Toast.makeText(getActivity(), getString(ResourceUtil.getStringId(getActivity(), "str_add_device_fail")), Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(getActivity(), getString(ResourceUtil.getStringId(getActivity(), "str_get_device_info_fail")), Toast.LENGTH_SHORT).show();
								}
							}else{
								// For a listed device, the edit screen receives the local entity
								// and its owner as BIND_AUTHORITY; the decoded reply is used only
								// to confirm that the check succeeded.
								if(obj != null){
									Intent myIntent = new Intent(getActivity(), DeviceInfoEditActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("NORMAL_OBJ", obj);
									bundle.putString("BIND_AUTHORITY", obj.getOwner());
									myIntent.putExtras(bundle);
									getActivity().startActivity(myIntent);
								}else{
									// For a new device the reply's owner picks the popup: an owner
									// of "0" opens BindDevicePopupWindow_1, and an owner of "1"
									// opens BindDevicePopupWindow. Both are anchored at
									// button_right with an empty name and the reply's phone.
									if("0".compareTo(result.getOwner()) == 0){
										showBindDevicePopupWindow_1(button_right,watchId,"",result.getPhone());
									}else{
										showBindDevicePopupWindow(button_right,watchId,"",result.getPhone());
									}

								}
							}
							
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,	String responseString, Throwable throwable) {
						if (getActivity() == null) return;
						TcLog.d(tag, "test onFailure" + responseString);
						// A failed check for a new device shows a dialog whose two buttons only
						// dismiss it. A listed device gets a toast instead.
						if(obj == null){
							Log.d("devtester", "str_add_device_fail fff  responseString,"+responseString);
							new AlertDialog.Builder(getActivity()).setTitle(getString(ResourceUtil.getStringId(getActivity(), "str_add_device_fail_title")))
							.setMessage(getString(ResourceUtil.getStringId(getActivity(), "str_add_device_fail_information")))
							.setPositiveButton(getString(ResourceUtil.getStringId(getActivity(), "str_cancel")), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

								}
							})
							.setNegativeButton(getString(ResourceUtil.getStringId(getActivity(), "str_ok")), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									
								}
							}).show();
						}else{
							Toast.makeText(getActivity(), getString(ResourceUtil.getStringId(getActivity(), "str_get_device_info_fail")), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFinish() {
						// Logged before the detach check, so the finish is recorded even when the
						// fragment is gone.
						TcLog.d(tag, "test onFinish");
						if (getActivity() == null) return;
						((SlideMenuMain) getActivity()).stopProgressDialog();
					}

					@Override
					public void onStart() {
						((SlideMenuMain) getActivity()).startProgressDialog("");
					}
				});
	}

	/**
	 * Posts userid, watchId and the password as pwd. On a decodable 200 reply it appends a local
	 * entry and asks the host to reload the list.
	 */
	public void DoRequestAddWatch(final String watchId,String password) {
		RequestParams params = new RequestParams();
		params.add("userid",PrinoTroGlobal.getLoginResult().getUserid());
		params.add("watchId", watchId);
		params.add("pwd", password);
		params.add("token", "");

		WPLTwitterRestClient.post(Constants.SERVER_ADDRESS + "/user/addwatch.gz", "", "",
				params, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,	String responseString) {
						if (getActivity() == null) return;
						Log.d(tag, "onSuccess  responseString,"+responseString);
						Log.d(tag, "onSuccess  statusCode,"+statusCode);
						// A 200 reply with a blank body changes nothing and shows no message.
						if (statusCode == 200 && !StringUtils.isBlank(responseString)) {
							AddWatchEntity result = null;
							try {
								result = JSON.decode(responseString,AddWatchEntity.class);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (result == null) {
								Log.d(tag, "result null  responseString,"+responseString);
								Toast.makeText(getActivity(), getString(ResourceUtil.getStringId(getActivity(),"str_add_device_fail")), Toast.LENGTH_LONG).show();
							}else{
								// The locally built entry holds only the reply's owner and the
								// given watchId, so any other fields stay at their defaults in
								// this row.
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
					public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
						if (getActivity() == null) return;
						
						TcLog.d(tag, "test onFailure" + responseString);
						Log.d(tag, "str_add_device_fail hhh  responseString,"+responseString);
						// The failure message is "add failed" plus a reason. A body containing
						// "Password error" adds the password-error text; anything else, including
						// a null body, adds the check-network text.
						if(responseString != null && responseString.contains("Password error")){
							Toast.makeText(getActivity(), getString(ResourceUtil.getStringId(getActivity(),
									"str_add_device_fail"))+getString(ResourceUtil.getStringId(getActivity(), "str_password_error")), Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(getActivity(), getString(ResourceUtil.getStringId(getActivity(),
									"str_add_device_fail"))+getString(ResourceUtil.getStringId(getActivity(), "str_please_check_network")), Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFinish() {
						if (getActivity() == null) return;
						((SlideMenuMain) getActivity()).stopProgressDialog();
					}

					@Override
					public void onStart() {
						((SlideMenuMain) getActivity()).startProgressDialog("");
					}
				});
	}
	
	
	/**
	 * Holds the device rows in a list that this fragment owns. addItem, delItem, clearData and
	 * direct edits through getList do not refresh the view, so callers follow them with
	 * notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter {

		private Context context = null;
		private List<WatchListEntity> list = new ArrayList<WatchListEntity>();

		public MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public View getView(final int position,  View convertView, final ViewGroup parent) {
			// A new row view is created only when there is no view to recycle. The cast below
			// holds because this adapter only ever creates MainActivity_FormDeviceMgr_Item views.
			if (convertView == null) {
				convertView = new MainActivity_FormDeviceMgr_Item(
						this.context);
			}
			MainActivity_FormDeviceMgr_Item item = (MainActivity_FormDeviceMgr_Item)convertView;
			item.setContent(list.get(position));
			return item;
		}

		/**
		 * Returns the live list rather than a copy, which lets updateHeadImage edit entries in
		 * place.
		 */
		public List<WatchListEntity> getList() {
			return list;
		}

		/**
		 * The new list must not be null, since getCount and getItem call it directly.
		 */
		public void setList(List<WatchListEntity> list) {
			this.list = list;
		}


		@Override
		public final int getCount() {
			return this.list.size();
		}
	
		@Override
		public final WatchListEntity getItem(int position) {
			return this.list.get(position);
		}
		
		public void addItem(WatchListEntity obj){
			this.list.add(obj);
		}
		public void delItem(WatchListEntity obj){
			// List.remove(Object) drops only the first entry equal to obj and does nothing if none
			// is equal.
			this.list.remove(obj);
		}
		public void clearData(){
			this.list.clear();
		}

		@Override
		public final long getItemId(int position) {
			// The id is just the position, so a row's id changes when rows before it are added or
			// removed.
			return position;
		}
	}
}
