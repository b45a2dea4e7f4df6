/*
 * Tests where SetSize puts the window frame and how Show and Hide move it. Before each test, the
 * frame is set to 300 by 400 at (10, 20). In these calls, Show and Hide take a fade flag, a
 * duration in seconds, a direction code and a callback id; 0 with 0 s is instant. Each finished
 * transition reports OnCallbackActionFinished once, with an empty result and 0. reported() counts
 * those reports by id, which also catches a double report.
 */
package com.galrorex.wellwebview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

public class TransitionTest extends WebTestBase {
    private FrameLayout frame;

    @Before
    public void placeWindow() {
        // Idling lets the layout settle before the frame is read.
        web.SetSize(10, 20, 300, 400);
        idle();
        frame = web.wellContent.container;
    }

    private void after(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int reported(String callbackId) {
        return Collections.frequency(calls, "OnCallbackActionFinished[" + callbackId + ", , 0]");
    }

    @Test
    public void setSizeSizesAndPlacesTheFrame() {
        ViewGroup.LayoutParams params = frame.getLayoutParams();
        assertEquals(300, params.width);
        assertEquals(400, params.height);
        assertEquals(10f, frame.getX(), 0f);
        assertEquals(20f, frame.getY(), 0f);
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        assertEquals(display.widthPixels, web.GetNativeWidth());
        assertEquals(display.heightPixels, web.GetNativeHeight());

        // LayoutAdjuster shortens a frame that reaches below the visible area (the keyboard's rule),
        // counting the frame's own Y.
        web.SetSize(10, 20, 300, 4000);
        idle();
        // The 4000-pixel frame starts at Y 20, so it is cut to the root view's height minus 20.
        assertEquals(frame.getRootView().getHeight() - 20, frame.getHeight());
    }

    @Test
    public void showAndHideWithoutAnimation() {
        // The frame is moved to X 0 so the test can see Show put it back at the X of 10 set by
        // SetSize.
        frame.setX(0);
        web.Show(false, 0f, 0, "shown");
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(View.VISIBLE, view().getVisibility());
        assertEquals(10f, frame.getX(), 0f);
        // An instant show reports at once, exactly one time.
        assertEquals(1, reported("shown"));
        web.Hide(false, 0f, 0, "hidden");
        // Hiding makes the frame INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, frame.getVisibility());
        assertEquals(1, reported("hidden"));
    }

    @Test
    public void slideInFromBelowAndOutToTheLeft() {
        int screenHeight = web.GetNativeHeight();
        web.Show(false, 0.5f, 1, "in");
        // Direction 1 starts the frame at the screen's height, below the screen, and nothing is
        // reported until the 0.5 s slide ends.
        assertEquals(screenHeight, frame.getY(), 0f);
        assertEquals(0, reported("in"));
        // After 600 ms, more than the 0.5 s duration, the frame is back at Y 20 and has reported
        // once.
        after(600);
        assertEquals(20f, frame.getY(), 0f);
        assertEquals(1, reported("in"));

        web.Hide(false, 0.5f, 7, "out");
        after(600);
        // Direction 7 ends at X -300, one frame width to the left of 0.
        assertEquals(-300f, frame.getX(), 0f);
        assertEquals(1, reported("out"));
    }

    @Test
    public void fadeOutHidesAndReportsAtTheEnd() {
        web.Show(false, 0f, 0, "shown");
        web.Hide(true, 0.3f, 0, "faded");
        // During a fade the frame stays VISIBLE; it turns INVISIBLE and reports only once the 0.3
        // s has passed.
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(0, reported("faded"));
        after(400);
        assertEquals(View.INVISIBLE, frame.getVisibility());
        assertEquals(1, reported("faded"));
    }

    @Test
    public void showAfterAFadedHideIsOpaque() {
        web.Hide(true, 0.3f, 0, "faded");
        after(400);
        web.Show(false, 0f, 0, "shown");
        assertEquals(View.VISIBLE, frame.getVisibility());
        // No animation remains on the frame, so nothing from the earlier fade carries over to the
        // new show.
        assertNull(frame.getAnimation());
    }
}
