/*
 * Shows the clue list for one missing-person record and lets the user post a new clue with up to
 * three pictures. The record comes from the static AntiLostDescActivity.lostinfo. The list loads
 * once on first visibility through lazyLoad. Pull-to-refresh then fetches entries relative to
 * maxcode, the code of the first entry, and the footer fetches entries relative to mincode, the
 * code of the last. Posting uploads each chosen picture in turn through upload, gathers the
 * returned URLs, then sendClue posts the text with them and reloads the list. Picture choice lives
 * in the static Bimp fields: drr holds paths, bmp holds decoded bitmaps, and max is the count of
 * paths already decoded.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.AntiLostMyClueAdapter;
import com.dradalio.xiaoxin.adapter.ImageGridAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.Clue;
import com.dradalio.xiaoxin.model.LostInfo;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.Bimp;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.FileUtils;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.dradalio.xiaoxin.view.NoScrollGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the face and send buttons and for the three buttons of the
 * picture-source popup, so every click is routed through the one onClick switch.
 */
public class AntiLostDescClueFragment extends LazyLoadBaseFragment implements View.OnClickListener {
	
	/**
	 * Kept across onCreateView calls so the layout is inflated and initialized only once per
	 * fragment instance.
	 */
	private View mainview; 
	private Button cricle_face_btn;
	private Button btn_send;
	private EditText et_content;
	private NoScrollGridView noScrollgridview;
	/**
	 * Rebuilt each time the picture panel is opened; onResume reuses the last one to pick up
	 * pictures chosen in other screens.
	 */
	private GridAdapter adapter;
	private PopupWindow popupWindow;
	/**
	 * Request code that onActivityResult matches to recognise the camera's reply.
	 */
	private static final int TAKE_PICTURE = 0;
	/**
	 * File path the camera was asked to write; onActivityResult adds it to Bimp.drr only when
	 * non-empty.
	 */
	private String path = "";
	/**
	 * Accumulates uploaded picture URLs, each followed by ";", across the chained upload calls of
	 * one send.
	 */
	private StringBuffer stringBuffer;
	private String[] pics;
	/**
	 * Index into Bimp.drr of the picture currently being uploaded; reset to 0 at the start of each
	 * send.
	 */
	private int k = 0;
	private View bar;
	View nodata_layout;
	
	private CustomListView list;
	private ArrayList<Clue> arrayList;
	private AntiLostMyClueAdapter myClueAdapter;
	
	private String pid = "";
	private String uid = "";
	
	/**
	 * Code of the last (oldest) list entry, sent as index when the footer loads more; 0 until the
	 * first page arrives.
	 */
	private int mincode = 0;
	/**
	 * Code of the first list entry, sent as index on pull-to-refresh.
	 */
	private int maxcode = 0;
	
	private LostInfo lostInfo = new LostInfo();
	
	/**
	 * True while the picture grid is shown; toggled by the face button and cleared when the list
	 * is touched.
	 */
	private Boolean flag = false;
	
	/**
	 * Load-more footer, added by addFoot and removed after every footer load finishes.
	 */
	private View footer;
	
	private Camera camera;
	
	private ImageGridAdapter imageGridAdapter;
	
	/**
	 * isPrepared says views exist; mHasLoadedOnce stops lazyLoad from fetching the first page
	 * twice.
	 */
	private boolean isPrepared = false;
	private boolean mHasLoadedOnce = false;
	private final String mPageName = "AntiLostDescClueFragment";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registers the host activity with the app-wide AppManager.
		AppManager.getInstance().addActivity(this.getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if(mainview == null)
		{
			mainview = inflater.inflate(R.layout.antilostdesc_clue, container, false);
			// Views must be bound before isPrepared is set, because lazyLoad then calls initData,
			// which touches bar, list and nodata_layout.
			initialize(mainview, savedInstanceState);
			isPrepared = true;
			lazyLoad();
		}
		// A cached view may still be attached to the container of an earlier onCreateView; Android
		// lets a view have only one parent, so it is detached before being returned.
		ViewGroup p = (ViewGroup)mainview.getParent(); 
		if(p != null)
		{
			p.removeView(mainview);
		}
		return mainview;
	}
	
