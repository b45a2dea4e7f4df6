/*
 * ShowTransition's Slide_Down case attaches this listener, moving the container's Y each frame
 * from the screen height to position.y.
 */
package app.webview;

import android.animation.ValueAnimator;

public class ShowSlideUpUpdate implements ValueAnimator.AnimatorUpdateListener
{
	public final ShowTransition transition;

	public ShowSlideUpUpdate(ShowTransition transition) { this.transition = transition; }

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		Integer value = (Integer) animation.getAnimatedValue();
		transition.window.container.setY(value);
		transition.window.container.requestLayout();
	}
}
