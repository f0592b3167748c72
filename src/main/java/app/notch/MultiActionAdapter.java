/*
 * Adapts one target object to many single-method callback interfaces, using mode where an
 * interface has more than one behaviour. Value lookups return a stopwatch setting, a formatted
 * elapsed time or a saved app list, and the producer either computes a lazy value or runs a
 * Runnable. Other callbacks close an unlocked side drawer, open settings from a notification
 * screen, finish a pending request after at most one timeout retry, and turn a permission result
 * into an enabled flag, a toast and a refreshed page. Each method casts target to the type it
 * needs, so a target must only be used through the interface that matches it.
 */
package app.notch;

import cook.siri.CookVoiceAssistantAdapter;
import kotlin.Unit;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.Gravity;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zentenix.notchscreenview.activity.NotificationActivity;

public final class MultiActionAdapter implements ToggleListener2, ValueProvider, ValueProvider2, Producer, NotifCondition, ResultCallback2, ViewFilter, Action2, Describable {
    public final int mode;
    public final Object target;

    public MultiActionAdapter(final Object target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean isSatisfied() {
        return ((MainThreadSubscriber) this.target).isActive();
    }

    @Override
    public final Object getValue() {
        switch (this.mode) {
            case 5: {
                // Reads the notch stopwatch preference from the host's secondary preference
                // object, defaulting to true when the key is unset.
                return ((SharedPreferences) ((StopwatchController) this.target).host.prefs.secondary).getBoolean("key_stopwatch_notch", true);
            }
            case 6: {
                // Formats the elapsed seconds as hh:mm:ss.
                final Object[] parts = new Object[3];
                // Reads the count from the first cell of an int array target; e.g. 3725 seconds
                // splits into 1, 2 and 5 and formats as 01:02:05.
                final int seconds = ((int[]) this.target)[0];
                parts[0] = seconds / 3600;
                parts[1] = seconds % 3600 / 60;
                parts[2] = seconds % 60;
                return String.format("%02d:%02d:%02d", parts);
            }
            default: {
                // Any mode other than 5 or 6 loads the manually chosen app list for the
                // notification controller's service.
                return AppPrefs.loadManualApps(((NotificationController) this.target).host.service);
            }
        }
    }

    @Override
    public void execute() {
        final String manufacturer = Build.MANUFACTURER;
        final int requestCode = NotificationActivity.DEFAULT_STATE;
        final NotificationActivity activity = (NotificationActivity) this.target;
        DeviceInfo2.openSettings(activity);
    }

    @Override
    public final boolean matches(final View view) {
        final DrawerLayout drawerLayout = (DrawerLayout) this.target;
        // A drawer is a child whose absolute gravity is left or right.
        final int gravity = GravityCompat.getAbsoluteGravity(((DrawerLayout.LayoutParams) view.getLayoutParams()).gravity,
                view.getLayoutDirection());
        final boolean isDrawer = (gravity & Gravity.LEFT) != 0 || (gravity & Gravity.RIGHT) != 0;
        // A drawer locked open is left alone and reported as no match; every other left or right
        // drawer is closed with animation and counts as a match.
        if (isDrawer && drawerLayout.getDrawerLockMode(view) != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
            drawerLayout.closeDrawer(view, true);
            return true;
        }
        return false;
    }

    @Override
    public final void onResult(final TimedRequest u, TaskState taskState, final Object o) {
        final PendingRequest pending = (PendingRequest) this.target;
        final Unit resultPayload = (Unit) o;
        // The first timeout retries once, unless the request already finished.
        if (taskState == TaskState.TIMED_OUT && !pending.retried) {
            boolean finished;
            // finished is read under the request's lock, the same lock under which completion
            // below sets it.
            synchronized (pending) {
                finished = pending.finished;
            }
            if (!finished) {
                // retried is set before retry, so a second timeout skips this branch and goes on
                // to completion.
                pending.retried = true;
                pending.retry();
                return;
            }
        }
        // READY succeeds only if the owner's status is ready, REJECTED fails, and any other state,
        // including a second TIMED_OUT, counts as success.
        final boolean success = taskState == TaskState.READY ? pending.owner.status.isReady() : taskState != TaskState.REJECTED;
        synchronized (pending) {
            // Checking and setting finished in one locked step means this method completes a given
            // request's callback at most once; the timeout handle is cleared at the same time.
            if (pending.finished) {
                return;
            }
            pending.finished = true;
            pending.timeoutHandle = null;
        }
        pending.callback.complete(success, null);
    }

    @Override
    public void onToggled(final boolean granted) {
        final SiriAiSettingsPage this0 = (SiriAiSettingsPage) this.target;
        if (this0.closed) {
            return;
        }
        // summonOnGrant is captured before both request flags are cleared, so a later result does
        // not see the old summon request.
        final boolean summon = this0.summonOnGrant;
        boolean enabled = false;
        this0.permissionRequested = false;
        this0.summonOnGrant = false;
        String message = "\u9700\u8981\u9ea6\u514b\u98ce\u6743\u9650\u624d\u80fd\u6839\u636e\u8bed\u97f3\u5927\u5c0f\u663e\u793a\u6ce2\u7eb9";
        // With a pending summon on an active page, the feature is enabled only when permission was
        // granted, audio permission is held, the brand is supported and the accessibility and
        // feature checks pass; the toast then shows the enabled text if the assistant is
        // available, another text if permission was granted, or the default message.
        if (summon && this0.active) {
            if (granted && this0.hasAudioPermission() && CookVoiceAssistantAdapter.supportsCurrentBrand()
                    && IslandOverlayController.isAccessibilityAuthorized(this0.activity)
                    && IslandOverlayController.isFeatureAvailable(this0.activity)) {
                enabled = true;
            }
            IslandOverlayController.setEnabled(this0.activity, enabled);
            if (enabled && this0.isSiriAvailable()) {
                message = "\u8bed\u97f3\u6ce2\u7eb9\u5df2\u542f\u7528";
            }
            else if (granted) {
                message = "\u8bf7\u68c0\u67e5\u8f85\u52a9\u529f\u80fd\u548c\u529f\u80fd\u6388\u6743";
            }
            this0.showToast(message);
        }
        else if (!granted && this0.active) {
            this0.showToast("\u9700\u8981\u9ea6\u514b\u98ce\u6743\u9650\u624d\u80fd\u6839\u636e\u8bed\u97f3\u5927\u5c0f\u663e\u793a\u6ce2\u7eb9");
        }
        // Every path except an already closed page ends by refreshing the page state.
        this0.refreshState();
    }

    @Override
    public final Object acquire() {
        // Modes 5 and 6 produce their value: the stopwatch setting and the formatted elapsed time.
        return mode == 5 || mode == 6 ? getValue() : get();
    }

    @Override
    public final Object get() {
        // Mode 3 treats target as a LazyValue and returns its result; every other mode runs target
        // as a Runnable and returns null.
        switch (this.mode) {
            case 3:
                return ((LazyValue) this.target).compute();
            default:
                ((Runnable) this.target).run();
                return null;
        }
    }
}
