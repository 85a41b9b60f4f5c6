/*
 * Startup activity that first initialises the global setup and then runs a phone and password
 * login one second later. Login and registration are asynchronous HTTP posts, and their callbacks
 * choose the next step. A decoded LoginEntity is stored in PrinoTroGlobal before the main screen
 * starts. A successful registration calls DoRequestLogin again. Both requests send credentials
 * that are read once into the account and password fields when the activity object is built.
 */
package com.prinotro.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.test.WPLTwitterRestClient;
import com.galverex.mytools.utils.MD5;
import com.galverex.mytools.utils.ResourceUtil;
import com.galverex.mytools.utils.StringUtils;
import com.prinotro.www.ActivityBase;
import com.prinotro.www.PrinoTroAppInterface;
import com.prinotro.www.PrinoTroGlobal;
import com.prinotro.www.bean.LoginEntity;

import constant.Constants;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.apache.http.Header;

/**
 * Start screen. After a delay it logs in with the account given to loginPrinoTroApp and registers the account when the
 * server reports the user is missing. It then opens SlideMenuMain, or finishes on failure.
 */
public class Appstart extends ActivityBase {

    private String phone = null;
    private boolean registerflag = false;

    /**
     * Field initialisers run when the object is constructed, before onCreate, so later changes in
     * PrinoTroAppInterface are not seen by this instance.
     */
    private String account = PrinoTroAppInterface.getAccount();
    private String password = PrinoTroAppInterface.getPassword();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d("watchdebug","Appstart");
        super.onCreate(savedInstanceState);

        // onInit runs first because the following lines read and write PrinoTroGlobal's setup
        // info.
        PrinoTroGlobal.onInit(getApplicationContext());
        // The setup user name and password are overwritten on every start, and setSetupParam runs
        // only after both are set.
        PrinoTroGlobal.getSetupInfo().setUserName("YOUR_USER_NAME");
        PrinoTroGlobal.getSetupInfo().setPassword("YOUR_SETUP_PASSWORD");
        PrinoTroGlobal.setSetupParam();

        setContentView(ResourceUtil.getLayoutId(this, "appstart"));

