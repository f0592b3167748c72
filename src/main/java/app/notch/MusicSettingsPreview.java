/*
 * Paints the music settings preview background: either a fixed translucent drawable, or a drawable
 * built off the main thread from the stored notch style, color and border settings. Each update
 * first cancels the previous load, both its queued main-thread apply and its executor future, so
 * only the latest settings reach the view. Every public entry point must run on the main thread.
 * Close cancels the pending load, stops the single-thread executor and drops the view, and any
 * update after that does nothing.
 */
package app.notch;

import androidx.appcompat.content.res.AppCompatResources;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.telrevia.cook.R;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class MusicSettingsPreview implements AutoCloseable {

    /**
     * The most recent load task, or null when none is pending; it is replaced on each update and
     * cleared on close.
     */
    public volatile DrawableLoader2 pendingLoad;

    public volatile boolean closed;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final Context context;

    public final SharedPreferences preferences;

    public RelativeLayout background;

    public MusicSettingsPreview(Activity activity, View root) {
        checkMainThread();
        Context appCtx = activity.getApplicationContext();
        Objects.requireNonNull(appCtx, "application context");
        this.context = appCtx;
        // getSystemService may return null, and that case is treated like a locked user, so
        // device-protected storage is used.
        UserManager manager = this.context.getSystemService(UserManager.class);
        Context prefsCtx = appCtx;
        // Before the user unlocks, only device-protected storage is readable.
        if (manager == null || !manager.isUserUnlocked()) {
            prefsCtx = this.context.createDeviceProtectedStorageContext();
        }
        SharedPreferences sharedPreferences = prefsCtx.getSharedPreferences("mySmartPreference", 4);
        prefsCtx.getSharedPreferences("time_pref_key", 0);
        prefsCtx.getSharedPreferences("cook_privacy_indicator_preferences", 0);
        this.preferences = sharedPreferences;
        this.background = (RelativeLayout) root.findViewById(R.id.imgMusicLayout);
        // A missing layout fails construction at once instead of failing later at setBackground.
        if (this.background == null) {
            throw new IllegalStateException("Missing original Music settings background");
        }
    }

    public static void checkMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        throw new IllegalStateException("Music settings preview requires the main thread");
    }

    public final void updateBackground(boolean isTranslucent) {
        checkMainThread();
        if (this.closed) {
            return;
        }
        DrawableLoader2 pending = this.pendingLoad;
        this.pendingLoad = null;
        if (pending != null) {
            pending.owner.handler.removeCallbacks(pending.applyTask);
            Future<?> future = pending.loadFuture;
            if (future != null) {
                future.cancel(true);
            }
            pending.loadFuture = null;
        }
        if (isTranslucent) {
            this.background.setBackground(AppCompatResources.getDrawable(this.context, R.drawable.img_music_holder_thumb_back));
            return;
        }
        // Absent keys fall back to style 1, color #000000, border off and border color #FFFF00FF.
        int style = this.preferences.getInt("keyNotchStyle", 1);
        String colorStr = this.preferences.getString("NotchColor", "#000000");
        // Color.parseColor throws IllegalArgumentException on a malformed stored string, and that
        // exception reaches the caller after the old load has already been canceled.
        int color = Color.parseColor(colorStr);
        boolean borderEnabled = this.preferences.getBoolean("isBigNotchBorderEnabled", false);
        String borderColorStr = this.preferences.getString("notchExpandedBorderColorKey", "#FFFF00FF");
        DrawableLoader2 task = new DrawableLoader2(this, style, color, borderEnabled, borderColorStr);
        this.pendingLoad = task;
        // The future is kept on the task so that a later update or close can cancel it.
        task.loadFuture = this.executor.submit(task);
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        checkMainThread();
        if (this.closed) {
            return;
        }
        this.closed = true;
        DrawableLoader2 pending = this.pendingLoad;
        this.pendingLoad = null;
        if (pending != null) {
            pending.owner.handler.removeCallbacks(pending.applyTask);
            Future<?> future = pending.loadFuture;
            if (future != null) {
                future.cancel(true);
            }
            pending.loadFuture = null;
        }
        // shutdownNow interrupts a load that is still running, and clearing background means this
        // object no longer references the view.
        this.executor.shutdownNow();
        this.background = null;
    }
}
