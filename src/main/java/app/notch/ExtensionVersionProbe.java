/*
 * Reads the vendor API level of the window extensions and returns 0 when the extension classes
 * cannot be loaded or only a stub is present.
 */
package app.notch;

import android.util.Log;

import androidx.window.extensions.WindowExtensionsProvider;

public abstract class ExtensionVersionProbe {
    /**
     * The log tag is the simple name of this class.
     */
    public static final String logTag = ReflectionHolder.createKotlinClass(ExtensionVersionProbe.class).simpleName();

    public static final int probeVendorLevel() {
        String str = logTag;
        LogMode logLevel = LogMode.LOG;
        LogMode extensionLogLevel = AppHolder.logLevel;
        try {
            // Both caught failures return 0 and log only when AppHolder.logLevel is LOG, and any
            // other exception propagates to the caller.
            int vendorApiLevel = WindowExtensionsProvider.getWindowExtensions().getVendorApiLevel();
            return vendorApiLevel;
        } catch (NoClassDefFoundError e) {
            if (extensionLogLevel == logLevel) {
                Log.d(str, "Embedding extension version not found");
                return 0;
            }
            return 0;
        } catch (UnsupportedOperationException e2) {
            if (extensionLogLevel == logLevel) {
                Log.d(str, "Stub Extension");
                return 0;
            }
            return 0;
        }
    }
}
