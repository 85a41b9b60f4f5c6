/*
 * Shows the fence entries stored in SQLite for one watch and lets the user delete, open or add
 * them. The watch comes from the WatchListEntity passed as the NORMAL_OBJ extra.
 * loadWatchListEntity queries entries by that watch's id and refills MyAdapter. Taps and the right
 * button open DianZiWeiLanActivity_Edit only when the map type setting is on. A static instance
 * lets other code reach the live screen and call updateWeiLanEntity, which writes to the database
 * and then reloads the list.
 */
package com.prinotro.www.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.galverex.mytools.utils.ResourceUtil;
import com.prinotro.www.ActivityBase;
import com.prinotro.www.PrinoTroGlobal;
import com.prinotro.www.bean.DianZiWeiLanEntity;
import com.prinotro.www.bean.WatchListEntity;
import com.prinotro.www.item.DianZiWeiLanActivity_Item;

import java.util.ArrayList;
import java.util.List;

public class DianZiWeiLanActivity extends ActivityBase {

	/**
	 * Set in onCreate and set to null in onDestroy. It holds the most recently created screen
	 * until any instance's onDestroy clears it.
	 */
	private static DianZiWeiLanActivity instance=null;
	
	private String tag = DianZiWeiLanActivity.class.getSimpleName();
	
	Button button_left;
	Button button_right;

	ListView mListView;
	View head;

	MyAdapter adapter = null;

