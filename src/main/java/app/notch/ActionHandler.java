/*
 * Builds presentations and reacts to events for a job guard. createPresentation asks the guard's
 * view controller to collapse with the given callback. onEvent runs an action on the scene's
 * standby session through runLatest, passing the incoming dispatcher and the same session options
 * on both paths. Mode 1 first runs the notification session's thread check and calls vibrateTouch
 * with the host service; every other mode goes straight to the session action.
 */
package app.notch;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.Objects;

public final class ActionHandler implements PresentationFactory, PinnedListener {
    public final int mode;
    public final QuickJobGuard owner;

    public ActionHandler(QuickJobGuard owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public Cancelable createPresentation(ResultCallback5 callback) {
        return ((QuickViewController) this.owner.resource).collapse(callback);
    }

    @Override
    public void onEvent(ResultDispatcher action) {
        switch (this.mode) {
            case 1: {
                QuickJobGuard guard = this.owner;
                NativeScene scene = (NativeScene) guard.owner;
                NotificationSession session = scene.session;
                session.getClass();
                NotificationSession.requireMainThread();
                MyAccesibilityService service = session.host.service;
                session.timeFormatter.vibrateTouch(service);
                SceneSession standbySession = scene.standbySession;
                // Fails with NullPointerException when the scene has no standby session, so
                // runLatest is never reached with a null session.
                Objects.requireNonNull(standbySession);
                guard.runLatest(
                        new ActionRef(standbySession, 25),
                        new SessionOptions(4),
                        action);
                return;
            }
            default: {
                QuickJobGuard guard = this.owner;
                NativeScene scene = (NativeScene) guard.owner;
                SceneSession hotspotSession = scene.standbySession;
                Objects.requireNonNull(hotspotSession);
                guard.runLatest(
                        new ActionRef(hotspotSession, 24),
                        new SessionOptions(4),
                        action);
                return;
            }
        }
    }
}
