/*
 * Fades a Button out or in with an AlphaAnimation. Each instance keeps one hide and one show
 * animation, and a new request cancels the previous animation of the same kind before starting its
 * replacement.
 */
package com.dradalio.xiaoxin.util;

import android.view.animation.AlphaAnimation;
import android.widget.Button;

public class AlphaAnimationUtils {
	private AlphaAnimation mHideAnimation = null;
	private AlphaAnimation mShowAnimation = null;
	
	
	public AlphaAnimationUtils() { };
	
	/** 
	 * 设置隐藏动画 
	 *  
	 * @param duration 动画执行时间 
	 */  
	public void setHideAnimation( Button v,int duration) {  
		// A null view or a negative duration is ignored silently; a duration of zero is accepted
		// and fades at once.
		if (null == v || duration < 0) {  
			return;  
		}  
	  
		if (null != mHideAnimation) {  
			mHideAnimation.cancel();  
		}  
	  
		mHideAnimation = new AlphaAnimation(1.0f, 0.0f);  
		mHideAnimation.setDuration(duration);  
		//动画结束后保留状态  
		mHideAnimation.setFillAfter(true);  
	  
		v.startAnimation(mHideAnimation);  
	} 
	  
	/** 
	 * 设置显示动画 
	 *  
	 * @param duration 动画执行时间 
	 */  
	public void setShowAnimation( Button v,int duration) {  
		if (null == v || duration < 0) {  
			return;  
		}  
	  
		if (null != mShowAnimation) {  
			mShowAnimation.cancel();  
		}  
	  
		// Same guard and cancel-then-replace steps as the hide case, but alpha rises from 0.0 to
		// 1.0, and fill-after keeps the view fully visible afterward.
		mShowAnimation = new AlphaAnimation(0.0f, 1.0f);  
		mShowAnimation.setDuration(duration);  
		//动画结束后保留状态  
		mShowAnimation.setFillAfter(true);  
	  
		v.startAnimation(mShowAnimation);  
	}  
}
