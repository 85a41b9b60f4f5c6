/*
 * Shows and edits the people tied to one watch. onCreate reads the terminal from the intent, shows
 * a wait dialog and posts four requests (watchers, white list, terminal list, terminal config),
 * all answered through FamilySettingHandler. updateMemberList merges watcherList and whiteList
 * into members, which MemberAdapter renders; the same call dismisses the wait dialog and ends a
 * pull refresh. Long presses, the add button and the confirm dialogs pass their actions to
 * callback classes that hold this activity.
 */
package com.selravan.kids.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.BaseHandler;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.PrefsUtil;
import com.selravan.kids.extra.dialog.ConfirmCallback;
import com.selravan.kids.extra.dialog.WhiteListDialog;
import com.selravan.kids.extra.net.QueryWatcherListParams;
import com.selravan.kids.extra.net.QueryWatcherListResult;
import com.selravan.kids.extra.net.QueryWhiteListParams;
import com.selravan.kids.extra.net.QueryWhiteListResult;
import com.selravan.kids.extra.net.TerminalConfigParams;
import com.selravan.kids.extra.net.TerminalConfigResult;
import com.selravan.kids.extra.net.TerminalListParams;
import com.selravan.kids.extra.net.TerminalListResult;
import com.selravan.kids.extra.net.UpdateUserTerminalInfo2Params;
import com.selravan.kids.extra.view.PullRefreshListView;
import com.selravan.kids.view.WaitDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 家庭成员与白名单：关注手表的家人(管理员可移交、编辑、删除)和白名单号码(添加、编辑、删除)，
 * 以及删除手表。联网结果都由 FamilySettingHandler 处理
 */
