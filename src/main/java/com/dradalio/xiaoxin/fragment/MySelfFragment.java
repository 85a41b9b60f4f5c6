package com.dradalio.xiaoxin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.account.AccountActivity;
import com.dradalio.xiaoxin.adapter.MedalAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.exiaoxin.ClazzPhotoActivity;
import com.dradalio.xiaoxin.found.RedPackageActivity;
import com.dradalio.xiaoxin.mall.ScoreMallActivity;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.model.Medal;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.myself.SetFeedbackActivity;
import com.dradalio.xiaoxin.myself.SetInSettingActivity;
import com.dradalio.xiaoxin.myself.SetTeacherChildClassAvtivity;
import com.dradalio.xiaoxin.myself.SettingPersonInfosActivity;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.dradalio.xiaoxin.view.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profile tab. It shows the user's name and code, the unread badge and the medal grid. It listens
 * for broadcasts that update the badge and the avatar.
 */
public class MySelfFragment extends Fragment implements View.OnClickListener {
	View mainView;
	private RelativeLayout user_info, class_layout, my_jifen, sets_layout,feedback_layout;
	private SvgImageView user_head_portrait;
	private TextView user_name, exiaoxin_number;
	private RelativeLayout rl_address;
	private RelativeLayout msg_count_bg;
	private TextView msg_count;
	private int height;
	private HeaderLayout headerLayout;
	private NoScrollGridView xiaoxin_medal_layout;
	private MedalAdapter medalAdapter;
	private int width;  
	private int num;
	private TextView number,number1,number2;
	private RelativeLayout my_mall,my_accout;
	private String userid = "";
	private final String mPageName = "MySelfFragment";
	private String avatar = null;
	MyBroadcast receiver;
	ArrayList<Medal> medals;
	boolean first = true;
	public int gridWidth = 0;
	public int savedGridWidth = 0;
	int userInfoHeight = 0;
	int columnCount = 0;
	private User user;
	String jifen;
	private RelativeLayout rl_score;
	/**
	 * Handler used for the medal grid. The fetch thread only fills medals and posts what=1, and
	 * all view changes happen here.
	 */
	Handler mHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 1:
			try {
				int marginSize = 0 ;	
				RelativeLayout.LayoutParams lp;
				// Width and height are measured only on the first run. Later runs reuse gridWidth, so the
				// column count stays the same across refreshes.
				if(first){			
					gridWidth = xiaoxin_medal_layout.getMeasuredWidth() ;
					userInfoHeight = user_info.getMeasuredHeight() ;
						// cap the measured width used for the column count
						if(gridWidth>=1000){
						gridWidth = 950;
					}
					first = false;
				}
				marginSize = CommonTools.dip2px(getActivity(), 5);
		
				// A width of 0 means the grid was not measured yet. Then savedGridWidth, the width restored in
				// onCreate, is used instead.
				if(gridWidth==0){
					// Integer division already floors. At density 2, a 30px cell plus 10px margin
					// is 40px, so gridWidth=950 gives 23 columns.
					columnCount = (int) Math.floor(savedGridWidth/(width+marginSize));
				}else{
					columnCount = (int) Math.floor(gridWidth/(width+marginSize));
				}
	
				num = columnCount ;
	
				// Multiplying num by 1.0 makes this a floating division so the row count rounds
				// up. For example, 7 medals over 3 columns gives 3 rows.
				int ThisYY =(int) Math.ceil((medals.size())/(num*1.0));
				// Grid size is cells plus gaps between them. For example, 3 columns and 3 rows of
				// 30x50px with 10px margins give 110x170px.
				lp = new RelativeLayout.LayoutParams(width*num+(num-1)*marginSize, height*ThisYY+(ThisYY-1)*marginSize);
				lp.addRule(RelativeLayout.ABOVE, R.id.img_line);
				lp.addRule(RelativeLayout.BELOW, R.id.set_xiaoxin_numert_title);
				lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.set_user_name);
				
