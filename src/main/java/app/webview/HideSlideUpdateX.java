/*
 * Per-frame animator listener that moves the transition window's container to the current animated
 * X value and requests a new layout.
 */
package app.webview;

import android.animation.ValueAnimator;

public class HideSlideUpdateX implements ValueAnimator.AnimatorUpdateListener
{
	public final HideTransition transition;

	public HideSlideUpdateX(HideTransition transition) { this.transition = transition; }

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// The cast needs an int-valued animator such as ValueAnimator.ofInt; a float animator
		// would throw ClassCastException.
		Integer value = (Integer) animation.getAnimatedValue();
		transition.window.container.setX(value);
		transition.window.container.requestLayout();
	}
}
