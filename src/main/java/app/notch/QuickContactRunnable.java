package app.notch;

import cook.feature.calls.ui.CookQuickContactActivity;

/**
 * Kind 0 clears the pending lookup and refreshes the activity; any other
 * kind finishes the activity when it allows finishing.
 */
public final class QuickContactRunnable
        implements java.lang.Runnable {
    public final int kind;
    public final CookQuickContactActivity activity;

    public QuickContactRunnable(CookQuickContactActivity a, int kind) {
        this.kind = kind;
        this.activity = a;
    }

    @Override
    public final void run() {
        CookQuickContactActivity a = this.activity;
        switch (kind) {
            case 0:
                // Cleared before refreshContact, so the refresh runs with no pending lookup.
                a.pendingLookup = null;
                a.refreshContact();
                return;
            default:
                // Finishing is skipped whenever shouldFinish returns false.
                if (a.shouldFinish()) {
                    a.finish();
                }
                return;
        }
    }
}
