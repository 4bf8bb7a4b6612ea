/*
 * Extends the platform video view so that one optional listener is told when playback is started
 * or paused through this view's own start and pause methods. Each notice comes after the
 * superclass call returns.
 */
package de.jalnenor.bayerintouch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A {@link android.widget.VideoView} that informs upon play and pause
 */
public class ObservableVideoView extends VideoView {

    public interface OnPlayPauseListener {
        void onVideoPlay();
        void onVideoPause();
    }

    private OnPlayPauseListener mPlayPauseListener = null;

    /**
     * Only this two-argument constructor is declared, which is the form used when the view is
     * inflated from layout XML.
     */
    public ObservableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void start() {
        super.start();
        if(mPlayPauseListener != null) {
            mPlayPauseListener.onVideoPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if(mPlayPauseListener != null) {
            mPlayPauseListener.onVideoPause();
        }
    }

    public void setOnPlayPauseListener(OnPlayPauseListener listener) {
        mPlayPauseListener = listener;
    }
}
