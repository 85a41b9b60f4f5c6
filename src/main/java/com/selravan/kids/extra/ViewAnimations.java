/*
 * Provides static helpers that play view animations: scale-and-fade entries, shrink and slide
 * exits, and a property-based rotation. The entry and exit methods use Android's view animation
 * framework with setFillAfter, which keeps the final frame drawn without moving the view.
 * rotateView instead changes the view's rotation property through the NineOldAndroids
 * ObjectAnimator.
 */
package com.selravan.kids.extra;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.selravan.kids.extra.chooseterminalgallery.ChooseTerminalGallery;
import com.selravan.kids.resideMenu.MenuItem;
import com.nineoldandroids.animation.ObjectAnimator;

public class ViewAnimations {

	public static void showWithAnimation(View view,float fromDegrees,float toDegrees){
		// Grows from nothing to full size around the view's centre.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setDuration(400);

		// Zero duration, pivoting on the bottom centre, so the view shows at toDegrees for the
		// whole entry instead of turning.
		RotateAnimation mRotateAnimation = new RotateAnimation(fromDegrees,toDegrees,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,1.0f);
        mRotateAnimation.setDuration(0);
        
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(0f, 1f);
        // The 1000 ms fade outlasts the 400 ms scale, so the view keeps brightening after it
        // reaches full size.
        mAlphaAnimation.setDuration(1000);

        // true makes the children share the overshoot interpolator, so the scale briefly passes
        // full size before settling.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new OvershootInterpolator());
        animationSet.setFillAfter(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(mAlphaAnimation);
        animationSet.addAnimation(mRotateAnimation);
        view.startAnimation(animationSet);
	}
	
	 public static void rotateView(View view,float fromDegrees,float toDegrees,long duration) { 
		 	// Changes the view's actual rotation property, so the new angle remains after the
		 	// animation ends, unlike the fill-after effects used elsewhere here.
		 	ObjectAnimator.ofFloat(view,"rotation",fromDegrees,toDegrees).setDuration(duration).start();
	 }
	 
	 public static void slideIn(View view,boolean isLeft) {
		 ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		 scaleAnimation.setDuration(400);
		 TranslateAnimation mTranslateAnimation = null;
		 if(isLeft) {
			 // Starts one view width to the left (to the right in the else branch) and one height
			 // above, then moves diagonally into place while growing.
			 mTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0);
		 } else {
			 mTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0);
		 }
		 mTranslateAnimation.setDuration(400);
		 
		 AnimationSet mAnimationSet = new AnimationSet(true);
		 mAnimationSet.setInterpolator(new OvershootInterpolator());
		 mAnimationSet.setFillAfter(true);
		 // The whole set waits 500 ms before it starts.
		 mAnimationSet.setStartOffset(500);
		 mAnimationSet.addAnimation(scaleAnimation);
		 mAnimationSet.addAnimation(mTranslateAnimation);
		 view.startAnimation(mAnimationSet);
	 }
	 
	 public static void animateMenuItems(MenuItem menuSet,MenuItem menuDelete,MenuItem menuGuard,MenuItem menuGet,ChooseTerminalGallery mChooseDeviceGallery) {
			// Starts each item's opening animation with zero delay, in this order.
			menuGet.startMenuOpenAnimation(0);  
		    menuGuard.startMenuOpenAnimation(0);
		    menuDelete.startMenuOpenAnimation(0);
		    menuSet.startMenuOpenAnimation(0);
	}

	public static void hideWithAnimation(View view, float fromDegrees, float toDegrees) {
		ScaleAnimation scal = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scal.setDuration(300);
        RotateAnimation mRotateAnimation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        mRotateAnimation.setDuration(0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setFillAfter(true);
        // Waits 400 ms, then shrinks to nothing over 300 ms while held at toDegrees by the
        // zero-duration rotation.
        animationSet.setStartOffset(400);
        animationSet.addAnimation(scal);
        animationSet.addAnimation(mRotateAnimation);
        animationSet.setAnimationListener(new ViewAnimationListener(view));
        view.startAnimation(animationSet);
	}
	 
	 public static void slideOut(View view,boolean isLeft) {
			TranslateAnimation mTranslateAnimation = null;
			if(isLeft) {
				 // Moves one width to the left (to the right in the else branch) and one height up
				 // from the view's current place.
				 mTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1);
			 } else {
				 mTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1);
			 }
			mTranslateAnimation.setDuration(300);
			mTranslateAnimation.setInterpolator(new AccelerateInterpolator());
			// Keeps the view drawn at its off-screen end point. Its layout position and visibility
			// are not changed.
			mTranslateAnimation.setFillAfter(true);
			view.startAnimation(mTranslateAnimation);
	 }
}
