/*
 * Makes a Custom Tabs service available in the Robolectric application under a fixed browser
 * package, so that both binding and package-manager queries find it. `on` first maps the
 * connection bind intent to a fresh service object and returns that object. It then registers the
 * component and its intent filter with the shadow package manager.
 */
package com.galrorex.wellwebview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.browser.customtabs.CustomTabsService;

import com.android.chrome.StandInCustomTabsService;

import org.robolectric.shadows.ShadowPackageManager;

/** Puts the Custom Tabs stand-in on the device the way an installed Chrome offers its service. */
final class ChromeInstalled {
    static final ComponentName SERVICE = new ComponentName("com.android.chrome", "com.android.chrome.CustomTabsService");

    static StandInCustomTabsService on(Application app) throws Exception {
        StandInCustomTabsService service = new StandInCustomTabsService();
        Intent bind = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(SERVICE.getPackageName());
        // The mapping is keyed on an intent with just the connection action and the browser
        // package, so a bind request in that shape is answered with `service`.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, SERVICE, service);
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // Binding alone does not make the service discoverable. Adding the component with a filter
        // for the connection action lets a query for Custom Tabs services list it as well.
        packageManager.addServiceIfNotPresent(SERVICE);
        packageManager.addIntentFilterForService(SERVICE, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        return service;
    }
}
