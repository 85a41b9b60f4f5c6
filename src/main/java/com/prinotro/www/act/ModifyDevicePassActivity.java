/*
 * An Android screen that changes a device's password on the server, or asks the server to send the
 * current device password. onCreate inflates the layout, and initView binds the widgets and makes
 * the activity the click handler. The right button checks the three password fields, then posts
 * the old and new password with the user id and the watch id taken from the intent extra
 * "NORMAL_OBJ". The forgot link opens a VerificationCodePopupWindow, and its OK button posts a
 * getDevicePassword request for the same watch. Each result is shown as a toast, and only an HTTP
 * 200 response closes the activity.
 */
package com.prinotro.www.act;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.test.WPLTwitterRestClient;
import com.galverex.mytools.utils.ResourceUtil;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.TcLog;
import com.prinotro.www.PrinoTroGlobal;
import com.prinotro.www.view.VerificationCodePopupWindow;
import com.prinotro.www.view.VerificationCodePopupWindow.OnVerificationCodePopupWindowClickListener;

import constant.Constants;

import java.util.Locale;

import org.apache.http.Header;

public class ModifyDevicePassActivity extends Activity implements OnClickListener,OnVerificationCodePopupWindowClickListener {
       
    /**
     * Log tag passed to TcLog in both failure handlers; the other traces log under the fixed tag
     * "devtrace".
     */
    private String tag = ModifyDevicePassActivity.class.getSimpleName();
    
