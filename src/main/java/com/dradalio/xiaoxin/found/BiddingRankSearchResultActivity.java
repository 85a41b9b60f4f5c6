package com.dradalio.xiaoxin.found;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.BiddingRankAdapter;
import com.dradalio.xiaoxin.model.BiddingRank;
import com.dradalio.xiaoxin.view.HeaderLayout;

import java.util.ArrayList;

/**
 * 附近商家的搜索结果: 列出 BiddingRankActivity 放在 "list" 里的商家, 点一行打开它的详情。
 */
public class BiddingRankSearchResultActivity extends BaseActivity {
	private HeaderLayout headerLayout;
	private ListView listview;
	private ArrayList<BiddingRank> listdata = new ArrayList<BiddingRank>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_biddingrank_search_result);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		listview = (ListView) findViewById(R.id.biddingrank_list);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initView() {
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("搜索结果");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();
		ArrayList<BiddingRank> data = (ArrayList<BiddingRank>) getIntent().getSerializableExtra("list");
		if (data != null) {
			listdata.addAll(data);
		}
		listview.setAdapter(new BiddingRankAdapter(this, listdata));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("shopId", listdata.get(position).p_id);
				openActivity(BiddingRankDescActivity.class, bundle);
			}
		});
	}
}
