/*
 * Delayed step queued by HideSystemUiTask: it reads wellContent again through the task when it
 * runs, then hides the system bars.
 */
package com.galrorex.wellwebview;

public class HideSystemUiTaskRunnable implements Runnable
{
    public final HideSystemUiTask task;

    public HideSystemUiTaskRunnable(HideSystemUiTask task)
    {
        this.task = task;
    }

    public void run()
    {
        this.task.webInterface.wellContent.hideSystemBars();
    }
}
