/*
 * In the permission role, the activity constructor reads the return token from the launch intent
 * and restores the finished flag from saved state. hasValidReturn checks the intent, the token and
 * a timestamped pending record in private preferences. canShowIsland combines that check with
 * activity readiness and a stored enable flag. In the single-page role, runIfCurrent runs setup
 * actions only while the page is still the owner's current screen. finishWithError ends the gate
 * once: it cancels the pending operation and reports the outcome to each registered waiter.
 */
package app.notch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.UserManager;
import android.widget.RelativeLayout;

import com.zentenix.notchscreenview.activity.PermissionActivity;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

/**
 * Fields serve two roles: a quick-settings permission return check (page is the activity,
 * pending the return token) and a single-page initialization gate (page is the screen, owner
 * its host or a dialog, pending the running operation, callbacks the waiters).
 */
public final class QuickPermissionGate {
    public int generation;
    public boolean cancelable;
    public Object page;
    public final Object callbacks;
    public Object pending;
    public boolean finished;
    public Object owner;
    /** Single-page role: the notification controller the setup steps (SingleNotifTask) work through. */
    public Object host;
    /** Single-page role: set once the page's layout is inflated. */
    public boolean inflated;

    private static final String PERMISSION_PREFS = "cook_feature_authorization_gate";
    private static final String KEY_PENDING_TARGET = "pending_target";
    private static final String KEY_PENDING_AT = "pending_at";
    private static final String KEY_PENDING_TOKEN = "cook_quick_permission_token";
    private static final String EXTRA_PERMISSION_RETURN_COMPONENT =
            "cook_permission_return_component";
    private static final String EXTRA_PERMISSION_RETURN_TOKEN =
            "cook_quick_permission_token";
    private static final String STATE_RETURN_FAILED = "cook_quick_permission_return_failed";
    private static final String QUICK_SETTINGS_COMPONENT =
            "com.zentenix.notchscreenview.activity.QuickSettingsActivity";

    /**
     * Thirty minutes in milliseconds (1,800,000); a pending record older than this, or dated in
     * the future, is stale.
     */
    private static final long PENDING_QUICK_SETTINGS_TTL_MS = 30 * 60 * 1_000L;

    public QuickPermissionGate(PermissionActivity activity, PermissionDialogs2 callback, Bundle state) {
        page = activity;
        callbacks = callback;
        Intent launch = activity.getIntent();
        String token = launch == null ? null : launch.getStringExtra(EXTRA_PERMISSION_RETURN_TOKEN);
        pending = token;
        // Finished is restored only when the saved state holds the same token and the failed flag;
        // a launch with a new token starts unfinished.
        finished = state != null && token != null
                && token.equals(state.getString(EXTRA_PERMISSION_RETURN_TOKEN))
                && state.getBoolean(STATE_RETURN_FAILED);
    }

    public QuickPermissionGate(NotchHost owner, NotificationPanelView page, NotificationController host) {
        this.owner = owner;
        this.callbacks = new ArrayList<InitializationWaiter>();
        this.page = page;
        this.host = host;
    }

    public void runIfCurrent(Runnable action) {
        // Once the gate has finished, further setup actions are ignored.
        if (finished) return;
        NotchHost screenOwner = (NotchHost) owner;
        // If the owner has moved to another screen or retired, the gate ends with a
        // CancellationException instead of running the action.
        if (screenOwner.currentScreen != page || screenOwner.retired) {
            finishWithError(new CancellationException("Single page owner retired"));
            return;
        }
        try {
            action.run();
        } catch (Exception error) {
            // The gate finished during the action, so this failure came from completion itself; it
            // is rethrown rather than reported again, since finishWithError would ignore it.
            if (finished) {
                throw new IllegalStateException("Initialization completion callback failed", error);
            }
            finishWithError(error);
        }
    }

    @SuppressWarnings("unchecked")
    public void finishWithError(Exception error) {
        if (finished) return;
        // Set before any cancel or callback runs, so re-entrant calls return at once.
        finished = true;
        generation++;
        Cancelable operation = (Cancelable) pending;
        // Cleared before cancelling, so the operation is cancelled at most once.
        pending = null;
        if (operation != null) {
            try {
                operation.cancel();
            } catch (Exception closeError) {
                // A cancel failure becomes the error when there was none, so waiters then receive
                // it; otherwise it is attached as suppressed.
                if (error == null) {
                    error = closeError;
                } else if (error != closeError) {
                    error.addSuppressed(closeError);
                }
            }
        }
        NotificationPanelView target = (NotificationPanelView) page;
        NotchHost screenOwner = (NotchHost) owner;
        // The page is detached only on failure and only while cancelable is set; a detach failure
        // is attached to the error as suppressed.
        if (error != null && cancelable) {
            try {
                screenOwner.detach(target);
            } catch (Exception detachError) {
                if (detachError != error) {
                    error.addSuppressed(detachError);
                }
            }
        }
        // Clears the owner's pointer only if it still refers to this gate.
        if (screenOwner.pendingGate == this) screenOwner.pendingGate = null;
        RelativeLayout view = screenOwner.hasLayout ? (RelativeLayout) screenOwner.layout : null;
        ArrayList<InitializationWaiter> waiters = (ArrayList<InitializationWaiter>) callbacks;
        // Iterates over a copy because each waiter removes itself from its owner's list inside the
        // loop.
        ArrayList<InitializationWaiter> snapshot = new ArrayList<>(waiters);
        Exception callbackError = null;
        for (InitializationWaiter callback : snapshot) {
            try {
                // A waiter gets the gate's error, or the layout on success, only while the owner
                // still shows this page and has not retired; otherwise it gets a cancellation.
                // Example: no error and page current gives the layout, or null when the owner has
                // no layout yet.
                Exception waiterError = screenOwner.currentScreen == target && !screenOwner.retired
                        ? error : new CancellationException("Single page owner retired");
                RelativeLayout result = waiterError == null ? view : null;
                CompletionAdapter current = callback.callback;
                // The callback is detached before it is invoked, so each waiter is notified at
                // most once.
                callback.callback = null;
                ((ArrayList) callback.owner.callbacks).remove(callback);
                if (current != null) current.onResult(result, waiterError);
            } catch (Exception callbackFailure) {
                // Every waiter runs even if one throws. The first failure is kept and later ones
                // are suppressed onto it, and it is thrown only after the list is cleared.
                if (callbackError == null) {
                    callbackError = callbackFailure;
                } else if (callbackError != callbackFailure) {
                    callbackError.addSuppressed(callbackFailure);
                }
            }
        }
        waiters.clear();
        if (callbackError != null) throw new IllegalStateException("Initialization completion callback failed", callbackError);
    }

