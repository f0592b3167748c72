/*
 * Runs one of several actions for a row of the multi-notification list, chosen by kind and acting
 * on the holder's item. Kind 0 toggles the expanded state when the row is still the current
 * picture page. Kind 1 refreshes the item, kinds 2 and 3 dismiss it, and any other kind flips the
 * silent-notification preference with an animation. Kind 0 and the default both post a follow-up
 * 500 ms later, and kind 0 first removes the previous one so only the latest toggle's follow-up
 * runs.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.Objects;

public final class IslandTask implements Runnable {
    public final int kind;
    public final MultiNotifAdapter host;
    public final MultiItemHolder target;

    public IslandTask(MultiNotifAdapter hostIn, MultiItemHolder targetIn, int kindIn) {
        this.kind = kindIn;
        this.host = hostIn;
        this.target = targetIn;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MultiNotifAdapter owner = this.host;
                MultiItemHolder holder = this.target;
                NotificationItem notification = holder.item;
                ScopedResources pictureHolder = owner.host.host.transitionHolder;
                // Must run on the multi-picture thread, and that check comes before any state is
                // read.
                ScopedResources.requireMultiPictureThread();
                MultiNotifAdapter settings = pictureHolder.getSettings();
                // Does nothing unless the picture holder is active and has settings, and the row's
                // position and item still match the holder's current index, so a row that no
                // longer shows the current page is left alone.
                if (pictureHolder.isActive() && settings != null && holder.item == notification && holder.getPosition() == pictureHolder.getCurrentIndex() && ScopedResources.isSameNotification(pictureHolder.getNotificationAt(pictureHolder.getCurrentIndex()), notification)) {
                    NotificationController source = (NotificationController) pictureHolder.source;
                    source.host.notifState.pendingUpdate = true;
                    AccessibilityService service = source.host.currentService();
                    source.host.timeFormatter.vibrateTouch(service);
                    // The new value is the inverse of the old expanded flag and is written to both
                    // collapsed and expanded. When it becomes true the popup timeout is cancelled;
                    // otherwise the state is refreshed.
                    boolean collapsedState = !source.host.notifState.expanded;
                    source.host.notifState.collapsed = collapsedState;
                    source.host.currentService();
                    source.host.sessionRef.getClass();
                    source.host.notifState.expanded = collapsedState;
                    if (collapsedState) {
                        source.host.notifCoordinator.cancelPopupTimeout();
                    } else {
                        source.host.refreshState();
                    }
                    settings.bindContent(holder, notification, true);
                    TaskDispatcher toggleTask = (TaskDispatcher) pictureHolder.pending;
                    Handler uiHandler;
                    // A previously posted follow-up is removed only when both the task and its
                    // handler exist; a new main-looper handler and task then replace them.
                    if (!(toggleTask == null || (uiHandler = (Handler) pictureHolder.extra) == null)) {
                        uiHandler.removeCallbacks(toggleTask);
                    }
                    pictureHolder.extra = new Handler(Looper.getMainLooper());
                    pictureHolder.pending = new TaskDispatcher(pictureHolder, 11, notification);
                    // The colour refresh runs 500 ms after the toggle, as after the block toggle.
                    ((Handler) pictureHolder.extra).postDelayed((TaskDispatcher) pictureHolder.pending, 500L);
                    return;
                } else {
                    return;
                }
            case 1:
                NotificationSession.refreshNotification(this.host.host.host, this.target.item);
                return;
            case 2:
                this.host.host.dismissNotification(this.target.item);
                return;
            case 3:
                this.host.host.dismissNotification(this.target.item);
                return;
            default:
                MultiNotifAdapter adapter = this.host;
                MultiItemHolder holder2 = this.target;
                NotificationItem item = holder2.item;
                // The owner must be on the main thread and active before the preference is
                // touched.
                NativeNotificationProducer controller = adapter.host.host.requireOwner("a5$a.j0 actual multi block");
                controller.checkMainThreadAndActive();
                Objects.requireNonNull(item);
                NativeScene host2 = controller.host;
                DataSourceHolder r = host2.shortcutOwner;
                // With lastToggle at 10000 and now at 10400 the gap is 400, so the tap is ignored;
                // at 10600 it passes. lastToggle is read from the clock again rather than reusing
                // now.
                long now = SystemClock.elapsedRealtime();
                // Ignore toggles that come within 600 ms of the previous one.
                if (now - r.lastToggle >= 600) {
                    r.lastToggle = SystemClock.elapsedRealtime();
                    r.cached = null;
                    ((NotificationSession) controller.session).vibrateTouch();
                    NotchSettings settings2 = host2.prefs;
                    boolean mute = ((SharedPreferences) settings2.secondary).getBoolean("key_silent_notification", false);
                    ((SharedPreferences) settings2.secondary).edit().putBoolean("key_silent_notification", !mute).apply();
                    ((ImageView) holder2.findChildById("imgMultiNotifBlock")).setVisibility(View.GONE);
                    LottieAnimationView lottie = (LottieAnimationView) holder2.findChildById("lottieMultiNotifBlock");
                    lottie.setVisibility(View.VISIBLE);
                    // The animation follows the old value: if notifications were muted, the ring
                    // animation plays as they are unmuted, otherwise the silent one. It plays once
                    // at double speed in place of the hidden static icon.
                    lottie.setAnimation(mute ? R.raw.notification_ring_json : R.raw.notification_silent_json);
                    lottie.setRepeatCount(0);
                    lottie.setSpeed(2.0f);
                    lottie.playAnimation();
                    RunnableTask listener = new RunnableTask(controller, 6, item);
                    TaskRunnable4 runnableout = new TaskRunnable4(controller, 19, listener);
                    ((ArrayList) controller.pendingRunnables).add(runnableout);
                    controller.handler.postDelayed(runnableout, 500);
                    return;
                }
                return;
        }
    }
}
