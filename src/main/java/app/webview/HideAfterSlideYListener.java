/*
 * Sets the transition's window content to invisible when the attached view animation ends; start
 * and repeat are ignored.
 */
package app.webview;

import android.view.View;
import android.view.animation.Animation;

public class HideAfterSlideYListener implements Animation.AnimationListener
{
	public final HideTransition transition;

	public HideAfterSlideYListener(HideTransition transition) { this.transition = transition; }

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Hiding on end rather than start keeps the window visible for the duration of the
		// animation.
		WebViewWindow.setVisibilityOf(transition.window, View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
