/*
 * A side-menu fragment that shows the selected child's avatar and name and offers six actions for
 * that child's device. initView reads childId and trackerList from the host, which must be a
 * FindChildActivityFragmentActivity, picks the entry at childId-1, then updates the header through
 * the handler. Menu taps open the SOS, mute-time or interval screens with the selected
 * TrackerObjectEntity, call the fence alarm or unbinding on FindChildMapFragment's static
 * instance, or open a product page. Every action except the product page first needs a bound
 * device, that is a non-null trackerObject.
 */
package com.dradalio.xiaoxin.findchildutils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.mall.MaterialObjectDescActivity;
import com.dradalio.xiaoxin.manager.AlertDialogManager;
import com.dradalio.xiaoxin.model.TrackerObjectEntity;
import com.umeng.analytics.MobclickAgent;

public class RightFragment extends Fragment implements View.OnClickListener {
	private ImageView childIcon;
	private TextView childName;
	private RelativeLayout right_meau_1;
	private RelativeLayout right_meau_2;
	private RelativeLayout right_meau_3;
	private RelativeLayout right_meau_4;
	private RelativeLayout right_meau_5;
	private RelativeLayout right_meau_6;
	private int childId;
	private Toast toasts=null;
	/**
	 * Avatars indexed by markPicId minus one; a markPicId of 0 also uses the first image.
	 */
	private int []headidtright=new int[]{R.drawable.child_head_1,R.drawable.child_head_2,R.drawable.child_head_3,R.drawable.child_head_4,R.drawable.child_head_5,
			R.drawable.child_head_6,R.drawable.child_head_7,R.drawable.child_head_8}; 
	private TrackerObjectEntity trackerObject=null;
	private String imei="";
	/**
	 * Set in onCreateView, so other code can reach the fragment once its view exists.
	 */
	public static RightFragment rightFragment=null;
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// With trackers present, markPicId must be numeric within 0–8; "3", for example,
				// selects child_head_3. With an empty list the header shows "not bound".
				if (trackerObject!=null&&((FindChildActivityFragmentActivity)getActivity()).trackerList.size()>0) {
					int headidcount=Integer.parseInt(trackerObject.markPicId);
					if (headidcount==0) {
						childIcon.setImageResource(headidtright[headidcount]);
					}else{
						childIcon.setImageResource(headidtright[headidcount-1]);
					}
					childName.setText(trackerObject.name);
				}else{
					// Clearing trackerObject makes every device action below show the not-bound
					// toast.
					trackerObject=null;
					childIcon.setImageResource(R.drawable.bigfalseimg);
					childName.setText("未绑定!");
				}
				break;

