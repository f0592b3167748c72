/*
 * Click handler that keeps an adapter, an item holder, a notification action and that action's
 * index, and on click passes all four to the adapter's runIfAttached in a DispatchTask2 built with
 * the value 4.
 */
package app.notch;

import android.app.Notification;
import android.view.View;

public final class ActionClickListener3 implements View.OnClickListener {
    public final MultiNotifAdapter host;
    public final MultiItemHolder target;
    public final Notification.Action action;
    public final int index;

    public ActionClickListener3(MultiNotifAdapter host, MultiItemHolder target, Notification.Action action, int index) {
        this.host = host;
        this.target = target;
        this.action = action;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        MultiNotifAdapter host = this.host;
        // getClass() throws NullPointerException when host is null, so a missing adapter fails
        // here before runIfAttached is reached.
        host.getClass();
        MultiItemHolder target = this.target;
        Notification.Action action = this.action;
        int index = this.index;
        host.runIfAttached(target, new DispatchTask2(host, target, action, index, 4));
    }
}
