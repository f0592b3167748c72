package app.notch;

import android.content.Context;

/**
 * Reports an empty window layout once and never updates it.
 */
public final class PlaceholderProvider implements WindowLayoutProvider {

    @Override
    public final void start(Context context, DirectExecutor executor, LayoutListener listener) {
        Preconditions.checkParameterNonNull(context, "context");
        listener.accept(new WindowLayoutInfoWrapper(EmptyWindowState.INSTANCE));
    }

    @Override
    public final void stop(LayoutListener listener) {
    }
}
