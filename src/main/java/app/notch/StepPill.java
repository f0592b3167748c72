package app.notch;

/** One page's step count entry; it shows only while its views are in a window. */
public final class StepPill {
    public StepPillView view;

    public StepPill(StepPillView view) {
        this.view = view;
    }

    public boolean isAttached() {
        return view != null && view.countText.isAttachedToWindow();
    }
}
