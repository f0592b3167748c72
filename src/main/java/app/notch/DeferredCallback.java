/*
 * Runnable that either hands a one-shot result to a presentation controller or checks, once per
 * animation frame, whether a view's size has settled and then fades another view in. The
 * constructor fixes the mode, and the mode picks the branch in run. The generic Object fields hold
 * different objects in each mode. In mode 0, a shared boolean array lets only one delivery
 * through, and the controller's generation must still equal the captured start time. In mode 1, an
 * int array carried between frames keeps the last width, the last height and a count of unchanged
 * frames.
 */
package app.notch;

import android.os.SystemClock;
import android.view.View;

import java.io.Serializable;
import java.util.function.Consumer;

public final class DeferredCallback implements Runnable {
        public final long startTime;
        public final Serializable error;
        public final Object args;
        public final Object flags;
        public final int mode;
        public final Object owner;
        public final Object callback;

        public DeferredCallback(PresentationController owner, long startTime, boolean[] flags, Exception error, Consumer callback, Object args) {
            this.mode = 0;
            this.owner = owner;
            this.startTime = startTime;
            this.flags = flags;
            this.error = error;
            this.callback = callback;
            this.args = args;
        }

        /**
         * In mode 1 the fields are reused: flags holds the measured view, error holds the size
         * array, callback holds the view to reveal, and args holds the frame runnable to repost.
         */
        public DeferredCallback(NativeWindowOwner owner, View targetView, int[] sizeState, long startTime, View callbackView, Runnable[] animRef) {
            this.mode = 1;
            this.owner = owner;
            this.flags = targetView;
            this.error = sizeState;
            this.startTime = startTime;
            this.callback = callbackView;
            this.args = animRef;
        }

        @Override
        public final void run() {
            switch (this.mode) {
                case 0:
                    PresentationController sc = (PresentationController) this.owner;
                    // A cancelled controller, or a generation that no longer equals startTime,
                    // makes this delivery stale, so nothing is changed.
                    if (sc.cancelled) return;
                    if (this.startTime != sc.generation) return;
                    boolean[] flags = (boolean[]) this.flags;
                    if (flags[0]) return;
                    // Set before delivering, so any other callback sharing this array returns at
                    // the check above.
                    flags[0] = true;
                    sc.presentation = null;
                    Exception error = (Exception) this.error;
                    if (error != null) {
                        sc.finish(error);
                    } else {
                        sc.runIfCurrent(new ConsumerRunnable2((Consumer) callback, args, 3));
                    }
                    break;
                default:
                    NativeWindowOwner owner = (NativeWindowOwner) this.owner;
                    View targetView = (View) this.flags;
                    int[] arr = (int[]) this.error;
                    long delayedStart = this.startTime;
                    View callbackView = (View) this.callback;
                    Runnable[] animRef = (Runnable[]) this.args;
                    if (owner.released) {
                        owner.animationStarted = false;
                        return;
                    }
                    int notchState = owner.notchState;
                    // A negative notch state defers the reveal: pendingAnimation is raised and the
                    // loop stops without reposting.
                    if (notchState < 0) {
                        owner.pendingAnimation = true;
                        owner.animationStarted = false;
                        return;
                    }
                    int width = targetView.getWidth();
                    int height = targetView.getHeight();
                    // arr[2] counts consecutive frames whose size did not change; any size change
                    // resets it to 0.
                    if (width == arr[0] && height == arr[1]) {
                        arr[2]++;
                    } else {
                        arr[2] = 0;
                    }
                    arr[0] = width;
                    arr[1] = height;
                    long elapsed = SystemClock.uptimeMillis() - delayedStart;
                    int stableFrames = arr[2];
                    boolean animTrackActive = SizeAnimator.isAnimating();
                    boolean safetyPassed = elapsed >= 900L;
                    boolean stabilityPassed = false;
                    // Example: a height of 80 gives max(2, 10) = 10, so the width must exceed 90;
                    // a view that is not wide enough waits until 400 ms have passed. From 900 ms
                    // on, the fade runs whatever the stability or animation state.
                    if (!animTrackActive && elapsed >= 100L && stableFrames >= 3) {
                        boolean heightAndPass = width > Math.max(2, height / 8) + height;
                        boolean standaloneSafetyPass = elapsed >= 400L;
                        stabilityPassed = heightAndPass || standaloneSafetyPass;
                    }
                    if (safetyPassed || stabilityPassed) {
                        callbackView.animate().alpha(1.0f).setDuration(150L).setListener(new AnimatorListenerDispatcher(owner, 7)).start();
                    } else {
                        // Not ready yet, so animRef[0] is posted for the next frame, which runs
                        // this check again.
                        callbackView.postOnAnimation(animRef[0]);
                    }
                    break;
            }
        }
    }
