/*
 * Runs a three-second countdown before screen recording, reposting itself on the host's handler
 * every 16 ms until the time is up. Each run drains the progress ring from 100 to 0. The digit
 * last shown is kept in lastValue[0], so its pop animation plays only when the digit changes. At
 * the end it hides the countdown views, marks the host as recording and shows the recording dot.
 */
package app.notch;

import android.os.SystemClock;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.zentenix.notchscreenview.customviews.CircularProgressView;
import com.telrevia.cook.R;

public final class CountdownTick implements Runnable {
    public final ScreenRecordController host;
    public final long startTime;
    public final CircularProgressView progressView;
    public final int[] lastValue;
    public final TextView label;

    public CountdownTick(ScreenRecordController host, long startTime, CircularProgressView progressView, int[] lastValue, TextView label) {
        this.host = host;
        this.startTime = startTime;
        this.progressView = progressView;
        this.lastValue = lastValue;
        this.label = label;
    }

    @Override
    public void run() {
        // If recording can no longer start, the loop stops without reposting or resetting any
        // view.
        if (!host.canStartRecording()) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - startTime;
        float progress = Math.min((float) elapsed / 3000.0f, 1.0f);
        progressView.setProgress((int) ((1.0f - progress) * 100.0f));
        // Example: at 1200 ms, (3000 − 1200) / 1000 + 1 = 2. Past 3000 ms the quotient truncates
        // to 0 or below, and the clamp keeps the digit at 1.
        int sec = Math.max(1, Math.min(3, (int) ((3000L - elapsed) / 1000L) + 1));
        if (sec != lastValue[0]) {
            lastValue[0] = sec;
            label.setText(Integer.toString(sec));
            label.setAlpha(0.0f);
            label.setScaleX(0.5f);
            label.setScaleY(0.5f);
            label.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(300L).setInterpolator(new DecelerateInterpolator()).start();
        }
        if (progress < 1.0f) {
            host.handler.postDelayed(this, 16L);
            return;
        }
        label.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        label.setText((CharSequence) null);
        label.animate().cancel();
        progressView.setProgress(0);
        host.countingDown = false;
        host.recording = true;
        host.countdown = null;
        View dot = host.host.views.expandedContainer.findViewById(R.id.screenRecordingDot);
        if (dot != null) {
            dot.setVisibility(View.VISIBLE);
        }
    }
}
