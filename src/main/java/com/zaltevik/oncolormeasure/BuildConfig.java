package com.zaltevik.oncolormeasure;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
