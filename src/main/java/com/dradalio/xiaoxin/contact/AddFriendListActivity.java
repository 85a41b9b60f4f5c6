/*
 * Lists the stored friend requests and lets the user accept one, delete one, or open the matching
 * detail screen. queryAddByUser reads the group "3" contacts on a worker thread and posts them to
 * mHandler as what 0. The handler copies them into allList, the list the adapter renders.
 * Accepting a row calls agree, whose worker thread asks the server through
 * Constants.addFriendsagree and posts what 1 with the boolean answer and the JID. On success the
 * handler files the user under group "2" locally, adds the uid to preferences and Global.contacts,
 * and sends a first chat message over XMPP. allList is only changed on the main thread, by the
 * handler, the row listeners and onActivityResult.
 */
package com.dradalio.xiaoxin.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.AddFriendListAdapter;
import com.dradalio.xiaoxin.config.Constants;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.HisMsgManager;
import com.dradalio.xiaoxin.manager.MsgManager;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.manager.XmppConnectionManager;
import com.dradalio.xiaoxin.model.HisMsg;
import com.dradalio.xiaoxin.model.JsonParam;
import com.dradalio.xiaoxin.model.Msg;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.PingYinUtil;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.AddSwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;

public class AddFriendListActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<User> newList = new ArrayList<User>();// 通讯录好友列表
    /**
     * The list object the adapter was built with; it is cleared and refilled in place and never
     * reassigned, so the adapter keeps seeing the same instance.
     */
    private ArrayList<User> allList = new ArrayList<User>();
    private Button back;
    private AddSwipeListView new_lv;
    private TextView tv_none;

    /**
     * Signed-in user's id, read in initView before the first query; every database call and
     * outgoing message here is scoped by it.
     */
    private String uid = "";
    private AddFriendListAdapter addFriendListAdapter;// 好友列表适配器
    private final String mPageName = "AddFriendListActivity";
    protected Chat newchat;

    private ChatManager chatmanager;
    /**
     * Written on tap and rewritten by the handler from the JID lookup, so the handler works on the
     * matched row rather than on the tapped index.
     */
    private int positionid = 0;//标记添加验证id


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_addlist);
        // Created in onCreate on the main thread, so both message kinds are handled there; what 0
        // carries a freshly read list, what 1 carries agree's boolean result plus the JID in the
        // data bundle.
        mHandler = new Handler() {
            @SuppressWarnings({"unchecked", "unused"})
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        newList = (ArrayList<User>) msg.obj;
                        // Copying rather than assigning keeps the adapter bound to allList; an
                        // empty result just shows tv_none.
                        if (allList.size() != 0)
                            allList.clear();
                        allList.addAll(newList);

                        if (allList.size() == 0) {
                            tv_none.setVisibility(View.VISIBLE);
                        } else {
                            tv_none.setVisibility(View.GONE);
                            addFriendListAdapter.notifyDataSetChanged();
                        }

                        break;
                    case 1:

                        // A reply to agree(). The row is found again by the id sent with the
                        // request, so it names the same user even if the list has changed.
                        boolean flag = (boolean) msg.obj;
                        String jid = msg.getData().getString("jid");
                        int pos = -1;
                        for (int i = 0; i < allList.size(); i++) {
                            if ((allList.get(i).userId + "@im.example").equals(jid)) {
                                pos = i;
                                break;
                            }
                        }
                        if (flag) {
                            // If the row is gone, for example swiped away while the request was in
                            // flight, nothing is stored or sent.
                            if (pos < 0)
                                break;
                            positionid = pos;
                            User user = allList.get(positionid);
                            // Pinyin is filled in before the insert so the stored contact carries
                            // it; a null or empty name keeps whatever pinyin the user already had.
                            if (user.fullName != null && !TextUtils.isEmpty(user.fullName))
                                user.pinyin = PingYinUtil.getPinYin(user.fullName);
                            //正式插入一个联系人啦
                            UserInfoManager.getInstance(AddFriendListActivity.this).deleteSingleContact(user.userId, uid, "2");
                            UserInfoManager.getInstance(AddFriendListActivity.this).insertOneContact(user, uid, "2");
                            // The group "3" request row is flagged "1" to match the addGlag change
                            // on the in-memory user, so the list and the database agree.
                            UserInfoManager.getInstance(AddFriendListActivity.this).updateSingleAddFlag(user.userId, "1", uid, "3");
                            user.addGlag = "1";
                            //保存好友uid
                            UserPreference.getInstance(AddFriendListActivity.this).storeFriendUids(UserPreference.getInstance(AddFriendListActivity.this).getFriendUids() + ";" + user.userId);
                            Global.contacts.put(user.userId, user);


                            //发送一条消息
                            if (XmppConnectionManager.getInstance().getConnection() != null) {
                                chatmanager = XmppConnectionManager.getInstance().getConnection().getChatManager();

                                newchat = chatmanager.createChat(allList.get(positionid).userId + "@im.example", null);
                                org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
                                message.setType(org.jivesoftware.smack.packet.Message.Type.chat); // 一对一聊天方式
                                message.setTo(allList.get(positionid).userId + "@im.example");

                                message.setFrom(uid + "@im.example");

                                // The message body is the JSON form of this JsonParam, with the
                                // sender's nickname and avatar from preferences and type "0".
                                JsonParam jsonParam = new JsonParam();
                                jsonParam.nickname = UserPreference.getInstance(AddFriendListActivity.this).getUserName();
                                jsonParam.type = "0";
                                jsonParam.face = UserPreference.getInstance(AddFriendListActivity.this).getAvatar();
                                // Global.date is seeded from the stored server time only while it
                                // is still 0.
                                if (Global.date == 0L) {
                                    Global.date = UserPreference.getInstance(AddFriendListActivity.this).getServerTime();
                                }
                                jsonParam.timeSend = Utils.getCurrentTime();
                                jsonParam.content = "我已添加你为好友，现在我们可以开始聊天了";

                                Gson gson = new Gson();
                                String strbody = gson.toJson(jsonParam);

                                message.setBody(strbody);


                                try {
                                    newchat.sendMessage(message);

                                    //发送成功入库

                                    Msg chatMsg = new Msg();
                                    chatMsg.chatflag = "1";
                                    chatMsg.whoid = uid;
                                    chatMsg.isFrom = "n";
                                    chatMsg.isRead = "y";
                                    chatMsg.clazzid = allList.get(positionid).userId;
                                    chatMsg.face = allList.get(positionid).userImageUrl;
                                    chatMsg.fromUser = allList.get(positionid).userId;
                                    chatMsg.toUser = uid;
                                    chatMsg.msgtype = "0";//消息类型
                                    chatMsg.msgtext = jsonParam.content;
                                    chatMsg.datetime = jsonParam.timeSend;
                                    chatMsg.username = allList.get(positionid).fullName;

                                    HisMsg hisMsg = new HisMsg();
                                    hisMsg.fromId = allList.get(positionid).userId;
                                    hisMsg.isDel = "0";
                                    hisMsg.mid = uid;
                                    hisMsg.msgImg = allList.get(positionid).userImageUrl;
                                    hisMsg.msgText = jsonParam.content;
                                    hisMsg.msgTime = jsonParam.timeSend;
                                    hisMsg.msgTitle = allList.get(positionid).fullName;
                                    hisMsg.chatType = "1";
                                    hisMsg.newNums = "0";
                                    MsgManager.getInstance(AddFriendListActivity.this).insertMsg(chatMsg);
                                    HisMsgManager.getInstance(AddFriendListActivity.this).insertHisMsg(hisMsg);
                                    // The in-memory summary map is updated only when it already
                                    // holds entries; a null or empty map is left for a later full
                                    // load.
                                    if (Global.hismsg != null && Global.hismsg.size() != 0) {
                                        Global.hismsg.put(hisMsg.fromId, hisMsg);
                                    }
                                } catch (XMPPException e) {
                                    e.printStackTrace();
                                }
                            }
                            addFriendListAdapter.notifyDataSetChanged();
                        } else {
                            CommonTools.showToast(AddFriendListActivity.this, "验证失败!");
                        }

                        break;
                }
            }

            ;
        };

        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        tv_none = (TextView) findViewById(R.id.tv_none);
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(this);

        new_lv = (AddSwipeListView) findViewById(R.id.new_lv);

        // The adapter gets the swipe view's right-side width so it can size the revealed delete
        // control.
        addFriendListAdapter = new AddFriendListAdapter(allList, this, new_lv.getRightViewWidth());
        addFriendListAdapter.setOnRightItemClickListener(new AddFriendListAdapter.onRightItemClickListener() {
            //删除一条好友申请
            @Override
            public void onRightItemClick(View v, int position) {
                // The user is read before removal because remove shifts the later rows; the screen
                // updates first, then the group "3" row is deleted.
                User user = allList.get(position);
                allList.remove(position);
                addFriendListAdapter.notifyDataSetChanged();
                UserInfoManager.getInstance(AddFriendListActivity.this).deleteSingleContact(user.userId, uid, "3");
            }
        });

        new_lv.setAdapter(addFriendListAdapter);

        // Routes by addGlag: "0" opens verification for a result (request code 20), "1" opens the
        // friend detail page, anything else the add-friend detail page. Any exception, such as
        // from a null addGlag, is swallowed and the tap does nothing.
        new_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                try {
                    User user = allList.get(arg2);
                    if (user.addGlag.equals("0")) {
                        Intent intent = new Intent(AddFriendListActivity.this, YanZhengActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user", user);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 20);
                    } else if (user.addGlag.equals("1")) {
                        Intent intent = new Intent(AddFriendListActivity.this, FriendDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user", user);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(AddFriendListActivity.this, AddFriendDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user", user);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }


                } catch (Exception e) {
                }

            }
        });
        addFriendListAdapter.setOnItemClickListener(new AddFriendListAdapter.onItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {

                // Remember which row was tapped; the handler finds the user again by id when the
                // server reply comes back.
                positionid = position;
                // agree receives a full JID, not a bare id.
                agree(allList.get(position).userId + "@im.example");
                //调用服务器同意添加好友。

            }
        });


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, not the request code; the local uid shadows the field
        // and names the user whose addGlag is replaced.
        if (20 == resultCode) {
            String uid = data.getExtras().getString("uid");
            String addFlag = data.getExtras().getString("addFlag");
            for (int i = 0; i < allList.size(); i++) {
                if (allList.get(i).userId.equals(uid)) {
                    allList.get(i).addGlag = addFlag;
                    break;
                }
            }
            addFriendListAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initView() {
        // uid must be set before queryAddByUser, since the worker thread reads it.
        uid = UserPreference.getInstance(this).getUid();
        queryAddByUser();
    }


    public void queryAddByUser() {
        new Thread() {
            public void run() {
                super.run();
                // The database read runs off the main thread; the handler does the list swap.
                newList = UserInfoManager.getInstance(AddFriendListActivity.this).getAllContactsList(uid, "3");
                Message msg = mHandler.obtainMessage();
                msg.obj = newList;
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        }.start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Intent data = new Intent();
                // Back button and back key both finish with result code 30 and an empty intent.
                this.setResult(30, data);
                finish();
                break;
            default:
                break;
        }
    }

    ;

    /**
     * The parameter shadows the field uid and holds a full JID. Offline, only a toast is shown and
     * no message reaches the handler.
     */
    public void agree(final String uid) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            new Thread() {
                public void run() {
                    super.run();
                    boolean flag = Constants.addFriendsagree(uid);
                    Message msg = mHandler.obtainMessage();
                    msg.obj = flag;
                    Bundle data = new Bundle();
                    // The JID travels with the result so the handler can find the row again by
                    // identity.
                    data.putString("jid", uid);
                    msg.setData(data);
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
            }.start();
        } else {
            CommonTools.showToast(AddFriendListActivity.this, "网络连接不可用!");
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent data = new Intent();
            this.setResult(30, data);
            finish();

            // Returns false after finishing, so the back key is not passed to the superclass.
            return false;
        } else {

            return super.onKeyDown(keyCode, event);

        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking: onPageStart here pairs with onPageEnd in onPause under the same
        // page name.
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
