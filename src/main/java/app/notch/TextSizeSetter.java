/*
 * When run, applies a stored pixel text size to the holder's detail text view, and does nothing if
 * that view is null at that moment.
 */
package app.notch;

import android.util.TypedValue;
import android.widget.TextView;

public final class TextSizeSetter implements Runnable {
    public final float textSize;
    public final IslandMasterSwitch holder;

    public TextSizeSetter(IslandMasterSwitch islandMasterSwitch, float textSize) {
        this.holder = islandMasterSwitch;
        this.textSize = textSize;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TextView textView = this.holder.detailText;
        if (textView != null) {
            // COMPLEX_UNIT_PX applies the size as raw pixels, without scaling.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        }
    }
}
