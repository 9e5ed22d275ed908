package com.lorlaro.mobile;

public final class BuildConfig {
    public static final boolean DEBUG = ${build.debug};
    public static final String APPLICATION_ID = "com.lorlaro.mobile";
    public static final String BUILD_TYPE = "${build.type}";
    public static final int VERSION_CODE = 60;
    public static final String VERSION_NAME = "2.3.9";
}
