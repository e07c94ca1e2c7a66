package com.elravan.chuanqing;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
