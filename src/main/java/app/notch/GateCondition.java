/*
 * Boolean check that a MusicScene still matches the token captured at creation. Modes 0, 1 and 4
 * require the scene to be active, while modes 2, 3 and any other value require it to be able to
 * show; every mode also requires the scene's current token to equal the captured one, so a
 * condition built for one token fails once scene.token changes.
 */
package app.notch;

import java.util.function.BooleanSupplier;

public final class GateCondition implements BooleanSupplier {
    public final int mode;
    public final MusicScene state;
    /**
     * Compared by value with scene.token on every check.
     */
    public final long token;

    public GateCondition(MusicScene scene, long token, int mode) {
        this.mode = mode;
        this.state = scene;
        this.token = token;
    }

    @Override // java.util.function.BooleanSupplier
    public final boolean getAsBoolean() {
        switch (this.mode) {
            case 0:
                MusicScene scene = this.state;
                return scene.isActive() && this.token == scene.token;
            case 1:
                MusicScene scene2 = this.state;
                return scene2.isActive() && this.token == scene2.token;
            case 2:
                MusicScene scene3 = this.state;
                return scene3.canShow() && this.token == scene3.token;
            case 3:
                MusicScene scene4 = this.state;
                return scene4.canShow() && this.token == scene4.token;
            case 4:
                MusicScene scene5 = this.state;
                return scene5.isActive() && this.token == scene5.token;
            default:
                MusicScene scene6 = this.state;
                return scene6.canShow() && this.token == scene6.token;
        }
    }
}
