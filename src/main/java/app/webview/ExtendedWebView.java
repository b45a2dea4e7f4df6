/*
 * Wraps an Android WebView for a Unity plugin. The constructor applies static and fixed settings,
 * installs the chrome and view client handlers, a download listener and a touch gate, and clears
 * leftover temp files. URLs passed to loadUrl are split by scheme: those on a redirect scheme go
 * to the Unity callback listener, and the rest load with the stored extra headers. JavaScript
 * results come back through evaluateJavascript and go to the same listener, unquoted and unescaped
 * in runJsAction. Touch and overscroll overrides toggle a parent SwipeRefreshLayout, and the image
 * context menu starts downloads through DownloadManager.
 */
package app.webview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.galrorex.wellwebview.R;
import com.galrorex.wellwebview.UnityCallbackListener;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// A custom WebView class that handles context menu options, swipe-to-refresh behavior, touch control, 
// and dispatching web events to Unity through a callback listener.
@SuppressLint("ViewConstructor")
public class ExtendedWebView extends WebView
{
    // WebView features
    public boolean sslDialogEnabled = false;
    /**
     * When true, the touch and overscroll overrides hand the pull-to-refresh gesture to a parent
     * SwipeRefreshLayout.
     */
    public boolean swipeRefreshEnabled = false;
    public boolean contextMenuEnabled = true;
    /**
     * When false, the touch listener set in the constructor consumes every event, so the page
     * receives no touches.
     */
    public boolean touchEnabled = true;
    public boolean sslErrorsIgnored = false;
    public boolean spinnerEnabled = false;
    public boolean supportMultipleWindows = false;
    
    // WebView features
    public static boolean jsEnabled = false;
    /**
     * Like jsEnabled, these static flags are read only in the constructor, so changing them
     * affects views created afterwards, not existing ones.
     */
    public static boolean mediaAutoplay = true;
    public static boolean jsCanOpenWindows = false;

    public ArrayList<String> trustedHosts = new ArrayList<String>();
    /**
     * Scheme names are compared against the lowercased URL in matchesRedirectScheme, so entries
     * match only when written in lowercase; the constructor appends "wellwebview".
     */
    public ArrayList<String> redirectSchemes = new ArrayList<String>();
    public ArrayList<String> permissionAllowedHosts = new ArrayList<String>();

    /**
     * Sent with every navigation made through loadUrl; edited by addHeader and removeHeader.
     */
    public HashMap<String, String> extraHeaders = new HashMap<String, String>();

    public WebViewWindow window;
    public WebChromeClientHandler chromeClient;
    public WebViewClientHandler viewClient;
    public String gameObjectName;
    public UnityCallbackListener callbackListener;
    public Dialog loadingDialog;

    /**
     * Holds the pending request while write permission is asked for; WritePermissionCallback
     * clears it after either outcome.
     */
    public WebCallback permissionCallback;

