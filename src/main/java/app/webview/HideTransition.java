/*
 * Hides a WebViewWindow when run, choosing a path from the SlideAnimation value and optionally
 * fading the container out at the same time. Each slide case drives an integer ValueAnimator from
 * the window's current x or y to a point just off screen, passes every animated value to an update
 * listener, and registers the caller's callbackId on that animator through
 * WebViewWindow.addAnimationCallbackTo. The None case either fades with its own end listener or
 * reports completion at once and hides. Any other value starts nothing.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class HideTransition implements Runnable {
    public final WebViewWindow window;
    /**
     * Given in seconds and converted to milliseconds when run.
     */
    public final float duration;
    public final SlideAnimation animation;
    public final boolean fade;
    /**
     * Id reported back through the window's callback listener or attached to the slide animator so
     * the caller learns when the hide ends.
     */
    public final String callbackId;

    public HideTransition(WebViewWindow window, float duration, SlideAnimation animation, boolean fade, String callbackId) {
        this.window = window;
        this.duration = duration;
        this.animation = animation;
        this.fade = fade;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        // Seconds become whole milliseconds by truncation, so 0.25 gives 250 and 0.0004 gives 0.
        int duration = (int)(this.duration * 1000.0F);
        // Screen size is read once, before any animator starts; slide down and slide right use it
        // as their end points.
        int height = this.window.getScreenHeight();
        int width = this.window.getScreenWidth();
        AlphaAnimation alphaAnimation;
        switch (this.animation) {
            case None:
                // hide no animation
                if (fade) {
                    alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setFillAfter(true); // keep after animation
                    alphaAnimation.setDuration(duration);
                    alphaAnimation.setAnimationListener(new HideAlphaEndListener(this));
                    // In the fade case nothing here fires the callback; completion is left to
                    // HideAlphaEndListener.
                    window.container.startAnimation(alphaAnimation);
                } else {
                    // Without fade the callback is reported first, with an empty string and "0",
                    // and the window is then made invisible, both synchronously within this run.
                    this.window.mainView.callbackListener.OnCallbackActionFinished(callbackId, "", "0");
                    WebViewWindow.setVisibilityOf(this.window, View.INVISIBLE); // hide
                }

                break;
            case hide_Slide_Down:
                // slide down with animation
                if (fade) {
                    alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setFillAfter(true); // keep after animation
                    alphaAnimation.setDuration(duration);
                    alphaAnimation.setAnimationListener(new HideAfterSlideYListener(this));
                    window.container.startAnimation(alphaAnimation);
                }
                // Animates y from the current top to the screen height, so the top edge ends at
                // the bottom of the screen; with y at 200 and height 1920 the values run from 200
                // to 1920.
                ValueAnimator slideDownAnimator = ValueAnimator.ofInt(
                        this.window.position.y, height);
                slideDownAnimator.setDuration(duration);
                WebViewWindow.addAnimationCallbackTo( window, slideDownAnimator, callbackId ); // fire callback when animation ended
                slideDownAnimator.addUpdateListener(new HideSlideYUpdate(this));
                slideDownAnimator.start();
                break;
            case hide_Slide_Up:
                if (fade) {
                    alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setFillAfter(true); // keep after animation
                    alphaAnimation.setDuration(duration);
                    alphaAnimation.setAnimationListener(new HideAfterFadeListener(this) );
                    this.window.container.startAnimation(alphaAnimation);
                }

                ValueAnimator slideUpAnimator = ValueAnimator.ofInt(
                        this.window.position.y, -this.window.container.getHeight() );
                slideUpAnimator.setDuration(duration);
                WebViewWindow.addAnimationCallbackTo(window, slideUpAnimator, callbackId ); // fire callback when animation ended
                slideUpAnimator.addUpdateListener(new HideSlideUpdateY(this));
                slideUpAnimator.start();

                break;
            case hide_Slide_Left:
                if (fade) {
                    alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setFillAfter(true); // keep after animation
                    alphaAnimation.setDuration(duration);
                    alphaAnimation.setAnimationListener(new HideAfterSlideXListener(this));
                    this.window.container.startAnimation(alphaAnimation);
                }

                ValueAnimator slideLeftAnimator = ValueAnimator.ofInt(
                        this.window.position.x, -this.window.container.getWidth() );
                slideLeftAnimator.setDuration(duration);
                WebViewWindow.addAnimationCallbackTo(window, slideLeftAnimator, callbackId ); // fire callback when animation ended
                slideLeftAnimator.addUpdateListener(new HideSlideUpdateX(this));
                slideLeftAnimator.start();
                break;
            case hide_Slide_Right:
                if (fade) {
                    alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setFillAfter(true); // keep after animation
                    alphaAnimation.setDuration(duration);
                    alphaAnimation.setAnimationListener(new HideAfterAlphaListener(this));
                    window.container.startAnimation(alphaAnimation);
                }

                ValueAnimator slideRightAnimator = ValueAnimator.ofInt(
                        this.window.position.x, width );
                slideRightAnimator.setDuration(duration);
                WebViewWindow.addAnimationCallbackTo( window, slideRightAnimator, callbackId ); // fire callback when animation ended
                slideRightAnimator.addUpdateListener(new HideSlideXUpdate(this));
                slideRightAnimator.start();
                break;
            // Unmatched values start no animation and fire no callback.
            default:
                break;
        }
    }
}
