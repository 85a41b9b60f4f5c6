package com.dradalio.xiaoxin.exiaoxin;

import android.app.Activity;

/**
 * 成为导师: PeopleNearActivity 打开的界面(没有界面打开附近的人, 这里只是一个空白界面)。
 */
public class BecomeTutorActivity extends Activity {
}
