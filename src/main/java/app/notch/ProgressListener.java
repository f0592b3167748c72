package app.notch;

import java.util.function.Consumer;

/**
 * Consumer for several async results. Kind 1 takes a notification's loaded appearance (ResultValue)
 * and lays it out on its task; kind 3 reports each spring size update of a notch resize to its
 * range controller (width when wide, else height).
 */
public final class ProgressListener implements Consumer {
    public final Object target;
    public final boolean flag;
    public final int kind;

    public ProgressListener(Object target, boolean flag, int kind) {
        this.target = target;
        this.flag = flag;
        this.kind = kind;
    }

    /** Kind 1; technique is set when the appearance belongs to one notification's package. */
    public ProgressListener(boolean technique, NotificationAppearanceTask task) {
        this.target = task;
        this.flag = technique;
        this.kind = 1;
    }

    @Override
    public final void accept(Object value) {
        switch (this.kind) {
            case 1: {
                NotificationAppearanceTask task = (NotificationAppearanceTask) this.target;
                if (!this.flag && !task.cancelled) {
                    // An exception from the layout ends the task through fail, as the posted
                    // delivery does.
                    try {
                        task.applyLayout((ResultValue) value);
                    } catch (Exception ex) {
                        task.fail(ex);
                    }
                }
                return;
            }
            case 3: {
                SpringSize size = (SpringSize) value;
                RangeController filter = (RangeController) this.target;
                // Without a controller, or once it is no longer valid, updates are dropped.
                if (filter != null && filter.isStillValid()) {
                    filter.setProgress(this.flag ? size.width : size.height);
                }
                return;
            }
            default:
        }
    }
}
