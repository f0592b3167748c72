/*
 * Chooses one of two click behaviours, fixed at construction. With confetti on, it adds a
 * full-size Lottie view on top of the activity's content view and posts a DelayedViewTask that
 * removes it 4200 ms later. With confetti off, the click goes to the launch call.
 */
package app.notch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;

import java.lang.ref.WeakReference;

/**
 * click handler that either lays a one-shot confetti animation over the activity's content view
 * or, when confetti is off, passes the activity to AppHolder.startLaunch with code 4
 */
public final class ConfettiClickListener implements View.OnClickListener {

    public final boolean playConfetti;
    public final Activity activity;

    public ConfettiClickListener(Activity activity, boolean playConfetti) {
        this.playConfetti = playConfetti;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        boolean playConfetti = this.playConfetti;
        Activity activity = this.activity;
        if (playConfetti) {
            WeakReference ref = ActivityDialogs.activityRef;
            // A null or finishing activity gets no overlay. The click still does not launch,
            // because the confetti branch always returns.
            if (activity != null && !activity.isFinishing()) {
                ViewGroup group = (ViewGroup) activity.findViewById(android.R.id.content);
                if (group != null) {
                    // The animation is looked up by resource name at run time. getIdentifier
                    // returns 0 when the package has no raw resource of that name, and then
                    // nothing is shown.
                    int identifier = activity.getResources()
                            .getIdentifier("confetti_plan_activated", "raw", activity.getPackageName());
                    LottieAnimationView confetti;
                    if (identifier == 0) {
                        confetti = null;
                    } else {
                        confetti = new LottieAnimationView(activity);
                        confetti.setAnimation(identifier);
                        // The overlay covers the whole content view, so it is made non-clickable
                        // and non-focusable to keep it from taking touches or focus from the
                        // screen beneath.
                        confetti.setClickable(false);
                        confetti.setFocusable(false);
                    }
                    if (confetti != null) {
                        // -1 is MATCH_PARENT in both directions, so the overlay spans the content
                        // view. bringToFront keeps it above siblings that were added earlier.
                        group.addView(confetti, new ViewGroup.LayoutParams(-1, -1));
                        confetti.bringToFront();
                        // Playback is rewound to the start before it plays.
                        confetti.setProgress(0.0F);
                        confetti.setVisibility(View.VISIBLE);
                        confetti.playAnimation();
                        // the overlay is taken down again after the animation has played
                        confetti.postDelayed(new DelayedViewTask(confetti, group, false, 25), 4200L);
                    }
                }
            }
            return;
        }
        // Reached only when confetti is off.
        AppHolder.startLaunch(activity, 4);
    }
}
