/*
 * Tests the Custom Tab flow. ChromeInstalled.on registers a Custom Tabs service; until then
 * IsSupportedSafeBrowser is false. Show does not start the tab at once: the tab opens only after
 * the main looper delivers the service connection, so every test calls idle() before looking. The
 * usual order is CreateSafeBrowser, SetToolBarColor, Show. Show may come before CreateSafeBrowser
 * and is kept. SetToolBarColor before a browser exists, and a second CreateSafeBrowser, are
 * refused with a printed message.
 */
package com.galrorex.wellwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import com.android.chrome.StandInCustomTabsService;

import org.junit.Test;

import java.util.Collections;

public class SafeBrowserTest extends WebTestBase {
    private static final String HELP = "https://example.com/help";

    @Test
    public void showOpensTheTabWithItsColourOnceTheServiceConnects() throws Exception {
        assertFalse(WellSafeBrowserInterface.IsSupportedSafeBrowser());
        StandInCustomTabsService chrome = ChromeInstalled.on(activity.getApplication());
        assertTrue(WellSafeBrowserInterface.IsSupportedSafeBrowser());

        WellSafeBrowserInterface browser = new WellSafeBrowserInterface();
        browser.CreateSafeBrowser(HELP);
        browser.SetToolBarColor("#336699");
        browser.Show();
        // No activity starts before the main looper runs the service connection.
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(Uri.parse(HELP), tab.getData());
        assertEquals(Color.parseColor("#336699"),
                (int) CustomTabsIntent.getColorSchemeParams(tab, CustomTabsIntent.COLOR_SCHEME_LIGHT).toolbarColor);
        // The service was told the help page, and only that page, as the likely next URL.
        assertEquals(Collections.singletonList(Uri.parse(HELP)), chrome.likelyUrls);

        // Disconnecting and then reconnecting the first bound connection must not open the tab a
        // second time.
        ServiceConnection connection = shadowOf(activity.getApplication()).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(ChromeInstalled.SERVICE);
        connection.onServiceConnected(ChromeInstalled.SERVICE, chrome);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void showBeforeCreateIsKeptAndOtherEarlyCallsAreRefused() throws Exception {
        ChromeInstalled.on(activity.getApplication());
        WellSafeBrowserInterface browser = new WellSafeBrowserInterface();
        // The colour is refused because no browser has been created yet.
        assertTrue(printed(() -> browser.SetToolBarColor("#000000")).contains("Incorrect call SetToolBarColor()"));
        // This early Show is kept and takes effect once the browser is created and the service
        // connects.
        browser.Show();
        browser.CreateSafeBrowser(HELP);
        // The second create is refused, so the tab still opens HELP.
        assertTrue(printed(() -> browser.CreateSafeBrowser("https://example.com/other")).contains("Incorrect call CreateSafeBrowser()"));
        idle();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(HELP), tab.getData());
        // Only one tab is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void colourSetInTheSameFrameFromUnitysThreadIsKept() throws Exception {
        ChromeInstalled.on(activity.getApplication());
        WellSafeBrowserInterface browser = new WellSafeBrowserInterface();
        // All three calls come from another thread. join() makes sure they have all run before
        // idle() delivers the connection, and the colour set between create and show must still
        // reach the tab.
        Thread unity = new Thread(() -> {
            browser.CreateSafeBrowser(HELP);
            browser.SetToolBarColor("#8A2BE2");
            browser.Show();
        });
        unity.start();
        unity.join();
        idle();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Color.parseColor("#8A2BE2"),
                (int) CustomTabsIntent.getColorSchemeParams(tab, CustomTabsIntent.COLOR_SCHEME_LIGHT).toolbarColor);
    }
}
