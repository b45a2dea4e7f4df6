/*
 * Checks how page events reach the listener and drive the progress bar and the loading spinner.
 * The bar is tinted and added to the content frame. It is shown when a page starts, follows
 * progress changes and is hidden when the page finishes. The spinner dialog appears only while it
 * is enabled. Load errors are reported only for the page request itself, once each, with an HTTP
 * error reported by its status code.
 */
package com.galrorex.wellwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceResponse;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.webview.WebViewClientHandler;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class PageEventTest extends WebTestBase {
    private static final String PAGE = "https://example.com/";

    @Test
    public void pageEventsReachUnityAndDriveBarAndSpinner() {
        web.ShowProgressBar("#FF0000");
        web.ShowSpinner(true);
        web.SetSpinnerText("Loading news");
        ProgressBar bar = web.wellContent.progressBar;
        Dialog spinner = view().loadingDialog;
        // "#FF0000" parses to Color.RED, which becomes the bar's tint.
        assertEquals(Color.RED, bar.getProgressTintList().getDefaultColor());
        assertEquals(web.wellContent.container, bar.getParent());

        WebViewClientHandler client = view().viewClient;
        client.onPageStarted(view(), PAGE, null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(spinner.isShowing());
        // The spinner shows the text set earlier with SetSpinnerText.
        assertEquals("Loading news", ((TextView) spinner.findViewById(R.id.loading_msg)).getText().toString());
        view().chromeClient.onProgressChanged(view(), 40);
        assertEquals(40, bar.getProgress());
        client.onPageFinished(view(), PAGE);
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(spinner.isShowing());
        // subList starts at 1 to skip the OnFinishedInit entry logged before this test.
        assertEquals(Arrays.asList("onPageStarted[" + PAGE + "]", "OnPageProgressLoad[40]", "onPageFinished[" + PAGE + "]"),
                calls.subList(1, calls.size()));

        // Hiding must detach the bar from the frame and clear the field.
        web.HideProgressBar();
        assertNull(bar.getParent());
        assertNull(web.wellContent.progressBar);
    }

    @Test
    public void spinnerShowsOnlyWhileEnabled() {
        // With the spinner off, a page start shows nothing. Turning it on takes effect at the next
        // page start, and turning it off hides a showing spinner at once.
        view().viewClient.onPageStarted(view(), PAGE, null);
        assertFalse(view().loadingDialog.isShowing());
        web.ShowSpinner(true);
        view().viewClient.onPageStarted(view(), PAGE, null);
        assertTrue(view().loadingDialog.isShowing());
        web.ShowSpinner(false);
        assertFalse(view().loadingDialog.isShowing());
    }

    @Test
    public void networkAndHttpErrorsReachUnityOnce() {
        web.Load(PAGE);
        // Supplies a host-lookup code and a description, the two values this error reports.
        WebResourceError noHost = new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClientHandler.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "no host"; }
        };
        int before = calls.size();
        // These two requests for other URLs, built with `false`, are expected to add no call at
        // all.
        view().viewClient.onReceivedError(view(), request("https://ads.example/banner.png", false), noHost);
        view().viewClient.onReceivedHttpError(view(), request(PAGE + "missing.png", false),
                new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        assertEquals(before, calls.size());
        // The same error for the page's own request is reported exactly once, carrying the
        // host-lookup code.
        view().viewClient.onReceivedError(view(), request(PAGE), noHost);
        String reported = "onReceivedError[" + PAGE + ", " + WebViewClientHandler.ERROR_HOST_LOOKUP + "]";
        assertEquals(reported, lastCall());
        assertEquals(1, Collections.frequency(calls, reported));
        view().viewClient.onReceivedHttpError(view(), request(PAGE),
                new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        // An HTTP error comes through the same callback, with the status 404 as its code.
        assertEquals("onReceivedError[" + PAGE + ", 404]", lastCall());
    }
}
