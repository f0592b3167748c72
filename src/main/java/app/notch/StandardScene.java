package app.notch;

/** Content of the standard (non-music) island page: its animation controller and its slot config. */
public final class StandardScene {
    public final IslandAnimationController animationController;
    public final Config config;

    public StandardScene(IslandAnimationController animationController, int index) {
        this.animationController = animationController;
        this.config = new Config(index);
    }

    /** index is the page's slot, from which its vertical offset is resolved. */
    public static final class Config {
        public final int index;

        public Config(int index) {
            this.index = index;
        }
    }
}
