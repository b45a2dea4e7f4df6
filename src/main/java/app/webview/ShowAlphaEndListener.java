package app.webview;

import android.view.animation.Animation;

/**
 * Reports the show callback when the fade of a None transition ends.
 */
public class ShowAlphaEndListener implements Animation.AnimationListener
{
	public final ShowTransition transition;

	public ShowAlphaEndListener(ShowTransition transition) { this.transition = transition; }

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		transition.window.mainView.callbackListener.OnCallbackActionFinished(transition.callback, "", "0");
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
