package com.dradalio.xiaoxin.widgettimes;

/**
 * 静音时段的时间滚轮(时间间隔界面声明了它, 没有用到它的成员)。
 */
public class SilenceTimeWheelMain {
}
