/*
 * Shows one class as a tabbed screen, built from the Clazz passed in the intent under "clazz".
 * Each tab fragment is given the class's classId. The chat tab is added only when classBlocked is
 * exactly "false". initHeaderLayout must run before initFragments and settabTitle, because those
 * two read clazz. One broadcast receiver does two jobs: it records home-key presses in
 * Global.home, and it rebuilds the tabs when a class-update broadcast arrives. Touch events are
 * also copied to registered listeners before normal dispatch.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ViewPagerFragmentPagerAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.TopTabFragmentActivity;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.msg.GroupInfoActivity;
import com.dradalio.xiaoxin.util.CommonTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements onUpdateTitle so the member fragment can report a member count through update().
 */
public class ClassActivity extends TopTabFragmentActivity implements ClassMemberFragment.onUpdateTitle{

	/**
	 * Set from the "clazz" intent extra in initHeaderLayout; the tab-building methods dereference
	 * it without a null check.
	 */
	private Clazz clazz;
	/**
	 * True only between onResume and onPause; it is static, so other code can check it without a
	 * reference to this activity.
	 */
	public static boolean isForeground = false;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		AppManager.getInstance().addActivity(this);
		// The same receiver is registered for the system-dialog close action and for the
		// class-update action; onDestroy unregisters it once.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		
        IntentFilter filter = new IntentFilter("com.csbjstx.service.isupdateclazz");
		registerReceiver(mHomeKeyEventReceiver, filter);
		
