/*
 * Shows the students of one class for one homework in a list, loaded from the server once, the
 * first time the fragment is both built and visible. onCreateView reads the class and homework ids
 * from the arguments, then lazyLoad calls getAllStudent to post the request. The network callback
 * parses the reply and hands the list to mHandler. mHandler appends it to the students list that
 * the adapter shows, then closes the loading dialog.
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

public class AllFragment extends LazyLoadBaseFragment {
	View mainView;
	CustomListView allStudentList;
	AllStudentAdapter allStudentAdapter;
	ArrayList<Student> students;
	String classId;
	String homeworkId;
	String createTime;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(getActivity());	
		// The view is inflated only once and kept in mainView, so when the fragment's view is
		// rebuilt the same list and its loaded students come back without a new request.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.all_student_activity, null);
			initView(mainView, savedInstanceState);
			// findViewById must run before initView(), which sets the adapter on allStudentList;
			// in the other order that call would throw a NullPointerException.
			findViewById();
			initView();
			// The ids are read before lazyLoad because getAllStudent builds its URL from them; if
			// the fragment has no arguments, getArguments() is null and this line throws.
			classId = (String) getArguments().get("classid");
			homeworkId = (String) getArguments().get("homeworkid");
			// Setting isPrepared before calling lazyLoad lets the load start right away if the
			// fragment is already visible.
			isPrepared = true;
			lazyLoad();
		}
		// A view can have only one parent, so the cached view is detached from the container it
		// was last added to before it is returned again.
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeView(mainView);
		}
		return mainView;
	}
	private void initView(){
		students = new ArrayList<Student>();
		allStudentAdapter = new AllStudentAdapter(getActivity(), students);
		allStudentList.setAdapter(allStudentAdapter);
		allStudentList.state = 5;
		allStudentList.changeHeadViewOfState();
	}
	private void findViewById(){
		allStudentList  = (CustomListView) mainView.findViewById(R.id.allstudent);
	}
	
	/* 标志位，标志Fragment已经初始化完成 */
	private boolean isPrepared = false;
	/* 是否已被加载，只加载一次即可 */
	private boolean mHasLoadedOnce = false;
	private void initView(View view, Bundle savedInstanceState) {
	}

	@Override
	protected void lazyLoad() {
		// Loads at most once: it returns until the view is built and visible, and returns again
		// after the first request has been sent, even if that request failed.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		/* 获取所有作业学生列表 */
		getAllStudent();
		mHasLoadedOnce = true;

	}

	@Override
	public void stateUpdate() {

	}

	
	
	
	
	/*************************************************************************
	 * # 获取所有作业情况的接口
	 ***********************************************************************/

	 Handler mHandler = new Handler() {
		    // The handler runs on the thread whose Looper built it, the main thread here, so the
		    // list and adapter are changed only there; the network callback passes its result in
		    // as message what 1.
		    public void handleMessage(android.os.Message msg) {
		        switch (msg.what) {
		        case 1:
		        	ArrayList<Student> dataStudent = (ArrayList<Student>)msg.obj;
		            // A null or empty result leaves the list as it is, but the dialog is closed
		            // either way.
		            if (dataStudent != null && dataStudent.size() > 0) {
		            	students.addAll(dataStudent);
		            	allStudentAdapter.notifyDataSetChanged();
		              
		            }
		            DialogManager.getInstance().cancelDialog();
		            break;

		        default:
		            break;
		        }

		    };
		};
		
		public void getAllStudent() {
			// With classId 12 and homeworkId 7, the path ends in classes/12/getHomeworkDeail/7.
			String urlapi = Global.UrlApi + "api/v2/classes/" + classId+"/getHomeworkDeail/"+homeworkId;
			DialogManager.getInstance().createLoadingDialog(getActivity(), "正在加载中...").show();
			// The token and uid headers are added to the shared client before each request.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader(
					"AccessToken", UserPreference.getInstance(getActivity()).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader(
					"Uid", UserPreference.getInstance(getActivity()).getUid());
			Header[] headers = { new BasicHeader("Host", "api.campus-app.example") };
			try {
				// The request body is empty; only the URL carries the ids.
				StringEntity entity = new StringEntity("","utf-8");
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(
						getActivity(), urlapi, headers, entity,
						"application/json;charset=utf-8",
						new AsyncHttpResponseHandler() {
							@Override
							@Deprecated
							public void onFailure(int statusCode,
									Header[] headers, Throwable error,
									String content) {
								super.onFailure(statusCode, headers, error, content);
								
								DialogManager.getInstance().cancelDialog();
								CommonTools.showToast(getActivity(), "获取数据失败！");
							}

							@Override
							@Deprecated
							public void onSuccess(int statusCode,
									Header[] headers, String content) {
								super.onSuccess(statusCode, headers, content);
								
								// Only a 200 reply is parsed. On that path the dialog stays open
								// until mHandler runs, while any other success code closes it at
								// once and shows the failure toast.
								if (statusCode == 200) {
									/* 解析全部学生 */
									ArrayList<Student> dataStudent = JsonUtil.getStudentsFinishStatus(content);
									Message message = mHandler.obtainMessage();
								    message.obj = dataStudent;
								    message.what = 1;
								    mHandler.sendMessage(message);
									
								} else{
									DialogManager.getInstance().cancelDialog();
									CommonTools.showToast(getActivity(), "获取数据失败！");
								}
							}
						});
			} catch (Exception e) {
				// Building the entity or starting the request failed, so the dialog is closed
				// without a toast.
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}
		}
	
}
