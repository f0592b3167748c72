package app.notch;

import android.view.View;

/**
 * The scene side of a recording panel: the scene that shows it, the panel view, and the animation
 * controller whose preferences the panel reads.
 */
public final class PresentationEngine {
    public final NativeScene host;
    public final View view;
    public final IslandAnimationController config;

    public PresentationEngine(NativeScene host, View view) {
        this.host = host;
        this.view = view;
        this.config = host.session.getAnimationController();
    }
}
