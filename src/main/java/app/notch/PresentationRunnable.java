package app.notch;

/**
 * A feature close posted by NotchMusicController: kind 0 from updateFeature, kind 1 from
 * clearFeature once the feature's content view showed. Either closes the feature through the
 * helper if its expanded slot is still shown when the post runs.
 */
public final class PresentationRunnable implements Runnable {
    public final NotchMusicController controller;
    public final LayoutType layoutType;
    public final int kind;

    public PresentationRunnable(NotchMusicController controller, LayoutType layoutType, int kind) {
        this.controller = controller;
        this.layoutType = layoutType;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (controller.isHidden(layoutType)) {
            ((NotchFeatureHelper) controller.helperOrPrefsOrScroller).closeFeature(layoutType);
        }
    }
}
