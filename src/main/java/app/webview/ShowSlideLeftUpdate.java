/*
 * ShowTransition's Slide_Right case attaches this listener, moving the container's X each frame
 * from the screen width to position.x, for example from 1080 to 0.
 */
package app.webview;

import android.animation.ValueAnimator;

public class ShowSlideLeftUpdate implements ValueAnimator.AnimatorUpdateListener
{
	public final ShowTransition transition;

	public ShowSlideLeftUpdate(ShowTransition transition) { this.transition = transition; }

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		Integer value = (Integer) animation.getAnimatedValue();
		transition.window.container.setX(value);
		transition.window.container.requestLayout();
	}
}
