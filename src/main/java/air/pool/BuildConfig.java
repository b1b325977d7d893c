package air.pool;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "air.en.ball.pool.e8.billiards.b2016.super";
  public static final String BUILD_TYPE = "release";
  // Fields from build type: release
  public static final int VERSION_CODE = 92000026;
  public static final String VERSION_NAME = "92.26";
  // Fields from product flavor: googleplay
  public static final boolean isApkCN = false ;
  public static final String chanName = "googleplay" ;
}
