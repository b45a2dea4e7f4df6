/*
 * Animator update listener that places the transition window's container at the current integer X
 * value every frame, then requests layout.
 */
package app.webview;

import android.animation.ValueAnimator;

public class HideSlideXUpdate implements ValueAnimator.AnimatorUpdateListener
{
	public final HideTransition transition;

	public HideSlideXUpdate(HideTransition transition) { this.transition = transition; }

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Only int-valued animators such as ValueAnimator.ofInt fit this Integer cast; others
		// throw ClassCastException.
		Integer value = (Integer) animation.getAnimatedValue();
		transition.window.container.setX(value);
		transition.window.container.requestLayout();
	}
}
