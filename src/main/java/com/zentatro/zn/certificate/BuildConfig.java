package com.zentatro.zn.certificate;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zentatro.zn.certificate";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "1.0.25";
  public static final String HOST = "https://app-publisher.example";
  public static final String RES_HOST = "file:///android_asset/web/index.html";
  public static final int ENV_TYPE = 1;
}
