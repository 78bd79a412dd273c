package com.obterex.sdk.fp.account;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

  public static final String BUILD_TIME = "2022.08.10-19:57:15";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fp.account";
  public static final String SDK_VERSION = "1.4.3-release";
}
