/*
 * Animates a horizontal wobble on a floating overlay window. Each WobbleState pairs a view, its
 * window LayoutParams and a WindowManager, and applyOffset stretches the view and shifts the
 * window by a signed progress value. activeStates maps a dot view to the state whose animation is
 * running, and statesByView maps a root view to the state that getStateFor reports. animateHide
 * starts a 460 ms linear animator whose listeners receive the dot, the state and the starting
 * amplitude. detach, removeState and animateHide's early paths cancel any animator and, for an
 * armed state, restore the original window position through resetPosition.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.WeakHashMap;

/**
 * 锁屏点的形变与位移动画
 *
 * 职责：
 * - 查找锁屏上的各种点（麦克风、摄像头、锁等）
 * - 执行缩放和位移动画
 */
public abstract class LockScreenDotAnimator {
    /**
     * hasVisibleDot checks these names in this order and stops at the first visible match.
     */
    public static final String[] dotViewIds = new String[]{"relSmallMicDotLayout", "relSmallCameraDotLayout", "imgScreenLock", "lottieLockUnlock"};
    public static final WeakHashMap activeStates = new WeakHashMap();
    public static final WeakHashMap statesByView = new WeakHashMap();

    public LockScreenDotAnimator() {
    }

    /**
     * An unknown name makes getIdentifier return 0, giving null. Any exception during the lookup
     * also gives null, so callers must null-check.
     */
    public static View findViewByName(View root, String idName) {
        try {
            int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
            return id != 0 ? root.findViewById(id) : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A dot counts only if it exists, is VISIBLE and has alpha above 0.01; a VISIBLE dot with
     * alpha 0.01 or less counts as hidden.
     */
    public static boolean hasVisibleDot(View root) {
        for(int i = 0; i < dotViewIds.length; ++i) {
            View dot = findViewByName(root, dotViewIds[i]);
            if (dot != null && dot.getVisibility() == View.VISIBLE && dot.getAlpha() > 0.01F) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns 0 whenever getStateFor rejects the state.
     */
    public static int getOffsetX(View dot) {
        WobbleState state = getStateFor(dot);
        return state == null ? 0 : state.offsetX;
    }

    /**
     * Example with targetWidth 100, targetHeight 200 and progress 1.0: width becomes
     * round(100*1.18)=118 and height round(200*0.965)=193. offsetX becomes round(100*0.09*1.0)=9
     * and offsetY becomes -round(-7*0.5)=3, so the window moves 9 px in x and 3 px in y from its
     * original spot.
     */
    public static void applyOffset(WobbleState state, float progress) {
        if (state.anchorView != null && state.rootParams != null) {
            // Only the size uses the magnitude capped at 1, so the stretch is the same in both
            // directions. offsetX uses the raw progress, keeping its sign and any value beyond ±1.
            float abs = Math.min(1.0F, Math.abs(progress));
            float verticalShrink = abs * 0.035F;
            // Math.max keeps both dimensions at least 1 px.
            int width = Math.max(1, Math.round((float)state.targetWidth * (1.0F + 0.18F * abs)));
            int height = Math.max(1, Math.round((float)state.targetHeight * (1.0F - verticalShrink)));
            // If the size override does not accept the new size, nothing changes: no relayout, no
            // offset update and no window move.
            if (state.sizeOverride != null && state.sizeOverride.applySize(width, height)) {
                state.view.requestLayout();
                state.offsetX = Math.round((float)state.targetWidth * 0.09F * progress);
                state.offsetY = -Math.round((float)(height - state.targetHeight) * 0.5F);
                state.rootParams.x = state.originalX + state.offsetX;
                state.rootParams.y = state.originalY + state.offsetY;
                updateLayout(state);
            }
        }
    }

    /**
     * The map entry is removed only if it still points at this state, so a newer state registered
     * for the same dot survives.
     */
    public static void detach(View dot, WobbleState state) {
        WeakHashMap states = activeStates;
        synchronized(states) {
            if (activeStates.get(dot) == state) {
                activeStates.remove(dot);
            }
        }
        if (state.animator != null) {
            state.animator.cancel();
        }
        if (state.armed) {
            resetPosition(state);
        }

    }

    /**
     * Has three outcomes. An unarmed state is unregistered and the method returns false. With
     * animators disabled system-wide, the window snaps back, the state is unregistered and the
     * method returns true. Otherwise the animation starts, the state stays registered and the
     * method returns true.
     */
    public static boolean animateHide(View dot, WobbleState state) {
        if (!state.armed) {
            WeakHashMap states = activeStates;
            synchronized(states) {
                if (activeStates.get(dot) == state) {
                    activeStates.remove(dot);
                }
            }
            return false;
        } else if (!ValueAnimator.areAnimatorsEnabled()) {
            resetPosition(state);
            WeakHashMap states = activeStates;
            synchronized(states) {
                if (activeStates.get(dot) == state) {
                    activeStates.remove(dot);
                }
            }
            return true;
        } else {
            // The current progress is read before the new animator replaces the field, so the
            // update listener starts from the amplitude in effect at hide time.
            float startAmplitude = state.progress;
            state.animator = ValueAnimator.ofFloat(0.0F, 1.0F);
            state.animator.setInterpolator(new LinearInterpolator());
            state.animator.setDuration(460L);
            state.animator
                .addUpdateListener(
                    new WobbleUpdateListener(
                        dot,
                        state,
                        startAmplitude
                    ));
            state.animator
                .addListener(
                    new AnimatorActionListener(
                        dot,
                        3,
                        state
                    ));
            state.animator.start();
            return true;
        }
    }

    /**
     * Unlike detach, this removes whatever state is registered for the host without comparing it,
     * and acts only if one was found.
     */
    public static void removeState(View host) {
        WeakHashMap states = activeStates;
        WobbleState state;
        synchronized(states) {
            state = (WobbleState)activeStates.remove(host);
        }

        if (state != null) {
            if (state.animator != null) {
                state.animator.cancel();
            }

            if (state.armed) {
                resetPosition(state);
            }

        }
    }

    public static WobbleState getStateFor(View dot) {
        WobbleState state = (WobbleState)statesByView.get(dot);
        // Every condition must hold or null is returned. Because of short-circuiting, restore()
        // runs only when a state with a size override exists, and the rotation captured in the
        // state must equal the current rotation.
        if (state != null && state.sizeOverride != null && state.sizeOverride.restore() && dot.isAttachedToWindow() && state.view.isShown() && state.view.getAlpha() > 0.01F && state.rotation == NotchOrientation.currentRotation()) {
            return state;
        }
        return null;
    }

    /**
     * The statesByView entry is removed only if it maps to this state. The offsets are always
     * zeroed, but the window returns to originalX/originalY only while the size override is still
     * applied and the rotation is unchanged.
     */
    public static void resetPosition(WobbleState state) {
        if (state.anchorView != null && state.rootParams != null) {
            if (statesByView.get(state.rootView) == state) {
                statesByView.remove(state.rootView);
            }

            boolean sizeOverrideActive = state.sizeOverride != null && state.sizeOverride.isApplied();
            state.offsetX = 0;
            state.offsetY = 0;
            if (sizeOverrideActive && state.rotation == NotchOrientation.currentRotation()) {
                state.view.requestLayout();
                state.rootParams.x = state.originalX;
                state.rootParams.y = state.originalY;
                updateLayout(state);
            }

        }
    }

    /**
     * Updates only an attached root view. Any exception from updateViewLayout is swallowed, so a
     * window removed in between doesn't crash the animation.
     */
    public static void updateLayout(WobbleState state) {
        try {
            if (state.rootView != null && state.rootView.isAttachedToWindow()) {
                state.windowManager.updateViewLayout(state.rootView, state.rootParams);
            }
        } catch (Throwable ignored) {
        }

    }
}
