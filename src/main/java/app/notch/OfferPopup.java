package app.notch;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * The member offer popup of the island: shows one offer message at a time and forgets it when it
 * is gone. It only points at the offer; it grants nothing.
 */
public final class OfferPopup {
    public static final long SHOW_MS = 3500L;

    public final NativeScene scene;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean disabled;
    public String content;

    public OfferPopup(NativeScene scene) {
        this.scene = scene;
    }

    /** No popup over the lock screen. */
    public static boolean isBlocked(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    /** Records this show in store and returns the popup text. */
    public static String createContent(int remaining, OfferState state, PrefStore store, long nowElapsed) {
        store.recordShow(state, nowElapsed);
        return "开通会员，解锁全部小岛功能";
    }

    /** Shows content; onHidden runs when it is gone. sticky keeps it until dismiss(). */
    public final void show(String content, final Runnable onHidden, boolean sticky) {
        if (disabled || content == null) {
            return;
        }
        this.content = content;
        Toast.makeText(scene.service, content, Toast.LENGTH_LONG).show();
        if (!sticky) {
            handler.postDelayed(() -> {
                dismiss();
                if (onHidden != null) {
                    onHidden.run();
                }
            }, SHOW_MS);
        }
    }

    public final void dismiss() {
        handler.removeCallbacksAndMessages(null);
        content = null;
    }
}
