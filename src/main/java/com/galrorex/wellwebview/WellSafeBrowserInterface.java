/*
 * Wraps a SafeBrowser and queues all of its work on the current Unity activity's UI thread.
 * CreateSafeBrowser builds and binds it once. Show launches it, or, if it does not exist yet, sets
 * Showing so creation shows it right away. A Show call made before creation therefore still takes
 * effect.
 */
package com.galrorex.wellwebview;

import app.webview.SafeBrowser;

import com.unity3d.player.UnityPlayer;

public class WellSafeBrowserInterface
{
    public SafeBrowser WellBrowser;
    /**
     * Set by Show when the browser does not exist yet, and read after the browser is created.
     */
    public boolean Showing = false;

    /**
     * Runs on the UI thread of the current Unity activity, despite the method name.
     */
    public static void runOnUnityThread(Runnable runnable) {
        UnityPlayer.currentActivity.runOnUiThread(runnable);
    }

    public static boolean IsSupportedSafeBrowser() {
        return SafeBrowser.isCustomTabsSupported();
    }

    public void CreateSafeBrowser(final String url)
    {
        // This check runs before the work is queued, so two quick calls can both pass it before
        // either creates the browser.
        if(WellBrowser == null) {
            runOnUnityThread(new Runnable() {
                public void run() {
                    WellBrowser = new SafeBrowser();
                    WellBrowser.bind(url);
                    // Completes a Show that arrived before the browser was ready.
                    if(Showing) {
                        Show();
                    }
                }
            });
        } else {
            System.out.println("Incorrect call CreateSafeBrowser(). WellSafeBrowser != null");
        }
    }

    public void SetToolBarColor(final String color)
    {
        runOnUnityThread(new Runnable() {
            public void run() {
                if(WellBrowser != null) {
                    WellBrowser.setToolbarColor(color);
                } else {
                    System.out.println("Incorrect call SetToolBarColor(). WellSafeBrowser == null");
                }
            }
        });
    }

    public void Show()
    {
        runOnUnityThread(new Runnable() {
            public void run() {
                if(WellBrowser != null) {
                    WellBrowser.launch();
                } else {
                    // Remembered so the browser is shown once it has been created.
                    Showing = true;
                }
            }
        });
    }
}
