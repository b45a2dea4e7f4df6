/*
 * Tests how the app keeps the system bars hidden. Init hides both bars and lets a swipe show them
 * for a while. If the bars come back, they are hidden again about two seconds later. HideSystemUI
 * uses the same delay, while ForceHideSystemUI hides them at once. ShowNavigationBar(true) keeps
 * the navigation bar visible and hides only the status bar, even after later hide calls. shown()
 * reads the visibility the window asked for, while shownOnScreen() reads the insets actually
 * applied.
 */
package com.galrorex.wellwebview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowInsets;
import android.view.WindowInsetsController;

import org.junit.Test;

import java.time.Duration;

public class SystemBarsTest extends WebTestBase {
    private static final int STATUS = WindowInsets.Type.statusBars();
    private static final int NAVIGATION = WindowInsets.Type.navigationBars();

    private WindowInsetsController controller() {
        return activity.getWindow().getInsetsController();
    }

    private boolean shown(int types) {
        // True only if every bit of the given types is requested visible.
        return (controller().getRequestedVisibleTypes() & types) == types;
    }

    private boolean shownOnScreen(int types) {
        return activity.getWindow().getDecorView().getRootWindowInsets().isVisible(types);
    }

    private void after(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void hiddenAtInitAndAgainTwoSecondsAfterTheyReappear() {
        assertFalse(shown(STATUS));
        assertFalse(shown(NAVIGATION));
        assertFalse(shownOnScreen(STATUS));
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, controller().getSystemBarsBehavior());

        controller().show(WindowInsets.Type.systemBars());
        idle();
        assertTrue(shownOnScreen(STATUS | NAVIGATION));
        // Still shown at 1900 ms and hidden at 2100 ms, so the delay falls between the two.
        after(1900);
        assertTrue(shown(STATUS | NAVIGATION));
        after(200);
        assertFalse(shown(STATUS));
        assertFalse(shown(NAVIGATION));
    }

    @Test
    public void hideSystemUiHidesTwoSecondsLaterAndForceHideAtOnce() {
        // Removing the insets listener set at Init keeps the reappearance from scheduling its own
        // hide, so only HideSystemUI's delay is measured.
        activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
        controller().show(WindowInsets.Type.systemBars());
        web.HideSystemUI();
        after(1900);
        assertTrue(shown(STATUS | NAVIGATION));
        after(200);
        assertFalse(shown(STATUS));

        controller().show(WindowInsets.Type.systemBars());
        // The hide takes effect at once, with no looper time.
        web.ForceHideSystemUI();
        assertFalse(shown(STATUS));
        assertFalse(shown(NAVIGATION));
    }

    @Test
    public void showNavigationBarKeepsOnlyTheStatusBarHidden() {
        web.ShowNavigationBar(true);
        assertTrue(shown(NAVIGATION));
        assertFalse(shown(STATUS));
        web.ForceHideSystemUI();
        // Even after the delay, the navigation bar stays shown while ShowNavigationBar(true) is in
        // force.
        after(2100);
        assertTrue(shown(NAVIGATION));
        assertFalse(shown(STATUS));

        // Turning it off hides the navigation bar at once.
        web.ShowNavigationBar(false);
        assertFalse(shown(NAVIGATION));
    }
}
