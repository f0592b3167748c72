/*
 * Handles the result of a click request on the scene's roundedMusicBack view on the main thread.
 * It records that the result arrived, clears the scene's and input session's pending handles when
 * they still belong to this request, and on a true result for a still-current, visible back view
 * starts a tap validation on the input session. Errors are logged unless they are cancellations.
 */
package app.notch;

import android.view.View;

import java.util.concurrent.CancellationException;

public final class MusicClickCallback implements ExceptionAwareCallback12 {

    public final MusicScene owner;
    public final boolean[] handled;
    public final long generation;
    public final long sessionId;
    public final View anchorView;

    public MusicClickCallback(MusicScene musicScene, boolean[] handled, long generation, long sessionId, View view) {
        owner = musicScene;
        this.handled = handled;
        this.generation = generation;
        this.sessionId = sessionId;
        anchorView = view;
    }

    @Override
    public final void onResult(Object result, Exception e) {
        MusicScene musicScene = owner;
        boolean[] handledFlags = handled;
        long token = generation;
        long session = sessionId;
        View view = anchorView;
        Boolean bool = (Boolean) result;
        MusicScene.checkMainThread();
        // Set before any check, so whoever holds the same array learns that the callback ran,
        // whatever the outcome.
        handledFlags[0] = true;
        // shiftTask is cleared only if both the scene token and the input session generation are
        // unchanged since the request was made.
        if (token == musicScene.token && session == musicScene.scene.pagerOwner.generation) {
            musicScene.shiftTask = null;
        }
        MusicInputSession pagerOwner = musicScene.scene.pagerOwner;
        MusicInputSession.requireMainThread();
        if (session == pagerOwner.generation && view == pagerOwner.authority.views.roundedMusicBack) {
            pagerOwner.pendingHandle = null;
        }
        if (musicScene.isActive() && token == musicScene.token) {
            if (session == musicScene.scene.pagerOwner.generation && e == null) {
                if (Boolean.TRUE.equals(bool)) {
                    if (view == musicScene.scene.views.roundedMusicBack) {
                        if (view.isAttachedToWindow() && view.isShown()) {
                            // done is shared with the CompletionAdapter; the validator is kept as
                            // scheduledTask only if done is still false after startTap and the
                            // scene is still active under the same token.
                            boolean[] done = new boolean[]{false};
                            MusicInputSession secondary = musicScene.scene.pagerOwner;
                            GateCondition gate = new GateCondition(musicScene, token, 1);
                            CompletionAdapter completion = new CompletionAdapter(musicScene, done, token, view);
                            MusicInputSession.requireMainThread();
                            if (view == secondary.authority.views.roundedMusicBack) {
                                secondary.cancelPending();
                                MusicTapValidator validator = new MusicTapValidator(secondary, null, view, gate, completion);
                                secondary.pendingAction = validator;
                                validator.startTap();

                                if (!done[0]) {
                                    if (musicScene.isActive()) {
                                        if (token == musicScene.token) {
                                            musicScene.scheduledTask = validator;
                                            return;
                                        } else {
                                            return;
                                        }
                                    } else {
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            }
                            // Reached when the view is not the input session's current back view;
                            // nothing has been started at that point.
                            throw new IllegalArgumentException("Actual secondary Music click required");
                        }
                        return;
                    }
                    return;
                }
                return;
            }
        }
        // Reached only when a guard above failed; a non-true result without error already returned
        // without logging.
        if (e != null) {
            if (!(e instanceof CancellationException)) {
                musicScene.scene.logActionFailure(e);
            }
        }
    }
}