        // The Handler is bound to the main thread's looper, so DoRequestLogin runs there after
        // 1000 ms, once the layout has already been set.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                DoRequestLogin();
            }

        }, 1000);
    }

    /**
     * 使用 loginPrinoTroApp 传入的账号登录，成功后进入主界面；用户不存在时自动注册
     */
    private void DoRequestLogin() {
        Log.d("watchdebug","DoRequestLogin");

        String phone = account;
        String pass = password;

        Log.d("watchdebug","phone:"+phone);

        // 验证：用户名和密码
        String md5 = MD5.getMD5(phone + pass
                + "YOUR_TOKEN_SALT");

        // The token sent beside phone and pwd is the MD5 of phone, password and a fixed suffix,
        // concatenated in that order. A change to any of the three, or to their order, changes the
        // token.
        RequestParams params = new RequestParams();
        params.add("phone", phone);
        params.add("pwd", pass);
        params.add("token", md5);
        // The response is handled in callbacks, so this method returns at once. Every outcome
        // below starts another request, opens the main screen or finishes the activity, except the
        // Unauthorized branch.
        WPLTwitterRestClient.post(Constants.SERVER_ADDRESS+"/user/login.gz", "", "", params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        Log.d("watchdebug","DoRequestLogin onSuccess,"+responseString+",code:"+statusCode);

                        // Only a 200 with a non-blank body is parsed. A JSONException is printed
                        // and leaves result null, so a malformed body ends in the same failure
                        // toast and finish as a blank one.
                        if (statusCode == 200 && !StringUtils.isBlank(responseString)) {
                            LoginEntity result = null;
                            try {
                                result = JSON.decode(responseString,
                                        LoginEntity.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (result == null) {
                                showToast(getString(ResourceUtil
                                        .getStringId(Appstart.this,
                                                "str_login_fail")));
                                Log.d("watchdebug","str_login_fail bbbbbbbbbbb");
                                finish();
                            } else {

                                // The login result is stored globally before SlideMenuMain starts,
                                // so it is already in place when the next screen opens. The empty
                                // Bundle adds no extras.
                                PrinoTroGlobal.setLoginResult(result);

                                showToast(getString(ResourceUtil
                                        .getStringId(Appstart.this,
                                                "str_login_succ")));

                                Intent myIntent = new Intent(Appstart.this, SlideMenuMain.class);
                                Bundle bundle = new Bundle();
                                myIntent.putExtras(bundle);
                                startActivity(myIntent);
                                finish();
                            }
                        } else {
                            // 显示
                            showToast(getString(ResourceUtil
                                    .getStringId(Appstart.this,
                                            "str_login_fail")));
                            Log.d("watchdebug","str_login_fail aaaaaaaaaa");
                            finish();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {

                        // responseString is logged before the null check, so a null body is logged
                        // as the text null.
                        Log.d("responseString", "======================================" + responseString);
                        if (responseString != null) {
                            // The failure is routed by substrings of the body. "User Not EXIST"
                            // starts registration. "Unauthorized" shows a toast but does not
                            // finish, so this screen stays. A null body shows a toast and finishes.
                            if (responseString.contains("User Not EXIST")) {
                                //用户不存在的情况
                                DoRequestRegister();
                            }
                            else if (responseString.contains("Unauthorized")) {
                                showToast(getString(ResourceUtil.getStringId(Appstart.this, "str_login_fail")));
                            }
                            else {
                                showToast(getString(ResourceUtil.getStringId(Appstart.this, "str_login_fail")));
                                Log.d("watchdebug","str_login_fail cccccccccccccc");
                                finish();
                            }
                            Log.d("watchdebug","DoRequestLogin onFailure,"+ responseString);
                        } else {
                            showToast(getString(ResourceUtil.getStringId(Appstart.this, "str_login_fail")));
                            finish();
                        }

                    }
                });
    }


    /**
     * 当用户不存在时，自动注册一个用户
     */
    private void DoRequestRegister() {

        registerflag=true;

        RequestParams params = new RequestParams();
        params.add("phone", account);
        // The account value is sent as user name; the password is the one the login sends.
        params.add("pwd", password);
        params.add("userName", account);
        // userSex and birth are fixed values, so every account registered here gets the same
        // profile data.
        params.add("userSex", "1");
        params.add("birth", "1980-01-01");

        // Unlike the login token, this one hashes only the account joined to itself, with no
        // password and no suffix. It also goes through MD5.GetMD5Code rather than getMD5. For
        // example, account 123 hashes the input 123123.
        String md5 = account + account;

        md5 = MD5.GetMD5Code(md5);

        params.add("token", md5);

        WPLTwitterRestClient.post(Constants.SERVER_ADDRESS+"/user/regist.gz", "", "", params,
                new TextHttpResponseHandler() {

                    // onStart and onFinish only log; they bracket the request whichever of
                    // onSuccess or onFailure runs.
                    @Override
                    public void onStart() {
                        Log.d("watchdebug","DoRequestRegister onStart");
                    }
                    @Override
                    public void onFinish() {
                        Log.d("watchdebug","DoRequestRegister onFinish");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        Log.d("watchdebug","DoRequestRegister onSuccess,"+statusCode+","+ responseString);

                        // The branch is taken for a 200 status or for a blank body; any other case
                        // shows the failure toast and finishes. On the taken branch, login runs
                        // again with the same account and password fields.
                        if (statusCode == 200 || StringUtils.isBlank(responseString)) {
                            System.out.println("onSuccess statusCode == 200");
                            showToast(getString(ResourceUtil
                                    .getStringId(Appstart.this,
                                            "str_register_succ")));

                            DoRequestLogin();
                        }
                        else{
                            showToast(getString(ResourceUtil
                                    .getStringId(Appstart.this,
                                            "str_register_fail")));
                            finish();
                        }
                    }

                    // Any registration failure, including one with a null body, shows the failure
                    // toast and finishes, with no retry.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Log.d("watchdebug","DoRequestRegister onFailure"+responseString);
                        showToast(getString(ResourceUtil
                                .getStringId(Appstart.this,
                                        "str_register_fail")));
                        finish();
                    }
                });
    }


}
