/*
 * Listens to a view animation and makes the window's content invisible when it ends; the other two
 * events do nothing.
 */
package app.webview;

import android.view.View;
import android.view.animation.Animation;

public class HideAfterFadeListener implements Animation.AnimationListener
{
	public final HideTransition transition;

	public HideAfterFadeListener(HideTransition transition) { this.transition = transition; }

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The hide waits for the end event, which keeps the container drawn while the animation
		// plays.
		WebViewWindow.setVisibilityOf(transition.window, View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
