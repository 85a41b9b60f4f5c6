/*
 * Shows the conversations kept in the shared map Global.hismsg. onCreateView loads that map from
 * the database on first use, and stateUpdate copies its non-null entries into allList, sorts them
 * newest first and refreshes the adapter. Tapping a row clears that conversation's unread count
 * and opens the page for its chatType. Swiping shows a delete button that removes the conversation
 * from the list, the database and the map. stateUpdate is also the lazyLoad action, so the list is
 * rebuilt whenever the fragment becomes visible.
 */
package com.dradalio.xiaoxin.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ListViewHistoryMsgAdapter;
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
import com.dradalio.xiaoxin.mall.MyGiftActivity;
import com.dradalio.xiaoxin.manager.HisMsgManager;
import com.dradalio.xiaoxin.manager.MsgManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.HisMsg;
import com.dradalio.xiaoxin.msg.MessageActivity;
import com.dradalio.xiaoxin.msg.SearchActivity;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.dradalio.xiaoxin.view.SwipeListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 主界面的消息页: 会话列表(Global.hismsg), 按时间倒序; 点一行按会话类型进入(与 SearchActivity 相同),
 * 左滑删除; 顶部的搜索框打开 SearchActivity。收到消息广播时由 IndexActivity 调用 stateUpdate()。
 */
public class MsgFragment extends LazyLoadBaseFragment {

