package com.mivaro.mobile.life;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
