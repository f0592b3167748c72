/*
 * Defers an action on a MainActivity and picks its behaviour by action. Action 0 opens quick
 * controls for the "highlight_stepcount" target and opens the "feature.weather" page for any other
 * target. Every other action opens quick controls for the stored target. Both branches first check
 * that the activity is not finishing or destroyed and still holds the same Intent object, so a
 * runnable that fires late does nothing.
 */
package app.notch;

import android.app.Activity;
import android.content.Intent;

import com.telrevia.cook.feature.home.MainActivity;

public final class IntentRunnable implements Runnable {
        public final int action;
        public final MainActivity activity;
        public final Intent intent;
        public final String target;

        /**
         * The index becomes action. Only 0 picks the step-count or weather branch; any other value
         * goes to quick controls.
         */
        public IntentRunnable(MainActivity activity, Intent intent, String target, int index) {
            this.action = index;
            this.activity = activity;
            this.intent = intent;
            this.target = target;
        }

        @Override
        public final void run() {
            switch (this.action) {
                case 0:
                    {
                        Activity activity = this.activity;
                        // Only act while the activity still shows the same intent.
                        if (activity.getIntent() == this.intent && !activity.isFinishing() && !activity.isDestroyed()) {
                            String target = this.target;
                            if ("highlight_stepcount".equals(target)) {
                                PageManager.openQuickControls(activity, target);
                            } else {
                                // Any target other than the step-count one, including null, falls
                                // back to the weather page, because equals is called on the
                                // literal.
                                PageManager.openPage(activity, "feature.weather");
                            }
                        }
                        return;
                    }
                default:
                    {
                        Activity activity = this.activity;
                        // This is the same guard as in case 0. It compares the Intent by identity,
                        // so if a newer intent has been set on the activity since, this runnable
                        // does nothing.
                        if (activity.getIntent() == this.intent && !activity.isFinishing() && !activity.isDestroyed()) {
                            PageManager.openQuickControls(activity, this.target);
                        }
                        return;
                    }
            }
        }
    }
