/*
 * Fixed build constants for a release build: debug off, the application id, build type, an empty
 * flavor, and the version code and name.
 */
package com.caldetec.android.sportshappy;

public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sports.android.xlht";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "6.0.10";
}
