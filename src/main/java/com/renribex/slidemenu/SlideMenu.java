/*
 * Lays out three children: the menus are pinned at the left and right edges at 80% of the width,
 * and the content is shifted by mOffset. open, close and touch handling all go through slideTo,
 * which either jumps or animates the offset with a ValueAnimator. Each offset step runs setOffset
 * to toggle menu visibility, request layout and report progress, and setState reports the final
 * state. Children must be given through the three setters, because measure and layout look only at
 * those fields.
 */
package com.renribex.slidemenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 两侧滑动菜单: 中间是内容, 左边是主菜单 (primary), 右边是副菜单 (secondary)。
 * 打开一侧菜单时内容向另一侧移开, 露出菜单; 菜单打开时点内容关闭菜单。
 * 状态: STATE_CLOSE 1, STATE_OPEN_LEFT 2 (左菜单打开), STATE_OPEN_RIGHT 4 (右菜单打开), STATE_SCROLL 16 (动画中)。
 */
public class SlideMenu extends ViewGroup {

	public static final int STATE_CLOSE = 1;
	public static final int STATE_OPEN_LEFT = 2;
	public static final int STATE_OPEN_RIGHT = 4;
	public static final int STATE_SCROLL = 16;

	/** 菜单占的宽度 (与本控件宽度之比) */
	private static final float MENU_WIDTH_PERCENT = 0.8f;
	/**
	 * Slide animation length in milliseconds.
	 */
	private static final int ANIMATION_DURATION = 250;

	private View mContent;
	private View mPrimaryMenu;
	private View mSecondaryMenu;

	/** 内容的横向偏移: 正为向右 (露出左菜单), 负为向左 (露出右菜单) */
	private int mOffset = 0;
	private int mState = STATE_CLOSE;
	/**
	 * The running slide, if any; it is cancelled before a new slide starts so two animators never
	 * drive the offset at once.
	 */
	private ValueAnimator mAnimator;
	private OnSlideStateChangeListener mListener;

	public SlideMenu(Context context) {
		super(context);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnSlideStateChangeListener {
		void onSlideStateChange(int slideState);

		void onSlideOffsetChange(float offsetPercent);
	}

	public void setOnSlideStateChangeListener(OnSlideStateChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Replaces any earlier content; it is appended last, so it draws over both menus.
	 */
	public void setContent(View view) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = view;
		addView(view);
	}

	public void setPrimaryMenu(View view) {
		if (mPrimaryMenu != null) {
			removeView(mPrimaryMenu);
		}
		mPrimaryMenu = view;
		// Visibility follows the current offset, so a menu set while the other side is open stays
		// hidden.
		view.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
		// Index 0 puts the menu below the content in drawing order; the content covers it until it
		// is moved aside.
		addView(view, 0);
	}

	public void setSecondaryMenu(View view) {
		if (mSecondaryMenu != null) {
			removeView(mSecondaryMenu);
		}
		mSecondaryMenu = view;
		view.setVisibility(mOffset < 0 ? VISIBLE : INVISIBLE);
		addView(view, 0);
	}

	public boolean isOpen() {
		return mState == STATE_OPEN_LEFT || mState == STATE_OPEN_RIGHT;
	}

	/**
	 * 打开菜单。isSlideLeft 为 true 时内容向左移开, 打开右边的副菜单; 否则打开左边的主菜单。
	 */
	public void open(boolean isSlideLeft, boolean isAnimated) {
		int menuWidth = getMenuWidth();
		// Example: a 500 px wide view gives menuWidth 400, so opening the right menu targets
		// offset -400 and the left menu +400.
		int target = isSlideLeft ? -menuWidth : menuWidth;
		slideTo(target, isSlideLeft ? STATE_OPEN_RIGHT : STATE_OPEN_LEFT, isAnimated);
	}

	public void close(boolean isAnimated) {
		slideTo(0, STATE_CLOSE, isAnimated);
	}

	/**
	 * This is 0 before the first layout, when getWidth is still 0, so open called then jumps to
	 * offset 0 with no animation.
	 */
	private int getMenuWidth() {
		return (int) (getWidth() * MENU_WIDTH_PERCENT);
	}

	private void slideTo(final int target, final int endState, boolean isAnimated) {
		if (mAnimator != null) {
			// Cancelling fires onAnimationCancel and then onAnimationEnd on the old animator; its
			// cancelled flag keeps it from applying its own target and end state.
			mAnimator.cancel();
			mAnimator = null;
		}
		// No animation when already at the target, e.g. close while closed; the listener still
		// hears the state only if it changes.
		if (!isAnimated || target == mOffset) {
			setOffset(target);
			setState(endState);
			return;
		}
		// STATE_SCROLL makes isOpen false during the slide, so touches are not intercepted while
		// the content moves.
		setState(STATE_SCROLL);
		// Starts from the current offset, so a slide interrupted midway continues from where it
		// stopped.
		mAnimator = ValueAnimator.ofInt(mOffset, target);
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			// Each slideTo makes a new listener, so one slide's cancel cannot block a later
			// slide's end.
			private boolean cancelled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					// Applies the exact target after the last frame, then reports the final state.
					setOffset(target);
					setState(endState);
				}
			}
		});
		mAnimator.start();
	}

	private void setOffset(int offset) {
		mOffset = offset;
		if (mPrimaryMenu != null) {
			mPrimaryMenu.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
		}
		if (mSecondaryMenu != null) {
			mSecondaryMenu.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
		}
		// onLayout reads mOffset to move the content; the menus keep their positions.
		requestLayout();
		int menuWidth = getMenuWidth();
		if (mListener != null) {
			// Progress is offset over menu width: -400 of 400 gives -1.0 for a fully open right
			// menu, 200 gives 0.5; a zero width reports 0 instead of dividing.
			mListener.onSlideOffsetChange(menuWidth == 0 ? 0 : (float) offset / menuWidth);
		}
	}

	private void setState(int state) {
		// Repeated states are dropped, so the listener hears each change once.
		if (mState != state) {
			mState = state;
			if (mListener != null) {
				mListener.onSlideStateChange(state);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 菜单打开时, 点在内容上的触摸由本控件处理 (关闭菜单), 不交给内容
		return isOpen() && mContent != null && ev.getX() >= mContent.getLeft() && ev.getX() < mContent.getRight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While open, every event reaching here is consumed; only ACTION_UP closes, so a tap on
		// the exposed content closes the menu with animation.
		if (isOpen()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				close(true);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the spec sizes whatever the mode, so with WRAP_CONTENT the view fills the size its
		// parent offers.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Same 80% width as getMenuWidth and onLayout, computed from the spec because getWidth is
		// not valid during measure.
		int menuWidth = (int) (width * MENU_WIDTH_PERCENT);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
		if (mPrimaryMenu != null) {
			mPrimaryMenu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), heightSpec);
		}
		if (mSecondaryMenu != null) {
			mSecondaryMenu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menuWidth = (int) (width * MENU_WIDTH_PERCENT);
		if (mPrimaryMenu != null) {
			// For width 500 the left menu spans 0 to 400 and the right menu 100 to 500.
			mPrimaryMenu.layout(0, 0, menuWidth, height);
		}
		if (mSecondaryMenu != null) {
			mSecondaryMenu.layout(width - menuWidth, 0, width, height);
		}
		if (mContent != null) {
			// Content keeps the full width shifted by mOffset; at +400 it spans 400 to 900,
			// leaving the left 400 px of the menu exposed.
			mContent.layout(mOffset, 0, mOffset + width, height);
		}
	}
}
