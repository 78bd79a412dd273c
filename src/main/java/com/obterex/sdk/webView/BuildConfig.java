package com.obterex.sdk.webView;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "1.0.10-release";
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.webView";
  public static final String BUILD_TIME = "2022.10.10-17:37:54";
}
