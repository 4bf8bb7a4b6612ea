// Stands in for part of the host: without the native graphics library, Robolectric measures each
// styled run of a text as one piece (every offset inside a run lies at the run's end), so
// Layout.getOffsetForHorizontal finds only run ends and a tap never lands inside a link.
package de.jalnenor.bayerintouch.host;

import android.text.Layout;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Spreads the offsets of each run evenly over the run's width and returns the offset closest to
 * the given horizontal.
 */
@Implements(Layout.class)
public class LayoutShadow {

    @RealObject
    private Layout mRealLayout;

    @Implementation
    protected int getOffsetForHorizontal(int line, float horiz) {
        int first = mRealLayout.getLineStart(line);
        float[] at = new float[mRealLayout.getLineEnd(line) - first + 1];
        for (int i = 0; i < at.length; i++) {
            at[i] = mRealLayout.getPrimaryHorizontal(first + i);
        }
        int best = 0;
        float bestDistance = Math.abs(at[0] - horiz);
        // Offsets a + 1 .. b share the horizontal of b, the end of the run that starts at a.
        for (int a = 0, b; a < at.length - 1; a = b) {
            b = a + 1;
            while (b + 1 < at.length && at[b + 1] == at[a + 1]) {
                b++;
            }
            for (int i = a + 1; i <= b; i++) {
                float distance = Math.abs(at[a] + (at[b] - at[a]) * (i - a) / (b - a) - horiz);
                if (distance < bestDistance) {
                    best = i;
                    bestDistance = distance;
                }
            }
        }
        return first + best;
    }
}
