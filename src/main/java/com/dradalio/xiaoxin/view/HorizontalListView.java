/*
 * Lays adapter items from left to right and scrolls them by one offset, scrollX, clamped to the
 * range 0 to maxScrollX. Each onLayout recycles all children and walks item widths from index 0 to
 * find the first item reaching past scrollX, which it records as leftIndex. It then adds and
 * places items until the width is filled, and reaching the last item sets maxScrollX. The gesture
 * detector turns drags into scrollTo calls and taps into performItemClick. The observer resets or
 * re-lays the list when adapter data changes.
 */
package com.dradalio.xiaoxin.view;

import java.util.LinkedList;
import java.util.Queue;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向滚动的列表: 子项从左到右排开, 手指拖动滚动, 点中一项时调用 OnItemClickListener。
 * 只创建看得见的子项, 移出屏幕的子项回收再用。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/** 最左边那个子项在适配器中的位置 */
	private int leftIndex = 0;
	private int scrollX = 0;
	/**
	 * Starts unbounded because the end is known only once layout reaches the last item.
	 */
	private int maxScrollX = Integer.MAX_VALUE;
	/**
	 * Holds removed or measured item views so adapter.getView can reuse them as convertView.
	 */
	private final Queue<View> recycled = new LinkedList<View>();
	private final GestureDetector gestureDetector;
	/**
	 * Set by onChanged and consumed by the next onLayout.
	 */
	private boolean dataChanged = false;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, so scrollX grows and the
				// content moves left.
				scrollTo((int) (scrollX + distanceX));
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// Children are added in adapter order starting at leftIndex, so child i is
						// at position leftIndex + i.
						int position = leftIndex + i;
						performItemClick(child, position, adapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	private synchronized void reset() {
		leftIndex = 0;
		scrollX = 0;
		maxScrollX = Integer.MAX_VALUE;
		removeAllViewsInLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Views recycled for the old adapter may not fit the new one, so the queue is emptied.
		recycled.clear();
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** 滚动到让第 position 项出现在最左边(尽量) */
	@Override
	public void setSelection(int position) {
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return;
		}
		int x = 0;
		// Sums the widths of all earlier items; for example, widths 100 and 120 put item 2 at x =
		// 220, which scrollTo then clamps.
		for (int i = 0; i < position; i++) {
			x += measureWidth(i);
		}
		scrollTo(x);
	}

	private int measureWidth(int position) {
		// The view is created, measured and put back into the queue, so measuring adds no
		// children.
		View child = adapter.getView(position, recycled.poll(), this);
		measureChild(child);
		recycled.offer(child);
		return child.getMeasuredWidth();
	}

	private void scrollTo(int x) {
		// For example, with maxScrollX 300, scrollTo(-20) gives 0 and scrollTo(450) gives 300.
		scrollX = Math.max(0, Math.min(x, maxScrollX));
		requestLayout();
	}

	private void measureChild(View child) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			child.setLayoutParams(params);
		}
		// Before the first layout getHeight is 0, so the measured height is used; if both are 0,
		// the child is measured with no height limit.
		int height = getHeight() > 0 ? getHeight() : getMeasuredHeight();
		int heightSpec = height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// An unspecified width lets each item report its natural width.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 高度为 wrap_content 时取第一项的高度
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null
				&& adapter.getCount() > 0) {
			View child = adapter.getView(0, recycled.poll(), this);
			measureChild(child);
			recycled.offer(child);
			setMeasuredDimension(getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (dataChanged) {
			// A data change drops the old start position and end bound, since the item count and
			// widths may differ.
			dataChanged = false;
			leftIndex = 0;
			maxScrollX = Integer.MAX_VALUE;
			while (getChildCount() > 0) {
				recycled.offer(getChildAt(0));
				removeViewInLayout(getChildAt(0));
			}
		}
		// 所有可见子项都收回, 再从头排
		while (getChildCount() > 0) {
			recycled.offer(getChildAt(0));
			removeViewInLayout(getChildAt(0));
		}
		int width = getWidth();
		int x = 0;
		int index = 0;
		int count = adapter.getCount();
		// 跳过完全在左边看不见的子项
		while (index < count) {
			int w = measureWidth(index);
			// Stops at the first item whose right edge passes scrollX. For example, widths 100 and
			// 100 with scrollX 150 skip item 0 and start item 1 at x = 100, which is drawn at -50.
			if (x + w > scrollX) {
				break;
			}
			x += w;
			index++;
		}
		leftIndex = index;
		// Keeps adding items while the next one would start inside the visible width.
		while (index < count && x - scrollX < width) {
			View child = adapter.getView(index, recycled.poll(), this);
			measureChild(child);
			addViewInLayout(child, -1, child.getLayoutParams(), true);
			int childLeft = x - scrollX;
			child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
			index++;
		}
		if (index >= count) {
			// 最后一项已排到: 不再往右滚
			maxScrollX = Math.max(0, x - width);
			if (scrollX > maxScrollX) {
				scrollX = maxScrollX;
				// Posting defers the extra layout pass until this one has finished, so the clamped
				// offset gets laid out.
				post(new Runnable() {
					@Override
					public void run() {
						requestLayout();
					}
				});
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event even after children have handled it, so drags and taps
		// work over clickable items.
		handled |= gestureDetector.onTouchEvent(ev);
		return handled;
	}
}
