/*
 * Steps of a refresh continuation for a multi-notification pager. Kind 0 adopts the pager's
 * RecyclerView child and submits a style task whose completion runs kind 1, which submits a data
 * load. Kind 2 waits for the list to settle, then posts kind 3, which returns the pager to the
 * first page, and kind 4, which rebinds the first item when its color is stale, and then finishes.
 * Kinds 0 and 1 keep the submitted task as the continuation's delegate only while it is still
 * pending.
 */
package app.notch;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;


public final class MultiNotifStepRunnable implements Runnable {

    public final RefreshContinuation owner;
    public final int kind;

    public MultiNotifStepRunnable(RefreshContinuation owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MultiNotifPage page = this.owner.owner;
                // Without a RecyclerView as the first child there is nothing to refresh, so the
                // continuation finishes at once.
                if (!(page.pager.getChildAt(0) instanceof RecyclerView)) {
                    this.owner.finish(null);
                    return;
                } else {
                    page.recycler = (RecyclerView) page.pager.getChildAt(0);
                    // The item animator is removed for the rest of the refresh.
                    page.recycler.setItemAnimator(null);
                }
                NotificationController data = page.host;
                Objects.requireNonNull(data);
                Runnable completion = new MultiNotifStepRunnable(this.owner, 1);
                // resolved is read after submit: the task becomes the delegate only if it has not
                // already resolved and the continuation is not done.
                boolean[] resolved = {false};
                TaskCallback3 styleTransaction = new TaskCallback3(this.owner, resolved, completion, 1);
                NotificationAppearance appearance = data.host.windowHelper;
                // The main-thread check runs before the task is queued on the appearance.
                NotificationAppearance.requireMainThread();
                NotificationAppearanceTask styleTask = new NotificationAppearanceTask(
                        appearance, styleTransaction);
                appearance.pendingTasks.add(styleTask);
                styleTask.submit(
                        new StateCallable(appearance, 0),
                        new SingleNotifStyler(appearance, styleTask, 0));
                if (!resolved[0] && !this.owner.done) {
                    this.owner.delegate = styleTask;
                }
                return;

            case 1:
                boolean[] resolved2 = {false};
                MultiNotifPage page2 = this.owner.owner;
                NotificationController data2 = page2.host;
                IntPair2 evidence = page2.colors;
                Objects.requireNonNull(evidence);
                // As in kind 0, resolved2 decides after submission whether the returned task is
                // kept as the delegate.
                TaskCompletionCallback data3 = new TaskCompletionCallback(this.owner, 11, resolved2);
                NotchDataLoader callback2 = new NotchDataLoader(data2, evidence, 1);
                CancellableNativeTask nativeTask =
                        NotificationSession.submitTask(data2.host, callback2, data3);
                if (!resolved2[0] && !this.owner.done) {
                    this.owner.delegate = nativeTask;
                }
                return;

            case 2:
                MultiNotifPage page3 = this.owner.owner;
                RecyclerView.ItemAnimator animator = page3.recycler.getItemAnimator();
                RecyclerView.ItemAnimator current = page3.recycler.getItemAnimator();
                if (current != null && current.isRunning() || animator != null && animator.isRunning()
                        || page3.recycler.hasPendingAdapterUpdates()) {
                    // Wait for running animations, at most 800 ms in 20 ms steps.
                    if (this.owner.openCount < 800) {
                        // Example: openCount goes 0, 20, and so on up to 800 across 40
                        // reschedules; at 800 the refresh proceeds even if animations are still
                        // running.
                        this.owner.openCount += 20;
                        this.owner.scheduleRefresh(new MultiNotifStepRunnable(this.owner, 2), 20L);
                        return;
                    }
                }
                // Step 3 is posted immediately and step 4 150 ms later. The continuation finishes
                // right after posting, so both run after it completes.
                MultiNotifPage.postTracked(page3, page3.recycler, new MultiNotifStepRunnable(this.owner, 3), 0L);
                MultiNotifPage.postTracked(page3, page3.recycler, new MultiNotifStepRunnable(this.owner, 4), 150L);
                this.owner.finish(null);
                return;

            default:
                MultiNotifPage page4 = this.owner.owner;
                // A holder that is missing or is not a MultiItemHolder leaves the item unchanged.
                RecyclerView.ViewHolder activeHolder = page4.recycler.findViewHolderForAdapterPosition(0);
                if (activeHolder instanceof MultiItemHolder) {
                    int textColor = ((TextView) ((MultiItemHolder) activeHolder).findChildById("txtMultiNotifAppName")).getCurrentTextColor();
                    // The first item is rebound when recoloring is forced or its app-name color
                    // differs from the adapter's accent color.
                    if (page4.host.host.settings.forceRecolor || textColor != page4.adapter.accentColor) {
                        page4.adapter.notifyItemChanged(0);
                        return;
                    }
                    return;
                }
                return;

            // This case is listed after default but still matches kind 3 exactly; default serves
            // kind 4 and any other value.
            case 3:
                MultiNotifPage page5 = this.owner.owner;
                // Runs only when the adapter has items and no adapter update is pending.
                if (!page5.recycler.hasPendingAdapterUpdates() && page5.adapter.getItemCount() > 0) {
                    RecyclerView.ViewHolder otherHolder = page5.recycler.findViewHolderForAdapterPosition(page5.pager.getCurrentItem());
                    // Programmatic rebind: never yank the page while the user may be on the reply panel.
                    if (!(otherHolder instanceof MultiItemHolder)
                            || ((MultiItemHolder) otherHolder)
                            .findChildById("relMultiNotifReplyLayout").getVisibility() != View.VISIBLE) {
                        page5.pager.setCurrentItem(0, true);
                        // Arrows and dots are updated to page 0 out of pendingCount.
                        page5.updateArrows(0, this.owner.pendingCount);
                        page5.updateDots(this.owner.pendingCount, 0);
                    }
                }
        }
    }
}
