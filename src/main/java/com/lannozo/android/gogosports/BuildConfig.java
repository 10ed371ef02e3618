package com.lannozo.android.gogosports;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
