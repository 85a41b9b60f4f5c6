/*
 * Shows a list of shops from the searchShops endpoint and lets the user run a keyword search
 * against the same endpoint. initView shows a loading dialog, builds mHandler and then calls
 * getFirst, whose worker thread posts the result back; the handler swaps it into listdata, which
 * backs bRankAdapter. The search button hides the header and opens a full-screen popup. A
 * non-blank keyword there starts search, and a non-empty result is handed to a separate result
 * screen. Tapping a row opens the detail screen for that row's p_id, and each handler branch
 * cancels the loading dialog.
 */
package com.dradalio.xiaoxin.found;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.BiddingRankAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.Area;
import com.dradalio.xiaoxin.model.BiddingRank;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BiddingRankActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Passed to both onPageStart and onPageEnd, so the analytics start and end events for this
	 * screen pair up under one key.
	 */
	private final String mPageName = "BiddingRankActivity";
	private ListView listview;
	private BiddingRankAdapter bRankAdapter = null;
	/**
	 * Shared with bRankAdapter and read by the item click listener. It is only changed inside
	 * mHandler, so it is only touched on the main thread.
	 */
	private ArrayList<BiddingRank> listdata = new ArrayList<BiddingRank>();
	private TextView search;
	/**
	 * Anchor view for the search popup; showAsDropDown places the popup below it.
	 */
	private View flag;
	private ImageView line2;
	private PopupWindow popupWindow;
	private RelativeLayout no_data;
	private View header;
	private RelativeLayout title_layout;
	private TextView title_string;
	private Button back;
	private PopupWindow areaPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_biddingrank);
		findViewById();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_setting_black:
			finish();
			break;
		case R.id.search:
			header.setVisibility(View.GONE);
			showPopupWindow();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		listview = (ListView) findViewById(R.id.biddingrank_list);
		search = (TextView) findViewById(R.id.search);
		flag = findViewById(R.id.flag);
		line2 = (ImageView) findViewById(R.id.line2);
		no_data = (RelativeLayout) findViewById(R.id.no_data);
		header = findViewById(R.id.header);
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		title_string = (TextView) findViewById(R.id.title_string);
		back = (Button) findViewById(R.id.set_setting_black);
	}

	@Override
	protected void initView() {
		// The dialog stays up until mHandler handles message 1, 2 or 3, and each of those branches
		// cancels it.
		DialogManager.getInstance().createLoadingDialog(BiddingRankActivity.this, "加载中...").show();
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		title_layout.setVisibility(View.VISIBLE);
		title_string.setText("附近");
		search.setOnClickListener(this);
		bRankAdapter = new BiddingRankAdapter(this, listdata);
		listview.setAdapter(bRankAdapter);
		// This is created on the main thread, so UI changes from the worker threads go through it.
		// Message 1 carries the loaded list in msg.obj, 2 means the request returned null, and 3 carries
		// search results in msg.obj.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// getFirst sends the loaded list in msg.obj, and it replaces listdata here. An
					// empty result still refreshes the adapter, so no old rows stay on screen, and
					// then it shows a toast.
					listdata.clear();
					listdata.addAll((ArrayList<BiddingRank>) msg.obj);
					if (listdata.size() > 0) {
						bRankAdapter.notifyDataSetChanged();
					} else {
						listdata.clear();
						bRankAdapter.notifyDataSetChanged();
						CommonTools.showToast(BiddingRankActivity.this, "没有找到相应的数据");
					}
					DialogManager.getInstance().cancelDialog();
					break;
				case 2:
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(BiddingRankActivity.this,
							R.string.fail_to_request);
					no_data.setVisibility(View.VISIBLE);
					break;
					
				case 3://搜索结果
					ArrayList<BiddingRank> data = (ArrayList<BiddingRank>) msg.obj;
					if(data.size()>0){
						Bundle bundle = new Bundle();
						bundle.putSerializable("list", data);
						openActivity(BiddingRankSearchResultActivity.class, bundle);
					}else{
						CommonTools.showToast(BiddingRankActivity.this, "没有找到相应的数据");
					}
					DialogManager.getInstance().cancelDialog();
					break;

				default:
					break;
				}
			}
		};
		// Must run after mHandler is assigned above, because the worker thread posts its result to
		// mHandler.
		getFirst();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The click position indexes listdata directly, which matches the rows because the
				// adapter was built over this same list.
				bundle.putString("shopId", listdata.get(position).p_id);
				openActivity(BiddingRankDescActivity.class, bundle);
			}
		});
	}

	/**
	 * Sends provinceId, cityId and areaId as empty strings along with the stored token and uid. A
	 * null result becomes message 2, and any list, even an empty one, becomes message 1. A
	 * JSONException can only come from put; it is printed and no message is sent.
	 */
	public void getFirst() {
		new Thread() {

			@Override
			public void run() {
				try {
					String UrlApi = Global.UrlApi + "api/v2/shops/searchShops";
					JSONObject obj = new JSONObject();
					obj.put("provinceId", "");
					obj.put("cityId", "");
					obj.put("areaId", "");
					ArrayList<BiddingRank> data = JsonUtil.getBiddingRank(
							UrlApi, obj.toString(), UserPreference
									.getInstance(BiddingRankActivity.this)
									.getToken(), UserPreference.getInstance(
									BiddingRankActivity.this).getUid());
					if (data == null) {
						mHandler.sendEmptyMessage(2);
					} else {
						// The handler replaces the list rather than appending, so repeated loads
						// don't duplicate rows.
						mHandler.obtainMessage(1, data).sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The popup and its views are built once on first use, and later calls just show the same
	 * instance again. The dismiss listener restores the header that onClick hid before calling
	 * this.
	 */
	public void showPopupWindow() {
		if (popupWindow == null) {
			View view = getLayoutInflater().inflate(R.layout.layout_search_head,
					null);
			ImageView iv = (ImageView) view.findViewById(R.id.search);
			final EditText et = (EditText) view.findViewById(R.id.et_search);
			final RelativeLayout re = (RelativeLayout) view.findViewById(R.id.re);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The keyword is trimmed before the check, so input such as "   " becomes ""
					// and gives a toast instead of a request.
					if (et.getText().toString().trim().equals("")) {
						CommonTools.showToast(BiddingRankActivity.this,
								"请输入关键字！");
					} else {
						search(et.getText().toString().trim());
					}
				}

			});
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On ACTION_DOWN the touch point is tested against the rectangle of re, taken
					// from getLocationInWindow plus its width and height. A touch outside that box
					// dismisses the popup. Returning false leaves the event free for the child
					// views.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						int[] l = new int[2];
						re.getLocationInWindow(l);
						int left = l[0];
						int top = l[1];
						int bottom = top + re.getHeight();
						int right = left + re.getWidth();
						if (event.getX() > left && event.getX() < right
								&& event.getY() > top && event.getY() < bottom) {

						} else {
							popupWindow.dismiss();
						}
					}
					return false;
				}
			});
			popupWindow = new PopupWindow(this);
			// A non-null background is set along with outside-touchable, which is the usual
			// PopupWindow setup for dismissing on outside touches and the back key.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setContentView(view);
			popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					header.setVisibility(View.VISIBLE);
				}
			});
		}
		// The popup is full screen and anchored under flag with no offset.
		popupWindow.showAsDropDown(flag, 0, 0);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
	    // toggleSoftInput flips the keyboard's state, which brings it up for the search field when
	    // it is hidden.
	    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	    popupWindow.update();
	}

	/**
	 * Shows the "searching" dialog on the calling thread, then sends only the "keys" field to the
	 * same endpoint on a worker thread. A null result is message 2, and anything else is message 3
	 * with the list in obj.
	 */
	public void search(final String key) {
		DialogManager.getInstance().createLoadingDialog(BiddingRankActivity.this, "搜索中...").show();
		new Thread() {
			@Override
			public void run() {
				try {
					String UrlApi = Global.UrlApi + "api/v2/shops/searchShops";
					JSONObject obj = new JSONObject();
					obj.put("keys", key);
					ArrayList<BiddingRank> data = JsonUtil.getBiddingRank(UrlApi, obj.toString(), UserPreference.getInstance(BiddingRankActivity.this).getToken(), UserPreference.getInstance(BiddingRankActivity.this).getUid());
					if (data == null) {
						mHandler.sendEmptyMessage(2);
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = 3;
						msg.obj = data;
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); 
		MobclickAgent.onResume(this);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * Adapter over Area items that shows each provinceName and highlights the row at index.
	 */
	class MyAdapter extends ArrayAdapter<Area> {
		public MyAdapter(Context context, int resource, List<Area> objects) {
			super(context, resource, objects);
		}

		@Override
		public Area getItem(int position) {
			return super.getItem(position);
		}

		/**
		 * -1 means no row is highlighted, since positions start at 0.
		 */
		private int index = -1;

		public void setIndex(int index) {
			this.index = index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder caches the TextView on the tag, so recycled rows skip findViewById.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.layout_area_popupwindow_item, null);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(getItem(position).provinceName);
			// Both branches set the background because a recycled view may still carry the
			// highlight from another position.
			if (index == position)
				convertView.setBackgroundResource(R.color.lighter_grey);
			else
				convertView.setBackgroundResource(android.R.color.transparent);
			return convertView;
		}

		class ViewHolder {
			TextView text;
		}
	}
}
