/*
 * Draws a tab strip for a ViewPager. setViewPager must come first, since notifyDataSetChanged
 * reads the pager's adapter to build one equal-width text tab per page. The page listener stores
 * the current position and scroll offset, which onDraw uses to slide the indicator between tabs,
 * and on selection it recolours the tabs and sets the user-visible hint of the fragments list.
 * Style setters only change colours or the indicator height and redraw.
 */
package com.dradalio.xiaoxin.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 顶部标签条：每页一个等宽的标签，点标签翻到那一页；选中的标签下画一条指示线，标签之间画分隔线。
 * 翻页时把可见性告诉 addFragmentsLsit 给的碎片（选中的可见，其余不可见），懒加载的碎片据此加载。
 */
public class ConsumingPagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	/**
	 * Starts empty so onPageSelected works before addFragmentsLsit is called; entry i is paired
	 * with page i.
	 */
	private List<? extends Fragment> fragments = new ArrayList<Fragment>();
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private int indicatorHeight;
	private int indicatorColor = 0xFF1E90FF;
	private int dividerColor = 0x1A000000;
	private int selectedTextColor = 0xFF1E90FF;
	private int textColor = 0xFF666666;
	private final Paint rectPaint = new Paint();
	private final Paint dividerPaint = new Paint();

	public ConsumingPagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public ConsumingPagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ConsumingPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fill-viewport stretches the container to the strip's width so the weighted tabs share
		// it; setWillNotDraw(false) lets onDraw run on this scroll view.
		setFillViewport(true);
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(1);
	}

	/** 绑定 ViewPager，按它的适配器标题生成标签 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// setOnPageChangeListener replaces any listener the pager already had.
		pager.setOnPageChangeListener(new PageListener());
		currentPosition = pager.getCurrentItem();
		notifyDataSetChanged();
	}

	/** 各页的碎片，翻页时更新它们的可见性 */
	public void addFragmentsLsit(List<? extends Fragment> fragments) {
		this.fragments = fragments;
	}

	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		// The container is re-added only if something removed it from the scroll view.
		if (getChildCount() == 0) {
			addView(tabsContainer);
		}
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = pager.getAdapter().getPageTitle(i);
			addTab(i, title == null ? "" : title.toString());
		}
		updateTabStyles();
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		// Width 0 with weight 1 gives every tab an equal share of the row.
		tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(i == currentPosition ? selectedTextColor : textColor);
		}
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setIndicatorColorResource(int resId) {
		this.indicatorColor = getResources().getColor(resId);
		// The selected tab's text follows the indicator colour.
		this.selectedTextColor = indicatorColor;
		updateTabStyles();
		invalidate();
	}

	public void setDividerColorResource(int resId) {
		this.dividerColor = getResources().getColor(resId);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int tabCount = tabsContainer.getChildCount();
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();
		// 指示线：在当前标签与下一个标签之间按翻页偏移插值
		View currentTab = tabsContainer.getChildAt(currentPosition);
		if (currentTab == null) {
			return;
		}
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Example: current tab spans 0–200 and the next 200–400; offset 0.25 gives a line from 50
		// to 250. The last tab has no next one, so it is never interpolated.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
		dividerPaint.setColor(dividerColor);
		// Dividers sit on the right edge of every tab but the last, inset a quarter of the height
		// top and bottom; at height 48 they run from 12 to 36.
		int pad = height / 4;
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), pad, tab.getRight(), height - pad, dividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the left page of the pair in view, so position plus offset places the
			// indicator mid-swipe.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			currentPositionOffset = 0f;
			updateTabStyles();
			// Every other fragment is told it is hidden before the selected one is told it is
			// visible; a page index beyond the list is skipped.
			for (int i = 0; i < fragments.size(); i++) {
				if (i != position) {
					fragments.get(i).setUserVisibleHint(false);
				}
			}
			if (position < fragments.size()) {
				fragments.get(position).setUserVisibleHint(true);
			}
			invalidate();
		}
	}
}
