/*
 * Runs one step of a three-step sequence that shows an overlay through a TorchController, with
 * mode choosing the step. Mode 0 asks the presenter to attach the overlay and queues mode 1 as the
 * follow-up. Mode 1 decides whether to run the final step directly or only after another
 * subscription. The final step wires the click handler, sets visibility and signals the
 * RecordingTask through fail(null).
 */
package app.notch;

import android.view.View;

public final class ActionRunnable2 implements Runnable {
    public final TorchController presenter;
    public final RecordingTask callback;
    public final String text;
    public final int mode;

    public ActionRunnable2(TorchController presenter, String text, RecordingTask callback, int mode) {
        this.mode = mode;
        this.presenter = presenter;
        this.text = text;
        this.callback = callback;
    }

    /**
     * Starts at mode 0; text and callback come in the opposite order to the four-argument
     * constructor.
     */
    public ActionRunnable2(TorchController presenter, RecordingTask callback, String text) {
        this.mode = 0;
        this.presenter = presenter;
        this.callback = callback;
        this.text = text;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
            TorchController presenter = this.presenter;
            RecordingTask callback = this.callback;
            presenter.attachOverlay(
                callback,
                new ActionRunnable2(presenter, this.text, callback, 1)
            );
                return;
            }
            case 1: {
            TorchController presenter = this.presenter;
            NativeScene host = presenter.host;
            RecordingTask callback = this.callback;
            String text = this.text;
            // Without text, or without suppressAnimation, the step hands off to FlashCallback
            // instead of opening the overlay.
            if (text != null && presenter.suppressAnimation) {
                    ActionRunnable2 open = new ActionRunnable2(presenter, text, callback, 2);
                    // Needs the mode to be allowed, more than 1,000 ms since presenter.sequence,
                    // and a hidden overlay; a sequence stamped 600 ms ago falls through to the
                    // next test.
                    if (host.config.isModeAllowed(false)
                            && System.currentTimeMillis() - presenter.sequence > 1_000L
                            && presenter.overlay.view.getVisibility() != View.VISIBLE) {
                        callback.subscribe(new FlashlightSource(presenter, 3), new RunnableConsumer(open, 0));
                    } else if (presenter.suppressAnimation && presenter.overlay.view.getVisibility() != View.VISIBLE) {
                        callback.subscribe(new ChainedTransformer(presenter, callback, 1), new RunnableConsumer(open, 1));
                    } else {
                        open.run();
                    }
            } else {
                    callback.subscribe(new CallbackDispatcher4(host, 17), new FlashCallback(presenter.torchCallback, callback, 2));
            }
                return;
            }
            default: {
            TorchController presenter = this.presenter;
            presenter.overlay.view.setOnClickListener(new ClickAction4(presenter, 7, this.text));
            // Visibility follows suppressAnimation as it stands when this step runs, not when it
            // was queued.
            presenter.overlay.setVisible(presenter.suppressAnimation);
            this.callback.fail(null);
                return;
            }
        }
    }
}
