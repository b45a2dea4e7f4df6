/*
 * Handles page-load events for an ExtendedWebView: loading indicators, error reports to
 * callbackListener, TLS certificate errors, navigation routing and HTTP authentication. Both
 * shouldOverrideUrlLoading overloads run a URL through the same ordered chain of UrlIntentHandler
 * checks, and the first check that claims it ends the chain. If no check claims it, the URL is
 * reloaded with extraHeaders or left to the WebView. Certificate decisions depend on trustedHosts
 * and sslDialogEnabled. Credentials come from the WebView's saved store or from a login dialog.
 */
package app.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.unity3d.player.UnityPlayer;

import java.net.URI;
import java.net.URISyntaxException;

public class WebViewClientHandler extends WebViewClient {

    /**
     * The view this handler serves. Its window, flags, header map and listener drive every
     * decision below.
     */
    public ExtendedWebView wellWebView;
    public WebViewClientHandler(ExtendedWebView wellWebView) {
        this.wellWebView = wellWebView;
    }

    public static String extractHost(String inputUrl) {
        URI uri;
        try {
            uri = new URI(inputUrl);
        } catch (URISyntaxException e) {
            return "";
        }
        String host = uri.getHost();
        if (host == null) {
            return "";
        }
        if (host.startsWith("www.")) {
            host = host.substring(4);
        }
        return host;
    }

