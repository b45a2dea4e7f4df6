/*
 * ShowTransition's Slide_Left case attaches this listener, moving the container's X each frame
 * from minus its width to position.x, for example from -600 to 0.
 */
package app.webview;

import android.animation.ValueAnimator;

public class ShowSlideRightUpdate implements ValueAnimator.AnimatorUpdateListener
{
	public final ShowTransition transition;

	public ShowSlideRightUpdate(ShowTransition transition) { this.transition = transition; }

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		Integer value = (Integer) animation.getAnimatedValue();
		transition.window.container.setX(value);
		transition.window.container.requestLayout();
	}
}
