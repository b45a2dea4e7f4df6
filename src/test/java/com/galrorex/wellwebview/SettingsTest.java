/*
 * Checks that the interface's setters reach the WebView and its settings. It also checks that a
 * default font size is accepted only from 1 to 72. With user interaction off, touches are consumed
 * and go no further. The image context menu appears only while it is allowed.
 */
package com.galrorex.wellwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.webkit.WebSettings;

import org.junit.Test;

public class SettingsTest extends WebTestBase {
    @Test
    public void viewSettingsReachTheWebView() {
        web.SetUseWideView(true);
        web.SetLoadWithOverviewMode(true);
        web.SetZoomEnabled(true);
        web.SetVerticalScrollBarEnabled(false);
        web.SetHorizontalScrollBarEnabled(false);
        web.SetUserAgent("GameAgent/1");
        web.SetAlpha(0.5f);
        WebSettings settings = view().getSettings();
        assertTrue(settings.getUseWideViewPort());
        assertTrue(settings.getLoadWithOverviewMode());
        assertTrue(settings.getBuiltInZoomControls());
        assertFalse(view().isVerticalScrollBarEnabled());
        assertFalse(view().isHorizontalScrollBarEnabled());
        assertEquals("GameAgent/1", web.GetUserAgent());
        // A delta of 0 demands exactly 0.5.
        assertEquals(0.5f, view().getAlpha(), 0f);
    }

    @Test
    public void fontSizeOutsideOneToSeventyTwoIsIgnored() {
        // 72 is accepted, then 0 and 73 are both ignored, so the size stays 72; 1 is the lowest
        // value accepted.
        web.SetDefaultFontSize(72);
        web.SetDefaultFontSize(0);
        web.SetDefaultFontSize(73);
        assertEquals(72, view().getSettings().getDefaultFontSize());
        web.SetDefaultFontSize(1);
        assertEquals(1, view().getSettings().getDefaultFontSize());
    }

    @Test
    public void touchesAreSwallowedWhileInteractionIsOff() {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        // With interaction on, nothing here consumes the touch, so dispatch returns false.
        assertFalse(view().dispatchTouchEvent(down));
        web.SetUserInteraction(false);
        // With interaction off, the same touch is reported as handled and swallowed.
        assertTrue(view().dispatchTouchEvent(down));
    }

    @Test
    public void imageContextMenuOnlyWhileAllowed() {
        // Allowed by default, a long press on an image offers one item, "Save Image".
        assertEquals("Save Image", imageMenu("https://example.com/cat.png").getItem(0).getTitle().toString());
        web.SetAllowContextMenu(false);
        // With the menu disallowed, no items are added.
        assertEquals(0, imageMenu("https://example.com/cat.png").size());
    }
}
