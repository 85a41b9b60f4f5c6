/*
 * Collects a cardholder name, a card number or 支付宝 account, a bank type and a branch, then posts
 * them to the account API to add a withdrawal card. onCreate shows a loading dialog and starts two
 * background threads: one asks whether a withdrawal password exists, the other fetches the bank
 * list. Each thread reports to mHandler, which closes the dialog once both payPassQueried and
 * bankListQueried are set. When the submit button passes verify(), the card is posted at once if a
 * password exists; otherwise a two-step password popup collects and confirms a new one first. On
 * success the result code returned depends on the "flag" intent extra.
 */
package com.dradalio.xiaoxin.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogItemManager;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.NewShowPopupWindowUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户-添加银行卡
 *
 */
public class AccountAddBankCardActivity extends BaseActivity implements View.OnClickListener{
	private HeaderLayout headerLayout;
	/**
	 * First password entry from the popup. addBankCard sends it as payPass, so it stays "" when
	 * the popup is never shown in this screen.
	 */
	private String passwordstr1 = "";
	private String passwordstr2 = "";
	/**
	 * Step of the password popup: 1 means the next completed entry is the first one, 2 means it is
	 * the confirmation. It is reset to 1 whenever the popup is opened for setup and after each
	 * confirmation attempt.
	 */
	private int count = 1;
	public NewShowPopupWindowUtils showPopuWindow;
	public TimerTask task;
	public Timer timer = new Timer();
	public int second = 90;
	private EditText bank_kh_title;
	private TextView card_title;
	private Button bangdingrequest;
	private EditText name_title;
	private EditText num_title;
	/**
	 * Set on the main thread from handler message 4. It decides whether submitting goes straight
	 * to addBankCard or through the password popup first.
	 */
	private boolean payPassExists = false; 
	/**
	 * Read from the launching intent, default 0. On a successful add, 0 returns result code 11 and
	 * 1 returns 60, both finishing the screen; any other value leaves the screen open.
	 */
	private int flag = 0;
	private RelativeLayout title_0;
	/**
	 * Index of the last accepted chooser selection, passed back to the chooser as its preselected
	 * item.
	 */
	private int whichId = 0;
	private RelativeLayout title_kh;
	/**
	 * Parallel arrays filled by getBankNameAndId from the same JSON element, so index i in each
	 * describes one entry. They stay null until the list loads.
	 */
	private String[] bankNames = null;
	private String[] bankIds = null;
	private String[] bankImgs = null;
    /**
     * Set by the worker threads, or directly on the no-network path, before their handler message
     * is sent. The handler closes the loading dialog only when both are true.
     */
    private boolean payPassQueried = false;
    private boolean bankListQueried = false;
    /**
     * Set by the chooser. verify() uses bankTitle to pick bank-card or 支付宝 rules, and addBankCard
     * sends bankId as the card type.
     */
    protected String bankTitle;
    protected String bankId;
    protected String bankImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_add_bankcard_activity);
		AppManager.getInstance().addActivity(this);
		flag = getIntent().getIntExtra("flag", 0);
		// Message codes: 0 moves the password popup to its confirmation step; 1 means the password
		// query returned a digits-only body; 4 carries the parsed payPassExists text; 5 means a
		// query finished or was skipped without a network; 6 means a request or its parsing
		// failed.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Arrives about 100 ms after the first password entry. The current popup is
					// dismissed and a fresh one is opened for confirmation while count is already
					// 2.
					showPopuWindow.dismiss();
					setIntopassword("确认提现密码");
					break;
				case 1 :
	                String data = (String) msg.obj;
                    // The loading dialog from onCreate closes only once both background requests
                    // have set their flags (payPassQueried and bankListQueried).
                    // Whichever handler message arrives after both are set closes it.
                    if(payPassQueried&&bankListQueried) {
                        DialogManager.getInstance().cancelDialog();
                    }
	                // Only the body "500" shows a failure toast. Other digit strings, including an
	                // empty body, close the dialog at most and change nothing else.
	                if (data.equals("500")) {
	                    CommonTools.showToast(AccountAddBankCardActivity.this, R.string.fail_to_request);
	                }
					break;
				case 4:
				    String data1 = (String) msg.obj;
				    
				    // Any value other than the exact string "false", for example "true", counts as
				    // an existing password.
				    if (data1.equals("false")) {
				        payPassExists = false;
				    } else {
				        payPassExists = true;
				    }
                    if(payPassQueried&&bankListQueried) {
                        DialogManager.getInstance().cancelDialog();
                    }
				    break;
				case 5:
				    if(payPassQueried&&bankListQueried) {
                        DialogManager.getInstance().cancelDialog();
                    }
				    break;
                case 6:
                    if(payPassQueried&&bankListQueried) {
                        DialogManager.getInstance().cancelDialog();
                    }
                    
                    // The same generic failure toast is shown whichever query sent message 6.
                    CommonTools.showToast(AccountAddBankCardActivity.this, R.string.fail_to_request);
                    break;
				}
			}
		};
		// Views must be bound first, because initView uses headerLayout and title_0.
		findViewById();
		initView();
		// The dialog is shown before either query starts. It is closed only by the handler
		// messages those queries send.
		DialogManager.getInstance().createLoadingDialog(AccountAddBankCardActivity.this, "正在加载中...").show();
		judgePayPassExists();
		getBankNameAndId();
		
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
        headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
        bangdingrequest=(Button)findViewById(R.id.bangdingrequest);
        bangdingrequest.setOnClickListener(this);
        name_title =(EditText)findViewById(R.id.name_title);
        num_title =(EditText)findViewById(R.id.num_title);
        title_0=(RelativeLayout)findViewById(R.id.title_0);
        card_title=(TextView)findViewById(R.id.card_title);
        bank_kh_title=(EditText)findViewById(R.id.bank_kh_title);
        title_kh =(RelativeLayout)findViewById(R.id.title_kh);
	}

	@Override
	protected void initView() {
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthP = dm.widthPixels;
        // Stretches the header bar to the full screen width in pixels.
        headerLayout.set_top.setLayoutParams(new android.widget.LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			
			@Override
			public void onClick() {
				finish();
			}
		});
        headerLayout.leftButtoClickListener();
        headerLayout.setTilte("添加银行卡");
        title_0.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_0:
			// The chooser needs a loaded list. bankNames is null while loading, after a failed
			// query, or when there was no network.
			if (bankNames == null || bankNames.length==0) {
				CommonTools.showToast(AccountAddBankCardActivity.this, "无法获取！");
				break;
			}
			String titleName = "选择银行/支付宝";
			DialogItemManager.getInstance().setSingleChoiceItems(this, bankNames, titleName,whichId, 
					 new AdapterView.OnItemClickListener() {
						
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int which, long arg3) {
						// A selection is accepted when the number field holds only digits (an
						// empty field also passes) or the entry names 支付宝. For example, "6222abc"
						// with a bank entry is rejected, which clears bankTitle and bankId so
						// verify() later asks for a bank type.
						if (TextUtils.isDigitsOnly(num_title.getText().toString())
						 || bankNames[which].contains("支付宝")) {
							bankTitle = bankNames[which];
		                    bankId = bankIds[which];
		                    bankImg = bankImgs[which];
		                    card_title.setText(bankTitle);
		                    whichId = which;
		                    // Only an entry named exactly 支付宝 hides the branch row; verify() uses
		                    // contains() for the same decision.
		                    if (bankTitle.equals("支付宝")) {
		                        title_kh.setVisibility(View.GONE);
		                    } else {
		                        title_kh.setVisibility(View.VISIBLE);
		                    }
		                    DialogItemManager.getInstance().cancelAlertDialog();
		                } else {
		                	 CommonTools.showToast(getApplicationContext(), "银行卡号必须是纯数字");
		                	 bankTitle = "";
			                 bankId = "";
		                	 card_title.setText("");
		                	 DialogItemManager.getInstance().cancelAlertDialog();
		                }
					}
				 }).show();
			break;
		case R.id.bangdingrequest:
			// Hides the keyboard before validation, so any toast is not covered by the keyboard.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			if (verify()) {
				if (payPassExists) {
				    addBankCard();
				} else {
				    // Without an existing password, the popup starts at step 1 titled as a setup
				    // prompt.
				    count = 1;
				    setIntopassword("请设置提现密码");
				}
			}
			break;
		default:
			break;
		}
		
	}
	
    /**
     * 输入支付密码弹层
     */
    public void setIntopassword(String title) {
        // 背景变暗
        backgroundAlpha(0.5f);
        // The popup is anchored on the header view while the window behind it is dimmed to half
        // alpha.
        showPopuWindow = new NewShowPopupWindowUtils(
                AccountAddBankCardActivity.this, headerLayout, 0,
                R.layout.account_number_paypassword,
                R.style.animationPasswordPopupFadeStyle, 0, null);
        showPopuWindow.setNumberPassword();
        showPopuWindow.setPasswordTitle(title);
        showPopuWindow.setGetStrListener(new NewShowPopupWindowUtils.GetStrListener() {
            @Override
            public void getStrListener() {
                // On the first completed entry, the value is stored, count moves to 2, and message
                // 0 is posted from a short-lived thread after a 100 ms sleep. The popup swap then
                // happens on the main thread through mHandler.
                if (count == 1) {
                    passwordstr1 = showPopuWindow.getpasswordStr();
                    count++;
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(100);
                                Message mssage = mHandler.obtainMessage();
                                mssage.what = 0;
                                mHandler.sendMessage(mssage);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } else if (count == 2) {
                    // count is reset before comparing, so after a mismatch the next entry in the
                    // same popup counts as a new first entry. For example, 123456 followed by
                    // 654321 shows the mismatch toast and puts the popup in error state, and the
                    // next entry replaces passwordstr1.
                    count = 1;
                    passwordstr2 = showPopuWindow.getpasswordStr();
                    if (passwordstr1 == null
                            || !passwordstr1.equals(passwordstr2)) {
                        Toast.makeText(AccountAddBankCardActivity.this, "两次密码输入不一致，请重新设置",
                                Toast.LENGTH_SHORT).show();
                        showPopuWindow.passwordError();
                        showPopuWindow.setPasswordTitle("请设置提现密码");
                    } else {
                        // When both entries match, the popup closes and addBankCard sends
                        // passwordstr1 as payPass.
                        showPopuWindow.dismiss();
                        addBankCard();
                    }
                }
            }
        });
        showPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 弹窗关闭
                backgroundAlpha(1f);
                // After dismissal the window is back to full alpha and no popup reference is kept.
                showPopuWindow = null;
            }
        });
    }

    /**
     * Changes the alpha of this activity's whole window: 0.5 while the password popup is open, 1
     * once it is dismissed.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
	
	
	/**
	 * Checks fields in a fixed order and shows only the first failing message, returning true only
	 * when every check passes. Bank entries need a branch and a trimmed number of 16 to 21
	 * characters (19 passes, 15 fails). Entries containing 支付宝 skip both checks and must instead
	 * satisfy Utils.isEmailOrPhone.
	 */
	public boolean verify() {
		boolean bool = false;
		if (TextUtils.isEmpty(name_title.getText().toString())) {
			CommonTools.showToast(AccountAddBankCardActivity.this, "请输入持卡人姓名！");
		} else if (TextUtils.isEmpty(num_title.getText().toString())) {
			CommonTools.showToast(AccountAddBankCardActivity.this, "请输入正确的银行卡号/支付宝账户！");
		} else if (TextUtils.isEmpty(bankTitle)) {
			CommonTools.showToast(AccountAddBankCardActivity.this, "请选择银行类型！");
		} else if (!bankTitle.contains("支付宝")&&TextUtils.isEmpty(bank_kh_title.getText().toString().trim())) {
			CommonTools.showToast(AccountAddBankCardActivity.this, "请输入开户所在银行！");
		} else if (!bankTitle.contains("支付宝")&&(num_title.getText().toString().trim().length()<16
				||num_title.getText().toString().trim().length()>21)) {
			CommonTools.showToast(AccountAddBankCardActivity.this, "银行卡格式不正确！");
		} else if (bankTitle.contains("支付宝")&&!Utils.isEmailOrPhone(num_title.getText().toString().trim())) {
			CommonTools.showToast(AccountAddBankCardActivity.this, "支付宝账号格式不正确！");
		}else {
			bool = true;
		}
		return bool;
	}
	
	
	//查询银行 
	public void getBankNameAndId() {
	    if (NetworkUtils.isNetworkAvailable(this)) {
	        new Thread() {
	            public void run() {
	                // GET request carrying the stored uid and token from UserPreference, run off
	                // the main thread.
	                String url = Global.ChengLongApi + "api/v2/account/sysbanks";
	                String result = JsonUtil.jsonDataGet(url, UserPreference.getInstance(AccountAddBankCardActivity.this).getUid(),
                            UserPreference.getInstance(AccountAddBankCardActivity.this).getToken());
	                System.out.println("content----56----------" + result);
	                // The flag is set before parsing, so it is already true when either message 5
	                // or message 6 is handled.
	                bankListQueried = true;
	                if (result != null && !result.equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Expects an object holding a "dictBankBean" array whose elements each
                            // have string "id", "name" and "img". A missing key throws and ends in
                            // message 6.
                            JSONArray arr = jsonObject.getJSONArray("dictBankBean");
                            if (arr != null && !arr.equals("")) {
                                bankNames = new String[arr.length()];
                                bankIds = new String[arr.length()];
                                bankImgs = new String[arr.length()];
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject arrObj = arr.getJSONObject(i);
                                    bankIds[i] = arrObj.getString("id");
                                    bankNames[i] = arrObj.getString("name");
                                    bankImgs[i] = arrObj.getString("img");
                                }
                               
                                mHandler.sendEmptyMessage(5);
                            } else {
                                mHandler.sendEmptyMessage(6);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(6);
                        }
                    } else {
                        mHandler.sendEmptyMessage(6);
                    }
	            };
	        }.start();
	        
	    } else {
            // Without a network, the flag is still set and message 5 sent, so the loading dialog
            // can close once the other query finishes. The chooser then reports the list as
            // unavailable because bankNames stays null.
            CommonTools.showToast(this, R.string.useless_network);
            bankListQueried = true;
            mHandler.sendEmptyMessage(5);
        }
	}
	
	
	//查询是否已经设置支付密码
	public void judgePayPassExists() {
	    if (NetworkUtils.isNetworkAvailable(this)) {
	        new Thread() {
	            public void run() {
	                String url = Global.ChengLongApi + "api/v2/account/payPassword";
	                String result = JsonUtil.jsonDataGet(url, UserPreference.getInstance(AccountAddBankCardActivity.this).getUid(),
                            UserPreference.getInstance(AccountAddBankCardActivity.this).getToken());
	                // Set before the reply is inspected, so every outcome below sends its message
	                // with the flag already true.
	                payPassQueried = true;
	                System.out.println("content---7777----" + result);
	                // A digits-only body, for example "500", is passed on as message 1. Anything
	                // else is parsed as JSON for its "payPassExists" field, and a parse failure
	                // sends message 6.
	                if (TextUtils.isDigitsOnly(result)) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
	                } else {
	                    try {
	                        JSONObject jsonObj = new JSONObject(result);
	                        // The local name shadows the field. The value travels in message 4 so
	                        // the field is written only on the main thread.
	                        String payPassExists = jsonObj.getString("payPassExists");
	                        Message msg = mHandler.obtainMessage();
	                        msg.what = 4;
	                        msg.obj = payPassExists;
	                        mHandler.sendMessage(msg);
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                        mHandler.sendEmptyMessage(6);
	                    }
	                }
	            };
	        }.start();
	    } else {
            CommonTools.showToast(this, R.string.useless_network);
            // Same no-network handling as the bank list: mark the query done and send message 5 so
            // the loading dialog can still close.
            payPassQueried = true;
            mHandler.sendEmptyMessage(5);
        }
	}
	
	
	
	public void addBankCard() {
	    if (NetworkUtils.isNetworkAvailable(this)) {
	        // This second loading dialog is closed in both response callbacks.
	        DialogManager.getInstance().createLoadingDialog(this, "添加中...").show();
	        try {
	            // The Uid and AccessToken headers are added to the shared client, not to this
	            // single request.
	            AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(this).getUid());
	            AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(this).getToken());
	            // A fixed host header is passed explicitly with this post.
	            Header[] header = {
	                    new BasicHeader("host", "api.service.example")
	            };
	            JSONObject json = new JSONObject();
	            json.put("bankCardNo", num_title.getText().toString().trim());
	            json.put("userRealName", name_title.getText().toString().trim());
	            // payPass comes only from the popup. When a password already exists the popup is
	            // skipped, and the initial "" is sent.
	            json.put("payPass", passwordstr1);
	            json.put("bankCardType", bankId);
	            // subBranch is sent for 支付宝 entries too, usually empty because the branch row is
	            // hidden.
	            json.put("subBranch", bank_kh_title.getText().toString().trim());
	            String url = Global.ChengLongApi + "api/v2/account/createBankCard"; 
	            AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this, url, header, new StringEntity(json.toString(), "utf-8"),
	                    "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
	                        @Deprecated
	                        @Override
	                        public void onFailure(int statusCode, Throwable error,
	                                String content) {
	                            super.onFailure(statusCode, error, content);
	                            DialogManager.getInstance().cancelDialog();
	                            System.out.println("statusCode========22" + statusCode);
                                System.out.println("content========22" + content);
                                // Only status 500 produces a message. An error key
                                // "api.account.card.careIsExists" shows that the card already
                                // exists; any other 500 body, parsable or not, shows the generic
                                // failure. Other status codes only close the dialog.
                                if (statusCode == 500) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(content);
                                        if (jsonObject != null) {
                                            JSONObject jo = jsonObject.getJSONObject("error");
                                            if (jo != null) {
                                                String key = jo.getString("key");
                                                if (key != null && key.equals("api.account.card.careIsExists")) {
                                                    CommonTools.showToast(AccountAddBankCardActivity.this, "该银行卡已存在");
                                                    return;
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    CommonTools.showToast(AccountAddBankCardActivity.this, R.string.fail_to_request);
                                }
	                        }

	                        @Deprecated
	                        @Override
	                        public void onSuccess(String content) {
	                            super.onSuccess(content);
	                            // status stays "" if the body is not JSON with a "status" string,
	                            // and is then reported as a failed add.
	                            String status = "";
	                            try {
	                                JSONObject json = new JSONObject(content);
	                                status = json.getString("status");
	                            } catch (JSONException e) {
	                                e.printStackTrace();
	                            }
	                            DialogManager.getInstance().cancelDialog();
	                            if (status != null && status.equals("success")) {
	                                CommonTools.showToast(AccountAddBankCardActivity.this, "添加成功");
	                                if(flag==0){
                                        setResult(11);
                                        finish();
                                    }else if(flag==1){
                                        setResult(60);
                                        finish();
                                    } 
	                            } else {
	                                CommonTools.showToast(AccountAddBankCardActivity.this, "添加失败");
	                            }
	                        }
	            });
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        } catch (JSONException e1) {
                e1.printStackTrace();
            }
	    } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
	}
	
    /* 友盟统计调用 */
    @Override
    public void onResume() {
        super.onResume();
        // Page and duration tracking are started here and ended in onPause, so the calls stay
        // paired.
        MobclickAgent.onPageStart(mPageName); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer before the activity is torn down.
        timer.cancel();
        super.onDestroy();
    }

    private final String mPageName = "AccountAddBankCardActivity";
}
