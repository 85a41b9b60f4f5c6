/*
 * Searches the message history held in Global.hismsg by title and opens or deletes the chosen
 * entry. initView copies every titled history entry into dBList, which is the search source. Each
 * keystroke escapes the query, compiles it as a regex and refills allList, the list the adapter
 * shows, with the dBList entries whose title matches. A row click opens a page chosen by the
 * entry's chatType. A swipe-delete clears that type's notification and unread count, and for some
 * types also drops the entry from both lists and from stored history. markread keeps
 * Global.msg_Count in step with Global.UpdateMsg and broadcasts MSG_COMPLETED whenever it changes.
 */
package com.dradalio.xiaoxin.msg;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ListViewHistoryMsgAdapter;
import com.dradalio.xiaoxin.appfindchild.AppFindByPhoneActivity;
import com.dradalio.xiaoxin.appfindchild.ChildLocationActivity;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.cricle.CircleAndTopicModel;
import com.dradalio.xiaoxin.cricle.CircleTopicFragmentActivity;
import com.dradalio.xiaoxin.cricle.CricleTopicMsgInfoActivity;
import com.dradalio.xiaoxin.exiaoxin.AntiLostActivity;
import com.dradalio.xiaoxin.exiaoxin.AttendanceActivity;
import com.dradalio.xiaoxin.exiaoxin.ClassActivity;
import com.dradalio.xiaoxin.exiaoxin.ClassInformActivity;
import com.dradalio.xiaoxin.exiaoxin.ESchoolActivity;
import com.dradalio.xiaoxin.exiaoxin.HomeworkActivity;
import com.dradalio.xiaoxin.exiaoxin.SchoolAdsActivity;
import com.dradalio.xiaoxin.exiaoxin.SchoolNewsActivity;
import com.dradalio.xiaoxin.exiaoxin.SignInActivity;
import com.dradalio.xiaoxin.exiaoxin.XxnewsActivity;
import com.dradalio.xiaoxin.found.RedPackageActivity;
import com.dradalio.xiaoxin.fragment.FindActivity;
import com.dradalio.xiaoxin.mall.MyGiftActivity;
import com.dradalio.xiaoxin.manager.HisMsgManager;
import com.dradalio.xiaoxin.manager.MsgManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.HisMsg;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	public static final String MSG_COMPLETED = "com.csbjstx.service.msg";//消息更新广播接收标识
	/**
	 * Page name passed to MobclickAgent in both onResume and onPause, so the page start and end
	 * events pair up.
	 */
	private final String mPageName = "SearchActivity";
	private Button btn_cancel;
	private EditText et_search;
	private SwipeListView msg_lv;
	private ListViewHistoryMsgAdapter adapter;
	/**
	 * Every history entry with a non-empty title, filled once in initView; each search filters
	 * this list and never changes it.
	 */
	private ArrayList<HisMsg> dBList;
	/**
	 * The rows on screen; the adapter holds this same list object, so it is cleared and refilled
	 * in place and never reassigned.
	 */
	private ArrayList<HisMsg> allList;
	/**
	 * The last clicked entry, set in onItemClick before entryChatPage runs, because entryChatPage
	 * reads this field rather than its parameters.
	 */
	private HisMsg msg;
	private String uid = "";
	/**
	 * The index of the row last swiped, read by the branches that remove the row at once.
	 */
	private int positionid = 0;
	private TextView no_data;
	private String errorKey = "";//商家接口过期判断key

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);

		setContentView(R.layout.activity_search);
		// findViewById must run first: it creates dBList, allList and the adapter, which initView
		// then fills.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		uid = UserPreference.getInstance(this).getUid();
		et_search = (EditText) findViewById(R.id.et_search);
		no_data = (TextView) findViewById(R.id.no_data);

		
		// Toggles the soft keyboard once, 300 ms later, from the Timer's own thread; the Timer is
		// neither kept nor cancelled.
		Timer timer = new Timer();  
        timer.schedule(new TimerTask(){  
            public void run() {  
                InputMethodManager inputManager =  
    			            (InputMethodManager)et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
    			                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
            } 
        }, 300); 
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		msg_lv = (SwipeListView) findViewById(R.id.msg_lv);
		btn_cancel.setOnClickListener(this);
		dBList = new ArrayList<HisMsg>();
		allList = new ArrayList<HisMsg>();

		// The adapter wraps allList directly, so after every change to allList a
		// notifyDataSetChanged call is needed to redraw the rows.
		adapter = new ListViewHistoryMsgAdapter(this, allList, msg_lv.getRightViewWidth());
		adapter.setOnRightItemClickListener(new ListViewHistoryMsgAdapter.onRightItemClickListener() {
			@Override
			public void onRightItemClick(View v, int position) {
				// Here position indexes allList with no offset, unlike onItemClick, which
				// subtracts 2.
				HisMsg hisMsg = allList.get(position);
				// positionid is kept in a field and read by the branches below that remove the row
				// at once. The asynchronous delete for type "1" finds its row by fromId instead.
				positionid = position;
				String flag = hisMsg.chatType;
				String groupId = hisMsg.fromId;
				NotificationManager mgr = null;
				// Type "1" is the only type deleted asynchronously: deleteMsgRecord removes it
				// from the message table, and the row is taken out later in deleteMsghandler.
				if ("1".equals(flag)) {//接收新消息
					mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mgr.cancel(1000);
					deleteMsgRecord(groupId, flag, 0);
				} else if ("2".equals(flag)) {//班级消息
					mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mgr.cancel(1000);
					NotificationManager mgr1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mgr1.cancel(104);
					msg_lv.deleteItem(msg_lv.getCurrentView());
					markread(groupId);
				} else if ("3".equals(flag)) {//校巴通知
					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(107);
					msg_lv.deleteItem(msg_lv.getCurrentView());
					dBList.remove(allList.remove(positionid));
					adapter.notifyDataSetChanged();
					markread(groupId);
					HisMsgManager.getInstance(SearchActivity.this).deleteOneHisMsg(groupId, uid);
					if (Global.hismsg.get(groupId) != null) {
						Global.hismsg.remove(groupId);
					}
				} else if ("8".equals(flag)) {//作业公告
					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(102);
					msg_lv.deleteItem(msg_lv.getCurrentView());
					markread(groupId);
				} else if ("9".equals(flag)) {//班级校规
					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(103);
					msg_lv.deleteItem(msg_lv.getCurrentView());
					markread(groupId);
				} else if ("4".equals(flag)) {//防丢器
					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(100);
					msg_lv.deleteItem(msg_lv.getCurrentView());
					dBList.remove(allList.remove(positionid));
					adapter.notifyDataSetChanged();
					markread(groupId);
					HisMsgManager.getInstance(SearchActivity.this).deleteOneHisMsg(groupId, uid);
					if (Global.hismsg.get(groupId) != null) {
						Global.hismsg.remove(groupId);
					}
				} else if ("5".equals(flag)) {//考勤
					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(101);
					msg_lv.deleteItem(msg_lv.getCurrentView());
					dBList.remove(allList.remove(positionid));
					adapter.notifyDataSetChanged();
					markread(groupId);
					HisMsgManager.getInstance(SearchActivity.this).deleteOneHisMsg(groupId, uid);
					if (Global.hismsg.get(groupId) != null) {
						Global.hismsg.remove(groupId);
					}
				} else if ("10".equals(flag)) {//圈子话题
					mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mgr.cancel(1000);
					msg_lv.deleteItem(msg_lv.getCurrentView());
					dBList.remove(allList.remove(positionid));
					adapter.notifyDataSetChanged();
					markread(groupId);
					HisMsgManager.getInstance(SearchActivity.this).deleteOneHisMsg(groupId, uid);
					if (Global.hismsg.get(groupId) != null) {
						Global.hismsg.remove(groupId);
					}
				} else if ("6".equals(flag)) {//学校通知
					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(106);
					msg_lv.deleteItem(msg_lv.getCurrentView());
					dBList.remove(allList.remove(positionid));
					adapter.notifyDataSetChanged();
					markread(groupId);
					HisMsgManager.getInstance(SearchActivity.this).deleteOneHisMsg(groupId, uid);
					if (Global.hismsg.get(groupId)!= null) {
						Global.hismsg.remove(groupId);
					}
				} else if ("7".equals(flag)) {//校新动态
					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(105);
					msg_lv.deleteItem(msg_lv.getCurrentView());
					dBList.remove(allList.remove(positionid));
					adapter.notifyDataSetChanged();
					markread(groupId);
					HisMsgManager.getInstance(SearchActivity.this).deleteOneHisMsg(groupId, uid);
					if (Global.hismsg.get(groupId) != null) {
						Global.hismsg.remove(groupId);
					}
				} else if ("100".equals(flag)) {//发现
					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(998);//校车守护
					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(997);//电子学校
					msg_lv.deleteItem(msg_lv.getCurrentView());
					markread(groupId);
				} else if ("101".equals(flag)) {//电子学校
					msg_lv.deleteItem(msg_lv.getCurrentView());
					markread(groupId);
				} else if ("102".equals(flag)) {//一键签到
					msg_lv.deleteItem(msg_lv.getCurrentView());
					markread(groupId);
				} else if ("103".equals(flag)) {//小信红包
					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(108);
					msg_lv.deleteItem(msg_lv.getCurrentView());
					dBList.remove(allList.remove(positionid));
					adapter.notifyDataSetChanged();
					markread(groupId);
					HisMsgManager.getInstance(SearchActivity.this).deleteOneHisMsg(groupId, uid);
					if (Global.hismsg.get(groupId) != null) {
						Global.hismsg.remove(groupId);
					}
				} else if ("104".equals(flag)) {//我的收藏
					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(109);
					msg_lv.deleteItem(msg_lv.getCurrentView());
					dBList.remove(allList.remove(positionid));
					adapter.notifyDataSetChanged();
					markread(groupId);
					HisMsgManager.getInstance(SearchActivity.this).deleteOneHisMsg(groupId, uid);
					if (Global.hismsg.get(groupId) != null) {
						Global.hismsg.remove(groupId);
					}
				} else if ("105".equals(flag)) {//我的礼品
					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(110);
					msg_lv.deleteItem(msg_lv.getCurrentView());
					dBList.remove(allList.remove(positionid));
					adapter.notifyDataSetChanged();
					markread(groupId);
					HisMsgManager.getInstance(SearchActivity.this).deleteOneHisMsg(groupId, uid);
					if (Global.hismsg.get(groupId) != null) {
						Global.hismsg.remove(groupId);
					}
				}else if ("106".equals(flag)) {//移动服务
					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(118);
					msg_lv.deleteItem(msg_lv.getCurrentView());
					markread(groupId);
				}
			}
		});

		msg_lv.setAdapter(adapter);

		msg_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Click positions are 2 ahead of allList indexes, so positions 0 and 1 open
				// nothing; e.g. a click at position 2 opens allList.get(0).
				if ((arg2 - 2) >= 0) {
					try {
						// Any exception, such as an index past the end of allList, is caught and
						// printed, so a bad click is ignored.
						msg = allList.get(arg2 - 2);
						entryChatPage(msg.fromId, msg.chatType);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Doubles every backslash first, so a typed "a\b" becomes "a\\b" and the pattern
				// below matches the backslash literally.
				StringBuilder aa = new StringBuilder(s.toString().replaceAll("\\\\", "\\\\\\\\"));
				System.out.println("aa===="+aa.toString());
				// A non-empty query is escaped and used as a regex; an empty box takes the else
				// branch and clears the shown results.
				if(aa!=null&&!aa.equals("")&&!aa.toString().equals("")&&aa.toString()!=null){
					int num =0 ;
					// ASCII and full-width punctuation that gets a backslash put in front of it;
					// the backslash itself is missing from this class because it was already
					// doubled above.
					String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
					 Pattern pa=Pattern.compile(regEx);
					 Matcher m=pa.matcher(aa.toString());
					// m.start() indexes the string before any insertion, so num, the count of
					// backslashes already added, shifts each insert point: for "a.b?" the matches
					// at 1 and 3 give inserts at 1 and 4, producing "a\.b\?".
					while(m.find()){
						int one = m.start();
						aa.insert(one+num, "\\");
						num++;
					}
					System.out.println("aa----------"+aa.toString());
					Pattern p = Pattern.compile(aa.toString());  
		            ArrayList<HisMsg> msgs = new ArrayList<HisMsg>();  
		            HisMsg msg;  
		            // find() matches anywhere in the title and is case-sensitive; msgTitle is
		            // never null here, because initView admits only entries with a non-empty
		            // title.
		            for (int i = 0; i < dBList.size(); i++) {  
		            	msg = dBList.get(i);  
		                Matcher matcher = p.matcher(msg.msgTitle);
		                if (matcher.find()) {  
		                    msgs.add(msg);  
		                }  
		            }
		            // Clear and addAll reuse the list the adapter holds; assigning a new list
		            // would leave the adapter showing the old rows.
		            if(allList!=null){
		            	allList.clear();
		            }
		            allList.addAll(msgs);
		            //如果allList为空，显示没有数据的提示信息
		            if(allList.size()<=0){
		            	no_data.setVisibility(View.VISIBLE);
		            }else{
		            	no_data.setVisibility(View.GONE);
		            }
		            
		            adapter.notifyDataSetChanged();
					
				}else{
					if(allList!=null){
		            	allList.clear();
		            }
					adapter.notifyDataSetChanged();
				}
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});

	}

	/**
	 * Subtracts the group's unread count from the global total and clamps the total at 0, e.g. a
	 * total of 5 minus 7 gives 0. It then drops the group's entry and broadcasts MSG_COMPLETED.
	 * With no entry for the group it does nothing and sends no broadcast.
	 */
	protected void markread(String groupId) {
		if (Global.UpdateMsg.get(groupId) != null) {
			Global.msg_Count = Global.msg_Count - (Global.UpdateMsg.get(groupId));
			Global.msg_Count = (Global.msg_Count < 0) ? 0 : Global.msg_Count;
			Global.UpdateMsg.remove(groupId);
			Intent intent = new Intent(MSG_COMPLETED);
			sendBroadcast(intent);
		}
	}

	/**
	 * Removes every entry with this fromId, not just the first, going through the iterator so the
	 * list is not changed under a running loop; fromId must not be null, since equals is called on
	 * it.
	 */
	private void removeByFromId(ArrayList<HisMsg> list, String fromId) {
		Iterator<HisMsg> it = list.iterator();
		while (it.hasNext()) {
			if (fromId.equals(it.next().fromId)) {
				it.remove();
			}
		}
	}

	/**
	 * 根据groupId和flag查找到对应的消息，删除消息记录
	 * 
	 * @param groupId
	 * @param flag
	 * @param position
	 */
	public void deleteMsgRecord(final String groupId, final String flag, final int position) {

		// The message-table delete runs off the main thread. The result returns through
		// deleteMsghandler: what 1 is success, what 2 is failure, and obj carries the group id on
		// success and the position on failure.
		new Thread() {
			// MsgManager.deleteMsg runs on this new thread, so the database work stays off the
			// main thread.
			public void run() {
				boolean isSu = MsgManager.getInstance(SearchActivity.this).deleteMsg(groupId, flag,
						uid);
				if (isSu) {
					Message msg = deleteMsghandler.obtainMessage();
					msg.what = 1;
					msg.obj = groupId;
					deleteMsghandler.sendMessage(msg);
				} else {
					Message msg = deleteMsghandler.obtainMessage();
					msg.what = 2;
					msg.obj = position;
					deleteMsghandler.sendMessage(msg);
				}
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	public Handler deleteMsghandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// The row removed is found by the group id sent in the message, since the lists
				// may have changed while the background delete ran.
				String fromId = (String) msg.obj;
				try {
					// Removes the currently swiped view, then finds the entry in both lists by
					// fromId. Any exception in this block is swallowed, so a partial removal shows
					// no error.
					msg_lv.deleteItem(msg_lv.getCurrentView());
					removeByFromId(allList, fromId);
					removeByFromId(dBList, fromId);
					adapter.notifyDataSetChanged();
					HisMsgManager.getInstance(SearchActivity.this).deleteOneHisMsg(
							fromId, uid);
					if (Global.hismsg.get(fromId) != null) {
						Global.hismsg.remove(fromId);
					}
					// Clears the unread count the same way markread does, so the global total and
					// MSG_COMPLETED listeners see the deletion.
					if (Global.UpdateMsg.get(fromId) != null) {
						Global.msg_Count = Global.msg_Count - (Global.UpdateMsg.get(fromId));
						Global.msg_Count = (Global.msg_Count < 0) ? 0 : Global.msg_Count;
						Global.UpdateMsg.remove(fromId);
						Intent intent = new Intent(MSG_COMPLETED);
						sendBroadcast(intent);
					}
				} catch (Exception e) {
				}
				break;
			case 2:
				// Failure only shows a toast; the row stays in place.
				CommonTools.showToast(SearchActivity.this, "删除失败,你确定有聊天记录?");
				break;
			}
		};
	};

	@Override
	protected void initView() {
		
		// errorKey is null when the launching intent has no such extra.
		errorKey = getIntent().getStringExtra("errorKey");
		// Walks every cached history entry: entries with a title go into dBList, and the rest are
		// marked read. allList stays empty, so no rows show until text is typed.
		Iterator<Map.Entry<String, HisMsg>> iter = Global.hismsg.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, HisMsg> item = iter.next();
			HisMsg obj = item.getValue();
			if (obj != null && obj.msgTitle != null && !"".equals(obj.msgTitle)) {
				dBList.add(obj);
			} else {
				markread(obj.fromId);
			}
		}	
		
	}

	// 进入到相应页面(点击某一列表项进入相应的页面)
	public void entryChatPage(String fid, String flag) {
		// Records the opened group in Global.fid and clears its unread count before starting the
		// target page. fid is read only by the "101" branch, as the school id.
		Global.fid = msg.fromId;
		markread(msg.fromId);
		if (msg.chatType.equals("1")) {// 好友消息
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1000);
			Intent intent1 = new Intent(this, MessageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("currentfriendName", msg.msgTitle);
			intent1.putExtras(bundle);
			startActivity(intent1);

		} else if (msg.chatType.equals("2")) {// 班级消息
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1000);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(104);
			Intent intent1 = new Intent(this, ClassActivity.class);
			Bundle bundle = new Bundle();
			Clazz clazz = new Clazz();
			clazz.className = msg.msgTitle;
			clazz.classId = msg.fromId;
			bundle.putSerializable("clazz", clazz);
			// Opens tab "1" when flag1 is "dt", the class is blocked or the message text is empty;
			// otherwise it opens tab "2".
			if ("dt".equals(msg.flag1) || clazz.classBlocked.equals("true")
					|| "".equals(msg.msgText)) {
				bundle.putString("curitem", "1");// 动态
			} else {
				bundle.putString("curitem", "2");// 讨论
			}
			intent1.putExtras(bundle);
			startActivity(intent1);
		} else if (msg.chatType.equals("3")) {// 校巴通知
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(107);
			Intent intent4 = new Intent(this, SchoolAdsActivity.class);
			startActivity(intent4);
		} else if (msg.chatType.equals("4")) {// 防丢
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(100);
			Intent intent5 = new Intent(this, AntiLostActivity.class);
			startActivity(intent5);
		} else if (msg.chatType.equals("5")) {// 考勤
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(101);
			Intent intent6 = new Intent(this, AttendanceActivity.class);
			startActivity(intent6);
		} else if (msg.chatType.equals("6")) {// 学校通知
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(106);
			Intent intent6 = new Intent(this, SchoolNewsActivity.class);
			startActivity(intent6);
		} else if (msg.chatType.equals("7")) {// 学校动态
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(105);
			Intent intent6 = new Intent(this, XxnewsActivity.class);
			startActivity(intent6);
		} else if (msg.chatType.equals("8")) {// 作业公告
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(102);
			Intent intent4 = new Intent(this, HomeworkActivity.class);
			startActivity(intent4);
		} else if (msg.chatType.equals("9")) {// 班级校规
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(103);
			Intent intent4 = new Intent(this, ClassInformActivity.class);
			startActivity(intent4);
		}else if (msg.chatType.equals("10")) {//圈子话题
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1000);
			Intent intent1 = new Intent(this, CircleTopicFragmentActivity.class);
			Bundle bundle = new Bundle();
			CircleAndTopicModel cAndTopicModel = new CircleAndTopicModel();
			cAndTopicModel.groupName = msg.msgTitle;
			cAndTopicModel.id = msg.fromId;
			bundle.putSerializable("datamodel", cAndTopicModel);
			// Topic entries always open tab "2".
			bundle.putString("curitem", "2");
			intent1.putExtras(bundle);
			startActivity(intent1);
		} else if (msg.chatType.equals("100")) {// 发现
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(998);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(997);
			Intent intent4 = new Intent(this, FindActivity.class);
			startActivity(intent4);
		} else if (msg.chatType.equals("101")) {// 电子学校
			Intent intent4 = new Intent(this, ESchoolActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("schoolId", fid);
			bundle.putString("schoolName", msg.msgTitle);
			intent4.putExtras(bundle);
			startActivity(intent4);
		} else if (msg.chatType.equals("102")) {// 一键签到
			Intent intent4 = new Intent(this, SignInActivity.class);
			startActivity(intent4);
		} else if (msg.chatType.equals("103")) {// 小信领红包
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(108);
			Intent intent = new Intent(this, RedPackageActivity.class);
			startActivity(intent);
		} else if (msg.chatType.equals("104")) {// 我的收藏
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(109);
			Bundle b = new Bundle();
			b.putString("topicID", msg.fromId);
			Intent intent = new Intent(this, CricleTopicMsgInfoActivity.class);
			intent.putExtras(b);
			startActivity(intent);
		} else if (msg.chatType.equals("105")) {// 我的礼品
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(110);
			Intent intent = new Intent(this, MyGiftActivity.class);
			Bundle bundle = new Bundle();
			// Always opens position 1 of the gift page.
			bundle.putInt("position", 1);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if (msg.chatType.equals("106")) {// 移动服务
			System.out.println("errorKey==="+errorKey);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(118);
			// Two error keys show a toast and open AppFindByPhoneActivity; "true" opens
			// ChildLocationActivity; any other value starts no page.
			if(errorKey!=null&&errorKey.equals("apis.user.not.has.service")){//没有购买此服务
				CommonTools.showToast(SearchActivity.this, "你尚未购买此服务");
				Intent intent = new Intent(this, AppFindByPhoneActivity.class);
				startActivity(intent);
			}else if(errorKey!=null&&errorKey.equals("apis.user.service.be.overdue")){
				CommonTools.showToast(SearchActivity.this, "你的服务已过期，请购买");
				Intent intent = new Intent(this, AppFindByPhoneActivity.class);
				startActivity(intent);
			}else if(errorKey.equals("true")){
				Intent intent = new Intent(this, ChildLocationActivity.class);
				startActivity(intent);
			}
		} 
	}

	/**
	 * Only the cancel button is handled, and it closes this screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:// 返回
			finish();
			break;
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		// MobclickAgent.onResume here is paired with onPause below, and onPageStart with
		// onPageEnd, all under mPageName.
		MobclickAgent.onResume(this); // 初始化友盟
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this); // 暂停发送
	}
}
