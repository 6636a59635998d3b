package com.talnenia.crossselling;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.chirm.connect";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "chirm";
}
