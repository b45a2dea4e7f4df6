/*
 * ShowTransition's Slide_Up case attaches this listener, moving the container's Y each frame from
 * minus its height to position.y, for example from -800 to 0.
 */
package app.webview;

import android.animation.ValueAnimator;

public class ShowSlideDownUpdate implements ValueAnimator.AnimatorUpdateListener
{
	public final ShowTransition transition;

	public ShowSlideDownUpdate(ShowTransition transition) { this.transition = transition; }

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		Integer value = (Integer) animation.getAnimatedValue();
		transition.window.container.setY(value);
		transition.window.container.requestLayout();
	}
}
