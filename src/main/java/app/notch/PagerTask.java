/*
 * Runs one pager step on the host: action 0 attaches the dot indicator to the pager, and any other
 * action syncs the arrows and dots to the current page, marks the host attached and dismisses it.
 */
package app.notch;

import ru.tinkoff.scrollingpagerindicator.ViewPager2Attacher;

public final class PagerTask implements Runnable {
    public final MultiNotifPage host;

    public final int action;

    public PagerTask(MultiNotifPage host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> {
                if (host.canShow() && host.pager != null) {
                    host.dotIndicator.attachToPager(host.pager, new ViewPager2Attacher());
                }
            }
            default -> {
                if (host.canShow() && host.pending) {
                    // The current item is stored in selectedIndex before updateArrows and
                    // updateDots use it.
                    host.updateArrows(host.selectedIndex = host.pager.getCurrentItem(), host.adapter.getItemCount());
                    host.updateDots(host.adapter.getItemCount(), host.selectedIndex);
                    host.attached = true;
                    host.dismiss(null);
                }
            }
        }
    }
}
