/*
 * Shows the comments (clues) attached to the missing-child record in AntiLostDescActivity.lostinfo
 * and lets the user post a new one. getCommentData fetches a page on a worker thread and hands the
 * parsed rows to the hanler Handler, which merges them into listdata according to the request's
 * mode: first load, pull-to-refresh at the top, or load-more at the bottom. After each merge the
 * handler keeps the code of the first and last rows in indexmax and indexmin, which later requests
 * send as cursors. The refresh and load-more listeners set the shared statuscode, and so does a
 * successful post, which then starts a refresh so the new comment arrives through the normal fetch
 * path. A face grid appends smiley text to the input box.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.AntiLostCommentAdapter;
import com.dradalio.xiaoxin.adapter.FacesAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.model.Clue;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class AntiLostDescCommentFragment extends LazyLoadBaseFragment implements View.OnClickListener {

	private CustomListView list;
	private Button send;
	private EditText content;
	/**
	 * Rows shown by the list. The list is passed to the adapter in initView, and the handler
	 * changes it in place before notifying the adapter.
	 */
	private ArrayList<Clue> listdata = new ArrayList<Clue>();
	private ArrayList<Clue> updatelistdata = new ArrayList<Clue>();
	private Clue cluedate;
	private AntiLostCommentAdapter adapter;
	private View footer;
	
	private ImageButton cricle_face_btn;
	private GridView fancegridView;
	private FacesAdapter faceadapter;
	private String[] smileyTexts = null;
	/**
	 * Filled by getFaceID: slot i receives the resource id of face number i + 1.
	 */
	int[] imageIds = new int[92];
	private boolean fanceflag = false;		//是否显示表情面示
	/**
	 * The value is 2 until the first refresh or load-more; each request carries its value to the
	 * handler, which decides where to merge rows from it.
	 */
	private int statuscode = 2;		//下拉刷新statuscode=0,上啦加载statuscode=1

	/**
	 * Becomes true once a load-more returns fewer than 10 rows or none. After that the footer is
	 * no longer added, and load-more completes without sending a request.
	 */
	private boolean flag = false;
	private String indexmin = "";		//加载更多最未值
	private String indexmax = "";		//下拉刷最新始值

	/**
	 * isPrepared is set once the views exist, and mHasLoadedOnce is set after the first fetch.
	 * Together they let lazyLoad run the initial fetch a single time.
	 */
	private boolean isPrepared = false;
	private boolean mHasLoadedOnce = false;
	private final String mPageName = "AntiLostDescCommentFragment";
	View bar;
	View nodata_layout;
	
	/**
	 * The root view is cached so that list data and adapters survive repeated onCreateView calls.
	 */
	private View v;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(getActivity());
		// Views are inflated and wired only the first time. Later calls reuse the cached tree.
		if (v == null) {
			v = inflater.inflate(R.layout.antilostdesc_comment, container, false);
			findViewById(v);
			initView();
			isPrepared = true;
			lazyLoad();
		}
		// A View can have only one parent. The cached view must be detached from its previous
		// container before it is returned for reuse.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}
	
	@Override
	protected void lazyLoad() {
		// The fetch runs only after the views exist and the fragment is visible, and it is skipped
		// once a load has already happened.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// Flag "-1" marks the entry request. statuscode is still 2 here, so the handler treats the
		// result as the first load. indexmin is still empty at this point.
		getCommentData("-1", indexmin);
		mHasLoadedOnce = true;
	}
	
	private void findViewById(View v) {
		

		list = (CustomListView) v.findViewById(R.id.lv_comment);
		
		send = (Button) v.findViewById(R.id.btn_send);
		
		content = (EditText) v.findViewById(R.id.et_content);
		bar = v.findViewById(R.id.bar);
		nodata_layout = v.findViewById(R.id.nodata_layout);
		// Send is enabled as soon as the raw text has one character, spaces included. The click
		// handler trims the text and rejects blank input separately.
		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					if (content.getText().toString().length() >= 1) {
						send.setEnabled(true);
						send.setBackgroundResource(R.drawable.send_down);
					} else {
						send.setBackgroundResource(R.drawable.send_up);
						send.setEnabled(false);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		cricle_face_btn = (ImageButton) v.findViewById(R.id.cricle_face_btn);
		fancegridView = (GridView) v.findViewById(R.id.friendcricle_gv);
		
		cricle_face_btn.setOnClickListener(this);
		send.setOnClickListener(this);
		content.setOnClickListener(this);
	}

	private void initView() {

		smileyTexts = getResources().getStringArray(R.array.default_smiley_texts);
		adapter = new AntiLostCommentAdapter(getActivity(), listdata);
		fancegridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes smileyTexts directly, so the faces from getFaceID must line up one-to-one
				// with R.array.default_smiley_texts; a drawable that is not found drops its entry
				// and shifts every later face against its text.
				content.append(smileyTexts[position]);
			}
		});

		// 触摸列表时隐藏键盘和表情面板
		list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
					if(fancegridView != null)
					{
						fancegridView.setVisibility(View.GONE);
						fanceflag = false;
						cricle_face_btn.setBackgroundResource(R.drawable.fance_backfround);
					}
				} catch (Exception e) {
				}
				// Returning false lets the list still handle the touch itself after the keyboard
				// and face panel are hidden.
				return false;
			}
		});
		list.setAdapter(adapter);
		setListener();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.et_content:
			fanceflag = false;
			cricle_face_btn.setBackgroundResource(R.drawable.fance_backfround);
			fancegridView.setVisibility(View.GONE);
			break;
		case R.id.cricle_face_btn:
			try {
				// Showing the panel hides the keyboard and rebuilds the face adapter from
				// getFaceID on every open. Hiding the panel toggles the soft input, which brings
				// the keyboard back.
				if (!fanceflag) {
					cricle_face_btn.setBackgroundResource(R.drawable.pencile_up);

					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					fanceflag = true;
					faceadapter = new FacesAdapter(getFaceID(), getActivity());
					fancegridView.setAdapter(faceadapter);
					fancegridView.setVisibility(View.VISIBLE);
				} else {
					cricle_face_btn.setBackgroundResource(R.drawable.fance_backfround);
					fanceflag = false;
					fancegridView.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} catch (Exception e) {
			}
			break;
		case R.id.btn_send:
			// Whitespace-only input trims to "" and gets a toast instead of being posted.
			String con = content.getText().toString().trim();
			if (con != null && !"".equals(con))
			{
				postSubmitComment();
			}else
			{
				CommonTools.showToast(getActivity(), "请输入评论内容!");
			}
			break;
		}
	}
	
	
	/**
	 * Pull-to-refresh asks for rows newer than indexmax with flag "1". Load-more asks for rows
	 * older than indexmin with flag "0". Each sets statuscode first so the request captures its
	 * mode.
	 */
	public void setListener() {

		// 刷新加载
		list.setOnRefreshListner(new CustomListView.OnRefreshListner() {
			@Override
			public void onRefresh() {
				statuscode = 0;
				getCommentData("1", indexmax);
			}
		});

		// 添加底部
		footer = View.inflate(getActivity(), R.layout.footer, null);
		list.setOnAddFootListener(new CustomListView.OnAddFootListener() {
			@Override
			public void addFoot() {
				// The footer is added only while more pages may exist.
				if (!flag)
					list.addFooterView(footer);
			}
		});

		// 加载更多
		list.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
			@Override
			public void onFootLoading() {
				statuscode = 1;
				if (!flag) {
					getCommentData("0", indexmin);
				} else {
					// When nothing more is available, the loading state is ended and the footer
					// removed without a request.
					list.onFootLoadingComplete();
					list.removeFooterView(footer);
				}
			}
		});
	}
	
	/**
	 * Does nothing when no network is available. Otherwise it builds the JSON query and runs
	 * JsonUtil.jsonDataPost on a new thread, because Android forbids network I/O on the main
	 * thread.
	 */
	private void getCommentData(String flagstr, String index) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			try {
				final JSONObject obj = new JSONObject();
				obj.put("flag", flagstr);//上啦加载下拉刷新标示 flag= 0 上啦加载 flag = 1下拉刷新 flag = -1 进入activity
				obj.put("index", index);
				obj.put("userId", UserPreference.getInstance(getActivity()).getUid());
				obj.put("type", "3");
				obj.put("me", "0");
				// pid ties the query to the record's id, the same value postSubmitComment sends as
				// parentId.
				obj.put("pid", AntiLostDescActivity.lostinfo.id);
				obj.put("provinceId", "");
				obj.put("cityId", "");
				obj.put("areaId", "");
				final String url = Global.UrlApi + "api/v2/users/" + UserPreference.getInstance(getActivity()).getUid() + "/searchMissingSafe";
				// statuscode is copied into a final local so the response is merged by the mode
				// that was current when it was sent. A change to the field while the request is in
				// flight does not affect it.
				final int mode = statuscode;
				new Thread() {
					@Override
					public void run() {
						String content = JsonUtil.jsonDataPost(obj.toString(), url, UserPreference.getInstance(getActivity()).getUid(), UserPreference.getInstance(getActivity()).getToken());
						// A response made only of digits is treated as an error code and becomes
						// message 2. Anything else is parsed into a clue list and becomes message
						// 0. Both carry the mode in arg1.
						if (content.matches("[0-9]+")) {
							hanler.obtainMessage(2, mode, 0).sendToTarget();
						} else {
							Message msg = hanler.obtainMessage();
							msg.obj = JsonUtil.getLostClue(content);
							msg.what = 0;
							msg.arg1 = mode;
							hanler.sendMessage(msg);
						}
					}
				}.start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler hanler = new Handler() {
		// Messages from the worker thread are handled here so that views can be updated.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				updatelistdata = (ArrayList<Clue>) msg.obj;
				// This local shadows the field, so merging follows the request's own mode. For
				// example, a first load returning rows with codes A..J gives indexmax A and
				// indexmin J. A later load-more of 4 rows appends them, moves indexmin to the last
				// of them, and sets flag because 4 < 10.
				int statuscode = msg.arg1;
				
				if (updatelistdata != null && updatelistdata.size() > 0) {
					if (statuscode == 2)// 首次加载
					{
						listdata.addAll(0, updatelistdata);
						adapter.notifyDataSetChanged();
						indexmax = listdata.get(0).code;
						indexmin = listdata.get(listdata.size() - 1).code;
					} else if (statuscode == 0)// 下拉刷新
					{
						listdata.addAll(0, updatelistdata);
						indexmax = listdata.get(0).code;
						// After a refresh, the adapter is set again instead of being notified.
						list.setAdapter(adapter);
					} else if (statuscode == 1)// 加载更多
					{
						listdata.addAll(updatelistdata);
						adapter.notifyDataSetChanged();
						indexmin = listdata.get(listdata.size() - 1).code;

					}
					// 没有更多数据
					if (updatelistdata.size() < 10 && statuscode == 1)
						flag = true;
				} else if (updatelistdata != null && updatelistdata.size() == 0) {
					if (statuscode == 1)
						flag = true;
				}
				// Only modes 0 and 1 have a loading indicator to end. The first load (mode 2) only
				// hides the progress bar below.
				if (statuscode == 0) {
					list.onRefreshComplete();
				} else if (statuscode == 1) {
					list.onFootLoadingComplete();
                	list.removeFooterView(footer);
				}
				bar.setVisibility(View.GONE);
				// The no-data view is shown exactly when the merged list is empty.
				if (listdata.size() > 0) {
                	nodata_layout.setVisibility(View.GONE);
                } else {
                	nodata_layout.setVisibility(View.VISIBLE);
                }
				break;
			case 1://评论发表成功
				
				// Inserts a single posted clue at the top of the list, if one is present.
				cluedate = (Clue) msg.obj;
				if(cluedate != null)
				{
					listdata.add(0, cluedate);
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				// On failure, the indicator for the request's mode is ended as in case 0, and then
				// the error toast is shown.
				if (msg.arg1 == 0) {
					list.onRefreshComplete();
				} else if (msg.arg1 == 1) {
					list.onFootLoadingComplete();
					list.removeFooterView(footer);
				}
				bar.setVisibility(View.GONE);
				CommonTools.showToast(getActivity(), R.string.fail_to_request);
				break;
			}
		}
	};
	
	/**
	 * 提交评论
	 */
	private void postSubmitComment() {

		// Adds Uid and AccessToken headers to the shared async client. The body copies the lost
		// record's fields plus the trimmed text, with parentId linking the comment to the record.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			try
			{
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(getActivity()).getUid());
		   	    AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(getActivity()).getToken());
		   	    final String url = Global.UrlApi + "api/v2/users/" + UserPreference.getInstance(getActivity()).getUid() + "/missingSafe";
		   	    JSONObject obj = new JSONObject();
		   	    obj.put("childName", AntiLostDescActivity.lostinfo.childName);
		   	    obj.put("missingTime", AntiLostDescActivity.lostinfo.missingTime);
				obj.put("childAge", AntiLostDescActivity.lostinfo.childAge);
				obj.put("childSex", AntiLostDescActivity.lostinfo.childSex);
				obj.put("parentId", AntiLostDescActivity.lostinfo.id);
				obj.put("type", "3");
				obj.put("content", content.getText().toString().trim());
				obj.put("address", AntiLostDescActivity.lostinfo.address);
				obj.put("pic", "");
				obj.put("phone", AntiLostDescActivity.lostinfo.phone);
				obj.put("contacts", AntiLostDescActivity.lostinfo.contacts);
				obj.put("provinceId", "");
				obj.put("cityId", "");
				obj.put("areaId", "");
				Header header0 = new BasicHeader("host", "api.backend.example");
                Header[] headers = {header0};
                StringEntity entity = new StringEntity(obj.toString(), "utf-8");
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(getActivity(), url, headers, entity, "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
					
					@SuppressLint("SimpleDateFormat")
					@Deprecated
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// Only 201 Created counts as success; any other status passed here shows
						// the failure toast. On success the input is cleared, the face panel
						// hidden, and a mode-0 refresh from indexmax fetches the new comment.
						if (statusCode == HttpStatus.SC_CREATED) {
							Toast.makeText(getActivity(), "评论成功", Toast.LENGTH_LONG).show();
							
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							AntiLostDescCommentFragment.this.content.setText("");
							statuscode = 0;		//下拉刷新
							getCommentData("1", indexmax);
							fanceflag = false;
							fancegridView.setVisibility(View.GONE);
						} else {
							CommonTools.showToast(getActivity(), R.string.fail_to_request);
						}
					}
					
					@Deprecated
					@Override
					public void onFailure(int statusCode, Throwable error, String content) {
						super.onFailure(statusCode, error, content);
						CommonTools.showToast(getActivity(), R.string.fail_to_request);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e){
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * 装载表情到列表
	 */
	public List<Map<String, Integer>> getFaceID() {
		// Looks up drawables by reflection on R.drawable using names "f" plus a three-digit
		// number: i = 0 gives "f001" and i = 91 gives "f092". A missing field is caught and
		// skipped, so the list can hold fewer than 92 entries. faceid and resourceId read the same
		// static field, and getInt(this) ignores its argument for a static field.
		List<Map<String, Integer>> lm = new ArrayList<Map<String, Integer>>();

		DecimalFormat df = new DecimalFormat("000");// 格式化: 将1转换成001

		for (int i = 0; i < 92; i++) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			String getid = "f" + df.format(i + 1);
			try {
				Field field = R.drawable.class.getDeclaredField(getid);
				int faceid = R.drawable.class.getDeclaredField(getid).getInt(this);
				int resourceId = Integer.parseInt(field.get(null).toString());
				imageIds[i] = resourceId;
				map.put("faceid", faceid);
				lm.add(map);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}
		return lm;
	}

	@Override
	public void onResume() {
		// Page timing for analytics: onPageStart here is paired with onPageEnd in onPause under
		// the same mPageName.
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}
	
	@Override
	public void stateUpdate() {
		// Ends the refresh indicator only when the list has exactly one header view, and is
		// guarded against being called before the view exists.
		if (list != null && list.getHeaderViewsCount() == 1)
			list.onRefreshComplete();
	}
}
