package com.cc.chuchuang;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String API_BASE = "https://chat.example";
    public static final String SOCKET_BASE = "https://chat.example";
    public static final String APPLICATION_ID = "com.cc.chuchuang";
    public static final String VERSION_NAME = "1.0.0";
    public static final int VERSION_CODE = 1;
}
