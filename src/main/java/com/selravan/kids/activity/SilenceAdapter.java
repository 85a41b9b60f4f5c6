/*
 * Lists silence periods straight from the activity's silenceList, so the activity calls
 * notifyDataSetChanged after it replaces that list. Each row shows the time range, the weekday
 * text and an on/off box. Clicking the box sends an update with the opposite state through the
 * activity's query callback.
 */
package com.selravan.kids.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.net.QuerySilenceResult;
import com.selravan.kids.extra.net.UpdateSilenceParams;

/**
 * 静默时段：时间、重复的星期、开关。week 的第 i 位(1..7)表示星期 i
 */
class SilenceAdapter extends BaseAdapter {
	static final String[] WEEK = { "", "一", "二", "三", "四", "五", "六", "日" };
	final SilenceActivity activity;

	SilenceAdapter(SilenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list, as before the first reply, counts as empty.
		return activity.silenceList == null ? 0 : activity.silenceList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.silenceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Tests bits 1 to 7 and ignores bit 0, which is why WEEK begins with an empty entry. For
	 * example, 134 has bits 1, 2 and 7 set and gives "周一 周二 周日".
	 */
	static String weekText(int week) {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= 7; i++) {
			if ((week & (1 << i)) != 0)
				sb.append("周").append(WEEK[i]).append(' ');
		}
		return sb.toString().trim();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(activity).inflate(R.layout.selravan_item_silence, parent, false);
		final QuerySilenceResult s = activity.silenceList.get(position);
		((TextView) view.findViewById(R.id.silence_time_tv)).setText(s.begintime + "-" + s.endtime);
		((TextView) view.findViewById(R.id.silence_week_tv)).setText(weekText(s.week));
		CheckBox open = (CheckBox) view.findViewById(R.id.silence_switch_cb);
		// Clears the listener left on a recycled row before setChecked, so restoring the state
		// cannot fire a change handler.
		open.setOnCheckedChangeListener(null);
		open.setChecked(s.isopen == 1);
		open.setOnClickListener(new View.OnClickListener() {
			// The box toggles itself before this click handler runs, and the handler at once sets
			// it back to the stored state. The box therefore changes only when the list is
			// reloaded after a successful update.
			@Override
			public void onClick(View v) {
				((CheckBox) v).setChecked(s.isopen == 1);
				activity.waitDialog.show();
				NetUtils.postRequest(activity.querySilenceCallback, new UpdateSilenceParams(AppState.userKey,
						activity.terminalId, s.silenceid, s.begintime, s.endtime, s.isopen == 1 ? 0 : 1, s.week),
						activity);
			}
		});
		return view;
	}
}
