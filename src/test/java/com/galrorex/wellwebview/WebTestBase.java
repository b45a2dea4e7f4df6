package com.galrorex.wellwebview;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.webview.ExtendedWebView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.unity3d.player.UnityPlayer;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Plays Unity's part: the game's activity, a recording listener, and an initialised window. */
@RunWith(RobolectricTestRunner.class)
public abstract class WebTestBase {
    protected Activity activity;
    protected WellWebViewInterface web;
    /** Every callback as "Name[arg, arg]", in order. */
    protected final List<String> calls = new ArrayList<>();
    /**
     * A dynamic proxy implements every listener method, so a new callback is recorded without any
     * change here.
     */
    protected final UnityCallbackListener listener = (UnityCallbackListener) Proxy.newProxyInstance(
            UnityCallbackListener.class.getClassLoader(), new Class<?>[]{UnityCallbackListener.class},
            (proxy, method, args) -> {
                // args is null for a method with no parameters; such a call is recorded as
                // "Name[]", e.g. "OnMultipleWindowClosed[]".
                calls.add(method.getName() + Arrays.toString(args == null ? new Object[0] : args));
                return null;
            });

    @Before
    public void setUpUnity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The field is static, so each test points it at its own fresh activity.
        UnityPlayer.currentActivity = activity;
        web = new WellWebViewInterface();
        web.Init(listener, "WebView", false);
        // 800 by 600 at the origin; tests that need other geometry call SetSize again.
        web.SetSize(0, 0, 800, 600);
        // Runs the work that Init and SetSize posted to the main looper.
        idle();
    }

    /**
     * Runs only tasks that are due now. Delayed tasks need idleFor to advance the clock.
     */
    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** What the action prints on standard output. */
    protected static String printed(Runnable action) {
        // Restored in finally, so an action that throws does not leave System.out redirected for
        // later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    /** The request the engine hands in for a main-frame link to url. */
    protected static WebResourceRequest request(String url) {
        return request(url, true);
    }

    /** The request the engine hands in for url, for the main frame or for one of the page's resources. */
    protected static WebResourceRequest request(String url, boolean mainFrame) {
        // getUrl answers url. Every boolean method answers mainFrame, not only isForMainFrame. Any
        // other method returns null.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url)
                        : method.getReturnType() == boolean.class ? mainFrame : null);
    }

    protected static AlertDialog dialog() {
        // The cast throws if the latest dialog is not an appcompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void click(int button) {
        dialog().getButton(button).performClick();
        // Runs the handling that the click posted.
        idle();
    }

    /** The context menu the view builds for a long press on an image from url. */
    protected ContextMenuBuilder imageMenu(String url) {
        // Sets what the view's hit test reports, so the menu is built for an image.
        shadowOf(view()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        view().onCreateContextMenu(menu);
        return menu;
    }

    protected String lastCall() {
        // Throws when no callback has been recorded yet.
        return calls.get(calls.size() - 1);
    }

    protected ExtendedWebView view() {
        // Always the main view, never a popup.
        return web.wellContent.mainView;
    }
}
