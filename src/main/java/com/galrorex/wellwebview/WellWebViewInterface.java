/*
 * Exposes one embedded web view to Unity as plain Java calls, so that Unity can drive it through a
 * single WebViewWindow held in wellContent. Init must run first to build that window. Every later
 * instance call posts its work to the activity's UI thread and, if the window is still null there,
 * only prints a message to standard output. Getters block the calling thread on a CountDownLatch
 * until the UI-thread task has filled a one-element array, then return that element. Destroy tears
 * the window down and nulls wellContent, so later calls take the null branch until Init runs
 * again. The three static setters change flags on ExtendedWebView that all instances share and do
 * not need Init.
 */
package com.galrorex.wellwebview;

import app.webview.CookieUtil;
import app.webview.ExtendedWebView;
import app.webview.SlideAnimation;
import app.webview.WebViewWindow;

import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.CountDownLatch;

/**
 * Wraps one WebViewWindow. Every access to wellContent happens on the UI thread except the null
 * check in Init, so the field is only read or written from tasks passed to runOnUnityThread.
 */
@SuppressWarnings({ "UnusedDeclaration" })
public class WellWebViewInterface
{
    // Null before Init's task has run and again after Destroy's task has run. Each instance method
    // checks it inside its posted task rather than at call time, because an Init posted earlier on
    // the same UI queue may not have run yet.
    public WebViewWindow wellContent;

    // Despite the name, this hands the action to the current Unity activity's Android UI thread.
    // runOnUiThread runs the action at once when already on that thread and queues it otherwise,
    // so posted actions run in call order.
    public static void runOnUnityThread(Runnable action) {
        UnityPlayer.currentActivity.runOnUiThread(action);
    }

    // Writes a static field, so the value applies to ExtendedWebView as a class rather than to
    // this instance's window, and it works before Init.
    public static void SetAllowAutoPlay(final boolean value) {
        runOnUnityThread(()->{
            ExtendedWebView.mediaAutoplay = value;
        });
    }

    // Same pattern as SetAllowAutoPlay: a class-wide static flag, written on the UI thread, with
    // no wellContent check.
    public static void SetAllowJavaScript(final boolean enabled) {
        runOnUnityThread(()->{
            ExtendedWebView.jsEnabled = enabled;
        });
    }

    // Class-wide static flag; callable before Init and not tied to any one window.
    public static void SetJavaScriptCanOpenWindowsAutomatically(final boolean canOpenWindows) {
        runOnUnityThread(()->{
            ExtendedWebView.jsCanOpenWindows = canOpenWindows;
        });
    }

    // Builds the window on the UI thread and then reports OnFinishedInit through the listener held
    // by its main view, so Unity learns when the asynchronous setup is done. The null test runs on
    // the calling thread before the task is queued, so it only catches a second call made after
    // the first task has already assigned the field.
    public void Init(final UnityCallbackListener callbackListener,
                     final String name,
                     final boolean supportMultipleWindows) {
        if (wellContent == null) {
            runOnUnityThread(new Runnable() {
                @Override
                public void run() {
                    wellContent = new WebViewWindow(UnityPlayer.currentActivity,
                                                    name,
                                                    callbackListener,
                                                    supportMultipleWindows);

                    // Runs only after the constructor returns, so the listener sees a window whose
                    // mainView already exists.
                    wellContent.mainView.callbackListener.OnFinishedInit();
                }
            });
        }
        else {
            System.out.println("Incorrect call Init(). WellWebView != null");
        }
    }

    // Blocking getter: the caller waits on the latch until the UI thread has read the width. It
    // returns 0 when no window exists or when the wait is interrupted.
    public int GetNativeWidth() {
        final int[] width = {0};
        CountDownLatch latch = new CountDownLatch(1);
        runOnUnityThread(()->{
            if (wellContent != null) {
                width[0] = wellContent.getScreenWidth();
            }
            else {
                System.out.println("The incorrect call GetNativeWidth()."+
                        " first call CreateWebView() and Init()");
            }
            // Counted down on both branches; skipping it on the null path would leave the caller
            // blocked in await forever.
            latch.countDown();
        });

        try {
            // Called from the UI thread itself this cannot block, because runOnUiThread has
            // already run the task synchronously and the count is zero.
            latch.await();
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt status; the method then
            // returns whatever the array holds, possibly the default 0.
            e.printStackTrace();
        }
        return width[0];
    }

