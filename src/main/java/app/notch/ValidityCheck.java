/*
 * Reports whether two captured ids still match its target's live state, re-reading that state on
 * every call. Kind 0 needs the MusicScene to be active with token == firstId and surface token ==
 * secondId. Any other kind needs the HotspotController to be active with generation == firstId and
 * sessionId == secondId, and its host service active.
 */
package app.notch;

import java.util.function.BooleanSupplier;

public final class ValidityCheck implements BooleanSupplier {
    public final AutoCloseable target;
    public final int kind;
    public final long firstId;
    public final long secondId;

    public ValidityCheck(AutoCloseable target, long firstId, long secondId, int kind) {
        this.kind = kind;
        this.target = target;
        this.firstId = firstId;
        this.secondId = secondId;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (kind) {
            case 0:
                MusicScene musicScene = (MusicScene)target;
                long expectedToken = this.firstId;
                long surfaceToken = this.secondId;
                return musicScene.isActive()
                        && expectedToken == musicScene.token
                        && surfaceToken == musicScene.scene.surface.token;
            default:
                HotspotController context = (HotspotController)target;
                long stateToken = this.firstId;
                long effectToken = this.secondId;
                return context.isActive()
                        && context.generation == stateToken
                        && context.sessionId == effectToken
                        && context.host.isActiveService(context.host.service);
        }
    }
}
