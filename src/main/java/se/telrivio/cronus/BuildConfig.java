package se.telrivio.cronus;

/**
 * Automatic generated BuildConfig.java
 */
public final class BuildConfig {
  // Fields from build type: release
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "se.telrivio.cronus";
  public static final String BUILD_TYPE = "release";
  public static final String DEBUG_PANEL_SERVER_ADDRESS = "";
  public static final int DEBUG_PANEL_SERVER_PORT = 7002;
  public static final String DEBUG_SERVER_ADDRESS = "";
  public static final int DEBUG_SERVER_PORT = 7002;
  public static final String LOG_VERSION_SUFFIX = "1_0";
  public static final int VERSION_CODE = 1145;
  public static final String VERSION_NAME = "4.0.1";
}
