/*
 * Swaps the top icon of six section labels on InteractionActivity between a red and a plain
 * drawable as broadcasts arrive. The activity builds one instance in onCreate, registers it for
 * twelve actions and unregisters it in onDestroy. In between, this receiver writes straight into
 * the activity's package-private TextView fields. Each section has a pair of actions: the bare
 * name shows the red icon, and the same name ending in "cancel" puts the plain icon back. The
 * activity's click handler also restores the plain icon on the same labels, so both classes change
 * the same six views.
 */
package com.dradalio.xiaoxin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.dradalio.xiaoxin.R;

public class InteractionActivity$XXReceiver extends BroadcastReceiver {
    /**
     * The activity whose labels are updated. The activity bounds this receiver's life by
     * registering it in onCreate and unregistering it in onDestroy.
     */
    final InteractionActivity activity;

    public InteractionActivity$XXReceiver(InteractionActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Runs on the main thread because the activity registers without a Handler, so changing views
     * here is allowed. The labels are looked up later in the same onCreate call, which finishes
     * before any broadcast can be delivered on that thread. Each if is tested separately, but the
     * twelve strings all differ, so at most one branch runs. An action outside the twelve leaves
     * every label unchanged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // equals is called on this value, so it must be non-null; the activity's filters match
        // only intents carrying one of the twelve actions.
        String action = intent.getAction();
        // The xxnotice pair drives xxNewsText. The drawable goes in the top slot, and start, end
        // and bottom are set to null, which clears any icon there.
        if (action.equals("com.csbjstx.service.xxnotice")) {
            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.ic_xxbus_red);
            // The relative setter sizes the drawable to its intrinsic bounds itself. The plain
            // setter on the other path draws with whatever bounds the drawable already has.
            if (Build.VERSION.SDK_INT >= 17) {
                this.activity.xxNewsText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
            } else {
                // A freshly loaded drawable has empty bounds, so without this the plain setter
                // would draw nothing. Drawable bounds are in pixels, so 53 by 53 is a fixed pixel
                // size whatever the screen density.
                drawable.setBounds(0, 0, 53, 53);
                this.activity.xxNewsText.setCompoundDrawables(null, drawable, null, null);
            }
        }
        // Loads the plain icon into the same label, undoing the red icon set above. If the plain
        // icon already shows, it is simply loaded again.
        if (action.equals("com.csbjstx.service.xxnoticecancel")) {
            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.ic_xxbus);
            if (Build.VERSION.SDK_INT >= 17) {
                this.activity.xxNewsText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
            } else {
                drawable.setBounds(0, 0, 53, 53);
                this.activity.xxNewsText.setCompoundDrawables(null, drawable, null, null);
            }
        }
        // The school pair drives schoolNewsText with the same top-slot pattern.
        if (action.equals("com.csbjstx.service.school")) {
            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.ic_schbulletin_red);
            if (Build.VERSION.SDK_INT >= 17) {
                this.activity.schoolNewsText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
            } else {
                drawable.setBounds(0, 0, 53, 53);
                this.activity.schoolNewsText.setCompoundDrawables(null, drawable, null, null);
            }
        }
        if (action.equals("com.csbjstx.service.schoolcancel")) {
            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.ic_schbulletin);
            if (Build.VERSION.SDK_INT >= 17) {
                this.activity.schoolNewsText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
            } else {
                drawable.setBounds(0, 0, 53, 53);
                this.activity.schoolNewsText.setCompoundDrawables(null, drawable, null, null);
            }
        }
        // The clazzdt pair drives classTimeText.
        if (action.equals("com.csbjstx.service.clazzdt")) {
            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.ic_schooltime_red);
            if (Build.VERSION.SDK_INT >= 17) {
                this.activity.classTimeText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
            } else {
                drawable.setBounds(0, 0, 53, 53);
                this.activity.classTimeText.setCompoundDrawables(null, drawable, null, null);
            }
        }
        if (action.equals("com.csbjstx.service.clazzdtcancel")) {
            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.ic_schooltime);
            if (Build.VERSION.SDK_INT >= 17) {
                this.activity.classTimeText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
            } else {
                drawable.setBounds(0, 0, 53, 53);
                this.activity.classTimeText.setCompoundDrawables(null, drawable, null, null);
            }
        }
        // The clazznt pair drives clazzInfoText.
        if (action.equals("com.csbjstx.service.clazznt")) {
            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.ic_classbulletin_red);
            if (Build.VERSION.SDK_INT >= 17) {
                this.activity.clazzInfoText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
            } else {
                drawable.setBounds(0, 0, 53, 53);
                this.activity.clazzInfoText.setCompoundDrawables(null, drawable, null, null);
            }
        }
        if (action.equals("com.csbjstx.service.clazzntcancel")) {
            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.ic_classbulletin);
            if (Build.VERSION.SDK_INT >= 17) {
                this.activity.clazzInfoText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
            } else {
                drawable.setBounds(0, 0, 53, 53);
                this.activity.clazzInfoText.setCompoundDrawables(null, drawable, null, null);
            }
        }
        // The antilost pair drives antiLostText.
        if (action.equals("com.csbjstx.service.antilost")) {
            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.ic_antilost_red);
            if (Build.VERSION.SDK_INT >= 17) {
                this.activity.antiLostText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
            } else {
                drawable.setBounds(0, 0, 53, 53);
                this.activity.antiLostText.setCompoundDrawables(null, drawable, null, null);
            }
        }
        if (action.equals("com.csbjstx.service.antilostcancel")) {
            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.ic_antilost);
            if (Build.VERSION.SDK_INT >= 17) {
                this.activity.antiLostText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
            } else {
                drawable.setBounds(0, 0, 53, 53);
                this.activity.antiLostText.setCompoundDrawables(null, drawable, null, null);
            }
        }
        // The attendance pair drives attendanceText.
        if (action.equals("com.csbjstx.service.attendance")) {
            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.ic_attend_red);
            if (Build.VERSION.SDK_INT >= 17) {
                this.activity.attendanceText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
            } else {
                drawable.setBounds(0, 0, 53, 53);
                this.activity.attendanceText.setCompoundDrawables(null, drawable, null, null);
            }
        }
        if (action.equals("com.csbjstx.service.attendancecancel")) {
            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.ic_attend);
            if (Build.VERSION.SDK_INT >= 17) {
                this.activity.attendanceText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
            } else {
                drawable.setBounds(0, 0, 53, 53);
                this.activity.attendanceText.setCompoundDrawables(null, drawable, null, null);
            }
        }
    }
}
