/*
 * Declares the app's custom JPUSH_MESSAGE permission name as a string constant.
 */
package com.dradalio.xiaoxin;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dradalio.xiaoxin.permission.JPUSH_MESSAGE";
    }
}
