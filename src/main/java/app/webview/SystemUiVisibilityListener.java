package app.webview;

import android.view.View;

/**
 * Fallback for versions below API 30 that re-hides the bars through visibility flags.
 */
public class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener
{
	public final WebViewWindow window;

	public SystemUiVisibilityListener(WebViewWindow window) { this.window = window; }

	@Override
	public void onSystemUiVisibilityChange(int vis) {
		// A zero FULLSCREEN flag means the bars came back, so a hide is scheduled 2 seconds
		// later.
		if ((vis & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
		{
			window.runOnMainDelayed(new HideBarsAfterUiChange(this), 2000);
		}
	}
}
