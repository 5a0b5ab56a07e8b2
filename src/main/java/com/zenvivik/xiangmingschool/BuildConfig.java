package com.zenvivik.xiangmingschool;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
