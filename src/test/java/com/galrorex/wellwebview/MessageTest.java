/*
 * Checks that URLs using the plug-in's own scheme, or a scheme added at runtime, are reported to
 * the listener instead of loaded. This holds whether they come from Load or from a followed link.
 * It also checks the query rules of UriUtil's static parser.
 */
package com.galrorex.wellwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.webview.UriUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

public class MessageTest extends WebTestBase {
    @Test
    public void ownAndAddedSchemesReachUnityFromLoadAndLinks() {
        web.Load("wellwebview://close?a=1");
        // A message lists the full URL, then scheme, host and raw query.
        assertEquals("onMessageReceived[wellwebview://close?a=1, wellwebview, close, a=1]", lastCall());

        web.AddUrlCustomScheme("Game");
        assertTrue(view().viewClient.shouldOverrideUrlLoading(view(), request("GAME://buy?item=sword")));
        assertEquals("onMessageReceived[GAME://buy?item=sword, GAME, buy, item=sword]", lastCall());
        web.Load("game://sell");
        assertEquals("onMessageReceived[game://sell, game, sell, ]", lastCall());

        int before = calls.size();
        // After removal the URL goes to the view as an ordinary load, and no message is added.
        web.RemoveUrlCustomScheme("GAME");
        web.Load("game://buy");
        assertEquals(before, calls.size());
        assertEquals("game://buy", shadowOf(view()).getLastLoadedUrl());
    }

    /**
     * parseUrl keeps its results in static state, so getQueryParams and getHost describe the last
     * URL parsed.
     */
    private static String query(String url) {
        assertTrue(UriUtil.parseUrl(url));
        return UriUtil.getQueryParams();
    }

    @Test
    public void queryRules() {
        // A key with no value, or a bare "=", gives "key=". Repeated keys are all kept, joined by
        // commas.
        assertEquals("a=", query("x://h?a"));
        assertEquals("a=", query("x://h?a="));
        assertEquals("a=1,a=2", query("x://h?a=1&a=2"));
        // The order of different keys is not fixed, so the pairs are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("a=1", "b=2")), new HashSet<>(Arrays.asList(query("x://h?a=1&b=2").split(","))));
        // A pair holding two '=' makes the whole result empty, as does a URL with no query.
        assertEquals("", query("x://h?a=1=2"));
        assertEquals("", query("x://h"));
        assertEquals("", query("x:///p"));
        assertEquals("", UriUtil.getHost());
    }
}
