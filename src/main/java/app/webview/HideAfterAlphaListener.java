/*
 * Hides the transition's window content once the view animation it listens to has ended; start and
 * repeat events are ignored.
 */
package app.webview;

import android.view.View;
import android.view.animation.Animation;

public class HideAfterAlphaListener implements Animation.AnimationListener
{
	public final HideTransition transition;

	public HideAfterAlphaListener(HideTransition transition) { this.transition = transition; }

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Runs only after the animation finishes, so the window stays visible for the whole
		// animation.
		WebViewWindow.setVisibilityOf(transition.window, View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
