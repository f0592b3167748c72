/*
 * Handle that unregisters a listener when closed, removing it from one of the service's two
 * listener lists depending on its kind.
 */
package app.notch;

import com.zentenix.notchscreenview.service.FloatingNotifService;

import java.util.function.Consumer;

public final class ListenerRegistration implements AutoCloseable {
    public final int kind;
    public final Consumer listener;

    public ListenerRegistration(Consumer consumer, int kind) {
        this.kind = kind;
        this.listener = consumer;
    }

    @Override
    public final void close() {
        int i = this.kind;
        Consumer consumer = this.listener;
        // Kind 0 uses the primary list, and every other kind uses the secondary list.
        switch (i) {
            case 0:
                // The main-thread check runs before the removal in both branches.
                FloatingNotifService.ensureMainThread();
                FloatingNotifService.primaryListeners.remove(consumer);
                return;
            default:
                FloatingNotifService.ensureMainThread();
                FloatingNotifService.secondaryListeners.remove(consumer);
                return;
        }
    }
}
