package com.prirero.android;

public final class BuildConfig {
  public static final String BUILD_TYPE = "release";
  public static final String FILE_PROVIDER_AUTHORITY = "com.prirero.tta.fileprovider";
  public static final String DS_SERVER_URL = "";
  public static final String IDS_SERVER_URL = "";
  public static final String WIKITUDE_LICENSE = "";
  public static final String BUILD_ISO8610_DATE_TIME = "2018-08-16T22:07:59Z";
  public static final String BRANDING_CODE = "tta";
  public static final String LAST_BRANCH_COMMIT = "2696f60";
  public static final String BRANCH = "master";
  public static final String SOURCE_VERSION = "1.34.9";
  public static final String SEM_VERSION = "1.34.9+1";
  public static final boolean V8_ENABLED = false;
  public static final String OS = "android";
  public static final boolean APP_LOGS_ENABLED = false;
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prirero.tta";
  public static final String FLAVOR = "casual";
  public static final int VERSION_CODE = 1340901;
  public static final String VERSION_NAME = "1.34.9+1";
}
