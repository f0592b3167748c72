/*
 * Consumes a boolean result for an island presentation. Kind 0 computes a target size and presents
 * the face cache. Any other kind drives the animation controller and hands onDone to every exit
 * path, running it directly or through a completion wrapper.
 */
package app.notch;

import android.os.SystemClock;

import java.util.function.Consumer;

public final class ResultConsumer5 implements Consumer {
    public final IslandPresentation controller;

    public final boolean animate;

    public final Runnable onDone;
    public final int kind;

    public ResultConsumer5(IslandPresentation controller, boolean animate, Runnable onDone, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.animate = animate;
        this.onDone = onDone;
    }

    @Override
    public final void accept(Object value) {
        Boolean result = (Boolean) value;
        switch (kind) {
            case 0 -> {
                int mode = controller.computeTargetSize(result);
                controller.presentFaceCache(animate, onDone, mode);
            }
            default -> {
                CornerRadiusController context = controller.host;
                if (animate) {
                    NativeWindowOwner owner = (NativeWindowOwner) context.host;
                    // Skip while the window is unavailable, busy or changed within the last 1.5 s.
                    if (owner.notchState < 0 || owner.notchState == 1 || ((IslandAnimationController) context.notchFixedBtn).isBusy()
                            || SystemClock.uptimeMillis() - NotchOrientation.lastDisplaySizeTime <= 1500L) {
                        if (onDone != null) {
                            onDone.run();
                        }
                        return;
                    }
                }
                // Without animation, only a negative notchState stops the work early.
                if (!animate && ((NativeWindowOwner) context.host).notchState < 0) {
                    if (onDone != null) {
                        onDone.run();
                    }
                } else {
                    boolean ready = ((IslandAnimationController) context.notchFixedBtn).isReady();
                    IslandAnimationController presenter = (IslandAnimationController) context.notchFixedBtn;
                    // When the controller is ready and the result is true, the window event is
                    // sent directly. Otherwise a session is created whose completion runs onDone.
                    // It is tracked in pendingCancels while the controller is active and cancelled
                    // at once if not.
                    if (ready && result) {
                        presenter.sendWindowEvent();
                        if (onDone != null) {
                            onDone.run();
                        }
                    } else {
                        OptionalRunnable completion = new OptionalRunnable(1, onDone);
                        Cancelable operation = presenter.createSession(new TaskCompletionCallback(controller, 6, completion));
                        if (controller.isActive()) {
                            controller.pendingCancels.add(operation);
                        } else {
                            operation.cancel();
                        }
                    }
                }
            }
        }
    }
}
