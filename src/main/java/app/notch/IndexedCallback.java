package app.notch;

import android.view.SurfaceControl;

import java.util.function.Consumer;

/**
 * A transaction listener of one rendered frame: index 0 runs the frame's success task, 1 its
 * appearing task and 2 its disappearing task.
 */
public final class IndexedCallback implements SurfaceControl.TransactionCommittedListener, Consumer<SurfaceControl.TransactionStats> {
    public final FrameRenderCallback owner;
    public final int index;

    public IndexedCallback(FrameRenderCallback owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onTransactionCommitted() {
        switch (index) {
            case 0:
                owner.onRenderSuccess.run();
                return;
            case 1:
                owner.onAppearing.run();
                return;
            default:
                owner.onDisappearing.run();
        }
    }

    @Override
    public final void accept(SurfaceControl.TransactionStats stats) {
        stats.close();
        onTransactionCommitted();
    }
}
