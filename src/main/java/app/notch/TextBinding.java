/*
 * Pairs a text view with its layout model; the synchronized close() drops both references, so a
 * closed binding holds neither and repeated closes change nothing further.
 */
package app.notch;

import android.widget.TextView;

public final class TextBinding implements AutoCloseable {
    public TextView textView;
    public NotchLayoutInfo model;

    @Override
    public final synchronized void close() {
        this.textView = null;
        this.model = null;
    }
}
