/*
 * Tests ScrollTo, GetPageHeight and Print. ScrollTo either jumps at once or animates on the main
 * looper, so the test advances looper time to see where it ends. RecordingPrintService shadows
 * PrintManager: Print's job is only recorded by name, and no print UI runs.
 */
package com.galrorex.wellwebview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;

/**
 * This registers the shadow for every test in this class.
 */
@Config(shadows = ScrollPrintTest.RecordingPrintService.class)
public class ScrollPrintTest extends WebTestBase {
    /** The device's print service, which takes the job; it records the job's name. */
    @Implements(PrintManager.class)
    public static class RecordingPrintService {
        /**
         * The field is static and outlives a test, so the print test resets it first.
         */
        static String jobName;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = printJobName;
            // No job is returned; the test checks only the job's name.
            return null;
        }
    }

    @Test
    public void scrollToMovesAtOnceOrAnimatedAndPageHeightIsAnswered() {
        web.ScrollTo(0, 300, false);
        assertEquals(300, view().getScrollY());
        // An animated scroll has not moved yet right after the call: Y is still 300.
        web.ScrollTo(40, 900, true);
        assertEquals(300, view().getScrollY());
        // Advancing the looper 1100 ms lets the animation reach (40, 900).
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(40, view().getScrollX());
        assertEquals(900, view().getScrollY());
        // Robolectric's engine lays out no content and gives the view no frame: nothing to scroll.
        assertEquals(0, web.GetPageHeight());
    }

    @Test
    public void printHandsThePageToThePrintService() {
        RecordingPrintService.jobName = null;
        web.Print();
        assertEquals("Print Document", RecordingPrintService.jobName);
    }
}
