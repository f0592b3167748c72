/*
 * Runs, as a Supplier, the work that lets a music request take over from the screen-lock slot. It
 * drops the lock overlay, may apply another layout, hands a cancel action to the sink and posts
 * the launch task on the island's main handler.
 */
package app.notch;

import android.os.SystemClock;
import android.view.View;

import java.util.concurrent.CancellationException;
import java.util.function.Supplier;

public final class MusicLaunchSupplier implements Supplier {

    public final NativeScene island;
    public final MusicRequest task;
    public final FlagSetter sink;

    public MusicLaunchSupplier(NativeScene island, MusicRequest task, FlagSetter sink) {
        this.island = island;
        this.task = task;
        this.sink = sink;
    }

    @Override
    public final Object get() {
        NativeScene island = this.island;
        MusicRequest task = this.task;
        FlagSetter sink = this.sink;
        island.getClass();
        // A source that is no longer valid aborts with CancellationException before anything
        // changes.
        if (!task.source.isValid()) {
            throw new CancellationException("Music source retired");
        }
        // Nothing happens unless the screen-lock slot is visible (0).
        if (island.state.smallSlot(NotchLayoutType.SCREEN_LOCK).visibility != 0) {
            return null;
        }
        View overlay = island.state.smallSlot(NotchLayoutType.SCREEN_LOCK).view;
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
        island.state.setSmallVisibility(NotchLayoutType.SCREEN_LOCK, View.GONE);
        if (island.config.notchState > 0 && !island.lockGate.canExpandNotch()) {
            island.transition.applyTargetLayout(island.service, 6, null, false);
        }
        // The completion token, the cancelled flag and the token holder are shared between the
        // cancel action given to the sink and the posted task.
        Object completion = new Object();
        Cancelable[] tokenHolder = new Cancelable[1];
        boolean[] cancelled = { false };
        sink.accept(new MusicLaunchCancel(island, cancelled, completion, tokenHolder));
        // postAtTime returns false when the handler's looper is exiting, which ends here with an
        // exception.
        if (!island.mainHandler.postAtTime(new DispatchTask5(island, cancelled, task, tokenHolder, 20), completion, SystemClock.uptimeMillis())) {
            throw new IllegalStateException("Cannot launch fn.w");
        }
        island.idleTimer.requestHideCheck();
        return null;
    }
}
