/*
 * Deferred step run against a ScreenLifecycle. It either rechecks the padlock or, while the
 * lifecycle is enabled, hides an active padlock in preference to finishing a pending unlock
 * through the NativeScene service.
 */
package app.notch;

// kind 0 调用 checkPadlock；其余在启用时隐藏锁或完成待处理的解锁。
public final class DeferredActionRunnable implements Runnable {
    public final int kind;
    public final ScreenLifecycle target;

    public DeferredActionRunnable(ScreenLifecycle target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.checkPadlock();
                return;
            default: {
                ScreenLifecycle lifecycle = this.target;
                if (lifecycle.isEnabled()) {
                    // An active padlock wins, so a pending unlock waits until a later run finds
                    // the padlock gone.
                    if (lifecycle.padlockActive) {
                        lifecycle.hidePadlock(true);
                    } else if (lifecycle.unlockPending) {
                        // The flag is cleared before the scene calls, so a repeated run cannot
                        // finish the same unlock twice.
                        lifecycle.unlockPending = false;
                        NativeScene scene = (NativeScene) lifecycle.service;
                        scene.hideFaceUnlock();
                        scene.onResume();
                        NotchState.refreshState();
                        NotchState.postStateChange(true);
                    }
                }
                return;
            }
        }
    }
}
