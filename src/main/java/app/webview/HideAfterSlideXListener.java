/*
 * Animation listener whose only effect is to set the transition window's container, web view and
 * any popup invisible at animation end.
 */
package app.webview;

import android.view.View;
import android.view.animation.Animation;

public class HideAfterSlideXListener implements Animation.AnimationListener
{
	public final HideTransition transition;

	public HideAfterSlideXListener(HideTransition transition) { this.transition = transition; }

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Visibility changes here rather than at start, so the slide stays on screen until it
		// completes.
		WebViewWindow.setVisibilityOf(transition.window, View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
