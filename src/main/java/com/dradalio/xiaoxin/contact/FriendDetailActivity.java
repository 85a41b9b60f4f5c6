/*
 * Shows one friend's name, avatar and code, and lets the user open a chat, view the full-size
 * avatar or delete the friend. Deletion goes through a popup menu and then a confirm dialog. The
 * confirm button calls Constants.removeFriends on a worker thread, and mHandler gets the boolean
 * result on the main thread. On success the handler clears the friend from the contact groups "2"
 * and "3", their feed entries, messages and conversation summary, the preferences uid string and
 * the Global maps. It then returns result 20 and finishes. The user field is filled in initView
 * from the "user" intent extra and read by the click and delete paths.
 */
package com.dradalio.xiaoxin.contact;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Constants;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.exiaoxin.ClazzPhotoActivity;
import com.dradalio.xiaoxin.manager.AlertDialogManager;
import com.dradalio.xiaoxin.manager.FriendsCricleManager;
import com.dradalio.xiaoxin.manager.HisMsgManager;
import com.dradalio.xiaoxin.manager.MsgManager;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.msg.GroupInfoActivity;
import com.dradalio.xiaoxin.msg.MessageActivity;
import com.dradalio.xiaoxin.myself.SearchFriendActivity;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

public class FriendDetailActivity extends BaseActivity implements View.OnClickListener {

    private SvgImageView img;

    //好友基本信息相关
    private TextView userName;//名字
    private TextView xxnum;
    /**
     * Set in initView from the intent extra; if the extra is missing it ends up null and the
     * resulting exception there is swallowed.
     */
    private User user;

    private Button btn_back, btn_more, btn_send;
    /**
     * Built on the first showPopupWindow call and reused; the handler dismisses it after every
     * delete attempt.
     */
    private PopupWindow popupWindow;//弹框
    private String uid = "";


