/*
 * Checks navigation calls made through the interface against what the Robolectric web view
 * recorded. Load carries the current header map, and LoadHTMLString passes the base URL, data and
 * "text/html". Reload reaches the view, and history moves are read back through GetUrl.
 */
package com.galrorex.wellwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

public class LoadingTest extends WebTestBase {
    @Test
    public void loadCarriesTheHeadersStillAdded() {
        web.AddHTTPHeader("X-Game", "demo");
        web.AddHTTPHeader("X-Gone", "old");
        // A removed header must not travel with later loads, leaving only X-Game in the map.
        web.RemoveHTTPHeader("X-Gone");
        web.Load("https://example.com/a");
        ShadowWebView shadow = shadowOf(view());
        assertEquals("https://example.com/a", shadow.getLastLoadedUrl());
        assertEquals(Collections.singletonMap("X-Game", "demo"), shadow.getLastAdditionalHttpHeaders());
        assertEquals("https://example.com/a", web.GetUrl());
    }

    @Test
    public void htmlStringReloadAndStop() {
        web.LoadHTMLString("<p>hi</p>", "https://base.example/");
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(view()).getLastLoadDataWithBaseURL();
        assertEquals("https://base.example/", data.baseUrl);
        assertEquals("<p>hi</p>", data.data);
        assertEquals("text/html", data.mimeType);
        web.Reload();
        // After a Reload and then a StopLoading, exactly one reload is expected to be recorded.
        web.StopLoading();
        assertEquals(1, shadowOf(view()).getReloadInvocations());
    }

    @Test
    public void historyMovesTheMainView() {
        ShadowWebView engine = shadowOf(view());
        // Two pushed entries leave the view on the second page, with one page behind and none
        // ahead.
        engine.pushEntryToHistory("https://example.com/1");
        engine.pushEntryToHistory("https://example.com/2");
        assertTrue(web.CanGoBack());
        assertFalse(web.CanGoForward());
        // Going back lands on the first entry; now nothing is behind and one page is ahead.
        web.GoBack();
        assertEquals("https://example.com/1", web.GetUrl());
        assertFalse(web.CanGoBack());
        assertTrue(web.CanGoForward());
        web.GoForward();
        assertEquals("https://example.com/2", web.GetUrl());
    }
}
