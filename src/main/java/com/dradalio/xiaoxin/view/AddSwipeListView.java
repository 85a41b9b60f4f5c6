/*
 * Lets the user drag a row sideways to reveal a fixed-width button strip on its right. The down
 * event records the start point and the row under it, and closes any other open row; a mostly
 * horizontal move beyond the touch slop is intercepted, and onTouchEvent then scrolls that row's
 * content and settles it open or closed on release.
 */
package com.dradalio.xiaoxin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可左滑的列表: 每行是"左边内容 + 右边宽 getRightViewWidth() 的按钮区"的横向布局,
 * 向左滑一行露出右边的按钮区, 松手时滑过一半就停在打开位置, 否则收回。同一时间只开一行。
 */
public class AddSwipeListView extends ListView {

	private int rightViewWidth;
	private int touchSlop;
	private float downX, downY;
	private boolean swiping = false;
	private View touchedView;
	private View openedView;

	public AddSwipeListView(Context context) {
		this(context, null);
	}

	public AddSwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public AddSwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 80 dp converted to pixels; at density 3 that is 240 px.
		rightViewWidth = (int) (80 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	// 右边按钮区的宽度(像素)
	public int getRightViewWidth() {
		return rightViewWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			int position = pointToPosition((int) downX, (int) downY);
			// Child indexes count from the first visible row, so the adapter position is shifted;
			// a touch outside any row gives null and disables swiping.
			touchedView = position == INVALID_POSITION ? null : getChildAt(position
					- getFirstVisiblePosition());
			if (openedView != null && openedView != touchedView) {
				openedView.scrollTo(0, 0);
				openedView = null;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalMove(ev)) {
			swiping = true;
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// && binds tighter than ||, so either an ongoing swipe or a new horizontal move takes this
		// branch.
		if (touchedView != null && (swiping || ev.getAction() == MotionEvent.ACTION_MOVE
				&& isHorizontalMove(ev))) {
			swiping = true;
			int start = touchedView == openedView ? rightViewWidth : 0;
			// With a 240 px strip: a closed row dragged 150 px left gives x = 150, past half
			// (120), so it opens on release; an open row dragged 200 px right gives 240 − 200 = 40
			// and closes.
			int x = (int) (start + downX - ev.getX());
			x = Math.max(0, Math.min(rightViewWidth, x));
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				touchedView.scrollTo(x, 0);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (x > rightViewWidth / 2) {
					touchedView.scrollTo(rightViewWidth, 0);
					openedView = touchedView;
				} else {
					touchedView.scrollTo(0, 0);
					openedView = null;
				}
				swiping = false;
				return true;
			default:
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	private boolean isHorizontalMove(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		return dx > touchSlop && dx > dy;
	}
}
