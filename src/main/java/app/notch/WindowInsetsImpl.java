/*
 * Wraps a platform WindowInsets for InsetsHolder. The consume methods delegate to the platform and
 * wrap the returned insets as WindowInsetsCompat. getStableInsets builds an Insets from the four
 * stable values once and then serves the cached value.
 */
package app.notch;

import androidx.core.view.WindowInsetsCompat;
import android.view.WindowInsets;
import androidx.core.graphics.Insets;

/**
 * 基于 WindowInsets 的实现，缓存稳定区域 insets。
 */
public class WindowInsetsImpl extends InsetsHolder {
    public Insets stableInsetsCache = null;

    public WindowInsetsImpl(WindowInsetsCompat compat, WindowInsets insets) {
        super(compat, insets);
    }

    @Override
    public WindowInsetsCompat consumeStableInsets() {
        // The platform returns a new insets object, so this instance and its cache are left as
        // they were.
        return WindowInsetsCompat.toWindowInsetsCompat(insets.consumeStableInsets());
    }

    @Override
    public WindowInsetsCompat consumeSystemWindowInsets() {
        return WindowInsetsCompat.toWindowInsetsCompat(insets.consumeSystemWindowInsets());
    }

    @Override
    public final Insets getStableInsets() {
        // The cache is filled on first use; setStableInsets replaces it, and passing null makes
        // the next call rebuild it from the platform insets.
        if (stableInsetsCache == null) {
            stableInsetsCache = Insets.of(
                    insets.getStableInsetLeft(),
                    insets.getStableInsetTop(),
                    insets.getStableInsetRight(),
                    insets.getStableInsetBottom());
        }
        return stableInsetsCache;
    }

    @Override
    public boolean isConsumed() {
        return insets.isConsumed();
    }

    @Override
    public void setStableInsets(Insets s) {
        stableInsetsCache = s;
    }
}
