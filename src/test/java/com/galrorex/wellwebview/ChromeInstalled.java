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
    static StandInCustomTabsService on(Application app) throws Exception {
        StandInCustomTabsService service = new StandInCustomTabsService();
        ComponentName name = new ComponentName("com.android.chrome", "com.android.chrome.CustomTabsService");
        Intent bind = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(name.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service);
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addServiceIfNotPresent(name);
        packageManager.addIntentFilterForService(name, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        return service;
    }
}
