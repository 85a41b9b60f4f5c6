/*
 * Withdrawal screen. It loads the user's bound bank cards and the withdrawal rules on two
 * background threads. Both send results to one Handler, which fills the views and closes the
 * loading dialog once both flags are set. A tap on the submit button checks the amount against the
 * balance, the minimum and the per-cycle count. It then opens a payment-password popup, and the
 * password it returns is posted with the chosen card and amount. The card row either opens the
 * add-card screen or a dialog for picking among the loaded cards.
 */
package com.dradalio.xiaoxin.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.BankCard;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.NewShowPopupWindowUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 */
@SuppressWarnings("deprecation")
public class AccountIntoActivity extends BaseActivity implements View.OnClickListener {
	private HeaderLayout headerLayout;
	private RelativeLayout page_layout, bank_layout;
	private String passwordstr = "";
	private EditText money_edittext;
	private ImageView bankcard_imageview;
	public NewShowPopupWindowUtils showPopuWindow;
	private Button bangdingrequest;
	private TextView bankcard_title, bankcard_number, balance_textview;
	private TextView minmoney, into_prompt_title_two, into_prompt_title_two_right_right, tv_cycle, tv_cycle2, maxcount, remaincount;
	private TextView sdcard_text;
	private Dialog dialogtext;
	// 余额
	private double remainMoney = 0;
	/**
	 * Card number used in the withdrawal request. It stays empty until a card is loaded or picked,
	 * and the card-row click uses that emptiness to choose between adding and selecting a card.
	 */
	private String userBankCardNo = "";

	/**
	 * Rule values filled by getWithDrawalsRule on its worker thread. While all are still 0,
	 * withdrawalsCount >= maxWithdrawalsCount (0 >= 0) holds, so the submit button only shows the
	 * "already withdrawn" toast until the rules arrive.
	 */
	private int minMoney = 0;
	private int cycle = 0;
	private int maxWithdrawalsCount = 0;
	private int withdrawalsCount = 0;
	/**
	 * Set by the card-list thread (flag1) and the rule thread (flag2) before each sends its
	 * message. The loading dialog is cancelled only when both are true, whichever message arrives
	 * last.
	 */
	private boolean flag1 = false;
	private boolean flag2 = false;
	private ArrayList<BankCard> list = new ArrayList<BankCard>();

	/**
	 * Index in list of the card currently shown. It starts at 0 to match the first card that
	 * message 1 marks as selected.
	 */
	protected int indexposition = 0;

