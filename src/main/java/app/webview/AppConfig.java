/*
 * Compile-time constants giving the application id and marking a release build with debugging off.
 */
package app.webview;

public final class AppConfig {
    public static final String APPLICATION_ID = "com.example.webshell";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}
