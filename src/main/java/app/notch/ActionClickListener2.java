/*
 * Turns a click into a request to the owning MultiNotifAdapter for the holder it was built with.
 * The action code, fixed at construction, picks the Runnable to build, and runIfAttached decides
 * whether it runs. Codes 0, 1, 3 and 4 and any other value build an IslandTask. Code 2 builds a
 * DispatchRunnable2 on the adapter's host controller.
 */
package app.notch;

import android.view.View;

import java.util.Objects;

public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Chooses the branch in onClick. Codes 0, 1, 3 and 4 map to IslandTask codes 3, 1, 0 and 4.
     * Any other value, negatives included, maps to IslandTask code 2.
     */
    public final int action;
    public final MultiNotifAdapter owner;
    public final MultiItemHolder item;

    public ActionClickListener2(MultiNotifAdapter owner, MultiItemHolder item, int action) {
        this.action = action;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                MultiNotifAdapter this0 = this.owner;
                // getClass() throws NullPointerException when owner is null, so a missing adapter
                // fails here before any task is built.
                this0.getClass();
                MultiItemHolder item = this.item;
                this0.runIfAttached(item, new IslandTask(this0, item, 3));
                return;
            case 1:
                MultiNotifAdapter this1 = this.owner;
                this1.getClass();
                MultiItemHolder item1 = this.item;
                this1.runIfAttached(item1, new IslandTask(this1, item1, 1));
                return;
            case 2:
                MultiNotifAdapter this2 = this.owner;
                NotificationController controller = this2.host;
                // A null host controller fails here, before the DispatchRunnable2 is created or
                // handed to runIfAttached.
                Objects.requireNonNull(controller);
                DispatchRunnable2 dispatchRunnable2 = new DispatchRunnable2(controller, 13);
                this2.runIfAttached(this.item, dispatchRunnable2);
                return;
            case 3:
                MultiNotifAdapter this3 = this.owner;
                this3.getClass();
                MultiItemHolder item2 = this.item;
                this3.runIfAttached(item2, new IslandTask(this3, item2, 0));
                return;
            case 4:
                MultiNotifAdapter this4 = this.owner;
                this4.getClass();
                MultiItemHolder item3 = this.item;
                this4.runIfAttached(item3, new IslandTask(this4, item3, 4));
                return;
            // Every value outside 0 to 4 lands here, so an unexpected code still runs an
            // IslandTask, with code 2.
            default:
                MultiNotifAdapter this5 = this.owner;
                this5.getClass();
                MultiItemHolder item4 = this.item;
                this5.runIfAttached(item4, new IslandTask(this5, item4, 2));
        }
    }
}
