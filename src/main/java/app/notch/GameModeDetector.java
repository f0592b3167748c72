/*
 * Decides whether a package should be treated as a game, first by fixed package-name rules and
 * then, for other apps, by a cached preference flag, the system boosting settings, a landscape
 * check and the package's ApplicationInfo. Positive results from the preference-writing paths are
 * stored as packageName + "_GameMode" = 1 so later calls return early. Three concurrent sets
 * record packages whose lookup failed, packages treated as landscape games, and packages already
 * queued for a background scan on a single-thread executor. registerBoostingObserver, guarded by
 * the static initialized flag, watches the two boosting settings.
 */
package app.notch;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class GameModeDetector {
    /**
     * Packages whose ApplicationInfo lookup failed; they return false on later calls without
     * another lookup.
     */
    public static final ConcurrentHashMap.KeySetView<String, Boolean> unknownPackages = ConcurrentHashMap.newKeySet();
    /**
     * Only read here: membership makes the result depend on the current display orientation.
     */
    public static final ConcurrentHashMap.KeySetView<String, Boolean> landscapeGames = ConcurrentHashMap.newKeySet();
    /**
     * add returns false for a package already present, so a package is queued at most once while
     * it stays in the set.
     */
    public static final ConcurrentHashMap.KeySetView<String, Boolean> pendingScans = ConcurrentHashMap.newKeySet();
    public static final String[] gamePackages = {"com.netease.dwrg", "com.netease.party", "com.netease.sky", "com.netease.mc", "com.netease.hyxd", "com.netease.onmyoji", "com.netease.mrzh", "com.netease.my", "com.netease.dhxy", "com.netease.nshm"};
    /**
     * One worker thread, so queued APK scans run one at a time in submission order.
     */
    public static final ExecutorService scanExecutor = Executors.newSingleThreadExecutor(new NamedDaemonThreadFactory(2));
    public static volatile boolean initialized = false;

    public static boolean isGameModeActive(Context context, SharedPreferences prefs, String packageName) {
        // System, keyboard and empty names are never games; these checks run before any lookup.
        if (packageName == null || packageName.isEmpty() || "com.samsung.android.honeyboard".equals(packageName) || "android".equals(packageName) || "com.android.systemui".equals(packageName) || "com.google.android.inputmethod.latin".equals(packageName)) {
            return false;
        }
        if (packageName.startsWith("com.tencent.tmgp.")) {
            return true;
        }
        if (packageName.startsWith("com.miHoYo.") || packageName.startsWith("com.hypergryph.") || packageName.startsWith("com.kurogame.") || packageName.startsWith("com.papegames.") || "com.tencent.lolm".equals(packageName) || "com.tencent.jkchess".equals(packageName) || "com.tencent.KiHan".equals(packageName) || "com.tencent.mf.uam".equals(packageName) || packageName.endsWith(".nearme.gamecenter") || packageName.endsWith(".aligames") || packageName.endsWith(".m4399")) {
            return true;
        }
        for (String gamePackage : gamePackages) {
            // A dotted prefix also matches sub-packages: "com.netease.sky.cn" matches
            // "com.netease.sky", but "com.netease.skyline" does not.
            if (packageName.equals(gamePackage) || packageName.startsWith(gamePackage + ".")) {
                return true;
            }
        }
        // From here on a context is required, and the calling app itself is never treated as a
        // game.
        if (context == null || packageName.equals(context.getPackageName())) {
            return false;
        }
        try {
            String key = packageName + "_GameMode";
            if (prefs != null && prefs.getInt(key, 0) == 1) {
                return true;
            }
            // The observer and background task receive the application context rather than the
            // caller's context.
            Context appContext = context.getApplicationContext();
            registerBoostingObserver(appContext);
            boolean boosting = false;
            try {
                ContentResolver resolver = context.getContentResolver();
                // Boosting counts only when the setting is 1 and its package name equals this
                // package; a RuntimeException reading the settings leaves it false.
                if (Settings.Secure.getInt(resolver, "gb_boosting", 0) == 1) {
                    String boostingPkg = Settings.Secure.getString(resolver, "gb_boosting_pkg_name");
                    boosting = packageName.equals(boostingPkg);
                }
            } catch (RuntimeException e) {
            }
            if (boosting) {
                if (prefs != null) {
                    prefs.edit().putInt(key, 1).apply();
                }
                return true;
            }
            if (landscapeGames.contains(packageName)) {
                // Uses the real display size, so e.g. 2400x1080 returns true and 1080x2400 false.
                DisplayMetrics metrics = CallLabels.getRealDisplayMetrics(context);
                if (metrics.widthPixels > metrics.heightPixels) {
                    return true;
                }
                return false;
            }
            if (unknownPackages.contains(packageName)) {
                return false;
            }
            ApplicationInfo appInfo;
            try {
                appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            } catch (Exception e2) {
                unknownPackages.add(packageName);
                return false;
            }
            // Neither the game category nor the game flag is set: scan the APK in the background instead
            if (appInfo.category != 0 && (appInfo.flags & 33554432) == 0) {
                // A queued or finished scan leaves this call returning false; the package is not
                // rescanned while it remains in pendingScans.
                if (!pendingScans.add(packageName)) {
                    return false;
                }
                DispatchTask5 task = new DispatchTask5(appInfo, packageName, prefs, appContext, 6);
                scanExecutor.execute(task);
                return false;
            }
            if (prefs != null) {
                prefs.edit().putInt(key, 1).apply();
            }
            return true;
        } catch (Exception e3) {
            return false;
        }
    }

    /**
     * Returns the highest classifyLibrary level over entries under lib/, or 0 for a null or
     * unreadable path; an IOException from opening the zip propagates.
     */
    public static int scanNativeProtectionLevel(String apkPath) throws IOException {
        int level = 0;
        if (apkPath != null) {
            File apkFile = new File(apkPath);
            if (apkFile.canRead()) {
                try (ZipFile zipFile = new ZipFile(apkFile)) {
                    Enumeration enumEntries = zipFile.entries();
                    while (enumEntries.hasMoreElements()) {
                        // 2 is the maximum level, so the loop stops as soon as it is reached.
                        if (level == 2) {
                            break;
                        }
                        ZipEntry entry = (ZipEntry) enumEntries.nextElement();
                        String name = entry.getName();
                        if (name.startsWith("lib/")) {
                            int level2 = Math.max(level, classifyLibrary(name));
                            level = level2;
                        }
                    }
                }
                return level;
            }
            return 0;
        }
        return 0;
    }

    // 2 for protection libraries, 1 for game engine or audio middleware libraries, 0 otherwise
    public static int classifyLibrary(String entryName) {
        if (entryName != null) {
            // 47 is the character code of '/', so this keeps the text after the last slash:
            // "lib/arm64-v8a/libunity.so" gives "libunity.so" and level 1; a name without a slash
            // is kept whole.
            String fileName = entryName.substring(entryName.lastIndexOf(47) + 1);
            if (fileName.equals("libtprt.so") || (fileName.startsWith("libtersafe") && fileName.endsWith(".so"))) {
                return 2;
            }
        }
        if (entryName != null) {
            String fileName2 = entryName.substring(entryName.lastIndexOf(47) + 1);
            if (fileName2.equals("libunity.so") || fileName2.equals("libUE4.so") || fileName2.equals("libUnreal.so") || (fileName2.startsWith("libcocos") && fileName2.endsWith(".so")) || fileName2.equals("libgodot_android.so") || fileName2.equals("liblayaair.so") || fileName2.equals("libAkSoundEngine.so") || (fileName2.startsWith("libfmod") && fileName2.endsWith(".so"))) {
                return 1;
            }
            return 0;
        }
        return 0;
    }

    public static void registerBoostingObserver(Context context) {
        // The flag is set before registering, so a registration that throws is not retried.
        if (initialized) {
            return;
        }
        initialized = true;
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            SettingsObserver observer = new SettingsObserver(handler, context);
            ContentResolver resolver = context.getContentResolver();
            // The observer runs on the main thread's Handler and watches exactly these two keys,
            // without descendants.
            resolver.registerContentObserver(Settings.Secure.getUriFor("gb_boosting"), false, observer);
            resolver.registerContentObserver(Settings.Secure.getUriFor("gb_boosting_pkg_name"), false, observer);
        } catch (RuntimeException e) {
        }
    }
}
