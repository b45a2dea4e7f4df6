/*
 * Decides how a URL handed over by an ExtendedWebView leaves the web view, by matching a lowercase
 * copy of its scheme prefix while always parsing the original string, so case after the scheme is
 * preserved. buildIntent maps sms, tel, mailto, market and intent URLs to Android intents, and
 * launchIntent starts them. buildBrowserIntent, getFallbackUrl, launchPayment and launchExternal
 * each treat http, https, file and about:blank as staying in the web view. getFallbackUrl reads an
 * intent URL's browser_fallback_url extra. isCustomScheme checks the URL against the web view's
 * redirectSchemes.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;

public class UrlIntentHandler {
    public String url;
    public Context context;
    public ExtendedWebView webView;
    
    /**
     * Locale.ROOT keeps the prefix checks independent of the device language; url must be
     * non-null.
     */
    private String getLowercaseUrl() {
        return this.url.toLowerCase(Locale.ROOT);
    }


    public UrlIntentHandler(Context context, String url, ExtendedWebView webView) {
        this.context = context;
        this.url = url;
        this.webView = webView;
    }

    /**
     * Returns null for any scheme not listed below and for intent URLs that fail to parse.
     */
    public Intent buildIntent() {
        String _url = getLowercaseUrl();
        if (_url.startsWith("sms:")) {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url));
                sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                sendIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                return sendIntent;
            } catch (Exception ex) {
                System.out.println("sms url intent open exception: " + ex.getMessage());
                return null;
            }
        } else if (_url.startsWith("tel:")) {
            return new Intent(Intent.ACTION_DIAL, Uri.parse(this.url));
        } else if (_url.startsWith("mailto:")) {
            return new Intent(Intent.ACTION_SENDTO, Uri.parse(this.url));
        } else if (_url.startsWith("market:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(this.url));
            return intent;
        } else if (_url.startsWith("intent:")) {
            Intent intent = null;
            try {
                // URI_INTENT_SCHEME reads the "intent:...#Intent;...;end" form, including its
                // package and extras.
                intent = Intent.parseUri(this.url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing component and selector means the intent is resolved only by its action,
                // data and categories, never by a class named in the URL.
                intent.setComponent(null);
                intent.setSelector(null);
                // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which
                // startActivity needs.
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    return intent;
                }
                // Intent 没找到，尝试使用 Fallback 方案
                String packageName = intent.getPackage();
                // The package comes from the URL's package= field; without it no store page can be
                // built.
                if (packageName == null) {
                    return null;
                }
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));
                return intent;
            } catch (Exception ex) {
                System.out.println("Parsing intent url error. " + ex.getMessage());
                return null;
            }
        }
        return null;
    }
    // 非网页链接时返回可处理它的 VIEW intent，没有应用可以打开则返回 null
    public Intent buildBrowserIntent() {
        String _url = getLowercaseUrl();
        // These four prefixes load inside the web view, so no intent is built.
        if (_url.startsWith("http:")
                || _url.startsWith("https:")
                || _url.startsWith("file:")
                || _url.startsWith("about:blank")
        ) {
            // open in web view
            return null;
        }
        // Use a VIEW action intent to open the specified URL.
        Uri uri = Uri.parse(this.url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager packageManager = context.getPackageManager();
        // Check whether a receiver that can handle the intent exists.
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, 0);
        // With no installed activity for the scheme, for example an app scheme whose app is
        // absent, null tells the caller nothing can open it.
        if (resInfo.size() == 0) {
            return null;
        } else {
            return intent;
        }
    }

    public String getFallbackUrl() {
        String _url = getLowercaseUrl();
        if (_url.startsWith("http:")
                || _url.startsWith("https:")
                || _url.startsWith("file:")
                || _url.startsWith("about:blank")
        ) {
            // open in web view
            return null;
        } else {
            System.out.println("Received unknown scheme...");
            String fallbackUrl = null;
            try {
                // For any scheme other than intent:, parseUri returns a plain VIEW intent with no
                // extras, so only intent URLs can carry a fallback.
                Intent browserIntent = Intent.parseUri(this.url, Intent.URI_INTENT_SCHEME);
                if (browserIntent == null) {
                    return null;
                }
                fallbackUrl = browserIntent.getStringExtra("browser_fallback_url");
                System.out.println("fallback url : " + fallbackUrl);
            } catch (URISyntaxException e) {
                System.out.println("Parsing unknown url error. " + e.getMessage());
                return null;
            }
            if (fallbackUrl != null) {
                return fallbackUrl;
            }
            return null;
        }
    }

    /**
     * Only the schemes buildIntent knows reach startActivity; everything else returns false
     * straight away.
     */
    public boolean launchIntent() {
        Intent intent = buildIntent();
        if (intent != null) {
            // With no activity for the intent the URL is left to the next handler in the chain.
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                System.out.println("No activity for url: " + url);
            }
        }
        return false;
    }

    public boolean launchBrowser() {
        Intent intent = buildBrowserIntent();
        if (intent != null) {
            // Not wrapped in a try, because buildBrowserIntent just confirmed that an activity can
            // handle this intent.
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public boolean launchPayment() {
        String _url = getLowercaseUrl();
        if (_url.startsWith("http:")
                || _url.startsWith("https:")
                || _url.startsWith("file:")
                || _url.startsWith("about:blank")
        ) {
            return false;
        }
        if (_url.contains("pay?") && _url.contains("pa=")) {
            // open pay intent
            Uri uri = Uri.parse(this.url);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {
                return true;
            }
            return true;
        }
        return false;
    }

    public boolean launchExternal() {
        String _url = getLowercaseUrl();
        // Returns true for every URL outside the four web prefixes, so callers stop processing it
        // in the web view.
        if (_url.startsWith("http:")
                || _url.startsWith("https:")
                || _url.startsWith("file:")
                || _url.startsWith("about:blank")
        ) {
            return false;
        } else {
            // open external
            Uri uri = Uri.parse(this.url);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {

            }
            return true;
        }
    }

    /**
     * Returns true only when an intent URL carries a non-empty browser_fallback_url.
     */
    public boolean hasFallbackUrl() {
        String fallback = getFallbackUrl();
        return fallback != null && !fallback.isEmpty();
    }

    public boolean isFileUrl() {
        String _url = getLowercaseUrl();
        return _url.startsWith("file:");
    }

    public boolean isCustomScheme() {
        String _url = getLowercaseUrl();

        for (String v : this.webView.redirectSchemes) {
            if (_url.startsWith(v + "://")) {
                return true;
            }
        }
        return false;
    }
}
