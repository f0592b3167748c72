/*
 * Creates the cancelable task for a music appearance, choosing how by kind. Kind 0 hands the work
 * to the owning MusicScene's begin. Any other kind schedules a timed task on the NativeScene held
 * by the owner's source. Both paths wrap source in a ConditionCheck predicate.
 */
package app.notch;

import android.view.View;

public final class AppearanceProvider implements TaskFactory2 {
    public final MainThreadSubscriber source;
    public final int kind;
    public final MusicScene owner;

    @Override
    public final Cancelable createTask2(ResultDispatcher callback) {
        switch (kind) {
            case 0:
                return owner.begin(new ConditionCheck(source, 2), callback, false);
            default:
                OwnerHolder holder = owner.source;
                ConditionCheck predicate = new ConditionCheck(source, 2);
                NativeScene na = (NativeScene) holder.owner;
                View contentView = na.views.expandedPage;
                // The non-zero path works only while the owner's layout is that scene's expanded
                // page; otherwise it throws instead of scheduling.
                if (owner.layout != contentView) {
                    throw new IllegalArgumentException("Actual na.hd Music-only appearance required");
                }
                return na.scheduleTimedTask(predicate, callback);
        }
    }

    public AppearanceProvider(MusicScene owner, MainThreadSubscriber source, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.source = source;
    }
}
