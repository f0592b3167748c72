package app.notch;

import android.media.session.MediaController;

import java.util.List;
import java.util.function.Consumer;

/** Hands the quick content source the media sessions it follows (kind 0). */
public final class QuickContentListener implements Consumer<List<MediaController>> {
    public final QuickContentSource source;
    public final int kind;

    public QuickContentListener(QuickContentSource source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    public void accept(List<MediaController> controllers) {
        this.source.onSessionsChanged(controllers);
    }
}