    /**
     * The listener hears of the load before any indicator changes. The progress bar is shown only
     * when window and progressBar exist.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        wellWebView.callbackListener.onPageStarted(url);
        if (wellWebView.window == null) {
            System.out.println("WellWb.Content == null");
        }
        else if (wellWebView.window.progressBar != null) {
            wellWebView.window.progressBar.setVisibility(View.VISIBLE);
        }

        //Show loading bar
        if (wellWebView.spinnerEnabled) {
            // Shown here and hidden again in onPageFinished.
            wellWebView.loadingDialog.show();
        }
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // No request is intercepted, so every resource loads through the default path.
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Undoes what onPageStarted and a swipe refresh started: hides the progress bar, stops the
     * refresh animation and hides the loading dialog.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        wellWebView.callbackListener.onPageFinished(url);

        if (wellWebView.window.progressBar != null) {
            wellWebView.window.progressBar.setVisibility(View.GONE);
        }

        if (wellWebView.swipeRefreshEnabled) {
            wellWebView.window.refreshLayout.setRefreshing(false);
        }

        if (wellWebView.spinnerEnabled) {
            wellWebView.loadingDialog.hide();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Handle error
        Log.e("ContentValues", "Error: " + error.toString());
        // Only main-frame failures reach the listener, so a failed image or script is only logged.
        // The reported code is one of the WebViewClient ERROR_* constants.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame())
        {
            wellWebView.callbackListener.onReceivedError(view.getUrl(), error.getErrorCode());
        }
    }

    /**
     * A main-frame HTTP failure is reported through the same listener method as network errors.
     * That parameter can therefore carry an HTTP status such as 404 or a WebViewClient error code.
     */
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        System.out.println("WebClient onReceivedHttpError. Code: " + errorResponse.getStatusCode());
        // Handle HTTP errors
        if (request.isForMainFrame())
        {
            System.out.println("request.isForMainFrame()");
            int error = errorResponse.getStatusCode();
            wellWebView.callbackListener.onReceivedError(view.getUrl(), error);
        }
    }


    /**
     * The overload above overrides the newer API without calling super. The default of the newer
     * API is what forwards to this deprecated method, so this method is reached only where the
     * newer one is not called.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        System.out.println("WebClient onReceivedError for url: " + failingUrl + " Error Code: " + errorCode + " Error: " + description);
        wellWebView.callbackListener.onReceivedError(failingUrl, errorCode);
    }


    /**
     * The primary SslError code is reported first. Then the handler is answered in one of three
     * ways: proceed for a trusted host, ask the user when sslDialogEnabled is set, or cancel.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (error != null)
        {
            System.out.println("WebClient onReceivedSslError Error! Url: " + view.getUrl() + " errorCode: " + error.getPrimaryError());
            wellWebView.callbackListener.onReceivedError(view.getUrl(), error.getPrimaryError());
        }

        // The host of the failing resource decides, which may differ from the page's own host.
        String currentDomain = extractHost(error.getUrl());
        if (wellWebView.trustedHosts.contains(currentDomain)) {
            System.out.println("URL:" + view.getUrl() + " Contains SSLExceptionsDomain.Ignore SSL sertificate ");
            handler.proceed();
        } else if (wellWebView.sslDialogEnabled) {
            System.out.println("URL:" + view.getUrl() + "No Contains SSLExceptionsDomain.Show question dialog ssl");
            // One listener serves both buttons. Continue proceeds and Cancel cancels, and a
            // back-press dismissal also cancels, so the handler is always answered.
            DialogInterface.OnClickListener stateChangeListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        handler.proceed();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        handler.cancel();
                        break;
                }
            };
            new AlertDialog.Builder(view.getContext(), androidx.appcompat.R.style.Base_Theme_AppCompat_Light_Dialog)
                    .setMessage("Your connection is not private. Continue loading the page?")
                    .setPositiveButton("Continue", stateChangeListener)
                    .setNegativeButton("Cancel", stateChangeListener)
                    .setOnCancelListener(dialog -> handler.cancel())
                    .show();

        } else {
            System.out.println("URL:" + view.getUrl() + "No Contains SSLExceptionsDomain.Error SSL sertificate ");
            handler.cancel();
        }
    }


    /**
     * Routing order matters: file URLs, custom schemes, app intents, browser hand-off, fallback
     * URL, payment, then any other external intent. The first step that returns true claims the
     * navigation.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        final UrlIntentHandler urlIntentHandler = new UrlIntentHandler(UnityPlayer.currentActivity, url, wellWebView);

        // File URLs stay in the WebView. When extra headers exist, the URL is reloaded with them
        // and true cancels the original header-less load.
        if (urlIntentHandler.isFileUrl()) {
            if (!wellWebView.extraHeaders.isEmpty())
            {
                view.loadUrl(url, wellWebView.extraHeaders);
                return true;
            }
            return false;
        }


        // Custom-scheme URLs are always consumed, even when parsing fails. UriUtil's getters are
        // read only after parseUrl succeeds, since they return the parsed parts.
        if(urlIntentHandler.isCustomScheme()){
            System.out.println("Url redirected to Unity: " + url);
            if (UriUtil.parseUrl(url) )
                wellWebView.callbackListener.onMessageReceived(url, UriUtil.getScheme(), UriUtil.getHost(), UriUtil.getQueryParams());

            return true;
        }

        if (urlIntentHandler.launchIntent()){
            return true;
        }

        if (urlIntentHandler.launchBrowser()){
            return true;
        }

		 // The fallback URL is loaded in place of the original, which the returned true cancels.
		 if (urlIntentHandler.hasFallbackUrl()){
			view.loadUrl(urlIntentHandler.getFallbackUrl());
			return  true;
		} 

        // Try handling the url as a payment (UPI) intent.
         if (urlIntentHandler.launchPayment()){
             System.out.println("detect upi intent");
            return true;
         }

        // Try loading the url with an external intent.
        if (urlIntentHandler.launchExternal()){
            System.out.println("ERROR: detect Unknown intent. url: " + url);
            return true;
        }

        // Load URL with ExtraHeaders
        if (!wellWebView.extraHeaders.isEmpty())
        {
            view.loadUrl(url, wellWebView.extraHeaders);
            return true;
        }

        return false;
    }

    /**
     * Runs the same chain as the String overload, so both callback paths route URLs alike.
     */
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
        // The request's Uri is turned into a string, so the same UrlIntentHandler checks apply.
        String url = request.getUrl().toString();

        final UrlIntentHandler urlIntentHandler = new UrlIntentHandler(UnityPlayer.currentActivity, url, wellWebView);

        if (urlIntentHandler.isFileUrl()) {
            if (!wellWebView.extraHeaders.isEmpty())
            {
                view.loadUrl(url, wellWebView.extraHeaders);
                return true;
            }
            return false;
        }

        if(urlIntentHandler.isCustomScheme()){
            System.out.println("Url redirected to Unity: " + url);
            if (UriUtil.parseUrl(url) )
                wellWebView.callbackListener.onMessageReceived(url, UriUtil.getScheme(), UriUtil.getHost(), UriUtil.getQueryParams());

            return true;
        }

        if (urlIntentHandler.launchIntent()){
            return true;
        }

        if (urlIntentHandler.launchBrowser()){
            return true;
        }


        // Try loading the url with its fallback url.
        if (urlIntentHandler.hasFallbackUrl()){
            view.loadUrl(urlIntentHandler.getFallbackUrl());
            return  true;
        }


        // Try loading the url with an external payment application.
        if (urlIntentHandler.launchPayment()){
            System.out.println("detect upi intent");
            return true;
        }

        // Try loading the url with an external intent.
        if (urlIntentHandler.launchExternal()){
            System.out.println("ERROR: detect Unknown intent. url: " + url);
            return true;
        }

        // Load URL with ExtraHeaders
        if (!wellWebView.extraHeaders.isEmpty())
        {
            view.loadUrl(url, wellWebView.extraHeaders);
            return true;
        }

        return false;
    }

    /**
     * Saved credentials are used only when useHttpAuthUsernamePassword() is true, meaning they
     * were not already rejected for this request. Both the name and the password must be non-null.
     * Otherwise the user is asked.
     */
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                          String host, String realm) {
        final String[] credentials = {null, null};

        if (handler.useHttpAuthUsernamePassword() && view != null) {
            String[] auth = view.getHttpAuthUsernamePassword(host, realm);
            if (auth != null && auth.length == 2) {
                credentials[0] = auth[0];
                credentials[1] = auth[1];
            }
        }

        if (credentials[0] != null && credentials[1] != null) {
            handler.proceed(credentials[0], credentials[1]);
        } else {
            showAuthDialog(view, handler, host, realm);
        }
    }

    /**
     * Builds a two-field login form. The dialog cannot be dismissed without Login or Cancel, so
     * the handler is always answered.
     */
    private void showAuthDialog(WebView view, HttpAuthHandler handler,
                                String host, String realm) {

        final Context context = view.getContext();

        final LinearLayout layout = new LinearLayout(context);
        final EditText usernameField = new EditText(context);
        usernameField.setHint("USERNAME");
        final EditText passwordField = new EditText(context);
        passwordField.setHint("PASSWORD");
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(usernameField);
        layout.addView(passwordField);

       new AlertDialog.Builder(context, androidx.appcompat.R.style.Base_Theme_AppCompat_Light_Dialog)
                .setTitle("Authorization Required")
                .setMessage(host)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String login = usernameField.getText().toString();
                        String password = passwordField.getText().toString();

                        // The entered pair is saved for this host and realm, so a later challenge
                        // can reuse it from the stored credentials. Empty fields are still
                        // submitted as empty strings.
                        view.setHttpAuthUsernamePassword(host, realm, login, password);
                        handler.proceed(login, password);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                })
                .create()
                .show();
    }
}
