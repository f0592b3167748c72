/*
 * Drives a PagedContinuation through a chain of paging steps, each step picking one action. Steps
 * 0, 3 and 4 start an asynchronous load and pass a new instance at step 2, 5 or 1 as its callback.
 * Step 5 checks that the multi-page host has both a pager and an adapter before posting step 6,
 * and step 6 submits every item to the adapter through a ListRefreshTask. Steps 1 and 2 only call
 * fail(null), and any step above 6 moves the pager, arrows and dots to the stored index.
 */
package app.notch;

import android.view.View;

import java.util.concurrent.CancellationException;

public final class ActionRunnable4 implements Runnable {
	public final int step;
	public final PagedContinuation continuation;
	public ActionRunnable4(PagedContinuation continuation, int step) {
		this.step = step;
		this.continuation = continuation;
	}

	@Override
	public void run() {
		switch (step) {
			case 0:
				continuation.loadAsync(false, new ActionRunnable4(continuation, 2));
				return;
			case 1:
				continuation.fail(null);
				return;
			case 2:
				continuation.fail(null);
				return;
			case 3:
				continuation.loadAsync(false, new ActionRunnable4(continuation, 5));
				return;
			case 4:
				continuation.loadAsync(true, new ActionRunnable4(continuation, 1));
				return;
			case 5: {
				ScopedResources resources = continuation.owner;
				if (((NotificationController) resources.source).host.multiPage.pager != null && ((NotificationController) resources.source).host.multiPage.adapter != null) {
					continuation.postWithDelay(new ActionRunnable4(continuation, 6), 0L);
				} else {
					continuation.fail(null);
				}
				return;
			}
			case 6: {
				// The adapter is read again here, not carried over from step 5, because it can be
				// null by the time this posted step runs; a null adapter fails the continuation.
				MultiNotifAdapter adapter = ((NotificationController) continuation.owner.source).host.multiPage.adapter;
				if (adapter == null) {
					continuation.fail(null);
				} else {
					adapter.submitAll(new ListRefreshTask(continuation, adapter, 0));
				}
				return;
			}
			// Any step not listed above, negative values included, lands here.
			default: {
				ScopedResources resources = continuation.owner;
				MultiNotifPage page = ((NotificationController) resources.source).host.multiPage;
				PageAdapter currentAdapter = ((NotificationController) resources.source).host.multiPage.adapter;
				// An empty adapter is excluded here, so itemCount - 1 below is never negative.
				if (currentAdapter != null && currentAdapter.getItemCount() != 0) {
					int itemCount = currentAdapter.getItemCount();
					// Clamps the saved index into 0..itemCount-1: with 5 items, index 7 gives
					// min(7, 4) = 4, and index -2 gives max(0, -2) = 0.
					int position = Math.max(0, Math.min(resources.getCurrentIndex(), itemCount - 1));
					page.pager.setCurrentItem(position, false);
					page.updateArrows(position, itemCount);

					try {
						page.updateDots(itemCount, position);
					} catch (Exception e) {
						((NotificationController) resources.source).host.getClass();
						boolean dots = (e instanceof CancellationException);
					}

					page.updateArrows(position, itemCount);
					continuation.postWithDelay(new ActionTask2(continuation, itemCount, 0), 0L);
					View root = page.rootLayout;
					if (ViewUtils.isNotifLayout(root)) {
						ViewUtils.trackNotifLayout(root);
						root.requestLayout();
					}

					continuation.fail(null);
				} else {
					continuation.fail(null);
				}
			}
		}
	}
}
