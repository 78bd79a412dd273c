package com.obterex.sdk.bi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.bi";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "1.4.8.1";
  public static final String BUILD_TIME = "2022.11.11-17:17:30";
}
