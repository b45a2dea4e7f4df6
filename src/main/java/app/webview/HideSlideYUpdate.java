/*
 * Every animator frame, moves the transition window's container to the current integer Y value and
 * asks for a new layout.
 */
package app.webview;

import android.animation.ValueAnimator;

public class HideSlideYUpdate implements ValueAnimator.AnimatorUpdateListener
{
	public final HideTransition transition;

	public HideSlideYUpdate(HideTransition transition) { this.transition = transition; }

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Only an int-valued animator such as ValueAnimator.ofInt suits this cast; a float one
		// throws ClassCastException.
		Integer value = (Integer) animation.getAnimatedValue();
		transition.window.container.setY(value);
		transition.window.container.requestLayout();
	}
}
