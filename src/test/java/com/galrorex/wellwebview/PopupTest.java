/*
 * Checks how a page's window.open becomes a popup and how each way of closing it undoes that.
 * open() plays the engine: it sends onCreateWindow a main-looper message carrying a
 * WebViewTransport, then reads back the view the chrome client put into it. While a popup is open
 * it sits in the shared container, the main view is GONE and the listener has heard
 * OnMultipleWindowOpened. assertClosed checks that all of this is reversed. Popups need
 * SetSupportMultipleWindows(true) first; without it open() yields null.
 */
package com.galrorex.wellwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import app.webview.ExtendedWebView;

import org.junit.Test;

public class PopupTest extends WebTestBase {
    /** A page's window.open, as the engine asks for it. */
    private ExtendedWebView open() {
        // The transport is an inner instance of the main view; the chrome client is expected to
        // place the new popup in it.
        WebView.WebViewTransport transport = view().new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // Arguments are isDialog false and isUserGesture true, as for a link a user tapped.
        view().chromeClient.onCreateWindow(view(), false, true, message);
        return (ExtendedWebView) transport.getWebView();
    }

    /**
     * Closing must clear popupView, detach the popup, show the main view again and report
     * OnMultipleWindowClosed, in that one check.
     */
    private void assertClosed(ExtendedWebView popup) {
        assertNull(web.wellContent.popupView);
        assertNull(popup.getParent());
        assertEquals(View.VISIBLE, view().getVisibility());
        assertEquals("OnMultipleWindowClosed[]", lastCall());
    }

    @Test
    public void windowOpenShowsPopupAndBackWalksItsHistoryThenClosesIt() {
        web.SetSupportMultipleWindows(true);
        ExtendedWebView popup = open();
        assertEquals(popup, web.wellContent.popupView);
        assertEquals(web.wellContent.container, popup.getParent());
        assertEquals(View.GONE, view().getVisibility());
        assertEquals("OnMultipleWindowOpened[]", lastCall());

        shadowOf(popup).pushEntryToHistory("https://pop.example/1");
        shadowOf(popup).pushEntryToHistory("https://pop.example/2");
        // With two popup entries, the first GoBack moves the popup from /2 to /1; the second finds
        // no earlier entry and closes the popup.
        assertTrue(web.CanGoBack());
        web.GoBack();
        assertEquals("https://pop.example/1", popup.getUrl());
        assertEquals(popup, web.wellContent.popupView);
        web.GoBack();
        assertClosed(popup);
    }

    @Test
    public void forceDestroyAndThePageItselfClosePopups() {
        web.SetSupportMultipleWindows(true);
        ExtendedWebView popup = open();
        // A second open while one popup exists only prints a message and leaves the first popup in
        // place.
        assertTrue(printed(this::open).contains("already created window"));
        assertEquals(popup, web.wellContent.popupView);
        web.ForceDestroyMultipleWindow();
        assertClosed(popup);

        // After a close, a new popup can be opened again.
        popup = open();
        popup.chromeClient.onCloseWindow(popup);
        assertClosed(popup);
    }

    @Test
    public void withoutSupportNoPopupOpens() {
        // Without support, open() returns null, a hint is printed and the container keeps just the
        // one child it already had.
        assertTrue(printed(() -> assertNull(open())).contains("SetSupportMultipleWindows(true)"));
        assertNull(web.wellContent.popupView);
        assertEquals(1, web.wellContent.container.getChildCount());
    }
}
