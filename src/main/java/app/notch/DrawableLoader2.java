package app.notch;

import android.graphics.drawable.Drawable;

import com.telrevia.cook.R;

import java.util.concurrent.Future;

/**
 * Builds the card background on a worker, then posts applyTask to the owner's main handler.
 */
public final class DrawableLoader2 implements Runnable {
    public final MusicSettingsPreview owner;
    public final DispatchRunnable2 applyTask;
    public final int width;
    public final int height;
    public final boolean roundCorners;
    public final String tag;
    public Drawable loadedDrawable;
    public Throwable loadError;
    public Future loadFuture;

    public DrawableLoader2(MusicSettingsPreview owner, int width, int height, boolean roundCorners, String tag) {
        this.owner = owner;
        this.applyTask = new DispatchRunnable2(this, 16);
        this.width = width;
        this.height = height;
        this.roundCorners = roundCorners;
        this.tag = tag;
    }

    public final boolean isCurrent() {
        return !this.owner.closed && this.owner.pendingLoad == this;
    }

    @Override
    public final void run() {
        MusicSettingsPreview owner = this.owner;
        // isCurrent() is checked before and after the load. If the owner was released or a newer
        // loader replaced this one in between, the result is not posted.
        if (!this.isCurrent() || Thread.currentThread().isInterrupted()) {
            return;
        }
        try {
            int width = this.width;
            int height = this.height;
            boolean roundCorners = this.roundCorners;
            String tag = this.tag;
            this.loadedDrawable = NotchUtils.createCardBackground(owner.context, R.drawable.bg_black_notch_notification, width, height, roundCorners, tag);
        } catch (RuntimeException | Error e) {
            // A failure is kept in loadError instead of propagating. loadedDrawable then stays
            // null.
            this.loadError = e;
        }
        if (this.isCurrent() && !Thread.currentThread().isInterrupted()) {
            owner.handler.post(this.applyTask);
        }
    }
}
