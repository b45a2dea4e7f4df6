package app.webview;

public interface WebCallback {
    void onShow();
    void onHide();
}
