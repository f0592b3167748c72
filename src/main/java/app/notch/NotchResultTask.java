package app.notch;

import java.util.function.Consumer;

/**
 * Continues a NotchSelectTask step once the music answer is known. A true answer takes the music
 * path, false the non-music one. Kind 0 completes the callback at once (as action 5 does); kind 2
 * goes through the presenter gates (as action 0 does).
 */
public final class NotchResultTask implements Consumer<Boolean> {
    public final NotchPresentGate presenter;
    public final ScheduledTask3 callback;
    public final int kind;

    public NotchResultTask(NotchPresentGate presenter, ScheduledTask3 callback, int kind) {
        this.presenter = presenter;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void accept(Boolean musicEnabled) {
        boolean music = Boolean.TRUE.equals(musicEnabled);
        if (kind == 0) {
            callback.complete(music ? presenter.isControlPanelVisible() : Boolean.FALSE, null);
        } else if (music) {
            presenter.runWhenUnlocked(callback, new NotchSelectTask(presenter, callback, 4));
        } else {
            presenter.runWhenForeground(callback, new NotchSelectTask(presenter, callback, 2));
        }
    }
}
