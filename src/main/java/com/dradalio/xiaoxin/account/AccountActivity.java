/*
 * Shows the signed-in user's account: the balance, a paged list of account detail entries, and
 * buttons for top-up, withdrawal and bank-card management. onCreate shows a loading dialog and
 * starts an availability check, and onResume fetches the balance and restarts the detail list from
 * offset zero. Each request runs on its own thread and posts a coded message to mHandler, which
 * updates the views on the main thread. The three flag fields record which requests have answered,
 * and the dialog is dismissed once all three are true. Top-up and withdrawal open only when the
 * availability reply is exactly "true".
 */
package com.dradalio.xiaoxin.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.AccountDetail;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *         描述：账户一个页面
 */

public class AccountActivity extends BaseActivity implements View.OnClickListener
{

	private HeaderLayout headerLayout;
	private Button into_button;
	private Button management_button;
	private TextView money;
	/**
	 * Last balance parsed from the server; it is passed on to the withdrawal screen.
	 */
	private double remainMoney = 0.0;
	/**
	 * Page size of the detail request; a reply page shorter than this marks the end of the list.
	 */
	private int limit = 10;
	/**
	 * Offset of the next detail page, advanced by the size of each page received.
	 */
	private int start = 0;
	private ListView listview;
	private AccountDescAdapter adapter;
	private View footer;
	/**
	 * flag1, flag2 and flag3 are set on worker threads by the balance, detail and availability
	 * requests respectively.
	 */
	private boolean flag1 = false;
	private boolean flag2 = false;
	private ArrayList<AccountDetail> list = new ArrayList<AccountDetail>();
	/**
	 * True once a detail reply showed there are no further pages; it stops the scroll listener
	 * from loading more.
	 */
	private boolean noData = false;
	/**
	 * True while a page request started by scrolling is in flight, so later idle scroll events
	 * don't start a second one.
	 */
	private boolean isLoading = false;
	private final String mPageName = "AccountActivity";
	protected boolean flag3 = false;
	private RelativeLayout no_data;
	/**
	 * Lets the no-data toast appear only once per activity instance.
	 */
	private boolean showNoData = true;
	/**
	 * Raw availability reply; only the exact string "true" unlocks top-up and withdrawal.
	 */
	private String isAvailable = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_first_page_activity);
		AppManager.getInstance().addActivity(this);
		mHandler = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				// what 0 carries an all-digit reply, treated as a status code; "204" means no more
				// detail entries, so the footer is dropped, loading stops and paging ends.
				case 0:// 获取失败
					String code = (String) msg.obj;
					if (code.equals("204"))
					{
						if (listview.getFooterViewsCount() == 1)
						{
							listview.removeFooterView(footer);
							isLoading = false;
						}
						noData = true;
						DialogManager.getInstance().cancelDialog();
						if (showNoData)
						{
							CommonTools.showToast(AccountActivity.this, R.string.no_data);
							showNoData = false;
						}
					}
					else
					{
						// Other codes report failure only after all three requests have answered,
						// so one early failure doesn't close the dialog while the others are
						// pending.
						if (flag1 && flag2 && flag3)
						{
							DialogManager.getInstance().cancelDialog();
							CommonTools.showToast(AccountActivity.this, R.string.fail_to_request);
						}
					}
					break;
				case 1:// 获取乘客本人的金额数
					money.setText(remainMoney + "");
					if (flag1 && flag2 && flag3)
					{
						DialogManager.getInstance().cancelDialog();
					}
					break;
				case 2:// 获取乘客账户详情
					// Example: with limit 10, a first page of 10 entries sets start to 10 and
					// keeps paging on; a next page of 4 sets start to 14 and noData to true.
					ArrayList<AccountDetail> flag = (ArrayList<AccountDetail>) msg.obj;
					list.addAll(flag);
					adapter.notifyDataSetChanged();
					if (flag.size() < limit)
					{
						noData = true;
					}
					else
					{
						noData = false;
					}
					// The empty-state view shows only when nothing has been loaded at all.
					if(list.size()<=0){
						no_data.setVisibility(View.VISIBLE);
					}else{
						no_data.setVisibility(View.GONE);
					}
					start += flag.size();
					if (listview.getFooterViewsCount() == 1)
					{
						listview.removeFooterView(footer);
						isLoading = false;
					}
					if (flag1 && flag2 && flag3)
					{
						DialogManager.getInstance().cancelDialog();
					}
					break;
				// what 3 only reports that the availability check finished; its value is already
				// stored in isAvailable.
				case 3:
					if (flag1 && flag2 && flag3)
					{
						DialogManager.getInstance().cancelDialog();
					}
					break;
				}
			}
		};
		findViewById();
		initView();
		DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
		getIsAvailable();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this);
		getRemainMoney();
		// Each resume reloads from scratch, so the offset, list and end marker are reset before
		// the first page is requested.
		start = 0;
		list.clear();
		adapter.notifyDataSetChanged();
		noData = false;
		getAccountDetail(start);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	/**
	 * 查询账户是否被冻结
	 */
	private void getIsAvailable() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			new Thread() {
				@Override
				public void run() {
					String result = JsonUtil.getIsAvailable(AccountActivity.this);
					// An all-digit reply is an error status code and goes to the failure case;
					// anything else is kept as the availability value.
					if (TextUtils.isDigitsOnly(result)) {
						Message msg = mHandler.obtainMessage();
						msg.obj = result;
						msg.what = 0;
						// The flag is set before the message is sent so the handler already counts
						// this request as answered.
						flag3 = true;
						mHandler.sendMessage(msg);
					} else {
						flag3 = true;
						isAvailable = result;
						mHandler.sendEmptyMessage(3);
					}
				}
			}.start();
		} else {
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(this, R.string.useless_network);
		}
	}
	@Override
	protected void findViewById()
	{
		// 初始化顶部
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		into_button = (Button) findViewById(R.id.into_button);
		management_button = (Button) findViewById(R.id.management_button);
		into_button.setOnClickListener(this);
		management_button.setOnClickListener(this);
		money = (TextView) findViewById(R.id.money);
		listview = (ListView) findViewById(R.id.listview);
		footer = getLayoutInflater().inflate(R.layout.footer, null);
		no_data = (RelativeLayout) findViewById(R.id.no_data);
	}

	@Override
	protected void initView()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Stretches the header's top bar to the full screen width.
		headerLayout.set_top.setLayoutParams(param);
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener()
		{
			@Override
			public void onClick()
			{
				finish();
			}
		});
		headerLayout.leftButtoClickListener();
		headerLayout.setTilte("账户");
		headerLayout.setRightButtonTextAndListener("充值", null, new HeaderLayout.onRightButtonClickListener()
		{
			@Override
			public void onClick()
			{
				if (!TextUtils.isEmpty(isAvailable) && isAvailable.equals("true")) {
					Intent intent = new Intent(AccountActivity.this, AccountTopUpActivity.class);
					startActivity(intent);
				}else {
					CommonTools.showToast(AccountActivity.this, "您的账户被冻结，无法充值，请联系客服！");
				}
			}
		});
		// 初始化乘客账户列表
		listview.addFooterView(footer);
		adapter = new AccountDescAdapter(list, this, Calendar.getInstance().get(Calendar.YEAR) + "");
		listview.setAdapter(adapter);
		listview.removeFooterView(footer);
		listview.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Scroll events are ignored while a page is loading or after the last page.
				if (isLoading || noData)
				{
					return;
				}
				// The footer is present only after the user has reached the end, so an idle stop
				// with the footer showing requests the next page from offset start.
				if (listview.getFooterViewsCount() == 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					isLoading = true;
					getAccountDetail(start);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Once at least 10 rows exist and more may follow, reaching the last row attaches
				// the footer, which the next idle scroll state turns into a load.
				if (!noData && totalItemCount >= 10)
				{
					if (listview.getLastVisiblePosition() == totalItemCount - 1 && listview.getFooterViewsCount() == 0)
					{
						listview.addFooterView(footer);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.into_button:
			// Withdrawal needs the account to be available; the current balance goes along as the
			// remainMoney extra.
			if (!TextUtils.isEmpty(isAvailable) && isAvailable.equals("true")) {
				Intent intent = new Intent(this, AccountIntoActivity.class);
				intent.putExtra("remainMoney", remainMoney);
				startActivity(intent);
			}else {
				CommonTools.showToast(AccountActivity.this, "您的账户被冻结，无法提现，请联系客服！");
			}
			break;
		case R.id.management_button:
			Intent intent = new Intent(this, AccountBankCardManagerActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 获取剩余金额
	 */
	public void getRemainMoney()
	{
		if (NetworkUtils.isNetworkAvailable(this))
		{
			new Thread()
			{
				public void run()
				{
					String content = JsonUtil.jsonDataGet(Global.ChengLongApi + "api/v2/account/userMoney", UserPreference.getInstance(AccountActivity.this).getUid(), UserPreference.getInstance(AccountActivity.this).getToken());
					// An all-digit reply is an error status code for the handler; otherwise it is
					// parsed as JSON with a numeric money field.
					if (TextUtils.isDigitsOnly(content))
					{
						Message msg = mHandler.obtainMessage();
						msg.what = 0;
						msg.obj = content;
						flag1 = true;
						mHandler.sendMessage(msg);
					}
					else
					{
						JSONObject json;
						try
						{
							json = new JSONObject(content);
							remainMoney = json.getDouble("money");
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						flag1 = true;
						mHandler.sendEmptyMessage(1);
					}
				}
			}.start();
		}
		else
		{
			CommonTools.showToast(this, R.string.useless_network);
		}
	}

	/**
	 * 获取帐户详情
	 */
	public void getAccountDetail(final int start)
	{
		if (NetworkUtils.isNetworkAvailable(this))
		{
			new Thread()
			{
				public void run()
				{
					String content = JsonUtil.jsonDataGet(Global.ChengLongApi + "api/v2/account/userCashDetail/" + start + "/" + limit, UserPreference.getInstance(AccountActivity.this).getUid(), UserPreference.getInstance(AccountActivity.this).getToken());
					if (TextUtils.isDigitsOnly(content))
					{
						Message msg = mHandler.obtainMessage();
						msg.what = 0;
						msg.obj = content;
						flag2 = true;
						mHandler.sendMessage(msg);
					}
					else
					{
						// Parsed entries go to the handler as what 2, which appends them to the
						// shared list on the main thread.
						ArrayList<AccountDetail> list = JsonUtil.getAccountDetail(content);
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						msg.obj = list;
						flag2 = true;
						mHandler.sendMessage(msg);
					}
				};
			}.start();
		}
		else
		{
			CommonTools.showToast(this, R.string.useless_network);
		}
	}
}