    public void dismissDialog() {
        // Dropping cancelable means a later failure no longer detaches the page; the dialog held
        // in owner is dismissed and forgotten.
        cancelable = false;
        generation++;
        Dialog dialog = (Dialog) owner;
        if (dialog != null) dialog.dismiss();
        owner = null;
    }

    public boolean isReturnedFromQuickSettings() {
        Activity permission = (PermissionActivity) page;
        Intent returnIntent = permission == null ? null : permission.getIntent();
        // Comparing against the constant means a missing extra simply yields false.
        return returnIntent != null && QUICK_SETTINGS_COMPONENT
                .equals(returnIntent.getStringExtra(EXTRA_PERMISSION_RETURN_COMPONENT));
    }

    public boolean canShowIsland() {
        Activity activity = (PermissionActivity) page;
        // Every precondition must hold: the activity is alive, a valid quick-settings return is
        // present, and both ActivityPolicy checks pass.
        if (activity == null || activity.isFinishing() || ((PermissionActivity) page).isDestroyed()
                || !hasValidReturn() || !ActivityPolicy.isActivityReady((PermissionActivity) page)
                || !ActivityPolicy.isCompletionSettingsReturned((PermissionActivity) page)) return false;
        Context context = (PermissionActivity) page;
        if (context == null) {
            throw new IllegalArgumentException("context is required");
        }
        // Before the user unlocks the device only device-protected storage is readable.
        UserManager userManager = context.getSystemService(UserManager.class);
        // A missing UserManager is treated like a locked user.
        if (userManager == null || !userManager.isUserUnlocked()) {
            context = context.createDeviceProtectedStorageContext();
        }
        SharedPreferences islandPrefs = context.getSharedPreferences("mySmartPreference", 4);
        context.getSharedPreferences("time_pref_key", 0);
        context.getSharedPreferences("cook_privacy_indicator_preferences", 0);
        // The flag defaults to false when it was never stored.
        return islandPrefs.getBoolean("isIslandEnabled", false);
    }

    public boolean hasValidReturn() {
        if (!isReturnedFromQuickSettings()) return false;
        String token = (String) pending;
        if (token == null) return false;
        Intent in = ((PermissionActivity) page).getIntent();
        if (!token.equals(in.getStringExtra(EXTRA_PERMISSION_RETURN_TOKEN))) return false;
        SharedPreferences store = ((PermissionActivity) page).getSharedPreferences(
                PERMISSION_PREFS, Context.MODE_PRIVATE);
        // Both the stored target and the stored token must match this return.
        if (!QUICK_SETTINGS_COMPONENT.equals(store.getString(KEY_PENDING_TARGET, ""))) return false;
        if (!token.equals(store.getString(KEY_PENDING_TOKEN, ""))) return false;
        long started = store.getLong(KEY_PENDING_AT, 0L);
        long ageMs = System.currentTimeMillis() - started;
        // Example: started 10 minutes ago gives ageMs 600,000, which is under the limit, so the
        // return is valid. At 40 minutes it is 2,400,000, so the record is cleared and false is
        // returned. A missing timestamp reads 0 and is stale too.
        if (started <= 0L || ageMs < 0L || ageMs > PENDING_QUICK_SETTINGS_TTL_MS) {
            clearPendingReturn((PermissionActivity) page, token);
            return false;
        }
        return true;
    }

    public static void clearPendingReturn(Context context, String expectedToken) {
        SharedPreferences store = context.getSharedPreferences(
                PERMISSION_PREFS, Context.MODE_PRIVATE);
        // Clears the record only when it still belongs to this token, so a pending return from
        // another launch is left alone.
        if (expectedToken != null
                && QUICK_SETTINGS_COMPONENT.equals(
                store.getString(KEY_PENDING_TARGET, ""))
                && expectedToken.equals(store.getString(KEY_PENDING_TOKEN, ""))) {
            store.edit().remove(KEY_PENDING_TARGET).remove(KEY_PENDING_AT)
                    .remove(KEY_PENDING_TOKEN).apply();
        }
    }
}
