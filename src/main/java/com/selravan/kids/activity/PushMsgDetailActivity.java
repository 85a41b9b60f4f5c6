/*
 * Shows one alert message: type 61 or 62 for entering or leaving a safe area, and 7, the default,
 * for SOS. The title, text and description come from intent extras, and one marker is placed at
 * the reported point with the map zoomed to level 16. The map view follows the activity's resume,
 * pause and destroy calls.
 */
package com.selravan.kids.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.selravan.kids.R;
import com.selravan.kids.extra.MarkerIcons;
import com.selravan.kids.extra.MetaDataUtil;

/**
 * 围栏进出(61 到达、62 离开)和SOS(7)消息的详情：地点标在地图上
 */
public class PushMsgDetailActivity extends BaseActivity implements View.OnClickListener {
	MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selravan_activity_push_detail);
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		int type = getIntent().getIntExtra("type", 7);
		String name = MetaDataUtil.getTerminalName(getIntent().getStringExtra("terminalid"));
		((TextView) findViewById(R.id.title_bar_title_tv)).setText(type == 7 ? "SOS报警" : "安全区域");
		// Any type other than 61 or 62 gets the SOS wording, while only type 7 gets the SOS title.
		String action = type == 61 ? "到达安全区域" : type == 62 ? "离开安全区域" : "发出SOS报警";
		((TextView) findViewById(R.id.push_detail_content_tv)).setText(name + action + "\n"
				+ getIntent().getStringExtra("time"));
		String desc = getIntent().getStringExtra("desc");
		((TextView) findViewById(R.id.push_detail_desc_tv)).setText(desc == null ? "" : desc);
		mapView = (MapView) findViewById(R.id.push_detail_map);
		// Coordinates arrive as integer millionths of a degree, so 39915000 becomes 39.915.
		// Missing extras give the point 0,0.
		LatLng point = new LatLng(getIntent().getIntExtra("origilat", 0) / 1E6,
				getIntent().getIntExtra("origilng", 0) / 1E6);
		mapView.getMap().addOverlay(new MarkerOptions().position(point).icon(MarkerIcons.defaultIcon()));
		mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 16));
	}

	@Override
	public void onClick(View v) {
		// The back icon is the only view registered with this listener.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
