package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends a one-shot animation's run. The token is the owner's generation when the run started;
 * an end from an older run does nothing. Kind 0 is the face-unlock notch, 1 the unlock session,
 * 2 the standby weather icon's rotation.
 */
public final class FaceAnimListener extends AnimatorListenerAdapter {
    public final int kind;
    public final long token;
    public final Object owner;

    public FaceAnimListener(int kind, long token, Object owner) {
        this.kind = kind;
        this.token = token;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (this.kind) {
            case 0: {
                // The same end as the 3 s safety exit, which covers a run that never completes.
                FaceUnlockController controller = (FaceUnlockController) this.owner;
                if (controller.isActive() && this.token == controller.episodeToken) {
                    controller.finish(true);
                }
                return;
            }
            case 1: {
                UnlockSession session = (UnlockSession) this.owner;
                if (this.token == session.generation) {
                    session.finishUnlock();
                }
                return;
            }
            case 2: {
                WeatherViews views = (WeatherViews) this.owner;
                if (!views.animationCancelled && this.token == views.host.lastRefresh) {
                    views.animator = null;
                    views.updateState();
                }
                return;
            }
            default:
                throw new IllegalStateException("Unknown animation listener kind " + this.kind);
        }
    }
}
