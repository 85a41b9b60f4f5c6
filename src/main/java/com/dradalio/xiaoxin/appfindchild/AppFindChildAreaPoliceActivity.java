/*
 * Shows the current user's fences page by page in a CustomListView and loads more when the list's
 * footer asks. getLocationDataInfo fetches one page synchronously from WeiLanManager and passes
 * the result to mHandler. Message 0 carries a non-empty page, which is appended to datalist.
 * Message 1 means nothing came back. Both messages end the footer loading and show or hide no_data
 * depending on whether datalist is empty. itemcount, the size of the last page, decides whether
 * another page is requested.
 */
package com.dradalio.xiaoxin.appfindchild;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.manager.WeiLanManager;
import com.dradalio.xiaoxin.model.WeiLan;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;

import java.util.ArrayList;

/**
 * @description 围栏详情
 * 
 */
public class AppFindChildAreaPoliceActivity extends BaseActivity implements
		View.OnClickListener {
	private CustomListView customListView;
	private Button back;
	private ArrayList<WeiLan> datalist;
	private AppFindChildAreaInfoAdapter adapter;
	private View footer;
	/**
	 * Size of the last fetched page. Starting at 10 lets the first footer request go ahead, and
	 * any page shorter than 10 stops further loading.
	 */
	private int itemcount = 10;
	private ArrayList<WeiLan> nextdatalist;
	private int statuscode = -1;
	private int currentPage = 1;
	private int temcount = 0;
	/**
	 * Page size passed to WeiLanManager. Its value matches the threshold of 10 used for itemcount.
	 */
	public int countpage = 10;
	private TextView no_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_find_child_area_police_activity);

		// The handler must exist before initView runs, because initView loads the first page and
		// sends the result through mHandler.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					nextdatalist = (ArrayList<WeiLan>) msg.obj;
					// Appending instead of replacing keeps earlier pages, so page 2 rows follow
					// page 1 rows in the list the adapter shares.
					datalist.addAll(nextdatalist);
					adapter.notifyDataSetChanged();
					customListView.onFootLoadingComplete();
					customListView.removeFooterView(footer);

					if (datalist.size() == 0) {
						no_data.setVisibility(View.VISIBLE);
					} else {
						no_data.setVisibility(View.GONE);
					}
					break;
				case 1:
					if (datalist.size() == 0) {
						no_data.setVisibility(View.VISIBLE);
					} else {
						no_data.setVisibility(View.GONE);
					}
					customListView.onFootLoadingComplete();
					customListView.removeFooterView(footer);
					break;
				}
			}
		};
		findViewById();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		this.back = (Button) findViewById(R.id.back);
		this.no_data = (TextView) findViewById(R.id.no_data);
		this.customListView = (CustomListView) findViewById(R.id.listview_areainfo);
		this.back.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		this.datalist = new ArrayList<WeiLan>();
		this.adapter = new AppFindChildAreaInfoAdapter(datalist,
				AppFindChildAreaPoliceActivity.this);
		this.customListView.setAdapter(adapter);
		setListener();
		this.customListView.state = 5;
		this.customListView.changeHeadViewOfState();
		getLocationDataInfo(UserPreference.getInstance(this).getUid());

	}

	private void setListener() {
		this.footer = View.inflate(AppFindChildAreaPoliceActivity.this,
				R.layout.footer, null);
		this.customListView
				.setOnAddFootListener(new CustomListView.OnAddFootListener() {
					@Override
					public void addFoot() {
						// The footer is added only when the previous page was full. For example, a
						// last page of 7 items sets itemcount to 7, and no footer appears.
						if (itemcount >= 10) {
							customListView.addFooterView(footer);

						}
					}
				});
		this.customListView
				.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
					@Override
					public void onFootLoading() {
						if (itemcount >= 10) {
							statuscode = 0;
							getLocationDataInfo(UserPreference.getInstance(
									AppFindChildAreaPoliceActivity.this)
									.getUid());
						} else {
							customListView.onFootLoadingComplete();
						}
					}
				});
	}

	private void getLocationDataInfo(String userId) {
		ArrayList<WeiLan> list = WeiLanManager.getInstance(this)
				.getPageWeiLanList(userId, this.currentPage, this.countpage,
						this.temcount);
		this.itemcount = list.size();
		if (list != null && list.size() > 0) {
			// The page number advances only after items arrive, so the next request asks for the
			// page after the one just appended.
			currentPage++;
			Message msg = this.mHandler.obtainMessage();
			msg.what = 0;
			msg.obj = list;
			this.mHandler.sendMessage(msg);
		} else {
			this.mHandler.sendEmptyMessage(1);
		}
	}

}
