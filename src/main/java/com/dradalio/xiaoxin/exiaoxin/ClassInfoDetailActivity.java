package com.dradalio.xiaoxin.exiaoxin;

/**
 * 通知详情: ClazzInfoActivity 打开的界面(没有界面打开 ClazzInfoActivity, 这里只是一个空白界面)。
 */
public class ClassInfoDetailActivity extends ClassHomeworkDetailActivity {
}
