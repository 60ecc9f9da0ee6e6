package com.soldaren.wallpaper;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.soldaren.wallpaper";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qq";
  public static final int VERSION_CODE = 6005710;
  public static final String VERSION_NAME = "5.7.1.0";
  public static final String APP_NAME = "壁纸多多";
  public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
  public static final String UMENG_CHANNEL = "qq";
  public static final String UMENG_MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";
  public static final boolean LOG_DEBUG = false;
  public static final boolean enable_supprot_abi64 = false;
  public static final String release_date = "2022/7/28";
  public static final String package_name = "com.soldaren.wallpaper";
  public static final String product = "wallpaper";
  public static final boolean is_miit_pkg = false;
}
