/*
 * Runnable bound to a NotificationSession that does one of three jobs by kind. Kind 0 starts
 * dismissal when the host has no notification windows. Kind 1 resizes the single-notification
 * layout to the height its measured text calls for. Any other kind closes the session's native
 * owner on the main thread.
 */
package app.notch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telrevia.cook.R;

import java.util.List;

public final class PanelTask implements Runnable {

    public final NotificationSession owner;
    public final int kind;

    public PanelTask(NotificationSession owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                NativeWindowOwner host = owner.host;
                List<NotificationItem> list = host.notificationWindows;
                // A null list counts as empty, so dismissal also starts before any window list
                // exists.
                if (list == null || list.isEmpty()) {
                    owner.beginDismissal(new CompletionHandler(owner, 7));
                }
                break;
            }
            case 1: {
                NotificationSession owner = this.owner;
                // Resizing is skipped unless the session is bound and notifState reports zero
                // active items.
                if (!owner.isBound() || owner.notifState.activeCount() != 0) {
                    break;
                }
                Context context = owner.currentService();
                SingleNotifPresenter presenter = owner.pageLayer.binder;
                presenter.getClass();
                SingleNotifPresenter.requireMainThread();
                presenter.checkNotClosed();
                if (context == null) {
                    break;
                }
                NotchPresenter2 host = (NotchPresenter2) presenter.controller;
                // The last item in the host's list drives the measurement; with no items, nothing
                // is resized.
                NotificationItem last = SingleNotifPresenter.lastItem(host.getItems());
                if (last == null) {
                    break;
                }
                // The text measurement returns a dimension resource whose pixel size becomes the
                // target height; whether the item has a large icon is one of its inputs.
                TextMeasure metrics = presenter.measureText(context, host.isEnabled(),
                        presenter.findTextView(R.id.txtSingleNotifText),
                        presenter.findTextView(R.id.txtSingleNotifTitle), last.largeIcon != null);
                int targetHeight = context.getResources().getDimensionPixelSize(metrics.dimenRes);
                NotificationPanelView panel = (NotificationPanelView) presenter.host;
                RelativeLayout layout = panel.rootLayout;
                int measuredHeight = ViewUtils.heightOrDefault(layout, targetHeight);
                if (layout != null) {
                    // Layout params are changed in place, and requestLayout is needed for the new
                    // height to take effect.
                    ViewGroup.LayoutParams params = layout.getLayoutParams();
                    if (params != null) params.height = measuredHeight;
                    layout.requestLayout();
                }
                break;
            }
            default: {
                NotificationSession owner = this.owner;
                owner.getClass();
                // getClass serves as a null check on the session before the main-thread assertion
                // and the close.
                NotificationSession.requireMainThread();
                owner.nativeOwner.close();
                break;
            }
        }
    }
}
