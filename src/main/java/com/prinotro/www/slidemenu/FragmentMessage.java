/*
 * Lists stored push messages and lets the user open or delete them. loadData queries the SQLite
 * store through PrinoTroGlobal, clears the adapter and refills it in reverse query order.
 * MyAdapter drops entries whose formatted content is already listed and toggles the empty-state
 * logo and text. Long press asks for confirmation, then deletes the message from both the database
 * and the adapter. A tap opens MessageDetailsActivity with the message in its extras. The static
 * listUpdate flag makes onResume reload once.
 */
package com.prinotro.www.slidemenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galverex.mytools.utils.ResourceUtil;
import com.galverex.mytools.utils.TcLog;
import com.prinotro.www.PrinoTroGlobal;
import com.prinotro.www.act.MessageDetailsActivity;
import com.prinotro.www.act.SlideMenuMain;
import com.prinotro.www.bean.XGPushEntity_Content_PushMsg;
import com.prinotro.www.item.MainActivity_FormMessage_Item;

import java.util.ArrayList;
import java.util.List;

public class FragmentMessage extends Fragment {
	private View parentView  ;

	private ImageView imageview_logo;
	private TextView textview_have_no_message;

	View  head;
	ListView mListView;
	MyAdapter adapter  = null;

	/**
	 * Keeps messages in insertion order and draws each row with a MainActivity_FormMessage_Item.
	 * It does not notify its observers itself; callers must call notifyDataSetChanged after
	 * changing it.
	 */
	public class MyAdapter extends BaseAdapter
	{
		private Context		   context	= null;
		private List<XGPushEntity_Content_PushMsg> list	 = new ArrayList<XGPushEntity_Content_PushMsg>();
		public MyAdapter(Context context)
		{
			this.context = context;
		}
		public final int getCount()
		{
			return list.size();
		}
		public final XGPushEntity_Content_PushMsg getItem(int position)
		{
			return list.get(position);
		}

		public final long getItemId(int position)
		{
			// The id is the row position, so it changes whenever earlier rows are removed.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses a recycled row view when given one. Because setContent runs on every call, a
			// reused row never shows its old message.
			if(convertView==null)
			{
				convertView = new MainActivity_FormMessage_Item(context);
			}
			((MainActivity_FormMessage_Item)convertView).setContent(list.get(position));
			return convertView;
		}


		public void clearAllData()
		{
			list.clear();
		}
		/**
		 * The scan is linear, so filling n messages costs O(n²) comparisons. The first message
		 * with a given formatted content wins and later ones are dropped. obj must be non-null,
		 * since its getFormatContent is called directly. A rejected duplicate returns before the
		 * empty-state views are touched.
		 */
		public void addItem(XGPushEntity_Content_PushMsg obj)
		{
			// Skip messages whose content is already listed
			for(int i = 0; i < list.size(); i++)
			{
				XGPushEntity_Content_PushMsg temp = list.get(i);
				if(temp != null)
				{
					if(temp.getFormatContent().compareTo(obj.getFormatContent()) == 0)
					{
						return;
					}
				}
			}
			list.add(obj);

			if(list.size() == 0)
			{
				imageview_logo.setVisibility(View.VISIBLE);
				textview_have_no_message.setVisibility(View.VISIBLE);
			}else{
				imageview_logo.setVisibility(View.GONE);
				textview_have_no_message.setVisibility(View.GONE);
			}
		}
		/**
		 * List.remove(Object) removes the first element equal to obj according to equals. It
		 * returns without error when no element matches.
		 */
		public void delItem(XGPushEntity_Content_PushMsg obj)
		{
			list.remove(obj);

			if(list.size() == 0)
			{
				imageview_logo.setVisibility(View.VISIBLE);
				textview_have_no_message.setVisibility(View.VISIBLE);
			}else{
				imageview_logo.setVisibility(View.GONE);
				textview_have_no_message.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * When set to 1, the next onResume reloads the list and then resets the flag to 0.
	 */
	public static int listUpdate = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("watchdebug", "FragmentMessage onCreateView");
		parentView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "reside_message"), container, false);

		imageview_logo = (ImageView) parentView.findViewById(ResourceUtil.getId(getActivity(), "imageview_logo"));
		textview_have_no_message = (TextView) parentView.findViewById(ResourceUtil.getId(getActivity(), "textview_have_no_message"));
		// Hidden until loadData knows whether there are messages.
		imageview_logo.setVisibility(View.GONE);
		textview_have_no_message.setVisibility(View.GONE);
		// InitView creates the adapter, so it must run before loadData, which uses the adapter.
		InitView();
		loadData();
		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("watchdebug", "FragmentMessage onResume");

		if(listUpdate == 1)
		{
			loadData();
			Log.d("watchdebug", "FragmentMessage listUpdate!!!");
		}

		// Reset every time, so each setting of the flag causes at most one reload.
		listUpdate = 0;
	}