    /**
     * These widget fields are null until initView runs from onCreate, because each one is found by
     * resource name through ResourceUtil.
     */
    private Button button_left;
    private Button button_right;
    private EditText edittext_oldpassword;
    private EditText edittext_password;
    private EditText edittext_password_1;
    private TextView textview_forget_device_password;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by its name at runtime, and initView has to come after this call
        // because findViewById only searches the content view that has just been set.
        setContentView(ResourceUtil.getLayoutId(this, "modifydevicepass")); 
        initView();      
    }   
    
    private void initView() {
        button_left = (Button) findViewById(ResourceUtil.getId(this,
                "button_left"));
        button_right = (Button) findViewById(ResourceUtil.getId(this,
                "button_right"));
        edittext_oldpassword = (EditText) findViewById(ResourceUtil.getId(this,
                "edittext_oldpassword"));
        edittext_password = (EditText) findViewById(ResourceUtil.getId(this,
                "edittext_password"));
        edittext_password_1 = (EditText) findViewById(ResourceUtil.getId(this,
                "edittext_password_1"));
        textview_forget_device_password = (TextView) findViewById(ResourceUtil.getId(this,
                "textview_forget_device_password"));

        // The "forgot device password" link is only offered for Chinese locales
        Locale cl = Locale.getDefault();
        String strLanguage = cl.getLanguage();
        // For example, a zh-CN default locale gives "zh", so the empty branch leaves the link
        // visible, while en-US gives "en" and the link is hidden.
        if (strLanguage.equals("zh")) {

        } else {
            textview_forget_device_password.setVisibility(View.GONE);
        }

        button_left.setOnClickListener(this);
        button_right.setOnClickListener(this);
        // The listener is set even when the link is GONE, which is harmless because a GONE view
        // receives no clicks.
        textview_forget_device_password.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each click resolves the ids by name again with the same ResourceUtil lookup that
        // initView used, so the compared values match the bound views.
        if (v.getId() == ResourceUtil.getId(this, "button_left")) {
            finish();
        } else if (v.getId() == ResourceUtil.getId(this, "button_right")) {
            // The watch id is read from the launching intent when the button is clicked; if the
            // extra is missing, getStringExtra gives null and the request sends the text "null".
            DoRequestDeviceEditPwd(getIntent().getStringExtra("NORMAL_OBJ"));            
        } else if (v.getId() == ResourceUtil.getId(this,
                "textview_forget_device_password")) {
            showVerificationCodePopupWindow(v);
        }
    }

    private OnClickListener mViewListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * The popup is attached to the clicked view's window at the bottom centre, and registering
     * this activity routes the popup's button taps to onVerificationCodeClick.
     */
    protected void showVerificationCodePopupWindow(View view) {
        Log.d("devtrace", "showVerificationCodePopupWindow");
        VerificationCodePopupWindow menuWindow = new VerificationCodePopupWindow(this);
        menuWindow.setOnVerificationCodePopupWindowClickListener(this);
        menuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);        
    }

    /**
     * The checks run in a fixed order (old password, new password, confirmation, then equality),
     * and only the first one that fails shows its toast; nothing is sent unless all of them pass.
     */
    public void DoRequestDeviceEditPwd(String watchId){
        if (StringUtils.isBlank(edittext_oldpassword.getText().toString())) {
            Toast.makeText(
                    this,
                    getString(ResourceUtil.getStringId(this,
                            "str_input_old_psw")), Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isBlank(edittext_password.getText().toString())) {
            Toast.makeText(
                    this,
                    getString(ResourceUtil.getStringId(this,
                            "str_input_new_psw")), Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isBlank(edittext_password_1.getText().toString())) {
            Toast.makeText(
                    this,
                    getString(ResourceUtil.getStringId(this,
                            "str_input_new_psw_again")), Toast.LENGTH_SHORT).show();            
        } else if (edittext_password.getText().toString().compareTo(edittext_password_1.getText().toString()) != 0) {
            edittext_password.setText("");
            edittext_password_1.setText("");
            Toast.makeText(
                    this,
                    getString(ResourceUtil.getStringId(this,
                            "str_not_the_same")), Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            // The user id comes from the login result held in PrinoTroGlobal, which is shared
            // across the app.
            params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
            // The empty-string concatenation turns a null watch id into "null" rather than passing
            // null to RequestParams.
            params.add("watchId", "" + watchId);
            params.add("pwdold",
                    "" + edittext_oldpassword.getText().toString());
            params.add("pwdnew",
                    "" + edittext_password.getText().toString());
            params.add("token", "");
            Log.d("devtrace", "WPLTwitterRestClient.post");
            // The endpoint is appended to Constants.SERVER_ADDRESS; async-http calls
            // TextHttpResponseHandler callbacks on the thread that created the handler, here the
            // UI thread, so the handlers can show toasts and finish the activity directly.
            WPLTwitterRestClient.post(Constants.SERVER_ADDRESS
                            + "/device/editpwd.gz", "", "", params,
                            new TextHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // called before request is started
                                    Log.d("devtrace", "onStart");
                                }

                                @Override
                                public void onSuccess(int statusCode,
                                        Header[] headers, String responseString) {
                                    Log.d("devtrace",
                                            "DoRequestDeviceEditPwd success");
                                    // async-http delivers any 2xx status to onSuccess, but only
                                    // exactly 200 counts as success here; a 204, for example,
                                    // shows the failure toast and leaves the screen open so the
                                    // user can try again.
                                    if (statusCode != 200) {
                                        Toast.makeText(
                                                ModifyDevicePassActivity.this,
                                                getString(ResourceUtil
                                                        .getStringId(
                                                                ModifyDevicePassActivity.this,
                                                                "str_modify_psw_fail")),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(
                                                ModifyDevicePassActivity.this,
                                                getString(ResourceUtil
                                                        .getStringId(
                                                                ModifyDevicePassActivity.this,
                                                                "str_modify_psw_succ")),
                                                Toast.LENGTH_SHORT).show();
                                        // The activity closes only after a confirmed change; every
                                        // other outcome keeps the entered values for another
                                        // attempt.
                                        finish();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode,
                                        Header[] headers, String responseString,
                                        Throwable throwable) {
                                    // Every failure shows the wrong-original-password message,
                                    // whatever the statusCode or throwable is, including network
                                    // errors where no response arrived.
                                    Toast.makeText(
                                            ModifyDevicePassActivity.this,
                                            getString(ResourceUtil.getStringId(
                                                    ModifyDevicePassActivity.this,
                                                    "str_orign_psw_error")),
                                            Toast.LENGTH_SHORT).show();
                                    // responseString can be null when no body was received; string
                                    // concatenation then logs the text "null".
                                    TcLog.d(tag, "test onFailure"
                                            + responseString);                                    
                                    Log.d("devtrace",
                                            "DoRequestDeviceEditPwd failure");
                                }

                                @Override
                                public void onFinish() {
                                    Log.d("devtrace",
                                            "DoRequestDeviceEditPwd finish");
                                }
                            });
        }
    }
    
    /**
     * Unlike the edit request, this sends no password fields and checks nothing first; its only
     * caller is the popup's OK handler, which passes the same "NORMAL_OBJ" watch id.
     */
    public void DoRequestGetDeviceEditPwd(String watchId) {
        RequestParams params = new RequestParams();
        params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
        params.add("watchId", "" + watchId);
        params.add("token", "");        
        Log.d("devtrace",
                "DoRequestGetDeviceEditPwd,userid:"
                        + PrinoTroGlobal.getLoginResult().getUserid());
        Log.d("devtrace", "DoRequestGetDeviceEditPwd,watchId:" + watchId);
        WPLTwitterRestClient.post(Constants.SERVER_ADDRESS
                + "/device/getDevicePassword.gz", "", "", params,
                new TextHttpResponseHandler() {
                    // called before request is started
                    @Override
                    public void onStart() {
                        Log.d("devtrace", "DoRequestGetDeviceEditPwd onStart");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String responseString) {
                        Log.d("devtrace", "DoRequestGetDeviceEditPwd success:" + statusCode +"," + responseString);
                        // As with the edit request, a 2xx status other than 200 is treated as a
                        // failed send.
                        if (statusCode != 200) {
                            Toast.makeText(
                                    ModifyDevicePassActivity.this,
                                    getString(ResourceUtil.getStringId(ModifyDevicePassActivity.this,
                                            "str_psw_send_failure")),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(
                                    ModifyDevicePassActivity.this,
                                    getString(ResourceUtil.getStringId(ModifyDevicePassActivity.this,
                                            "str_psw_send_success")),
                                    Toast.LENGTH_SHORT).show();
                            // The screen closes once the server accepts the request, so the user
                            // goes back without changing the password.
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        // Transport errors and non-2xx responses show the same send-failure
                        // message as the non-200 branch above.
                        Toast.makeText(
                                ModifyDevicePassActivity.this,
                                getString(ResourceUtil.getStringId(ModifyDevicePassActivity.this,
                                        "str_psw_send_failure")),
                                Toast.LENGTH_SHORT).show();
                        TcLog.d(tag, "test onFailure" + responseString);
                        Log.d("devtrace", "DoRequestGetDeviceEditPwd failure");
                    }

                    @Override
                    public void onFinish() {
                        Log.d("devtrace", "DoRequestGetDeviceEditPwd finish");
                    }
                });

    }
            
    /**
     * Only the popup's button_ok triggers a request; the qr argument is not used, and taps on
     * other popup buttons do nothing here.
     */
    @Override
    public void onVerificationCodeClick(int viewID, String qr) {
        if (viewID == ResourceUtil.getId(this, "button_ok")) {
            DoRequestGetDeviceEditPwd(getIntent().getStringExtra("NORMAL_OBJ"));
            // This toast appears as soon as the request is queued, before any response, so the
            // user sees it followed by the success or failure toast from the handler.
            Toast.makeText(this, getString(ResourceUtil.getStringId(this,
                            "str_request_sended")), Toast.LENGTH_SHORT).show();
        }
    } 
}
