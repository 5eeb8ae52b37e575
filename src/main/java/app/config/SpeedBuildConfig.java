/*
 * Compile-time constants marking this build as a non-debug release build.
 */
package app.config;

public final class SpeedBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obrevex.speedlib";
  public static final String BUILD_TYPE = "release";
}
