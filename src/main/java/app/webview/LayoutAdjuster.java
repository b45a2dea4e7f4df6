/*
 * Keeps a FrameLayout's height matched to the part of the window left visible, so the on-screen
 * keyboard does not cover the bottom of the content. The constructor hooks a global-layout
 * listener that reruns resizeContent on every layout pass, and onHeightChanged stores a new base
 * height and reruns it at once. resizeContent sets the frame height to windowHeight minus the
 * overlap that getOverlap derives from the frame's Y offset, the root view height and the visible
 * display frame. Until onHeightChanged is first called, windowHeight is 0.
 */
package app.webview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class LayoutAdjuster {
    private View     contentView;
    private FrameLayout contentFrame;
    private Activity activity;
    private FrameLayout.LayoutParams contentParams;
    /**
     * Visible display height at the last recompute; a change here, such as the keyboard opening,
     * forces a new height.
     */
    private int previousVisibleHeight;
    /**
     * Starts at 0, which is Configuration.ORIENTATION_UNDEFINED, so on a portrait or landscape
     * device the first layout pass takes the orientation branch.
     */
    private int orientation;
    private float windowHeight;
    /**
     * The windowHeight last applied by the unchanged-visible-height branch, so that branch acts
     * only when a new height has arrived.
     */
    private float lastWindowHeight;

    public static LayoutAdjuster create(FrameLayout contentFrame, Activity activity) {
        return new LayoutAdjuster(contentFrame, activity);
    }

    private LayoutAdjuster(FrameLayout contentFrame, Activity activity) {
        this.activity = activity;
        this.contentFrame = contentFrame;
        // The frame must already have a child here; the listener sits on that child's tree and so
        // fires on each global layout of the window.
        ViewTreeObserver observer = contentFrame.getChildAt(0).getViewTreeObserver();
        this.contentView = contentFrame.getChildAt(0);
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  // 使可视区矩形发生改变时自动刷新布局
            @Override
            public void onGlobalLayout() {
                resizeContent();
            }
        });
        // These are the frame's own params, edited in place by resizeContent; the cast needs the
        // frame's parent to be a FrameLayout.
        this.contentParams = (FrameLayout.LayoutParams) contentFrame.getLayoutParams();
    }

    /**
     * 根据切换后的屏幕旋转角度、以及键盘显示后可视区域的大小来动态地调整布局的空间大小,以免键盘遮挡住底部元素
     */
    private void resizeContent() {
        int currentOrientation = activity.getResources().getConfiguration().orientation;
        int visibleHeight = getVisibleDisplayHeight();
        if (currentOrientation != orientation) {
            orientation = currentOrientation;
            previousVisibleHeight = visibleHeight;
            // Example: windowHeight 1500, frame Y 100, visible height 1200 give overlap max(0,
            // 100+1500-1200) = 400, so the height becomes 1100.
            contentParams.height = (int) (windowHeight - getOverlap());
            contentFrame.requestLayout();
        }else {
            // The requestLayout calls below trigger another layout pass; that pass lands here with
            // an unchanged visible height and, once lastWindowHeight equals windowHeight, changes
            // nothing, which ends the loop.
            if (visibleHeight == previousVisibleHeight) {
                if(windowHeight != lastWindowHeight){
                    lastWindowHeight = windowHeight;
                    contentParams.height = (int) (windowHeight - getOverlap());
                    contentFrame.requestLayout();
                    previousVisibleHeight = visibleHeight;
                }
            }else {
                // The visible height moved, for example because the keyboard opened or closed, so
                // the height is recomputed whatever windowHeight is.
                contentParams.height = (int) (windowHeight - getOverlap());
                contentFrame.requestLayout();
                previousVisibleHeight = visibleHeight;
            }
        }
    }

    /**
     * 计算获取到可视区域的高度
     */
    private int getVisibleDisplayHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }

    private float getViewBottom() {
        // Bottom edge of the content, taken as the frame's Y offset plus the last height given to
        // onHeightChanged.
        return contentFrame.getY() + windowHeight;
    }

    private float getKeyboardHeight() {
        // Counts every part of the root view outside the visible frame, not only the keyboard.
        return contentView.getRootView().getHeight() - getVisibleDisplayHeight();
    }


    private float getRootHeight() {
        return contentView.getRootView().getHeight();
    }

    // 内容底部被键盘遮挡的高度
    private float getOverlap() {
        // The root height cancels out, leaving max(0, frameY + windowHeight - visibleHeight);
        // clamping at 0 keeps the full windowHeight when nothing is covered.
        return Math.max(0f, getViewBottom() + getKeyboardHeight() - getRootHeight());
    }

    private void setWindowHeight(float height) {
        this.windowHeight = height;
    }

    /**
     * Call this when the base height changes; it takes effect at once rather than on the next
     * layout pass.
     */
    public void onHeightChanged(int height){
        setWindowHeight(height);
        resizeContent();
    }
}
