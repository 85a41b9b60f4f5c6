/*
 * Extends CustomListView with a header panel that shows a background image, the user's avatar and
 * name, and an entry for posting. init inflates the panel, fills it from UserPreference, and
 * merges it with the inherited pull-to-refresh header into one non-selectable list header. Clicks
 * on the panel go through onClick, which maps the clicked view to an index for the registered
 * OnClickHeadViewLisenter. The nested listener interfaces only re-export CustomListView's, and the
 * three setters hand them to the superclass.
 */
package com.dradalio.xiaoxin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.UserPreference;

/**
 * 朋友圈的列表：CustomListView 的下拉刷新和加载更多，列表头是背景图、自己的头像和名字、
 * 发动态的入口，与下拉刷新的头部同在位置 0 的一个列表头里。点头部时回调 onheadViewClick：0 发动态，1 自己的头像，2 背景图。
 * setHeader(url) 换背景图(相对 Global.baseURL 的地址)。
 */
public class FridendCircleCustomListView extends CustomListView implements View.OnClickListener {

	public interface OnRefreshListner extends CustomListView.OnRefreshListner {
	}

	public interface OnAddFootListener extends CustomListView.OnAddFootListener {
	}

	public interface OnFootLoadingListener extends CustomListView.OnFootLoadingListener {
	}

	public interface OnClickHeadViewLisenter {
		void onheadViewClick(int index);
	}

	private View headerView;
	private ImageView background;
	private SvgImageView avatar;
	private OnClickHeadViewLisenter headListener;

	public FridendCircleCustomListView(Context context) {
		super(context);
		init(context);
	}

	public FridendCircleCustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Inflated with no parent, so the layout attributes of the panel's root are not applied
		// here.
		headerView = LayoutInflater.from(context).inflate(R.layout.friendscircle_list_header, null);
		background = (ImageView) headerView.findViewById(R.id.imageView1);
		avatar = (SvgImageView) headerView.findViewById(R.id.imageView2);
		TextView name = (TextView) headerView.findViewById(R.id.textView1);
		background.setImageResource(R.drawable.fcheardimage);
		// In the layout editor, UserPreference and image loading are skipped and the header keeps
		// its defaults.
		if (!isInEditMode()) {
			UserPreference pref = UserPreference.getInstance(context);
			name.setText(pref.getUserName());
			// Avatar paths are relative to Global.baseURL; an empty path leaves the avatar as
			// inflated.
			if (pref.getAvatar().length() > 0) {
				LoadingImgUtil.loadimg(Global.baseURL + pref.getAvatar(), avatar, null);
			}
		}
		headerView.findViewById(R.id.sendynamic_layout).setOnClickListener(this);
		avatar.setOnClickListener(this);
		background.setOnClickListener(this);
		// 与下拉刷新的头部同为一个列表头：朋友圈读 position - 1
		removeHeaderView(headView);
		android.widget.LinearLayout head = new android.widget.LinearLayout(context);
		head.setOrientation(android.widget.LinearLayout.VERTICAL);
		head.addView(headView);
		head.addView(headerView);
		// Passing false for isSelectable keeps the wrapper from acting as a list item, so taps
		// reach only its inner views.
		addHeaderView(head, null, false);
	}

	@Override
	public void onClick(View v) {
		// With no listener registered, clicks on the header are dropped.
		if (headListener == null) {
			return;
		}
		// Views are matched by identity, and the remaining registered view, sendynamic_layout,
		// falls through to index 0.
		if (v == avatar) {
			headListener.onheadViewClick(1);
		} else if (v == background) {
			headListener.onheadViewClick(2);
		} else {
			headListener.onheadViewClick(0);
		}
	}

	public void setOnClickHeadViewLisenter(OnClickHeadViewLisenter listener) {
		this.headListener = listener;
	}

	/** 换背景图，url 为空时用默认图 */
	public void setHeader(String url) {
		if (url == null || url.length() == 0) {
			background.setImageResource(R.drawable.fcheardimage);
		} else {
			// A non-empty url is joined to Global.baseURL; for example, "img/bg.jpg" becomes
			// baseURL + "img/bg.jpg".
			LoadingImgUtil.loadimg(Global.baseURL + url, background, null, false);
		}
	}

	/**
	 * The narrower parameter type makes callers use this class's interface, and the superclass
	 * setter does the work.
	 */
	public void setOnRefreshListner(OnRefreshListner listener) {
		super.setOnRefreshListner(listener);
	}

	public void setOnAddFootListener(OnAddFootListener listener) {
		super.setOnAddFootListener(listener);
	}

	public void setOnFootLoadingListener(OnFootLoadingListener listener) {
		super.setOnFootLoadingListener(listener);
	}
}
