/*
 * Holds compile-time constants for the build: host domains, package names, version and channel
 * identifiers, and keys. UrlConfig reads domain and appCode to build its base URLs, and
 * ScreenRecorder uses packageName in its video folder path.
 */
package app.config;

public final class AppConfig {
    public static final String domain = "mainsite.example";
    public static final boolean debug = false;
    public static final String packageName = "com.example.gamebox";
    public static final String flavor = "shadow";
    public static final String appCode = "gamebox";
    public static final String versionName = "6.2.4190";
    /**
     * Equals the last dot-separated part of versionName.
     */
    public static final int versionCode = 4190;
    public static final String channelCode = "gamebox";
    public static final String appAlias = "playhub";
    public static final String secondaryDomain = "mirror.example";
    public static final String extPackageName = "com.example.gamebox.ext";
    public static final String testPackageName = "com.example.foza.test3";
    public static final String appKey = "ik6xl";
    public static final boolean enabled = true;
    public static final String appPackage = "com.example.gamebox";
    public static final String signatureHash = "0C7EF1C64A8197E04A8FEC3586069256";
}
