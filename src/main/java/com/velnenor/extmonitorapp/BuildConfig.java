package com.velnenor.extmonitorapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.velnenor.extmonitorapp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10485780;
  public static final String VERSION_NAME = "5.0.A.0.20";
}
