package app.notch;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

/**
 * Island steps of the edge-glow cover. Kind 0 (the cover is shown): the real island content is
 * hidden, as the cover draws it. Kind 1 (the cover is gone): the island is restored.
 */
public final class ServiceAction implements Runnable {
    public final MyAccesibilityService owner;
    public final int kind;

    public ServiceAction(MyAccesibilityService owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                IslandSuppressor.suppressDefault(owner);
                return;
            case 1:
                IslandSuppressor.restoreOriginal();
                return;
            default:
                throw new IllegalArgumentException("Unknown service action " + kind);
        }
    }
}
