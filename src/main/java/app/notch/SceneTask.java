package app.notch;

/**
 * A scene step posted after the island's pages changed (IslandTask2): kind 1 re-applies the small
 * island's visibility and size, kind 2 lets the idle timer check whether the notch may hide, any
 * other kind does both.
 */
public final class SceneTask implements Runnable {
    public final NativeScene scene;
    public final int kind;

    public SceneTask(NativeScene scene, int kind) {
        this.scene = scene;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (scene.closed) {
            return;
        }
        if (kind != 2) {
            scene.layoutOwner.refreshIsland(false);
        }
        if (kind != 1) {
            scene.idleTimer.requestHideCheck();
        }
    }
}
