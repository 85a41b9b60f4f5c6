/*
 * Lists the students of a class who have not finished a given homework. The class and homework ids
 * come from the fragment arguments. lazyLoad sends one POST with an empty body to the
 * homework-detail endpoint, and mHandler keeps only the students without a createTime before
 * showing them. The view is inflated once and reused, so the filtered list survives view
 * recreation.
 */
package com.dradalio.xiaoxin.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.AllStudentAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.Student;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class UnFinishFragment extends LazyLoadBaseFragment{
	View mainView;
	ArrayList<Student> students;
	CustomListView allStudentList;
	AllStudentAdapter allStudentAdapter;
	String classId;
	String homeworkId;
	private boolean isPrepared=false;
	private boolean mHasLoadedOnce=false;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(getActivity());
		// Setup, including reading the arguments, runs only on the first inflation.
		if(mainView == null){
			mainView=inflater.inflate(R.layout.unfinish_activity,null);
			initView(mainView, savedInstanceState);
			findViewById();
			initView();
			// getArguments() must hold "classid" and "homeworkid" as Strings, because both are
			// cast directly. They are read before lazyLoad below, since the request URL is built
			// from them.
			classId=(String)getArguments().get("classid");
			homeworkId=(String)getArguments().get("homeworkid");
			isPrepared=true;
			lazyLoad();
		}
		// 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeView(mainView);
		}
		return mainView;
	}
	
	private void initView() {
		students=new ArrayList<Student>();
		allStudentAdapter=new AllStudentAdapter(getActivity(), students);
		allStudentList.setAdapter(allStudentAdapter);
	}

	private void findViewById(){
		allStudentList=(CustomListView)mainView.findViewById(R.id.unfinishstudent);
	}
	
	private void initView(View view, Bundle savedInstanceState) {
		
	}

	@Override
	protected void lazyLoad() {
		// Loads at most once, after the view is ready and the fragment is visible. The flag is set
		// when the request is sent, not when it succeeds.
		if(!isPrepared||!isVisible||mHasLoadedOnce)
			return;
		getAllUnFinishStudent();
		mHasLoadedOnce=true;
	}

	Handler mHandler=new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 1:
				@SuppressWarnings("unchecked")
				ArrayList<Student> data=(ArrayList<Student>) msg.obj;
				// Null or empty data leaves the list unchanged but still closes the dialog below.
				if(data!=null&&data.size()>0){
					for(int i=0;i<data.size();i++){
						// A student counts as unfinished when createTime is null, empty or the
						// text "null"; a student with any other createTime is skipped. Existing
						// entries are not removed, so matches are appended.
						if(data.get(i).createTime==null||data.get(i).createTime.equals("")||data.get(i).createTime.equals("null")){
							students.add(data.get(i));
						}
					}
					allStudentAdapter.notifyDataSetChanged();
				}
				// On the 200 path the dialog is cancelled here rather than in onSuccess, so it
				// stays up until the list has been updated.
				DialogManager.getInstance().cancelDialog();
				break;
			}
		};
	};

	@Override
	public void stateUpdate() {
		
	}
	
	/**
	 * Shows a loading dialog and then posts. Each failure route cancels the dialog itself, while
	 * the 200 route leaves that to mHandler.
	 */
	public void getAllUnFinishStudent(){
		String urlapi=Global.UrlApi+"api/v2/classes/"+this.classId+"/getHomeworkDeail/"+homeworkId;
		DialogManager.getInstance()
		.createLoadingDialog(getActivity(), "正在加载中...").show();
		AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken",UserPreference.getInstance(getActivity()).getToken());
		AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid",UserPreference.getInstance(getActivity()).getUid());
		Header[] headers={new BasicHeader("Host","api.example")};
		try {
			// The body is an empty UTF-8 string sent as JSON. Building the StringEntity can throw,
			// and the catch below closes the dialog in that case.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(getActivity(),urlapi,headers,new StringEntity("", "utf-8"),"application/json;charset=utf-8",new AsyncHttpResponseHandler() {

				@Override
				@Deprecated
				public void onFailure(int statusCode, Header[] headers,
						Throwable error, String content) {
					super.onFailure(statusCode, headers, error, content);
					System.out.println("statusCode-------"+statusCode);
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(getActivity(), "获取数据失败！");
				}
				
				@Override
				@Deprecated
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					super.onSuccess(statusCode, headers, content);
					System.out.println("statusCode-------"+statusCode);
					if(statusCode==200){
						// Parsed in this callback; the list is filtered and shown only inside
						// mHandler.
						ArrayList<Student> data=JsonUtil.getStudentsFinishStatus(content);
						System.out.println("size-----------"+data.size());
						Message msg=mHandler.obtainMessage();
						msg.obj=data;
						msg.what=1;
						mHandler.sendMessage(msg);
					}else{
						DialogManager.getInstance().cancelDialog();
						CommonTools.showToast(getActivity(), "获取数据失败！");
					}
				}
			});
		} catch (Exception e) {
			DialogManager.getInstance().cancelDialog();
			e.printStackTrace();
		}
	}
}
