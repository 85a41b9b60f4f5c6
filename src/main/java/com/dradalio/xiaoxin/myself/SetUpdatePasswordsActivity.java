/*
 * Lets the user change the login password, then logs them out. onClick first checks the fields
 * locally: the old password matches the stored one, the new and confirm fields are non-empty and
 * equal, the trimmed new password is 6 to 16 characters long, and a network is available. Only
 * then does it send a JSON PUT to the user's password endpoint. On a 204 reply it clears local
 * login state, and a background thread unregisters push and leaves XMPP before posting message 1
 * to mHandler. The handler runs cancelTags, whose callback or failure path calls exitApp. Touches
 * outside a focused EditText hide the soft keyboard.
 */
package com.dradalio.xiaoxin.myself;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.EXXApplication;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.manager.WeiDuMsgManager;
import com.dradalio.xiaoxin.manager.XmppConnectionManager;
import com.dradalio.xiaoxin.splash.LoginActivity;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class SetUpdatePasswordsActivity extends BaseActivity implements View.OnClickListener {
    private Button submit;
    private EditText oldpassword,newpassword,confirmpassword;
    private String userId="";
    /**
     * Loaded from UserPreference in initView and sent as oldPassword in the request body; after a
     * 204 it is set to the new trimmed password.
     */
    private String userPwd="";
    private HeaderLayout headerLayout;
    private final String mPageName = "SetUpdatePasswordsActivity";
    /**
     * Read in onCreate from the same getUid as userId. uid goes into the Uid header and the push
     * URL, while userId builds the password URL.
     */
    private String uid="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.set_passwordupdates);
        uid= UserPreference.getInstance(this).getUid();
        findViewById();
        initView();
        // Built on the main thread in onCreate, so handleMessage and therefore cancelTags run on
        // the UI thread. Only what == 1 does anything, and it is posted only from the success
        // thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        cancelTags(getApplicationContext());
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void findViewById() {
        headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);

        submit = (Button) findViewById(R.id.passwordsubmit_btn);
        oldpassword = (EditText) findViewById(R.id.old_password);
        newpassword = (EditText) findViewById(R.id.new_password);
        confirmpassword = (EditText) findViewById(R.id.confirm_password);
    }

    @Override
    protected void initView() {
        submit.setOnClickListener(this);
        userId = UserPreference.getInstance(this).getUid();
        userPwd = UserPreference.getInstance(this).getPassword();
        headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthP = dm.widthPixels;
        headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerLayout.setTilte("修改密码");
        headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

            @Override
            public void onClick() {
                finish();
            }
        });
        headerLayout.leftButtoClickListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.passwordsubmit_btn:
                InputMethodManager imm = (InputMethodManager)SetUpdatePasswordsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before validation, so any toast shown below is not
                // covered by it.
                imm.hideSoftInputFromWindow(SetUpdatePasswordsActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The stored password is read again on each click, so the old-password check
                // compares against the current saved value.
                String passpwd = UserPreference.getInstance(this).getPassword();
                // All four conditions must hold to go on. If any fails, the else branch picks one
                // message in this order: empty old password, wrong old password, both new fields
                // empty, otherwise new and confirm differ.
                if (!newpassword.getText().toString().equals("")&&newpassword.getText().toString().equals(confirmpassword.getText().toString())&&
                        !oldpassword.getText().toString().equals("")&&oldpassword.getText().toString().equals(passpwd)) {
                    // The length is measured on trimmed text. For example, " abc12 " trims to 5
                    // characters and is rejected, while "abc123" (6) passes. Values over 16
                    // characters are also rejected.
                    if(6<=newpassword.getText().toString().trim().length()&&16>=newpassword.getText().toString().trim().length()){
                        if (NetworkUtils.isNetworkAvailable(SetUpdatePasswordsActivity.this)) {
                            // With userId "42" this gives Global.UrlApi +
                            // "api/v2/users/42/password".
                            String url = Global.UrlApi + "api/v2/users/" + userId
                                    + "/password";
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("oldPassword", userPwd);
                                obj.put("newPassword", newpassword.getText().toString().trim());
                                // AccessToken and Uid are added to the client object returned by
                                // AsyncHttpClientTools, not passed per request. Only Host goes in
                                // the per-request header array.
                                AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(this).getToken());
                                AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", uid);
                                Header[] headers = new BasicHeader[1];
                                headers[0] = new BasicHeader("Host", "api.service.example");

                                // Sends a PUT with a UTF-8 JSON body of the form
                                // {"oldPassword":..., "newPassword":...}; replies arrive in the
                                // String-content callback overloads below.
                                AsyncHttpClientTools.getInstance().getAsyncHttpClient().put(this, url
                                        , headers, new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
                                    @Deprecated
                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                                        super.onFailure(statusCode, headers, error, content);
                                        // A 401 is reported as a wrong old password; any other
                                        // failure status gets the generic update-failed message.
                                        if (statusCode == 401) {
                                            CommonTools.showToast(SetUpdatePasswordsActivity.this, "原密码错误，请重新输入");
                                        } else {
                                            CommonTools.showToast(SetUpdatePasswordsActivity.this, R.string.updatefail);
                                        }
                                    }
                                    @Deprecated
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, String content) {
                                        super.onSuccess(statusCode, headers, content);
                                        // Only 204 counts as success. A 401 reaching this callback
                                        // repeats the wrong-password message, and other success
                                        // codes show nothing.
                                        if (statusCode == 204) {
                                            CommonTools.showToast(SetUpdatePasswordsActivity.this, R.string.updatesucess);
                                            userPwd = newpassword.getText().toString().trim();
                                            // The local session is torn down next. Notifications
                                            // are cleared, unread messages are updated through
                                            // WeiDuMsgManager with Global.UpdateMsg, auto-login is
                                            // set to 0, the new-code value is stored from
                                            // Global.count, the in-memory message count is reset
                                            // and the stored password is blanked.
                                            NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            mgr.cancelAll();
                                            //更新所有未读消息的状态
                                            WeiDuMsgManager.getInstance(SetUpdatePasswordsActivity.this).insertAllWeiDuMsg(Global.UpdateMsg, UserPreference.getInstance(SetUpdatePasswordsActivity.this).getUid());
                                            UserPreference.getInstance(SetUpdatePasswordsActivity.this).storeAutoLogin(0);
                                            UserPreference.getInstance(SetUpdatePasswordsActivity.this).storeNewCode(Global.count);
                                            Global.msg_Count=0;
                                            UserPreference.getInstance(SetUpdatePasswordsActivity.this).storePassword("");
                                            // This local url shadows the request URL. With uid
                                            // "42" it becomes Global.PushApi +
                                            // "api/v2/jpush/42/regs/-1".
                                            String url = Global.PushApi + "api/v2/jpush/" + uid + "/regs/"+-1;
                                            // The push request and the XMPP teardown run off the
                                            // UI thread; they report back to the UI only through
                                            // mHandler.
                                            new Thread() {
                                                public void run() {
                                                    super.run();
                                                    try {
                                                        JsonUtil.jsonDataGet(url, uid, UserPreference.getInstance(SetUpdatePasswordsActivity.this).getToken());
                                                        Presence presence = new Presence(Presence.Type.unavailable);
                                                        // The unavailable presence is sent only when a
                                                        // connection exists and is connected; disconnect is
                                                        // called in either case.
                                                        if ((XmppConnectionManager.getInstance().getConnection()==null)||!XmppConnectionManager.getInstance().getConnection().isConnected()) {
                                                        } else {
                                                            XmppConnectionManager.getInstance().getConnection().sendPacket(presence);
                                                        }
                                                        XmppConnectionManager.getInstance().disconnect();
                                                        // The normal path and the exception path both post
                                                        // what = 1, so cancelTags and the logout still run
                                                        // if the push request or the XMPP teardown throws.
                                                        Message msg = mHandler.obtainMessage();
                                                        msg.what = 1;
                                                        mHandler.sendMessage(msg);
                                                    } catch (Exception exception) {
                                                        Message msg = mHandler.obtainMessage();
                                                        msg.what = 1;
                                                        mHandler.sendMessage(msg);
                                                    }
                                                }

                                            }.start();
                                        } else if (statusCode == 401) {
                                            CommonTools.showToast(SetUpdatePasswordsActivity.this, "原密码错误，请重新输入");
                                        }
                                    }
                                });

                            } catch (JSONException e) {
                                // Errors while building or sending the request are only printed
                                // here; the user sees no message for them.
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // No network means no request is made; a centered long toast tells the
                            // user, and all fields keep their text.
                            Toast toast = Toast.makeText(SetUpdatePasswordsActivity.this,
                                    getResources().getString(R.string.useless_network), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }else{
                        // On a length failure both new-password fields are cleared and focus
                        // returns to the new-password box; the old password is kept.
                        Toast toast = Toast.makeText(SetUpdatePasswordsActivity.this,
                                getResources().getString(R.string.limitpasslength), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        newpassword.setText("");
                        confirmpassword.setText("");
                        newpassword.requestFocus();
                    }


                } else {
                    if(oldpassword.getText().toString().equals("")){
                        Toast toast = Toast.makeText(SetUpdatePasswordsActivity.this,
                                getResources().getString(R.string.inputoldpass), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else if(!oldpassword.getText().toString().equals(passpwd)){
                        Toast toast = Toast.makeText(SetUpdatePasswordsActivity.this,
                                "原密码输入错误", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else if(newpassword.getText().toString().equals("")&&confirmpassword.getText().toString().equals("")){
                        Toast toast = Toast.makeText(SetUpdatePasswordsActivity.this,
                                getResources().getString(R.string.inputnewpass), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else{
                        Toast toast = Toast.makeText(SetUpdatePasswordsActivity.this,
                                getResources().getString(R.string.different), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                break;
        }
    }
    /**
     * Builds the tag set from sArray and passes it to JPushInterface.setTags with mAliasCallback,
     * which then calls exitApp. An invalid tag returns before setTags is called. With the empty
     * array here the loop adds nothing, so setTags gets an empty set. If anything throws, exitApp
     * is called directly, so the logout still happens.
     */
    private void cancelTags(Context context) {
        try {
            String[] sArray =new String[]{};

            Set<String> tagSet = new LinkedHashSet<String>();
            for (String sTagItme : sArray) {
                if (!Utils.isValidTagAndAlias(sTagItme)) {
                    return;
                }
                tagSet.add(sTagItme);
            }
            //调用JPush API设置Tag
            JPushInterface.setTags(context, tagSet, mAliasCallback);
        } catch (Exception e) {
            exitApp();
        }
    }

    /**
     * exitApp runs for every result code before the switch, so 0, 6002 and any other code all end
     * in logout; the switch cases do nothing.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
          System.out.println("--code--"+code);
            exitApp();

            switch (code) {
                case 0:

                    break;
                case 6002:
                    break;
                default:
                    break;
            }

        }

    };
    /**
     * Steps in order: dismiss the dialog, stop the app and message services, stop push and notify
     * it of process death, start LoginActivity, call AppManager.AppExit, then flush analytics. The
     * process is killed outright only when no network is available.
     */
    private void exitApp(){
        DialogManager.getInstance().cancelDialog();
        EXXApplication.stopService();
        stopService(EXXApplication.getInstance().getMsgService());
        JPushInterface.stopPush(getApplicationContext());
        JPushInterface.onKillProcess( getApplicationContext());
        Utils.startActivity(SetUpdatePasswordsActivity.this, LoginActivity.class);
        AppManager.getInstance().AppExit(getApplication());
        MobclickAgent.onKillProcess(this);
        if(!NetworkUtils.isNetworkAvailable(SetUpdatePasswordsActivity.this)){
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * On each ACTION_DOWN, if focus is in an EditText and the touch lands outside it, the keyboard
     * is hidden. Every event is still passed to super, so normal touch handling is unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the touch point with the focused view's bounds in window coordinates. For example,
     * an EditText at (40,300) sized 400x60 spans x 40..440 and y 300..360: a touch at (100,320)
     * returns false, and one at (100,500) returns true. The edges count as outside. A null focus
     * or a view that is not an EditText returns false.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * A null token, as returned by a view not attached to a window, is ignored.
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Page timing starts here and ends in onPause under mPageName.
     */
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
}
