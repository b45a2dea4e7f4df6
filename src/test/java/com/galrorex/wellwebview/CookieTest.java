package com.galrorex.wellwebview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CookieTest extends WebTestBase {
    @Test
    public void addedCookieIsReadByName() {
        web.AddCookie("https://example.com", "session=abc");
        assertEquals("abc", web.GetCookie("session", "https://example.com"));
        assertEquals("", web.GetCookie("other", "https://example.com"));
    }
}
