/*
 * Checks cookie handling through the plug-in interface. Values added for a site are read back by
 * cookie name, and an unknown name yields an empty string. Clearing empties the store, and a name
 * must match a whole cookie name, not a prefix of one.
 */
package com.galrorex.wellwebview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CookieTest extends WebTestBase {
    private static final String SITE = "https://example.com";

    @Test
    public void addedCookieIsReadByName() {
        web.AddCookie(SITE, "session=abc");
        // The value keeps everything after the first '=', so reading "token" is expected to give
        // "x=y".
        web.AddCookie(SITE, "token=x=y");
        web.UpdateCookie();
        assertEquals("abc", web.GetCookie("session", SITE));
        assertEquals("x=y", web.GetCookie("token", SITE));
        assertEquals("", web.GetCookie("other", SITE));
    }

    @Test
    public void clearRemovesEveryCookie() {
        web.AddCookie(SITE, "session=abc");
        web.ClearCookies();
        assertEquals("", web.GetCookie("session", SITE));
    }

    @Test
    public void aNameMatchesOnlyTheWholeCookieName() {
        web.AddCookie(SITE, "level=12");
        web.AddCookie(SITE, "maxlevel=40");
        assertEquals("12", web.GetCookie("level", SITE));
        // "max" is only a prefix of "maxlevel", so the expected answer is empty rather than "40".
        assertEquals("", web.GetCookie("max", SITE));
    }
}
