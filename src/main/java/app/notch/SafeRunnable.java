/*
 * Wraps an action posted for a MultiNotifPage. When run, it first removes itself from the page's
 * scheduledPosts. It then runs the action only if the page can still show, and sends any exception
 * to host.onError.
 */
package app.notch;

import android.view.View;

public final class SafeRunnable implements Runnable {
    public final MultiNotifPage owner;
    public final View view;
    public final Runnable action;
    public SafeRunnable(MultiNotifPage owner, View view, Runnable action) {
        this.owner = owner;
        this.view = view;
        this.action = action;
    }

    @Override
    public final void run() {
        MultiNotifPage page = owner;
        page.scheduledPosts.remove(this);
        if (page.canShow()) {
            try {
                action.run();
            } catch (Exception e) {
                page.host.onError(e);
            }
        }
    }
}
