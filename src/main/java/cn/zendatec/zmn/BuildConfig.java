package cn.zendatec.zmn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cn.zendatec.zmn";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2110120012;
  public static final String VERSION_NAME = "2.28.001.003";
}
