/*
 * Lists the students of one class who have a completion time for one homework, and loads the list
 * once, when the fragment is first both prepared and visible. onCreateView inflates the view only
 * on the first call, reads the class and homework ids from the arguments, and calls lazyLoad,
 * which is gated by the base class's isVisible flag. getAllFinishStudent posts to the server and
 * hands the parsed students to mHandler, which filters them into the adapter's list and closes the
 * loading dialog.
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

public class FinishFragment extends LazyLoadBaseFragment {
	CustomListView finishStudentList; 
	 AllStudentAdapter allStudentAdapter;
	 ArrayList<Student> students;
	 String classId;
	 String homeworkId;
    /**
     * Becomes true once the view exists and the ids are read, so lazyLoad cannot run before the
     * URL can be built.
     */
    private boolean isPrepared = false;
    /**
     * Set as soon as the request is issued, so a failed request is not retried by later lazyLoad
     * calls.
     */
    private boolean mHasLoadedOnce = false;
    View mainView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 AppManager.getInstance().addActivity(getActivity());     
	        if (mainView == null) {
	        	mainView=inflater.inflate(R.layout.finish_activity, null);
	        	initView(mainView, savedInstanceState);
	        	findViewById();
	        	initView();
	        	// The arguments must contain "classid" and "homeworkid". They are read before
	        	// lazyLoad because the URL is built from them.
	        	classId=(String) getArguments().get("classid");
	        	homeworkId=(String) getArguments().get("homeworkid");
	            isPrepared = true;
	            lazyLoad();
	        }
	        ViewGroup parent = (ViewGroup) mainView.getParent();
			if (parent != null) {
				parent.removeView(mainView);
			}
	        return mainView;
	}
	private void initView() {
		students = new ArrayList<Student>();
		allStudentAdapter = new AllStudentAdapter(getActivity(),students);
		finishStudentList.setAdapter(allStudentAdapter);
		finishStudentList.state = 5;
		finishStudentList.changeHeadViewOfState();
	}
	private void findViewById() {
		finishStudentList =(CustomListView)mainView.findViewById(R.id.finishstudent);
	}
	private void initView(View view, Bundle savedInstanceState) {
		
	}
	@Override
	protected void lazyLoad() {
		  if (!isPrepared || !isVisible || mHasLoadedOnce) {
	            return;
	        }
		  getAllFinishStudent();
	        mHasLoadedOnce = true;	
	}
	@Override
	public void stateUpdate() {
		
	}
	public void getAllFinishStudent() {
		String urlapi = Global.UrlApi+"api/v2/classes/"+classId+"/getHomeworkDeail/"+homeworkId;
		System.out.println("url-----------" + urlapi);
		DialogManager.getInstance().createLoadingDialog(getActivity(),"正在加载中...").show();
		// These headers are added to the shared client instance, not to this single request.
		AsyncHttpClientTools.getInstance().getAsyncHttpClient()
				.addHeader("AccessToken",UserPreference.getInstance(getActivity()).getToken());
		AsyncHttpClientTools.getInstance().getAsyncHttpClient()
				.addHeader("Uid", UserPreference.getInstance(getActivity()).getUid());
		Header headers[] = { new BasicHeader("Host", "api.school-app.example") };
		try {
		// Sends a POST with an empty JSON body. A synchronous exception cancels the dialog in the
		// catch block.
		AsyncHttpClientTools.getInstance().getAsyncHttpClient()
				.post(getActivity(), urlapi, headers,
						new StringEntity("", "utf-8"), "application/json;charset=utf-8",
						new AsyncHttpResponseHandler() {
							@Override
							@Deprecated
							public void onFailure(int statusCode,Header[] headers, 
									Throwable error, String content) {
								super.onFailure(statusCode, headers,
										error, content);
								System.out.println("statusCode-------"
										+ statusCode);
								DialogManager.getInstance().cancelDialog();
								CommonTools.showToast(getActivity(), "获取数据失败！");
							}
							@Override
							@Deprecated
							public void onSuccess(int statusCode,
									Header[] headers, String content) {
								super.onSuccess(statusCode, headers, content);
								System.out.println("statusCode-------"
										+ statusCode);
								// Only status 200 is parsed. Any other status that reaches
								// onSuccess is reported as a failure toast.
								if (statusCode == 200) {
									ArrayList<Student> data=JsonUtil.getStudentsFinishStatus(content);
									System.out.println("size-----------"+data.size());
									Message msg = mHandler.obtainMessage();
									msg.obj = data;
									msg.what = 1;
									mHandler.sendMessage(msg);
								} else {
									DialogManager.getInstance().cancelDialog();
									CommonTools.showToast(getActivity(),"获取数据失败！");
								}
							}
						});
		} catch (Exception e) {
			DialogManager.getInstance().cancelDialog();
			e.printStackTrace();
		}
	}
	
    Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				ArrayList<Student> data = (ArrayList<Student>) msg.obj;
				if(data!=null&&data.size()>0){
					for (int i = 0; i < data.size(); i++) {
						// Keeps only students whose createTime is non-null, non-empty and not the
						// literal text "null". For example, a student with createTime "null" is
						// dropped. The dialog is cancelled even when the list is empty.
						if(data.get(i).createTime!=null&&!data.get(i).createTime.equals("")&&!data.get(i).createTime.equals("null")){
							students.add(data.get(i));
						}
					}
					allStudentAdapter.notifyDataSetChanged();
					
				}
				DialogManager.getInstance().cancelDialog();
				break;
			}
		};
	};
}
