/*
 * Continues a call-state step once a value arrives, with kind picking one of two follow-ups that
 * both end up with onDone. Kind 0 takes a Boolean and submits a MediaSessionSupplier to the
 * BindingHost, passing the Boolean and onDone to the ActionConsumer5 continuation. Any other kind
 * ignores its Void value and checks the music island's expanded slot.
 */
package app.notch;

import java.util.Objects;
import java.util.function.Consumer;

public final class CallStateConsumer implements Consumer {
    public final int kind;
    public final MusicIslandController manager;
    public final BindingHost scheduler;
    public final Runnable onDone;

    public CallStateConsumer(MusicIslandController musicIslandController, BindingHost bindingHost, Runnable runnable, int kind) {
        this.kind = kind;
        this.manager = musicIslandController;
        this.scheduler = bindingHost;
        this.onDone = runnable;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                Boolean bool = (Boolean) obj;
                MusicIslandController musicIslandController = this.manager;
                musicIslandController.getClass();
                MediaSessionSupplier mediaSessionSupplier = new MediaSessionSupplier(musicIslandController, 5);
                BindingHost bindingHost = this.scheduler;
                Runnable runnable = this.onDone;
                bindingHost.submit(mediaSessionSupplier, new ActionConsumer5(musicIslandController, bindingHost, bool, runnable, 10));
                return;
            default:
                MusicIslandController musicIslandController2 = this.manager;
                BindingHost bindingHost2 = this.scheduler;
                Runnable runnable2 = this.onDone;
                Void value = (Void) obj;
                // If the MUSIC expanded slot's visibility is anything but 0, onDone runs at once.
                // Only at 0 is a CallbackDispatcher4 chained on the scene, with onDone wrapped in
                // a RunnableConsumer2 and handed to the chain.
                if (musicIslandController2.host.state.expandedSlot(LayoutType.MUSIC).visibility != 0) {
                    runnable2.run();
                    return;
                }
                NativeScene host = musicIslandController2.host;
                // Throws NullPointerException before anything is chained if the controller has no
                // scene.
                Objects.requireNonNull(host);
                bindingHost2.chain(new CallbackDispatcher4(host, 16), true, false, new RunnableConsumer2(2, runnable2));
                return;
        }
    }
}
