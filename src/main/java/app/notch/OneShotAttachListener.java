/*
 * Attach listener that removes itself on the first attach and then requests window insets for that
 * view; detaching does nothing.
 */
package app.notch;

import android.view.View;

public final class OneShotAttachListener
        implements View.OnAttachStateChangeListener {
    @Override
    public final void onViewAttachedToWindow(View attached) {
        attached.removeOnAttachStateChangeListener(this);
        InsetsRequester.requestInsets(attached);
    }

    @Override
    public final void onViewDetachedFromWindow(View detached) {
    }
}
