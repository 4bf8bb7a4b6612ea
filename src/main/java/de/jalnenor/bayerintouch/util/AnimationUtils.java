package de.jalnenor.bayerintouch.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Height animations that open and close a view.
 */
public class AnimationUtils {

    private static final int DURATION_MS = 300;

    /**
     * Called on every step of an expand animation, after the new height has been requested.
     */
    public interface AnimationProgressListener {
        void onAnimationProgress();
    }

    /**
     * Makes the view visible and grows its height from 0 to the height it measures at its
     * parent's width; at the end the height is WRAP_CONTENT again.
     */
    public static void expand(final View view, final AnimationProgressListener listener) {
        View parent = (View) view.getParent();
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
                listener.onAnimationProgress();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DURATION_MS);
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view's height from its current height to 0 and then makes it GONE, with the
     * height reset to WRAP_CONTENT for the next expand.
     */
    public static void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DURATION_MS);
        view.startAnimation(animation);
    }
}
