/*
 * A Consumer whose value must be a Void, so null is the only value it takes. It asks the owner to
 * run a screen-recording call for the stored request once the overlay is visible.
 */
package app.notch;

import java.util.function.Consumer;

public final class TwResultConsumer implements Consumer {
    public final int kind;
    public final ScreenRecordController owner;
    public final RecordingTask request;

    public TwResultConsumer(final ScreenRecordController owner, final RecordingTask request, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void accept(Object v) {
        int kind = this.kind;
        Void ignored = (Void) v;
        ScreenRecordController owner = this.owner;
        RecordingTask request = this.request;
        // Kind 0 builds the call with mode 1. Every other kind, not only 1, uses mode 2.
        switch (kind) {
            case 0:
                owner.runWhenOverlayVisible(request, new ScreenRecordingCall(owner, request, 1));
                return;
            default:
                owner.runWhenOverlayVisible(request, new ScreenRecordingCall(owner, request, 2));
        }
    }
}
