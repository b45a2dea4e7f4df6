/*
 * Covers the interface's life cycle. Init lays an invisible frame holding the web view over the
 * activity's content and reports OnFinishedInit. A second Init is refused until Destroy detaches
 * that frame. Calls on an instance never initialised only print an error and return null or zero.
 * Static defaults set before Init take effect on the next view created. `web`, `listener`, `calls`
 * and `printed` are inherited from WebTestBase.
 */
package com.galrorex.wellwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import org.junit.Test;

public class LifecycleTest extends WebTestBase {
    @Test
    public void initLaysInvisibleFrameOverContentAndReports() {
        // Before any step here, the listener log already holds exactly one OnFinishedInit with no
        // arguments.
        assertEquals("[OnFinishedInit[]]", calls.toString());
        View content = activity.findViewById(android.R.id.content);
        assertEquals(content, web.wellContent.container.getParent());
        // The frame is INVISIBLE rather than GONE, so it keeps its place in the layout while
        // hidden.
        assertEquals(View.INVISIBLE, web.wellContent.container.getVisibility());
        assertEquals(view(), web.wellContent.container.getChildAt(0));
    }

    @Test
    public void secondInitIsRefusedAndDestroyAllowsANewOne() {
        FrameLayout first = web.wellContent.container;
        // The refused call must print its error and leave the existing frame in place, not lay a
        // second one.
        assertTrue(printed(() -> web.Init(listener, "Again", false)).contains("Incorrect call Init()"));
        assertEquals(first, web.wellContent.container);

        // Destroy must clear wellContent and detach the old frame. After that, Init is accepted
        // again and reports a second OnFinishedInit.
        web.Destroy();
        assertNull(web.wellContent);
        assertNull(first.getParent());

        web.Init(listener, "WebView", false);
        assertEquals(activity.findViewById(android.R.id.content), web.wellContent.container.getParent());
        assertEquals("[OnFinishedInit[], OnFinishedInit[]]", calls.toString());
    }

    @Test
    public void callsBeforeInitChangeNothing() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        WellWebViewInterface fresh = new WellWebViewInterface();
        // Each call on the uninitialised instance is expected to print an error naming that call;
        // the getters answer null and 0.
        assertTrue(printed(() -> fresh.Load("https://example.com/")).contains("The incorrect call Load"));
        assertTrue(printed(fresh::Destroy).contains("The incorrect call Destroy"));
        assertNull(fresh.GetUrl());
        assertEquals(0, fresh.GetNativeWidth());
        assertNull(fresh.wellContent);
        // The content view still has a single child, so the uninitialised instance attached no
        // frame of its own.
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void defaultsSetBeforeInitReachTheNextView() {
        // Baseline for the current view: JavaScript and automatic window opening are off, and
        // media needs no user gesture.
        WebSettings before = view().getSettings();
        assertFalse(before.getJavaScriptEnabled());
        assertFalse(before.getMediaPlaybackRequiresUserGesture());
        assertFalse(before.getJavaScriptCanOpenWindowsAutomatically());

        // The setters are static and outlive this test. The finally block puts back the baseline
        // values read above so later tests start from the same defaults.
        WellWebViewInterface.SetAllowJavaScript(true);
        // Turning autoplay off is expected to show up as media playback requiring a user gesture.
        WellWebViewInterface.SetAllowAutoPlay(false);
        WellWebViewInterface.SetJavaScriptCanOpenWindowsAutomatically(true);
        try {
            // The new defaults are checked on a freshly made view, so the current one is destroyed
            // and Init runs again.
            web.Destroy();
            web.Init(listener, "WebView", false);
            WebSettings settings = view().getSettings();
            assertTrue(settings.getJavaScriptEnabled());
            assertTrue(settings.getMediaPlaybackRequiresUserGesture());
            assertTrue(settings.getJavaScriptCanOpenWindowsAutomatically());
        } finally {
            WellWebViewInterface.SetAllowJavaScript(false);
            WellWebViewInterface.SetAllowAutoPlay(true);
            WellWebViewInterface.SetJavaScriptCanOpenWindowsAutomatically(false);
        }
    }
}
