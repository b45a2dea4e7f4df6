// Stand-in for the Custom Tabs service of the Chrome browser, a host program this project does not
// ship: what a device with Chrome answers to SafeBrowser's bind. It accepts warm-up, new sessions
// and mayLaunchUrl hints for known sessions; the rest of the service it does not offer.
package com.android.chrome;

import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;

import java.util.ArrayList;
import java.util.List;

public class StandInCustomTabsService extends ICustomTabsService.Stub
{
    public boolean warmedUp = false;
    public final List<IBinder> sessions = new ArrayList<>();
    public final List<Uri> likelyUrls = new ArrayList<>();

    @Override
    public boolean warmup(long flags) {
        // Only records the call; Chrome itself starts its browser process on warm-up.
        warmedUp = true;
        return true;
    }

    @Override
    public boolean newSession(ICustomTabsCallback callback) {
        return newSessionWithExtras(callback, null);
    }

    @Override
    public boolean newSessionWithExtras(ICustomTabsCallback callback, Bundle extras) {
        return sessions.add(callback.asBinder());
    }

    @Override
    public boolean mayLaunchUrl(ICustomTabsCallback callback, Uri url, Bundle extras, List<Bundle> otherLikelyBundles) {
        if (!sessions.contains(callback.asBinder())) {
            return false;
        }
        // Records the hint only and ignores the bundles, while Chrome preconnects.
        likelyUrls.add(url);
        return true;
    }

    @Override
    public Bundle extraCommand(String commandName, Bundle args) {
        return null;
    }

    @Override
    public boolean updateVisuals(ICustomTabsCallback callback, Bundle bundle) {
        return false;
    }

    @Override
    public boolean requestPostMessageChannel(ICustomTabsCallback callback, Uri postMessageOrigin) {
        return false;
    }

    @Override
    public boolean requestPostMessageChannelWithExtras(ICustomTabsCallback callback, Uri postMessageOrigin, Bundle extras) {
        return false;
    }

    @Override
    public int postMessage(ICustomTabsCallback callback, String message, Bundle extras) {
        return -1;
    }

    @Override
    public boolean validateRelationship(ICustomTabsCallback callback, int relation, Uri origin, Bundle extras) {
        return false;
    }

    @Override
    public boolean receiveFile(ICustomTabsCallback callback, Uri uri, int purpose, Bundle extras) {
        return false;
    }
}
