/*
 * Catches the finger lift on a TextView's text and finds the character under the touch. If a
 * URLSpan covers that character, it passes the span's URL to BaseActivity.handleUrl and consumes
 * the event. Every other event, and every tap outside a link, goes to LinkMovementMethod.
 */
package de.jalnenor.bayerintouch.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import de.jalnenor.bayerintouch.ui.activity.BaseActivity;

/**
 * A {@link LinkMovementMethod} that hands tapped links to {@link BaseActivity#handleUrl} instead of
 * letting the span start a view intent.
 */
public class BayerLinkMovementMethod extends LinkMovementMethod {

    /**
     * One shared instance, made on the first getInstance call and reused for every TextView after
     * that.
     */
    private static BayerLinkMovementMethod sInstance;

    public static BayerLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new BayerLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Touch position in text coordinates, then the character offset under it.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            // Example: a lift at y 120 in a view with 20 px top padding, scrolled by 30, gives
            // text y 130.
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);

            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            if (links.length != 0) {
                BaseActivity.handleUrl(widget.getContext(), links[0].getURL());
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
