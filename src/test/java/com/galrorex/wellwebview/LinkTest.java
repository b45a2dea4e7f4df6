/*
 * Feeds URLs to the view client's shouldOverrideUrlLoading and checks where each goes. Non-web
 * schemes start an activity suited to the scheme. intent: links start their target app, its store
 * page, or the page's fallback URL. Web and file links stay in the view and are reloaded by the
 * plug-in itself only once a header has been added. `follow` returns the override decision;
 * `started` also pops the activity that decision started.
 */
package com.galrorex.wellwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.webview.UrlIntentHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

public class LinkTest extends WebTestBase {
    /**
     * True means the plug-in handled the URL; false leaves loading to the view.
     */
    private boolean follow(String url) {
        return view().viewClient.shouldOverrideUrlLoading(view(), request(url));
    }

    private Intent started(String url) {
        assertTrue(follow(url));
        // Each call consumes the next started intent, so checks must follow the order in which
        // links were followed.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertStarted(String action, String url) {
        Intent intent = started(url);
        assertEquals(action, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }

    @Test
    public void otherSchemesStartTheirActivity() {
        // tel maps to DIAL and mailto to SENDTO. sms, market, upi and any unknown scheme map to
        // VIEW. Every intent carries the URL unchanged as its data.
        assertStarted(Intent.ACTION_DIAL, "tel:+123456");
        assertStarted(Intent.ACTION_SENDTO, "mailto:help@example.com");
        assertStarted(Intent.ACTION_VIEW, "sms:+123456");
        assertStarted(Intent.ACTION_VIEW, "market://details?id=com.example.game");
        assertStarted(Intent.ACTION_VIEW, "upi://pay?pa=shop@bank&pn=Shop&am=10");
        assertStarted(Intent.ACTION_VIEW, "unknown-scheme://thing");
        // None of these links was loaded into the view.
        assertNull(shadowOf(view()).getLastLoadedUrl());
        String store = "market://details?id=com.example.game";
        // UrlIntentHandler can also be used on its own; the intent it builds carries the store URL
        // as data.
        assertEquals(Uri.parse(store), new UrlIntentHandler(activity, store, view()).buildIntent().getData());
    }

    @Test
    public void aLinkNoAppOnTheDeviceCanOpenIsSwallowed() {
        // With checkActivities on, a start fails when no activity resolves. follow must still
        // return true, so such links are dropped without reaching the view.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(follow("tel:+123456"));
        assertTrue(follow("market://details?id=com.example.game"));
    }

    @Test
    public void intentLinksStartTheirAppOrTheStoreOrLoadTheFallback() {
        String app = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end";
        // No activity answers the zxing intent yet, so the link is expected to open the store page
        // for package com.example.scanner.
        assertEquals(Uri.parse("market://details?id=com.example.scanner"), started(app).getData());

        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.example.scanner";
        scanner.activityInfo.name = "Scan";
        Intent scan = new Intent(Intent.ACTION_VIEW, Uri.parse("zxing://scan/")).setPackage("com.example.scanner")
                .addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(scan, scanner);
        assertEquals(Uri.parse("zxing://scan/"), started(app).getData());

        // This link names no package but has a browser_fallback_url. The decoded fallback is
        // loaded in the view, and no activity is started.
        assertTrue(follow("intent://open/#Intent;scheme=game;S.browser_fallback_url=https%3A%2F%2Fexample.com%2Fget;end"));
        assertEquals("https://example.com/get", shadowOf(view()).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void webAndFileLinksStayInTheViewWithHeadersWhenSet() {
        // Without custom headers, web and file links are left to the view.
        assertFalse(follow("https://example.com/next"));
        assertFalse(follow("file:///android_asset/help.html"));
        web.AddHTTPHeader("X-Game", "demo");
        ShadowWebView shadow = shadowOf(view());
        // After AddHTTPHeader the plug-in loads the link itself with the header map and returns
        // true, for http and file URLs alike.
        assertTrue(follow("https://example.com/next"));
        assertEquals("https://example.com/next", shadow.getLastLoadedUrl());
        assertTrue(follow("file:///android_asset/help.html"));
        assertEquals("file:///android_asset/help.html", shadow.getLastLoadedUrl());
        assertEquals(Collections.singletonMap("X-Game", "demo"), shadow.getLastAdditionalHttpHeaders());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