    /**
     * Static entry point that the menu listener and the permission callback use to reach the
     * private downloadFile.
     */
    public static void saveImage(ExtendedWebView webView, String imageUrl)
    {
        webView.downloadFile(imageUrl);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public ExtendedWebView(Context context, String gameObjectName, UnityCallbackListener callbackListener)
    {
        super(context);

        this.gameObjectName = gameObjectName;
        this.callbackListener = callbackListener;

        chromeClient = new WebChromeClientHandler(this);
        setWebChromeClient(chromeClient);

        viewClient = new WebViewClientHandler(this);
        setWebViewClient(viewClient);

        if (redirectSchemes == null)
        {
            redirectSchemes = new ArrayList<String>();
        }

        redirectSchemes.add("wellwebview");

        if (trustedHosts == null)
        {
            trustedHosts = new ArrayList<String>();
        }

        if (permissionAllowedHosts == null)
        {
            permissionAllowedHosts = new ArrayList<String>();
        }

        if (extraHeaders == null)
        {
            extraHeaders = new HashMap<String, String>();
        }

        // The dialog is bound to the current Unity activity and gets its content view here, then
        // is created and hidden so showLoadingMessage can find its text view before it is ever
        // shown.
        loadingDialog = new Dialog(UnityPlayer.currentActivity);

        loadingDialog.setContentView(R.layout.progress);
        loadingDialog.create();
        loadingDialog.hide();

        getSettings().setDatabaseEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setGeolocationEnabled(true);
        getSettings().setDisplayZoomControls(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);

        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        setInitialScale(1);
        getSettings().setAllowContentAccess(true);
        getSettings().setLoadWithOverviewMode(false);
        getSettings().setUseWideViewPort(false);

        // With mediaAutoplay true, media playback needs no user gesture.
        getSettings().setMediaPlaybackRequiresUserGesture(!mediaAutoplay);

        // JavaScript and automatic window opening follow the static flags as they stand at
        // construction time, while multiple windows are set off here.
        getSettings().setJavaScriptEnabled(jsEnabled);
        getSettings().setSupportMultipleWindows(false);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(jsCanOpenWindows);

        // Prefers the strategy that darkens only through the page's own dark theme; WebView builds
        // without it fall back to switching forced darkening off.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY))
        {
            WebSettingsCompat.setForceDarkStrategy(this.getSettings(), WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY);
        }
        else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK))
        {
            WebSettingsCompat.setForceDark(this.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
        }

        // Page-triggered downloads go to the public Downloads folder, named from the URL, the
        // Content-Disposition header and the URL extension, with a notification when complete.
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
        {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            String FileName = URLUtil.guessFileName(url, contentDisposition, MimeTypeMap.getFileExtensionFromUrl(url));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, FileName);
            DownloadManager downloadManager = ( DownloadManager ) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager != null) downloadManager.enqueue(request);
            Toast.makeText(getContext(), "Downloading File", Toast.LENGTH_LONG).show();
        });

        // Draws the view on a hardware layer; the activity window is also flagged hardware
        // accelerated, which hardware layers need to take effect.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        UnityPlayer.currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        CookieManager cookieManager = CookieManager.getInstance();

        if (cookieManager != null)
        {
            // Lets pages loaded in this view set and send third-party cookies.
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }

        // Returning true consumes the event before onTouchEvent runs, so touchEnabled false blocks
        // all interaction.
        this.setOnTouchListener(new OnTouchListener()
        {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return !touchEnabled;
            }
        });

        // Empties the temp_files folder under the app's external pictures directory each time a
        // view is built; only its direct entries are deleted.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp_files");
        if (file.exists() && file.isDirectory())
        {
            String[] list = file.list();
            for (int i = 0; i < list.length; i++)
            {
                new File(file, list[i]).delete();
            }
        }
    }

    /**
     * Same request as the download listener but with no Content-Disposition, so the name comes
     * only from the URL and its extension, e.g. ".../cat.png" saves as cat.png in Downloads.
     */
    private void downloadFile(String imageUrl)
    {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrl));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        String FileName = URLUtil.guessFileName(imageUrl, null, MimeTypeMap.getFileExtensionFromUrl(imageUrl));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, FileName);
        DownloadManager downloadManager = ( DownloadManager ) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) downloadManager.enqueue(request);
        Toast.makeText(getContext(), "Downloading File", Toast.LENGTH_LONG).show();
    }
    
    private boolean matchesRedirectScheme(String url)
    {
        url = url.toLowerCase(Locale.ROOT);

        for (String scheme : redirectSchemes)
        {
            if (url.startsWith(scheme + "://"))
            {
                return true;
            }
        }

        return false;
    }

    private StringBuffer unescapeUnicode(String s) {
        Pattern pattern = Pattern.compile( "\\\\u(\\p{XDigit}{4})");
        Matcher matcher = pattern.matcher(s);
        StringBuffer buf = new StringBuffer(s.length());
        while (matcher.find()) {
            String ch = String.valueOf(( char ) Integer.parseInt(matcher.group(1), 16));
            matcher.appendReplacement(buf, Matcher.quoteReplacement(ch));
        }
        matcher.appendTail(buf);
        return buf;
    }

    private String unescapeJava(String escaped)
    {
        StringBuilder processed = new StringBuilder(escaped.length());

        for (int position = 0; position < escaped.length(); position++)
        {
            char ch = escaped.charAt(position);
            if (ch == '\\')
            {
                // A backslash at the very end is treated as an escaped backslash, so it comes out
                // as a single backslash.
                char next = (position == escaped.length() - 1) ? '\\' : escaped.charAt(position + 1);

                // Octal escape of up to three digits
                if ((next >= '0') && (next <= '7'))
                {
                    // Takes up to three octal digits, so "\101" gives code "101", which is 65, the
                    // letter A; a fourth digit stays plain text.
                    String code = "" + next;
                    position++;
                    if ((position < escaped.length() - 1) && (escaped.charAt(position + 1) >= '0') && (escaped.charAt(position + 1) <= '7'))
                    {
                        code += escaped.charAt(position + 1);
                        position++;
                        if ((position < escaped.length() - 1) && (escaped.charAt(position + 1) >= '0') && (escaped.charAt(position + 1) <= '7'))
                        {
                            code += escaped.charAt(position + 1);
                            position++;
                        }
                    }
                    processed.append(( char ) Integer.parseInt(code, 8));
                    continue;
                }

                switch (next)
                {
                    case '"':
                        ch = '"';
                        break;
                    case '\'':
                        ch = '\'';
                        break;
                    case '\\':
                        ch = '\\';
                        break;
                    case 'b':
                        ch = '\b';
                        break;
                    case 'f':
                        ch = '\f';
                        break;
                    case 'n':
                        ch = '\n';
                        break;
                    case 'r':
                        ch = '\r';
                        break;
                    case 't':
                        ch = '\t';
                        break;
                    case 'u':
                        // Needs 'u' plus four more chars after the backslash; with fewer, only 'u'
                        // is emitted and the backslash is dropped.
                        if (position < escaped.length() - 5)
                        {
                            String code = "" + escaped.charAt(position + 2) + escaped.charAt(position + 3)
                                    + escaped.charAt(position + 4) + escaped.charAt(position + 5);
                            processed.append(Character.toChars(Integer.parseInt(code, 16)));
                            position += 5;
                            continue;
                        }
                        ch = 'u';
                        break;
                    default:
                        ch = next;
                        break;
                }

                // Skips the escape letter so the loop's own increment lands on the char after it.
                position++;
            }

            processed.append(ch);
        }

        return processed.toString();
    }

    // Adds a "Save Image" item when the context menu is built for an image.
    @Override
    public void onCreateContextMenu(final ContextMenu menu)
    {
        if (contextMenuEnabled)
        {
            super.onCreateContextMenu(menu);
            final WebView.HitTestResult result = getHitTestResult();

            if (result.getType() == HitTestResult.IMAGE_TYPE || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
            {
                // Menu options for an image.
                //set the header title to the image url
                String url = result.getExtra();

                // Only http and https image URLs get the save item, because
                // DownloadManager.Request accepts only HTTP and HTTPS URIs.
                if (url.toLowerCase(Locale.ROOT).startsWith("http:") || url.toLowerCase(Locale.ROOT).startsWith("https:"))
                {
                    menu.setHeaderTitle("Save Image." + "Url " + result.getExtra());

                    menu.add(0, 1, 0, "Save Image").setOnMenuItemClickListener(new SaveImageClickListener(this, url));
                    {
                        // Restyles the item just added, found at index 0, with a dark gray title.
                        MenuItem saveImage = menu.getItem(0);
                        SpannableString ss = new SpannableString("Save Image");
                        ss.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, ss.length(), 0);
                        saveImage.setTitle(ss);
                    }
                }
            }
        }
    }

    // WebView calls this method when the visual viewport is overscrolled by a drag gesture.
    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY)
    {
        if (this.swipeRefreshEnabled)
        {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

            // Reaching a clamped edge re-enables the parent's pull-to-refresh, which onTouchEvent
            // turned off at the start of the touch.
            if (clampedX || clampedY)
            {
                ViewParent parent = getParent();
                if (parent instanceof SwipeRefreshLayout)
                {
                    ( ( SwipeRefreshLayout ) parent ).setEnabled(true);
                }
            }
        }
        else
        {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    // WebView calls this method when relative touch events occur.
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event)
    {
        if (this.swipeRefreshEnabled)
        {
            super.onTouchEvent(event);

            // Each new touch disables the parent refresh, so normal page scrolling does not
            // trigger it until the content overscrolls.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            {
                ViewParent parent = getParent();
                if (parent instanceof SwipeRefreshLayout)
                {
                    ( ( SwipeRefreshLayout ) parent ).setEnabled(false);
                }
            }

            // Reports the event as handled whatever the page did with it.
            return true;
        }
        else
        {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void loadUrl(String url)
    {
        // Redirect-scheme URLs never load; they reach Unity only when UriUtil.parseUrl accepts
        // them, and the scheme, host and query params are read right after that parse.
        if (matchesRedirectScheme(url))
        {
            System.out.println("Url redirected to Unity: " + url);

            if (UriUtil.parseUrl(url))
            {
                callbackListener.onMessageReceived(url, UriUtil.getScheme(), UriUtil.getHost(), UriUtil.getQueryParams());
            }
        }
        else
        {
            // Every ordinary load carries the current extraHeaders.
            super.loadUrl(url, this.extraHeaders);
        }
    }

    public void loadHtml(String data, String baseUrl)
    {
        // Data is treated as UTF-8 HTML, relative links resolve against baseUrl, and no history
        // URL is set.
        loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
    }

    public void scrollToPosition(int x, int y, boolean smooth)
    {
        if (smooth)
        {
            // Animates the scrollX and scrollY properties together from their current values to
            // the target over one second.
            ObjectAnimator objectAnimatorX = ObjectAnimator.ofInt(this, "scrollX", this.getScrollX(), x);
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofInt(this, "scrollY", this.getScrollY(), y);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(objectAnimatorX, objectAnimatorY);
            animatorSet.setDuration(1000).start();
        }
        else
        {
            this.scrollTo(x, y);
        }
    }

    public void runJsAction(final String action, String script)
    {
        this.evaluateJavascript(script, new ValueCallback<String>()
        {
            @Override
            public void onReceiveValue(String s)
            {
                // A null result reports an empty string with status "1"; otherwise status "0".
                if (s == null)
                {
                    callbackListener.OnCallbackActionFinished(action, "", "1");
                }
                else
                {
                    // evaluateJavascript hands back a JSON value, so a string result arrives
                    // quoted and escaped; e.g. the raw text "a\tb", quotes included, loses its
                    // quotes and becomes a, a tab and b.
                    String result = unescapeJava(unescapeUnicode(s.replaceAll("^\"|\"$", "")).toString());
                    callbackListener.OnCallbackActionFinished(action, result, "0");
                }
            }
        });
    }

    public void runJsCallback(final String action, String script)
    {
        this.evaluateJavascript(script, new ValueCallback<String>()
        {
            @Override
            public void onReceiveValue(String s)
            {
                if (s == null)
                {
                    // Unlike runJsAction, the raw JSON text is passed unchanged, and null stays
                    // null with status "1".
                    callbackListener.OnCallbackActionFinished(action, s, "1");
                }
                else
                {
                    callbackListener.OnCallbackActionFinished(action, s, "0");
                }
            }
        });
    }

    public void fetchHtml(final boolean onlyBody, final String jsCallback)
    {
        // Always reads the body's outerHTML; onlyBody is only passed on to the listener.
        this.evaluateJavascript("(function(){" + "return window.document.body.outerHTML})();", new ValueCallback<String>()
        {
            @Override
            public void onReceiveValue(String html)
            {
                if (html == null)
                {
                    callbackListener.OnGetHtmlCallback(onlyBody, jsCallback, "");
                }
                else
                {
                    // The HTML is still the JSON-quoted string from evaluateJavascript, while a
                    // null result becomes an empty string.
                    callbackListener.OnGetHtmlCallback(onlyBody, jsCallback, html);
                }
            }
        });
    }

    public void printPage()
    {
        // Printing needs API 21 or later; on older versions only a cancel toast is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            PrintManager printManager = (PrintManager) UnityPlayer.currentActivity.getSystemService(Context.PRINT_SERVICE);
            String jobName = "Print Document";
            // The adapter renders the page currently loaded in this view.
            PrintDocumentAdapter printAdapter = createPrintDocumentAdapter(jobName);

            if (printManager != null)
            {
                printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
            }
            else
            {
                System.out.println("Error: printManager == null.");
            }
        }
        else
        {
            Toast.makeText(UnityPlayer.currentActivity, "Print job has been canceled! ", Toast.LENGTH_SHORT).show();
        }
    }

    public void addHeader(String key, String value)
    {
        // Replaces any earlier value for the same key, which takes effect from the next loadUrl.
        this.extraHeaders.put(key, value);
    }

    public void removeHeader(String key)
    {
        if (this.extraHeaders.containsKey(key))
        {
            this.extraHeaders.remove(key);
        }
    }

    public void showLoadingMessage(String message)
    {
        // Relies on the content view set in the constructor; the text changes, but the dialog is
        // not shown here.
        TextView loadingMessage = loadingDialog.findViewById(R.id.loading_msg);
        loadingMessage.setText(message);
    }

    public boolean onCheckIsTextEditor()
    {
        // Reporting itself as a text editor lets the input method attach to this view, so the soft
        // keyboard can appear for page inputs.
        return true;
    }

    public int computeVerticalScrollRange()
    {
        // Made public so callers outside the view can read the content's vertical scroll range.
        return super.computeVerticalScrollRange();
    }
}