    // Same latch pattern as GetNativeWidth; returns 0 if Init has not run or the wait is
    // interrupted.
    public int GetNativeHeight()  {
        final int[] height = {0};
        CountDownLatch latch = new CountDownLatch(1);
        runOnUnityThread(()->{
            if (wellContent != null) {
                height[0] = wellContent.getScreenHeight();
            }
            else {
                System.out.println("The incorrect call GetNativeHeight()."+
                        " first call CreateWebView() and Init()");
            }
            latch.countDown();
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return height[0];
    }

    // Forwards the key and value to the main view's header store; how they are later attached to
    // requests is decided by ExtendedWebView.addHeader.
    public void AddHTTPHeader(final String key, final String value) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.mainView.addHeader(key, value);
                }
                else {
                    System.out.println("The incorrect call AddHTTPHeader()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Unlike HideSystemUI, this calls the window directly on the UI thread, and when no window
    // exists it does nothing and prints nothing.
    public void ForceHideSystemUI() {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.hideSystemBars();
                }
            }
        });
    }

    public void RemoveHTTPHeader(final String key) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.mainView.removeHeader(key);
                }
                else {
                    System.out.println("The incorrect call RemoveHTTPHeader()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // The flag is set in both directions, but the dialog is only acted on when turning the spinner
    // off, where it is hidden at once; turning it on shows nothing by itself here.
    public void ShowSpinner(final boolean show) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    ExtendedWebView webView = wellContent.mainView;
                    webView.spinnerEnabled = show;
                    if (!show) {
                        webView.loadingDialog.hide();
                    }
                }
                else {
                    System.out.println("The incorrect call ShowSpinner()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Passes the text to the main view's loading message display; it needs a window like the other
    // instance calls.
    public void SetSpinnerText(final String text) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.mainView.showLoadingMessage(text);
                }
                else {
                    System.out.println("The incorrect call SetSpinnerText()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Tear-down order matters: loading is stopped before destroy, the popup view is destroyed if
    // present, the container is detached from its parent, and only then is wellContent cleared.
    // After this task runs, every instance method takes its null branch until Init builds a new
    // window.
    public void Destroy() {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.mainView.stopLoading();
                    wellContent.mainView.destroy();
                    wellContent.mainView = null;
                    if (wellContent.popupView != null) {
                        wellContent.popupView.destroy();
                    }
                    // Requires the container to still be attached; a null parent would make
                    // removeView throw on the UI thread.
                    ViewGroup parent = (ViewGroup) wellContent.container.getParent();
                    parent.removeView(wellContent.container);
                    wellContent.container = null;
                    // Clearing this is what lets a later Init pass its null check and create a
                    // fresh window.
                    wellContent = null;
                }
                else {
                    System.out.println("The incorrect call Destroy()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Delegates to HideSystemUiTask, handing it this instance so the task can reach wellContent
    // when it runs.
    public void HideSystemUI() {
        runOnUnityThread(new HideSystemUiTask(this));
    }

    // Queued like every other call, so a Load issued right after Init still runs after the window
    // exists.
    public void Load(final String url) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.mainView.loadUrl(url);
                }
                else {
                    System.out.println("The incorrect call Load(String url)."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // baseUrl is passed through with the markup so the main view's loadHtml can resolve relative
    // links against it.
    public void LoadHTMLString(final String htmlString, final String baseUrl) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.mainView.loadHtml(htmlString, baseUrl);
                }
                else {
                    System.out.println("The incorrect call LoadHTMLString()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    public void StopLoading() {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.mainView.stopLoading();
                }
                else {
                    System.out.println("The incorrect call StopLoading()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Reloads the main view only; a popup view, if one is open, is not touched here.
    public void Reload() {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.mainView.reload();
                }
                else {
                    System.out.println("The incorrect call Reload()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Runs the window's show transition. callbackId is passed through so the window can identify
    // this request when it reports back.
    public void Show(final boolean fade,
                     final float transitionDuration,
                     final int animationIndex,
                     final String callbackId) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {

                    // animationIndex is used as an ordinal into SlideAnimation, so it must lie in
                    // 0..values().length-1 or the array access throws on the UI thread.
                    SlideAnimation animation = SlideAnimation.values()[animationIndex];

                    wellContent.showWithTransition(fade,
                            transitionDuration,
                            animation,
                            callbackId);
                }
                else {
                    System.out.println("The incorrect call Show()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Note the argument order: the callback name goes first and the script second, the reverse of
    // this method's parameters.
    public void EvaluateJavaScript(final String script, final String callBack) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.mainView.runJsAction(callBack, script);
                }
                else {
                    System.out.println("The incorrect call EvaluateJavaScript()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // tintColor is passed through as a string; its format is whatever
    // WebViewWindow.showProgressBar accepts.
    public void ShowProgressBar(final String tintColor) {
        runOnUnityThread(()->{
            if(wellContent != null) {
                wellContent.showProgressBar(tintColor);
            }
            else {
                System.out.println("The incorrect call ShowProgressBar()."+
                        " first call CreateWebView() and Init()");
            }
        });
    }

    public void HideProgressBar() {
        runOnUnityThread(()-> {
            if(wellContent != null) {
                wellContent.hideProgressBar();
            }
            else {
                System.out.println("The incorrect call HideProgressBar()."+
                        " first call CreateWebView() and Init()");
            }
        });
    }

    // Each of the settings setters below writes straight into the main view's WebSettings, so the
    // value applies to that view only and is lost when Destroy discards it.
    public void SetUseWideView(final boolean use) {
        runOnUnityThread(()-> {
            if (wellContent != null) {
                wellContent.mainView.getSettings().setUseWideViewPort(use);
            } else {
                System.out.println("The incorrect call SetUseWideView()." +
                        " first call CreateWebView() and Init()");
            }
        });
    }

    // Values outside 1..72 are ignored with no message; for example 0 or 100 leave the current
    // size, while 16 is applied.
    public void SetDefaultFontSize(final int pixels) {
        runOnUnityThread(()-> {
            if (wellContent != null) {
                if (pixels > 0 && pixels <= 72) {
                    wellContent.mainView.getSettings().setDefaultFontSize(pixels);
                }
            } else {
                System.out.println("The incorrect call SetDefaultFontSize()." +
                        " first call CreateWebView() and Init()");
            }
        });
    }

    public void SetLoadWithOverviewMode(final boolean enabled) {
        runOnUnityThread(()-> {
            if (wellContent != null) {
                wellContent.mainView.getSettings().setLoadWithOverviewMode(enabled);
            } else {
                System.out.println("The incorrect call setLoadWithOverviewMode()." +
                        " first call CreateWebView() and Init()");
            }
        });
    }

    public void SetZoomEnabled(final boolean enabled) {
        runOnUnityThread(()-> {
            if (wellContent != null) {
                wellContent.mainView.getSettings()
                        .setBuiltInZoomControls(enabled);
            } else {
                System.out.println("The incorrect call SetZoomEnabled()." +
                        " first call CreateWebView() and Init()");
            }
        });
    }

    public void SetVerticalScrollBarEnabled(final boolean enabled) {
        runOnUnityThread(()-> {
            if (wellContent != null) {
                wellContent.mainView.setVerticalScrollBarEnabled(enabled);
            } else {
                System.out.println("The incorrect call SetVerticalScrollBarEnabled()." +
                        " first call CreateWebView() and Init()");
            }
        });
    }

    public void SetHorizontalScrollBarEnabled(final boolean enabled) {
        runOnUnityThread(()-> {
            if (wellContent != null) {
                wellContent.mainView.setHorizontalScrollBarEnabled(enabled);
            } else {
                System.out.println("The incorrect call SetHorizontalScrollBarEnabled()." +
                        " first call CreateWebView() and Init()");
            }
        });
    }

    // Only stores a flag on the main view; whatever reads contextMenuEnabled decides what effect
    // it has.
    public void SetAllowContextMenu(final boolean enabled) {
        runOnUnityThread(()-> {
            if (wellContent != null) {
                wellContent.mainView.contextMenuEnabled = enabled;
            } else {
                System.out.println("The incorrect call SetAllowContextMenu()." +
                        " first call CreateWebView() and Init()");
            }
        });
    }

    // Stores touchEnabled on the main view; the view's own touch handling decides what the flag
    // does.
    public void SetUserInteraction(final boolean enabled) {
        runOnUnityThread(()-> {
            if (wellContent != null) {
                wellContent.mainView.touchEnabled = enabled;
            } else {
                System.out.println("The incorrect call SetUserInteraction()." +
                        " first call CreateWebView() and Init()");
            }
        });
    }

    // Both the view's own field and the WebSettings flag are written, so the two stay in step;
    // setting only one would let them disagree.
    public void SetSupportMultipleWindows(final boolean enabled) {
        runOnUnityThread(()-> {
            if (wellContent != null) {
                ExtendedWebView webView = wellContent.mainView;
                webView.supportMultipleWindows = enabled;
                webView.getSettings().setSupportMultipleWindows(enabled);
            } else {
                System.out.println("The incorrect call SetSupportMultipleWindows()." +
                        " first call CreateWebView() and Init()");
            }
        });
    }

    // Asks the window, not the main view, whether back navigation is possible, which lets the
    // window consider more than the main view's history. Returns false when there is no window or
    // the wait is interrupted.
    public boolean CanGoBack() {
        final boolean[] canGoBack = {false};
        CountDownLatch latch = new CountDownLatch(1);
        runOnUnityThread(()->{
            if (wellContent != null) {
                canGoBack[0] = wellContent.canNavigateBack();
            }
            else {
                System.out.println("The incorrect call CanGoBack()."+
                        " first call CreateWebView() and Init()");
            }
            latch.countDown();
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return canGoBack[0];
    }

    // Unlike CanGoBack, this reads only the main view's forward history; false if there is no
    // window or the wait is interrupted.
    public boolean CanGoForward() {
        final boolean[] canGoForward = {false};
        CountDownLatch latch = new CountDownLatch(1);
        runOnUnityThread(()->{
            if (wellContent != null) {
                canGoForward[0] = wellContent.mainView.canGoForward();
            }
            else {
                System.out.println("The incorrect call CanGoForward()."+
                        " first call CreateWebView() and Init()");
            }
            latch.countDown();
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return canGoForward[0];
    }

    // Uses the window's handleBack, matching CanGoBack's use of the window rather than the main
    // view.
    public void GoBack() {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.handleBack();
                }
                else {
                    System.out.println("The incorrect call GoBack()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Delegates to the window's handleForward rather than calling the main view directly.
    public void GoForward() {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.handleForward();
                }
                else {
                    System.out.println("The incorrect call GoForward()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Closes only the popup view and leaves the main view in place. When no popup exists nothing
    // happens and nothing is printed.
    public void ForceDestroyMultipleWindow() {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    if (wellContent.popupView != null) {
                        wellContent.popupView.stopLoading();
                        // The popup is detached from its parent before destroy, and the field is
                        // nulled so a second call finds no popup and does nothing.
                        ViewGroup parent = (ViewGroup) wellContent.popupView.getParent();
                        parent.removeView(wellContent.popupView);
                        wellContent.popupView.destroy();
                        wellContent.popupView = null;
                        // Unity is told the popup has closed before the main view is made visible
                        // again.
                        wellContent.mainView.callbackListener.OnMultipleWindowClosed();
                        wellContent.mainView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    System.out.println("The incorrect call ForceDestroyMultipleWindow()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // CookieUtil is static, yet this still refuses to run without a window, so cookies cannot be
    // flushed before Init.
    public void UpdateCookie() {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    CookieUtil.flush();
                }
                else {
                    System.out.println("The incorrect call UpdateCookie()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Clears through the static CookieUtil, which is not tied to this window, but it is gated on
    // wellContent like the other calls.
    public void ClearCookies() {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    CookieUtil.clearCookies();
                }
                else {
                    System.out.println("The incorrect call ClearCookie()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Stores the raw cookie string for the url through CookieUtil; the string is not parsed or
    // checked here.
    public void AddCookie(final String url, final String cookieString) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    CookieUtil.setCookie(url, cookieString);
                }
                else {
                    System.out.println("The incorrect call AddCookie(). "+
                            "first call CreateWebView() and Init()");
                }
            }
        });
    }
    
    // The parameters arrive as key then url but are passed to CookieUtil.getCookie as url then
    // key. Returns null when there is no window, when the wait is interrupted, or when CookieUtil
    // finds nothing.
    public String GetCookie(final String key, final String url) {
        final String[] cookie = {null};
        CountDownLatch latch = new CountDownLatch(1);
        runOnUnityThread(()->{
            if (wellContent != null) {
                cookie[0] = CookieUtil.getCookie(url, key);
            }
            else {
                System.out.println("The incorrect call GetCookie(). "+
                        "first call CreateWebView() and Init()");
            }
            latch.countDown();
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return cookie[0];
    }

    // Returns the main view's current URL, or null when there is no window or the wait is
    // interrupted.
    public String GetUrl() {
        final String[] url = {null};
        CountDownLatch latch = new CountDownLatch(1);
        runOnUnityThread(()->{
            if (wellContent != null) {
                url[0] = wellContent.mainView.getUrl();
            }
            else {
                System.out.println("The incorrect call GetUrl(). "+
                        "first call CreateWebView() and Init()");
            }
            latch.countDown();
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return url[0];
    }

    // As in EvaluateJavaScript, the callback goes first and the code second, but this routes
    // through runJsCallback instead of runJsAction.
    public void AddJavaScript(final String jsCode, final String jsCallback) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.mainView.runJsCallback(jsCallback, jsCode);
                }
                else {
                    System.out.println("The incorrect call AddJavaScript(). "+
                            "first call CreateWebView() and Init()");
                }
            }
        });
    }

    // The HTML is not returned here; onlyBody and the callback name go to fetchHtml, which sends
    // the result through that callback later.
    public void GetHTMLCode(final boolean onlyBody, final String jsCallback) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.mainView.fetchHtml(onlyBody, jsCallback);
                }
                else {
                    System.out.println("The incorrect call GetHTMLCode(). "+
                            "first call CreateWebView() and Init()");
                }
            }
        });
    }

    // The flag is passed as is to setFullscreen, so the meaning of true is decided by
    // WebViewWindow.
    public void ShowNavigationBar(final boolean visible) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.setFullscreen(visible);
                }
                else {
                    System.out.println("The incorrect call ShowNavigationBar(). "+
                            "first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Mirror of Show for hiding the window; callbackId is forwarded in the same way.
    public void Hide(final boolean fade,
                     final float transitionDuration,
                     final int animationIndex,
                     final String callbackId) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {

                    // As in Show, animationIndex is read as a SlideAnimation ordinal.
                    SlideAnimation animation = SlideAnimation.values()[animationIndex];

                    wellContent.hideWithTransition(fade,
                            transitionDuration,
                            animation,
                            callbackId);
                }
                else {
                    System.out.println("The incorrect call Hide()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // The scheme is lowercased before it is stored, so "MyApp" and "myapp" become the same entry.
    // A null scheme throws on the UI thread.
    public void AddUrlCustomScheme(final String scheme) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.mainView.redirectSchemes.add(scheme.toLowerCase());
                }
                else {
                    System.out.println("The incorrect call AddUrlCustomScheme()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Lowercases before removing, so removal matches whatever case was used when the scheme was
    // added.
    public void RemoveUrlCustomScheme(final String scheme) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.mainView.redirectSchemes.remove(scheme.toLowerCase());
                }
                else {
                    System.out.println("The incorrect call RemoveUrlCustomScheme()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Adds the domain to the main view's trusted host set as given; unlike the schemes it is not
    // lowercased, so removal needs the exact same string.
    public void AddDomainInSslException(final String domain) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.mainView.trustedHosts.add(domain);
                }
                else {
                    System.out.println("The incorrect call AddDomainInSslException()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Removes the exact string; a different letter case will not match an entry added by
    // AddDomainInSslException.
    public void RemoveDomainInSslException(final String domain) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.mainView.trustedHosts.remove(domain);
                }
                else {
                    System.out.println("The incorrect call RemoveDomainInSslException()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Sets the main view's sslDialogEnabled flag; the view's own SSL handling decides what the
    // flag does.
    public void AllowShowSslDialog(final boolean value) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.mainView.sslDialogEnabled = value;
                }
                else {
                    System.out.println("The incorrect call AllowShowSslDialog()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Adds the domain as given, without lowercasing, to the main view's permissionAllowedHosts
    // set.
    public void AddDomainAllowPermission(final String domain) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.mainView.permissionAllowedHosts.add(domain);
                }
                else {
                    System.out.println("The incorrect call AddDomainAllowPermission()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Exact-string removal from permissionAllowedHosts, matching how AddDomainAllowPermission
    // stored it.
    public void RemoveDomainAllowPermission(final String domain) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.mainView.permissionAllowedHosts.remove(domain);
                }
                else {
                    System.out.println("The incorrect call RemoveDomainAllowPermission()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Passes the position and size straight to the window's setBounds, with no range check here.
    public void SetSize(final int x, final int y,final int width, final int height) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.setBounds(x, y, width, height);
                }
                else {
                    System.out.println("The incorrect call SetSize()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Scrolls the main view; animate picks between an animated scroll and a jump, as
    // scrollToPosition defines.
    public void ScrollTo(final int x, final int y, final boolean animate) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.mainView.scrollToPosition(x, y, animate);
                }
                else {
                    System.out.println("The incorrect call ScrollTo()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Blocking getter for how far the page can scroll vertically: the total scroll range minus the
    // view's own height. Example: a 3000-pixel scroll range in an 800-pixel view gives 2200. It
    // returns 0 if there is no window or the wait is interrupted.
    public int GetPageHeight() {
        final int[] height = {0};
        System.out.println("GetPageHeight - start");
        CountDownLatch latch = new CountDownLatch(1);
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    height[0] = wellContent.mainView.computeVerticalScrollRange()
                            - wellContent.mainView.getHeight();
                }
                else {
                    System.out.println("The incorrect call GetPageHeight()."+
                            " first call CreateWebView() and Init()");
                }
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return height[0];
    }

    // Starts from an empty string rather than null, so with no window the caller gets "" instead
    // of null.
    public String GetUserAgent() {
        final String[] userAgent = {""};
        CountDownLatch latch = new CountDownLatch(1);
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    userAgent[0] = wellContent.mainView.getSettings().getUserAgentString();
                }
                else {
                    System.out.println("The incorrect call GetUserAgent()."+
                            " first call CreateWebView() and Init()");
                }
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return userAgent[0];
    }

    // Writes the main view's WebSettings user agent; GetUserAgent reads back that same setting.
    public void SetUserAgent(final String userAgent) {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.mainView.getSettings().setUserAgentString(userAgent);
                }
                else {
                    System.out.println("The incorrect call SetUserAgent()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Sets the alpha of the main view only, not the container or any popup view.
    public void SetAlpha(final float alpha) {

        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.mainView.setAlpha(alpha);
                }
                else {
                    System.out.println("The incorrect call SetAlpha()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }

    // Delegates to the main view's printPage on the UI thread; needs a window like the other
    // calls.
    public void Print() {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if (wellContent != null) {
                    wellContent.mainView.printPage();
                }
                else {
                    System.out.println("The incorrect call Print()."+
                            " first call CreateWebView() and Init()");
                }
            }
        });
    }
}
