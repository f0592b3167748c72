/*
 * Consumes a Boolean result in one of two ways, picked by the constructor used. Mode 0 posts a
 * DispatchTask2 carrying the transition, value and result onto the NativeReturnOwner. Mode 1 works
 * on a music island controller. A true result for the stage captured at construction resets the
 * stage and chains further work through the binding host; any other outcome completes the binding
 * host with true.
 */
package app.notch;

import com.zentenix.notchscreenview.service.FloatingNotifService;

import java.util.function.Consumer;

public final class ResultConsumer8 implements Consumer {
    public final int mode;
    public final AutoCloseable target;
    public final int value;
    public final Object data;

    public ResultConsumer8(int stage, BindingHost bindingHost, MusicIslandController musicIslandController) {
        this.mode = 1;
        this.target = musicIslandController;
        this.value = stage;
        this.data = bindingHost;
    }

    public ResultConsumer8(NativeReturnOwner nativeReturnOwner, PendingTransition transition, int value) {
        this.mode = 0;
        this.target = nativeReturnOwner;
        this.data = transition;
        this.value = value;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object result) {
        switch (mode) {
            case 0 -> {
                Boolean bool = (Boolean) result;
                NativeReturnOwner nativeReturnOwner = (NativeReturnOwner) target;
                nativeReturnOwner.post(new DispatchTask2(nativeReturnOwner, (PendingTransition) data, value, bool, 5));
            }
            default -> {
                MusicIslandController musicIslandController = (MusicIslandController) target;
                int stage = value;
                BindingHost bindingHost = (BindingHost) data;
                Boolean bool2 = (Boolean) result;
                // Boolean.TRUE.equals treats null as false. If the controller's stage has moved
                // since this consumer was built, the else branch runs instead.
                if (Boolean.TRUE.equals(bool2) && musicIslandController.stage == stage) {
                    musicIslandController.stage = 1;
                    NativeScene.active = false;
                    String label = NativeScene.currentLabel;
                    // The shared label is cleared only when FloatingNotifService no longer tracks
                    // it.
                    if (label != null && !FloatingNotifService.isTracked(label)) {
                        NativeScene.currentLabel = null;
                    }
                    // onDone is handed to the CallStateConsumer, not run here.
                    ActionTask4 onDone = new ActionTask4(2, bindingHost, musicIslandController);
                    bindingHost.chain(new DeferredMusicAction(6, bindingHost, musicIslandController), true, true, new CallStateConsumer(musicIslandController, bindingHost, onDone, 1));
                } else {
                    bindingHost.complete(Boolean.TRUE, null);
                }
            }
        }
    }

}
