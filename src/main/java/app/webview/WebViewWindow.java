/*
 * Places a web view, wrapped in a pull-to-refresh layout when enabled, inside a frame laid over
 * the Unity activity's content, and keeps that frame's position, size and visibility. The
 * constructor builds the views hidden, then installs an SDK-dependent listener that calls
 * hideSystemBars two seconds after the bars reappear. Show and hide requests are handed to
 * ShowTransition or HideTransition through WellWebViewInterface.runOnUnityThread, and those
 * classes use the static accessors to change visibility and report completion. Back and forward
 * navigation go to popupView whenever it is non-null, otherwise to mainView.
 */
package app.webview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrorex.wellwebview.UnityCallbackListener;
import com.galrorex.wellwebview.WellWebViewInterface;
import com.unity3d.player.UnityPlayer;

import java.util.Objects;

public class WebViewWindow
{
	/**
	 * Primary web view; its callbackListener receives every completion report sent from this
	 * class.
	 */
	public ExtendedWebView mainView;
	/**
	 * While non-null, back and forward act on this view and setContentVisibility toggles it too.
	 */
	public ExtendedWebView popupView;
	/**
	 * Frame holding the web view or refresh layout; setBounds sizes and moves it, and the
	 * transitions animate its X and Y.
	 */
	public FrameLayout container;
	private LayoutAdjuster layoutHelper;
	/**
	 * Assigned in the constructor, where fullScreen is still false, so hideSystemBars can rely on
	 * it afterwards.
	 */
	private WindowInsetsControllerCompat insetsController;
	// Last position passed to setBounds.
	public Point position;
	/**
	 * Decides which bars hideSystemBars hides and, before Android R, how the screen size is
	 * measured.
	 */
	public boolean fullScreen = false;
	/**
	 * Stays null unless swipe refresh is enabled.
	 */
	public SwipeRefreshLayout refreshLayout;

	public WebViewWindow(@NonNull Activity activity, String name, UnityCallbackListener callback, boolean swipeRefreshEnabled)
	{
		// The back-links and swipeRefreshEnabled must be set before setupViews runs, because
		// setupViews reads swipeRefreshEnabled to choose the layout.
		mainView = new ExtendedWebView(UnityPlayer.currentActivity, name, callback);
		mainView.window = this;
		mainView.swipeRefreshEnabled = swipeRefreshEnabled;
		mainView.chromeClient.wellWebView = mainView;
		mainView.viewClient.wellWebView = mainView;

		// Starts at (0,0); ShowTransition reads it, and setBounds updates it.
		position = new Point();

		setupViews();

		// Hide system bars.
		if (!fullScreen) {
			View decorView = Objects.requireNonNull(UnityPlayer.currentActivity.getWindow()).getDecorView();
			insetsController = WindowCompat.getInsetsController(UnityPlayer.currentActivity.getWindow(), decorView);
			// With this behavior, a swipe from the screen edge brings the bars back only
			// temporarily.
			insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
			// On R and later an insets listener is used; earlier versions use the system-UI
			// visibility listener. Each schedules hideSystemBars two seconds after the bars become
			// visible.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
				decorView.setOnApplyWindowInsetsListener(new WindowInsetsListener(this));
			else
				decorView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));