	/**
	 * Page name reported to the analytics agent in onResume and onPause.
	 */
	private final String mPageName = "AccountIntoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_into_activity);
		AppManager.getInstance().addActivity(this);
		remainMoney = getIntent().getDoubleExtra("remainMoney", 0);
		// Runs on the main thread and applies results produced by the worker threads. Message 1
		// carries the card list, 0 a status-code string, 2 signals that the rule fields are set,
		// and 3 closes the password popup.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 1 绑定成功的银行卡集合（可以为空集合）
				case 1:
					ArrayList<BankCard> list2 = (ArrayList<BankCard>) msg.obj;
					// The field list is cleared and refilled rather than replaced, so the
					// selection dialog's adapter, built on this same list object, sees the same
					// instance.
					list.clear();
					list.addAll(list2);
					if (list != null && list.size() > 0) {
						BankCard bankCard = list.get(0);
						bankCard.flag = true;
						LoadingImgUtil.loadimg(bankCard.bankImg, bankcard_imageview, null);
						bankcard_title.setText(bankCard.bankName);
						userBankCardNo = bankCard.cardNo;
						if (bankCard.bankName.contains("支付宝")) {
							bankcard_number.setText("账号" + bankCard.cardNo);
						} else {
							// Non-Alipay cards show only their last four digits, e.g. a number
							// ending in 5678 displays as 尾号5678.
							bankcard_number.setText("尾号" + bankCard.cardNo.substring(bankCard.cardNo.length() - 4, bankCard.cardNo.length()));
						}
						// 隐藏sd卡logo
						sdcard_text.setVisibility(View.GONE);
						// 可以提现
						bangdingrequest.setEnabled(true);
					}
					if (flag1 && flag2) {
						// 全部加载
						DialogManager.getInstance().cancelDialog();
					}
					break;
				// 0 请求返回状态码（204 表示没有绑定的银行卡）
				case 0:
					String string = (String) msg.obj;
					// "204" means no card is bound. Any other code, including non-numeric content
					// passed on by a rule parsing failure, only produces the generic failure
					// toast.
					if (string.equals("204")) {
						// 显示sd卡logo
						sdcard_text.setVisibility(View.VISIBLE);
						// 不可以提现
						bangdingrequest.setEnabled(false);
					} else {
						CommonTools.showToast(AccountIntoActivity.this, R.string.fail_to_request);
					}
					if (flag1 && flag2) {
						DialogManager.getInstance().cancelDialog();
					}
					break;
				// 2 提现规则的获取结果
				case 2:
					if (minMoney <= 0) {
						into_prompt_title_two.setVisibility(View.GONE);
						into_prompt_title_two_right_right.setVisibility(View.GONE);
						minmoney.setVisibility(View.GONE);
					} else {
						minmoney.setText(minMoney + "");
					}
					tv_cycle.setText(cycle + "");
					tv_cycle2.setText(cycle + "");
					maxcount.setText(maxWithdrawalsCount + "");
					// Remaining withdrawals in this cycle, e.g. a maximum of 3 with 1 already used
					// shows 2.
					remaincount.setText((maxWithdrawalsCount - withdrawalsCount) + "");
					if (flag1 && flag2) {
						DialogManager.getInstance().cancelDialog();
					}
					break;
				case 3:
					// 取消popup
					showPopuWindow.dismiss();
					break;
				default:
					break;
				}
			};
		};
		findViewById();
		initView();
		if (NetworkUtils.isNetworkAvailable(this))
			DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
		// 获取已绑定银行卡
		getCardList();
		getWithDrawalsRule();
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		bangdingrequest = (Button) findViewById(R.id.bangdingrequest);
		bangdingrequest.setOnClickListener(this);
		bank_layout = (RelativeLayout) findViewById(R.id.bank_layout);
		bank_layout.setOnClickListener(this);
		page_layout = (RelativeLayout) findViewById(R.id.page_layout);
		sdcard_text = (TextView) findViewById(R.id.sdcard_text);
		balance_textview = (TextView) findViewById(R.id.balance_textview);
		bankcard_imageview = (ImageView) findViewById(R.id.bankcard_imageview);
		money_edittext = (EditText) findViewById(R.id.money_edittext);
		bankcard_number = (TextView) findViewById(R.id.bankcard_number);
		bankcard_title = (TextView) findViewById(R.id.bankcard_title);
		minmoney = (TextView) findViewById(R.id.minmoney);
		tv_cycle = (TextView) findViewById(R.id.cycle);
		tv_cycle2 = (TextView) findViewById(R.id.cycle2);
		maxcount = (TextView) findViewById(R.id.maxcount);
		remaincount = (TextView) findViewById(R.id.remaincount);
		into_prompt_title_two_right_right = (TextView) findViewById(R.id.into_prompt_title_two_right_right);
		into_prompt_title_two = (TextView) findViewById(R.id.into_prompt_title_two);
	}

	@Override
	protected void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		money_edittext.setSelection(money_edittext.getText().toString().length());
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		// Stretches the header's top bar to the full screen width in pixels.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();
		headerLayout.setTilte("提现");
		page_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = getCurrentFocus();
				// Touching the page background hides the soft keyboard. The touch is consumed only
				// when a focused view existed and the keyboard was actually hidden.
				return focus != null && imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
		});
		// 余额
		if (remainMoney != 0) {
			balance_textview.setText(remainMoney + "");
		} else {
			balance_textview.setText("0");
		}
	}

	public void getCardList() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					String content = JsonUtil.jsonDataGet(Global.ChengLongApi + "api/v2/account/bankCards", UserPreference.getInstance(AccountIntoActivity.this).getUid(),
							UserPreference.getInstance(AccountIntoActivity.this).getToken());
					System.out.println("content==" + content);
					// An all-digit response is treated as an HTTP status code rather than a JSON
					// body, and goes to message 0. Anything else is parsed as the card list for
					// message 1.
					if (TextUtils.isDigitsOnly(content)) {
						Message msg = mHandler.obtainMessage();
						msg.obj = content;
						msg.what = 0;
						flag1 = true;
						mHandler.sendMessage(msg);
					} else {
						ArrayList<BankCard> list = JsonUtil.getBankCard(content);
						Message msg = mHandler.obtainMessage();
						msg.obj = list;
						msg.what = 1;
						flag1 = true;
						mHandler.sendMessage(msg);
					}
				};
			}.start();
		} else {
			CommonTools.showToast(AccountIntoActivity.this, R.string.useless_network);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bangdingrequest:

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			// Checked first, so an exhausted cycle blocks the request before the amount is even
			// read.
			if (withdrawalsCount >= maxWithdrawalsCount) {
				CommonTools.showToast(this, "您" + cycle + "天内已提现过" + maxWithdrawalsCount + "次，无法再次提现！");
				break;
			}
			final String money = money_edittext.getText().toString();
			// A non-numeric entry falls back to 0, so it follows the same path as an empty field:
			// cleared with a "please enter an amount" toast.
			double parsedMoney;
			try {
				parsedMoney = Double.parseDouble(money);
			} catch (NumberFormatException e) {
				parsedMoney = 0;
			}
			// 提现金额不为空且大于0
			if (!TextUtils.isEmpty(money) && !(parsedMoney <= 0)) {
				// An amount above the balance is replaced by the full balance, e.g. entering 150
				// with a balance of 100 leaves "100.0" in the field. With no balance the field is
				// emptied.
				if (Double.parseDouble(money) > remainMoney || remainMoney <= 0) {
					if (remainMoney <= 0) {
						money_edittext.setText("");
					} else {
						money_edittext.setText(remainMoney + "");
					}
					money_edittext.setSelection(money_edittext.getText().toString().length());
					CommonTools.showToast(this, "余额不足，无法提现");
					break;
				}

				// Below the minimum, the field is rewritten in double form and the request stops,
				// e.g. "10" with minMoney 50 becomes "10.0" with the minimum toast.
				if (Double.parseDouble(money) < minMoney) {
					money_edittext.setText(Double.parseDouble(money) + "");
					money_edittext.setSelection(money_edittext.getText().toString().length());
					CommonTools.showToast(this, "提现金额最低" + minMoney + "元");
					break;
				} else {
					// The field is normalised to the parsed double's text because Withdrawals()
					// later reads the amount back from this field.
					money_edittext.setText(Double.parseDouble(money) + "");
					money_edittext.setSelection(money_edittext.getText().toString().length());
					// Dims the screen behind the password popup; the dismiss listener restores
					// full opacity.
					backgroundAlpha(0.5f);
					showPopuWindow = new NewShowPopupWindowUtils(AccountIntoActivity.this, headerLayout, 0, R.layout.account_number_paypassword, R.style.popuStyle, 0, null);
					showPopuWindow.setNumberPassword();
					showPopuWindow.setPasswordTitle("请输入支付密码");
					showPopuWindow.setMoneyLayout(Double.parseDouble(money) + "元");
					showPopuWindow.setGetStrListener(new NewShowPopupWindowUtils.GetStrListener() {

						@Override
						public void getStrListener() {
							// The password is stored in a field before the request starts, because
							// Withdrawals() reads passwordstr rather than taking a parameter.
							passwordstr = showPopuWindow.getpasswordStr();
							new Thread() {
								public void run() {
									try {
										// The popup is closed after a 100 ms delay via message 3,
										// while Withdrawals() starts right away on this thread.
										sleep(100);
										Message msg = mHandler.obtainMessage();
										msg.what = 3;
										mHandler.sendMessage(msg);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								};
							}.start();
							Withdrawals();
						}
					});
					showPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							backgroundAlpha(1f);
							// Clearing the reference lets the next submit build a fresh popup
							// instead of reusing a dismissed one.
							showPopuWindow = null;
						}
					});
				}
			} else {
				money_edittext.setText("");
				CommonTools.showToast(this, "请输入提现金额");
			}

			break;
		case R.id.bank_layout:
			// No card loaded yet, so the add-card screen opens with flag 1. Its result comes back
			// through onActivityResult with request code 30.
			if (TextUtils.isEmpty(userBankCardNo)) {
				Intent intent = new Intent(AccountIntoActivity.this, AccountAddBankCardActivity.class);
				intent.putExtra("flag", 1);
				startActivityForResult(intent, 30);
			}else{
				showBankDialog();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 60 from the add-card screen triggers a reload of the card list, which
		// then shows the new card.
		if (requestCode == 30 && resultCode == 60) {
			getCardList();
		}
	}

	/**
	 * 提现申请
	 */
	protected void Withdrawals() {
		// Sends the withdrawal as a JSON POST containing the selected card number, the amount read
		// back from the edit field, and the payment password. Success closes the screen; failures
		// are mapped to toasts by error key.
		if (NetworkUtils.isNetworkAvailable(this)) {
			DialogManager.getInstance().createLoadingDialog(AccountIntoActivity.this, "申请提现中...").show();
			JSONObject json = null;
			try {
				json = new JSONObject();
				json.put("userBankCardNo", userBankCardNo);
				json.put("money", Double.parseDouble(money_edittext.getText().toString()));
				json.put("payCode", passwordstr);
				// These calls set headers on the shared client itself, not just on this request,
				// so they also travel with later requests made through that client.
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(this).getUid());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(this).getToken());
				Header[] headers = new Header[] { new BasicHeader("host", "api.service.example") };
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this, Global.ChengLongApi + "api/v2/account/applyForWithdrawals", headers, new StringEntity(json.toString(), "utf-8"),
						"application/json;charset=utf-8", new AsyncHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode, Throwable error, String content) {
								super.onFailure(statusCode, error, content);
								DialogManager.getInstance().cancelDialog();
								// 无响应内容时没有可解析的错误信息
								if (content == null) {
									return;
								}
								try {
									JSONObject obj = new JSONObject(content);
									if (obj != null) {
										// The body is expected as {"error":{"key":...}}. A missing
										// "error" or "key" throws JSONException, which is only
										// logged, and an unknown key shows no toast at all.
										JSONObject errorObject = obj.getJSONObject("error");
										if (errorObject != null) {
											String key = errorObject.getString("key");
											if (key.equals("api.account.paycode.nomatch")) {
												CommonTools.showToast(AccountIntoActivity.this, "支付密码输入错误");
											} else if (key.equals("api.account.withdrawals.maxOparation")) {
												CommonTools.showToast(AccountIntoActivity.this, "您" + cycle + "天内已经提现" + maxWithdrawalsCount + "次，无法再次提现");
											} else if (key.equals("api.account.withdrawals.min")) {
												CommonTools.showToast(AccountIntoActivity.this, "提现金额不能低于"+minMoney);
											}
										}
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}

							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								DialogManager.getInstance().cancelDialog();
								CommonTools.showToast(AccountIntoActivity.this, "申请成功！");
								// Closing the screen after success means the balance and counters
								// shown here are never refreshed in place.
								finish();
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else {
			CommonTools.showToast(AccountIntoActivity.this, R.string.useless_network);
		}
	}

	/**
	 * 功能： 设置屏幕背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * 获取提现规则
	 */
	public void getWithDrawalsRule() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					String content = JsonUtil.jsonDataGet(Global.ChengLongApi + "api/v2/account/withdrawalsInfo", UserPreference.getInstance(AccountIntoActivity.this).getUid(),
							UserPreference.getInstance(AccountIntoActivity.this).getToken());
					System.out.println("content==" + content);
					if (TextUtils.isDigitsOnly(content)) {
						Message msg = mHandler.obtainMessage();
						msg.what = 0;
						msg.obj = content;
						flag2 = true;
						mHandler.sendMessage(msg);
					} else {
						JSONObject json;
						try {
							json = new JSONObject(content);
							minMoney = json.getInt("minMoney");
							cycle = json.getInt("cycle");
							maxWithdrawalsCount = json.getInt("maxWithdrawalsCount");
							withdrawalsCount = json.getInt("withdrawalsCount");
							flag2 = true;
							mHandler.sendEmptyMessage(2);
						} catch (JSONException e) {
							e.printStackTrace();
							Message msg = mHandler.obtainMessage();
							msg.what = 0;
							msg.obj = content;
							flag2 = true;
							mHandler.sendMessage(msg);
						}
					}
				};
			}.start();
		} else {
			CommonTools.showToast(AccountIntoActivity.this, R.string.useless_network);
		}
	}

	/**
	 * Builds the card-picker dialog only once and reuses it on later taps. Picking a different
	 * card moves the selected flag, updates indexposition and refreshes the shown card. Picking
	 * the current card only closes the dialog.
	 */
	private void showBankDialog() {
		if (dialogtext == null) {
			View textviews = LayoutInflater.from(this).inflate(R.layout.dialog_seclet_bankcard, null);
			TextView title_text = (TextView) textviews.findViewById(R.id.title_text);
			title_text.setText("选择");
			ListView select_bankcard_list = (ListView) textviews.findViewById(R.id.select_bankcard_list);
			SelectBankListAdapter adapter = new SelectBankListAdapter(list, this);
			select_bankcard_list.setAdapter(adapter);
			select_bankcard_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

					if (position != indexposition) {
						BankCard bank = list.get(position);

						BankCard bankCard = list.get(indexposition);
						bankCard.flag = false;
						bank.flag = true;

						indexposition = position;
						LoadingImgUtil.loadimg(bank.bankImg, bankcard_imageview, null);
						bankcard_title.setText(bank.bankName);
						userBankCardNo = bank.cardNo;
						if (bank.bankName.contains("支付宝")) {
							bankcard_number.setText("账号" + bank.cardNo);
						} else {
							bankcard_number.setText("尾号" + bank.cardNo.substring(bank.cardNo.length() - 4, bank.cardNo.length()));
						}
					}
					dialogtext.dismiss();
				}
			});
			dialogtext = new Dialog(this, R.style.textDialogStyle);
			dialogtext.setContentView(textviews);
			dialogtext.setCanceledOnTouchOutside(true);
			dialogtext.show();
			// With more than four cards, the dialog height is capped at half the screen, e.g. 960
			// px on a 1920 px tall display.
			if (list.size() > 4) {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int highly = dm.heightPixels;
				WindowManager.LayoutParams params = dialogtext.getWindow().getAttributes();
				params.height = highly / 2 * 1;
				dialogtext.getWindow().setAttributes(params);
			}

		} else {
			dialogtext.show();
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	};
}
