package app.notch;

import java.util.function.Consumer;

/**
 * Receives the colors a PagedContinuation load produced (kind 0): the multi page adapter takes them,
 * then the next step runs. Immediate loads rebind the shown pages and run the step at once; the
 * others post it on the pager.
 */
public final class ContinuationStep implements Consumer {
    public final PagedContinuation continuation;
    public final boolean immediate;
    public final Runnable next;
    public final int kind;

    public ContinuationStep(PagedContinuation continuation, boolean immediate, Runnable next, int kind) {
        this.continuation = continuation;
        this.immediate = immediate;
        this.next = next;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        if (kind != 0) {
            throw new IllegalStateException("Unknown kind " + kind);
        }
        ThemeColors colors = (ThemeColors) value;
        MultiNotifAdapter adapter = ((NotificationController) continuation.owner.source).host.multiPage.adapter;
        if (adapter != null && colors != null) {
            adapter.style = colors;
            adapter.accentColor = colors.primaryColor;
            if (immediate) {
                adapter.notifyDataSetChanged();
            }
        }
        if (immediate) {
            next.run();
        } else {
            continuation.postWithDelay(next, 0L);
        }
    }
}
