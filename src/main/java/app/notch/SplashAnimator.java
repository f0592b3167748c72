/*
 * Drives a splash page: the constructor fills two text views, finds three step views and a Lottie
 * view, and starts at once. start plays a light or dark loading animation and posts hideRunnable
 * after 800 ms. stop removes that post and cancels all animations without closing, so start can
 * run again. close stops for good, after which start does nothing.
 */
package app.notch;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.telrevia.cook.R;

public final class SplashAnimator implements AutoCloseable {

    public final View root;
    public final View[] stepViews;
    public final LottieAnimationView lottieView;
    public final TaskRunnable2 hideRunnable;
    public boolean closed;
    public boolean started;
    public boolean ready;
    public boolean paused;
    public long durationMs;
    public long startTime;

    public SplashAnimator(View root, String editionStatus, String step4Text) {
        this.stepViews = new View[3];
        this.durationMs = 800L;
        this.hideRunnable = new TaskRunnable2(this, 4);
        this.root = root;
        View[] viewArr = this.stepViews;
        viewArr[0] = findView(R.id.viewImgStep1);
        viewArr[1] = findView(R.id.viewTxtStep2);
        viewArr[2] = findView(R.id.viewTxtStep3);
        this.lottieView = (LottieAnimationView) findView(R.id.splashLottie);
        ((TextView) findView(R.id.cookHomeEditionStatus)).setText(editionStatus == null ? "" : editionStatus);
        TextView textView = (TextView) findView(R.id.viewTxtStep4);
        textView.setText(step4Text == null ? "" : step4Text);
        // The step 4 text takes no space when empty, including when the argument is null.
        textView.setVisibility(textView.length() == 0 ? View.GONE : View.VISIBLE);
        start();
    }

    public final View findView(int id) {
        View v = this.root.findViewById(id);
        if (v != null) {
            return v;
        }
        // A missing id fails construction here rather than later.
        throw new IllegalStateException(StringFormatter.concat(id, "Missing original splash view: "));
    }

    public final void start() {
        // Repeat calls while started are ignored, so resume after a skipped pause does not restart
        // the animation.
        if (this.started || this.closed) {
            return;
        }
        this.started = true;
        this.ready = false;
        this.paused = false;
        this.durationMs = 800L;
        this.startTime = SystemClock.elapsedRealtime() + this.durationMs;
        for (View view : this.stepViews) {
            view.animate().cancel();
            view.setVisibility(View.INVISIBLE);
        }
        View root = this.root;
        // Masks uiMode to its night bits; 0x20 is Configuration.UI_MODE_NIGHT_YES, which picks the
        // dark animation.
        boolean darkMode = (root.getResources().getConfiguration().uiMode & 0x30) == 0x20;
        LottieAnimationView loading = this.lottieView;
        loading.cancelAnimation();
        loading.setAnimation(darkMode ? R.raw.splash_loading_line_dark : R.raw.splash_loading_line);
        // Four repeats after the first play, so the loading line runs five times unless cancelled.
        loading.setRepeatCount(4);
        loading.playAnimation();
        root.postDelayed(this.hideRunnable, 800L);
    }

    public final void stop() {
        this.started = false;
        TaskRunnable2 runnable = this.hideRunnable;
        this.root.removeCallbacks(runnable);
        for (View view : this.stepViews) {
            view.animate().cancel();
        }
        this.lottieView.cancelAnimation();
    }

    /** Stops the animation while the splash page is covered. */
    public final void pause() {
        // Stopping also clears started, which is what lets resume call start again.
        if (this.started && !this.closed) {
            stop();
        }
    }

    /** Plays the animation again from its start once the page shows again. */
    public final void resume() {
        start();
    }

    @Override
    public final void close() {
        if (!this.closed) {
            // stop runs before closed is set, so a second close is a no-op.
            stop();
            this.closed = true;
        }
    }
}
