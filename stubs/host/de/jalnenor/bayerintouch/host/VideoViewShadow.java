// Stands in for part of the host: Robolectric's own VideoView shadow only records the calls made
// to it, so this one lets the real VideoView play on Robolectric's MediaPlayer and gives it the
// surface that the device's window system creates when the view is shown and drops when it goes.
package de.jalnenor.bayerintouch.host;

import android.view.SurfaceHolder;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(VideoView.class)
public class VideoViewShadow extends ShadowSurfaceView {

    @Implementation
    protected void onAttachedToWindow() {
        for (SurfaceHolder.Callback callback : getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(getFakeSurfaceHolder());
        }
    }

    @Implementation
    protected void onDetachedFromWindow() {
        for (SurfaceHolder.Callback callback : getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(getFakeSurfaceHolder());
        }
    }
}