			default:
				break;
			}
		}

	};
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host activity is registered with AppManager each time the view is created.
		AppManager.getInstance().addActivity(getActivity());
		View view =inflater.inflate(R.layout.childslisemenu, null);
		childIcon=(ImageView) view.findViewById(R.id.childicon_one);
		childName=(TextView) view.findViewById(R.id.child_right_name);
		right_meau_1=(RelativeLayout) view.findViewById(R.id.right_meau_1);
		right_meau_2=(RelativeLayout) view.findViewById(R.id.right_meau_2);
		right_meau_3=(RelativeLayout) view.findViewById(R.id.right_meau_3);
		right_meau_4=(RelativeLayout) view.findViewById(R.id.right_meau_4);
		right_meau_5=(RelativeLayout) view.findViewById(R.id.right_meau_5);
		right_meau_6=(RelativeLayout) view.findViewById(R.id.right_meau_6);
		right_meau_1.setOnClickListener(this);
		right_meau_2.setOnClickListener(this);
		right_meau_3.setOnClickListener(this);
		right_meau_4.setOnClickListener(this);
		right_meau_5.setOnClickListener(this);
		right_meau_6.setOnClickListener(this);
		rightFragment=this;
		return view ;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void initView(){
		// childId is 1-based, and 0 means no child is selected; in that case trackerObject and
		// imei keep earlier values.
		childId=((FindChildActivityFragmentActivity)getActivity()).childId;
		if (childId!=0&&((FindChildActivityFragmentActivity)getActivity()).trackerList.size()>0) {
			trackerObject=((FindChildActivityFragmentActivity)getActivity()).trackerList.get(childId-1);
			imei=trackerObject.imei;
		}
		// The thread only posts a message; the views are changed on the handler's thread.
		new Thread(){
			public void run() {
				Message msg= handler.obtainMessage();
				msg.obj= trackerObject;
				msg.what=0;
				handler.sendMessage(msg);
			};
		}.start(); 
	}
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.right_meau_1:     // sos设置
			if (trackerObject!=null) {
				// Each settings screen reads the entity from the "trackerObject" extra.
				Intent intentsos =new Intent(getActivity(),SoswebActivitys.class);//sos设置
				Bundle bundle =new Bundle();
				bundle.putSerializable("trackerObject", trackerObject);
				intentsos.putExtras(bundle);
				startActivity(intentsos);
			}else{
				toastShow("您还未绑定设备,暂无法使用此功能!");
			}
			break;
		case R.id.right_meau_2:     // 静音时间设置
			if (trackerObject!=null) {
				Intent intentMutetime =new Intent(getActivity(),DeviceSetMuteTimerActivitys.class);//静音设置
				Bundle bundleMute =new Bundle();
				bundleMute.putSerializable("trackerObject", trackerObject);
				intentMutetime.putExtras(bundleMute);
				startActivity(intentMutetime);
			}else{
				toastShow("您还未绑定设备,暂无法使用此功能!");
			}
			break;
		case R.id.right_meau_3:      //设置时间间隔    
			if (trackerObject!=null) {
				Intent intentTimeInterval =new Intent(getActivity(),DeviceSetTimeIntervalActivitys.class);//时间间隔设置
				Bundle bundleTimeInterval =new Bundle();
				bundleTimeInterval.putSerializable("trackerObject", trackerObject);
				intentTimeInterval.putExtras(bundleTimeInterval);
				// Started for a result so the interval screen's returned settings string can be
				// stored in onActivityResult.
				startActivityForResult(intentTimeInterval, 20);
			}else{
				toastShow("您还未绑定设备,暂无法使用此功能!");
			}
			break;
		case R.id.right_meau_4:    // 围栏报警
			if (trackerObject!=null) {
				// Any exception here, including FindChildMapFragment.findChildMapFragment being null,
				// is logged, and the tap does nothing.
				try {
					FindChildMapFragment.findChildMapFragment. alarmAreaFence();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				toastShow("您还未绑定设备,暂无法使用此功能!");
			}
			break;
		// The product page is opened without any device check.
		case R.id.right_meau_5:
			Intent intent2 = new Intent(getActivity(),MaterialObjectDescActivity.class);
			startActivity(intent2);
			break;
		case R.id.right_meau_6:    // 取消绑定
			AlertDialogManager.getInstance().createAlertDialog(getActivity(),"你确定要取消绑定吗?" , "取消", "確定",
					new View.OnClickListener() {
						public void onClick(View v) {
							AlertDialogManager.getInstance().cancelAlertDialog();

						}
					}
					,new View.OnClickListener() {
						// The dialog is closed before unbinding, and any failure in cancelBinding,
						// including a missing map fragment, is only logged.
						public void onClick(View v) {
							AlertDialogManager.getInstance().cancelAlertDialog();
							if (trackerObject!=null) {
								try {
									FindChildMapFragment.findChildMapFragment. cancelBinding();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else{
								toastShow("您还未绑定设备,无设备可取消绑定!");
							}
						}
					}).show();
		default:
			break;
		}
	}


	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned st is copied into trackerObject and, when a child is selected, the matching
		// trackerList entry (index childId-1). Screens opened later from this menu then start from the new interval.
		if (resultCode==20) {
			// Only the result code is checked, not the request code; data carries "strst" whenever
			// the interval screen returns 20.
			trackerObject.st=data.getStringExtra("strst");
			if (childId>0) {
				((FindChildActivityFragmentActivity)getActivity()).trackerList.get(childId-1).st=trackerObject.st;
			}
		}
	}
	private final String mPageName = "RightFragment";

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); //统计页面
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
	/**
	 * Reuses one Toast, so repeated taps replace the shown text instead of queueing toasts.
	 */
	public void toastShow(String str){
		if(toasts==null){
			toasts=Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT);
		}else{
			toasts.setText(str);
		}
		toasts.show();
	}


}
