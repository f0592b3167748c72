/*
 * Pairs a view with the touch-sequence state that owns it; both references are fixed at
 * construction.
 */
package app.notch;

import android.view.View;

import androidx.annotation.NonNull;

public final class BoundView {
    public final View view;
    public final TouchSequenceState owner;

    public BoundView(@NonNull TouchSequenceState touchSequenceState, @NonNull View view) {
        this.owner = touchSequenceState;
        this.view = view;
    }
}
