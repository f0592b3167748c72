/*
 * Runnable that, depending on kind, either finishes opening an expanded weather layout or takes a
 * snapshot of touch-related settings for an island touch. Kind 0 runs only while the owner's
 * pendingOpen is set and its generation equals startTime. It then resets translation and motion
 * state and runs dismiss, passthrough, music restart and hide-if-empty, each step gated on the
 * request still being current. Content detach follows on every exit from that block. Any other
 * kind reads preference and lock state and posts a TouchDispatchTask to the owner's main handler,
 * or a LoadTask carrying the exception.
 */
package app.notch;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.telrevia.cook.R;

public final class NotchUpdateTask implements Runnable {
    public final int kind;
    public final AutoCloseable closeable;
    public final long startTime;
    public final Object first;
    public final Object second;
    public final boolean flag;

    public NotchUpdateTask(AutoCloseable closeable, long startTime,
                           Object first, Object second, boolean flag, int kind) {
        this.kind = kind;
        this.closeable = closeable;
        this.startTime = startTime;
        this.first = first;
        this.second = second;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ExpandedWeatherOwner owner = (ExpandedWeatherOwner) this.closeable;
                if (owner.pendingOpen) {
                    // A stale request returns without touching pendingOpen; for example, startTime
                    // 5 after the generation has moved on to 6.
                    if (owner.generation != this.startTime) {
                        return;
                    }
                } else {
                    return;
                }
                RelativeLayout layout = (RelativeLayout) this.first;
                MotionLayout motionLayout = (MotionLayout) this.second;
                if (!owner.isBigLayoutCurrent(layout, motionLayout)) {
                    return;
                }
                // pendingOpen is cleared before any view work, so a failure below cannot leave it
                // set.
                owner.pendingOpen = false;
                // flag chooses the axis: true resets the X translation, false resets the Y
                // translation.
                boolean constraintMode = this.flag;
                NativeScene host = (NativeScene) owner.host;
                try {
                    if (constraintMode) {
                        layout.setTranslationX(0.0f);
                    } else {
                        layout.setTranslationY(0.0f);
                    }
                    int currentState = motionLayout.getCurrentState();
                    IslandAnimationController displayOwner = owner.displayOwner;
                    // Unless the layout is already at start, it is reset to progress 0 of the
                    // start-to-end transition.
                    if (currentState != R.id.start) {
                        motionLayout.setTransition(R.id.start, R.id.end);
                        // getClass throws NullPointerException when sharedState is null, and the
                        // handler below logs that failure.
                        displayOwner.sharedState.getClass();
                        motionLayout.setProgress(0.0f);
                    }
                    // each step only runs while this request is still the current one
                    if (owner.generation == this.startTime && owner.isBigLayoutCurrent(layout, motionLayout)) {
                        // If a step moves the generation on, for example from 5 to 6, every later
                        // step and the final detach are skipped.
                        owner.dismiss(false);
                        if (owner.generation == this.startTime && owner.isBigLayoutCurrent(layout, motionLayout)) {
                            host.touchOverlay.setPassthrough(false);
                            if (owner.generation == this.startTime && owner.isBigLayoutCurrent(layout, motionLayout)) {
                                host.restartMusic();
                                if (owner.generation == this.startTime && owner.isBigLayoutCurrent(layout, motionLayout)) {
                                    displayOwner.hideIfEmpty();
                                }
                            }
                        }
                    }
                } catch (RuntimeException failure) {
                    // A runtime failure is logged and swallowed. Detach runs only if the request
                    // is still current, and a detach failure is attached to the original as
                    // suppressed.
                    if (owner.generation == this.startTime && owner.isBigLayoutCurrent(layout, motionLayout)) {
                        try {
                            if (owner.contentPresenter != null || owner.pendingRequest != null) {
                                owner.detachContent();
                            }
                        } catch (RuntimeException cleanupFailure) {
                            if (failure != cleanupFailure) {
                                failure.addSuppressed(cleanupFailure);
                            }
                        }
                        if (owner.generation == this.startTime) {
                            owner.isBigLayoutCurrent(layout, motionLayout);
                        }
                    }
                    host.logActionFailure(failure);
                    return;
                } catch (Throwable throwable) {
                    RuntimeException cleanupFailure = null;
                    if (owner.generation == this.startTime && owner.isBigLayoutCurrent(layout, motionLayout)) {
                        try {
                            if (owner.contentPresenter != null || owner.pendingRequest != null) {
                                owner.detachContent();
                            }
                        } catch (RuntimeException ex) {
                            cleanupFailure = ex;
                        }
                        if (owner.generation == this.startTime) {
                            owner.isBigLayoutCurrent(layout, motionLayout);
                        }
                    }
                    if (cleanupFailure != null) {
                        host.logActionFailure(cleanupFailure);
                    }
                    throw throwable;
                }
                // release attached content once the open sequence is over
                RuntimeException cleanupFailure = null;
                // Detach runs only when the request is still current; a failure there is logged,
                // not thrown.
                if (owner.generation == this.startTime && owner.isBigLayoutCurrent(layout, motionLayout)) {
                    try {
                        if (owner.contentPresenter != null || owner.pendingRequest != null) {
                            owner.detachContent();
                        }
                    } catch (RuntimeException ex) {
                        cleanupFailure = ex;
                    }
                    if (owner.generation == this.startTime) {
                        owner.isBigLayoutCurrent(layout, motionLayout);
                    }
                }
                if (cleanupFailure != null) {
                    host.logActionFailure(cleanupFailure);
                }
                return;
            }
            default: {
                // Preferences and lock state are read once here and passed as values, so the
                // dispatch task works from one snapshot.
                long stamp = this.startTime;
                GestureSnapshot gesture = (GestureSnapshot) this.first;
                MotionEvent event = (MotionEvent) this.second;
                boolean classified = this.flag;
                IslandTouchController owner2 = (IslandTouchController) this.closeable;
                Handler handler = owner2.mainHandler;
                NativeScene owner3 = owner2.context;
                try {
                    boolean welcomePressed = ((SharedPreferences) owner3.prefs.secondary).getBoolean("key_welcome_press", false);
                    boolean settingValue = owner3.getPrefBoolean("key_show_control_panel", false);
                    boolean settingValue2 = owner3.getPrefBoolean("key_controlpanel_in_lock_screen", true);
                    // locked holds isDeviceLocked and partition holds isKeyguardLocked. The
                    // constructor receives partition before the partition setting and locked after
                    // it.
                    boolean locked = owner3.isDeviceLocked();
                    boolean partition = owner3.isKeyguardLocked();
                    boolean settingValue3 = owner3.getPrefBoolean("quick_and_notification_partition_enable", false);
                    boolean settingValue4 = owner3.getPrefBoolean("key_allow_click_notif_in_lock", true);
                    handler.post(new TouchDispatchTask(owner2, stamp, gesture, event, classified,
                            welcomePressed, settingValue, settingValue2, partition, settingValue3, locked, settingValue4));
                } catch (Exception number) {
                    handler.post(new LoadTask(owner2, stamp, number, event, 7));
                }
                return;
            }
        }
    }
}
