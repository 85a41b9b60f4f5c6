package com.dradalio.xiaoxin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
