package com.galrorex.wellwebview;

/**
 * Events reported from the web view plugin back to the Unity side.
 */
public interface UnityCallbackListener
{
    void OnCallbackActionFinished(String actionID, String actionStatus, String commandMessage);
    void onPageStarted(String url);
    void onPageFinished(String url);
    void onMessageReceived(String targer, String query, String webMessage, String actionID);
    void OnGetHtmlCallback(boolean isError, String html, String error);
    void OnFinishedInit();
    void OnPageProgressLoad(int progress);
    void OnMultipleWindowOpened();
    void OnMultipleWindowClosed();
    void onReceivedError(String url, int code);
}
