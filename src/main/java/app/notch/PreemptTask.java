/*
 * Runs the steps of a notification preemption for an IndexedTarget, chosen by mode. Mode 0 takes
 * the first pending notification window, resizes the page to fit its text and schedules mode 1.
 * Mode 1 marks the state preempted, loads the icon, may remove the read notification, and then
 * either runs the page transition with a mode 2 task to finish or finishes at once. Mode 2 stamps
 * the time and finishes. The session's generation field holds the time of the last finish in
 * elapsedRealtime milliseconds.
 */
package app.notch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.telrevia.cook.R;

import java.util.List;

public final class PreemptTask implements Runnable {
    public final int mode;
    public final IndexedTarget owner;

    public PreemptTask(IndexedTarget owner, int type) {
        this.mode = type;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                IndexedTarget owner = this.owner;
                // With nothing pending, the target finishes immediately.
                if (!((NotchFeatureHelper) owner.session.owner).controller.host.hasPending(false)) {
                    owner.finish(null);
                } else {
                    NotchFeatureHelper feature = (NotchFeatureHelper) owner.session.owner;
                    List list = feature.controller.host.notificationWindows;
                    // currentItem becomes the first window, or null when the list is missing or
                    // empty, before the list is checked again below.
                    feature.controller.notifState.currentItem = list != null && !list.isEmpty() ? (NotificationItem) list.get(0) : null;
                    if (list != null && !list.isEmpty()) {
                        owner.item = (NotificationItem) list.get(0);
                        NotchFeatureHelper helper = (NotchFeatureHelper) owner.session.owner;
                        Context context = owner.context;
                        NotificationSession controller = helper.controller;
                        boolean compact = controller.notifState.compact;
                        NotificationPanelView viewRegistry = controller.viewRegistry;
                        // Both views are looked up only when the panel has a root layout;
                        // otherwise null goes to measureText.
                        TextView textView = viewRegistry.rootLayout == null ? null
                                : (TextView) viewRegistry.findView(R.id.txtSingleNotifText, TextView.class);
                        NotificationPanelView titleRegistry = ((NotchFeatureHelper) owner.session.owner).controller.viewRegistry;
                        TextView titleView = titleRegistry.rootLayout != null
                                ? (TextView) titleRegistry.findView(R.id.txtSingleNotifTitle, TextView.class) : null;
                        NotificationItem item = owner.item;
                        // True when there is no item or the item has no large icon; measureText
                        // receives it together with the compact flag.
                        boolean noLargeIcon = item == null || item.largeIcon == null;
                        TextMeasure spec = helper.controller.pageLayer.binder.measureText(context, compact, textView, titleView, noLargeIcon);
                        // The measured spec names a dimension resource, and its pixel size is the
                        // target page height.
                        int heightPx = context.getResources().getDimensionPixelSize(spec.dimenRes);
                        RelativeLayout rootLayout = ((MultiNotifPage) owner.session.resource).rootLayout;
                        // The layout params change only when the current height differs, which
                        // avoids a needless layout pass.
                        if (rootLayout == null || rootLayout.getHeight() != heightPx) {
                            int height = ViewUtils.heightOrDefault(rootLayout, heightPx);
                            if (rootLayout != null) {
                                ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
                                if (layoutParams != null) {
                                    layoutParams.height = height;
                                }
                                rootLayout.requestLayout();
                            }
                        }
                        ((NotchFeatureHelper) owner.session.owner).controller.notifState.pendingLayout = false;
                        // Layout is no longer pending; the next step is scheduled as mode 1 and
                        // its handle is kept in pendingTask.
                        owner.pendingTask = owner.schedule(new IndexedEntry(owner, 1), new PreemptTask(owner, 1));
                    } else {
                        ((NotchFeatureHelper) owner.session.owner).controller.syncNotifList();
                        // With no window to show, the list is synced and the target finishes.
                        owner.finish(null);
                    }
                }
                return;
            }
            case 1: {
                IndexedTarget owner = this.owner;
                PreemptionSession session = owner.session;
                NotificationSession controller = ((NotchFeatureHelper) session.owner).controller;
                controller.notifState.preempted = true;
                controller.refreshState();
                NotificationItem item = owner.item;
                Drawable drawable;
                if (item == null) {
                    drawable = null;
                } else {
                    drawable = item.icon;
                }
                // Prefer the notification picture, fall back to its icon
                Object model;
                // The picture is preferred as the Glide model, and the icon serves as both the
                // fallback and the placeholder. With no item, both are null.
                if (item == null || (model = item.picture) == null) {
                    model = drawable;
                }
                MultiNotifPage page = (MultiNotifPage) session.resource;
                ImageView imgIcon = page.iconView;
                if (imgIcon != null) {
                    RequestManager requestManager = Glide.with(owner.context);
                    // Loaded at an override size of 150 by 150 pixels, and only when the page has
                    // an icon view.
                    requestManager.load(model).placeholder(drawable).override(150, 150).into(imgIcon);
                }
                NotchFeatureHelper feature = (NotchFeatureHelper) session.owner;
                NativeScene scene = feature.controller.scene;
                scene.logEvent("notification-preemption");
                scene.volumeSession.setExpanded(false);
                NotificationSession featureController = feature.controller;
                // A missing preference counts as true: the current item is then removed from the
                // system and cleared, and the coordinator and router are told.
                if (featureController.scene.getPrefBoolean("key_auto_notch_content_after_reading_disappear", true)) {
                    NotificationSession.removeFromSystem(featureController.notifState.currentItem);
                    featureController.notifState.currentItem = null;
                    featureController.notifCoordinator.reset();
                    featureController.eventRouter.dispatchUpdate();
                }
                // Example: if the last finish was 600 ms ago, the transition is skipped, the time
                // is restamped and the target finishes at once. After 1500 ms, with an adapter
                // present, the transition runs instead.
                if (SystemClock.elapsedRealtime() - session.generation > 1000L && page.adapter != null) {
                    PreemptTask finishTask = new PreemptTask(owner, 2);
                    // The one-element array lets the callback record completion, which is read
                    // here after runTransition returns.
                    boolean[] finished = {false};
                    PreemptCallback callback = new PreemptCallback(owner, finished, finishTask, 0);
                    Cancelable transition = ((MultiNotifPage) session.resource).adapter.runTransition(false, true, false, callback);
                    // An unfinished transition on a still active target is kept as activeTask.
                    // Otherwise it is cancelled when the controller is no longer showing or the
                    // session has stopped.
                    if (!finished[0] && owner.isActive()) {
                        owner.activeTask = transition;
                    } else if (!((NotchFeatureHelper) session.owner).controller.isShowing() || session.stopped) {
                        transition.cancel();
                    }
                } else {
                    session.generation = SystemClock.elapsedRealtime();
                    owner.finish(null);
                }
                return;
            }
            default: {
                IndexedTarget owner = this.owner;
                // Mode 2 and any other mode record now as the last finish time, which the 1000 ms
                // check in mode 1 reads.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                owner.session.generation = elapsedRealtime;
                owner.finish(null);
                return;
            }
        }
    }
}
