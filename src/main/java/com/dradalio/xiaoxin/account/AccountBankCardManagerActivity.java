/*
 * Shows the signed-in user's bank cards in a list fetched from the server on a background thread.
 * With a "flag" extra of 0 a click offers to delete the card; any other flag returns the clicked
 * card to the caller. The fetch and delete threads post their outcome to mHandler: what 0 carries
 * a digits-only status string, 1 a parsed card list and 2 a delete status. The handler then
 * updates data, the adapter and the empty-state view on the main thread. The position field is set
 * on each click and read both when the delete request is built and when a successful delete
 * removes the row.
 */
package com.dradalio.xiaoxin.account;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.BankCard;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.dradalio.xiaoxin.view.HeaderLayout.HeaderStyle;
import com.dradalio.xiaoxin.view.HeaderLayout.onLeftButtonClickListener;
import com.dradalio.xiaoxin.view.HeaderLayout.onRightButtonClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的银行卡列表页面
 */
public class AccountBankCardManagerActivity extends BaseActivity implements OnClickListener {

    /**
     * Page name passed to the analytics agent in both onResume and onPause, so page start and end
     * events pair up under the same key.
     */
    private final String mPageName = "AccountBankCardManagerActivity";

    private HeaderLayout headerLayout;
    private LinearLayout main;
    private ArrayList<BankCard> data;
    private PopupWindow morePopu;
    private ListView my_bankcard_listview;
    private MyBankCardListAdapter adapter;
    private RelativeLayout no_data;
    /**
     * Read from the "flag" intent extra, defaulting to 0. With 0 a row click opens the delete
     * popup; with any other value the clicked card is returned with result code 50.
     */
    private int flag = 0;
    /**
     * Index of the last clicked row, kept in a field because the popup's delete button and the
     * handler's success branch run later and both need it.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_my_bankcard_activity);
        AppManager.getInstance().addActivity(this);
        flag = getIntent().getIntExtra("flag", 0);
        // Worker threads post here so that list, adapter and view changes all run on the main
        // thread.
        mHandler = new Handler(){
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case 0:
                    DialogManager.getInstance().cancelDialog();
                    // A digits-only reply is a status code. "204" means the user has no cards, so
                    // no_data is shown with a hint instead of the generic failure toast that every
                    // other code gets.
                    if (((String)msg.obj).equals("204")) {
                        no_data.setVisibility(View.VISIBLE);
                        CommonTools.showToast(AccountBankCardManagerActivity.this, "您还没有添加银行卡");
                        return;
                    }
                    CommonTools.showToast(AccountBankCardManagerActivity.this, R.string.fail_to_request);
                    break;
                case 1:
                    ArrayList<BankCard> list = (ArrayList<BankCard>) msg.obj;
                    // The list is refilled in place rather than replaced, because the adapter was
                    // built in initView around this same ArrayList instance.
                    data.clear();
                    data.addAll(list);
                    adapter.notifyDataSetChanged();
                    // This branch only hides no_data; an empty account is reported through the
                    // "204" path in case 0 instead.
                    if (data.size() != 0) {
                        no_data.setVisibility(View.GONE);
                    }
                    DialogManager.getInstance().cancelDialog();
                    break;
                case 2:
                    String result = (String)msg.obj;
                    DialogManager.getInstance().cancelDialog();
                    // Only the exact status "success" removes the row. An empty result, left when
                    // the reply could not be parsed, shows the failure toast.
                    if (result.equals("success")) {
                        // Removes the row chosen by the last click, relying on position not having
                        // changed while the request was running.
                        data.remove(position);
                        adapter.notifyDataSetChanged();
                        if (data.size() == 0) {
                            no_data.setVisibility(View.VISIBLE);
                        } else {
                            no_data.setVisibility(View.GONE);
                        }
                        CommonTools.showToast(AccountBankCardManagerActivity.this, "删除成功！");
                    } else {
                        CommonTools.showToast(AccountBankCardManagerActivity.this, "删除失败！");
                    } break;
                default:
                    break;
                }
            };
        };
        // findViewById must run before initView, which uses headerLayout and the list view.
        // getCardList comes last because its handler callbacks use data and adapter, which
        // initView creates.
        findViewById();
        initView();
        getCardList();
    }
    @Override
    protected void findViewById() {
        headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
        headerLayout.init(HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
        my_bankcard_listview = (ListView) findViewById(R.id.my_bankcard_listview);
        main = (LinearLayout) findViewById(R.id.main);
        no_data = (RelativeLayout) findViewById(R.id.no_data);
    }
    @Override
    protected void initView() {
        // Reads the screen width in pixels so that the header's top bar can be stretched to the
        // full display width.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthP = dm.widthPixels;
        @SuppressWarnings("deprecation")
        LayoutParams layoutParams = new LayoutParams(widthP, LayoutParams.WRAP_CONTENT);
        headerLayout.set_top.setLayoutParams(layoutParams);
        headerLayout.setLeftClickListener(new onLeftButtonClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        headerLayout.leftButtoClickListener();
        headerLayout.setTilte("银行卡");
        headerLayout.setRightButtonTextAndListener("添加", null, new onRightButtonClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(AccountBankCardManagerActivity.this, AccountAddBankCardActivity.class);
                // Request code 10 is matched in onActivityResult, where a result of 11 reloads the
                // list.
                startActivityForResult(intent, 10);
            }
        });
        // Created once; the handler only clears and refills it afterwards.
        data = new ArrayList<BankCard>();
        adapter = new MyBankCardListAdapter(data, AccountBankCardManagerActivity.this);
        my_bankcard_listview.setAdapter(adapter);
        my_bankcard_listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the clicked index in the activity field; the parameter of the same name
                // shadows it.
                AccountBankCardManagerActivity.this.position = position;
                if (flag == 0) {
                    showPopupWindowBefore();
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("BankCard", data.get(position));
                    intent.putExtras(bundle);
                    // Returns the card as a Serializable under key "BankCard" with result code 50,
                    // then closes the screen.
                    setResult(50, intent);
                    finish();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {

    }

    /**
     * 获取银行卡数据
     */
    public void getCardList() {
        // Without a network connection only a toast is shown and no loading dialog or thread is
        // started.
        if (NetworkUtils.isNetworkAvailable(AccountBankCardManagerActivity.this)) {
            DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
            new Thread(){
                public void run() {
                    String url = Global.ChengLongApi + "api/v2/account/bankCards";
                    String content = JsonUtil.jsonDataGet(url
                            , UserPreference.getInstance(AccountBankCardManagerActivity.this).getUid()
                            , UserPreference.getInstance(AccountBankCardManagerActivity.this).getToken());
                    // An all-digit reply is treated as an HTTP-style status code and forwarded as
                    // what 0. Any other reply is parsed as the card list and forwarded as what 1.
                    if (TextUtils.isDigitsOnly(content)) {
                        Message msg = mHandler.obtainMessage();
                        msg.obj = content;
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                    } else {
                        ArrayList<BankCard> list = JsonUtil.getBankCard(content);
                        Message msg = mHandler.obtainMessage();
                        msg.obj = list;
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                };
            }.start();
        } else {
            CommonTools.showToast(AccountBankCardManagerActivity.this, R.string.useless_network);
        }
    }
    /**
     * Builds the bottom delete/cancel popup. The PopupWindow is created and configured only on the
     * first call and reused on later calls.
     */
    public void showPopupWindowBefore(){
        LinearLayout popMean = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.publish_bankcard_more, null);
        Button delete = (Button) popMean.findViewById(R.id.item_popupwindows_delete);
        Button cancle = (Button) popMean.findViewById(R.id.item_popupwindows_cancel);
        delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                morePopu.dismiss();
                // Dismisses the popup first, then deletes the card at the stored position by its
                // card number.
                deleteBackCard(data.get(position).cardNo);
            }
        });
        cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                morePopu.dismiss();
            }
        });
        //初始化提示弹窗
        if(morePopu==null){
            morePopu = new PopupWindow(AccountBankCardManagerActivity.this);
            // A non-null background drawable is what lets setOutsideTouchable dismiss the popup on
            // a tap outside it on older platform versions.
            morePopu.setBackgroundDrawable(new BitmapDrawable());
            morePopu.setFocusable(true);
            morePopu.setTouchable(true);
            morePopu.setOutsideTouchable(true);
            morePopu.setContentView(popMean);
            morePopu.setWidth(LayoutParams.MATCH_PARENT);
            morePopu.setHeight(LayoutParams.WRAP_CONTENT);
            morePopu.setAnimationStyle(R.style.popuStyle);
        }
        // Shown at the bottom of the window that holds the main layout, at zero offset.
        morePopu.showAtLocation(main, Gravity.BOTTOM, 0, 0);
        morePopu.update();
    }
    protected void deleteBackCard(final String cardNo) {
        if (NetworkUtils.isNetworkAvailable(AccountBankCardManagerActivity.this)) {
            DialogManager.getInstance().createLoadingDialog(this, "删除中...").show();
            new Thread(){
                public void run() {
                    // The card number is sent as a path segment enclosed by slashes.
                    String url = Global.ChengLongApi + "api/v2/account/deleteBankCard/" + cardNo + "/";
                    String content = JsonUtil.jsonDataDelete(url
                            , UserPreference.getInstance(AccountBankCardManagerActivity.this).getUid()
                            , UserPreference.getInstance(AccountBankCardManagerActivity.this).getToken());
                    if (TextUtils.isDigitsOnly(content)) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 0;
                        msg.obj = content;
                        mHandler.sendMessage(msg);
                    }else {
                        // Stays empty if the reply is not JSON or has no "status" key, and the
                        // handler then shows the delete-failed toast.
                        String result = "";
                        try {
                            JSONObject js = new JSONObject(content);
                            result = js.getString("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Message msg = mHandler.obtainMessage();
                        msg.what = 2;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
            }.start();
        } else {
            CommonTools.showToast(AccountBankCardManagerActivity.this, R.string.useless_network);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the add-card screen started with request code 10 finishes with result
        // 11.
        if (requestCode == 10 && resultCode == 11) {
            getCardList();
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
}
