/*
 * Two-outcome callback that implementers supply: onGranted for success and onDenied for refusal.
 */
package app.webview;

public interface WebCallback {
    void onGranted();
    void onDenied();
}
