/*
 * Takes one password entry and posts it to the device edit-password endpoint, together with the
 * logged-in user id and the watch id from the intent. A blank entry only shows a toast. A success
 * callback with status 200 shows a success toast and closes the screen, any other status in that
 * callback shows a failure toast, and the failure callback shows the original-password-wrong
 * toast.
 */
package com.prinotro.www.act;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.test.WPLTwitterRestClient;
import com.galverex.mytools.utils.ResourceUtil;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.TcLog;
import com.prinotro.www.PrinoTroGlobal;

import constant.Constants;

import org.apache.http.Header;

public class GetDevicePassActivity extends Activity implements android.view.View.OnClickListener{
	private String tag = GetDevicePassActivity.class.getSimpleName();
	private Button button_left,button_right;
	private EditText edittext_find_device_password;
	
	private View.OnClickListener mViewListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(ResourceUtil.getLayoutId(this,"modifydevicepass"));
        
        initView();
    }
    
    
    private void initView(){
        button_left = (Button) this.findViewById(ResourceUtil.getId(GetDevicePassActivity.this,"button_left"));
        button_right = (Button) this.findViewById(ResourceUtil.getId(GetDevicePassActivity.this,"button_right"));
        edittext_find_device_password = (EditText)this.findViewById(ResourceUtil.getId(GetDevicePassActivity.this,"edittext_find_device_password"));
        
        // The activity itself is the click listener, and onClick tells the buttons apart by
        // resource id.
        button_left.setOnClickListener(GetDevicePassActivity.this);
        button_right.setOnClickListener(GetDevicePassActivity.this);
    }


	@Override
	public void onClick(View v) {
		//返回
		if(v.getId() == ResourceUtil.getId(GetDevicePassActivity.this,"button_left")){
			finish();
		}
		//完成
		else if(v.getId() == ResourceUtil.getId(GetDevicePassActivity.this,"button_right")){
            // The watch id is read from the intent at click time, not in onCreate.
            String add_device_id = getIntent().getStringExtra("NORMAL_OBJ");
            DoRequestDeviceEditPwd(add_device_id);
		}
	}
	
	
	
	/**
	 * 修改密码接口，http方式
	 */
	public void DoRequestDeviceEditPwd(String watchId){
		// A blank entry, as StringUtils.isBlank judges it, stops the request with a toast, and
		// nothing is sent.
		if(StringUtils.isBlank(edittext_find_device_password.getText().toString())){
			//[请输入原密码]
			Toast.makeText(GetDevicePassActivity.this, getString(ResourceUtil.getStringId(this,"str_input_old_psw")), Toast.LENGTH_SHORT).show();
		}else{
			//以下进行网络请求
			RequestParams params = new RequestParams();
			// A login result must exist here, since its user id is read without a null check.
			params.add("userid",PrinoTroGlobal.getLoginResult().getUserid());//用户名
			// String concatenation turns a null watch id into the text "null".
			params.add("watchId", ""+watchId);
			params.add("pwdold", edittext_find_device_password.getText().toString());
			params.add("token", "");
			Log.d("WatchDebug", "WPLTwitterRestClient.post");
			// The request is asynchronous: onStart, then either onSuccess or onFailure, then
			// onFinish, all on the thread that created the handler, which is the UI thread, so the
			// toasts can be shown directly.
			WPLTwitterRestClient.post(Constants.SERVER_ADDRESS +"/device/editpwd.gz", "", "", params, new TextHttpResponseHandler() {
			    @Override
			    public void onStart() {
			    	Log.d("WatchDebug", "onStart");
			    }
			    @Override
			    public void onSuccess(int statusCode, Header[] headers, String responseString) {
			    	Log.d("WatchDebug", "DoRequestDeviceEditPwd success");
			    	
                    // Only exactly 200 counts as success; any other status that reaches onSuccess,
                    // such as 204, shows the failure toast and keeps the screen open.
                    if(statusCode != 200){
                    	//[修改密码失败]
                    	Toast.makeText(GetDevicePassActivity.this, GetDevicePassActivity.this.getString(ResourceUtil.getStringId(GetDevicePassActivity.this,"str_modify_psw_fail")), Toast.LENGTH_SHORT).show();
                    }else{
                    	//[修改密码成功]
                        Toast.makeText(GetDevicePassActivity.this, GetDevicePassActivity.this.getString(ResourceUtil.getStringId(GetDevicePassActivity.this,"str_modify_psw_succ")), Toast.LENGTH_SHORT).show();
                    	//finish表示回到上一个activity页面
                        GetDevicePassActivity.this.finish();
                    }
			    }
			    
			    @Override
			    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			    	
			    	//原密码错误
                	Toast.makeText(GetDevicePassActivity.this, GetDevicePassActivity.this.getString(ResourceUtil.getStringId(GetDevicePassActivity.this,"str_orign_psw_error")), Toast.LENGTH_SHORT).show();
			    	
			    	TcLog.d(tag, "test onFailure"+responseString);
					Log.d("WatchDebug", "DoRequestDeviceEditPwd failure");
			    }
			    
			    @Override
			    public void onFinish() {
			    	Log.d("WatchDebug", "DoRequestDeviceEditPwd finish");
			    }
			    
			});
		}
	}
}
