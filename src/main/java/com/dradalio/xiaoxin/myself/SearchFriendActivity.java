/*
 * Live friend search: each edit of the search box re-runs search over Global.contacts and refills
 * two parallel lists, users and names. names feeds the ArrayAdapter, and the user at the same
 * index is what a tapped row opens. The static instance is set while the screen exists and cleared
 * on destroy only if it still refers to this activity.
 */
package com.dradalio.xiaoxin.myself;

import java.util.ArrayList;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.model.User;

/**
 * 搜索好友：在通讯录的好友(Global.contacts)里按名字或账号查找，点一行打开好友详情。
 * 好友详情删掉好友时通过 instance 把本页面关掉。
 */
public class SearchFriendActivity extends BaseActivity implements View.OnClickListener {

	public static SearchFriendActivity instance;

	private EditText et_search;
	private Button back;
	private ListView lv_friends;
	private TextView no_data;
	/**
	 * Parallel to names: index i of both lists is the same friend, which onItemClick relies on.
	 */
	private ArrayList<User> users = new ArrayList<User>();
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		instance = this;
		setContentView(R.layout.activity_search_friend);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		et_search = (EditText) findViewById(R.id.et_search);
		back = (Button) findViewById(R.id.back);
		lv_friends = (ListView) findViewById(R.id.lv_friends);
		no_data = (TextView) findViewById(R.id.no_data);
	}

	@Override
	protected void initView() {
		back.setOnClickListener(this);
		// The adapter wraps names directly, so search updates the rows by changing that list and
		// calling notifyDataSetChanged.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		lv_friends.setAdapter(adapter);
		lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchFriendActivity.this, FriendDetailActivity.class);
				// position maps straight into users because no header rows are added; the User
				// travels as a Serializable extra.
				intent.putExtra("user", users.get(position));
				startActivity(intent);
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change, so typing, deleting and pasting all refresh the
				// results; trimming makes a blank query count as empty.
				search(s.toString().trim());
			}
		});
	}

	/** 名字或账号里含有 key 的好友; key 为空时不列出 */
	private void search(String key) {
		// Both lists are cleared first, so an empty key leaves the list empty instead of listing
		// all friends.
		users.clear();
		names.clear();
		if (key.length() > 0) {
			for (User user : Global.contacts.values()) {
				// Matching is a case-sensitive substring test on either field; for example key
				// "li" matches a userName of "lily" but not "Lily". Null fields are skipped rather
				// than throwing.
				if ((user.fullName != null && user.fullName.contains(key))
						|| (user.userName != null && user.userName.contains(key))) {
					users.add(user);
					names.add(user.fullName);
				}
			}
		}
		adapter.notifyDataSetChanged();
		// The no-results text shows only for a non-empty query with zero matches; an empty box
		// hides it.
		no_data.setVisibility(key.length() > 0 && users.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears instance only if no newer search screen has replaced it.
		if (instance == this) {
			instance = null;
		}
	}
}
