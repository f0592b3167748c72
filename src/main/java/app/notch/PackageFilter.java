package app.notch;

/**
 * Packages whose windows never count as the foreground scene behind the island: the system UI,
 * the framework and this app itself (its own overlays).
 */
public final class PackageFilter {
    private PackageFilter() {
    }

    public static boolean isExcludedPackage(String packageName) {
        return packageName == null
                || "com.android.systemui".equals(packageName)
                || "android".equals(packageName)
                || "com.telrevia.cook".equals(packageName);
    }
}
