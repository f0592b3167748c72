/*
 * Handles taps for SplashActivity's connection dialog: mode 0 retries loading, and any other mode
 * dismisses the dialog and finishes the activity with the others below it in the task that share
 * its affinity.
 */
package com.zentenix.notchscreenview.activity;

import android.view.View;
import android.widget.Toast;

import app.notch.ContextHelper;

public final class RetryOrExitClickListener implements View.OnClickListener {
    public final int mode;
        public final SplashActivity activity;

        public RetryOrExitClickListener(SplashActivity activity, int mode) {
            this.mode = mode;
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            SplashActivity activity = this.activity;
            switch (mode) {
                case 0 -> {
                    long now = System.currentTimeMillis();
                    // Retry taps closer than 1.2 seconds apart are ignored.
                    if (now - activity.lastRetryAt < 1200L) return;
                    activity.lastRetryAt = now;
                    // With a network the dialog is dismissed and dropped before retryLoad; without
                    // one only a toast is shown and the dialog stays. Taps at 1000 and 1800 ms:
                    // the second is ignored since 800 < 1200; a tap at 2300 is accepted.
                    if (ContextHelper.isNetworkAvailable(activity)) {
                        if (activity.connectionDialog != null) {
                            activity.connectionDialog.dismiss();
                            activity.connectionDialog = null;
                        }
                        activity.retryLoad();
                    } else {
                        Toast.makeText(activity, "Check your internet connection!", Toast.LENGTH_SHORT).show();
                    }
                }
                // Every mode other than 0 exits.
                default -> {
                    if (activity.connectionDialog != null) {
                        activity.connectionDialog.dismiss();
                        activity.connectionDialog = null;
                    }
                    activity.finishAffinity();
                }
            }
        }
}
