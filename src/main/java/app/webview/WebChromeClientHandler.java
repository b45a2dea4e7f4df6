/*
 * Handles browser-chrome events for an ExtendedWebView: one popup window at a time, full-screen
 * custom views, JavaScript alert, confirm and prompt dialogs, file choosing, and web and
 * geolocation permission requests. Most handlers read or change the layout shared through
 * wellWebView.window (container, mainView, refreshLayout, progressBar, popupView) and report
 * events through wellWebView.callbackListener. File choosing hands off to the
 * WellWebViewFileChooser activity. The pending callback and chooser parameters travel through
 * static fields, so only one chooser request is held at a time across all instances. Geolocation
 * works the same way: the static permissionCallback is passed to PermissionManager.launch and
 * clears itself once it is answered.
 */
package app.webview;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.galrorex.wellwebview.PermissionManager;
import com.galrorex.wellwebview.WellWebViewFileChooser;
import com.unity3d.player.UnityPlayer;

public class WebChromeClientHandler extends WebChromeClient {

    /**
     * Saved by onShowCustomView so that onHideCustomView can tell the WebView the full-screen view
     * is gone.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * The full-screen view added to the container. It is kept so that onHideCustomView can remove
     * that same view.
     */
    private View customView;
    /**
     * Public flag. It is true between onShowCustomView and onHideCustomView.
     */
    public boolean customViewShowing = false;
    /**
     * The most recent popup created by onCreateWindow. The shared window.popupView is what
     * actually gates further popups.
     */
    private ExtendedWebView popupWebView;

    /**
     * The view this handler serves. Its settings, flags, window and listener are read by nearly
     * every method below.
     */
    public ExtendedWebView wellWebView;
    public WebChromeClientHandler(ExtendedWebView wellWebView) {
        this.wellWebView = wellWebView;
    }

    private void launchFileChooser(ValueCallback<Uri[]> filePathCallback)
    {
        // Stored before the activity starts so that WellWebViewFileChooser can read it through the
        // static field. No result is awaited here.
        WebChromeClientHandler.filePathCallback = filePathCallback;
        Intent intent = new Intent(UnityPlayer.currentActivity, WellWebViewFileChooser.class);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * A popup opens only when multiple windows are supported and window.popupView is still null.
     * Any other case logs the reason and falls through to the default, which creates no window.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        boolean isMultipleWindowsEnabled = wellWebView.getSettings().supportMultipleWindows();
        if (isMultipleWindowsEnabled && wellWebView.window.popupView == null) {
            popupWebView = new ExtendedWebView(UnityPlayer.currentActivity, wellWebView.gameObjectName + "_popup", wellWebView.callbackListener);
            // The popup shares the same window object, so it sees the same container, mainView and
            // popupView as the main view.
            popupWebView.window = wellWebView.window;

            // Only these five settings are carried over. Any other setting on the popup keeps its
            // WebView default.
            WebSettings settings = popupWebView.getSettings();
            settings.setLoadWithOverviewMode(wellWebView.getSettings().getLoadWithOverviewMode());
            settings.setUseWideViewPort(wellWebView.getSettings().getUseWideViewPort());
            settings.setJavaScriptEnabled(wellWebView.getSettings().getJavaScriptEnabled());
            settings.setMediaPlaybackRequiresUserGesture(wellWebView.getSettings().getMediaPlaybackRequiresUserGesture());
            settings.setUserAgentString(wellWebView.getSettings().getUserAgentString());

            // These assignments share the same object references, so host lists and schemes match
            // the main view's.
            popupWebView.sslDialogEnabled = wellWebView.sslDialogEnabled;
            popupWebView.contextMenuEnabled = wellWebView.contextMenuEnabled;
            popupWebView.touchEnabled = wellWebView.touchEnabled;
            popupWebView.redirectSchemes = wellWebView.redirectSchemes;
            popupWebView.trustedHosts = wellWebView.trustedHosts;
            popupWebView.permissionAllowedHosts = wellWebView.permissionAllowedHosts;

            // The main view is hidden rather than removed, so onCloseWindow can bring it back by
            // making mainView visible.
            wellWebView.setVisibility(View.GONE);
            popupWebView.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            popupWebView.setLayoutParams(params);
            wellWebView.window.container.addView(popupWebView);
            // Recording the popup here makes later onCreateWindow calls take the else-branch until
            // onCloseWindow clears it.
            wellWebView.window.popupView = popupWebView;

            wellWebView.window.container.requestLayout();

            wellWebView.callbackListener.OnMultipleWindowOpened();

            // Handing the new view through WebViewTransport and sending resultMsg is how the
            // WebView routes the new window's content into popupWebView. Returning true reports
            // that the window was created.
            WebView.WebViewTransport wvt = (WebView.WebViewTransport) resultMsg.obj;
            wvt.setWebView(popupWebView);
            resultMsg.sendToTarget();

            return true;
        } else if (wellWebView.window.popupView == null) {
            System.out.println("WellWebView::MultipleWindows - failed to create a new window. Since multi-window support is disabled. You can enable it using SetSupportMultipleWindows(true)");
        } else {
            System.out.println("WellWebView::MultipleWindows - you cannot open a new window in an already created window. First you need to close the already created window");
        }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }


    /**
     * Removes this handler's own view from the shared container and shows mainView again. It then
     * destroys the view and clears popupView, so a new popup may be opened.
     */
    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        wellWebView.callbackListener.OnMultipleWindowClosed();

        wellWebView.window.container.removeView(wellWebView);
        wellWebView.window.mainView.setVisibility(View.VISIBLE);
        wellWebView.window.container.requestLayout();
        // The view is destroyed only after it has been detached from the container.
        wellWebView.destroy();

        wellWebView.window.popupView = null;
    }


    /**
     * Keeps the view and callback for onHideCustomView, hides mainView and adds the full-screen
     * view to the container on a black background. The background goes on refreshLayout when swipe
     * refresh is active, otherwise on the container. If neither branch applies, the state is still
     * recorded but nothing is shown.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);

        customView = view;
        customViewShowing = true;
        customViewCallback = callback;

        if (wellWebView.swipeRefreshEnabled && wellWebView.window.refreshLayout != null) {
            wellWebView.window.refreshLayout.setBackgroundColor(Color.BLACK);
            wellWebView.window.mainView.setVisibility(View.GONE);
            wellWebView.window.container.addView(customView);
        } else if (wellWebView.window.container != null) {
            wellWebView.window.container.setBackgroundColor(Color.BLACK);
            wellWebView.window.mainView.setVisibility(View.GONE);
            wellWebView.window.container.addView(customView);
        }
    }


    /**
     * Reverses onShowCustomView along the same two branches. The swipe-refresh branch also
     * re-enables pull to refresh. It relies on the callback saved by onShowCustomView.
     */
    @Override
    public void onHideCustomView() {
        super.onHideCustomView();

        customViewShowing = false;

        if(wellWebView.swipeRefreshEnabled && wellWebView.window.refreshLayout != null) {
            wellWebView.window.refreshLayout.setBackgroundColor(Color.BLACK);
            wellWebView.window.container.removeView(customView);
            wellWebView.window.mainView.setVisibility(View.VISIBLE);
            wellWebView.window.refreshLayout.setEnabled(true);
        }
        else if (wellWebView.window.container != null) {
            wellWebView.window.container.removeView(customView);
            wellWebView.window.container.setBackgroundColor(Color.BLACK);
            wellWebView.window.mainView.setVisibility(View.VISIBLE);
        }

        // The WebView must be told the custom view is hidden so it leaves full-screen. Clearing
        // the fields afterwards keeps a stale view or callback from being reused.
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
        customView = null;
    }


    /**
     * The WebView passes newProgress on a 0 to 100 scale. The same value goes to the progress bar,
     * when there is one, and to the listener.
     */
    public void onProgressChanged(WebView view, int newProgress) {
        if (wellWebView.window.progressBar != null) {
            wellWebView.window.progressBar.setProgress(newProgress);
        }
        wellWebView.callbackListener.OnPageProgressLoad(newProgress);
        super.onProgressChanged(view, newProgress);
    }


    /**
     * Returning true means this handler owns the result. Every way out of the dialog answers it:
     * OK confirms, and back or an outside touch cancels.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        new AlertDialog.Builder(view.getContext(), androidx.appcompat.R.style.Base_Theme_AppCompat_Light_Dialog)
                .setTitle(view.getTitle())
                .setMessage(message)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                })
                .show();
        return true;
    }

    /**
     * The field starts with defaultValue, and OK returns whatever text it holds. For example,
     * "abc" edited to "abcd" makes the page's prompt() receive "abcd". Cancel, back or dismissal
     * calls result.cancel(), so prompt() gets null.
     */
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        final EditText input = new EditText(view.getContext());
        input.setText(defaultValue);
        new AlertDialog.Builder(view.getContext(), androidx.appcompat.R.style.Base_Theme_AppCompat_Light_Dialog)
                .setTitle(view.getTitle())
                .setView(input)
                .setMessage(message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm(input.getText().toString());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                        dialog.dismiss();
                    }
                })
                .show();
        return true;
    }

    /**
     * OK makes the page's confirm() return true. Cancel, back or dismissal makes it return false.
     */
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        new AlertDialog.Builder(view.getContext(), androidx.appcompat.R.style.Base_Theme_AppCompat_Light_Dialog)
                .setTitle(view.getTitle())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                })
                .create()
                .show();
        return true;
    }

    /**
     * Static so that WellWebViewFileChooser can reach them without a handler reference. A new
     * request therefore replaces any earlier one held here.
     */
    public static ValueCallback<Uri[]> filePathCallback;
    public static FileChooserParams fileChooserParams;

    /**
     * Any earlier pending callback is answered with null first, which cancels that request in the
     * page instead of leaving it waiting. Returning true tells the WebView this handler now owns
     * filePathCallback.
     */
    public boolean onShowFileChooser (WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (WebChromeClientHandler.filePathCallback != null) {
            WebChromeClientHandler.filePathCallback.onReceiveValue(null);
            WebChromeClientHandler.filePathCallback = null;
        }

        WebChromeClientHandler.fileChooserParams = fileChooserParams;
        launchFileChooser(filePathCallback);
        return true;
    }

    /**
     * This single-Uri callback is stored directly on WellWebViewFileChooser, not in this class's
     * static field.
     */
    public void setUploadCallback(ValueCallback<Uri> filePathCallback){
        WellWebViewFileChooser.filePathCallback = filePathCallback;
    }

    public void setUploadCallbackWithAccept(ValueCallback<Uri> filePathCallback, String mimeType, String capture){
        WellWebViewFileChooser.filePathCallback = filePathCallback;
    }


    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }


    /**
     * Holds the single geolocation request waiting on PermissionManager. Each of its outcomes
     * resets it to null.
     */
    public static WebCallback permissionCallback = null;
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        final String[] resources = request.getResources();
        if (wellWebView.permissionAllowedHosts.contains(request.getOrigin().getHost())) {
            request.grant(resources);
            return;
        }
        // Marked not cancelable, so the request is always answered by Allow (grant all listed
        // resources) or Deny.
        new AlertDialog.Builder(wellWebView.getContext(), androidx.appcompat.R.style.Base_Theme_AppCompat_Light_Dialog)
                .setMessage(request.getOrigin() + " wants to use: " + TextUtils.join(", ", resources))
                .setCancelable(false)
                .setPositiveButton("Allow", (dialog, which) -> request.grant(resources))
                .setNegativeButton("Deny", (dialog, which) -> request.deny())
                .show();
    }


    /**
     * When the app already holds ACCESS_FINE_LOCATION, the origin is allowed and retain is true,
     * so the WebView remembers the choice. Otherwise the runtime permission is requested, and the
     * answer is passed on. A denial uses retain false, so the page may ask again.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (PermissionManager.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            callback.invoke(origin, true, true);
        }else{

            permissionCallback = new WebCallback() {
                @Override
                public void onDenied() {
                    callback.invoke(origin, false, false);
                    permissionCallback = null;
                }

                @Override
                public void onGranted() {
                    callback.invoke(origin, true, true);
                    permissionCallback = null;
                }
            };

            PermissionManager.launch(permissionCallback,Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

}