	private void initialize(View view, Bundle savedInstanceState)
	{
		// Needs AntiLostDescActivity.lostinfo to be filled before this view is created; its id
		// becomes pid, which every list request sends.
		lostInfo = AntiLostDescActivity.lostinfo;
		pid = lostInfo.id;
		arrayList = new ArrayList<Clue>();
		myClueAdapter = new AntiLostMyClueAdapter(getActivity(), arrayList);
		
		list = (CustomListView)view.findViewById(R.id.list);
		list.setOnFootLoadingListener(new MyFoodListener());
		list.setAdapter(myClueAdapter);
		cricle_face_btn = (Button)view.findViewById(R.id.cricle_face_btn);
		cricle_face_btn.setOnClickListener(this);
		
		et_content = (EditText)view.findViewById(R.id.et_content);
		btn_send = (Button)view.findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		UserPreference userPreference = UserPreference.getInstance(getActivity());
		uid = userPreference.getUid();
		noScrollgridview = (NoScrollGridView) view.findViewById(R.id.noScrollgridview);
		bar = view.findViewById(R.id.bar);
		nodata_layout = view.findViewById(R.id.nodata_layout);
		
		et_content.setOnClickListener(this);
		
		// Touching the list hides the keyboard and closes the picture grid. Errors, such as no
		// focused view, are swallowed, and returning false leaves scrolling to the list.
		list.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				
				try {
					InputMethodManager imm = 
							(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
					if(noScrollgridview != null)
					{
						noScrollgridview.setVisibility(View.GONE);
						flag = false;
					}
				} catch (Exception e) {
					
				}
				
				return false;
			}
		});
		
		setListener();
	}
	
	@Override
	protected void lazyLoad() {
		// Runs only when views exist, the base class reports the page visible, and nothing was
		// loaded yet. mHasLoadedOnce is set even when initData found no network, so later
		// visibility changes do not retry; pull-to-refresh and a successful send still reload.
		if (!isPrepared || !isVisible || mHasLoadedOnce) 
		{  
            return;  
        } 
		else
		{
			 initData();
		     mHasLoadedOnce = true; 
		}
	}
	
	/**
	 * Fetches the first page of clues and appends it to arrayList. Callers that want a fresh list
	 * must clear arrayList first, as sendClue does.
	 */
	private void initData() {
		try {
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				
					bar.setVisibility(View.VISIBLE);

					String url = Global.UrlApi + "api/v2/users/" + uid
							+ "/searchMissingSafe";
					// Headers are added to the shared client from AsyncHttpClientTools, so they go
					// with this request and later ones sent through that client.
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.addHeader("Uid", uid);
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.addHeader("Source", "102");
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.addHeader("Content-Type", "application/json");
					AsyncHttpClientTools
							.getInstance()
							.getAsyncHttpClient()
							.addHeader(
									"AccessToken",
									UserPreference.getInstance(getActivity())
											.getToken());

					JSONObject obj = new JSONObject();
					// flag "-1" with index "-1" asks for the first page. Pull-to-refresh sends
					// flag "1" with maxcode, and the footer sends flag "0" with mincode.
					obj.put("flag", "-1");
					obj.put("index", "-1");
					obj.put("userId", uid);
					obj.put("type", "4");
					obj.put("me", "0");
					obj.put("pid", pid);
					obj.put("provinceId", "");
					obj.put("cityId", "");
					obj.put("areaId", "");

					Header[] headers = { new BasicHeader("host",
							"api.example") };
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.post(getActivity(), url, headers,
									new StringEntity(obj.toString(), "utf-8"),
									"application/json;charset=utf-8",
									new AsyncHttpResponseHandler() {
										@Override
										@Deprecated
										public void onFailure(int statusCode, Header[] headers,
												Throwable error, String content) {
											bar.setVisibility(View.GONE);
											CommonTools.showToast(getActivity(),
													R.string.fail_to_request);
										}

										@Override
										@Deprecated
										public void onSuccess(int statusCode, Header[] headers,
												String content) {
											super.onSuccess(statusCode, headers, content);

											ArrayList<Clue> aClues = JsonUtil.getLostClue(content);
											if (aClues != null && aClues.size() != 0) {
												// Entry 0 is taken as the newest and the last entry
												// as the oldest. Each code must parse as a decimal
												// integer; for codes 57, 55, 50 this gives maxcode
												// 57 and mincode 50.
												maxcode = Integer.parseInt(aClues.get(0).code);
												mincode = Integer.parseInt(aClues.get(aClues.size() - 1).code);
												arrayList.addAll(aClues);
												// Re-binding the adapter makes the list redraw with
												// the appended entries.
												list.setAdapter(myClueAdapter);
												nodata_layout.setVisibility(View.GONE);
											} else {
												// A null or empty reply shows the empty-state layout
												// instead of the list.
												nodata_layout.setVisibility(View.VISIBLE);
											}
											bar.setVisibility(View.GONE);
										}
									});

			} else {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络连接不可用!", Toast.LENGTH_SHORT).show();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setListener() {
		// Pull-to-refresh asks for entries relative to maxcode and puts the reply in front of the
		// current list. Every exit path calls onRefreshComplete so the header stops spinning.
		list.setOnRefreshListner(new CustomListView.OnRefreshListner() {
			@Override
			public void onRefresh() {

				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					String url = Global.UrlApi + "/api/v2/users/" + uid + "/searchMissingSafe";
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.addHeader("AccessToken",
									UserPreference.getInstance(getActivity()).getToken());
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.addHeader("Uid",
									UserPreference.getInstance(getActivity()).getUid());
					JSONObject obj = new JSONObject();
					try {
						obj.put("flag", "1");
						obj.put("index", maxcode);
						obj.put("userId", uid);
						obj.put("type", "4");
						obj.put("me", "0");
						obj.put("pid", pid);
						obj.put("provinceId", "");
						obj.put("cityId", "");
						obj.put("areaId", "");

						Header[] headers = { new BasicHeader("host","api.example") };
						AsyncHttpClientTools.getInstance().getAsyncHttpClient()
								.post(getActivity(), url, headers,
										new StringEntity(obj.toString(), "utf-8"),
										"application/json;charset=utf-8",
										new AsyncHttpResponseHandler() {

											@Override
											@Deprecated
											public void onFailure(int statusCode, Header[] headers,
													Throwable error, String content) {
												super.onFailure(statusCode, headers, error, content);
												CommonTools.showToast(getActivity(),
														R.string.fail_to_request);
												list.onRefreshComplete();
											}

											@Override
											@Deprecated
											public void onSuccess(int statusCode, Header[] headers,
													String content) {
												super.onSuccess(statusCode, headers, content);
												ArrayList<Clue> clues = JsonUtil.getLostClue(content);
												if (clues != null && clues.size() > 0) {
													// New entries go to the front and maxcode moves to
													// the new head. With list 57..50 and reply 60, 59
													// the list becomes 60, 59, 57..50 and maxcode 60. An
													// empty reply leaves maxcode unchanged.
													arrayList.addAll(0, clues);
													maxcode = Integer
															.parseInt(arrayList.get(0).code);
												}
												if (myClueAdapter != null) {
													myClueAdapter.notifyDataSetChanged();
												}
												// The empty-state layout follows the whole list
												// size, not just this reply, so a refresh that
												// returns nothing keeps an existing list visible.
												if (arrayList.size() > 0) {
													nodata_layout.setVisibility(View.GONE);
												} else {
													nodata_layout.setVisibility(View.VISIBLE);
												}
												list.onRefreshComplete();
											}
										});
					} catch (JSONException e) {
						e.printStackTrace();
						list.onRefreshComplete();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						list.onRefreshComplete();
					}
				} else {
					// Without network the footer is also finished and removed, along with the
					// refresh header.
					list.onFootLoadingComplete();
					list.removeFooterView(footer);
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "网络连接不可用!", Toast.LENGTH_SHORT).show();
					}
					list.onRefreshComplete();
				}
			}
		});
		
		// Inflated once and reused. addFoot attaches it only once the list holds at least 10
		// clues, so a short first page shows no load-more footer.
		footer = View.inflate(getActivity(), R.layout.footer, null);	
		list.setOnAddFootListener(new CustomListView.OnAddFootListener() {
			
			@Override
			public void addFoot() {
				if(arrayList.size() >= 10)
				list.addFooterView(footer);
			}
		});
		
		
		list.setOnFootLoadingListener(new MyFoodListener());
	}

	/**
	 * Loads older clues when the list reaches its footer: it asks relative to mincode and appends
	 * the reply.
	 */
	class MyFoodListener implements CustomListView.OnFootLoadingListener{
		@Override
		public void onFootLoading() {
			if(NetworkUtils.isNetworkAvailable(getActivity()))
			{
				String url = Global.UrlApi + "/api/v2/users/" + uid + "/searchMissingSafe";
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(getActivity()).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(getActivity()).getUid());
				JSONObject obj = new JSONObject();
				try {
					obj.put("flag", "0");
					obj.put("index", mincode);
					obj.put("userId", uid);
					obj.put("type", "4");
					obj.put("me", "0");
					obj.put("pid", pid);
					obj.put("provinceId", "");
					obj.put("cityId", "");
					obj.put("areaId", "");
					Header[] headers = { new BasicHeader("host", "api.example") };
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.post(getActivity(), url, headers,
									new StringEntity(obj.toString(), "utf-8"),
									"application/json;charset=utf-8",
									new AsyncHttpResponseHandler() {

										@Override
										@Deprecated
										public void onFailure(int statusCode, Header[] headers,
												Throwable error, String content) {
											super.onFailure(statusCode, headers, error, content);
											if (getActivity() != null) {
												Toast.makeText(getActivity(), "无法获取数据!", Toast.LENGTH_SHORT).show();
											}
											list.onFootLoadingComplete();
											list.removeFooterView(footer);
										}

										@Override
										@Deprecated
										public void onSuccess(int statusCode, Header[] headers,
												String content) {
											super.onSuccess(statusCode, headers, content);
											if (statusCode == 200) {
												ArrayList<Clue> clues = JsonUtil.getLostClue(content);
												if (clues != null && clues.size() > 0) {
													// mincode moves to the last entry of the new page,
													// so the next footer load continues from there; e.g.
													// a reply 48, 45, 41 after mincode 50 sets mincode
													// 41.
													mincode = Integer.parseInt(clues.get(clues.size() - 1).code);
													arrayList.addAll(clues);
													if (myClueAdapter != null) {
														myClueAdapter.notifyDataSetChanged();
													}
												}
											} else {
												if (getActivity() != null) {
													Toast.makeText(getActivity(), "获取数据失败!", Toast.LENGTH_SHORT).show();
												}
												list.onFootLoadingComplete();
												list.removeFooterView(footer);
											}
											// The footer is removed after every reply so that
											// addFoot can attach it again for the next load.
											list.onFootLoadingComplete();
											list.removeFooterView(footer);
										}
									});
				} catch (JSONException e) {
					e.printStackTrace();
					list.onFootLoadingComplete();
					list.removeFooterView(footer);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					list.onFootLoadingComplete();
					list.removeFooterView(footer);
				}
			}
			else
			{
				list.onFootLoadingComplete();
				list.removeFooterView(footer);
				if(getActivity() != null)
				{
					Toast.makeText(getActivity(), "网络连接不可用!", Toast.LENGTH_SHORT).show();
				}

			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cricle_face_btn:
			// When the grid is open, the face button hides it and toggles the keyboard back.
			// Otherwise it hides the keyboard, shows the grid, and builds a new GridAdapter whose
			// update starts decoding any paths in Bimp.drr not yet decoded.
			if(flag)
			{
				noScrollgridview.setVisibility(View.GONE);
				InputMethodManager imms = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imms.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				flag = false;
			}
			else
			{
				InputMethodManager imm = 
						(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(btn_send.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				flag = true;
				noScrollgridview.setVisibility(View.VISIBLE);
				adapter = new GridAdapter(getActivity());
				adapter.update();
				noScrollgridview.setAdapter(adapter);
				noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// Once three bitmaps are loaded, taps are ignored. The cell at index
						// bmp.size() is the add cell and opens the source picker; any other cell
						// opens PhotoActivity with its index as "ID".
						if (Bimp.bmp.size() != 3)
						{
							// the last cell is the "add photo" button
							if (position == Bimp.bmp.size())
							{
								try{
									InputMethodManager imm = 
											(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
									}catch(Exception e){
										
									}
								// Both the camera file and the decoded copies are written to
								// external storage, so the picker opens only when that storage is
								// mounted.
								if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
								{

									showPopupWindow();
								} else
								{
									Toast.makeText(getActivity(), "请确认已经插入SD卡!", Toast.LENGTH_LONG).show();
								}
							} else
							{
								Intent intent = new Intent(getActivity(),PhotoActivity.class);
								intent.putExtra("ID", position);
								startActivity(intent);
							}
						}
					}
				});
			}
			break;
		case R.id.btn_send:
			String content = et_content.getText().toString().trim();
			if(content != null && !content.equals("")){
				// The upload state is reset for every send, so URLs from an earlier attempt are
				// not mixed into this clue.
				pics = new String[8];
				stringBuffer = new StringBuffer();
				k = 0;
				
			// The loading dialog stays up until sendClue or upload cancels it on success or
			// failure.
			DialogManager.getInstance().createLoadingDialog(getActivity(), getString(R.string.publishing)).show();
			// With no pictures the clue is sent at once with an empty pic string.
			if(Bimp.drr.size() == 0){
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
			  	sendClue(content, "");
				} else{
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(getActivity(), "网络连接不可用!");
				}
			}else{
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
				String Str = new String();
				// Takes the base name between the last "/" and the last "." of the path, e.g.
				// "/a/b/abc.jpg" gives "abc". It then uploads SDPATH + "abc.JPEG", the name built
				// from the base name that loading passed to FileUtils.saveBitmap.
				Str = Bimp.drr.get(k).substring(
						Bimp.drr.get(k).lastIndexOf("/") + 1,
						Bimp.drr.get(k).lastIndexOf("."));
				String picsUrl = FileUtils.SDPATH + Str + ".JPEG";
				upload(picsUrl);
				}else{
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(getActivity(),R.string.useless_network);	
				}
			}

			InputMethodManager imm = 
					(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(btn_send.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			noScrollgridview.setVisibility(View.GONE);
			}else{
				CommonTools.showToast(getActivity(),"输入的内容不能为空!");
			}
			break;
		case R.id.item_popupwindows_cancel:
			popupWindow.dismiss();
			break;
		case R.id.item_popupwindows_Photo:
			// Opens the gallery picker; chosen pictures are decoded by the adapter's update in
			// onResume.
			Intent intent =  new Intent(getActivity(), CluePicActivity.class);
			getActivity().startActivity(intent);
			popupWindow.dismiss();
			break;
		case R.id.item_popupwindows_camera:	
			photo();
			popupWindow.dismiss();
			break;
		}
	}
	
	/**
	 * Feeds the picture grid from Bimp.bmp plus one trailing add cell, and decodes new paths on a
	 * background thread.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter
	{
		private LayoutInflater inflater; //视图容器 
		private boolean shape;

		public boolean isShape()
		{
			return shape;
		}

		public void setShape(boolean shape)
		{
			this.shape = shape;
		}

		public GridAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}
		
		public void update()
		{
			loading();
		}
		
		public int getCount()
		{
			// One cell per decoded bitmap plus the add cell, so 0 pictures give 1 cell and 3
			// pictures give 4.
			return (Bimp.bmp.size() + 1);
		}

		public Object getItem(int arg0)
		{
			return null;
		}

		public long getItemId(int arg0)
		{
			return 0;
		}
		
		private int selectedPosition = -1;

		public void setSelectedPosition(int position)
		{
			selectedPosition = position;
		}

		public int getSelectedPosition()
		{
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// Recycled cells keep their ImageView in a ViewHolder tag, so findViewById runs only
			// when a cell is first inflated.
			if (convertView == null)
			{

					convertView = inflater.inflate(R.layout.grid_item,
							parent, false);
					holder = new ViewHolder();
					holder.image = (ImageView) convertView
							.findViewById(R.id.img);
					convertView.setTag(holder);
				
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// The add cell is hidden when it sits at index 3, which caps the grid at three
			// pictures.
			if (position == Bimp.bmp.size())
			{
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.addphoto));
				if (position == 3)
				{
					holder.image.setVisibility(View.GONE);
				} else
				{
					holder.image.setVisibility(View.VISIBLE);
				}
			} else
			{

				holder.image.setImageBitmap(Bimp.bmp.get(position));
			}
			return convertView;
		}

		public class ViewHolder
		{
			public ImageView image;
		}
		
		/**
		 * Created on the thread that builds the adapter, the UI thread here, so grid refreshes
		 * posted by the loader thread run on that thread; it notifies the fragment's current
		 * adapter field.
		 */
		Handler handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 3:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Walks Bimp.drr from index Bimp.max. Each path is decoded with revitionImageSize,
		 * appended to Bimp.bmp, counted in Bimp.max, saved under its base name, and followed by a
		 * refresh message. When max reaches drr.size() it posts a last refresh and the thread
		 * ends.
		 */
		public void loading()
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					while (true)
					{
						// Each step holds the Bimp class lock, so the check of max against
						// drr.size() and the append to bmp happen together.
						synchronized (Bimp.class)
						{
						if (Bimp.max == Bimp.drr.size())
						{
							Message message = new Message();
							message.what = 3;
							handler.sendMessage(message);
							break;
						} else
						{
							int index = Bimp.max;
							try
							{
								String path = Bimp.drr.get(Bimp.max);
								Bitmap bm = Bimp.revitionImageSize(path);
								Bimp.bmp.add(bm);
								Bimp.max += 1;
								String newStr = path.substring(
										path.lastIndexOf("/") + 1,
										path.lastIndexOf("."));
								FileUtils.saveBitmap(bm, "" + newStr);
								Message message = new Message();
								message.what = 3;
								handler.sendMessage(message);
							} catch (IOException e)
							{
									e.printStackTrace();
									// A picture that cannot be read is dropped from the list so
									// the loop moves on to the next one.
									if (Bimp.max == index)
									{
										Bimp.drr.remove(index);
									}
							}
						} 
						}
					}
				}
			}).start();
		}

	}
	
	/**
	 * Uploads one picture file as multipart field "myFile" with a new client. On success it
	 * records the URL and either sends the clue or chains to the next picture, so uploads run one
	 * after another.
	 */
	private void upload(String picsUrl)
	{
		File file = new File(picsUrl);
		if (file != null)
		{
			RequestParams params1 = new RequestParams();
			try
			{
				params1.put("myFile", file);
				params1.put("myFiletype", "png");
				AsyncHttpClient client1 = new AsyncHttpClient();
				Header[] headers = { new BasicHeader("Host", "api.example") };
				client1.post(getActivity(), Global.requestURL, headers, params1,
						null, new AsyncHttpResponseHandler()
						{
							@Override
							public void onSuccess(String content)
							{
								try
								{
									String url = JsonUtil
											.getFileUrlBig(content);
									stringBuffer.append(url + ";");
									// split drops the trailing empty piece, so the count equals
									// the uploads done. With two paths, "u1;" splits to 1 item and
									// k moves to 1; "u1;u2;" splits to 2 and the clue is sent with
									// "u1;u2;".
									pics = stringBuffer.toString().split(";");
									if (pics.length == Bimp.drr.size())
									{
										String cont = et_content.getText()
												.toString().trim();
										sendClue(cont,stringBuffer.toString());
									}else
									{
										String Str = new String();
										k = k + 1;
										// If k runs past the last path before the URL count
										// matches drr.size(), the send ends as a failure.
										if (k < Bimp.drr.size()) {
											Str = Bimp.drr.get(k).substring(
													Bimp.drr.get(k).lastIndexOf("/") + 1,
													Bimp.drr.get(k).lastIndexOf("."));
											String picsUrl = FileUtils.SDPATH + Str + ".JPEG";
											upload(picsUrl);
										} else {
											DialogManager.getInstance().cancelDialog();
											CommonTools.showToast(getActivity(),R.string.publish_fail);
										}
									}
								} catch (Exception e)
								{
									DialogManager.getInstance().cancelDialog();
									CommonTools.showToast(getActivity(),R.string.publish_fail);
								}
							}

							@Override
							public void onFailure(int statecode, Throwable error,String content)
							{
								// Any failed upload cancels the whole send; URLs already gathered
								// are not posted.
								DialogManager.getInstance().cancelDialog();
								CommonTools.showToast(getActivity(),R.string.publish_fail);
							}
						});
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
				DialogManager.getInstance().cancelDialog();
				CommonTools.showToast(getActivity(),R.string.publish_fail);
			} catch (Exception e) {
				DialogManager.getInstance().cancelDialog();
				CommonTools.showToast(getActivity(),R.string.publish_fail);
			}
		}

	}
		
	/**
	 * Checks that a camera can be opened, then asks the camera app to write a photo to
	 * "/formats/<millis>.jpg" on external storage. It records that path for onActivityResult.
	 */
	public void photo(){
		/**
		 * 使用照相机拍照
		 */
		//检测摄像头是否为空
		camera=getCameraInstance();
		if(camera==null)
		{
			CommonTools.showToast(getActivity(),"亲，请检查摄像头是否存在或是否损坏");
		}
		else{
			//释放摄像头
			camera.release();
			// The probe handle is released before the capture intent starts, since an open Camera
			// keeps the device from other apps.
			camera= null;

		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		File dir=new File(Environment.getExternalStorageDirectory()+"/formats/");
		if(!dir.exists()){
			dir.mkdirs();
		}
		File file=new File(Environment.getExternalStorageDirectory()+"/formats/",String.valueOf(System.currentTimeMillis())+".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// Started from the fragment, so the result comes back to this fragment's onActivityResult
		// with TAKE_PICTURE.
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
		}
	}
	
	@Override
	public void onResume()
	{
		MobclickAgent.onPageStart( mPageName );
		// Re-running update after the camera or gallery screen returns decodes newly added paths
		// and redraws the grid.
		if(adapter != null && noScrollgridview != null)
		{
			adapter.update();
			noScrollgridview.setAdapter(adapter);
		}
		super.onResume();
	}

	@Override
	public void onDestroyView()
	{
		// The picture state is static, so it is cleared here to keep the next screen from starting
		// with this one's pictures.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		ImageGridAdapter.map.clear();
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		//拍照返回时，若Bimp装载的图片不足三张且拍照成功（resultCode为-1），将刚拍的照片加入图片列表
		case TAKE_PICTURE:
			// Also needs a non-empty path, so a reply with no photo started from this fragment
			// adds nothing.
			if (Bimp.drr.size() < 3 && resultCode == Activity.RESULT_OK && path != null && !path.equals(""))
			{
				Bimp.drr.add(path);
			}
			break;
		}
	}
	
	/**
	 * Returns null when Camera.open throws, for example when no camera exists or it is in use.
	 */
	public Camera getCameraInstance() {
		Camera c=null;
		try {
			c=Camera.open();
		} catch (Exception e) {
			
		}
		return c;
	}
	/**
	 * The popup is built once and then reused, shown full width at the bottom of the window.
	 */
	private void showPopupWindow(){
		LinearLayout view = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.popmenuquan, null);//通过加载一个布局来创建一个view
		Button item_popupwindows_camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button item_popupwindows_Photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button item_popupwindows_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		item_popupwindows_cancel.setOnClickListener(this);
		item_popupwindows_Photo.setOnClickListener(this);
		item_popupwindows_camera.setOnClickListener(this);
		
		if (popupWindow == null)
		{
			popupWindow = new PopupWindow(getActivity());
			// A background drawable lets outside touches and the back key dismiss the popup on
			// older platform versions.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			
			popupWindow.setContentView(view);
			popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.popuStyle);
		}
		popupWindow.showAtLocation(noScrollgridview, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}
	
	/**
	 * Posts a clue that copies the missing-person fields from lostInfo and adds the text and the
	 * ";"-joined URL list. On success it clears the picture state, the input and the list, then
	 * reloads the first page.
	 */
	private void sendClue(String content,String pic){
		try {
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				String url = Global.UrlApi + "api/v2/users/"+uid+"/missingSafe";	
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid",uid);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Content-Type", "application/json");
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken",UserPreference.getInstance(getActivity()).getToken());

			JSONObject obj = new JSONObject();
					obj.put("childName", lostInfo.childName);
					obj.put("missingTime", lostInfo.missingTime);
					obj.put("childAge", lostInfo.childAge);
					obj.put("childSex", lostInfo.childSex);
					obj.put("parentId", lostInfo.id);
					obj.put("type", "2");
					obj.put("content", content);
					obj.put("address", lostInfo.address);
					obj.put("pic", pic);
					obj.put("phone", UserPreference.getInstance(getActivity()).getPhoneNo());
					obj.put("contacts", lostInfo.contacts);
					obj.put("provinceId", lostInfo.provinceId);
					obj.put("cityId", lostInfo.cityId);
					obj.put("areaId", "");
					
					Header[] headers = { new BasicHeader("host", "api.example") };
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(getActivity(), url, headers, 
							new StringEntity(obj.toString(),"utf-8"),"application/json;charset=utf-8",
							new AsyncHttpResponseHandler() {
								
								@Override
								@Deprecated
								public void onFailure(int statusCode, Header[] headers,
										Throwable error, String content) {
									DialogManager.getInstance().cancelDialog();
									CommonTools.showToast(getActivity(), "发送失败!");
								}
								
								@Override
								@Deprecated
								public void onSuccess(int statusCode, Header[] headers,
										String content) {
									super.onSuccess(statusCode, headers, content);
									DialogManager.getInstance().cancelDialog();
									CommonTools.showToast(getActivity(), "发送成功!");
									
									Bimp.bmp.clear();
									Bimp.drr.clear();
									Bimp.max = 0;
									ImageGridAdapter.map.clear();
									et_content.setText("");
									if(arrayList != null)
									{
										// Cleared first because initData appends its page to
										// arrayList, which would otherwise repeat every entry.
										arrayList.clear();
									}
									initData();
								}
							});
		}else{
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(getActivity(), "网络连接不可用!");
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause()
	{
		MobclickAgent.onPageEnd( mPageName );
		super.onPause();
	}
	
	@Override
	public void stateUpdate()
	{
		// Override of a base-class hook: when the list has exactly one header view, it ends any
		// refresh still showing.
		if(list != null && list.getHeaderViewsCount() == 1)
			list.onRefreshComplete();
	}
}
