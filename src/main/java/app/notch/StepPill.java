package app.notch;

/**
 * One page's step count entry (a standby overlay's thumbnail slot); it shows only while its views
 * are in a window, and close() takes it out of its registry and releases its views.
 */
public final class StepPill implements SlotView {
    public StepPillView view;

    public StepPill(StepPillView view) {
        this.view = view;
    }

    public boolean isAttached() {
        return view != null && view.countText.isAttachedToWindow();
    }

    @Override
    public void close() {
        StepPillView current = view;
        view = null;
        if (current != null) {
            current.released = true;
            current.sink.registry.pills.values().remove(this);
        }
    }
}
