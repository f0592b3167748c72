package app.notch;

import android.os.SystemClock;

/**
 * The VoIP call chronometer's posted tasks. Kind 0 is the 1 s tick: it runs the update while the
 * chronometer is running. Kind 1 is the update: while the overlay is active and the call ongoing it
 * shows the time since the first update after cancelPending, then posts the next tick.
 */
public final class ChronometerTick implements Runnable {
    public final ChronometerController controller;
    public final int kind;

    public ChronometerTick(ChronometerController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ChronometerController chronometer = this.controller;
        if (chronometer.closed || !chronometer.running) {
            return;
        }
        if (kind == 0) {
            chronometer.updateTask.run();
            return;
        }
        if (!chronometer.primaryView.getAsBoolean() || !chronometer.tertiaryView.getAsBoolean()) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (chronometer.lastState == -1) {
            chronometer.lastState = 0;
            chronometer.startTime = now;
        }
        String text = NativeCallSession.formatDuration(now - chronometer.startTime);
        chronometer.source.ongoingDuration.setText(text);
        chronometer.source.ensureOngoingPage().primaryText.setText(text);
        chronometer.handler.removeCallbacks(chronometer.tickTask);
        chronometer.handler.postDelayed(chronometer.tickTask, 1000L);
    }
}
