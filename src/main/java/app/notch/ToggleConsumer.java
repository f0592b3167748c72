/*
 * Consumer steps in a Boolean-driven chain on a BindingHost for a MusicIslandController, with mode
 * picking the step. Mode 1 is reached as a ToggleConsumer only when a caller builds it directly.
 * On TRUE it goes to mode 3; on FALSE it runs action 19 and goes to mode 2, which continues to
 * mode 3 only on TRUE. Mode 3 runs action 0 and then mode 0, which hands the callback to the final
 * MediaSessionSupplier submit. Any other outcome reports FALSE to the callback.
 */
package app.notch;

import java.util.function.Consumer;

public final class ToggleConsumer implements Consumer {
    public final int mode;
    public final MusicIslandController state;
    public final BindingHost flow;
    public final NotificationConsumer3 callback;

    public ToggleConsumer(MusicIslandController state, NotificationConsumer3 callback, BindingHost flow, int mode) {
        this.mode = mode;
        this.state = state;
        this.callback = callback;
        this.flow = flow;
    }

    /**
     * This three-argument constructor always builds mode 2.
     */
    public ToggleConsumer(MusicIslandController musicIslandController, BindingHost flow, NotificationConsumer3 callback) {
        this.mode = 2;
        this.state = musicIslandController;
        this.flow = flow;
        this.callback = callback;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.mode) {
            // Final step: on TRUE the callback is passed straight into the supplier-0 submit.
            // Anything else, including null, gives FALSE.
            case 0:
                MusicIslandController controller = this.state;
                controller.getClass();
                boolean booleanValue = Boolean.TRUE.equals((Boolean) obj);
                NotificationConsumer3 consumer = this.callback;
                if (booleanValue) {
                    this.flow.submit(new MediaSessionSupplier(controller, 0), consumer);
                    return;
                } else {
                    consumer.accept(Boolean.FALSE);
                    return;
                }
            case 1:
                MusicIslandController musicIslandController2 = this.state;
                musicIslandController2.getClass();
                NotificationConsumer3 consumer2 = this.callback;
                Boolean bool = (Boolean) obj;
                // A null answer ends with FALSE here instead of falling into either branch.
                if (bool == null) {
                    consumer2.accept(Boolean.FALSE);
                    return;
                }
                boolean booleanValue2 = bool.booleanValue();
                BindingHost flow2 = this.flow;
                if (booleanValue2) {
                    flow2.submit(new MediaSessionSupplier(musicIslandController2, 10), new ToggleConsumer(musicIslandController2, consumer2, flow2, 3));
                    return;
                } else {
                    flow2.chain(new DeferredMusicAction(19, flow2, musicIslandController2), new ToggleConsumer(musicIslandController2, flow2, consumer2));
                    return;
                }
            // Reached after action 19. Only TRUE continues, into the same supplier-10 step that
            // mode 1 uses.
            case 2:
                MusicIslandController musicIslandController3 = this.state;
                musicIslandController3.getClass();
                boolean booleanValue3 = Boolean.TRUE.equals((Boolean) obj);
                NotificationConsumer3 consumer22 = this.callback;
                if (booleanValue3) {
                    MediaSessionSupplier step = new MediaSessionSupplier(musicIslandController3, 10);
                    BindingHost flow3 = this.flow;
                    flow3.submit(step, new ToggleConsumer(musicIslandController3, consumer22, flow3, 3));
                    return;
                } else {
                    consumer22.accept(Boolean.FALSE);
                    return;
                }
            // Expects a non-null Boolean. TRUE runs action 0 and ends at mode 0, while FALSE stops
            // with FALSE.
            default:
                MusicIslandController musicIslandController4 = this.state;
                musicIslandController4.getClass();
                boolean booleanValue4 = ((Boolean) obj).booleanValue();
                NotificationConsumer3 consumer3 = this.callback;
                if (booleanValue4) {
                    BindingHost flow4 = this.flow;
                    flow4.chain(new DeferredMusicAction(0, flow4, musicIslandController4), new ToggleConsumer(musicIslandController4, consumer3, flow4, 0));
                    return;
                } else {
                    consumer3.accept(Boolean.FALSE);
                    return;
                }
        }
    }
}
