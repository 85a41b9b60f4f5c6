/*
 * List whose rows can be dragged left to reveal a right-side button. onInterceptTouchEvent records
 * the down point and the row under it, and closes any other open row. onTouchEvent then decides
 * whether the drag is a horizontal swipe, scrolls the row with the finger, and on release snaps it
 * fully open or closed. currentView holds the one open row; deleteItem scrolls a row back and
 * clears that field if it was the open one.
 */
package com.dradalio.xiaoxin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

/**
 * 可左滑露出右侧按钮(删除)的列表。每一行是横向排列的两部分: 左边占满列表宽度, 右边宽
 * getRightViewWidth(); 左滑时整行向左滚动露出右边。
 * 在下拉刷新的头部之外还有一个空的头部, 所以第一行数据在位置 2。
 */
public class SwipeListView extends CustomListView {

	// 右侧按钮的宽度(dp)
	private static final int RIGHT_WIDTH_DP = 80;
	/**
	 * Button width in pixels, computed once from RIGHT_WIDTH_DP and the screen density.
	 */
	private int rightViewWidth;
	private float downX, downY;
	private boolean swiping = false;
	private View touchView;
	private View currentView;

	public SwipeListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Converts dp to px with rounding: at density 1.5, 80 dp gives 120 + 0.5, which truncates
		// to 120.
		rightViewWidth = (int) (RIGHT_WIDTH_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		View spacer = new View(context);
		spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// A zero-height, non-selectable header is added in every constructor; because it takes a
		// list position, adapters and click handlers must allow for the extra offset.
		addHeaderView(spacer, null, false);
	}

	/** 右侧按钮的宽度(像素), 适配器用它设置每行右边的宽度 */
	public int getRightViewWidth() {
		return rightViewWidth;
	}

	/** 当前露出右侧按钮的行, 没有时为 null */
	public View getCurrentView() {
		return currentView;
	}

	/** 收回这一行的右侧按钮(删除它之前调用) */
	public void deleteItem(View view) {
		if (view != null) {
			view.scrollTo(0, 0);
		}
		if (view == currentView) {
			currentView = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			int position = pointToPosition((int) downX, (int) downY);
			// pointToPosition returns a list position, but getChildAt needs an index among the
			// visible children, hence subtracting the first visible position.
			touchView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			// 按在别的行上时先收回已露出的行
			if (currentView != null && currentView != touchView) {
				deleteItem(currentView);
			}
		}
		// Interception itself stays with the superclass; this override only records where the
		// gesture began.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Swipe handling runs only when ACTION_DOWN hit a row; every other touch goes straight to
		// the superclass.
		if (touchView != null && touchView.getScrollX() >= 0) {
			float dx = ev.getX() - downX;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// A drag becomes a swipe once it is more than 20 px horizontally and more
				// horizontal than vertical; the flag then stays set until release.
				if (!swiping && Math.abs(dx) > 20 && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					swiping = true;
				}
				if (swiping) {
					// An open row starts from fully scrolled, so dragging right closes it, and the
					// clamp keeps scrollX between 0 and the button width. With width 120: a closed
					// row dragged left 50 px has dx -50 and scrolls to 50; an open row dragged
					// right 50 px scrolls to 70.
					int base = touchView == currentView ? rightViewWidth : 0;
					int x = (int) Math.max(0, Math.min(rightViewWidth, base - dx));
					touchView.scrollTo(x, 0);
					// Consuming the move keeps the list from scrolling vertically while a row is
					// being swiped.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					swiping = false;
					// Past the halfway point the row snaps open and becomes the open row;
					// otherwise it snaps shut.
					if (touchView.getScrollX() > rightViewWidth / 2) {
						touchView.scrollTo(rightViewWidth, 0);
						currentView = touchView;
					} else {
						deleteItem(touchView);
					}
					// A copy of the event, marked CANCEL, is handed to the superclass so it drops
					// its pressed state and fires no item click for this gesture; the copy is
					// recycled afterwards.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