	WatchListEntity watchListEntity=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "dianziweilan"));

		DianZiWeiLanActivity.instance=this;
		
		button_left=(Button)findViewById(ResourceUtil.getId(this, "button_left"));
		button_right=(Button)findViewById(ResourceUtil.getId(this, "button_right"));

		button_left.setOnClickListener(mViewListener);
		button_right.setOnClickListener(mViewListener);
		
		mListView=(ListView)findViewById(ResourceUtil.getId(this, "mylistview"));
		adapter=new MyAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {

				final DianZiWeiLanEntity obj = adapter.getItem(position);

				if(obj!=null){
					 // The positive slot carries the cancel label and does nothing, while the ok
					 // label sits on the negative slot, whose listener deletes. The row is removed
					 // from the database by watch id, then from the adapter, so the list changes
					 // without a reload.
					 new AlertDialog.Builder(DianZiWeiLanActivity.this)
						.setTitle(getString(ResourceUtil.getStringId(DianZiWeiLanActivity.this, "str_prompt")))
						.setMessage(getString(ResourceUtil.getStringId(DianZiWeiLanActivity.this, "str_delete_fence")))
						.setPositiveButton(getString(ResourceUtil.getStringId(DianZiWeiLanActivity.this, "str_cancel")), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					}).setNegativeButton(getString(ResourceUtil.getStringId(DianZiWeiLanActivity.this, "str_ok")), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							PrinoTroGlobal.getSqliteTools().deleteWeiLanEntity(watchListEntity.getWatchId(), obj);

							adapter.delItem(obj);
							adapter.notifyDataSetChanged();
						}
				    }).show();
				}
				// Returning true consumes the long press, so the item click listener does not also
				// fire for it.
				return true;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

				DianZiWeiLanEntity obj = adapter.getItem(position);

				if(obj!=null){
					
			    	Intent myIntent=null;
					// The edit screen opens only when isMap_type() is true. DianZiWeiLanActivity_Edit
					// is the only target built here.
					if(PrinoTroGlobal.getSetupInfo().isMap_type()){
						myIntent = new Intent(DianZiWeiLanActivity.this, DianZiWeiLanActivity_Edit.class);
					}
				    
					if(myIntent==null){
						return;
					}
					Log.d("watchdebug", "dianZiWeiLanEntity obj watchid:" + obj.getWatchId());
					Bundle bundle = new Bundle();
					// The chosen fence entity travels under the same NORMAL_OBJ key this screen
					// reads its watch from. The edit screen therefore receives a
					// DianZiWeiLanEntity there, not a WatchListEntity.
					bundle.putSerializable("NORMAL_OBJ", obj);
					myIntent.putExtras(bundle);
					startActivity(myIntent);
				}
			}
		});
		
		loadWatchListEntity();
	}

	private void loadWatchListEntity(){
		
		// The watch is re-read from the launching Intent on each call, so a reload from
		// updateWeiLanEntity stays on the same watch. The list is cleared only when the query
		// returns non-null; a null result leaves the old rows shown.
		watchListEntity = (WatchListEntity) getIntent().getSerializableExtra("NORMAL_OBJ");
		
		// The concatenation with an empty string turns a null id into the text null. Null elements
		// of the result are skipped when adding.
		List<DianZiWeiLanEntity> list = PrinoTroGlobal.getSqliteTools().queryWeiLanEntity("" + watchListEntity.getWatchId());
		if (list != null) {
			adapter.clearAllData();
			adapter.notifyDataSetChanged();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) != null) {
					adapter.addItem(list.get(i));
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	public static DianZiWeiLanActivity getInstance() {

		return instance;
	}

	public static void setInstance(DianZiWeiLanActivity instance) {

		DianZiWeiLanActivity.instance = instance;
	}

	/**
	 * With bFlag true, an existing stored entity is modified; with false, a new one is inserted.
	 * Both use the current watch id, and the list is then rebuilt from the database.
	 */
	public void updateWeiLanEntity(DianZiWeiLanEntity entity,boolean bFlag){
		
		if(bFlag){
			PrinoTroGlobal.getSqliteTools().modifyWeiLanEntity(watchListEntity.getWatchId(), entity);
		}
		else{
			PrinoTroGlobal.getSqliteTools().insertWeiLanEntity(watchListEntity.getWatchId(), entity);
		}
		
		loadWatchListEntity();
	}
	
	@Override
	protected void onDestroy() {
		
		DianZiWeiLanActivity.instance=null;
		
		super.onDestroy();
	}

	private View.OnClickListener mViewListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {


			if (button_left == v) {
				finish();
			} 
			else if (button_right == v) {
				
		    	Intent myIntent=null;
				if(PrinoTroGlobal.getSetupInfo().isMap_type()){
					myIntent = new Intent(DianZiWeiLanActivity.this, DianZiWeiLanActivity_Edit.class);
				}
			    
				if(myIntent==null){
					return;
				}
				Bundle bundle = new Bundle();
	            // For a new fence the entity slot is null, and the watch id is passed separately
	            // under the watchid key.
	            bundle.putSerializable("NORMAL_OBJ", null);
				bundle.putString("watchid", watchListEntity.getWatchId());

	            myIntent.putExtras(bundle);
				startActivity(myIntent);
			}
		}

	};

	public class MyAdapter extends BaseAdapter {

		private Context context = null;
		private List<DianZiWeiLanEntity> list = new ArrayList<DianZiWeiLanEntity>();

		public MyAdapter(Context context) {

			this.context = context;
		}

		@Override
		public final int getCount() {

			return list.size();
		}

		@Override
		public final DianZiWeiLanEntity getItem(int position) {

			return list.get(position);
		}

		/**
		 * List.remove(Object) drops the first element equal to obj. Because obj comes from this
		 * list, a match is found at least by identity.
		 */
		public void delItem(DianZiWeiLanEntity obj) {

			list.remove(obj);
		}

		public void addItem(DianZiWeiLanEntity obj) {

			list.add(obj);
		}

		public void clearAllData() {

			list.clear();
		}

		/**
		 * The id is just the position, so it is not stable across deletes.
		 */
		@Override
		public final long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled views are only ones this adapter created, so the cast holds. setContent
			// runs for new and reused views alike.
			if (convertView == null) {
				convertView = new DianZiWeiLanActivity_Item(context);
			}
			((DianZiWeiLanActivity_Item) convertView).setContent(list.get(position));
			return convertView;
		}
	}
}
