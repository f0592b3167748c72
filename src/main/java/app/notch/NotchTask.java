/*
 * Runs a host action and then schedules a follow-up state runnable on the given layout. The kind
 * chosen at construction decides whether the action may be absent and which state code the
 * follow-up carries. Each scheduled follow-up goes through postDelayedGuarded with zero delay.
 */
package app.notch;

import android.widget.RelativeLayout;

public final class NotchTask implements Runnable {
    public final int kind;
    public final IslandPresentation host;
    public final Runnable action;
    public final RelativeLayout layout;

    public NotchTask(IslandPresentation host, Runnable action, RelativeLayout layout, int kind) {
        this.kind = kind;
        this.host = host;
        this.action = action;
        this.layout = layout;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kinds 1, 2 and any unlisted kind behave the same way: run the action, then post state 2
        // only if the host is still active. Kinds 3 and 4 differ from them only in posting state
        // 7.
        switch (this.kind) {
            case 0:
                IslandPresentation host = this.host;
                // Forces a NullPointerException if the host is null, before any work is done.
                host.getClass();
                Runnable runnable = this.action;
                // The action is optional here; without one the follow-up is always posted
                if (runnable != null) {
                    runnable.run();
                    // The action may have deactivated the host, so it is checked again before
                    // anything is posted.
                    if (!host.isActive()) {
                        return;
                    }
                }
                host.postDelayedGuarded(this.layout, 0L, new StateRunnable(host, 2));
                return;
            case 1:
                IslandPresentation host2 = this.host;
                host2.getClass();
                // Here the action must be non-null, otherwise run() throws.
                this.action.run();
                if (host2.isActive()) {
                    host2.postDelayedGuarded(this.layout, 0L, new StateRunnable(host2, 2));
                    return;
                }
                return;
            case 2:
                IslandPresentation host3 = this.host;
                host3.getClass();
                this.action.run();
                if (host3.isActive()) {
                    host3.postDelayedGuarded(this.layout, 0L, new StateRunnable(host3, 2));
                    return;
                }
                return;
            case 3:
                IslandPresentation host4 = this.host;
                host4.getClass();
                this.action.run();
                if (host4.isActive()) {
                    host4.postDelayedGuarded(this.layout, 0L, new StateRunnable(host4, 7));
                    return;
                }
                return;
            case 4:
                IslandPresentation host5 = this.host;
                host5.getClass();
                this.action.run();
                if (host5.isActive()) {
                    host5.postDelayedGuarded(this.layout, 0L, new StateRunnable(host5, 7));
                    return;
                }
                return;
            default:
                IslandPresentation host6 = this.host;
                host6.getClass();
                this.action.run();
                if (host6.isActive()) {
                    host6.postDelayedGuarded(this.layout, 0L, new StateRunnable(host6, 2));
                    return;
                }
                return;
        }
    }
}