				xiaoxin_medal_layout.setHorizontalSpacing(marginSize);
				xiaoxin_medal_layout.setVerticalSpacing(marginSize-3);
				xiaoxin_medal_layout.setNumColumns(num);
				xiaoxin_medal_layout.setSelector(R.color.transparent);
				
				// With more medals than one row holds, the total count labels are shown. The
				// adapter is then built from the column count, not from the list.
				if(medals.size()>num){
			
					number.setText(medals.size()+"");
					number1.setVisibility(View.VISIBLE);
					number2.setVisibility(View.VISIBLE);
					number.setVisibility(View.VISIBLE);
					
					medalAdapter = new MedalAdapter(getActivity(), num, width, height);
					
				}else{
					
					number1.setVisibility(View.GONE);
					number2.setVisibility(View.GONE);
					number.setVisibility(View.GONE);
					medalAdapter = new MedalAdapter(getActivity(), medals, width, height);
				}
				
				xiaoxin_medal_layout.setAdapter(medalAdapter);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
				
				break;
			}
		};
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 AppManager.getInstance().addActivity(getActivity());
		 // savedGridWidth is the grid width saved under "s" in onSaveInstanceState. The handler falls back to
		 // it while the new grid is unmeasured.
		 if (savedInstanceState != null) {

				savedGridWidth = savedInstanceState.getInt("s");

			}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.myself_fragment, null);
		initView(mainView);
		initData();
		return mainView;
	}

	protected void initView(View view) {
		user_info = (RelativeLayout) view.findViewById(R.id.set_user_info);
		class_layout = (RelativeLayout) view.findViewById(R.id.set_class_layout);
		my_jifen = (RelativeLayout) view.findViewById(R.id.my_jifen);
		sets_layout = (RelativeLayout) view.findViewById(R.id.set_sets_layout);
		feedback_layout = (RelativeLayout) view.findViewById(R.id.set_opinion_layout);
		user_head_portrait = (SvgImageView) view.findViewById(R.id.set_userimg);
		user_name = (TextView) view.findViewById(R.id.set_user_name);
		exiaoxin_number = (TextView) view.findViewById(R.id.set_xiaoxin_number);
		rl_address = (RelativeLayout) view.findViewById(R.id.rl_address);
		msg_count_bg = (RelativeLayout) view.findViewById(R.id.msg_count_bg);
		msg_count = (TextView) view.findViewById(R.id.msg_count);
		xiaoxin_medal_layout = (NoScrollGridView) view.findViewById(R.id.xiaoxin_medal_layout);
		number = (TextView) view.findViewById(R.id.number);
		number1 = (TextView) view.findViewById(R.id.number1);
		number2 = (TextView) view.findViewById(R.id.number2);
		headerLayout = (HeaderLayout) view
				.findViewById(R.id.top_layout_header);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// This local shadows the field width. It is the screen width in pixels and only sizes the
		// header. The field width is set below to the 15dp medal cell width.
		int width = dm.widthPixels;

	headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		rl_score = (RelativeLayout) view.findViewById(R.id.rl_score);
		my_accout = (RelativeLayout) view.findViewById(R.id.my_accout);
		
		headerLayout.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
		headerLayout.setTilte("我的");

		rl_address.setOnClickListener(this);
		user_info.setOnClickListener(this);
		class_layout.setOnClickListener(this);
		my_jifen.setOnClickListener(this);
		sets_layout.setOnClickListener(this);
		feedback_layout.setOnClickListener(this);
		user_head_portrait.setOnClickListener(this);
		rl_score.setOnClickListener(this);
		my_accout.setOnClickListener(this);
		
		// Touching the medal grid acts like tapping the user row. DOWN highlights it, and UP or
		// CANCEL clears it and opens the personal info screen. Returning false leaves the events
		// to the grid.
		xiaoxin_medal_layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					user_info.setSelected(true);
					break;
				case MotionEvent.ACTION_MOVE:

					break;
				case MotionEvent.ACTION_UP:

					user_info.setSelected(false);
					Intent intentpersonal1 = new Intent(getActivity(),
					SettingPersonInfosActivity.class);
					Bundle bundle1 = new Bundle();
					bundle1.putSerializable("user", user);
					intentpersonal1.putExtras(bundle1);
					startActivity(intentpersonal1);
					
					break;
					case MotionEvent.ACTION_CANCEL:
						// 如果监听到了CANCEL事件，就不会产生UP事件
						System.out.println("ACTION_CANCEL");
						user_info.setSelected(false);
						
						Intent intentpersonal = new Intent(getActivity(),
						SettingPersonInfosActivity.class);
						Bundle bundle2 = new Bundle();
						bundle2.putSerializable("user", user);
						intentpersonal.putExtras(bundle2);
						startActivity(intentpersonal);
						
						break;
					default:
					break;
				}
				return false;
			}
		});
		
		IntentFilter filter = new IntentFilter();
		IntentFilter filter1 = new IntentFilter("com.csbjstx.service.add");
		// The receiver is registered only once, under two filters. The single unregisterReceiver
		// in onDestroy removes both registrations.
		if (receiver == null) {
			receiver = new MyBroadcast();
			filter.addAction("com.csbjstx.service.updateheader");
			getActivity().registerReceiver(receiver, filter);
			getActivity().registerReceiver(receiver, filter1);
		}
		// Medal cell size is 15dp by 25dp. The handler uses it for columns, rows and the adapter.
		this.width = CommonTools.dip2px(getActivity(), 15);
		height = CommonTools.dip2px(getActivity(), 25);
		medals = new ArrayList<>();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.set_sets_layout:
			Intent intentSetting = new Intent(getActivity(),SetInSettingActivity.class);
			startActivity(intentSetting);

			break;
		case R.id.rl_score:
			Intent scoreIntent = new Intent(getActivity(), ScoreMallActivity.class);
			// Request code 1 is matched in onActivityResult, which reads the "jifen" result.
			startActivityForResult(scoreIntent, 1);
			
			break;
		case R.id.set_user_info:
			Intent intentpersonal = new Intent(getActivity(),
					SettingPersonInfosActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", user); 
			intentpersonal.putExtras(bundle);
			startActivity(intentpersonal);
			break;
		case R.id.set_userimg:
			
			Intent intentuserimg = new Intent(getActivity(),
					ClazzPhotoActivity.class);
			Bundle bundleimage = new Bundle();
			bundleimage.putInt("ID", 0);
			// The stored avatar path has /psmg/ swapped for /pimgs/ and a ';' appended before it
			// goes to the photo screen as "pics".
			bundleimage.putString("pics", UserPreference.getInstance(getActivity()).getAvatar().replace("/psmg/", "/pimgs/") + ";");
			intentuserimg.putExtras(bundleimage);
			startActivity(intentuserimg);
			
			break;
		case R.id.rl_address:
			Intent intent3 = new Intent(getActivity(), ContactActivity.class);
			startActivity(intent3);
			break;
		case R.id.my_accout:
			Intent accountIntent = new Intent(getActivity(), AccountActivity.class);
			startActivity(accountIntent);
			break;
		case R.id.my_jifen:
			Intent intent = new Intent(getActivity(), RedPackageActivity.class);
			startActivity(intent);
			break;

		case R.id.set_class_layout:
			Intent intentclass = new Intent(getActivity(),
					SetTeacherChildClassAvtivity.class);
			startActivity(intentclass);
			break;
		case R.id.set_opinion_layout:
			Intent intentfeedbook = new Intent(getActivity(),
					SetFeedbackActivity.class);
			startActivity(intentfeedbook);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// data is null when the mall closes without setting a result. The catch keeps that
			// from crashing, and jifen keeps its old value.
			try {
				jifen = data.getStringExtra("jifen");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initData() {
		
		// The badge is only made visible here. Hiding it at zero is left to the "add" broadcast.
		if (Global.count != 0) {
			msg_count.setText(String.valueOf(Global.count));
			msg_count_bg.setVisibility(View.VISIBLE);
			msg_count.setVisibility(View.VISIBLE);

		}
		userid = UserPreference.getInstance(getActivity()).getUid();
		user = UserInfoManager.getInstance(getActivity()).getSingleUser(userid, userid, "1");
		
		if(user != null &&!"".equals(user)){
			user_name.setText(user.fullName);
			exiaoxin_number.setText(user.xxCode);
		}
		
		LoadingImgUtil.loadimg(Global.baseURL + UserPreference.getInstance(getActivity()).getAvatar(),
				user_head_portrait, null, false);
		
		
		getMedals();
	}
	
	
	
	
	public void getMedals(){
		
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
		
			try {
				
				final String	url = Global.UrlApi + "api/v2/scoreshop/user/medals";
				// The request runs off the main thread. The whole response is parsed into a local
				// list before medals is replaced, so a failed or malformed response leaves the
				// previous medals and skips the redraw.
				new Thread(){
			
					public void run() {
						super.run();
			
						String medal = JsonUtil.jsonDataGet(url, UserPreference.getInstance(getActivity()).getUid(), UserPreference.getInstance(getActivity()).getToken());
						try {
							ArrayList<Medal> list = new ArrayList<>();
							JSONObject object = new JSONObject(medal);
							JSONArray arr = object.getJSONArray("medals");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
								Medal ad = new Medal();
								ad.medal_id = obj.getString("id");
								ad.medal_name = obj.getString("name");
								ad.medal_price = obj.getString("price");
								ad.medal_imgs = obj.getString("imgs");
								list.add(ad);
							}

							medals.clear();
							medals.addAll(list);
							
							// View updates go back through mHandler, since views may only be
							// touched from the thread that created them.
							Message msg = mHandler.obtainMessage();
							msg.what =1;
							mHandler.sendMessage(msg);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					};
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		
		// first turns false only after the handler has drawn the grid once. From then on medals
		// are refetched on every return to this tab.
		if (!first && mainView != null) {
			getMedals();
		}
		
		// A "jifen" result from the score mall triggers one more refetch. jifen is not cleared, so
		// it also refetches on every later resume.
		if (!(jifen==null)&&!jifen.isEmpty()) {
			if (jifen.equals("jifen") && mainView != null) {
				getMedals();
			}
		}
		LoadingImgUtil.loadimg(Global.baseURL
				+ UserPreference.getInstance(getActivity()).getAvatar(),
				user_head_portrait, null, false);
		userid = UserPreference.getInstance(getActivity()).getUid();
		user = UserInfoManager.getInstance(getActivity()).getSingleUser(userid,
				userid, "1");
		if (user != null) {
		 user_name.setText(user.fullName);
		 exiaoxin_number.setText(user.xxCode);
		}

	}

	
	
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	

	public class MyBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When the count is zero, only the background is hidden, and the count text keeps its
			// last value.
			if (action.equals("com.csbjstx.service.add")) {
				if (Global.count != 0) {
					msg_count.setText(String.valueOf(Global.count));
					msg_count_bg.setVisibility(View.VISIBLE);
					msg_count.setVisibility(View.VISIBLE);

				} else {
					msg_count_bg.setVisibility(View.GONE);

				}
			}
			
		
			
			if (action.equals("com.csbjstx.service.updateheader")) {
				avatar = intent.getStringExtra("headerurl");
				
				// An empty or missing "headerurl" falls back to the avatar stored in
				// UserPreference.
				if (avatar != null && !avatar.equals("")) {
					LoadingImgUtil.loadimg(Global.baseURL + avatar,
							user_head_portrait, null, false);
				} else {
					LoadingImgUtil.loadimg(Global.baseURL
							+ UserPreference.getInstance(getActivity())
									.getAvatar(), user_head_portrait, null,
							false);
				}
			}
		}
	}

		@Override
			public void onSaveInstanceState(Bundle outState) {
				super.onSaveInstanceState(outState);
				
				// The measured grid width is saved so a recreated fragment can size the grid
				// before its first measure.
				outState.putInt("s", gridWidth);
				
	}
	
	

}
