package com.evvavik.dev;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.evvavik.CBT_EvvaVik";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "CBT_EvvaVik";
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "1.0.3 (2019.01.08.1801)";
}
