/*
 * Covers pull-to-refresh and full-screen video. initWithPullToRefresh rebuilds the window with the
 * third Init argument true, so the main view sits inside a SwipeRefreshLayout inside the
 * container. A pull reloads the page, and onPageFinished stops the spinner. A touch-down disables
 * the pull until the page reports a vertical overscroll. A custom view from the engine replaces
 * the main view on a black background until the engine hides it.
 */
package com.galrorex.wellwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class RefreshVideoTest extends WebTestBase {
    private SwipeRefreshLayout initWithPullToRefresh() {
        // The base class has already initialised a window, so it is destroyed before Init runs
        // again.
        web.Destroy();
        web.Init(listener, "WebView", true);
        return web.wellContent.refreshLayout;
    }

    @Test
    public void aPullReloadsAndAFinishedPageStopsTheSpinner() {
        SwipeRefreshLayout layout = initWithPullToRefresh();
        assertEquals(layout, view().getParent());
        assertEquals(web.wellContent.container, layout.getParent());

        layout.setRefreshing(true);
        // The layout's private listener is read by reflection so the test can fire a pull the way
        // a user's swipe would.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(layout, "mListener");
        pull.onRefresh();
        assertEquals(1, shadowOf(view()).getReloadInvocations());
        // The finished page clears the spinner that was switched on above.
        view().viewClient.onPageFinished(view(), "https://example.com/");
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void touchDownDisablesThePullUntilThePageIsOverscrolled() {
        SwipeRefreshLayout layout = initWithPullToRefresh();
        // A touch-down disables the layout so that a swipe scrolls the page and does not start a
        // refresh.
        assertTrue(view().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertFalse(layout.isEnabled());
        // onOverScrolled's last argument is clampedY. While it is false the pull stays off; once
        // true the page has hit its vertical edge and the pull is enabled again.
        view().onOverScrolled(0, 0, false, false);
        assertFalse(layout.isEnabled());
        view().onOverScrolled(0, 0, false, true);
        assertTrue(layout.isEnabled());
    }

    @Test
    public void fullScreenVideoCoversTheFrameUntilTheEngineHidesIt() {
        View video = new View(activity);
        boolean[] told = {false};
        // The flag records that the custom view's callback was told the view is gone.
        view().chromeClient.onShowCustomView(video, () -> told[0] = true);
        assertEquals(web.wellContent.container, video.getParent());
        assertEquals(View.GONE, view().getVisibility());
        assertEquals(Color.BLACK, ((ColorDrawable) web.wellContent.container.getBackground()).getColor());

        // Hiding removes the video, shows the main view and calls the callback, all in one step.
        view().chromeClient.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, view().getVisibility());
        assertTrue(told[0]);
    }
}
