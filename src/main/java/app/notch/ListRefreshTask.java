/*
 * Runnable with two behaviors chosen by mode. Mode 0 hands a mode-1 copy of itself to the owner's
 * runGuarded. Any other mode checks the adapter: it fails the owner with null when there are no
 * items, and otherwise posts ActionRunnable4 with mode 7 after 100 ms.
 */
package app.notch;

public final class ListRefreshTask implements Runnable {
    public final PagedContinuation owner;
    public final MultiNotifAdapter adapter;
    public final int mode;

    public ListRefreshTask(PagedContinuation owner, MultiNotifAdapter adapter, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    PagedContinuation owner = this.owner;
                    owner.runGuarded(new ListRefreshTask(owner, adapter, 1));
                    break;
                }

            default:
                {
                    PagedContinuation owner = this.owner;
                    if (adapter.getItemCount() == 0) {
                        owner.fail(null);
                    } else {
                        owner.postWithDelay(new ActionRunnable4(owner, 7), 100L);
                    }
                    break;
                }
        }
    }
}
