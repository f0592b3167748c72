/*
 * Runs one of two IslandHider actions on whatever thread calls run: modes 0 and 2 push state,
 * while mode 1 and any other value restore hidden apps.
 */
package app.notch;

public final class ActionRunner implements Runnable {
    public final int mode;
    public final IslandHider target;

    public ActionRunner(IslandHider target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> target.pushState();
            case 1 -> target.restoreHiddenApps();
            case 2 -> target.pushState();
            default -> target.restoreHiddenApps();
        }
    }
}
