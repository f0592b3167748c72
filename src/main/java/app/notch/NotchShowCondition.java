/*
 * Answers on demand whether a captured call-notch state is still current. It keeps the session,
 * token, generation, overlay view and call event seen when it was built, and compares them with
 * the live scene each time it is asked.
 */
package app.notch;

import android.content.SharedPreferences;

import java.util.function.BooleanSupplier;

public final class NotchShowCondition implements BooleanSupplier {
    public final NativeScene controller;
    public final long generation;
    public final NativeCallSession island;
    public final CallEvent state;
    public final long token;
    public final CallOverlayController view;

    public NotchShowCondition(NativeScene controller, NativeCallSession island, long token, long generation, CallOverlayController view, CallEvent state) {
        this.controller = controller;
        this.island = island;
        this.token = token;
        this.generation = generation;
        this.view = view;
        this.state = state;
    }

    @Override // java.util.function.BooleanSupplier
    public final boolean getAsBoolean() {
        // True only when the ongoing-call notch preference is false and the captured session and
        // view still own the scene. A non-null session must also be active, with the same owner
        // serial and generation.
        if (!((SharedPreferences) this.controller.prefs.secondary).getBoolean("key_ongoing_call_notch_show", true) && this.island == this.controller.callOwner && (this.island == null || (this.island.isActive() && this.island.ownerSerial == this.token && this.island.generation == this.generation)) && this.view == this.controller.contentOwner) {
            if (this.view != null) {
                if (!this.view.isActive()) {
                    return false;
                }
                CallOverlayController.requireMainThread();
                // The view check runs on the main thread only, because requireMainThread is called
                // first.
                if (this.view.activeCall != this.state) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
