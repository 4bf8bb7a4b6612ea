/*
 * Extends the platform media controller so that one optional listener hears about each show and
 * hide. The listener is called after the superclass has changed the controller's visibility, and
 * with no listener set the class behaves like the platform one.
 */
package de.jalnenor.bayerintouch.ui.view;

import android.content.Context;

/**
 * A {@link android.widget.MediaController} that informs if it has been hidden or shown
 */
public class MediaController extends android.widget.MediaController {

    public interface OnAppearanceListener {
        void onViewHidden();
        void onViewShown();
    }

    private OnAppearanceListener mAppearanceListener = null;

    public MediaController(Context context) {
        super(context);
    }

    public void setOnAppearanceListener(OnAppearanceListener listener) {
        mAppearanceListener = listener;
    }

    /**
     * The listener fires on every show call, including repeated calls while the controller is
     * already visible.
     */
    @Override
    public void show(int timeout) {
        super.show(timeout);
        if(mAppearanceListener != null) {
            mAppearanceListener.onViewShown();
        }
    }

    @Override
    public void hide() {
        super.hide();
        if(mAppearanceListener != null) {
            mAppearanceListener.onViewHidden();
        }
    }
}
