package app.notch;

import java.util.function.Consumer;

/**
 * Kind 12: the music update deferred while the scene was active without a label. When the step it
 * waited on has finished, the small player is hidden if the scene now shows a label, and the
 * controller action runs either way.
 */
public final class PendingMusicConsumer implements Consumer {
    public final MusicIslandController controller;
    public final BindingHost host;
    public final Boolean force;
    public final Runnable action;
    public final int kind;

    public PendingMusicConsumer(MusicIslandController controller, BindingHost host, Boolean force, Runnable action, int kind) {
        this.controller = controller;
        this.host = host;
        this.force = force;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void accept(Object ignored) {
        if (kind != 12) {
            throw new IllegalStateException("Unknown kind " + kind);
        }
        if (NativeScene.active && NativeScene.currentLabel != null) {
            controller.hideSmallMusic(host, force);
        }
        action.run();
    }
}
