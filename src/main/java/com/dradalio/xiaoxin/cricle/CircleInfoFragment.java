/*
 * Shows the user's circle hub, with entries for creating a circle, created and followed circles,
 * own topics and liked topics. When the view is first built, initView requests the user's created
 * and followed circle counts and stores them in UserPreference. The create entry reads the stored
 * created count and refuses to open at 5 or more. lazyLoad only marks the fragment as loaded and
 * stateUpdate does nothing, so the counts are fetched only when the view is built.
 */
package com.dradalio.xiaoxin.cricle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 圈子个人信息-----类
 */
public class CircleInfoFragment extends LazyLoadBaseFragment implements
		View.OnClickListener {

	/**
	 * Set after the view tree is built. lazyLoad ignores calls before that.
	 */
	private boolean isPrepared = false;
	private boolean mHasLoadedOnce = false;
	private View mainView;
	private RelativeLayout circle_mycreate_layout;
	private RelativeLayout circle_mycares_layout;
	private RelativeLayout top_title_layout;
	private RelativeLayout circle_mycreate_topic_layout;
	private RelativeLayout circle_mylike_topic_layout;
	private SvgImageView heard_image1, heard_image2, heard_image3, heard_image4;
	private final String mPageName = "CircleInfoFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused, so initView and its count request run only the first
		// time.
		if (null == mainView) {
			mainView = inflater.inflate(R.layout.circle_info_fragment, null);
			findViewById();
			initView();
			isPrepared = true;
			lazyLoad();
		}

		// Detaches the reused view from any earlier container before returning it.
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeView(mainView);
		}
		return mainView;
	}

	private void findViewById() {
		circle_mycreate_layout = (RelativeLayout) findViewByHeaderId(R.id.circle_mycreate_layout);
		circle_mycares_layout = (RelativeLayout) findViewByHeaderId(R.id.circle_mycares_layout);
		top_title_layout = (RelativeLayout) findViewByHeaderId(R.id.top_title_layout);
		circle_mycreate_topic_layout = (RelativeLayout) findViewByHeaderId(R.id.circle_mycreate_topic_layout);
		circle_mylike_topic_layout = (RelativeLayout) findViewByHeaderId(R.id.circle_mylike_topic_layout);

		heard_image1 = (SvgImageView) findViewByHeaderId(R.id.heard_image1);
		heard_image2 = (SvgImageView) findViewByHeaderId(R.id.heard_image2);
		heard_image3 = (SvgImageView) findViewByHeaderId(R.id.heard_image3);
		heard_image4 = (SvgImageView) findViewByHeaderId(R.id.heard_image4);

		circle_mycreate_layout.setOnClickListener(this);
		circle_mycares_layout.setOnClickListener(this);
		top_title_layout.setOnClickListener(this);
		circle_mycreate_topic_layout.setOnClickListener(this);
		circle_mylike_topic_layout.setOnClickListener(this);

		// These clicks reach onClick but match no case there, so they start nothing.
		heard_image1.setOnClickListener(this);
		heard_image2.setOnClickListener(this);
		heard_image3.setOnClickListener(this);
		heard_image4.setOnClickListener(this);

		heard_image1.setImageResource(R.drawable.create_circle);
		heard_image2.setImageResource(R.drawable.focus_circle);
		heard_image3.setImageResource(R.drawable.publish_topic);
		heard_image4.setImageResource(R.drawable.like_topic);

	}

	public View findViewByHeaderId(int id) {
		return mainView.findViewById(id);
	}

	private void initView() {
		// Starts the count request as soon as the views exist. It does not wait for lazyLoad.
		getHotCircleList();

	}

	@Override
	protected void lazyLoad() {
		// Only records that loading happened; no request is made here.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		mHasLoadedOnce = true;
	}

	@Override
	public void stateUpdate() {
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.top_title_layout: // 创建圈子
			System.out.println("UserPreference.getInstance(this.getActivity()).getCreateCircle()=="+UserPreference.getInstance(this.getActivity()).getCreateCircle());
			// The count comes from UserPreference, written by the last successful groupNumber
			// response. At 5 or more, the create screen is not opened.
			if (UserPreference.getInstance(this.getActivity())
					.getCreateCircle() >= 5) {
				CommonTools.showToast(getActivity(), "你创建的圈子已达上限，再不能创建");// 已达上限
				break;
			}
			intent = new Intent(getActivity(), CircleCreateCircleActivity.class);
			startActivity(intent);
			break;
		case R.id.circle_mycreate_layout: // 创建的圈子
			intent = new Intent(getActivity(),
					CircleMyCircleFragmentActivity.class);
			// The string extra "1" or "2" is the only difference between the created-circles and
			// followed-circles entries.
			intent.putExtra("itemcount", "1");
			startActivity(intent);
			break;
		case R.id.circle_mycares_layout: // 关注的圈子
			intent = new Intent(getActivity(),
					CircleMyCircleFragmentActivity.class);
			intent.putExtra("itemcount", "2");
			startActivity(intent);
			break;
		case R.id.circle_mycreate_topic_layout: // 我发表的话题
			intent = new Intent(getActivity(), CircleMyCreateTopicActivity.class);
			startActivity(intent);
			break;
		case R.id.circle_mylike_topic_layout: // 我点赞的话题
			intent = new Intent(getActivity(), CircleMyLikeTopicActivity.class);
			startActivity(intent);
			break;
		}
	}

	// 获取用户创建和关注数据
	private void getHotCircleList() {

		// Offline, the request is skipped and the stored counts stay as they were.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			return;
		}
		final String url = Global.UrlApiCircle + "api/v2/groups/groupNumber";
		// These headers are set on the shared client returned by AsyncHttpClientTools, so they
		// also apply to its later requests.
		AsyncHttpClientTools.getInstance().getAsyncHttpClient()
				.addHeader("Source", "102");
		AsyncHttpClientTools.getInstance().getAsyncHttpClient()
				.addHeader("AccessToken",
						UserPreference.getInstance(getActivity()).getToken());
		AsyncHttpClientTools
				.getInstance()
				.getAsyncHttpClient()
				.addHeader("Uid",
						UserPreference.getInstance(getActivity()).getUid());
		AsyncHttpClientTools.getInstance().getAsyncHttpClient()
				.addHeader("Content-Type", "application/json");

		// Passed only with this request, in addition to the client-wide headers above.
		Header[] headers = { new BasicHeader("host", "api.campus-app.example") };
		try {
			// Posts an empty UTF-8 body; the server identifies the user from the Uid and
			// AccessToken headers.
			AsyncHttpClientTools.getInstance()
					.getAsyncHttpClient()
					.post(getActivity(), url, headers,
							new StringEntity("", "UTF-8"),
							"application/json;charset=utf-8",
							new AsyncHttpResponseHandler() {

								@Deprecated
								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable error,
										String content) {
									super.onFailure(statusCode, headers, error,
											content);
									// The dialog is dismissed on failure as well, so it cannot
									// stay open after an error.
									DialogManager.getInstance().cancelDialog();
								}

								@Deprecated
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, String content) {
									super.onSuccess(statusCode, headers,
											content);
									DialogManager.getInstance().cancelDialog();
									// Only a 200 response is parsed. getInt throws JSONException
									// when either key is missing, and then neither count is
									// stored.
									if (statusCode == 200) {
										try {
											JSONObject obj = new JSONObject(
													content);
											int createNum = obj
													.getInt("createNum");
											int attentNum = obj
													.getInt("attentNum");
											System.out
													.println("createNum=========="
															+ createNum);
											// The created count stored here is the one the
											// create-circle check in onClick compares against 5.
											UserPreference
													.getInstance(
															CircleInfoFragment.this
																	.getActivity())
													.storeCreateCircle(
															createNum);
											UserPreference
													.getInstance(
															CircleInfoFragment.this
																	.getActivity())
													.storeAttentCircle(
															attentNum);
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
								}
							});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		// Starts the page view for analytics; onPause ends it with the same name.
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}

}
