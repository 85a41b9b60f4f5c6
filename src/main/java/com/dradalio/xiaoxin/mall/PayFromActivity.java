/*
 * Runs the checkout screen for one mall product. It reads the product, quantity and optional red
 * package from the launching intent, shows a running total, and lets the user pick an address and
 * one of three payment options. onCreate builds mHandler before it starts the balance and
 * freeze-status requests, because worker threads and payment helpers report back through that
 * handler. Orders go to the server through SubmitOrder, which posts JSON on a worker thread and
 * maps the reply to handler messages 6 to 9. Results from outside payment flows come back either
 * as SDK_PAY_FLAG messages or as a "com.Pay" broadcast caught by MyReceiver.
 */
package com.dradalio.xiaoxin.mall;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.RedPackage;
import com.dradalio.xiaoxin.pay.PayResult;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.NewShowPopupWindowUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.WeiXinPay;
import com.dradalio.xiaoxin.util.ZFBPay;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own OnClickListener, so onClick dispatches on the view id for the address row, the
 * pay button, the two quantity buttons and the three payment rows.
 */
public class PayFromActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes handled in mHandler. An SDK_PAY_FLAG message carries a result string that
     * PayResult parses, while an SDK_CHECK_FLAG message only has its object shown in a toast.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private HeaderLayout headerLayout;
    private RelativeLayout pay_layout1;
    LinearLayout pay_layout2;
    LinearLayout pay_layout3;
    private TextView money;
    private TextView new_count_pay;
    private Button set_setting_exit_btn;
    private TextView preferentmoney;
    private TextView address_textview;
    private TextView count_pay_textview;
    private TextView name_tv, classify_tv, count_tv;
    private SvgImageView add_address_image, svgImageView;
    private RelativeLayout new_reduce_pay_layout, new_add_pay_layout;
    /**
     * Image paths split from the pic extra; only the first one is loaded.
     */
    private String[] imgs;
    private int count;
    /**
     * Amount to pay: count times price, minus the red package price when flag is "2". It can go
     * negative, e.g. 1 × 3 − 5 = −2, and it is recomputed on every quantity change.
     */
    private Float TotalPrice;
    /**
     * Pricing mode from the intent. "1" means no discount and "2" subtracts redPackage.price; any
     * other value leaves TotalPrice null.
     */
    private String flag;
    private RedPackage redPackage;
    private NewShowPopupWindowUtils showPopuWindow;
    RelativeLayout layout_address;
    private String price;
    private String classifyvalue;
    private String classify;
    private String name;
    private String content;
    private String pic;
    /**
     * Account balance parsed from the userMoney response. It stays 0 until that request succeeds,
     * so a balance payment of any positive total is refused before then.
     */
    float balance;
    private TextView balance_tv;
    private ImageView point1, point2, point3;
    private String receiveraddress = "";
    private String receiverName = "", receiverPhone = "";
    private String receiverPostcode = "";
    public final static String ACTION_INTENT_TEST = "com.redpackage";
    protected String passwordstr1;
    /**
     * Selected payment option, 0 to 2, set by the three pay_layout rows. The pay button sends it
     * to SubmitOrder as extraPayType position minus one, giving -1, 0 or 1.
     */
    int position = 0;
    EditText remark_edittext;
    MyReceiver myReceiver;
    /**
     * Raw text returned by JsonUtil.getIsAvailable when that text is not all digits; message 5
     * reads it.
     */
    private String isAvailable;// 冻结
    private final String mPageName = "PayFromActivity";
    /**
     * Gates the pay button: payment goes ahead only while this is true, which happens only when
     * message 5 sees isAvailable equal to "true". It starts false, so the button refuses payment
     * until the status request returns.
     */
    private boolean isFreeze = false;
    /**
     * Sent as productId only when no red package was passed; with a red package, that package's
     * own productId is sent.
     */
    private String productId = "";

    /**
     * Registers MyReceiver here and unregisters it in onDestroy, so the two calls must stay
     * paired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.new_mall_payform);
        findViewById();
        initView();
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter("com.Pay");
        this.registerReceiver(myReceiver, filter);
        // Created on the main thread, so the worker threads in SubmitOrder and getIsAvailable post
        // messages here instead of touching views themselves.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        // Only resultStatus is used. On "9000" the order is submitted as
                        // extraPayType 0, with the full TotalPrice as the extra payment and
                        // nothing taken from the account.
                        PayResult payResult = new PayResult((String) msg.obj);
                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // resultStatus为“9000”代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            Toast.makeText(PayFromActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                            SubmitOrder(0f, 0, TotalPrice);
                        } else {
                            // “8000”代表支付结果还在等待确认
                            if (TextUtils.equals(resultStatus, "8000")) {
                                Toast.makeText(PayFromActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                            } else {
                                // 其他值判断为支付失败
                                Toast.makeText(PayFromActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                            }
                        }
                        break;
                    }
                    case SDK_CHECK_FLAG: {
                        Toast.makeText(PayFromActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Maps the stored isAvailable text onto isFreeze: "true" gives true and
                    // anything else gives false.
                    case 5: {// 是否冻结
                        System.out.println("isAvailable------------" + isAvailable);
                        if (isAvailable.equals("false")) {
                            isFreeze = false;
                        } else if (isAvailable.equals("true")) {
                            isFreeze = true;
                        } else {
                            isFreeze = false;
                        }
                        break;
                    }

                    // Order accepted: closes the password popup if one is open, broadcasts
                    // ACTION_INTENT_TEST, finishes MaterialObjectDescActivity.instance when it is
                    // set, then finishes this screen.
                    case 6:
                        CommonTools.showToast(PayFromActivity.this, "订单提交成功！");
                        if (showPopuWindow != null) {
                            showPopuWindow.dismiss();
                        }
                        Intent intent = new Intent(ACTION_INTENT_TEST);
                        sendBroadcast(intent);
                        if (MaterialObjectDescActivity.instance != null) {
                            MaterialObjectDescActivity.instance.finish();
                        }
                        finish();
                        break;
                    case 7:
                        CommonTools.showToast(PayFromActivity.this, "密码错误，请重新输入密码！");
                        DialogManager.getInstance().cancelDialog();
                        break;
                    // Retry after an "error" reply. msg.obj holds the extraPayType of the failed
                    // call, and the amounts are rebuilt from the current TotalPrice, clamped at
                    // zero.
                    case 8:
                        DialogManager.getInstance().cancelDialog();
                        String type = msg.obj + "";
                        // payNumber is raised before each message 8 is sent. The first failure (1)
                        // and the second (2) each trigger a retry, and the third (3) stops; the
                        // toast at 2 marks the last retry.
                        if (payNumber < 3) {
                            if (type.equals("-1")) {
                                // Type -1 is the balance payment, so the clamped total goes into
                                // accountPay and extraPayMoney is 0. Types 0 and 1 swap the two
                                // amounts.
                                SubmitOrder(Math.max(TotalPrice, 0f), -1, 0f);
                            } else if (type.equals("0")) {
                                SubmitOrder(0f, 0, Math.max(TotalPrice, 0f));
                            } else if (type.equals("1")) {
                                SubmitOrder(0f, 1, Math.max(TotalPrice, 0f));
                            }
                            if (payNumber == 2) {
                                CommonTools.showToast(PayFromActivity.this, "提交失败");
                            }
                        }
                        break;
                    case 9:
                        CommonTools.showToast(PayFromActivity.this, "余额不足，请充值！");
                        DialogManager.getInstance().cancelDialog();
                        break;
                    default:
                        break;
                }
            }
        };
        // 请求线程要用 mHandler, 在它建好之后再发
        getBalance();
        getIsAvailable();
    }

    /**
     * Binds the view fields and wires the header back button. initView reads these fields, so
     * onCreate must call this first.
     */
    @Override
    protected void findViewById() {
        headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
        headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
        // 设置标题高度和statusbar等高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthP = dm.widthPixels;
        // Gives the header's top bar the full screen width taken from the display metrics.
        headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Returns the current quantity as the extra "number" with result code 10, the same result
        // onKeyDown sends for the back key.
        headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.putExtra("number", count);
                setResult(10, intent);
                finish();

            }
        });
        headerLayout.leftButtoClickListener();

        svgImageView = (SvgImageView) findViewById(R.id.heard_image);
        add_address_image = (SvgImageView) findViewById(R.id.add_address_image);

        classify_tv = (TextView) findViewById(R.id.classify_tv);
        name_tv = (TextView) findViewById(R.id.name_tv);
        money = (TextView) findViewById(R.id.money);
        count_tv = (TextView) findViewById(R.id.count_tv);
        new_count_pay = (TextView) findViewById(R.id.new_count_pay);
        preferentmoney = (TextView) findViewById(R.id.preferentmoney);
        layout_address = (RelativeLayout) findViewById(R.id.layout_address);
        set_setting_exit_btn = (Button) findViewById(R.id.set_setting_exit_btn);// 付款
        new_reduce_pay_layout = (RelativeLayout) findViewById(R.id.new_reduce_pay_layout);
        new_add_pay_layout = (RelativeLayout) findViewById(R.id.new_add_pay_layout);
        point1 = (ImageView) findViewById(R.id.point1);
        point2 = (ImageView) findViewById(R.id.point2);
        point3 = (ImageView) findViewById(R.id.point3);
        pay_layout1 = (RelativeLayout) findViewById(R.id.pay_layout1);
        pay_layout2 = (LinearLayout) findViewById(R.id.pay_layout2);
        pay_layout3 = (LinearLayout) findViewById(R.id.pay_layout3);
        address_textview = (TextView) findViewById(R.id.address_textview);
        count_pay_textview = (TextView) findViewById(R.id.count_pay_textview);
        balance_tv = (TextView) findViewById(R.id.balance);
        remark_edittext = (EditText) findViewById(R.id.remark_edittext);
    }

    @Override
    @SuppressLint("NewApi")
    protected void initView() {
        // Reads all purchase data from the intent and computes the first TotalPrice. Any
        // exception, such as a non-numeric count or price, is only printed, and the remaining
        // setup, including the click listeners, is skipped.
        try {
            price = getIntent().getStringExtra("price");
            // count arrives as a string extra. A missing one means 0, which vertify later rejects.
            if (getIntent().getStringExtra("count") == null) {
                count = 0;
            } else {
                count = Integer.parseInt(getIntent().getStringExtra("count"));
            }
            name = getIntent().getStringExtra("name");
            classify = getIntent().getStringExtra("classify");
            content = getIntent().getStringExtra("content");
            classifyvalue = getIntent().getStringExtra("classifyvalue");
            flag = getIntent().getStringExtra("flag");
            pic = getIntent().getStringExtra("pic");
            productId = getIntent().getStringExtra("productId");
            if (pic != null && !pic.equals("")) {
                // e.g. "a.png;b.png" loads Global.baseNormal + "a.png".
                imgs = pic.split(";");
                LoadingImgUtil.loadimg(Global.baseNormal + imgs[0], svgImageView, null, false);
            }

            headerLayout.setTilte(name);
            redPackage = (RedPackage) getIntent().getSerializableExtra("RedPackage");

            svgImageView.setImageResource(R.drawable.abd);
            add_address_image.setImageResource(R.drawable.addphoto);
            name_tv.setText(name);
            classify_tv.setText(classify + classifyvalue);
            money.setText("￥" + price);
            count_tv.setText("X" + count);
            new_count_pay.setText(count + "");
            // e.g. flag "2", count 3, price "10" and red package price "5" give 3 × 10 − 5 = 25.0.
            // Flag "1" with the same numbers gives 30.0 and a 0元 discount.
            if (flag.equals("1")) {
                TotalPrice = count * Float.parseFloat(price);
                preferentmoney.setText("0元");
            } else if (flag.equals("2")) {
                TotalPrice = count * Float.parseFloat(price) - Float.parseFloat(redPackage.price);
                preferentmoney.setText(redPackage.price + "元");
            }
            // Negative totals, which happen when the red package exceeds the subtotal, are shown
            // as ￥0.0, while TotalPrice itself keeps the negative value.
            if (TotalPrice <= 0) {
                count_pay_textview.setText("￥" + "0.0");
            } else {
                count_pay_textview.setText("￥" + TotalPrice);
            }
            layout_address.setOnClickListener(this);
            set_setting_exit_btn.setOnClickListener(this);
            new_reduce_pay_layout.setOnClickListener(this);
            new_add_pay_layout.setOnClickListener(this);
            pay_layout1.setOnClickListener(this);
            pay_layout2.setOnClickListener(this);
            pay_layout3.setOnClickListener(this);

            // Marks option 0 as selected to match the initial position of 0.
            point1.setBackgroundResource(R.drawable.mall_point_selected);
        } catch (Exception err) {
            System.out.println(err);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_address:// 填写地址信息
                Intent intent = new Intent(PayFromActivity.this, AddAddressActivity.class);
                intent.putExtra("address", receiveraddress);
                intent.putExtra("name", receiverName);
                intent.putExtra("phone", receiverPhone);
                intent.putExtra("postcode", receiverPostcode);

                this.startActivityForResult(intent, 1);
                break;
            case R.id.set_setting_exit_btn:// 付款
                // Payment needs isFreeze to be true and vertify() to pass; otherwise only a toast
                // is shown.
                if (isFreeze) {
                    if (vertify()) {
                        // A non-positive total skips every payment step. The order is submitted
                        // with zero amounts and the extraPayType of the chosen option, and the
                        // success toast appears at once, before the server replies.
                        if (TotalPrice <= 0) {
                            if (position == 0) {
                                SubmitOrder(0f, -1, 0f);
                            } else if (position == 1) {
                                SubmitOrder(0f, 0, 0f);
                            } else if (position == 2) {
                                SubmitOrder(0f, 1, 0f);
                            }
                            CommonTools.showToast(PayFromActivity.this, "支付成功");
                        } else {
                            if (position == 0) {
                                // The balance option compares TotalPrice with balance on the
                                // device, then opens the password popup; entering the password
                                // calls SubmitOrder.
                                if (TotalPrice > balance) {
                                    CommonTools.showToast(PayFromActivity.this, "余额不足");
                                } else {
                                    setIntopassword("请输入支付密码", "您此次支付金额是:");
                                }
                            } else if (position == 1) {
                                // mHandler is passed in, and SDK_PAY_FLAG handling submits the
                                // order with extraPayType 0 on status "9000". The amount is
                                // TotalPrice as a decimal string.
                                ZFBPay.getInstance(this, mHandler).pay(name, content, TotalPrice + "");
                            } else if (position == 2) {
                                if (NetworkUtils.isNetworkAvailable(this)) {
                                    try {
                                        // 微信APP支付
                                        String price = String.valueOf(Math.round(TotalPrice * 100d));
                                        String p = price;
                                        WeiXinPay.getInstance(this, p + "", name).weiXinPay();
                                    } catch (Exception e) {
                                        CommonTools.showToast(PayFromActivity.this, R.string.fail_to_request);
                                    }
                                } else {
                                    CommonTools.showToast(PayFromActivity.this, R.string.useless_network);
                                }
                            }
                        }
                    }
                } else {
                    CommonTools.showToast(PayFromActivity.this, "您的账户冻结了，不能支付！");
                }
                break;
            case R.id.new_reduce_pay_layout:
                // Quantity never drops below 0. The total and both count labels are then
                // recomputed the same way initView does it.
                if (count > 0) {
                    count = count - 1;
                }
                new_count_pay.setText(count + "");
                count_tv.setText("X" + count);
                if (flag.equals("1")) {
                    TotalPrice = count * Float.parseFloat(price);
                } else if (flag.equals("2")) {
                    TotalPrice = count * Float.parseFloat(price) - Float.parseFloat(redPackage.price);
                }
                if (TotalPrice <= 0) {
                    count_pay_textview.setText("￥" + "0.0");
                } else {
                    count_pay_textview.setText("￥" + TotalPrice);
                }
                break;
            case R.id.new_add_pay_layout:
                // Increments stop at 5. Only the increment is capped, so a larger count from the
                // intent, e.g. 7, stays 7.
                if (count < 5) {
                    count = count + 1;
                }
                new_count_pay.setText(count + "");
                count_tv.setText("X" + count);
                if (flag.equals("1")) {
                    TotalPrice = count * Float.parseFloat(price);
                } else if (flag.equals("2")) {
                    TotalPrice = count * Float.parseFloat(price) - Float.parseFloat(redPackage.price);
                }
                if (TotalPrice <= 0) {
                    count_pay_textview.setText("￥" + "0.0");
                } else {
                    count_pay_textview.setText("￥" + TotalPrice);
                }
                break;
            // The three rows act as a radio group: each one sets position and shows only its own
            // point as selected.
            case R.id.pay_layout1:
                position = 0;
                point1.setBackgroundResource(R.drawable.mall_point_selected);
                point2.setBackgroundResource(R.drawable.mall_point_unselected);
                point3.setBackgroundResource(R.drawable.mall_point_unselected);
                break;
            case R.id.pay_layout2:
                position = 1;
                point2.setBackgroundResource(R.drawable.mall_point_selected);
                point1.setBackgroundResource(R.drawable.mall_point_unselected);
                point3.setBackgroundResource(R.drawable.mall_point_unselected);
                break;
            case R.id.pay_layout3:
                position = 2;
                point3.setBackgroundResource(R.drawable.mall_point_selected);
                point2.setBackgroundResource(R.drawable.mall_point_unselected);
                point1.setBackgroundResource(R.drawable.mall_point_unselected);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 answered by AddAddressActivity with result code 20 updates the receiver
        // fields. vertify needs the address to be non-empty.
        if (requestCode == 1 && resultCode == 20) {
            receiveraddress = data.getStringExtra("address");
            receiverName = data.getStringExtra("name");
            receiverPhone = data.getStringExtra("phone");
            receiverPostcode = data.getStringExtra("postcode");
            address_textview.setText(receiveraddress);
        }
    }

    /**
     * 输入账户密码
     */
    public void setIntopassword(String title, String SecondTitle) {
        // Dims the window to half opacity while the password popup is open. The dismiss listener
        // restores full opacity and clears showPopuWindow, which other code checks for null before
        // dismissing.
        backgroundAlpha(0.5f);
        showPopuWindow = new NewShowPopupWindowUtils(this, headerLayout, 0, R.layout.account_number_paypassword,
                R.style.animationPasswordPopupFadeStyle, 0, null);
        showPopuWindow.setNumberPassword();
        showPopuWindow.setPasswordTitle(title);
        showPopuWindow.setPasswordSecondTitle(SecondTitle);
        showPopuWindow.setMoneyLayout(TotalPrice + "元");
        // When a password is entered, it is stored in passwordstr1 and sent as payCode, with the
        // whole TotalPrice as accountPay and extraPayType -1.
        showPopuWindow.setGetStrListener(new NewShowPopupWindowUtils.GetStrListener() {

            @Override
            public void getStrListener() {
                passwordstr1 = showPopuWindow.getpasswordStr();
                SubmitOrder(TotalPrice, -1, 0f);

            }
        });
        showPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {// 添加pop窗口关闭事件
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                showPopuWindow = null;
            }
        });

    }

    /**
     * Applies the alpha to this activity's window attributes, so the whole screen behind the popup
     * dims or brightens.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Checks that an address was chosen and that the quantity is positive, showing a toast for the
     * first check that fails. It returns true only when both hold.
     */
    public boolean vertify() {
        boolean value = false;
        if (receiveraddress.equals("")) {
            CommonTools.showToast(PayFromActivity.this, "请添加收货地址");
        } else if (count <= 0) {
            CommonTools.showToast(PayFromActivity.this, "请选择购买数量");
        } else {
            value = true;
        }
        return value;
    }

    /**
     * 提交订单
     */
    public void SubmitOrder(final Float accountPay, final int type, final Float extraPayMoney) {
        // Without a network it shows a toast, cancels any loading dialog and closes the popup, and
        // nothing is sent.
        if (NetworkUtils.isNetworkAvailable(this)) {
            final String url = Global.ChengLongApi + "api/v2/scoreshop/payForProduct";
            // The loading dialog stays up until a handler message cancels it or finishes the
            // screen. A reply other than the four checked below posts no message.
            DialogManager.getInstance().createLoadingDialog(this, "正在提交订单...").show();
            final JSONObject obj = new JSONObject();
            try {
                // With a red package, its productId and id replace the intent's productId.
                // JSONObject.put with a null value removes the key, so bonusId is left out when
                // there is no red package, and payCode is left out while passwordstr1 is null.
                if (redPackage == null) {
                    obj.put("productId", productId);
                    obj.put("bonusId", null);
                } else {
                    obj.put("productId", redPackage.productId);
                    obj.put("bonusId", redPackage.id);
                }

                obj.put("accessUserName", receiverName);
                obj.put("accessUserPhone", receiverPhone);
                obj.put("postCode", receiverPostcode);
                obj.put("userAddr", receiveraddress);
                obj.put("accountPay", accountPay);
                obj.put("payCode", passwordstr1);
                obj.put("extraPayType", type);
                obj.put("extraPayMoney", extraPayMoney);

                // The chosen option is sent as property {propertyName: classify, propertyValues:
                // [classifyvalue]}, and the trimmed remark is sent as word.
                JSONArray arr = new JSONArray();
                arr.put(classifyvalue);
                JSONObject obj1 = new JSONObject();
                obj1.put("propertyValues", arr);
                obj1.put("propertyName", classify);
                obj.put("property", obj1);
                obj.put("word", remark_edittext.getText().toString().trim());
                // The POST blocks, so it runs on a new thread, and its reply string is turned into
                // messages 6 to 9 for mHandler.
                new Thread() {
                    @Override
                    public void run() {
                        long date = System.currentTimeMillis();
                        System.out.println("time----------" + System.currentTimeMillis());
                        String result = JsonUtil.jsonDataPostPay(obj.toString(), url,
                                UserPreference.getInstance(PayFromActivity.this).getUid(),
                                UserPreference.getInstance(PayFromActivity.this).getToken());
                        System.out.println("time----------" + (System.currentTimeMillis() - date) / 1000.0f);
                        if (result.equals("200")) {
                            mHandler.sendEmptyMessage(6);
                        } else if (result.equals("keyerror")) {
                            mHandler.sendEmptyMessage(7);
                        } else if (result.equals("error")) {
                            // payNumber counts failed submissions across all calls and is only
                            // ever raised, which is what limits the retries in message 8.
                            payNumber++;
                            Message msg = mHandler.obtainMessage();
                            msg.what = 8;
                            // Carries this call's type so that the retry can rebuild the same kind
                            // of payment.
                            msg.obj = type;
                            mHandler.sendMessage(msg);
                        } else if (result.equals("noenough")) {
                            mHandler.sendEmptyMessage(9);
                        }
                    }
                }.start();

            } catch (Exception e) {
                e.printStackTrace();
                if (showPopuWindow != null) {
                    showPopuWindow.dismiss();
                }
                DialogManager.getInstance().cancelDialog();
            }

        } else {
            Toast.makeText(PayFromActivity.this, getResources().getString(R.string.useless_network), Toast.LENGTH_SHORT).show();
            DialogManager.getInstance().cancelDialog();
            if (showPopuWindow != null) {
                showPopuWindow.dismiss();
            }
        }
    }

    /**
     * 获取余额
     */
    public void getBalance() {
        // Fetches the account balance and shows it in balance_tv. The token and uid are added as
        // default headers on the shared client, so they also go with that client's later requests.
        if (NetworkUtils.isNetworkAvailable(this)) {
            final String url = Global.ChengLongApi + "api/v2/account/userMoney";
            AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken",
                    UserPreference.getInstance(PayFromActivity.this).getToken());
            AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid",
                    UserPreference.getInstance(PayFromActivity.this).getUid());
            // This Host header is sent with this GET only, alongside the default headers.
            Header[] headers = new Header[]{new BasicHeader("Host", "api.mall.example")};
            AsyncHttpClientTools.getInstance().getAsyncHttpClient().get(this, url, headers, null,
                    new AsyncHttpResponseHandler() {

                        @Override
                        @Deprecated
                        public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                            super.onFailure(statusCode, headers, error, content);
                        }

                        @Override
                        @Deprecated
                        public void onSuccess(int statusCode, Header[] headers, String content) {
                            super.onSuccess(statusCode, headers, content);
                            if (statusCode == 200) {
                                try {
                                    JSONObject obj = new JSONObject(content);
                                    balance = Float.parseFloat(obj.getString("money"));
                                    balance_tv.setText("(账户余额为:" + balance + ")");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                    });

        } else {
            Toast.makeText(this, getResources().getString(R.string.useless_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unregisters the receiver that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);

    }

    /**
     * On the first back press, not on key repeats, it returns the quantity with result code 10
     * like the header button does. The event is still passed to the superclass afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("number", count);
            setResult(10, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the "com.Pay" broadcast by submitting the order as extraPayType 1, with TotalPrice
     * as the extra payment; the third payment option uses the same type.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SubmitOrder(0f, 1, TotalPrice);
        }

    }

    /**
     * Failed-submission counter: SubmitOrder's worker thread raises it and message 8 reads it.
     */
    int payNumber = 0;

    /**
     * Asks for the account status on a worker thread. An all-digit reply sets isFreeze to false;
     * any other text is saved in isAvailable and handed to message 5, which sets isFreeze on the
     * main thread.
     */
    private void getIsAvailable() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            new Thread() {
                @Override
                public void run() {
                    String result = JsonUtil.getIsAvailable(PayFromActivity.this);
                    System.out.println("result-----------------" + result);
                    if (TextUtils.isDigitsOnly(result)) {
                        isFreeze = false;
                    } else {
                        isAvailable = result;
                        mHandler.sendEmptyMessage(5);
                    }
                }

            }.start();

        } else {
            CommonTools.showToast(PayFromActivity.this, R.string.useless_network);
        }
    }

    /*
     * 点击空白处收软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event is always passed on, so the touched view
        // still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 获取焦点所在位置判断是否需要隐藏键盘
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only when an EditText has focus and the touch falls outside its on-screen
        // bounds. The bounds are strict, so a touch exactly on an edge counts as outside; with no
        // focus, or focus on any other kind of view, it returns false.
        if (v != null && v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     */
    private void hideSoftInput(IBinder token) {
        // A null token, for example from a view not attached to a window, is ignored.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Page analytics through MobclickAgent. The onPageStart and onResume calls here pair with
     * onPageEnd and onPause in onPause, using mPageName.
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
