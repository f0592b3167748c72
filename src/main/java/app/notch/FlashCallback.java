/*
 * Consumer that reacts to a result in one of three ways, chosen by kind. Kind 0 takes a Boolean,
 * checks flash availability and layout visibility, and may submit a kind 1 step for the same
 * camera. Kind 1 takes a Boolean and opens the torch page when it is true. Any other kind takes a
 * Void and may schedule a task. Each path calls fail(null) on the RecordingTask except two: the
 * kind 0 submit and the kind 1 true branch.
 */
package app.notch;

import java.util.function.Consumer;

public final class FlashCallback implements Consumer {

    public final int kind;
    public final TorchModeListener owner;
    public final RecordingTask callback;
    /** The camera whose torch changed (kinds 0 and 1); null when the change came from turnOn. */
    public final String cameraId;

    public FlashCallback(TorchModeListener owner, RecordingTask callback, int kind) {
        this(owner, callback, kind, null);
    }

    public FlashCallback(TorchModeListener owner, RecordingTask callback, int kind, String cameraId) {
        this.kind = kind;
        this.owner = owner;
        this.callback = callback;
        this.cameraId = cameraId;
    }

    @Override
    public final void accept(Object granted) {
        switch (this.kind) {
            case 0: {
                TorchModeListener gate = this.owner;
                RecordingTask done = this.callback;
                if ((Boolean) granted) {
                    TorchController overlay = (TorchController) gate.target;
                    // Goes on only when the flash is available and the FLASHLIGHT small slot is
                    // not visible. Here 0 is View.VISIBLE.
                    if (overlay.isFlashAvailable() && overlay.host.state.smallSlot(NotchLayoutType.FLASHLIGHT).visibility != 0) {
                        LayoutType[] required = TorchController.ORDERED_KINDS;
                        int i = 0;
                        // None of the first 18 listed layouts may be visible.
                        while (true) {
                            // Reached only when none of the first 18 layouts is visible.
                            if (i >= 18) {
                                if (((TorchController) gate.target).host.flashSession.isFlashAvailable()) {
                                    TorchController current = (TorchController) gate.target;
                                    // When suppressAnimation is false, the loop breaks and the
                                    // request fails. Only a true value lets it submit.
                                    if (!current.suppressAnimation) {
                                        break;
                                    }
                                    // Passes this cameraId on to the kind 1 callback, so the torch
                                    // page opens for the same camera.
                                    done.submit(new FlashlightSource(current, 5), new FlashCallback(gate, done, 1, cameraId));
                                    return;
                                }
                                break;
                            }
                            // Example: if required[3] is visible, the loop stops at i = 3 and the
                            // request fails.
                            if (overlay.host.state.expandedSlot(required[i]).visibility == 0) {
                                break;
                            }
                            i++;
                        }
                    }
                }
                // Every break in the checks above ends here.
                done.fail(null);
                break;
            }
            case 1: {
                boolean granted2 = (Boolean) granted;
                TorchModeListener gate = this.owner;
                RecordingTask done = this.callback;
                if (granted2) {
                    // Attaches the overlay, then opens the torch page bound to this camera.
                    new ActionRunnable2((TorchController) gate.target, done, cameraId).run();
                } else {
                    done.fail(null);
                }
                break;
            }
            default: {
                // The cast only checks that the value is a Void, which in practice means null.
                Void ignored = (Void) granted;
                TorchModeListener gate2 = this.owner;
                RecordingTask done2 = this.callback;
                TorchController overlay = (TorchController) gate2.target;
                // The task is scheduled only when the FLASH layout is not visible and the animation
                // sits exactly at 0. fail runs either way.
                if (overlay.host.state.expandedSlot(LayoutType.FLASH).visibility != 0 && overlay.overlay.motionLayout.getProgress() == 0f) {
                    overlay.scheduleTask(true, new FeatureFlagSupplier(overlay, 10), null);
                }
                done2.fail(null);
                break;
            }
        }
    }
}