public class NewFamilySettingActivity extends BaseActivity implements View.OnClickListener {
	BaseHandler handler = new FamilySettingHandler(this);
	WaitDialog progressDialog;
	TerminalListResult terminal;
	TerminalConfigResult terminalConfig;
	List<QueryWatcherListResult> watcherList = new ArrayList<QueryWatcherListResult>();
	List<QueryWhiteListResult> whiteList = new ArrayList<QueryWhiteListResult>();
	List<FamilyMember> members = new ArrayList<FamilyMember>();
	/**
	 * Index in watcherList of the entry whose phone equals userPhone. showTransferOwnerDialog
	 * leaves that entry out.
	 */
	int selfWatcherIndex;
	boolean deleteAfterTransfer;
	/**
	 * Marks a pull refresh in progress; updateMemberList ends the refresh header and resets the
	 * flag.
	 */
	boolean refreshing;
	UpdateUserTerminalInfo2Params updateInfoParams;
	/**
	 * This theme and the layout below are passed to each WhiteListDialog opened from the title
	 * bar.
	 */
	int dialogConfig = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
	int whiteListConfig = R.layout.selravan_dialog_whitelist;
	WhiteListDialog whiteListDialog;
	String userPhone;
	PullRefreshListView memberListView;
	private final MemberAdapter adapter = new MemberAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selravan_activity_family_setting);
		terminal = getIntent().getParcelableExtra("terminal");
		// The config is looked up by terminalid in the shared map, so the intent must carry a
		// terminal extra.
		terminalConfig = AppState.terminalConfigs.get(terminal.terminalid);
		// The user's own number, compared with each watcher phone to find the self entry.
		userPhone = PrefsUtil.getString(this, "phonenumber", "");
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		findViewById(R.id.title_bar_right_iv).setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_title_tv)).setText("家庭成员");
		memberListView = (PullRefreshListView) findViewById(R.id.family_member_lv);
		memberListView.setCanRefresh(true);
		memberListView.setPullRefreshListener(new FamilySettingCallback(this));
		memberListView.setAdapter(adapter);
		memberListView.setOnItemLongClickListener(new MemberLongClickListener(this));
		progressDialog = new WaitDialog(this, R.style.selravan_wait_dialog);
		// Stays up until updateMemberList dismisses it.
		progressDialog.show();
		loadMembers();
		refreshTerminal();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler is flagged as stopped once the activity is destroyed, because responses can
		// still arrive after this point.
		handler.stopped = true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_left_iv) {
			finish();
		} else if (v.getId() == R.id.title_bar_right_iv) {
			whiteListDialog = new WhiteListDialog(this, new WhiteListAddCallback(this), whiteListConfig,
					dialogConfig, "添加号码");
			whiteListDialog.show();
		}
	}

	/** 查询关注者(1058)和白名单(1021) **/
	final void loadMembers() {
		// Both lists are requested in one go. updateMemberList works from whatever the two lists
		// hold when it runs.
		NetUtils.postRequest(handler, new QueryWatcherListParams(AppState.userKey, AppState.userId,
				terminal.terminalid), this);
		NetUtils.postRequest(handler, new QueryWhiteListParams(AppState.userKey, AppState.userId,
				terminal.terminalid), this);
	}

	/** 重新取管理员标志(1004)和手表配置(1005) **/
	final void refreshTerminal() {
		NetUtils.postRequest(handler, new TerminalListParams(AppState.userKey, AppState.userId), this);
		NetUtils.postRequest(handler, new TerminalConfigParams(AppState.userKey, terminal.terminalid), this);
	}

	/** 关注者在前(自己为角色1，其他人为0)，白名单在后(角色2) **/
	final void updateMemberList() {
		// Dismissed on every call, even when only one of the lists has changed.
		progressDialog.dismiss();
		if (refreshing) {
			refreshing = false;
			memberListView.onRefreshComplete("最近更新:" + new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date()));
		}
		// members is rebuilt from scratch on each call, so entries from earlier calls never pile
		// up.
		members.clear();
		// Watchers come first, so member positions match watcherList indices. For example,
		// watchers [A, B(self)] and white list [C] give members A role 0, B role 1 and C role 2,
		// with selfWatcherIndex 1.
		for (int i = 0; i < watcherList.size(); i++) {
			QueryWatcherListResult w = watcherList.get(i);
			FamilyMember m = new FamilyMember();
			m.phone = w.phone.phonenumber;
			m.name = w.relation;
			m.remark = w.relation;
			// If no watcher phone equals userPhone, selfWatcherIndex keeps its previous value.
			m.role = userPhone.equals(m.phone) ? 1 : 0;
			if (m.role == 1)
				selfWatcherIndex = i;
			members.add(m);
		}
		for (QueryWhiteListResult wl : whiteList) {
			FamilyMember m = new FamilyMember();
			m.phone = wl.phone;
			m.name = wl.name;
			m.remark = wl.name;
			m.role = 2;
			// Only white list members carry whiteListId; watcher members leave it unset.
			m.whiteListId = wl.wlid;
			members.add(m);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Linear search of AppState.terminals by id; returns null when nothing matches.
	 */
	final TerminalListResult findTerminal(String terminalId) {
		for (TerminalListResult t : AppState.terminals) {
			if (t.terminalid.equals(terminalId))
				return t;
		}
		return null;
	}

	final void confirmTransferOwner(String phone) {
		// OwnerChangeCallback is given the chosen phone, so the confirm step knows who the new
		// owner is.
		showConfirm("确定把管理员移交给" + phone + "吗？", new OwnerChangeCallback(this, phone));
	}

	/** 删除手表前先选一个家人接任管理员(不含自己) **/
	final void showTransferOwnerDialog() {
		Dialog dialog = new Dialog(this);
		dialog.setTitle("请选择新的管理员");
		View v = LayoutInflater.from(this).inflate(R.layout.selravan_dialog_list, null);
		dialog.setContentView(v);
		List<String> names = new ArrayList<String>();
		// Rows skip the self entry, so after it the row number and the watcherList index differ.
		// For example, watchers [B, A(self), C] give rows [B, C], and row 1 is watcherList index
		// 2.
		for (int i = 0; i < watcherList.size(); i++) {
			if (i != selfWatcherIndex)
				names.add(watcherList.get(i).relation + " " + watcherList.get(i).phone.phonenumber);
		}
		((TextView) v.findViewById(R.id.dialog_title)).setText("请选择新的管理员");
		ListView list = (ListView) v.findViewById(R.id.dialog_listview);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new WatcherItemClickListener(this, dialog));
		Button dismiss = (Button) v.findViewById(R.id.dialog_dismiss);
		dismiss.setText("取消");
		dismiss.setOnClickListener(new DialogDismissListener(this, dialog));
		dialog.show();
	}

	final void showDeleteTerminalDialog() {
		showConfirm("确定删除该手表吗？", new TerminalDeleteCallback(this));
	}

	/**
	 * Only the two buttons reach the callback: confirm calls onConfirm and cancel calls onCancel.
	 */
	private void showConfirm(String message, final ConfirmCallback callback) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel();
					}
				}).show();
	}

	/**
	 * Returns the first white list index whose phone equals the given one, or -1 when none does.
	 */
	final int indexOfWhiteList(String phone) {
		for (int i = 0; i < whiteList.size(); i++) {
			if (whiteList.get(i).phone.equals(phone))
				return i;
		}
		return -1;
	}

	private class MemberAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null)
				view = LayoutInflater.from(NewFamilySettingActivity.this).inflate(
						android.R.layout.simple_list_item_2, parent, false);
			// The title shows the phone when the name is null or empty, followed by the role label
			// in brackets.
			FamilyMember m = members.get(position);
			// Rows with role 0 or 1 are the leading watcher rows, so their position is also their
			// watcherList index. The owner label comes from isowner being 1, not from the role.
			String role = m.role == 2 ? "白名单" : watcherList.get(position).isowner == 1 ? "管理员" : "家人";
			((TextView) view.findViewById(android.R.id.text1)).setText((m.name == null || m.name.length() == 0 ? m.phone
					: m.name) + "  (" + role + ")");
			((TextView) view.findViewById(android.R.id.text2)).setText(m.phone);
			return view;
		}
	}
}
