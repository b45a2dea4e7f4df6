/*
 * Events sent back from the web view: action completion with id, result and status; page start,
 * finish, progress and error; incoming messages split into url, scheme, host and query; fetched
 * HTML with its JS callback name; init completion; and opening or closing of extra windows.
 */
package com.galrorex.wellwebview;

public interface UnityCallbackListener
{
    void OnCallbackActionFinished(String actionID, String result, String status);
    void onPageStarted(String url);
    void onPageFinished(String url);
    void onMessageReceived(String url, String scheme, String host, String query);
    void OnGetHtmlCallback(boolean onlyBody, String jsCallback, String html);
    void OnFinishedInit();
    void OnPageProgressLoad(int progress);
    void OnMultipleWindowOpened();
    void OnMultipleWindowClosed();
    void onReceivedError(String url, int code);
}