	private HeaderLayout headerLayout;
	private View search;
	private SwipeListView msg_lv;
	private TextView no_data;
	private ListViewHistoryMsgAdapter adapter;
	/**
	 * Backing list given to the adapter once; stateUpdate refills this same object rather than
	 * replacing it, and positions from both click listeners index into it.
	 */
	private ArrayList<HisMsg> allList = new ArrayList<HisMsg>();
	/**
	 * Local user id, read in onCreateView and used as the owner key for every database call in
	 * this class.
	 */
	private String uid = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_msg, container, false);
		uid = UserPreference.getInstance(getActivity()).getUid();
		headerLayout = (HeaderLayout) view.findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
		headerLayout.setTilte("消息");
		search = view.findViewById(R.id.ll_search);
		no_data = (TextView) view.findViewById(R.id.no_data);
		msg_lv = (SwipeListView) view.findViewById(R.id.msg_lv);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchActivity.class));
			}
		});
		adapter = new ListViewHistoryMsgAdapter(getActivity(), allList, msg_lv.getRightViewWidth());
		adapter.setOnRightItemClickListener(new ListViewHistoryMsgAdapter.onRightItemClickListener() {
			@Override
			public void onRightItemClick(View v, int position) {
				// Here position is used directly as an allList index, unlike the item-click
				// position below, which is shifted by the header count.
				deleteConversation(allList.get(position));
			}
		});
		msg_lv.setAdapter(adapter);
		msg_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// 前两个位置是列表的头部
				int index = position - msg_lv.getHeaderViewsCount();
				// Ignores taps on header or footer rows, whose shifted index falls outside
				// allList.
				if (index >= 0 && index < allList.size()) {
					entryChatPage(allList.get(index));
				}
			}
		});
		// 首次进入时从数据库读出会话
		if (Global.hismsg.isEmpty()) {
			// Fills the map only when it is empty, so entries already in memory are kept as they
			// are.
			Global.hismsg.putAll(HisMsgManager.getInstance(getActivity()).getAllHisMsg(uid));
		}
		// Fills the list now, because an earlier lazyLoad may have run while adapter was still
		// null and returned without doing anything.
		stateUpdate();
		return view;
	}

	@Override
	protected void lazyLoad() {
		stateUpdate();
	}

	/** 按 Global.hismsg 重排列表 */
	@Override
	public void stateUpdate() {
		// Returns early when called before onCreateView, since the adapter and no_data don't exist
		// yet; the call at the end of onCreateView covers that case.
		if (adapter == null) {
			return;
		}
		// Rebuilds from scratch each time: clear, copy the map's values while skipping null
		// entries, then sort.
		allList.clear();
		for (HisMsg h : Global.hismsg.values()) {
			if (h != null) {
				allList.add(h);
			}
		}
		Collections.sort(allList, new Comparator<HisMsg>() {
			@Override
			public int compare(HisMsg a, HisMsg b) {
				// The arguments are swapped (b before a) to give descending order, so the latest
				// msgTime comes first by String.compareTo.
				return b.msgTime.compareTo(a.msgTime);
			}
		});
		no_data.setVisibility(allList.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	/** 删除会话: 单聊同时删除聊天记录 */
	private void deleteConversation(HisMsg hisMsg) {
		// Collapses the swiped row first; the stateUpdate at the end rebuilds the list from the
		// map.
		msg_lv.deleteItem(msg_lv.getCurrentView());
		// Only chatType "1" conversations also lose their stored chat messages; other types lose
		// only their history entry.
		if ("1".equals(hisMsg.chatType)) {
			MsgManager.getInstance(getActivity()).deleteMsg(hisMsg.fromId, "1", uid);
		}
		HisMsgManager.getInstance(getActivity()).deleteOneHisMsg(hisMsg.fromId, uid);
		// Removing the entry from Global.hismsg is what keeps the row from coming back, since
		// stateUpdate rebuilds from that map.
		Global.hismsg.remove(hisMsg.fromId);
		// Takes any unread count for this conversation out of Global.msg_Count.
		markread(hisMsg.fromId);
		stateUpdate();
	}

	/** 去掉这个会话的未读数并通知(同 SearchActivity.markread) */
	private void markread(String fromId) {
		// Does nothing for conversations with no unread entry. Otherwise it subtracts their count
		// from the global total and clamps the result at zero: with msg_Count 3 and an entry of 5,
		// 3 - 5 = -2 becomes 0. The MSG_COMPLETED broadcast lets receivers refresh their counts.
		if (Global.UpdateMsg.get(fromId) != null) {
			Global.msg_Count = Global.msg_Count - Global.UpdateMsg.get(fromId);
			Global.msg_Count = Global.msg_Count < 0 ? 0 : Global.msg_Count;
			Global.UpdateMsg.remove(fromId);
			getActivity().sendBroadcast(new Intent(SearchActivity.MSG_COMPLETED));
		}
	}

	/** 按会话类型进入相应界面, 与 SearchActivity.entryChatPage 相同 */
	private void entryChatPage(HisMsg msg) {
		// Records the opened conversation's id in Global.fid and clears its unread count before
		// choosing the target page.
		Global.fid = msg.fromId;
		markread(msg.fromId);
		Context ctx = getActivity();
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = null;
		Bundle bundle = new Bundle();
		String type = msg.chatType;
		// Each chatType picks one activity and cancels the notification ids tied to that type.
		// Types "101" and "102" cancel none, and an unmatched type leaves intent null, so nothing
		// is started.
		if (type.equals("1")) {// 好友消息
			nm.cancel(1000);
			intent = new Intent(ctx, MessageActivity.class);
			bundle.putString("currentfriendName", msg.msgTitle);
		} else if (type.equals("2")) {// 班级消息
			nm.cancel(1000);
			nm.cancel(104);
			intent = new Intent(ctx, ClassActivity.class);
			Clazz clazz = new Clazz();
			clazz.className = msg.msgTitle;
			clazz.classId = msg.fromId;
			bundle.putSerializable("clazz", clazz);
			// Opens the class page on tab "1" when the message is flagged "dt", the class is
			// blocked, or the last text is empty; otherwise it opens on tab "2".
			if ("dt".equals(msg.flag1) || clazz.classBlocked.equals("true") || "".equals(msg.msgText)) {
				bundle.putString("curitem", "1");// 动态
			} else {
				bundle.putString("curitem", "2");// 讨论
			}
		} else if (type.equals("3")) {// 校巴通知
			nm.cancel(107);
			intent = new Intent(ctx, SchoolAdsActivity.class);
		} else if (type.equals("4")) {// 防丢
			nm.cancel(100);
			intent = new Intent(ctx, AntiLostActivity.class);
		} else if (type.equals("5")) {// 考勤
			nm.cancel(101);
			intent = new Intent(ctx, AttendanceActivity.class);
		} else if (type.equals("6")) {// 学校通知
			nm.cancel(106);
			intent = new Intent(ctx, SchoolNewsActivity.class);
		} else if (type.equals("7")) {// 学校动态
			nm.cancel(105);
			intent = new Intent(ctx, XxnewsActivity.class);
		} else if (type.equals("8")) {// 作业公告
			nm.cancel(102);
			intent = new Intent(ctx, HomeworkActivity.class);
		} else if (type.equals("9")) {// 班级校规
			nm.cancel(103);
			intent = new Intent(ctx, ClassInformActivity.class);
		} else if (type.equals("10")) {// 圈子话题
			nm.cancel(1000);
			intent = new Intent(ctx, CircleTopicFragmentActivity.class);
			CircleAndTopicModel model = new CircleAndTopicModel();
			model.groupName = msg.msgTitle;
			model.id = msg.fromId;
			bundle.putSerializable("datamodel", model);
			bundle.putString("curitem", "2");
		} else if (type.equals("100")) {// 发现
			nm.cancel(998);
			nm.cancel(997);
			intent = new Intent(ctx, FindActivity.class);
		} else if (type.equals("101")) {// 电子学校
			intent = new Intent(ctx, ESchoolActivity.class);
			bundle.putString("schoolId", msg.fromId);
			bundle.putString("schoolName", msg.msgTitle);
		} else if (type.equals("102")) {// 一键签到
			intent = new Intent(ctx, SignInActivity.class);
		} else if (type.equals("103")) {// 小信领红包
			nm.cancel(108);
			intent = new Intent(ctx, RedPackageActivity.class);
		} else if (type.equals("104")) {// 我的收藏
			nm.cancel(109);
			intent = new Intent(ctx, CricleTopicMsgInfoActivity.class);
			bundle.putString("topicID", msg.fromId);
		} else if (type.equals("105")) {// 我的礼品
			nm.cancel(110);
			intent = new Intent(ctx, MyGiftActivity.class);
			bundle.putInt("position", 1);
		}
		if (intent != null) {
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
