package com.evladex.remoteshot;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
