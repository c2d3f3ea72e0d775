package com.rallavel.common;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.rallavel.stainz";
  public static final String BUILD_TYPE = "Prod_Distro";
  public static final String FLAVOR = "stainz";
  public static final int VERSION_CODE = 231;
  public static final String VERSION_NAME = "";
}
