package app.notch;

import android.app.Dialog;

import com.zentenix.notchscreenview.service.FloatingCallScreeningService;

import java.lang.ref.WeakReference;

/**
 * A registration that close() undoes, by kind: 0 dismisses a weakly held dialog that is still
 * showing, 7 takes a call-screening dispatcher off the service's listener list.
 */
public final class AsyncResource implements AutoCloseable {
    public final Object target;
    public final int kind;

    public AsyncResource(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void close() {
        switch (kind) {
            case 0: {
                Dialog dialog = (Dialog) ((WeakReference) target).get();
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                return;
            }
            case 7:
                FloatingCallScreeningService.ensureListeners();
                FloatingCallScreeningService.listeners.remove(target);
                return;
            default:
                throw new IllegalStateException("Unknown resource kind " + kind);
        }
    }
}
