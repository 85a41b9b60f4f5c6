/*
 * Lists the silence periods of the terminal named by the "terminalid" extra, loaded by posting
 * QuerySilenceParams with the user key to SilenceQueryCallback. The add icon opens
 * SilenceSettingActivity with a default period, and tapping a row opens it with that row. Both use
 * request code 1, and a result code of 99 shows the wait dialog and reloads. A long press opens
 * SilenceLongClickDialog for the row's silenceid.
 */
package com.selravan.kids.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.BaseHandler;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.net.QuerySilenceParams;
import com.selravan.kids.extra.net.QuerySilenceResult;
import com.selravan.kids.extra.view.PullRefreshListView;
import com.selravan.kids.view.WaitDialog;

import java.util.List;

public class SilenceActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener ,AdapterView.OnItemLongClickListener{
	
	ImageView addButton;
	
	/**
	 * Created with the field, before onCreate, and flagged cancelled in onDestroy.
	 */
	BaseHandler querySilenceCallback =new SilenceQueryCallback(this);
	
	WaitDialog waitDialog;
	
	boolean isLoading;
	
	String terminalId;
	
	PullRefreshListView  alarmListView;
	
	SilenceAdapter silenceAdapter;
	
	TextView countText;
	
	List<QuerySilenceResult> silenceList;

	private void initViews(){
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		
		addButton = (ImageView) findViewById(R.id.title_bar_right_iv);
		addButton.setImageResource(R.drawable.selravan_selector_title_add_btn);
		addButton.setOnClickListener(this);
		((TextView)findViewById(R.id.title_bar_title_tv)).setText("静默时段");
		
		alarmListView = (PullRefreshListView) findViewById(R.id.alarm_listview);
		alarmListView.setCanRefresh(true);
		
		alarmListView.setPullRefreshListener(new PullRefreshListener(this));
		
		
		silenceAdapter = new SilenceAdapter(this);
		alarmListView.setAdapter(silenceAdapter);
		
		alarmListView.setOnItemClickListener(this);
		alarmListView.setOnItemLongClickListener(this);
		
		((TextView)findViewById(R.id.list_type_tv)).setText("个静默时段");
		
		countText = (TextView) findViewById(R.id.alarm_count_tv);
		
		
	}

	/**
	 * Does not show the wait dialog itself. Both callers show it before calling.
	 */
	final void querySilence() {
		NetUtils.postRequest(querySilenceCallback, new QuerySilenceParams(AppState.userKey, terminalId), this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code leaves the list as it is.
		if(requestCode==1&&resultCode==99){
			waitDialog.show();
			querySilence();
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_bar_left_iv) {
			finish();
		} else if (id == R.id.title_bar_right_iv) {
			
			// Defaults for a new period: 08:00 to 12:00, isopen 1, and week 62, passed as-is to
			// the settings screen.
			QuerySilenceResult silence=new QuerySilenceResult();
			silence.begintime="08:00";
			silence.endtime="12:00";
			silence.isopen=1;
			silence.week=62;
			
			Intent i=new Intent(this,SilenceSettingActivity.class);
			i.putExtra("terminalid", terminalId);
			i.putExtra("silenceResult", silence);
			this.startActivityForResult(i, 1);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selravan_activity_alarmlist);
		terminalId = getIntent().getStringExtra("terminalid");
		waitDialog =new WaitDialog(this, R.style.selravan_wait_dialog);
		
		initViews();
		
		waitDialog.show();
		querySilence();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets the callback's cancelled flag once the activity is gone.
		querySilenceCallback.cancelled=true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i=new Intent(this,SilenceSettingActivity.class);
		i.putExtra("terminalid", terminalId);
		// The tapped position is shifted down by one, so position 1 maps to element 0. silenceList
		// must already be filled when a row is tapped.
		i.putExtra("silenceResult", silenceList.get(position-1));
		this.startActivityForResult(i, 1);
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		new SilenceLongClickDialog(this, this, silenceList.get(position-1).silenceid).show();
		// Returning true consumes the long press, so the normal item click does not also fire.
		return true;
	}

	
}
