package app.notch;

/**
 * Builds the views of a lazily created page set once: ensureLoaded runs the loader the first time
 * and never again. controller is the animation controller whose page slots the loader fills.
 */
public final class PageProducer {
    public final IslandAnimationController controller;
    public final Runnable loader;
    public boolean loaded;

    public PageProducer(IslandAnimationController controller, Runnable loader) {
        this.controller = controller;
        this.loader = loader;
    }

    public void ensureLoaded() {
        IslandAnimationController.requireMainThread();
        if (loaded) {
            return;
        }
        loaded = true;
        loader.run();
    }
}
