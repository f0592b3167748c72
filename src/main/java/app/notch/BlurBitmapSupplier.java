package app.notch;

import android.graphics.Bitmap;

/**
 * Produces a BitmapResult whose bitmap is null whenever render is false.
 */
public final class BlurBitmapSupplier implements ValueProvider {
    public final MusicIslandController owner;
    public final boolean forceRender;
    public final BindingHost request;

    public BlurBitmapSupplier(MusicIslandController owner, boolean forceRender, BindingHost request) {
        this.owner = owner;
        this.forceRender = forceRender;
        this.request = request;
    }

    @Override
    public final Object get() {
        MusicIslandController owner = this.owner;
        boolean forceRender = this.forceRender;
        BindingHost request = this.request;
        ChangeTracker tracker = owner.host.tracker;
        tracker.poll();
        // Read before clearing, so this call still renders for the change it consumes.
        boolean changed = tracker.changed;
        boolean render = false;
        if (changed) {
            ChangeTracker currentTracker = owner.host.tracker;
            // The flag is cleared only when the tracker allows it. Otherwise it stays set for
            // later calls.
            if (currentTracker.canReset()) {
                currentTracker.changed = false;
            }
        }
        if (changed || forceRender || owner.alwaysRender) {
            render = true;
        }
        Bitmap bitmap = render
                ? owner.renderer.renderBlur(owner.host.source, request.view, owner.renderWidth,
                        owner.renderHeight, owner.host.tracker, new BitmapCallback(request, 0))
                : null;
        // Only a rendered bitmap is published (DispatchConsumer 22): the renderer gives none without
        // a source or size, and publishing none would replace the artwork shown with nothing.
        return new BitmapResult(render && bitmap != null, bitmap);
    }
}
