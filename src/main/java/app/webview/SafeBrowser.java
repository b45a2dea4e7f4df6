/*
 * Opens a URL in a Chrome Custom Tab, first connecting to Chrome's Custom Tabs service so the
 * browser can be warmed up and the page preloaded. bind stores the URL and a fresh intent builder
 * and starts an asynchronous connection; setToolbarColor changes that builder; launch either opens
 * the tab at once or, while no client is connected, records a pending launch that the connection
 * callback replays. The client field is shared state, set on connect and cleared on disconnect.
 */
package app.webview;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.unity3d.player.UnityPlayer;

import java.util.List;

/**
 * Opens URLs in Chrome Custom Tabs.
 */
public class SafeBrowser {
    private static final String CHROME_PACKAGE = "com.android.chrome";
	private static final String ACTION_CUSTOM_TABS_SERVICE = "android.support.customtabs.action.CustomTabsService";
    public CustomTabsClient client;
    public CustomTabsIntent.Builder builder;
    public CustomTabsIntent customTabsIntent;
    public String url;
    /**
     * Set by launch while no client is connected, cleared by a launch that opens the tab, and read
     * when the service connects.
     */
    private boolean launchPending = false;

    public static boolean isLaunchPending(SafeBrowser safeBrowser) {
        return safeBrowser.launchPending;
    }

    static public boolean isCustomTabsSupported() {
        Intent tabs = new Intent(ACTION_CUSTOM_TABS_SERVICE);
        tabs.setPackage(CHROME_PACKAGE);
        // Only Chrome's own service is queried, so a device whose only Custom Tabs provider is
        // another browser gives false.
        List<ResolveInfo> resolveInfoList = UnityPlayer.currentActivity.getPackageManager().queryIntentServices(tabs, 0);
        return !(resolveInfoList == null || resolveInfoList.isEmpty());
    }
    /**
     * Must be called before setToolbarColor or launch, because the builder is created here.
     */
    public void bind(final String url) {
        this.builder = new CustomTabsIntent.Builder();
        this.url = url;

        // Binding returns before the connection exists; client stays null until the callback, so
        // any launch made in between only becomes pending.
        CustomTabsClient.bindCustomTabsService(UnityPlayer.currentActivity, CHROME_PACKAGE, new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient c) {
                System.out.println("onCustomTabsServiceConnected");
                client = c;
                client.warmup(0);

                CustomTabsSession session = client.newSession(new CustomTabsCallback() {
                    @Override
                    public void onNavigationEvent(int navigationEvent, Bundle extras) {
                        super.onNavigationEvent(navigationEvent, extras);
                    }
                });
                if (session != null) {
                    // Hints the stored URL to the browser for preloading; no tab is opened here.
                    session.mayLaunchUrl(Uri.parse(url), null, null);
                } else {
                    System.out.println("SafeBrowser:: session != null");
                }

                // launch requested before the service was connected
                if (isLaunchPending(SafeBrowser.this)) {
                    // The replayed launch runs inside the connection callback, where client is now
                    // set, so it opens the tab even if the session above was null.
                    SafeBrowser.this.launch();
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                System.out.println("onServiceDisconnected");
                // After a disconnect, later launch calls only mark a pending launch until the
                // service connects again.
                client = null;
            }
        });

    }
    public void setToolbarColor(final String hexArgbColor) {
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB", such as "#FF2196F3", and throws
        // IllegalArgumentException for any other text.
        int colorInt = Color.parseColor(hexArgbColor);
        CustomTabColorSchemeParams params = new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(colorInt)
                .build();
        this.builder.setDefaultColorSchemeParams(params);
    }

    public void launch() {
        if (this.client == null) {
            this.launchPending = true;
        } else {
            this.launchPending = false;
            // The intent is built only at launch time, so a toolbar color set at any point before
            // then is included.
            this.customTabsIntent = this.builder.build();
            this.customTabsIntent.launchUrl(UnityPlayer.currentActivity, Uri.parse(url));
        }
    }

}
