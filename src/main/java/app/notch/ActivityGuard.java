/*
 * Answers whether a pending piece of work is still current for its owner. Kinds 0 and 1 need an
 * active view or session still bound to the same activity, plus a token that is even and equal to
 * the global commit counter; kind 0 also needs the feature enabled. Kind 2 checks that the torch
 * has flash, that the epoch matches the token, and that the supplied remote condition holds.
 */
package app.notch;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicLongArray;
import java.util.function.BooleanSupplier;

public final class ActivityGuard implements BooleanSupplier {
    public final AutoCloseable resource;
    public final Object target;
    public final long token;
    public final int kind;

    public ActivityGuard(AutoCloseable closeable, Activity activity, long id, int kind) {
        this.kind = kind;
        this.resource = closeable;
        this.target = activity;
        this.token = id;
    }

    /**
     * Fixes kind 2. The remote supplier is stored in target and asked last.
     */
    public ActivityGuard(TorchController torchController, long id, BooleanSupplier remote) {
        this.kind = 2;
        this.resource = torchController;
        this.token = id;
        this.target = remote;
    }

    @Override
    public final boolean getAsBoolean() {
        final boolean z;
        switch (kind) {
            case 0: {
                ChargingReminderView view = (ChargingReminderView) resource;
                // Any odd token fails at once, so only even counter values can ever match.
                if (view.active && view.activity == target && (token & 1L) == 0) {
                    AtomicLongArray slots = SettingsHelper.counters;
                    z = token == EditorCommit.COMMIT_COUNTER.get() && view.isFeatureEnabled();
                } else {
                    z = false;
                }
                return z;
            }
            case 1: {
                LiveAlertsSession session = (LiveAlertsSession) resource;
                if (session.active && session.activity == target && (token & 1L) == 0) {
                    AtomicLongArray slots = SettingsHelper.counters;
                    z = token == EditorCommit.COMMIT_COUNTER.get();
                } else {
                    z = false;
                }
                return z;
            }
            default: {
                TorchController torchController = (TorchController) this.resource;

                // Short-circuit order means the remote supplier is called only when flash is
                // available and the epoch still equals the token.
                return torchController.isFlashAvailable() && torchController.epoch == this.token && ((BooleanSupplier) this.target).getAsBoolean();
            }
        }
    }
}
