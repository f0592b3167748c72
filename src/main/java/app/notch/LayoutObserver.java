package app.notch;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Watches the system settings that change the island's layout (font scale, display size) and lays
 * the island out again when one changes.
 */
public final class LayoutObserver extends ContentObserver implements AutoCloseable {
    public final IslandContext island;
    public boolean registered;

    public LayoutObserver(IslandContext island) {
        super(new Handler(Looper.getMainLooper()));
        this.island = island;
        register();
    }

    public final void register() {
        if (this.registered) {
            return;
        }
        this.island.service.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.FONT_SCALE), false, this);
        this.island.service.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("display_density_forced"), false, this);
        this.registered = true;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        AuthorityNode layout = this.island.layoutOwner;
        if (this.registered && layout != null) {
            layout.refreshIsland(false);
        }
    }

    @Override
    public final void close() {
        if (this.registered) {
            this.registered = false;
            this.island.service.getContentResolver().unregisterContentObserver(this);
        }
    }
}
