package app.notch;

import com.zentenix.notchscreenview.service.FloatingNotifService;

import java.util.function.Consumer;

/**
 * The constructor picks the mode. Mode 0 posts the boolean result to a native-return owner. Mode 1
 * advances a music controller's stage.
 */
public final class ResultConsumer8 implements Consumer {
    public final int mode;
    public final AutoCloseable target;
    public final int value;
    public final Object data;

    public ResultConsumer8(int i, BindingHost bindingHost, MusicIslandController musicIslandController) {
        this.mode = 1;
        this.target = musicIslandController;
        this.value = i;
        this.data = bindingHost;
    }

    public ResultConsumer8(NativeReturnOwner nativeReturnOwner, PendingTransition transition, int i) {
        this.mode = 0;
        this.target = nativeReturnOwner;
        this.data = transition;
        this.value = i;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (mode) {
            case 0 -> {
                Boolean bool = (Boolean) obj;
                NativeReturnOwner nativeReturnOwner = (NativeReturnOwner) target;
                nativeReturnOwner.post(new DispatchTask2(nativeReturnOwner, (PendingTransition) data, value, bool, 5));
            }
            default -> {
                MusicIslandController musicIslandController = (MusicIslandController) target;
                int i = value;
                BindingHost bindingHost = (BindingHost) data;
                Boolean bool2 = (Boolean) obj;
                // Proceeds only on true while the controller is still at the stage captured at
                // construction. Otherwise the host completes with true and nothing else happens.
                if (Boolean.TRUE.equals(bool2) && musicIslandController.stage == i) {
                    musicIslandController.stage = 1;
                    NativeScene.active = false;
                    // The current label is kept only if FloatingNotifService recognises it.
                    String str = NativeScene.currentLabel;
                    if (str != null && !FloatingNotifService.isTracked(str)) {
                        NativeScene.currentLabel = null;
                    }
                    ActionTask4 onDone = new ActionTask4(2, bindingHost, musicIslandController);
                    bindingHost.chain(new DeferredMusicAction(6, bindingHost, musicIslandController), true, true, new CallStateConsumer(musicIslandController, bindingHost, onDone, 1));
                } else {
                    bindingHost.complete(Boolean.TRUE, null);
                }
            }
        }
    }

}
