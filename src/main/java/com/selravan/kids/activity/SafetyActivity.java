/*
 * Lists the safety fences of one terminal, taken from the "terminalid" extra, and lets the user
 * add, edit or delete them. A fence-list request goes out through NetUtils, and its reply arrives
 * on FencingListCallback. processFencingList then turns each fence description into a center and
 * size, refreshes the adapter and starts one reverse geocode per fence. Add and edit both open
 * SafetyEditActivity2 with request code 10086, and a 10087 result reloads the list. Every GeoCoder
 * created along the way is kept so that onDestroy can release it.
 */
package com.selravan.kids.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.utils.DistanceUtil;
import com.selravan.kids.R;
import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.BaseHandler;
import com.selravan.kids.extra.DateTimeFixer;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.net.FencingListParams;
import com.selravan.kids.extra.net.FencingListResult;
import com.selravan.kids.extra.view.PullRefreshListView;
import com.selravan.kids.view.WaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SafetyActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, OnItemLongClickListener {

	PullRefreshListView safetyListView;
	ImageView addButton;
	FencingListAdapter fencingAdapter;

	/**
	 * Fences shown by fencingAdapter; the click handlers read it by position, and
	 * processFencingList fills it in place.
	 */
	List<FencingListResult> fencingList;
	WaitDialog waitDialog;

	boolean refreshing;
	boolean destroyed;
	private TextView fencingCountText;
	private String terminalId;
	Context context;

	/**
	 * Receives the reply to requestFencingList; it is built with the activity, so it exists before
	 * onCreate sends the first request.
	 */
	private BaseHandler fencingListCallback = new FencingListCallback(this);

	// 围栏清除
	final String buildDeleteFencingJson(String relationid) {
		// Builds the delete request body from the user key, the given relation id and the command
		// deletefencingrelation; on a JSONException the stack trace is printed and null is
		// returned.
		String jsonContent = null;

		try {
			JSONObject js = new JSONObject();
			js.put("userkey", AppState.userKey);
			js.put("relationId", relationid);
			js.put("cmd", "deletefencingrelation");
			jsonContent = js.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonContent;
	}

	/**
	 * Binds the title bar, list and count views and creates waitDialog and the adapter; onCreate
	 * must call this before showing waitDialog, which stays null until then.
	 */
	private void initViews() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.title_bar_title_tv);
		title.setText("安全区域");
		safetyListView = (PullRefreshListView) findViewById(R.id.safety_listview);
		safetyListView.setCanRefresh(true);
		safetyListView.setPullRefreshListener(new SafetyRefreshListener(this));
		addButton = (ImageView) findViewById(R.id.title_bar_right_iv);
		addButton.setImageResource(R.drawable.selravan_selector_title_add_btn);
		addButton.setOnClickListener(this);

		fencingCountText = (TextView) findViewById(R.id.fencing_count_tv);
		waitDialog = new WaitDialog(this, R.style.selravan_wait_dialog);

		fencingAdapter = new FencingListAdapter(this, this);
		safetyListView.setAdapter(fencingAdapter);
		safetyListView.setOnItemClickListener(this);
		safetyListView.setOnItemLongClickListener(this);
	}

	/**
	 * Posts a fence-list query for the current user key and terminalId; the reply comes back on
	 * fencingListCallback, not here.
	 */
	final void requestFencingList() {
		FencingListParams params = new FencingListParams(AppState.userKey,
				terminalId);
		NetUtils.postRequest(fencingListCallback, params, this);
	}

	final void processFencingList() {
		// Does nothing until fencingList is set; each entry is rewritten in place, so rectangle
		// descriptions stay normalized afterwards.
		if (fencingList != null) {

			// 矩形还要转换：1中心点转换。2宽高转换。

			int size = 10 - fencingList.size();

			// Up to ten fences are allowed: with 7 fences the count shows 3 and the add button
			// stays visible, with 10 it shows 0 and the button is hidden.
			if (size > 0) {
				addButton.setVisibility(View.VISIBLE);
			} else {
				addButton.setVisibility(View.INVISIBLE);
			}

			fencingCountText.setText(size + "");

			for (FencingListResult frTemp : fencingList) {

				// Type 1 is a circle stored as lat,lng,radius with coordinates in millionths of a
				// degree, e.g. 31230416,121473701,500 gives center 31.230416, 121.473701 and
				// radius 500; any other type is read as a semicolon-separated point list.
				if (frTemp.fencingtype == 1) {

					String bean[] = frTemp.fencingdesc.split(",");
					frTemp.centerLat = (Double.valueOf(bean[0])) / 1E6;
					frTemp.centerLng = (Double.valueOf(bean[1])) / 1E6;
					frTemp.radius = Integer.parseInt(bean[2]);

				} else {

					frTemp.fencingdesc = DateTimeFixer
							.normalizeDesc(frTemp.fencingdesc);
					String bean[] = frTemp.fencingdesc.split(";");

					List<LatLng> boundList = new ArrayList<LatLng>();
					for (int i = 0; i < bean.length; i++) {
						// At least three points are needed, since points 0, 1 and 2 are used as
						// corners below.
						boundList.add(DateTimeFixer.parseLatLng(bean[i]));
					}

					// Center longitude is the midpoint of points 1 and 2, and center latitude the
					// midpoint of points 0 and 1.
					frTemp.centerLng = (boundList.get(1).longitude - boundList
							.get(2).longitude)
							/ 2.0 + boundList.get(2).longitude;
					frTemp.centerLat = (boundList.get(0).latitude - boundList
							.get(1).latitude)
							/ 2.0 + boundList.get(1).latitude;

					// Width is edge 1–2 and height edge 1–0 in metres, rounded to the nearest 10:
					// 1234 gives 123.4 + 0.5 = 123.9, cast to 123, times 10 = 1230; both are then
					// capped at 2000.
					frTemp.width = (int) (DistanceUtil.getDistance(
							boundList.get(1), boundList.get(2)) / 10 + 0.5) * 10;
					frTemp.height = (int) (DistanceUtil.getDistance(
							boundList.get(1), boundList.get(0)) / 10 + 0.5) * 10;
					frTemp.width = frTemp.width > 2000 ? 2000 : frTemp.width;
					frTemp.height = frTemp.height > 2000 ? 2000 : frTemp.height;
				}

			}
			// The list is refreshed before geocoding because addresses arrive later, one
			// asynchronous reply per fence.
			fencingAdapter.notifyDataSetChanged();

			for (int i = 0; i < fencingList.size(); i++) {
				getAddressResult(fencingList.get(i));
			}
		}
	}

	Handler handler = new SafetyHandler(this);

	private final List<GeoCoder> geoCoders = new ArrayList<GeoCoder>();

	/**
	 * Starts an asynchronous reverse geocode of the fence center; the listener gets the same entry
	 * so the address can be attached to it, and each GeoCoder is kept for release in onDestroy.
	 */
	public void getAddressResult(FencingListResult temp) {

		// 反地理编码获取围栏中心点的地址

		GeoCoder geoCoder = GeoCoder.newInstance();
		geoCoders.add(geoCoder);
		geoCoder.setOnGetGeoCodeResultListener(new ReverseGeoCodeListener(this, temp));
		ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(new LatLng(temp.centerLat, temp.centerLng));
		geoCoder.reverseGeoCode(reverseGeoCodeOption);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the editor started with request code 10086 returns result code 10087;
		// any other result leaves the list unchanged.
		if (requestCode == 10086
				&& resultCode == 10087) {
			waitDialog.show();
			requestFencingList();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_bar_left_iv) {
			finish();
		} else if (id == R.id.title_bar_right_iv) {
			// Opens the editor in add mode (intenttype 1) with an empty id, description and name,
			// the circle type and notice 3.
			Intent intent = new Intent(this, SafetyEditActivity2.class);
			intent.putExtra("terminalid", terminalId);
			intent.putExtra("intenttype", 1); // 1：添加；2：编辑
			intent.putExtra("fencingid", "");
			intent.putExtra("fencingdesc", "");
			intent.putExtra("fencingtype", 1); // 默认为圆形
			intent.putExtra("fencingname", "");
			intent.putExtra("notice", 3);
			startActivityForResult(intent,
					10086);
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		super.setContentView(R.layout.selravan_activity_safety);
		this.context = this;
		SessionManager.getInstance().register(this);
		// Read before the first request, because requestFencingList sends terminalId.
		terminalId = getIntent().getStringExtra("terminalid");
		initViews();
		waitDialog.show();
		requestFencingList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Releases every GeoCoder started by getAddressResult, including those whose reply has not
		// arrived.
		for (GeoCoder geoCoder : geoCoders) {
			geoCoder.destroy();
		}
		geoCoders.clear();
		SessionManager.getInstance().unregister(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(this, SafetyEditActivity2.class);
		// List positions are one ahead of fencingList indices, so position 1 maps to the first
		// fence; edit mode passes that fence's already-processed values.
		FencingListResult father = fencingList.get(arg2 - 1);
		intent.putExtra("terminalid", terminalId);
		intent.putExtra("intenttype", 2); // 1：添加；2：编辑
		intent.putExtra("fencingtype", father.fencingtype);
		intent.putExtra("fencingid", father.fencingid);
		intent.putExtra("fencingdesc", father.fencingdesc);
		intent.putExtra("fencingname", father.fencingname);
		intent.putExtra("notice", father.notice);

		startActivityForResult(intent,
				10086);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Uses the same position offset as onItemClick; the dialog gets the fence name and its
		// relationId, the value buildDeleteFencingJson takes.
		DeleteFencingDialog dialog = new DeleteFencingDialog(this, this,
				fencingList.get(arg2 - 1).fencingname, fencingList.get(arg2 - 1).relationId);
		dialog.show();
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

}
