/*
 * Tests the answer to a failed certificate. If the error's host is in the exception list, the load
 * proceeds and the error is still reported through onReceivedError. Otherwise, if
 * AllowShowSslDialog is on, the user decides in a dialog. In every other case the load is
 * cancelled. certificateFails loads PAGE, sends an untrusted-certificate error for the given URL
 * and idles so posted work runs. It returns the handler's shadow so tests can see whether proceed
 * or cancel was called.
 */
package com.galrorex.wellwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import app.webview.WebViewClientHandler;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSslErrorHandler;

public class SslTest extends WebTestBase {
    private static final String PAGE = "https://www.bad.example/page";

    private ShadowSslErrorHandler certificateFails(String url) {
        // The page is loaded first; the failing URL may be that page or a resource on another
        // host.
        web.Load(PAGE);
        // A real SslErrorHandler cannot be built directly, so Robolectric provides an instance
        // whose shadow records proceed and cancel.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        SslCertificate certificate = new SslCertificate("bad.example", "nobody", "", "");
        view().viewClient.onReceivedSslError(view(), handler, new SslError(SslError.SSL_UNTRUSTED, certificate, url));
        // Idling lets any dialog appear and any posted reply run before the test looks.
        idle();
        return shadowOf(handler);
    }

    @Test
    public void trustedHostProceedsAndTheErrorIsReported() {
        web.AddDomainInSslException("bad.example");
        // A trusted host proceeds with no dialog, and the listener gets the URL and SSL_UNTRUSTED.
        assertTrue(certificateFails(PAGE).wasProceedCalled());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("onReceivedError[" + PAGE + ", " + SslError.SSL_UNTRUSTED + "]", lastCall());
        // cdn.other.example is not in the list, so this resource is cancelled even though the
        // page's own host is trusted.
        ShadowSslErrorHandler resource = certificateFails("https://cdn.other.example/art.png");
        assertTrue(resource.wasCancelCalled());
        assertFalse(resource.wasProceedCalled());
    }

    @Test
    public void dialogContinueProceedsAndCancelCancels() {
        web.AllowShowSslDialog(true);
        ShadowSslErrorHandler handler = certificateFails(PAGE);
        // The positive button means continue and proceeds; the negative button cancels.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(handler.wasProceedCalled());
        handler = certificateFails(PAGE);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(handler.wasCancelCalled());
        assertFalse(handler.wasProceedCalled());
        handler = certificateFails(PAGE);
        // Dismissing the dialog without a button also cancels.
        dialog().cancel();
        idle();
        assertTrue(handler.wasCancelCalled());
    }

    @Test
    public void otherwiseTheLoadIsCancelled() {
        web.AddDomainInSslException("bad.example");
        // Removing the domain undoes the add, so with no dialog allowed the load is cancelled.
        web.RemoveDomainInSslException("bad.example");
        assertTrue(certificateFails(PAGE).wasCancelCalled());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void extractHostDropsOnlyALeadingWww() {
        assertEquals("a.example", WebViewClientHandler.extractHost("https://www.a.example/x"));
        assertEquals("wwwa.example", WebViewClientHandler.extractHost("https://wwwa.example"));
        assertEquals("", WebViewClientHandler.extractHost("https://bad host/"));
        assertEquals("", WebViewClientHandler.extractHost("about:blank"));
    }
}
