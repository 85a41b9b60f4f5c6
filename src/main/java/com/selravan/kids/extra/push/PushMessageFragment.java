package com.selravan.kids.extra.push;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selravan.kids.activity.LogItem;
import com.selravan.kids.extra.BaseHandler;
import com.selravan.kids.extra.view.PullRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Message list with synthetic items of type 8 inserted as date headers before each day's messages.
 */
public class PushMessageFragment extends Fragment {
	PullRefreshListView listView;
	List<LogItem> messages = new ArrayList<LogItem>();
	PushMessageAdapter adapter;
	LogItem selectedAuthPhone;
	int authState;
	LogItem pendingAuthPhone;
	List<Integer> dateHeaderPositions = new ArrayList<Integer>();
	BaseHandler refreshHandler = new RefreshHandler(this);

	/**
	 * Returns cur's date when its day differs from prev's, otherwise null. Both times must start
	 * with the date followed by a space.
	 */
	private String dateChangeLabel(LogItem cur,
			LogItem prev) {
		String curDateStr = cur.time.split(" ")[0];
		String lastDateStr = prev.time.split(" ")[0];
		return curDateStr.equals(lastDateStr) ? null : curDateStr;
	}

	@SuppressWarnings("deprecation")
	/**
	 * 格式化日期用，yyyy-mm-dd
	 * @param currentDate
	 * @return  今天 昨天 星期一
	 */
	public String formatDateLabel(String currentDate) {
		String[] temp = currentDate.split("-");
		int year = Integer.parseInt(temp[0]);
		int month = Integer.parseInt(temp[1]);
		int day = Integer.parseInt(temp[2]);
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, day);
		String weekday = "";
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
		case 2:
			weekday = "  星期一";
			break;
		case 3:
			weekday = "  星期二";
			break;
		case 4:
			weekday = "  星期三";
			break;
		case 5:
			weekday = "  星期四";
			break;
		case 6:
			weekday = "  星期五";
			break;
		case 7:
			weekday = "  星期六";
			break;
		case 1:
			weekday = "  星期日";
			break;
		}
		String dateHeader = null;
		if (DateUtils.isToday(calendar.getTimeInMillis())) {
			dateHeader = "今天";
		} else if (DateUtils.isToday(calendar.getTimeInMillis() + 24 * 3600
				* 1000)) {
			dateHeader = "昨天";
		} else {
			dateHeader = currentDate;
		}
		return dateHeader + weekday;
	}

	/**
	 * Rebuilds the list: a header first, then one more at each date change. dateHeaderPositions
	 * holds the index of the last item before each new header, plus the final index. Example: A, B
	 * on day 1 and C on day 2 give [H1, A, B, H2, C] and positions [2, 4]. An empty input leaves
	 * only -1.
	 */
	public void setMessages(List<LogItem> messages) {
		this.dateHeaderPositions.clear();
		this.messages.clear();
		for (int i = 0; i < messages.size(); i++) {
			LogItem cur = messages.get(i);
			if (i == 0) {
				LogItem dateHeader = new LogItem();
				dateHeader.type = 8;
				dateHeader.time = formatDateLabel(cur.time.split(" ")[0]);
				this.messages.add(dateHeader);
			} else {
				String changeDate = dateChangeLabel(cur, messages.get(i - 1));
				if (changeDate != null) {
					dateHeaderPositions.add(this.messages.size() - 1);
					LogItem dateHeader = new LogItem();
					dateHeader.type = 8;
					dateHeader.time = formatDateLabel(changeDate);
					this.messages.add(dateHeader);
				}
			}
			this.messages.add(cur);
		}
		dateHeaderPositions.add(this.messages.size() - 1);
	}

	public void updateMessages(List<LogItem> messages) {
		setMessages(messages);
		// Before the view exists, only the data is replaced. The adapter picks it up when it is
		// created.
		if (listView != null && adapter != null) {
			adapter.notifyDataSetChanged();
			String refreshTime = "最近更新:"
					+ new SimpleDateFormat("MM-dd HH:mm:ss")
							.format(new Date());
			listView.setRefreshTime(refreshTime);

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new PushMessageAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new MessageLongClickListener(this));
		listView.setOnItemClickListener(new MessageClickListener(this));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listView = new PullRefreshListView(getActivity());
		refreshHandler.destroyed = false;
		listView.setCanRefresh(true);
		listView.setDividerHeight(0);
		listView.setPullRefreshListener(new PullRefreshListener(this));
		String refreshTime = "最近更新:"
				+ new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date());
		listView.setRefreshTime(refreshTime);
		return listView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops LoadMoreCallback from posting to this fragment after its view is gone.
		refreshHandler.destroyed = true;
	}

}
