/*
 * Second step of password recovery. It shows the phone number from the caller, asks the server for
 * a verification code through getCode, and stores the returned code and user id in UserPreference.
 * The entered code is compared with that stored value on the device, and a match starts
 * FindPwdThreeActivity with the phone and code. A java.util.Timer posts a message each second to
 * mHandler, which counts the resend button down from 90 while it is disabled. The remaining count
 * goes back to the caller with result code 30 on back navigation and can come in again as the
 * "count" extra to resume the countdown.
 */
package com.dradalio.xiaoxin.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.AlertDialogManager;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * @Description: 忘记密码,验证码界面
 */
public class FindPwdTwoActivity extends BaseActivity  implements View.OnClickListener{
    private HeaderLayout headerLayout;
    private String phone="",codeNum="";
    private Button btn_next,btn;
    private EditText bg;
    private HashMap<String, String> haspMap;
    private TextView prompt,tv_phone;
    /**
     * Seconds left before a new code can be requested; 90 also marks that no countdown is running.
     */
    public int count=90;
    private final String mPageName = "FindPwdTwoActivity";
    /**
     * Replaced with a fresh Timer each time a countdown finishes, because a cancelled Timer cannot
     * schedule again.
     */
    public Timer timer=new Timer();
    String uId = "";
    /**
     * Lets FindPwdThreeActivity finish this screen after a successful reset; it is cleared in
     * onDestroy.
     */
    public static FindPwdTwoActivity instance = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_verification);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
        headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn=(Button)findViewById(R.id.btn);
        bg = (EditText)findViewById(R.id.bg);
        tv_phone = (TextView) findViewById(R.id.china);
        prompt = (TextView) findViewById(R.id.prompt);
        btn_next.setOnClickListener(this);
        btn.setOnClickListener(this);
        prompt.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm);   
        int widthP = dm.widthPixels;   
          
        //标题栏宽度铺满屏幕
        LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT);   
        headerLayout.set_top.setLayoutParams(linearParams);
        headerLayout.setTilte("填写验证码");
        headerLayout.leftButtoClickListener();
        headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
            @Override
            public void onClick() {
            	// Returns the remaining count with result code 30, the same as the back key in
            	// onKeyDown.
            	Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("count", count);
                intent.putExtras(bundle);
                FindPwdTwoActivity.this.setResult(30, intent);
                FindPwdTwoActivity.this.finish();
            }
        });
        
        Bundle bundle = this.getIntent().getExtras();
        phone = bundle.getString("phone");
        tv_phone.setText("+86 "+phone);
        // mHandler is assigned before the timer is scheduled below, so task.run never posts to an
        // unset handler.
        mHandler= new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 2:
                	// The label shows the value before it is decremented, so it reads 90 down to
                	// 1; the tick that shows 1 brings count to 0 and resets the button.
                	btn.setText(count+"秒可再次获取");
                	btn.setTextColor(getResources().getColor(R.color.dark_blue));
                	count--;
    				if(count==0){
    					count=90;
    					btn.setBackgroundResource(R.drawable.yzbtn);
    					btn.setEnabled(true);
    					btn.setText("获取验证码");
    					btn.setTextColor(getResources().getColor(R.color.white));
    					// A cancelled TimerTask and a cancelled Timer can never be scheduled
    					// again, so both are recreated for the next getCode.
    					task.cancel();
    					timer.cancel();
    					task=null;
    					timer=null;
    					timer=new Timer();
    					task=new TimerTask(){
    						@Override
    						public void run() {
    							Message message = mHandler.obtainMessage();
    							message.what = 2;
    							mHandler.sendMessage(message);
    						}
    					};
    				}
                    break;
                default:
                    break;
                }
            }
        };
        try {
            if (bundle != null) {
                count = bundle.getInt("count");
            }
            // A count of 90 means no countdown is running, so a new code is requested. Any other
            // value resumes counting from that value without a new request.
            if (count==90) {
                getCode();
            }else{
                btn.setEnabled(false);
                btn.setBackgroundResource(R.drawable.yzbtn_down);
                timer.schedule(task, 0,1000);
            }
        } catch (Exception e) {
        }
    }
    
    public TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = mHandler.obtainMessage();
            message.what = 2;
            mHandler.sendMessage(message);
        }
    };
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_next:
        	String code = bg.getText().toString().trim();
			if (code.equals("")) {
				CommonTools.showToast(FindPwdTwoActivity.this,"请输入验证码!");
				return;
			} else {
				// The entered code is checked against the value getCode stored, not sent to the
				// server; the match is exact after trimming.
				if (code.equals(UserPreference.getInstance(this).getCodenum())) {
					Intent intent = new Intent(FindPwdTwoActivity.this, FindPwdThreeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("phone", phone);
					bundle.putString("codeNum", code);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					CommonTools.showToast(FindPwdTwoActivity.this,"验证码输入错误!");
				}
			}
            break;
        case R.id.btn:
        	getCode();
            break;
        case R.id.prompt:
        	AlertDialogManager.getInstance().createAlertDialog(
					this,
					"温馨提示:是否联系客服,电话400-000-0000(非长途,只收取市话)?",
					"取消", "确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialogManager.getInstance().cancelAlertDialog();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// ACTION_CALL places the call directly instead of opening the dialer,
							// and needs the CALL_PHONE permission.
							Intent intent = new Intent("android.intent.action.CALL");
							intent.setData(Uri.parse("tel:400-000-0000"));
							startActivity(intent);
						}
					})
					.show();
            break;
        }
    }
    
    /**
     * 获取验证码
     */
    public void getCode(){
    	if(NetworkUtils.isNetworkAvailable(this)){
			// With uid "42" and phone "13800000000", this is Global.UrlApi +
			// "api/v2/users/42/phones/13800000000/code".
			String url = Global.UrlApi + "api/v2/users/"+UserPreference.getInstance(this).getUid()+"/phones/"+phone+"/code";
			Header[] headers = {new BasicHeader("Host", "api.sample-host.example")};
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().get(this, url, headers, null,new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(FindPwdTwoActivity.this,"请求失败，请重新尝试!");
				}

				@Deprecated
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					super.onSuccess(statusCode, headers, content);
					try {
						// An empty map is treated as a failed request, and any exception while
						// parsing or storing shows the same toast.
						haspMap = JsonUtil.getRegisterCertificationCode(content);
						if (!haspMap.isEmpty()) {
							// The task is scheduled only when the button is enabled, meaning no
							// countdown is running; scheduling the same TimerTask twice throws
							// IllegalStateException.
							if (btn.isEnabled()) {
								timer.schedule(task, 0, 1000);
							}
							btn.setEnabled(false);
			                btn.setBackgroundResource(R.drawable.yzbtn_down);
							codeNum = haspMap.get("code");
							uId = haspMap.get("userId");
							// FindPwdThreeActivity later reads this uid from UserPreference to
							// build its reset URL.
							UserPreference.getInstance(FindPwdTwoActivity.this).storeCodeNum(codeNum);
							UserPreference.getInstance(FindPwdTwoActivity.this).storeUid(uId);
						} else {
							CommonTools.showToast(FindPwdTwoActivity.this,"请求失败，请重新尝试!");
						}
					} catch (Exception e) {
						CommonTools.showToast(FindPwdTwoActivity.this,"请求失败，请重新尝试!");
					}
				}
			});
        }else {
			CommonTools.showToast(FindPwdTwoActivity.this,"网络连接不可用!");
        }
    }
    
    @Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); 
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks from posting to mHandler once the screen is gone.
		timer.cancel();
		// Cleared only when it still refers to this screen, so a newer instance created in the
		// meantime stays reachable.
		if (instance == this) {
			instance = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the result before super.onKeyDown finishes the activity, so the caller receives the
		// remaining count.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putInt("count", count);
            intent.putExtras(b);
            this.setResult(30, intent);
		}
		return super.onKeyDown(keyCode, event);
	}
}