			hideSystemBars();
		}
	}

	private void setupViews()
	{
		container = new FrameLayout(UnityPlayer.currentActivity);
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT);
		container.setLayoutParams(layoutParams);
		// One MATCH_PARENT params object serves the container, the web view and addContentView.
		mainView.setLayoutParams(layoutParams);

		if (mainView.swipeRefreshEnabled)
		{
			refreshLayout = new SwipeRefreshLayout(UnityPlayer.currentActivity);
			ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			refreshLayout.setLayoutParams(l);
			refreshLayout.addView(mainView);
			container.addView(refreshLayout, layoutParams);

			// A pull gesture reloads the main web view.
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					mainView.reload();
				}
			});
		}
		else
			container.addView(mainView);

		UnityPlayer.currentActivity.addContentView(container, layoutParams);
		container.requestLayout();
		// A Z of 1 draws the frame above sibling content views left at the default Z of 0.
		container.setZ(1f);

		// Created once the container has been attached to the activity content.
		layoutHelper = LayoutAdjuster.create(container, UnityPlayer.currentActivity);

		// The window starts hidden; it appears only through a show transition.
		setContentVisibility(View.INVISIBLE);
	}
	/**
	 * Reports the callback with "" and "0" when the animator ends; Animator.cancel also delivers
	 * onAnimationEnd, so a cancelled slide reports too.
	 */
	private void addAnimationCallback(ValueAnimator va, final String callback)
	{
		va.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mainView.callbackListener.OnCallbackActionFinished(callback, "", "0");
				// Removing all listeners stops a restarted animator from reporting the same
				// callback again.
				animation.removeAllListeners();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
	}
	/**
	 * Returns Integer.MIN_VALUE when called with no values; maxOf(1080, 2340) returns 2340.
	 */
	private int maxOf(int ...vals)
	{
		int max = Integer.MIN_VALUE;
		for (int x : vals) {
			max = x > max ? x : max;
		}
		return max;
	}

	/**
	 * Returns Integer.MAX_VALUE when called with no values; minOf(1080, 2340) returns 1080.
	 */
	private int minOf(int ...vals)
	{
		int min = Integer.MAX_VALUE;
		for (int x : vals) {
			min = x < min ? x : min;
		}
		return min;
	}
	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called from a thread
	 * that has one.
	 */
	private void clearAnimationDelayed(int millis)
	{
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				View content = Objects.requireNonNull(UnityPlayer.currentActivity.getWindow()).getDecorView().findViewById(android.R.id.content);
				content.clearAnimation();
			}}, millis);
	}

	/**
	 * The refresh layout and progress bar are container children and follow its visibility.
	 */
	private void setContentVisibility(int vis)
	{
		container.setVisibility(vis);
		mainView.setVisibility(vis);
        if (popupView != null) {
            popupView.setVisibility(vis);
        }
	}

	// Accessors used by the transition classes.
	public static void setVisibilityOf(WebViewWindow window, int vis)
	{
		window.setContentVisibility(vis);
	}

	public static void addAnimationCallbackTo(WebViewWindow window, ValueAnimator va, String callback)
	{
		window.addAnimationCallback(va, callback);
	}

	/**
	 * Needs insetsController to be set. When not full screen, status and navigation bars are
	 * hidden; in full screen only the status bar is.
	 */
	public void hideSystemBars()
	{
		if (!fullScreen)
			insetsController.hide(WindowInsetsCompat.Type.systemBars());
		else
			insetsController.hide(WindowInsetsCompat.Type.statusBars());
	}

	/**
	 * The transition runs later, not within this call. Duration is in seconds, so 0.25 becomes 250
	 * ms inside ShowTransition.
	 */
	public void showWithTransition(boolean fade, float duration, SlideAnimation type, String callback)
	{
		WellWebViewInterface.runOnUnityThread(new ShowTransition(this, duration, type, fade, callback));
	}

	/**
	 * Hiding is likewise deferred to the runnable posted via runOnUnityThread.
	 */
	public void hideWithTransition(boolean fade, float duration, SlideAnimation type, String callback)
	{
		WellWebViewInterface.runOnUnityThread(new HideTransition(this, duration, type, fade, callback));
	}

	public void setBounds(int x, int y, int width, int height)
	{
		Display disp = Objects.requireNonNull(UnityPlayer.currentActivity.getWindow()).getWindowManager().getDefaultDisplay();
		Point ss = new Point();

		if (fullScreen)
			disp.getSize(ss);
		else
			disp.getRealSize(ss);

		// The container's existing params are changed in place, then set again so the new size
		// takes effect.
		ViewGroup.LayoutParams cParams = container.getLayoutParams();

		cParams.width = width;
		cParams.height = height;
		container.setLayoutParams(cParams);
		container.setX(x);
		container.setY(y);

		// Stored so show transitions can end here and the None case can return here.
		position.x = x;
		position.y = y;
		container.requestLayout();
		layoutHelper.onHeightChanged(height);
	}

	public void onBoundsChanged(int x, int y, int width, int height)
	{
	}

	/**
	 * On R and later this is the maximum window width. Earlier versions use the content view's
	 * size: the larger side in landscape and the smaller in portrait, so 1080x2200 gives 1080. The
	 * result is 0 before layout.
	 */
	public int getScreenWidth()
	{
		Window window = UnityPlayer.currentActivity.getWindow();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			return window.getWindowManager().getMaximumWindowMetrics().getBounds().width();
		else
		{
			Display disp = Objects.requireNonNull(window).getWindowManager().getDefaultDisplay();
			Point ss = new Point();

			if (fullScreen)
				disp.getSize(ss);
			else
			{
				disp.getRealSize(ss);

				int actualHeight = UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content).getHeight();
				int actualWidth = UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content).getWidth();

				if (isLandscape())
					ss.x = maxOf(actualHeight, actualWidth);
				else
					ss.x = minOf(actualHeight, actualWidth);
			}

			return ss.x;
		}
	}

	/**
	 * On R and later this is the maximum window height. Earlier versions use the content view's
	 * smaller side in landscape and the larger in portrait, so 1080x2200 gives 2200.
	 */
	public int getScreenHeight()
	{
		Window window = UnityPlayer.currentActivity.getWindow();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			return window.getWindowManager().getMaximumWindowMetrics().getBounds().height();
		else
		{
			Display disp = Objects.requireNonNull(window).getWindowManager().getDefaultDisplay();
			Point ss = new Point();

			if (fullScreen)
				disp.getSize(ss);
			else
			{
				disp.getRealSize(ss);

				int actualHeight = UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content).getHeight();
				int actualWidth = UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content).getWidth();

				if (isLandscape())
					ss.y = minOf(actualHeight, actualWidth);
				else
					ss.y = maxOf(actualHeight, actualWidth);
			}

			return ss.y;
		}
	}

	/**
	 * Based only on display rotation: 90 and 270 count as landscape, and any other value does not.
	 */
	public boolean isLandscape()
	{
		switch (UnityPlayer.currentActivity.getWindow().getWindowManager()
				.getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				return false;
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Null whenever no bar is shown.
	 */
	public ProgressBar progressBar;

	/**
	 * Color.parseColor throws IllegalArgumentException on an unknown string such as "red1". Each
	 * call adds another 20-pixel bar, and the field keeps only the newest.
	 */
	public void showProgressBar(String tintColor)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20);
		params.gravity = Gravity.CENTER;

		progressBar = new ProgressBar(UnityPlayer.currentActivity, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(params);
		progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(tintColor)));
		container.addView(progressBar);
		container.requestLayout();
	}

	/**
	 * Does nothing when no bar exists; otherwise removes the bar and clears the field so the next
	 * call is a no-op.
	 */
	public void hideProgressBar()
	{
		if (progressBar != null)
		{
			container.removeView(progressBar);
			container.requestLayout();
			progressBar = null;
		}
	}

	public void setFullscreen(boolean fullscreen)
	{
		this.fullScreen = fullscreen;

		// On R and later, full screen shows the navigation bars, and the following hideSystemBars
		// then hides only the status bar.
		if (fullscreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			final WindowInsetsControllerCompat windowInsetsController =
					ViewCompat.getWindowInsetsController(Objects.requireNonNull(UnityPlayer.currentActivity.getWindow()).getDecorView());
			if (windowInsetsController != null)
				windowInsetsController.show(WindowInsetsCompat.Type.navigationBars());
		}

		hideSystemBars();
	}

	/**
	 * Always posts to the main looper, whatever thread calls it; both bar listeners use a 2000 ms
	 * delay.
	 */
	public void runOnMainDelayed(final Runnable r, long delay)
	{
		new Handler(Looper.getMainLooper()).postDelayed(
				new Runnable() {
					@Override
					public void run() {
						r.run();
					}
				}, delay);
	}

	/**
	 * Returns true whenever a popup exists or mainView went back. false tells the caller nothing
	 * was handled.
	 */
	public boolean handleBack()
	{
		if(popupView != null)
		{
			if (popupView.canGoBack())
			{
				popupView.goBack();
			}
			else
			{
				// With no popup history left, the popup is stopped, detached, destroyed and
				// cleared, Unity is notified, and the main view is shown.
				popupView.stopLoading();
				((ViewGroup) popupView.getParent()).removeView(popupView);
				popupView.destroy();
				popupView = null;
				mainView.callbackListener.OnMultipleWindowClosed();
				mainView.setVisibility(View.VISIBLE);
			}
			return true;
		}
		else if (mainView.canGoBack()) {
			mainView.goBack();
		    return true;
		}

		return false;
	}

	/**
	 * True in exactly the cases where handleBack returns true.
	 */
	public boolean canNavigateBack() {
		return popupView != null || mainView.canGoBack();
	}

	/**
	 * Unlike forward on mainView, this returns true whenever a popup exists, even if the popup
	 * cannot go forward.
	 */
	public boolean handleForward()
	{
		if(popupView != null)
		{
			if (popupView.canGoForward())
				popupView.goForward();
			return true;
		}
		else if (mainView.canGoForward()) {
			mainView.goForward();
			return true;
		}
		return false;
	}
}
