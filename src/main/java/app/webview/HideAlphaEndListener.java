/*
 * At the end of a view animation, reports the hide callback through the main web view's listener
 * and then makes the window content invisible.
 */
package app.webview;

import android.view.View;
import android.view.animation.Animation;

public class HideAlphaEndListener implements Animation.AnimationListener
{
	public final HideTransition transition;

	public HideAlphaEndListener(HideTransition transition) { this.transition = transition; }

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Reports before hiding, with the same empty string and "0" arguments used by the show
		// callbacks.
		transition.window.mainView.callbackListener.OnCallbackActionFinished(transition.callbackId, "", "0");

		WebViewWindow.setVisibilityOf(transition.window, View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
