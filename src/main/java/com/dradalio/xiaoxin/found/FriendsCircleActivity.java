/*
 * Shows a feed of friends' posts that is filled first from a local database and then brought up to
 * date from a searchEvents endpoint, with server replies merged into one in-memory list behind a
 * custom pull-to-refresh list view. Network callbacks hand parsed replies to mHandler, which
 * prepends new posts on refresh, appends them on load-more, patches changed or deleted posts in
 * place, writes everything back through FriendsCricleManager and moves the start and end
 * timestamps kept in UserPreference. Load-more reads database pages until one comes back short,
 * then asks the server for older posts until that also runs short. Rows support liking, deleting,
 * copying text and opening details, and the header lets the user pick, crop and upload a new
 * background image.
 */
package com.dradalio.xiaoxin.found;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.FriendsCircleListAdapter;
import com.dradalio.xiaoxin.adapter.FriendsCircleListAdapter.CommentsButtonOnClickListener;
import com.dradalio.xiaoxin.adapter.FriendsCircleListAdapter.CommentsButtonOnLongClickListener;
import com.dradalio.xiaoxin.adapter.SendImageGridAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.manager.FriendsCricleManager;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.model.FriendsCricleDynamicList;
import com.dradalio.xiaoxin.model.FriendsCricleListUser;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.myself.SendPicActivity;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.Bimp;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.CollapsibleTextView;
import com.dradalio.xiaoxin.view.FridendCircleCustomListView;
import com.dradalio.xiaoxin.view.FridendCircleCustomListView.OnAddFootListener;
import com.dradalio.xiaoxin.view.FridendCircleCustomListView.OnClickHeadViewLisenter;
import com.dradalio.xiaoxin.view.FridendCircleCustomListView.OnFootLoadingListener;
import com.dradalio.xiaoxin.view.FridendCircleCustomListView.OnRefreshListner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsCircleActivity extends BaseActivity implements
		OnClickListener {

	private Button black, deleteDynamic, deletecancel;
	/**
	 * Menu for choosing the background image source; it is built on the first showPopupWindow call
	 * and reused afterwards.
	 */
	private PopupWindow popupWindow;
	/**
	 * Delete confirmation menu, built on the first showPopupWindowBefore call and reused, like
	 * popupWindow.
	 */
	private PopupWindow beforePopMean;

	private FriendsCircleListAdapter fcAdapter;

	private FridendCircleCustomListView friendListView;
	/**
	 * Reply taken from the last handler message 0; after the merge it is read again for its
	 * background image URL.
	 */
	private FriendsCricleDynamicList servicedynamicList;
	/**
	 * Loading footer inflated in setListener. The list's add-foot callback adds it, and each
	 * finished or failed load-more path removes it so it can be added again next time.
	 */
	private View footer;
	private Toast toasts=null;
	/**
	 * Friend uids as one semicolon-separated string from UserPreference; feed requests pass fids +
	 * ";" + uid so the user's own posts come back too.
	 */
	private String fids = "";
	private String uid = "";
	/**
	 * Index into eventArrayList of the row last opened in details or picked for deletion.
	 * onActivityResult and the delete callback both index the list with it, so it has to be set
	 * before those screens or requests start.
	 */
	private int itemposition = 0;
	/**
	 * Rows shown by fcAdapter, built from database pages and server batches. It is changed in
	 * place and the adapter is refreshed with notifyDataSetChanged after most changes.
	 */
	private ArrayList<FriendsCricleListUser> eventArrayList = new ArrayList<FriendsCricleListUser>();
	/**
	 * New posts from the current server reply; the field is replaced by each message 0.
	 */
	private ArrayList<FriendsCricleListUser> eventupdateArrayList = new ArrayList<FriendsCricleListUser>();
	/**
	 * Posts from the current server reply that were edited or deleted; they are matched to shown
	 * rows by eventId.
	 */
	private ArrayList<FriendsCricleListUser> changeArrayList = new ArrayList<FriendsCricleListUser>();
	/**
	 * Scratch holder for the changed post being matched in the merge loop.
	 */
	private FriendsCricleListUser catchUser = new FriendsCricleListUser();
	/**
	 * Post picked for deletion by the row callback before the confirm popup opens; handler case 2
	 * uses it for the database delete and then sets it back to null.
	 */
	private FriendsCricleListUser deleteUser;
	/**
	 * Scratch holder for the shown row being compared in the merge loop.
	 */
	private FriendsCricleListUser adapterlistUser = new FriendsCricleListUser();
	/**
	 * Becomes true once a database page returns fewer than 10 rows; from then on load-more asks
	 * the server instead of the database. Nothing in this class sets it back to false.
	 */
	private boolean isUpFlag = false;
	/**
	 * Becomes true once a server load-more returns fewer than 10 posts or none; after that the
	 * footer is no longer added and load-more only shows a "no more posts" toast.
	 */
	private boolean isUpFlagOrNo = false;
	/**
	 * Size of the last database page or server load-more batch, compared with 10 to detect the
	 * final page.
	 */
	private int itemcount = 0;
	/**
	 * Page number for getPortionDynamicList, starting at 1 and raised by one after each non-empty
	 * database page.
	 */
	private int currentPage = 1;
	/**
	 * Page size passed to getPortionDynamicList. The short-page checks compare with the literal 10
	 * rather than with this field, so the two values have to be changed together.
	 */
	public int countpage = 10;
	/**
	 * Running total of posts prepended by refresh replies, passed with the page number and size to
	 * getPortionDynamicList when the next database page is read.
	 */
	private int temcount = 0;
	/**
	 * Tells the next handler message 0 which request it answers: 0 for pull-to-refresh and newest
	 * reloads, 1 for footer load-more. A load-more reply marks itself with arg1 and is handled as 1
	 * without changing the stored value. It starts at 2.
	 */
	private int statuscode = 2;
	/**
	 * Own profile loaded in initView and passed to the personal circle screen from the header.
	 */
	private User usermyself;
	/**
	 * Page name reported to MobclickAgent in onResume and onPause.
	 */
	private final String mPageName = "FriendsCircleActivity";
	/**
	 * File the camera app is told to write to; it is set in pickPhotoFromCamera, read when request
	 * 1 returns, and deleted after a successful background upload.
	 */
	private String capturePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_friendscircles);
		// Created in onCreate, so the handler runs on the main thread; message 0 carries a parsed
		// server reply, 2 follows a confirmed delete, and 3 reports a failed refresh.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// A load-more reply marks itself with arg1 1, so the code is forced to 1 for
					// this message only and restored at the end, leaving the value set by a
					// refresh untouched.
					final int savedcode = statuscode;
					if (msg.arg1 == 1) {
						statuscode = 1;
					}
					try {
						servicedynamicList = (FriendsCricleDynamicList) msg.obj;

						// The old lists are emptied before the fields are pointed at the lists
						// inside the new reply.
						eventupdateArrayList.clear();
						changeArrayList.clear();
						eventupdateArrayList = servicedynamicList.eventList;
						changeArrayList = servicedynamicList.changeList;

						// Edits are applied before new posts are added. For each changed post the
						// first shown row with the same eventId is found; an isDelete of "true"
						// removes it, anything else replaces it at the same index so its position
						// stays. Changed posts that are not on screen are only written to the
						// database further down.
						if (changeArrayList != null
								&& changeArrayList.size() > 0) {
							for (int i = 0; i < changeArrayList.size(); i++) {
								catchUser = changeArrayList.get(i);
								for (int y = 0; y < eventArrayList.size(); y++) {
									adapterlistUser = eventArrayList.get(y);
									if (catchUser.eventId
											.equals(adapterlistUser.eventId)) {
										if (catchUser.isDelete.equals("true")) {
											eventArrayList.remove(y);
										} else {
											eventArrayList.remove(y);
											eventArrayList.add(y, catchUser);
										}
										break;
									}
								}
							}
						}

						// Load-more adds the batch at the end, while a refresh or first load puts
						// it on top. Example: 10 rows shown and a refresh brings 3 posts, so they
						// take indexes 0 to 2, the old rows move to 3 to 12, and temcount grows by
						// 3.
						if (eventupdateArrayList != null
								&& eventupdateArrayList.size() > 0) {
							if (statuscode == 1) {
								itemcount = eventupdateArrayList.size();
								// A load-more batch shorter than 10 means the server has no older
								// posts left.
								if (itemcount < 10) {
									isUpFlagOrNo = true;
								}
								eventArrayList.addAll(eventupdateArrayList);
							} else {
								temcount = temcount + eventupdateArrayList.size();
								eventArrayList.addAll(0, eventupdateArrayList);
							}
						} else {
							// An empty load-more batch also marks the end; a null batch changes no
							// flags.
							if (eventupdateArrayList != null
									&& eventupdateArrayList.size() == 0) {
								if (statuscode == 1) {
									isUpFlagOrNo = true;
								}
							}
						}

						if (eventArrayList != null) {
							fcAdapter.notifyDataSetChanged();
						}

						System.out.println("statuscode-------------"
								+ statuscode);

						// Closes the indicator that matches the request. For code 2, the first
						// load, neither indicator is closed here.
						if (statuscode == 0) {
							friendListView.onRefreshComplete();
						} else if (statuscode == 1) {
							friendListView.onRefreshComplete();
							friendListView.onFootLoadingComplete();
							friendListView.removeFooterView(footer);
						}

						// Changed and deleted posts are also written to the local database so
						// later database pages match what the server sent.
						if (changeArrayList != null
								&& changeArrayList.size() > 0) {
							FriendsCricleManager
									.getInstance(FriendsCircleActivity.this)
									.updateAndDeleteFriendsDynamic(
											changeArrayList, uid);
						}

						if (eventupdateArrayList != null
								&& eventupdateArrayList.size() > 0) {
							// insertAllFriendsDynamic reports a flag that decides where the next
							// start time comes from. When it is true, updateStartTime reads it
							// back from the database; otherwise it is taken from the last post of
							// this batch. Refresh and first-load batches also set the end time
							// from their first post, while load-more leaves the end time alone.
							boolean starttimeflag = FriendsCricleManager
									.getInstance(FriendsCircleActivity.this)
									.insertAllFriendsDynamic(
											eventupdateArrayList, uid, 21, 10, 0);
							if (statuscode == 0 && starttimeflag) {
								updateEndTime(eventupdateArrayList.get(0));
								updateStartTime();
							} else if (statuscode == 1 && starttimeflag) {
								updateStartTime();
							} else if (statuscode == 1 && !starttimeflag) {
								FriendsCricleListUser datauser = eventupdateArrayList
										.get(eventupdateArrayList.size() - 1);
								UserPreference
										.getInstance(FriendsCircleActivity.this)
										.storeFriendsCirclesStartTime(
												datauser.createTime);
							} else if (statuscode == 0 && !starttimeflag) {
								updateEndTime(eventupdateArrayList.get(0));
							} else if (statuscode == 2 && starttimeflag) {
								updateEndTime(eventupdateArrayList.get(0));
								updateStartTime();
							} else if (statuscode == 2 && !starttimeflag) {
								updateEndTime(eventupdateArrayList.get(0));
								if (UserPreference
										.getInstance(FriendsCircleActivity.this)
										.getFriendsCircleStartTime()
										.equals("")) {
									UserPreference
											.getInstance(
													FriendsCircleActivity.this)
											.storeFriendsCirclesStartTime(
													eventupdateArrayList
															.get(eventupdateArrayList
																	.size() - 1).createTime);
								}
							}
						}

						// Any exception in the merge only closes the loading dialog; the status
						// code is still restored below.
						DialogManager.getInstance().cancelDialog();
					} catch (Exception e) {
						DialogManager.getInstance().cancelDialog();
					}
					statuscode = savedcode;

					// A background image URL in the reply is rewritten with the same psmg-to-pimgs
					// replacement used after an upload, then saved locally for the current uid.
					if (servicedynamicList.backImgUrl != null
							&& !servicedynamicList.backImgUrl.equals("")) {
						String url = servicedynamicList.backImgUrl.replace(
								"psmg", "pimgs");
						UserInfoManager.getInstance(FriendsCircleActivity.this)
								.updateBackground(
										url,
										UserPreference
												.getInstance(FriendsCircleActivity.this)
												.getUid());
					}
					break;
				case 2:
					// The row was already removed from eventArrayList in the delete callback; this
					// case redraws the list and deletes the post from the database. The null check
					// turns a repeated message into a no-op.
					if (deleteUser != null) {
						fcAdapter.notifyDataSetChanged();
						FriendsCricleManager
								.getInstance(FriendsCircleActivity.this)
								.deleteOneFriendsDynamic(deleteUser, uid);
						deleteUser = null;
					}
					break;

				// Sent by the refresh thread when the response text is digits only, which this
				// code treats as an error code.
				case 3:
					CommonTools.showToast(FriendsCircleActivity.this, "获取数据失败！");
					friendListView.onRefreshComplete();
					DialogManager.getInstance().cancelDialog();
					break;
				}
			}
		};
		findViewById();
		initView();
	}

	@Override
	public void onClick(View v) {
		// Shared by the back button and by the buttons of both popups, since each popup registers
		// this activity as their listener.
		switch (v.getId()) {
		case R.id.friendscircle_back:
			finish();
			break;

		case R.id.item_popupwindows_cancel:
			// 照相取消按钮
			popupWindow.dismiss();
			break;
		case R.id.item_popupwindows_determine_delete:
			// The popup is closed before the delete request starts; deleteUser and itemposition
			// were set when the row's delete action was chosen.
			beforePopMean.dismiss();
			deleteFriendsDynamic();
			break;
		case R.id.item_popupwindows_delete_cancel:
			// 删除取消
			beforePopMean.dismiss();
			break;
		case R.id.item_popupwindows_Photo:
			// 从相册中选取图片
			pickPhotoFromAlbum();
			popupWindow.dismiss();
			break;
		case R.id.item_popupwindows_camera:
			// 照相机获取图片
			pickPhotoFromCamera();
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		black = (Button) findViewById(R.id.friendscircle_back);
		black.setOnClickListener(this);
	}

	@Override
	protected void initView() {

		// User data comes first because the list callbacks and the first load read uid and fids.
		// The adapter and listeners are set up before getDataBaseDynamicListOne because that call
		// notifies fcAdapter.
		fids = UserPreference.getInstance(this).getFriendUids();
		uid = UserPreference.getInstance(this).getUid();
		usermyself = UserInfoManager.getInstance(this).getSingleUser(uid, uid,
				"1");

		friendListView = (FridendCircleCustomListView) findViewById(R.id.friendscircle_list);
		friendListView
				.setOnClickHeadViewLisenter(new OnClickHeadViewLisenter() {
					@Override
					public void onheadViewClick(int index) {
						// Header taps report 0 for writing a new post, 1 for the user's own posts
						// and 2 for changing the background. onActivityResult reloads the header
						// and refreshes when result code 30 comes back.
						switch (index) {
						case 0:// write new
							Intent intent = new Intent(
									FriendsCircleActivity.this,
									FriendsCircleWtriteDynamicActivity.class);
							startActivityForResult(intent, 30);

							break;
						case 1:
							Intent intents = new Intent(
									FriendsCircleActivity.this,
									FriendsPersonalCricleActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("user", usermyself);
							bundle.putSerializable("flag", "1");
							intents.putExtras(bundle);
							startActivityForResult(intents, 30);
							break;
						case 2:// set background
							showPopupWindow();
							break;

						default:
							break;
						}

					}
				});

		friendListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Position 0 is the header row, so list positions are one ahead of eventArrayList
				// indexes; position 3 opens eventArrayList index 2.
				if (position != 0) {
					itemposition = position - 1;
					FriendsCricleListUser user = eventArrayList
							.get(position - 1);
					Bundle bundle = new Bundle();
					Intent intent = new Intent(FriendsCircleActivity.this,
							FriendsCricleDynamicDetailsActivity.class);
					bundle.putSerializable("user", user);
					intent.putExtras(bundle);
					startActivityForResult(intent, 20);
				}
			}
		});

		fcAdapter = new FriendsCircleListAdapter(eventArrayList,
				FriendsCircleActivity.this, true);

		// A long press on a row's text opens a small dialog whose first option copies the post
		// text; the second option is relabelled to cancel.
		fcAdapter
				.setCommentsButtonOnLongClickListener(new CommentsButtonOnLongClickListener() {

					@Override
					public void onItemLongClick(final FriendsCricleListUser user,
							int position, CollapsibleTextView textview) {
						View textviews = LayoutInflater.from(
								FriendsCircleActivity.this).inflate(
								R.layout.textinfo_operation, null);
						final Dialog dialogtext = new Dialog(FriendsCircleActivity.this,
								R.style.textDialogStyle);
						dialogtext.setContentView(textviews);
						dialogtext.setCanceledOnTouchOutside(true);
						dialogtext.show();

						LinearLayout textcopyview = (LinearLayout) textviews
								.findViewById(R.id.text_copyviewlayout);
						LinearLayout textcancleview = (LinearLayout) textviews
								.findViewById(R.id.text_deleteviewlayout);
						TextView texttext = (TextView) textviews
								.findViewById(R.id.text_deleteinfo);
						texttext.setText("取消");
						textcopyview.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								copy(user.eventInfo, FriendsCircleActivity.this);
								dialogtext.cancel();
							}
						});

						textcancleview.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogtext.cancel();
							}
						});
					}
				});
		fcAdapter
				.setCommentsButtonOnClickListener(new CommentsButtonOnClickListener() {

					@Override
					public void onItemClick(final FriendsCricleListUser fCListuser,
							final int position, final RelativeLayout imagebtn,
							final TextView textview, int operation) {
						// Created for each click on the main thread and bound to that row's views.
						// isFavourite has already been flipped when the message arrives, so "0"
						// means the like was just removed and the count drops by one. A count text
						// that is not a number throws and is swallowed, skipping the update.
						final Handler handler1 = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case 1:
									try {
										final FriendsCricleListUser datauser = (FriendsCricleListUser) msg.obj;
										if (datauser != null) {
											if (datauser.isFavourite
													.equals("0")) {
												imagebtn.setBackgroundResource(R.drawable.zan);
												textview.setText((Integer.parseInt(textview
														.getText().toString()) - 1)
														+ "");
											} else if (datauser.isFavourite
													.equals("1")) {
												imagebtn.setBackgroundResource(R.drawable.new_commentpress);
												textview.setText((Integer.parseInt(textview
														.getText().toString()) + 1)
														+ "");
											}

											// The new count is stored on the post and the post
											// replaces the row at the same index before it is
											// saved to the database.
											datauser.favouriteNum = textview
													.getText().toString();
											eventArrayList.remove(position);
											eventArrayList.add(position,
													datauser);
											FriendsCricleManager.getInstance(
													FriendsCircleActivity.this)
													.updateOneFriendsDynamic(
															datauser, uid);
										}
										break;
									} catch (Exception e) {
									}
								}
							}
						};

						// Operation codes come from the adapter: 0 toggles a like, 1 asks to
						// delete the post, 2 opens its details.
						if (operation == 0) {
							if (NetworkUtils.isNetworkAvailable(FriendsCircleActivity.this)) {
								// A like is toggled by an empty POST to the event URL; only status
								// 201 counts as success, and then isFavourite is flipped locally
								// and handed to handler1.
								String url = Global.UrlApi + "api/v2/users/"
										+ uid + "/events/" + fCListuser.eventId;
								// addHeader sets these headers on the shared AsyncHttpClientTools
								// client, so they stay on it for later requests, Content-Type
								// included.
								AsyncHttpClientTools.getInstance()
										.getAsyncHttpClient()
										.addHeader("Source", "102");
								AsyncHttpClientTools
										.getInstance()
										.getAsyncHttpClient()
										.addHeader("AccessToken",
												UserPreference
														.getInstance(
																FriendsCircleActivity.this)
														.getToken());
								AsyncHttpClientTools
										.getInstance()
										.getAsyncHttpClient()
										.addHeader("Uid",
												UserPreference
														.getInstance(
																FriendsCircleActivity.this)
														.getUid());
								// The Host header is passed for this request only rather than
								// being set on the client.
								Header[] headers = { new BasicHeader("Host",
										"api.campus.example") };

								AsyncHttpClientTools
										.getInstance()
										.getAsyncHttpClient()
										.addHeader("Content-Type",
												"application/json");
								System.out.println("url===" + url);
								try {
									AsyncHttpClientTools
											.getInstance()
											.getAsyncHttpClient()
											.post(FriendsCircleActivity.this,
													url,
													headers,
													new StringEntity("", "utf-8"),
													"application/json;charset=utf-8",
													new AsyncHttpResponseHandler() {
														@Deprecated
														public void onFailure(
																int statusCode,
																org.apache.http.Header[] headers,
																java.lang.Throwable error,
																String content) {
															super.onFailure(
																	statusCode,
																	headers,
																	error,
																	content);
															CommonTools
																	.showToast(
																			FriendsCircleActivity.this,
																			"点赞失败!");
														};

														@Deprecated
														public void onSuccess(
																int statusCode,
																org.apache.http.Header[] headers,
																String content) {
															super.onSuccess(
																	statusCode,
																	headers,
																	content);
															if (statusCode == 201) {
																if (fCListuser.isFavourite
																		.equals("0")) {
																	fCListuser.isFavourite = "1";
																} else {
																	fCListuser.isFavourite = "0";
																}
																Message msg = handler1
																		.obtainMessage();
																msg.what = 1;
																msg.obj = fCListuser;
																handler1.sendMessage(msg);
															}
														}

													});
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							} else {
								CommonTools.showToast(FriendsCircleActivity.this,
										"网络连接不可用!");
							}
						} else if (operation == 1) {
							// Delete only records the index and the post here; the request is sent
							// after the user confirms in the popup.
							itemposition = position;
							deleteUser = fCListuser;
							showPopupWindowBefore();
						} else if (operation == 2) {
							itemposition = position;
							Bundle bundle = new Bundle();
							Intent intent = new Intent(FriendsCircleActivity.this,
									FriendsCricleDynamicDetailsActivity.class);
							bundle.putSerializable("user", fCListuser);
							intent.putExtras(bundle);
							startActivityForResult(intent, 20);
						}
					}
				});

		friendListView.setAdapter(fcAdapter);
		setListener();
		getDataBaseDynamicListOne(uid, fids + ";" + uid);// 优先从数据库中获取
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Result codes 20 and 30 are handled first, then request codes 1 and 2. Result 20 comes
		// from the details screen and carries new counts for the row at itemposition, so its
		// extras are expected to be present.
		if (20 == resultCode) {
			String commentNum = data.getExtras().getString("commentNum");
			String favouriteNum = data.getExtras().getString("favouriteNum");
			String isFavourite = data.getExtras().getString("isFavourite");
			eventArrayList.get(itemposition).commentNum = commentNum;
			eventArrayList.get(itemposition).favouriteNum = favouriteNum;
			eventArrayList.get(itemposition).isFavourite = isFavourite;
			FriendsCricleListUser dynamics = eventArrayList.get(itemposition);
			fcAdapter.notifyDataSetChanged();
			FriendsCricleManager.getInstance(FriendsCircleActivity.this).updateOneFriendsDynamic(dynamics, uid);
		} else if (30 == resultCode) {
			String url = UserInfoManager.getInstance(FriendsCircleActivity.this).getBackground(uid);
			friendListView.setHeader(url);
			// Same path as pull-to-refresh, so the reply is merged as a refresh.
			statuscode = 0;
			getFriendsCricleDynamicListDropdown(uid, fids + ";" + uid);
		}

		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver resolver = getContentResolver();
		switch (requestCode) {
		case 1:
			try {
				// The first decode reads only the bounds; the second decodes at a reduced size to
				// limit memory.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				Bitmap bitmap = null;

				if (capturePath != null && !capturePath.equals("")) {
					BitmapFactory.decodeFile(capturePath, options);
					int h = options.outHeight;
					int w = options.outWidth;
					int inSampleSize = 1;
					// Example: a photo 3264 high and 2448 wide gives heightRatio round(4.08)=4 and
					// widthRatio round(5.1)=5; the smaller, 4, is used, giving about 816 by 612.
					// Because of rounding, a 1000 by 600 photo gives 1 for both and is decoded at
					// full size.
					if (h > 800 || w > 480) {
						int heightRatio = Math.round((float) h / (float) 800);
						int widthRatio = Math.round((float) w / (float) 480);
						inSampleSize = heightRatio < widthRatio ? heightRatio
								: widthRatio;
					}
					options.inSampleSize = inSampleSize;
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(capturePath, options);
					// The image is turned by the angle Utils reads from the file so the crop
					// screen shows it upright.
					int rotate = Utils.readPictureDegree(capturePath);
					if (rotate != 0) {
						bitmap = Utils.rotateBitmap(bitmap, rotate);
					}
					// The bitmap is inserted into the media store to get a content URI that the
					// crop intent can open.
					Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
							resolver, bitmap, null, null));
					startPhotoZoom(uri);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			// The crop was started with return-data, so its result bitmap comes back in the "data"
			// extra.
			if (data != null) {
				getImageToView(data);
			}
			break;
		}
	}

	/**
	 * A new layout is inflated on each call, but the popup is created once and keeps the content
	 * view from its first call.
	 */
	public void showPopupWindowBefore() {
		LinearLayout popMean = (LinearLayout) LayoutInflater.from(
				FriendsCircleActivity.this).inflate(
				R.layout.delete_dynamic_popuwindos, null);
		deleteDynamic = (Button) popMean
				.findViewById(R.id.item_popupwindows_determine_delete);
		deletecancel = (Button) popMean
				.findViewById(R.id.item_popupwindows_delete_cancel);
		deleteDynamic.setOnClickListener(this);
		deletecancel.setOnClickListener(this);
		if (beforePopMean == null) {
			beforePopMean = new PopupWindow(FriendsCircleActivity.this);
			beforePopMean.setBackgroundDrawable(new BitmapDrawable());
			beforePopMean.setTouchable(true);
			beforePopMean.setOutsideTouchable(true);
			beforePopMean.setContentView(popMean);
			beforePopMean.setWidth(LayoutParams.MATCH_PARENT);
			beforePopMean.setHeight(LayoutParams.WRAP_CONTENT);
			beforePopMean.setAnimationStyle(R.style.popuStyle);
		}
		beforePopMean.showAtLocation(black, Gravity.BOTTOM, 0, 0);
		beforePopMean.update();
	}

	private void setListener() {
		// Pull-to-refresh asks for posts newer than the stored end time and is merged as code 0.
		friendListView.setOnRefreshListner(new OnRefreshListner() {
			@Override
			public void onRefresh() {
				System.out.println("onRefresh-----statuscode-----------"
						+ statuscode);
				statuscode = 0;
				System.out.println("2onRefresh-----statuscode-----------"
						+ statuscode);
				getFriendsCricleDynamicListDropdown(uid, fids + ";" + uid);
			}
		});

		footer = View.inflate(FriendsCircleActivity.this, R.layout.footer, null);
		// The footer is shown only when at least 10 rows are listed and the server still has older
		// posts; a shorter list has nothing more to load.
		friendListView.setOnAddFootListener(new OnAddFootListener() {
			@Override
			public void addFoot() {
				if (eventArrayList.size() >= 10) {
					if (!isUpFlagOrNo) {
						friendListView.addFooterView(footer);
					}
				}
			}
		});

		friendListView.setOnFootLoadingListener(new OnFootLoadingListener() {
			@Override
			public void onFootLoading() {
				// Three cases: database done and server not, so load older posts from the server;
				// both done, so report that there are no more; otherwise read the next database
				// page.
				if (isUpFlag && !isUpFlagOrNo) {
					statuscode = 1;
					getFriendsCricleDynamicListThePull(uid, fids + ";" + uid);
				} else if (isUpFlag && isUpFlagOrNo) {
					toastShow("已经没有动态了!");
					friendListView.onRefreshComplete();
					friendListView.onFootLoadingComplete();
					friendListView.removeFooterView(footer);
				} else {
					getDataBaseDynamicList(uid, fids + ";" + uid);// 优先从数据库中获取
				}
			}
		});
	}

	// 文本事件消息进行拷贝
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void copy(String content, Context context) {
		// ClipboardManager with ClipData exists from API 11; older versions use the text
		// ClipboardManager. Errors are swallowed and no toast is shown.
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				ClipboardManager cmb = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData textCd = ClipData.newPlainText(content, content);
				cmb.setPrimaryClip(textCd);
				CommonTools.showToast(context, "已复制到剪切板!");
			} catch (Exception e) {
			}
		} else {
			try {
				android.text.ClipboardManager cmb = (android.text.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(content);
				CommonTools.showToast(context, "已复制到剪切板!");
			} catch (Exception e) {
			}
		}

	}

	/**
	 * First load. A database page is shown at once; then a loading dialog opens and newer posts
	 * are fetched, and if the page was short, older ones are fetched too as a load-more reply. An
	 * empty database falls back to a full server load under status code 2.
	 */
	private void getDataBaseDynamicListOne(final String uid, final String fids) {
		ArrayList<FriendsCricleListUser> dataBaseDynamiclist = FriendsCricleManager
				.getInstance(FriendsCircleActivity.this).getPortionDynamicList(
						uid, currentPage, countpage, temcount);
		itemcount = dataBaseDynamiclist.size();
		if (itemcount < 10) {
			isUpFlag = true;
		}
		if (dataBaseDynamiclist != null && dataBaseDynamiclist.size() > 0) {
			if (itemcount > 0) {
				currentPage = currentPage + 1;
				eventArrayList.addAll(dataBaseDynamiclist);
				fcAdapter.notifyDataSetChanged();
			}

			DialogManager.getInstance().createLoadingDialog(
					FriendsCircleActivity.this, "正在加载...").show();
			getFriendsCricleDynamicListDropdown(uid, fids);
			if (itemcount < 10) {
				getFriendsCricleDynamicListThePull(uid, fids);
			}
		} else {
			getFriendsCricleDynamicList(uid, fids);
		}
	}

	/**
	 * Reads the next database page for the footer. Short pages set isUpFlag, and the footer is
	 * closed whether or not rows came back.
	 */
	private void getDataBaseDynamicList(String uid, String fids) {
		ArrayList<FriendsCricleListUser> dataBaseDynamiclist = FriendsCricleManager
				.getInstance(FriendsCircleActivity.this).getPortionDynamicList(
						uid, currentPage, countpage, temcount);
		itemcount = dataBaseDynamiclist.size();
		if (itemcount < 10) {
			isUpFlag = true;
		}
		if (dataBaseDynamiclist != null && dataBaseDynamiclist.size() > 0) {
			eventArrayList.addAll(dataBaseDynamiclist);
			fcAdapter.notifyDataSetChanged();
			currentPage = currentPage + 1;
			friendListView.onFootLoadingComplete();
			friendListView.removeFooterView(footer);
		} else {
			friendListView.onFootLoadingComplete();
			friendListView.removeFooterView(footer);
		}
	}

	// 首次加载动态数据接口
	private void getFriendsCricleDynamicList(final String uid, final String fids) {
		// The first-load request sends flag "-1" with no time bounds. A 200 reply becomes message
		// 0 without arg1, so it is handled under the current status code, 2 on a fresh screen; any
		// other status shows a failure toast.
		System.out.println("getFriendsCricleDynamicList------------------");
		if (NetworkUtils.isNetworkAvailable(FriendsCircleActivity.this)) {
			DialogManager.getInstance().createLoadingDialog(
					FriendsCircleActivity.this, "正在加载...").show();
			String url = Global.UrlApi + "api/v2/users/" + uid
					+ "/searchEvents";
			System.out.println("url--------------" + url);
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Source", "102");
			AsyncHttpClientTools
					.getInstance()
					.getAsyncHttpClient()
					.addHeader(
							"AccessToken",
							UserPreference
									.getInstance(FriendsCircleActivity.this)
									.getToken());
			AsyncHttpClientTools
					.getInstance()
					.getAsyncHttpClient()
					.addHeader(
							"Uid",
							UserPreference
									.getInstance(FriendsCircleActivity.this)
									.getUid());
			final Header[] headers = { new BasicHeader("Host", "api.campus.example") };

			JSONObject obj = new JSONObject();
			try {
				// Example: fids "a;b" and uid "c" give "a;b;c" and the array ["a","b","c"]; with
				// no friends the string ";c" gives ["", "c"].
				String[] strfidArr = fids.split(";");
				JSONArray fidsArr = new JSONArray();
				if (strfidArr != null && strfidArr.length > 0) {
					for (int i = 0; i < strfidArr.length; i++) {
						fidsArr.put(strfidArr[i]);
					}
					obj.put("friendIds", fidsArr);
					obj.put("flag", "-1");
					obj.put("type", 1);
					System.out.println("obj----------------" + obj.toString());

					AsyncHttpClientTools
							.getInstance()
							.getAsyncHttpClient()
							.post(FriendsCircleActivity.this,
									url,
									headers,
									new StringEntity(obj.toString(), "utf-8"),
									"application/json;charset=utf-8",
									new AsyncHttpResponseHandler() {
										@Deprecated
										public void onFailure(
												int statusCode,
												Header[] headers,
												Throwable error, String content) {
											super.onFailure(statusCode,
													headers, error, content);
											DialogManager.getInstance()
													.cancelDialog();
											CommonTools.showToast(
													FriendsCircleActivity.this,
													"亲，获取数据失败");
										};

										@Deprecated
										public void onSuccess(int statusCode,
												Header[] headers, String content) {
											super.onSuccess(statusCode,
													headers, content);
											System.out
													.println("content------------"
															+ content);
											try {
												if (statusCode == 200) {
													DialogManager.getInstance()
															.cancelDialog();
													Message msg = mHandler
															.obtainMessage();
													msg.what = 0;
													msg.obj = JsonUtil
															.getJsonDynamicLists(
																	content,
																	FriendsCircleActivity.this,
																	true);
													mHandler.sendMessage(msg);
												} else {
													DialogManager.getInstance()
															.cancelDialog();
													CommonTools.showToast(
															FriendsCircleActivity.this,
															"亲，获取数据失败");
												}
											} catch (Exception e) {
												DialogManager.getInstance()
														.cancelDialog();
											}
										}

									});

				}
			} catch (JSONException e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}
		} else {
			CommonTools.showToast(FriendsCircleActivity.this, "网络连接不可用!");
		}
	}

	// 获取最新更新的动态列表接口
	private void getFriendsCricleDynamicListDropdown(final String uid,
			final String fids) {
		System.out
				.println("getFriendsCricleDynamicListDropdown------------------");
		// The refresh sends the stored start, end and update times with flag "1". It runs on a
		// plain thread with the blocking JsonUtil.jsonDataPost instead of the async client, and
		// hands the parsed result to mHandler.
		if (NetworkUtils.isNetworkAvailable(FriendsCircleActivity.this)) {
			final String url = Global.UrlApi + "api/v2/users/" + uid
					+ "/searchEvents";
			final String starttime = UserPreference.getInstance(
					FriendsCircleActivity.this).getFriendsCircleStartTime();
			final String endtime = UserPreference.getInstance(
					FriendsCircleActivity.this).getFriendsCircleEndTime();
			final String updatetime = UserPreference.getInstance(
					FriendsCircleActivity.this).getFriendsCircleUpdateTime();

			final JSONObject obj = new JSONObject();
			try {
				String[] strfidArr = fids.split(";");
				JSONArray fidsArr = new JSONArray();
				if (strfidArr != null && strfidArr.length > 0) {
					for (int i = 0; i < strfidArr.length; i++) {
						fidsArr.put(strfidArr[i]);
					}
					obj.put("friendIds", fidsArr);
					obj.put("startTime", starttime);
					obj.put("endTime", endtime);
					obj.put("updateTime", updatetime);
					obj.put("flag", "1");
					obj.put("type", 1);
				}
			} catch (JSONException e) {
				if (DialogManager.getInstance() != null) {
					DialogManager.getInstance().cancelDialog();
				}
				e.printStackTrace();
			}

			new Thread() {
				@Override
				public void run() {
					String content = JsonUtil.jsonDataPost(
							obj.toString(),
							url,
							UserPreference.getInstance(
									FriendsCircleActivity.this).getUid(),
							UserPreference.getInstance(
									FriendsCircleActivity.this).getToken());
					// A reply made only of digits is treated as an error code and reported as
					// message 3.
					if (TextUtils.isDigitsOnly(content)) {
						mHandler.sendEmptyMessage(3);
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = 0;
						msg.obj = JsonUtil.getJsonDynamicLists(content,
								FriendsCircleActivity.this, true);
						mHandler.sendMessage(msg);
						if (DialogManager.getInstance() != null) {
							DialogManager.getInstance().cancelDialog();
						}
					}
				}
			}.start();

		} else {
			// Offline: any loading dialog is closed and the refresh indicator is stopped so the
			// list does not stay in the refreshing state.
			if (DialogManager.getInstance() != null) {
				DialogManager.getInstance().cancelDialog();
			}
			CommonTools.showToast(FriendsCircleActivity.this, "网络连接不可用!");
			friendListView.onRefreshComplete();
		}
	}

	// 加载更多按照时间数据接口
	private void getFriendsCricleDynamicListThePull(String uid,
			final String fids) {
		// Load-more sends the same time bounds with flag "0". A 200 reply becomes message 0 with
		// arg1 1; every failure path closes the footer loading state and removes the footer.
		if (NetworkUtils.isNetworkAvailable(FriendsCircleActivity.this)) {
			String url = Global.UrlApi + "api/v2/users/" + uid
					+ "/searchEvents";
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Source", "102");
			AsyncHttpClientTools
					.getInstance()
					.getAsyncHttpClient()
					.addHeader(
							"AccessToken",
							UserPreference
									.getInstance(FriendsCircleActivity.this)
									.getToken());
			AsyncHttpClientTools
					.getInstance()
					.getAsyncHttpClient()
					.addHeader(
							"Uid",
							UserPreference
									.getInstance(FriendsCircleActivity.this)
									.getUid());
			final Header[] headers = { new BasicHeader("Host", "api.campus.example") };
			final String starttime = UserPreference.getInstance(
					FriendsCircleActivity.this).getFriendsCircleStartTime();
			final String endtime = UserPreference.getInstance(
					FriendsCircleActivity.this).getFriendsCircleEndTime();
			final String updatetime = UserPreference.getInstance(
					FriendsCircleActivity.this).getFriendsCircleUpdateTime();

			JSONObject obj = new JSONObject();
			try {
				String[] strfidArr = fids.split(";");
				JSONArray fidsArr = new JSONArray();
				if (strfidArr != null && strfidArr.length > 0) {
					for (int i = 0; i < strfidArr.length; i++) {
						fidsArr.put(strfidArr[i]);
					}
					obj.put("friendIds", fidsArr);
					obj.put("startTime", starttime);
					obj.put("endTime", endtime);
					obj.put("updateTime", updatetime);
					obj.put("flag", "0");
					obj.put("type", 1);

					AsyncHttpClientTools
							.getInstance()
							.getAsyncHttpClient()
							.post(FriendsCircleActivity.this,
									url,
									headers,
									new StringEntity(obj.toString(), "utf-8"),
									"application/json;charset=utf-8",
									new AsyncHttpResponseHandler() {
										@Deprecated
										public void onFailure(
												int statusCode,
												Header[] headers,
												Throwable error, String content) {
											super.onFailure(statusCode,
													headers, error, content);
											DialogManager.getInstance()
													.cancelDialog();
											CommonTools.showToast(
													FriendsCircleActivity.this,
													"亲，获取数据失败");
											friendListView.onFootLoadingComplete();
											friendListView
													.removeFooterView(footer);
										};

										@Deprecated
										public void onSuccess(int statusCode,
												Header[] headers, String content) {
											super.onSuccess(statusCode,
													headers, content);

											if (statusCode == 200) {
												Message msg = mHandler
														.obtainMessage();
												msg.what = 0;
												msg.arg1 = 1;
												msg.obj = JsonUtil
														.getJsonDynamicLists(
																content,
																FriendsCircleActivity.this,
																true);
												mHandler.sendMessage(msg);
											} else {
												friendListView.onFootLoadingComplete();
												friendListView
														.removeFooterView(footer);
												DialogManager.getInstance()
														.cancelDialog();
												CommonTools.showToast(
														FriendsCircleActivity.this,
														"亲，获取数据失败");
											}
										}

									});

				}
			} catch (JSONException e) {
				friendListView.onFootLoadingComplete();
				friendListView.removeFooterView(footer);
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				friendListView.onFootLoadingComplete();
				friendListView.removeFooterView(footer);
				e.printStackTrace();
			}
		} else {
			CommonTools.showToast(FriendsCircleActivity.this, "网络连接不可用!");
			friendListView.onFootLoadingComplete();
			friendListView.removeFooterView(footer);
		}
	}

	/**
	 * Toggles a like with the same empty POST as the row callback, but reports the new isFavourite
	 * string to mHandler as message 1 instead of updating row views.
	 */
	public void putAddOrSubtractPraise(final FriendsCricleListUser fCListuser,
			final int position) {
		if (NetworkUtils.isNetworkAvailable(FriendsCircleActivity.this)) {
			try {
				String url = Global.UrlApi + "api/v2/users/" + uid + "/events/"
						+ fCListuser.eventId;
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Source", "102");
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.addHeader(
								"AccessToken",
								UserPreference
										.getInstance(FriendsCircleActivity.this)
										.getToken());
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.addHeader(
								"Uid",
								UserPreference
										.getInstance(FriendsCircleActivity.this)
										.getUid());
				Header[] headers = { new BasicHeader("Host", "api.campus.example") };

				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.addHeader("Content-Type", "application/json");
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.post(FriendsCircleActivity.this, url, headers,
								new StringEntity("", "utf-8"),
								"application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {
									@Deprecated
									public void onFailure(int statusCode,
											org.apache.http.Header[] headers,
											java.lang.Throwable error,
											String content) {
										super.onFailure(statusCode, headers,
												error, content);
										CommonTools.showToast(
												FriendsCircleActivity.this,
												"点赞失败!");
									};

									@Deprecated
									public void onSuccess(int statusCode,
											org.apache.http.Header[] headers,
											String content) {
										super.onSuccess(statusCode, headers,
												content);
										if (statusCode == 201) {
											if (fCListuser.isFavourite
													.equals("0")) {
												fCListuser.isFavourite = "1";
											} else {
												fCListuser.isFavourite = "0";
											}

											Message msg = mHandler
													.obtainMessage();
											msg.what = 1;
											msg.obj = fCListuser.isFavourite;
											mHandler.sendMessage(msg);
										} else {
											CommonTools.showToast(
													FriendsCircleActivity.this,
													"点赞失败!");
										}
									}

								});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			CommonTools.showToast(FriendsCircleActivity.this, "网络连接不可用!");
		}
	}

	// 删除动态事件
	public void deleteFriendsDynamic() {
		// Deletes with an empty PUT to the event URL, and only status 204 counts as success. The
		// callback removes the row at itemposition, so the list must not shift between
		// confirmation and reply, and then sends message 2 for the redraw and the database delete.
		// Nothing happens when deleteUser is null.
		if (NetworkUtils.isNetworkAvailable(FriendsCircleActivity.this)) {
			if (deleteUser != null) {
				try {
					String url = Global.UrlApi + "api/v2/users/" + uid
							+ "/events/" + deleteUser.eventId;
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.addHeader("Source", "102");
					AsyncHttpClientTools
							.getInstance()
							.getAsyncHttpClient()
							.addHeader(
									"AccessToken",
									UserPreference
											.getInstance(
													FriendsCircleActivity.this)
											.getToken());
					AsyncHttpClientTools
							.getInstance()
							.getAsyncHttpClient()
							.addHeader(
									"Uid",
									UserPreference
											.getInstance(
													FriendsCircleActivity.this)
											.getUid());
					AsyncHttpClientTools
							.getInstance()
							.getAsyncHttpClient()
							.addHeader("Content-Type", "application/json");
					Header[] headers = { new BasicHeader("Host",
							"api.campus.example") };

					AsyncHttpClientTools
							.getInstance()
							.getAsyncHttpClient()
							.put(FriendsCircleActivity.this,
									url,
									headers,
									new StringEntity("", "utf-8"),
									"application/json;charset=utf-8",
									new AsyncHttpResponseHandler() {
										@Deprecated
										public void onFailure(
												int statusCode,
												org.apache.http.Header[] headers,
												java.lang.Throwable error,
												String content) {
											super.onFailure(statusCode,
													headers, error, content);
											CommonTools.showToast(
													FriendsCircleActivity.this,
													"删除失败，请重试!");
										};

										@Deprecated
										public void onSuccess(int statusCode,
												org.apache.http.Header[] headers,
												String content) {
											super.onSuccess(statusCode,
													headers, content);
											if (statusCode == 204) {
												eventArrayList
														.remove(itemposition);
												Message msg = mHandler
														.obtainMessage();
												msg.what = 2;
												mHandler.sendMessage(msg);
											} else {
												CommonTools.showToast(
														FriendsCircleActivity.this,
														"删除失败，请重试!");
											}
										}
									});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			CommonTools.showToast(FriendsCircleActivity.this, "网络连接不可用!");
		}
	}

	/**
	 * Reads a single row with getLastOneDynamicList and stores its createTime as the start time;
	 * if the call does not return exactly one row, the stored start time is left unchanged.
	 */
	private void updateStartTime() {
		ArrayList<FriendsCricleListUser> dataBaseDynamiclist = FriendsCricleManager
				.getInstance(FriendsCircleActivity.this).getLastOneDynamicList(
						uid, 1, 1, 0);
		if (dataBaseDynamiclist != null && dataBaseDynamiclist.size() == 1) {
			FriendsCricleListUser datauser = dataBaseDynamiclist.get(0);
			UserPreference.getInstance(FriendsCircleActivity.this)
					.storeFriendsCirclesStartTime(datauser.createTime);
		}
	}

	/**
	 * The end time is the createTime of the post passed in, which is the first post of a refresh
	 * or first-load batch.
	 */
	private void updateEndTime(FriendsCricleListUser datauser) {
		UserPreference.getInstance(FriendsCircleActivity.this)
				.storeFriendsCirclesEndTime(datauser.createTime);
	}

	/**
	 * The three buttons call back into onClick, which closes the popup after starting the album or
	 * camera flow.
	 */
	private void showPopupWindow() {
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.popmenuquan, null);
		Button item_popupwindows_camera = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button item_popupwindows_Photo = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button item_popupwindows_cancel = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		item_popupwindows_cancel.setOnClickListener(this);
		item_popupwindows_Photo.setOnClickListener(this);
		item_popupwindows_camera.setOnClickListener(this);
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置点击空白区域  pop消失
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			// 设置自身以外可点击
			popupWindow.setOutsideTouchable(true);
			popupWindow.setContentView(view);
			// 设置SelectPicPopupWindow弹出窗体的宽
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			// 设置SelectPicPopupWindow弹出窗体的高
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置SelectPicPopupWindow弹出窗体动画效果
			popupWindow.setAnimationStyle(R.style.popuStyle);
		}
		// 相当于整个popwindow在父亲view里面作为一个偏移显示。
		popupWindow.showAtLocation(friendListView, Gravity.BOTTOM, 0, 0);
		// 更新状态
		popupWindow.update();
	}

	private File mimgFile;
	private String servicePicturePath = null;

	/**
	 * The camera is opened only to check that one is available and is released at once so the
	 * capture app can use it. Each capture gets a file name from the current time in milliseconds,
	 * and the result returns as request 1.
	 */
	private void pickPhotoFromCamera() {
		Camera camera = getCameraInstance();
		if (camera != null) {
			camera.release();
			String SAVED_IMAGE_DIR_PATH = "/mnt/sdcard/orange/";
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Intent getImageByCamera = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				String out_file_path = SAVED_IMAGE_DIR_PATH;
				File dir = new File(out_file_path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				capturePath = SAVED_IMAGE_DIR_PATH + System.currentTimeMillis()
						+ ".jpg";
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(capturePath)));
				getImageByCamera.putExtra(
						MediaStore.EXTRA_VIDEO_QUALITY, 1);
				startActivityForResult(getImageByCamera, 1);
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.insertSD),
						Toast.LENGTH_LONG).show();
			}
		} else {
			CommonTools.showToast(FriendsCircleActivity.this,
					"亲，请检查摄像头是否存在或是否损坏");
		}

	}

	/** 打开摄像头（如果打开失败，则返回为null） */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
		}
		return c;
	}

	// 从相册获取图片
	private void pickPhotoFromAlbum() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(FriendsCircleActivity.this,
					SendPicActivity.class);
			startActivity(intent);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡!", Toast.LENGTH_LONG).show();
		}
	}

	// 剪切图片
	public void startPhotoZoom(Uri uri) {
		// 调用系统中自带的图片剪裁
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);// 黑边
		intent.putExtra("scaleUpIfNeeded", true);// 黑边
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 2);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking; onPause closes the same page name.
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
	protected void onRestart() {
		super.onRestart();
		// Picks up a selection left in Bimp by the album screen, using Bimp.max as the index into
		// Bimp.drr. The shared state is cleared before the bitmap is used so a selection is
		// handled once, and it is cleared on any exception as well.
		if (Bimp.drr.size() != 0) {
			try {
				String path = Bimp.drr.get(Bimp.max);
				Bitmap bm = Bimp.revitionImageSize(path);
				if (bm == null) {
					Bimp.bmp.clear();
					Bimp.drr.clear();
					Bimp.max = 0;
					SendImageGridAdapter.map.clear();
				} else {
					int w = bm.getWidth();
					int h = bm.getHeight();
					Bimp.bmp.clear();
					Bimp.drr.clear();
					Bimp.max = 0;
					// Images under 100 pixels on either side skip cropping and go straight to
					// upload; larger ones are inserted into the media store and sent to the crop
					// screen.
					if (w < 100 || h < 100) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putParcelable("data", bm);
						intent.putExtras(bundle);
						getImageToView(intent);
					} else {
						Uri uri = Uri.parse(MediaStore.Images.Media
								.insertImage(getContentResolver(), bm, null,
										null));
						startPhotoZoom(uri);
					}
				}
			} catch (Exception e) {
				SendImageGridAdapter.map.clear();
				Bimp.bmp.clear();
				Bimp.drr.clear();
				Bimp.max = 0;
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	private void getImageToView(Intent data) {
		// Writes the bitmap to a file in the same directory as camera captures, named from
		// Utils.getMsgCurrentTime, then uploads it. If writing fails, a toast is shown and the
		// method returns before any upload.
		Bundle extras = data.getExtras();
		// 保存图片并上传为背景
		if (extras != null) {
			Bitmap bitmap = extras.getParcelable("data");
			if (bitmap != null) {
				mimgFile = null;
				try {

					File dir = new File("/mnt/sdcard/orange/");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					mimgFile = new File("/mnt/sdcard/orange/"
							+ Utils.getMsgCurrentTime().trim() + ".png");
					try {
						mimgFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					FileOutputStream mout;
					mout = new FileOutputStream(mimgFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, mout);

					// The bitmap is recycled right after compressing, since only the file is used
					// afterwards.
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					mout.flush();
					mout.close();
				} catch (Exception e) {

					e.printStackTrace();
					CommonTools.showToast(FriendsCircleActivity.this,
							R.string.updateheadfail);
					return;
				}

				BitmapFactory.decodeFile(mimgFile.getAbsolutePath());
				RequestParams params = new RequestParams();
				try {
					params.put("myFile", mimgFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				params.put("myFiletype", "png");

				Header[] headers = { new BasicHeader("Host", "api.campus.example") };

				// A fresh client is used here, so headers set on the shared AsyncHttpClientTools
				// client are not sent with the upload.
				AsyncHttpClient client = new AsyncHttpClient();
				client.post(FriendsCircleActivity.this, Global.requestURL,
						headers, params, null, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								System.out
										.println("servicePicturePath------------"
												+ servicePicturePath);
								// The uploaded file's URL is read from the reply and given the
								// same psmg-to-pimgs replacement as the URL in feed replies, then
								// saved to the profile; the local copies are deleted afterwards.
								servicePicturePath = new JsonUtil()
										.getFileUrl1(content);
								servicePicturePath = servicePicturePath
										.replace("psmg", "pimgs");
								System.out
										.println("1servicePicturePath------------"
												+ servicePicturePath);
								updateHeadPath();

								if (mimgFile != null && mimgFile.exists()) {
									mimgFile.delete();
								}
								if (capturePath != null) {
									File file = new File(capturePath);
									if (file != null && file.exists()) {
										file.delete();
									}
								}
							}

						});

			}
		}
	}

	/**
	 * Saves the uploaded URL as the user's background with a PUT to the user resource. On success
	 * the header is redrawn and the URL is stored locally; when offline nothing is sent and no
	 * message is shown.
	 */
	public void updateHeadPath() {
		if (NetworkUtils.isNetworkAvailable(FriendsCircleActivity.this)) {
			try {
				String url = Global.UrlApi
						+ "api/v2/users/"
						+ UserPreference.getInstance(FriendsCircleActivity.this)
								.getUid();
				JSONObject jsonobj = new JSONObject();

				jsonobj.put("userBackImgUrl", servicePicturePath);
				AsyncHttpClient client = new AsyncHttpClient();
				client.addHeader("AccessToken", UserPreference
						.getInstance(FriendsCircleActivity.this).getToken());
				client.addHeader("Uid",
						UserPreference.getInstance(FriendsCircleActivity.this)
								.getUid());
				Header[] headers = { new BasicHeader("Host", "api.campus.example") };
				client.put(FriendsCircleActivity.this, url, headers,
						new StringEntity(jsonobj.toString(), "utf-8"),
						"application/json;charset=utf-8",
						new AsyncHttpResponseHandler() {
							@Deprecated
							public void onFailure(int statusCode,
									Header[] headers, Throwable error,
									String content) {
								super.onFailure(statusCode, headers, error,
										content);
								CommonTools.showToast(
										FriendsCircleActivity.this,
										R.string.updateheadfail);
							};

							@Deprecated
							public void onSuccess(int statusCode,
									Header[] headers, String content) {
								super.onSuccess(statusCode, headers, content);
								CommonTools.showToast(
										FriendsCircleActivity.this, "背景图片修改成功");
								friendListView.setHeader(servicePicturePath);
								UserInfoManager
										.getInstance(FriendsCircleActivity.this)
										.updateBackground(
												servicePicturePath,
												UserPreference
														.getInstance(
																FriendsCircleActivity.this)
														.getUid());
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One Toast is reused so quick repeated calls replace the text instead of queueing more
	 * toasts.
	 */
	public void toastShow(String str) {
		if (toasts == null) {
			toasts = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		} else {
			toasts.setText(str);
		}
		toasts.show();
	}

}
