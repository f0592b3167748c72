/*
 * Builds an Android OnBackInvokedCallback from four handlers covering the start, progress,
 * invocation and cancellation of a back gesture, after checking each one by name.
 */
package app.notch;

import android.window.OnBackInvokedCallback;

public final class BackCallbackFactory {
    public final OnBackInvokedCallback createBackCallback(
            ObjectConverter onBackStarted,
            ObjectConverter onBackProgressed,
            EventConverter onBackInvoked,
            EventConverter onBackCancelled
    ) {
        // All four handlers are checked before anything is built, so a missing one is reported
        // under its parameter name.
        Preconditions.checkParameterNonNull(onBackStarted, "onBackStarted");
        Preconditions.checkParameterNonNull(onBackProgressed, "onBackProgressed");
        Preconditions.checkParameterNonNull(onBackInvoked, "onBackInvoked");
        Preconditions.checkParameterNonNull(onBackCancelled, "onBackCancelled");
        return new BackCallbackImpl(onBackStarted, onBackProgressed, onBackInvoked, onBackCancelled);
    }

    /**
     * Shared instance; the class has no instance fields, so one object serves every caller.
     */
    public final static BackCallbackFactory INSTANCE = new BackCallbackFactory();
}
