package edu.lannerel.concept;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "edu.lannerel.bps";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "BPS";
  public static final int VERSION_CODE = 42;
  public static final String VERSION_NAME = "2.0.23";
}
