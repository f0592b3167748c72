package cook.security;

public abstract class CookNativeEvidence {

    public static final boolean nativeLoaded;

    public static volatile int cachedResult;

    static {
        boolean loaded = false;
        try {
            System.loadLibrary("cookevidence");
            loaded = true;
        } catch (Throwable ignored) {
        }
        nativeLoaded = loaded;
    }

    // Returns 0 when the library is missing or the scan is inconclusive, -1 when the native call fails,
    // -2 when any low 16 bits are set and 2 for a clean result.
    public static int scan() {
        // The library load is tried once, in the static initializer. After a failed load every
        // call returns 0 without touching native code.
        if (!nativeLoaded) return 0;
        final int raw;
        try {
            raw = nativeScan();
        } catch (Throwable ignored) {
            return -1;
        }
        // This test runs first, so a value with both low and high bits set gives -2.
        if ((raw & 0xffff) != 0) return -2;
        if (raw == 0) return 2;
        return 0;
    }

    private static native int nativeScan();

}
