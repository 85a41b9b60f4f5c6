/*
 * Shows eight tappable sections and opens a separate screen for whichever one is tapped. onCreate
 * sets the layout and then runs BaseActivity's hooks: findViewById looks up every container and
 * label and attaches this activity as click listener, and initView does nothing. Six labels are
 * package-private so the XXReceiver registered in onCreate can turn their top icon red. Tapping
 * one of those sections puts the plain icon back, cancels the app's notifications and starts that
 * section's screen. Four sections first check the stored user type and show a message instead when
 * it is "1".
 */
package com.dradalio.xiaoxin.fragment;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.exiaoxin.AntiLostActivity;
import com.dradalio.xiaoxin.exiaoxin.AttendanceActivity;
import com.dradalio.xiaoxin.exiaoxin.ClassTimeActivity;
import com.dradalio.xiaoxin.exiaoxin.ClazzInfoActivity;
import com.dradalio.xiaoxin.exiaoxin.OnlineLearningActivity;
import com.dradalio.xiaoxin.exiaoxin.SchoolNewsActivity;
import com.dradalio.xiaoxin.exiaoxin.XxnewsActivity;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.UserPrefs;

public class InteractionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One tappable container per section. Each is wired to onClick in findViewById and told apart
     * there by its view id.
     */
    private LinearLayout xxNewsLayout, schoolNewsLayout,
            classTimeLayout, clazzInfoLayout,
            findLayout, antiLostLayout, attendanceLayout,
            onlineLearningLayout;
    /**
     * Package-private so XXReceiver can swap their top icons. They are null until findViewById
     * runs.
     */
    TextView xxNewsText,
            schoolNewsText, classTimeText, clazzInfoText, antiLostText, attendanceText;
    private TextView findText,
            onlineLearningText;
    /**
     * The single receiver instance. It is non-null only between registration in onCreate and
     * unregistration in onDestroy. The null checks at both ends prevent registering twice or
     * unregistering one that was never registered.
     */
    private InteractionActivity$XXReceiver receiver = null;

    /**
     * Overrides BaseActivity's no-argument hook; the casts below still call the platform's
     * findViewById(int). It must run after setContentView, because before that every lookup
     * returns null and the setOnClickListener calls below would throw.
     */
    @Override
    protected void findViewById() {
        xxNewsLayout = (LinearLayout) findViewById(R.id.xxnews_layout);
        schoolNewsLayout = (LinearLayout) findViewById(R.id.school_news_layout);
        classTimeLayout = (LinearLayout) findViewById(R.id.class_time_layout);
        clazzInfoLayout = (LinearLayout) findViewById(R.id.clazz_info_layout);
        findLayout = (LinearLayout) findViewById(R.id.find_layout);
        antiLostLayout = (LinearLayout) findViewById(R.id.anti_lost_layout);
        attendanceLayout = (LinearLayout) findViewById(R.id.attendance_layout);
        onlineLearningLayout = (LinearLayout) findViewById(R.id.online_learning_layout);
        xxNewsText = (TextView) findViewById(R.id.xxnews_text);
        schoolNewsText = (TextView) findViewById(R.id.school_news_text);
        classTimeText = (TextView) findViewById(R.id.class_time_text);
        clazzInfoText = (TextView) findViewById(R.id.clazz_info_text);
        findText = (TextView) findViewById(R.id.find_text);
        antiLostText = (TextView) findViewById(R.id.anti_lost_text);
        attendanceText = (TextView) findViewById(R.id.attendance_text);
        onlineLearningText = (TextView) findViewById(R.id.online_learning_text);

        // All eight containers share this listener, and onClick switches on the clicked view's id.
        // The cases there must therefore use the layout ids, not the text ids.
        xxNewsLayout.setOnClickListener(this);
        schoolNewsLayout.setOnClickListener(this);
        classTimeLayout.setOnClickListener(this);
        clazzInfoLayout.setOnClickListener(this);
        findLayout.setOnClickListener(this);
        antiLostLayout.setOnClickListener(this);
        attendanceLayout.setOnClickListener(this);
        onlineLearningLayout.setOnClickListener(this);
    }

    /**
     * Each section with a badge follows the same order: reset its label to the plain icon, cancel
     * notifications, then start the target screen. The badge is therefore already cleared when the
     * user returns. Sections gated on user type skip all three steps when the type is "1", leaving
     * both the red icon and the notifications in place.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.class_time_layout:
                // getUserType() is dereferenced directly, so a user type must already be stored
                // when this section is tapped. For example, a stored "1" shows the message and
                // opens nothing; any other value, such as "2", goes on to open ClassTimeActivity.
                if (UserPrefs.getInstance(this).getUserType().equals("1")) {
                    DialogUtil.showMessage(InteractionActivity.this,
                            R.string.activity_not_support_parent);
                } else {
                    Drawable grayDrawable = getResources().getDrawable(
                            R.drawable.ic_schooltime);
                    // Same icon swap as XXReceiver: the relative setter sizes from intrinsic
                    // bounds, and the fallback sets bounds by hand before the plain setter.
                    if (Build.VERSION.SDK_INT >= 14) {
                        classTimeText
                                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                        null, grayDrawable, null, null);
                    } else {
                        // setBounds函数必须要加上，否则不会显示图片
                        grayDrawable.setBounds(0, 0, 53, 53);
                        classTimeText.setCompoundDrawables(null, grayDrawable,
                                null, null);
                    }
                    NotificationManager manager = (NotificationManager) InteractionActivity.this
                            .getSystemService(NOTIFICATION_SERVICE);
                    // cancelAll removes every notification this app has posted, not only the one
                    // for this section, yet only this section's label is reset. Other labels can
                    // therefore stay red with no notification left behind them.
                    manager.cancelAll();
                    Intent classTimeIntent = new Intent(InteractionActivity.this, ClassTimeActivity.class);
                    startActivity(classTimeIntent);
                }
                break;
            // No user-type check here, so every user can open the notice screen and clear its
            // badge.
            case R.id.xxnews_layout:
                Drawable grayNoticeDrawable = getResources().getDrawable(
                        R.drawable.ic_xxbus);
                if (Build.VERSION.SDK_INT >= 14) {
                    xxNewsText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            null, grayNoticeDrawable, null, null);
                } else {
                    // setBounds函数必须要加上，否则不会显示图片
                    grayNoticeDrawable.setBounds(0, 0, 50, 50);
                    xxNewsText.setCompoundDrawables(null, grayNoticeDrawable,
                            null, null);
                }
                NotificationManager manager = (NotificationManager) InteractionActivity.this
                        .getSystemService(NOTIFICATION_SERVICE);
                manager.cancelAll();
                Intent xxNewsIntent = new Intent(InteractionActivity.this, XxnewsActivity.class);
                startActivity(xxNewsIntent);
                break;
            // Gated on user type like class time; a type of "1" leaves the school label red.
            case R.id.school_news_layout:
                if (UserPrefs.getInstance(this).getUserType().equals("1")) {
                    DialogUtil.showMessage(InteractionActivity.this,
                            R.string.activity_not_support_parent);
                } else {
                    Drawable grayNoticeDrawable1 = getResources().getDrawable(
                            R.drawable.ic_schbulletin);
                    if (Build.VERSION.SDK_INT >= 14) {
                        schoolNewsText
                                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                        null, grayNoticeDrawable1, null, null);
                    } else {
                        // setBounds函数必须要加上，否则不会显示图片
                        grayNoticeDrawable1.setBounds(0, 0, 53, 53);
                        schoolNewsText.setCompoundDrawables(null,
                                grayNoticeDrawable1, null, null);
                    }
                    NotificationManager manager1 = (NotificationManager) InteractionActivity.this
                            .getSystemService(NOTIFICATION_SERVICE);
                    manager1.cancelAll();
                    Intent schoolNews = new Intent(InteractionActivity.this, SchoolNewsActivity.class);
                    startActivity(schoolNews);
                }
                break;
            // Same gate and reset order as the two sections above, applied to clazzInfoText.
            case R.id.clazz_info_layout:
                if (UserPrefs.getInstance(this).getUserType().equals("1")) {
                    DialogUtil.showMessage(InteractionActivity.this,
                            R.string.activity_not_support_parent);
                } else {
                    Drawable grayNotificationDrawable = getResources()
                            .getDrawable(R.drawable.ic_classbulletin);
                    if (Build.VERSION.SDK_INT >= 14) {
                        clazzInfoText
                                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                        null, grayNotificationDrawable, null,
                                        null);
                    } else {
                        grayNotificationDrawable.setBounds(0, 0, 53, 53);
                        clazzInfoText
                                .setCompoundDrawables(null,
                                        grayNotificationDrawable, null, null);
                    }
                    NotificationManager manager2 = (NotificationManager) InteractionActivity.this
                            .getSystemService(NOTIFICATION_SERVICE);
                    manager2.cancelAll();
                    Intent clazzInfo = new Intent(InteractionActivity.this, ClazzInfoActivity.class);
                    startActivity(clazzInfo);
                }
                break;
            // FindActivity is not imported, so it resolves to this package. No badge or
            // notification handling here.
            case R.id.find_layout:
                Intent findIntent = new Intent(InteractionActivity.this, FindActivity.class);
                startActivity(findIntent);
                break;
            // Like the notice section, anti-lost is open to every user type.
            case R.id.anti_lost_layout:
                Drawable grayLostDrawable = getResources().getDrawable(
                        R.drawable.ic_antilost);
                if (Build.VERSION.SDK_INT >= 14) {
                    antiLostText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            null, grayLostDrawable, null, null);
                } else {
                    // setBounds函数必须要加上，否则不会显示图片
                    grayLostDrawable.setBounds(0, 0, 53, 53);
                    antiLostText.setCompoundDrawables(null, grayLostDrawable,
                            null, null);
                }
                NotificationManager manager3 = (NotificationManager) InteractionActivity.this
                        .getSystemService(NOTIFICATION_SERVICE);
                manager3.cancelAll();
                Intent antiLost = new Intent(InteractionActivity.this, AntiLostActivity.class);
                startActivity(antiLost);
                break;
            // The fourth section gated on user type "1".
            case R.id.attendance_layout:
                if (UserPrefs.getInstance(this).getUserType().equals("1")) {
                    DialogUtil.showMessage(InteractionActivity.this,
                            R.string.activity_not_support_parent);
                } else {
                    Drawable grayAttendanceDrawable = getResources()
                            .getDrawable(R.drawable.ic_attend);
                    if (Build.VERSION.SDK_INT >= 14) {
                        attendanceText
                                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                        null, grayAttendanceDrawable, null,
                                        null);
                    } else {
                        grayAttendanceDrawable.setBounds(0, 0, 53, 53);
                        attendanceText
                                .setCompoundDrawables(null,
                                        grayAttendanceDrawable, null, null);
                    }
                    NotificationManager manager4 = (NotificationManager) InteractionActivity.this
                            .getSystemService(NOTIFICATION_SERVICE);
                    manager4.cancelAll();
                    Intent attendance = new Intent(InteractionActivity.this, AttendanceActivity.class);
                    startActivity(attendance);
                }
                break;
            // Online learning has no badge, so nothing is reset or cancelled before it opens.
            case R.id.online_learning_layout:
                Intent onlineLearning = new Intent(InteractionActivity.this, OnlineLearningActivity.class);
                startActivity(onlineLearning);
                break;
            // Only the eight containers are given this listener, so this branch runs only if
            // another view is handed to it.
            default:
                break;
        }
    }

    /**
     * Empty override of BaseActivity's hook. onCreate still calls it after findViewById, so setup
     * added here can rely on every view already being looked up.
     */
    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        // Must come before findViewById(), which looks up views inside this layout.
        setContentView(R.layout.activity_interaction);

        // One filter per action, each matching a branch in XXReceiver.onReceive. A new section
        // needs a filter here, a registration below and a branch there.
        IntentFilter filter_xxnotice = new IntentFilter("com.csbjstx.service.xxnotice");
        IntentFilter filter_clazznt = new IntentFilter("com.csbjstx.service.clazznt");
        IntentFilter filter_clazzntcancel = new IntentFilter("com.csbjstx.service.clazzntcancel");
        IntentFilter filter_xxnoticecancel = new IntentFilter("com.csbjstx.service.xxnoticecancel");
        IntentFilter filter_clazzdt = new IntentFilter("com.csbjstx.service.clazzdt");
        IntentFilter filter_clazzdtcancel = new IntentFilter("com.csbjstx.service.clazzdtcancel");
        IntentFilter filter_school = new IntentFilter("com.csbjstx.service.school");
        IntentFilter filter_schoolcancel = new IntentFilter("com.csbjstx.service.schoolcancel");
        IntentFilter filter_antilost = new IntentFilter("com.csbjstx.service.antilost");
        IntentFilter filter_antilostcancel = new IntentFilter("com.csbjstx.service.antilostcancel");
        IntentFilter filter_attendance = new IntentFilter("com.csbjstx.service.attendance");
        IntentFilter filter_attendancecancel = new IntentFilter("com.csbjstx.service.attendancecancel");
        // Registering the same receiver object with several filters adds each filter to one
        // registration, so one unregisterReceiver call in onDestroy removes all twelve.
        // Registering before the labels are looked up does no harm, because broadcasts are
        // delivered on the main thread only after onCreate returns.
        if (receiver == null) {
            receiver = new InteractionActivity$XXReceiver(InteractionActivity.this);
            this.registerReceiver(receiver, filter_xxnotice);
            this.registerReceiver(receiver, filter_clazznt);
            this.registerReceiver(receiver, filter_clazzntcancel);
            this.registerReceiver(receiver, filter_xxnoticecancel);
            this.registerReceiver(receiver, filter_clazzdt);
            this.registerReceiver(receiver, filter_clazzdtcancel);
            this.registerReceiver(receiver, filter_school);
            this.registerReceiver(receiver, filter_schoolcancel);
            this.registerReceiver(receiver, filter_antilost);
            this.registerReceiver(receiver, filter_antilostcancel);
            this.registerReceiver(receiver, filter_attendance);
            this.registerReceiver(receiver, filter_attendancecancel);
        }
        findViewById();
        initView();
    }

    /**
     * Clearing the reference after unregistering means a repeated call skips unregisterReceiver
     * instead of passing a receiver that is no longer registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            this.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
