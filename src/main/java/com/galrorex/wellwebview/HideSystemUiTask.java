/*
 * Hides the system bars of the web view content with a two-second delay. run first checks that the
 * interface already holds wellContent; if it does, it queues HideSystemUiTaskRunnable on the main
 * thread, and otherwise it only logs.
 */
package com.galrorex.wellwebview;

public class HideSystemUiTask implements Runnable
{
    public final WellWebViewInterface webInterface;

    public HideSystemUiTask(WellWebViewInterface webInterface)
    {
        this.webInterface = webInterface;
    }

    public void run()
    {
        if(this.webInterface.wellContent != null)
        {
            System.out.println("hideSystemUI (plugin side)");
            // The hide runs 2000 ms after this call, not at once.
            this.webInterface.wellContent.runOnMainDelayed(new HideSystemUiTaskRunnable(this), 2000L);
        }
        else
        {
            System.out.println("The incorrect call hideSystemUI(). first call CreateWebView() and Init()");
        }
    }
}
