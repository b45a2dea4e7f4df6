/*
 * On Android R and later, lets the decor view apply insets normally, then schedules hideSystemBars
 * two seconds later while status and navigation bars are visible.
 */
package app.webview;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(Build.VERSION_CODES.R)
public class WindowInsetsListener implements View.OnApplyWindowInsetsListener
{
	public final WebViewWindow window;

	public WindowInsetsListener(WebViewWindow window) { this.window = window; }

	@NonNull
	@RequiresApi(api = Build.VERSION_CODES.R)
	@Override
	public WindowInsets onApplyWindowInsets(@NonNull View v, @NonNull WindowInsets ins) {
		// Runs the view's default inset handling first and returns its result, so normal inset
		// dispatch still happens.
		WindowInsets defaultInsets = v.onApplyWindowInsets(ins);
		if (defaultInsets.isVisible(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars()))
		{
			// Each dispatch that finds the bars visible posts another delayed hide, so several may
			// be pending.
			window.runOnMainDelayed(new HideBarsAfterInsets(this), 2000);
		}
		return defaultInsets;
	}
}
