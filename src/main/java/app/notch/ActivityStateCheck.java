/*
 * Supplies a check that is true only while the host's secondary session, cast to
 * LiveAlertsSession, still has the generation captured at construction and reports the captured
 * activity and deadline as valid. A generation mismatch short-circuits, so isSessionValid is then
 * never called.
 */
package app.notch;

import android.app.Activity;

import java.util.function.BooleanSupplier;

public final class ActivityStateCheck implements BooleanSupplier {
    public final NotchBinding host;
    public final Activity activity;
    public final long deadline;
    public final long generation;

    public ActivityStateCheck(NotchBinding archSession, long id, Activity activity, long timeout) {
        this.host = archSession;
        this.generation = id;
        this.activity = activity;
        this.deadline = timeout;
    }

    @Override
    public final boolean getAsBoolean() {
        return ((LiveAlertsSession) host.secondary).generation == generation && ((LiveAlertsSession) host.secondary).isSessionValid(activity, deadline);
    }
}