	/**
	 * Returns early when the fragment has no activity. The cast throws ClassCastException if the
	 * host is not a SlideMenuMain. Before reading the database it calls switchMessage and
	 * DoRequestUserUnreadMsg on the SlideMenuMain singleton.
	 */
	public void loadData(){
		Log.d("watchdebug", "FragmentMessage loadData");

		SlideMenuMain mainAct = (SlideMenuMain) getActivity();
		if(mainAct==null)
		{
			TcLog.d("FragmentMessage", "loadData mainAct == null");
			return ;
		}
		if(SlideMenuMain.getInstance() != null)
		{
			SlideMenuMain.getInstance().switchMessage();
			SlideMenuMain.getInstance().DoRequestUserUnreadMsg();
			Log.d("watchdebug", "DoRequestUserUnreadMsg");
		}

		List<XGPushEntity_Content_PushMsg> list = PrinoTroGlobal.getSqliteTools().queryMessageEntity();
		// Clears and notifies before the query result is checked, so a null result still leaves
		// the list empty.
		adapter.clearAllData();
		adapter.notifyDataSetChanged();
		if(list!=null)
		{
			// Walks the query backwards, so for rows [A, B, C] the list shows C, B, A. For
			// duplicate content, the row nearer the end of the query is the one kept.
			for (int i = list.size()-1; i >=0; i--)
			{
				if(list.get(i)!=null)
				{
					adapter.addItem(list.get(i));
				}
			}
			adapter.notifyDataSetChanged();

			// Uses the query's size rather than the adapter's count. A result that holds only null
			// entries therefore still hides the empty-state views.
			if(list.size() == 0)
			{
				imageview_logo.setVisibility(View.VISIBLE);
				textview_have_no_message.setVisibility(View.VISIBLE);
			}else{
				imageview_logo.setVisibility(View.GONE);
				textview_have_no_message.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same as loadData, except it does not call switchMessage.
	 */
	public void loadDataClick(){
		Log.d("watchdebug", "FragmentMessage loadData");

		SlideMenuMain mainAct = (SlideMenuMain) getActivity();
		if(mainAct==null)
		{
			TcLog.d("FragmentMessage", "loadData mainAct == null");
			return ;
		}
		if(SlideMenuMain.getInstance() != null)
		{
			SlideMenuMain.getInstance().DoRequestUserUnreadMsg();
			Log.d("watchdebug", "DoRequestUserUnreadMsg");
		}

		List<XGPushEntity_Content_PushMsg> list = PrinoTroGlobal.getSqliteTools().queryMessageEntity();
		adapter.clearAllData();
		adapter.notifyDataSetChanged();
		if(list!=null)
		{
			for (int i = list.size()-1; i >=0; i--)
			{
				if(list.get(i)!=null)
				{
					adapter.addItem(list.get(i));
				}
			}
			adapter.notifyDataSetChanged();

			if(list.size() == 0)
			{
				imageview_logo.setVisibility(View.VISIBLE);
				textview_have_no_message.setVisibility(View.VISIBLE);
			}else{
				imageview_logo.setVisibility(View.GONE);
				textview_have_no_message.setVisibility(View.GONE);
			}
		}
	}


	public void InitView()
	{
		Log.d("watchdebug", "FragmentMessage InitView");

		mListView = (ListView) parentView.findViewById(ResourceUtil.getId(getActivity(), "main_anfang_mylistview"));
		adapter	  = new MyAdapter(getActivity());
		mListView.setAdapter(adapter);
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// No header view is added here, so the position maps directly to the adapter
				// index.
				final XGPushEntity_Content_PushMsg obj = adapter.getItem(position);
				if(obj!=null)
				{
					// The positive button, labelled str_cancel, does nothing. The negative button,
					// labelled str_ok, performs the delete.
					new AlertDialog.Builder(getActivity())
							.setTitle(getString(ResourceUtil.getStringId(getActivity(), "str_prompt")))
							.setMessage(getString(ResourceUtil.getStringId(getActivity(), "str_delete_message")))
							.setPositiveButton(getString(ResourceUtil.getStringId(getActivity(), "str_cancel")), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									
								}
							})
							.setNegativeButton(getString(ResourceUtil.getStringId(getActivity(), "str_ok")), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									// Deletes the row from the database first, then from the
									// adapter, then refreshes the view.
									PrinoTroGlobal.getSqliteTools().deleteMessageEntity(obj);
									adapter.delItem(obj);
									adapter.notifyDataSetChanged();
								}
							}).show();
				}
				return true;
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				XGPushEntity_Content_PushMsg obj	= adapter.getItem(position);
				Intent myIntent = new Intent(getActivity(), MessageDetailsActivity.class);
				Bundle bundle   = new Bundle();
				// Passed under the key NORMAL_OBJ. putSerializable only compiles because
				// XGPushEntity_Content_PushMsg is Serializable.
				bundle.putSerializable("NORMAL_OBJ", obj);
				myIntent.putExtras(bundle);
				getActivity().startActivity(myIntent);
			}
		});
	
	}
	
	
	
	
}
