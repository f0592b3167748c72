package app.notch;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The registration attachNotch made for a scroller: the view, held weakly, and the ViewRef it was
 * mapped to. closed is set once under the registry lock when the registration is dropped.
 */
public final class AttachResult {
    public final WeakReference<View> viewReference;
    public final ViewRef ref;
    public boolean closed;

    public AttachResult(View view, ViewRef ref) {
        this.viewReference = new WeakReference<>(view);
        this.ref = ref;
    }
}