    private final String mPageName = "FriendDetailActivity";

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_infodetail);
        uid = UserPreference.getInstance(this).getUid();
        // The only messages posted here are delete results, whose obj is the boolean from
        // removeFriends.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                boolean flag = (boolean) msg.obj;
                if (flag == true) {
                    CommonTools.showToast(FriendDetailActivity.this, "删除成功！");

                    // The friend is removed from both local groups, "2" and "3", so it disappears
                    // from the contact list and from the request list.
                    UserInfoManager.getInstance(FriendDetailActivity.this).deleteSingleContact(user.userId, uid, "2");
                    UserInfoManager.getInstance(FriendDetailActivity.this).deleteSingleContact(user.userId, uid, "3");
                    //删除单个好友的动态消息表
                    FriendsCricleManager.getInstance(FriendDetailActivity.this).deleteOneFriendsAllDynamic(uid, user.userId);

                    // The ';'-joined friend uid string is rebuilt without this id, e.g. "7;42;9"
                    // with user 42 becomes "7;9;", keeping a trailing ';'.
                    String[] s = UserPreference.getInstance(FriendDetailActivity.this).getFriendUids().split(";");
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < s.length; i++) {
                        if (!s[i].equals(user.userId)) {
                            stringBuffer.append(s[i] + ";");
                        }
                    }
                    UserPreference.getInstance(FriendDetailActivity.this).storeFriendUids(stringBuffer.toString());

                    MsgManager.getInstance(FriendDetailActivity.this).deleteMsg(user.userId, "1", uid);     //删除消息
                    // popupWindow is non-null here because the delete button only exists inside
                    // it.
                    popupWindow.dismiss();

                    if (Global.contacts.get(user.userId) != null) {
                        Global.contacts.remove(user.userId);
                    }
                    HisMsgManager.getInstance(FriendDetailActivity.this).deleteOneHisMsg(user.userId, uid);     //删除消息
                    if (Global.hismsg.get(user.userId) != null) {
                        Global.hismsg.remove(user.userId);
                    }

                    // Any open search screen is finished so it cannot show the removed friend.
                    if (SearchFriendActivity.instance != null) {
                        SearchFriendActivity.instance.finish();
                    }

                    Intent data = new Intent();
                    // Result code 20 tells the opening screen that the friend was removed.
                    FriendDetailActivity.this.setResult(20, data);
                    finish();


                } else {//删除失败
                    CommonTools.showToast(FriendDetailActivity.this, "删除失败!");
                    popupWindow.dismiss();
                }
            }
        };
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        userName = (TextView) findViewById(R.id.username);

        xxnum = (TextView) findViewById(R.id.xxnum);
        img = (SvgImageView) findViewById(R.id.ficon);
        btn_back = (Button) findViewById(R.id.back);
        btn_more = (Button) findViewById(R.id.more);
        btn_send = (Button) findViewById(R.id.msg_send);
        btn_back.setOnClickListener(this);
        btn_more.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        img.setOnClickListener(this);

    }

    @Override
    protected void initView() {


        try {
            user = new User();
            user = (User) getIntent().getSerializableExtra("user");
            userName.setText(user.fullName);

            // Relative avatar paths are prefixed with Global.baseURL; a null or empty path uses
            // the placeholder image.
            if (user.userImageUrl != null && !user.userImageUrl.equals("")) {
                LoadingImgUtil.loadimg(Global.baseURL + user.userImageUrl, img, null, false);
            } else {
                img.setImageResource(R.drawable.falseimg);
            }
            xxnum.setText("校信号：" + user.xxCode);

        } catch (Exception e) {
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ficon:
                // 没有头像时不打开大图
                if (user.userImageUrl == null || user.userImageUrl.equals("")) {
                    break;
                }
                Bundle bundleimage = new Bundle();
                bundleimage.putInt("ID", 0);
                // "pics" is a ';'-terminated list with one entry, and ID 0 selects it; e.g.
                // "u/psmg/1.jpg" becomes "u/pimgs/1.jpg;".
                bundleimage.putString("pics", user.userImageUrl.replace("/psmg/", "/pimgs/") + ";");  //一张原图
                openActivity(ClazzPhotoActivity.class, bundleimage);
                break;

            case R.id.msg_send:

                // Global.fid is set before the chat screen is started.
                Global.fid = user.userId;
                Bundle bundle = new Bundle();
                bundle.putString("currentfriendName", user.fullName);
                openActivity(MessageActivity.class, bundle);
                // The static instance fields are checked after the new start call, and whatever
                // they hold at that moment is finished.
                if (MessageActivity.instance != null) {
                    MessageActivity.instance.finish();
                }
                if (GroupInfoActivity.instance != null) {
                    GroupInfoActivity.instance.finish();
                }
                finish();
                break;
            case R.id.more:
                showPopupWindow();
                break;
            case R.id.btn_cancel:
                popupWindow.dismiss();
                break;
            case R.id.btn_delfriend:
                // The first listener only closes the dialog; the second checks the network and
                // starts the server delete.
                AlertDialogManager.getInstance().createAlertDialog(FriendDetailActivity.this, "确定要删除吗？", "取消", "删除", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AlertDialogManager.getInstance().cancelAlertDialog();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Offline, only a toast is shown; the dialog is closed either way, while
                        // the popup stays until the handler or cancel dismisses it.
                        if (NetworkUtils.isNetworkAvailable(FriendDetailActivity.this)) {
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    // The server is given the friend's full JID, built as for
                                    // chats.
                                    boolean flag = Constants.removeFriends(user.userId + "@im.example");
                                    Message msg = mHandler.obtainMessage();
                                    msg.obj = flag;
                                    mHandler.sendMessage(msg);
                                }
                            }.start();
                        } else {
                            CommonTools.showToast(FriendDetailActivity.this, "网络连接不可用!");
                        }

                        AlertDialogManager.getInstance().cancelAlertDialog();
                    }
                }).show();
                break;

            default:
                break;
        }

    }

    private void showPopupWindow() {
        // 一个自定义的布局，作为显示的内容
        View view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popmenudetail, null);
        Button btn_delfriend = (Button) view.findViewById(R.id.btn_delfriend);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

        btn_delfriend.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        //记得初始化popupwindow，这是自定义弹出框
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);

            // A background drawable is set so outside touches and the back key can dismiss the
            // popup.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setContentView(view);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.popuStyle);
        }

        // Shown at the bottom of the window that contains btn_more, spanning the full width.
        popupWindow.showAtLocation(btn_more, Gravity.BOTTOM, 0, 0);

        popupWindow.update();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking, paired with onPageEnd in onPause under the same page name.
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
