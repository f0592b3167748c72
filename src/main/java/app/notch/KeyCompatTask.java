/*
 * Runs one of two background jobs chosen by mode. A non-zero mode does disk-journal upkeep under
 * the journal's lock. Mode 0 obtains the member compat device key for the Context payload. A
 * shared AtomicBoolean lets only one key load run at a time. Any key failure is wrapped in
 * CodedException 14.
 */
package app.notch;

import android.content.Context;
import android.os.Build;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class KeyCompatTask implements Callable {
    public final Object payload;
    public final int mode;

    public KeyCompatTask(Object payload, int mode) {
        this.mode = mode;
        this.payload = payload;
    }

    @Override
    public final Object call() throws Exception {
        // Journal upkeep: only while the writer is open. It trims to size, and when a rebuild is
        // required it rewrites the journal and resets the redundant-operation count. It always
        // returns null.
        if (mode != 0) {
            DiskCacheJournal journal = (DiskCacheJournal) payload;
            synchronized (journal) {
                DiskCacheJournal journal2 = (DiskCacheJournal) payload;
                if (journal2.journalWriter != null) {
                    journal2.trimToSize();
                    DiskCacheJournal journal3 = (DiskCacheJournal) payload;
                    if (journal3.journalRebuildRequired()) {
                        ((DiskCacheJournal) payload).rebuildJournal();
                        ((DiskCacheJournal) payload).redundantOpCount = 0;
                    }
                }
                return null;
            }
        }

        AtomicBoolean pending = DeviceKeys.initialized;
        // Single-flight guard. A concurrent second call fails at once with code 14 instead of
        // waiting, and finally releases the flag for the next call.
        if (!pending.compareAndSet(false, true)) {
            throw new CodedException(14, "member compat key is already pending");
        }
        try {
            Context ctx = (Context) payload;
            int api = Build.VERSION.SDK_INT;
            // Below API 31 the key comes only from the first keystore alias, generated on first
            // use, with no file fallback.
            if (api < 31) {
                if (!DeviceKeys.loadKeyStore().containsAlias("c136_member_compat_ec")) {
                    DeviceKeys.generateCompatEcKey();
                }
                return DeviceKeys.buildDeviceKey(ctx, "c136_member_compat_ec", "EC_COMPAT", false);
            }
            Throwable primary = null;
            try {
                if (api >= 31) {
                    if (!DeviceKeys.loadKeyStore().containsAlias("c245_member_compat_ec_v2")) {
                        DeviceKeys.generateCompatEcKeyV2();
                    }
                    return DeviceKeys.buildDeviceKey(ctx, "c245_member_compat_ec_v2", "EC_COMPAT2", false);
                }
            } catch (Throwable t) {
                primary = t;
                // The broken keystore entry is deleted so the next call generates it again.
                DeviceKeys.deleteAlias("c245_member_compat_ec_v2");
            }
            // Fall back to the file-based key when the keystore key cannot be used.
            try {
                if (!DeviceKeys.hasSoftKey(ctx)) {
                    DeviceKeys.generateSoftKey(ctx);
                }
                return DeviceKeys.loadSoftKey(ctx);
            } catch (Throwable t) {
                DeviceKeys.clearSoftCompat(ctx);
                // If the fallback also fails, its state is cleared and the keystore error is
                // thrown in preference to the fallback's own.
                if (primary != null) throw primary;
                throw t;
            }
        } catch (Throwable t) {
            throw new CodedException(14, "member compat key unavailable", t);
        } finally {
            pending.set(false);
        }
    }
}
