package app.notch;

import android.widget.ImageView;

/**
 * End action of the play button's fade-out (kind 1): while the presenter is active, still on the
 * same generation and still showing this button, the new icon is set and faded back in.
 */
public final class AlphaEndAction implements Runnable {
    public final MusicPresenter presenter;
    public final long generation;
    public final ImageView button;
    public final int resourceId;
    public final int kind;

    public AlphaEndAction(MusicPresenter presenter, long generation, ImageView button, int resourceId, int kind) {
        this.presenter = presenter;
        this.generation = generation;
        this.button = button;
        this.resourceId = resourceId;
        this.kind = kind;
    }

    @Override
    public void run() {
        MusicPresenter presenter = this.presenter;
        if (!presenter.isActive() || presenter.generation != generation || presenter.playButton != button) {
            return;
        }
        button.setImageResource(resourceId);
        button.animate().alpha(1f).setDuration(100L).start();
    }
}