		// Marks that a class screen is open; onDestroy resets it to "".
		Global.isInClazz = "1";
	}

	@Override
	public void initHeaderLayout() {
		clazz = ( Clazz ) getIntent().getSerializableExtra("clazz");
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The title starts as the bare class name; update() later appends the member count.
		titleText.setText(clazz.className);
		msg_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ClassActivity.this, GroupInfoActivity.class);
				Bundle bundle = new Bundle();
				// The group info screen receives only the classId, not the whole Clazz.
				bundle.putString("classId", clazz.classId);	
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initFragments() {
		fragments = new ArrayList<Fragment>();
		// Fragment order here must match the titles settabTitle builds, index for index: three
		// tabs (dynamic, chat, members) when unblocked, otherwise two with no chat.
		if(clazz.classBlocked.equals("false")){
			ClassDynamicFragment cf = new ClassDynamicFragment() ;
			
			Bundle bundle = new Bundle();
			bundle.putString("classId", clazz.classId);
			cf.setArguments(bundle);
			fragments.add(cf);
			
			ClassTalkFragment ctf = new ClassTalkFragment();
			
			Bundle bundle1 = new Bundle();
			bundle1.putString("classId", clazz.classId);
			ctf.setArguments(bundle1);
			fragments.add(ctf);
			
			ClassMemberFragment csf = new ClassMemberFragment();
			
			Bundle bundle2 =new Bundle();
			bundle2.putString("classId", clazz.classId);				
			csf.setArguments(bundle2);
			fragments.add(csf);
		}
		else{
			ClassDynamicFragment cf = new ClassDynamicFragment() ;
			
			Bundle bundle = new Bundle();
			bundle.putString("classId", clazz.classId);
			cf.setArguments(bundle);
			fragments.add(cf);
			
			ClassMemberFragment csf = new ClassMemberFragment();
			
			Bundle bundle2 =new Bundle();
			bundle2.putString("classId", clazz.classId);				
			csf.setArguments(bundle2);
			fragments.add(csf);
		}
	}

	@Override
	public void settabTitle() {
		if(clazz.classBlocked.equals("false")){
			// Index 1 is chat here but members in the blocked layout, so the same tab index can
			// mean different pages.
			this.title = new String[]{ "班级动态","互动聊天", "班内成员"};
		}else{
			this.title = new String[]{ "班级动态","班内成员"};
		}
	}

	@Override
	public void initmTabs() {
		String curitem = getIntent().getStringExtra("curitem");
		// curitem "2" opens the second tab; a missing or any other value opens the first.
		if(curitem!=null && "2".equals(curitem)){
			mViewPager.setCurrentItem(1);	
		}else{
			mViewPager.setCurrentItem(0);
		}
		mTabs.setViewPager(mViewPager);
		// The tab strip receives the same fragment list the pager uses.
		mTabs.addFragmentsLsit(fragments);	
		mTabs.setBackgroundResource(R.color.white);
		mTabs.setDividerColorResource(R.color.light_grey);
		// The 2 dp indicator height is converted to pixels for the screen density.
		mTabs.setIndicatorHeight(CommonTools.dip2px(this, 2));
		mTabs.setIndicatorColorResource(R.color.main_color);
	}

	@Override
	public void update(int size) {
		// For example, a className of "Class 3" with size 42 gives the title "Class 3(42人)".
		titleText.setText(clazz.className+"("+size+"人)");
	}
	/**
	 * Each listener is called in the order it was registered, on every touch; a listener must
	 * unregister to stop receiving events.
	 */
	private ArrayList<MyClassTouchListener> myTouchListeners = new ArrayList<ClassActivity.MyClassTouchListener>();

	/** 注册触摸事件监听 */
	public void registerMyTouchListener(MyClassTouchListener listener) {
		myTouchListeners.add(listener);
	}

	/** 取消注册触摸事件监听 */
	public void unRegisterMyTouchListener(MyClassTouchListener listener) {
		myTouchListeners.remove(listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			// The listeners' return values are ignored, so they can watch events but not consume
			// them. An exception stops the remaining listeners, yet super.dispatchTouchEvent still
			// runs.
			if (myTouchListeners != null && !myTouchListeners.equals("")) {
				Iterator<MyClassTouchListener> iterator = myTouchListeners
						.iterator();
				while (iterator.hasNext()) {
					MyClassTouchListener listener = iterator.next();
					if (listener != null && !listener.equals("")) {
						listener.onTouchEvent(ev);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 回调接口
	 */
	public interface MyClassTouchListener {
		public boolean onTouchEvent(MotionEvent event);
	}
	
	@Override
	public void onResume() {
		 super.onResume();
		// Coming back to the foreground clears the home-key flag that the receiver sets to 1.
		Global.home=0;
		isForeground = true;
		  MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		isForeground = false;
			  MobclickAgent.onPause(this);
	}

	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("action--------------------"+action);
			// A close-system-dialogs broadcast whose reason is "homekey" means the app went to the
			// background.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// 表示按了home键,程序到了后台
					Global.home = 1;
				}
			}
			else if (action.equals("com.csbjstx.service.isupdateclazz")) {
				System.out.println("MSG_UPDATE_CLAZZ--------------------");
				String flag = intent.getStringExtra("flag");
				System.out.println("flag------"+flag);
				// Flag "2" rebuilds the tabs without chat, and flag "3" rebuilds them with chat;
				// any other flag is ignored.
				if(flag.equals("2")){
					FragmentManager fm= getSupportFragmentManager();  
					// The old fragments are removed from the fragment manager before the list is
					// cleared. commitAllowingStateLoss lets this run even if the broadcast arrives
					// after the state has been saved.
					FragmentTransaction transaction = fm.beginTransaction();  
					for(Fragment f:fragments){  
					    transaction.remove(f);  
					}  
					transaction.commitAllowingStateLoss();  
					//清除fragment列表  
					fragments.clear();
					title = new String[]{ "班级动态","班内成员"};
					ClassDynamicFragment cf = new ClassDynamicFragment() ;
					
					Bundle bundle = new Bundle();
					bundle.putString("classId", clazz.classId);
					cf.setArguments(bundle);
					fragments.add(cf);
					
					ClassMemberFragment csf = new ClassMemberFragment();
					
					Bundle bundle2 =new Bundle();
					bundle2.putString("classId", clazz.classId);				
					csf.setArguments(bundle2);
					fragments.add(csf);
					
					// A new adapter over the rebuilt list and titles replaces the old one; the tab
					// strip is then rebound and the first tab selected.
					adapter = new ViewPagerFragmentPagerAdapter(getSupportFragmentManager(), fragments, title);
					mViewPager.setAdapter(adapter);
					mTabs.setViewPager(mViewPager);
					mTabs.addFragmentsLsit(fragments);	
					mViewPager.setCurrentItem(0);	
					}
				else if(flag.equals("3")){
					FragmentManager fm= getSupportFragmentManager();  
					FragmentTransaction transaction = fm.beginTransaction();  
					for(Fragment f:fragments){  
					    transaction.remove(f);  
					}  
					transaction.commitAllowingStateLoss();  
					//清除fragment列表  
					fragments.clear();
					title = new String[]{ "班级动态","互动聊天", "班内成员"};
					ClassDynamicFragment cf = new ClassDynamicFragment() ;				
					Bundle bundle = new Bundle();
					bundle.putString("classId", clazz.classId);
					cf.setArguments(bundle);
					fragments.add(cf);
					
					ClassTalkFragment ctf = new ClassTalkFragment();
					Bundle bundle1 = new Bundle();
					bundle1.putString("classId", clazz.classId);
					ctf.setArguments(bundle1);
					fragments.add(ctf);
								
					ClassMemberFragment csf = new ClassMemberFragment();
									
					Bundle bundle2 =new Bundle();
					bundle2.putString("classId", clazz.classId);				
					csf.setArguments(bundle2);
					fragments.add(csf);
					
					adapter = new ViewPagerFragmentPagerAdapter(getSupportFragmentManager(), fragments, title);
					mViewPager.setAdapter(adapter);
					mTabs.setViewPager(mViewPager);
					mTabs.addFragmentsLsit(fragments);	
					mViewPager.setCurrentItem(0);
				}

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared globals. The receiver field is nulled after unregistering, so the null
		// check stops a second unregister.
		Global.home=0;
		Global.isInClazz="";
		if (mHomeKeyEventReceiver != null) {
			unregisterReceiver(mHomeKeyEventReceiver);
			mHomeKeyEventReceiver =null;
		}
	
	}
}
