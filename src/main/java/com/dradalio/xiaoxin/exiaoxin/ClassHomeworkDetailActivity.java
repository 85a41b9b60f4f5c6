package com.dradalio.xiaoxin.exiaoxin;

import android.app.Activity;

/**
 * 作业详情: ClazzInfoActivity 打开的界面(没有界面打开 ClazzInfoActivity, 这里只是一个空白界面)。
 */
public class ClassHomeworkDetailActivity extends Activity {
}
