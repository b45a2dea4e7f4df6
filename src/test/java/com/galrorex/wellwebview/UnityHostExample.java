/*
 * Runs the plugin the way a Unity game would, printing what happens instead of asserting it. It
 * builds an activity, sets it as UnityPlayer.currentActivity, and makes a listener proxy that
 * prints each callback with its arguments. It then calls the web view interface in a game's order:
 * Init, size, header, load, show, custom scheme, cookie, hide and Destroy. Finally it opens a
 * Custom Tab once a Custom Tabs service is registered, idling the main looper so the tab can
 * start.
 */
package com.galrorex.wellwebview;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.browser.customtabs.CustomTabsIntent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Does what Unity does at run time: the game's activity, a listener that prints every callback,
 * and the calls of the game's C# side. Run with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void playTheGame() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any interface object is made, as WebTestBase does too.
        UnityPlayer.currentActivity = game;
        // The proxy implements every listener method and prints the method's name with its
        // arguments; calls with no arguments print "[]".
        UnityCallbackListener listener = (UnityCallbackListener) Proxy.newProxyInstance(
                UnityCallbackListener.class.getClassLoader(), new Class<?>[]{UnityCallbackListener.class},
                (proxy, method, args) -> {
                    System.out.println("Unity <- " + method.getName() + Arrays.toString(args == null ? new Object[0] : args));
                    return null;
                });

        // JavaScript is allowed through the static setter before Init.
        WellWebViewInterface.SetAllowJavaScript(true);
        WellWebViewInterface web = new WellWebViewInterface();
        web.Init(listener, "WebView", false);
        web.SetSize(0, 100, 1080, 1600);
        web.AddHTTPHeader("X-Game", "demo");
        web.Load("https://example.com/news");
        web.Show(false, 0f, 0, "show-done");
        System.out.println("GetUrl: " + web.GetUrl());
        web.AddUrlCustomScheme("game");
        web.Load("game://buy?item=sword&count=2");
        web.AddCookie("https://example.com", "coins=250");
        // The cookie is read back by its name and the same URL it was added for.
        System.out.println("GetCookie(coins): " + web.GetCookie("coins", "https://example.com"));
        web.Hide(false, 0f, 0, "hide-done");
        web.Destroy();

        // Without this registration, IsSupportedSafeBrowser would print false.
        ChromeInstalled.on(game.getApplication());
        System.out.println("IsSupportedSafeBrowser: " + WellSafeBrowserInterface.IsSupportedSafeBrowser());
        WellSafeBrowserInterface browser = new WellSafeBrowserInterface();
        browser.CreateSafeBrowser("https://example.com/help");
        browser.SetToolBarColor("#336699");
        browser.Show();
        // The tab starts only once the looper delivers the service connection.
        shadowOf(getMainLooper()).idle();
        Intent tab = shadowOf(game).getNextStartedActivity();
        // The mask drops the alpha byte: 0xFF336699 & 0xFFFFFF is 0x336699, printed as "#336699".
        System.out.println("Custom Tab: " + tab.getData() + " toolbar " + String.format("#%06X",
                0xFFFFFF & CustomTabsIntent.getColorSchemeParams(tab, CustomTabsIntent.COLOR_SCHEME_LIGHT).toolbarColor));
    }
}
