package app.webview;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Makes the window visible, then slides it in from the side picked by animation, with an optional
 * fade.
 */
public class ShowTransition implements Runnable
{
	public final WebViewWindow window;
	public final float duration;
	public final SlideAnimation animation;
	public final boolean fade;
	public final String callback;

	public ShowTransition(WebViewWindow window, float duration, SlideAnimation animation, boolean fade, String callback)
	{
		this.window = window;
		this.duration = duration;
		this.animation = animation;
		this.fade = fade;
		this.callback = callback;
	}

	@Override
	public void run() {
		// Drops the fill-after fade a faded Hide leaves, which would keep the frame transparent.
		window.container.clearAnimation();
		WebViewWindow.setVisibilityOf(window, View.VISIBLE);

		// Seconds become milliseconds, e.g. 0.35 gives 350; the cast truncates.
		int durationMS = (int) (this.duration * 1000);

		// Read before the switch so the off-screen start points use the current screen size.
		int sHeight = window.getScreenHeight();
		int sWidth = window.getScreenWidth();

		switch (animation)
		{
			case None:
			{
				// No slide, only place at the stored position.
				window.container.setY(window.position.y);
				window.container.setX(window.position.x);

				window.container.requestLayout();

				if (fade)
				{
					Animation a = new AlphaAnimation(0.0f, 1.0f);
					a.setFillAfter(true);
					a.setDuration(durationMS);

					a.setAnimationListener(new ShowAlphaEndListener(this));

					// Without fade, None reports the callback at once; with fade,
					// ShowAlphaEndListener reports it when the fade ends.
					window.container.startAnimation(a);
				}
				else
					window.mainView.callbackListener.OnCallbackActionFinished(callback, "", "0");
				break;
			}
			case Slide_Down:
			{
				// Slide in from below the screen.
				if (fade)
				{
					Animation a = new AlphaAnimation(0.0f, 1.0f);
					a.setFillAfter(true);
					a.setDuration(durationMS);
					window.container.startAnimation(a);
				}

				window.container.setY(sHeight);
				window.container.setX(window.position.x);

				ValueAnimator v = ValueAnimator.ofInt(sHeight, window.position.y);
				v.setDuration(durationMS);
				WebViewWindow.addAnimationCallbackTo(window, v, callback);
				v.addUpdateListener(new ShowSlideUpUpdate(this));
				v.start();
				break;
			}
			case Slide_Up:
			{
				// Slide in from above the screen.
				if (fade)
				{
					Animation a = new AlphaAnimation(0.0f, 1.0f);
					a.setFillAfter(true);
					a.setDuration(durationMS);
					window.container.startAnimation(a);
				}

				// Starts one container height above the top edge, so it is fully hidden before
				// sliding down.
				window.container.setY(-window.container.getHeight());
				window.container.setX(window.position.x);

				ValueAnimator v = ValueAnimator.ofInt(-window.container.getHeight(), window.position.y);
				// Only this slide eases in and out; the others keep the default interpolator.
				v.setInterpolator(new AccelerateDecelerateInterpolator());
				v.setDuration(durationMS);
				WebViewWindow.addAnimationCallbackTo(window, v, callback);
				v.addUpdateListener(new ShowSlideDownUpdate(this));
				v.start();
				break;
			}
			case Slide_Left:
			{
				// Slide in from the left edge.
				if (fade)
				{
					Animation a = new AlphaAnimation(0.0f, 1.0f);
					a.setFillAfter(true);
					a.setDuration(durationMS);
					window.container.startAnimation(a);
				}

				window.container.setY(window.position.y);
				// Starts one container width left of the edge, fully hidden.
				window.container.setX(-window.container.getWidth());

				ValueAnimator v = ValueAnimator.ofInt(-window.container.getWidth(), window.position.x);
				v.setDuration(durationMS);
				WebViewWindow.addAnimationCallbackTo(window, v, callback);
				v.addUpdateListener(new ShowSlideRightUpdate(this));
				v.start();
				break;
			}
			case Slide_Right:
			{
				// Slide in from the right edge.
				if (fade)
				{
					Animation a = new AlphaAnimation(0.0f, 1.0f);
					a.setFillAfter(true);
					a.setDuration(durationMS);
					window.container.startAnimation(a);
				}

				window.container.setY(window.position.y);
				// Starts at the screen width, just past the right edge.
				window.container.setX(sWidth);

				ValueAnimator v = ValueAnimator.ofInt(sWidth, window.position.x);
				v.setDuration(durationMS);
				WebViewWindow.addAnimationCallbackTo(window, v, callback);
				v.addUpdateListener(new ShowSlideLeftUpdate(this));
				v.start();
				break;
			}
			// The hide_ values leave the window visible without ever reporting the callback.
			default:
				break;
		}
	}
}
