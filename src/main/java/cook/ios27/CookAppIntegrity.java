/*
 * Decides once per process whether the running install is the genuine release build and caches
 * that verdict in trustCache. isTrusted checks the package name, rejects debuggable or test-only
 * builds, requires a single signing certificate and compares its SHA-256 digest with a value
 * rebuilt from digestMaskA and digestMaskB. enforce closes the task when the verdict is false, and
 * liquidTrusted adds debugger and hooking-framework probes plus IntegrityGuard.prepare on top of
 * it.
 */
package cook.ios27;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.os.Debug;
import android.widget.Toast;

import cook.guard.IntegrityGuard;

import java.io.BufferedReader;
import java.io.FileReader;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

/**
 * 安装包签名校验：仅允许与官方发布包一致的签名运行。
 * 重打包后更换签名将无法通过校验。
 */
public final class CookAppIntegrity {

    /**
     * Null until isTrusted first finishes; after that isTrusted returns this stored verdict
     * without calling PackageManager again, even when the verdict came from an exception.
     */
    public static volatile Boolean trustCache;

    /** SHA-256 over official release signer cert DER (masked constants). */
    public static final byte[] digestMaskA = {
        (byte) 0xee, (byte) 0x03, (byte) 0x68, (byte) 0x66, (byte) 0xaf, (byte) 0xd9, (byte) 0x19, (byte) 0x9d,
        (byte) 0xf4, (byte) 0xf0, (byte) 0x8f, (byte) 0x9d, (byte) 0x18, (byte) 0xb4, (byte) 0xc1, (byte) 0x3a,
        (byte) 0xea, (byte) 0xc2, (byte) 0x39, (byte) 0x2c, (byte) 0x6a, (byte) 0xcf, (byte) 0xb8, (byte) 0x7f,
        (byte) 0xaa, (byte) 0x6a, (byte) 0xdd, (byte) 0x06, (byte) 0x64, (byte) 0x5d, (byte) 0x16, (byte) 0x9c
    };

    /**
     * Must stay 32 bytes like digestMaskA, because isTrusted XORs the two arrays index by index; a
     * new signing key means recomputing both arrays together.
     */
    public static final byte[] digestMaskB = {
        (byte) 0x59, (byte) 0xb3, (byte) 0x32, (byte) 0x83, (byte) 0x83, (byte) 0x1a, (byte) 0xcc, (byte) 0xa2,
        (byte) 0x7e, (byte) 0x08, (byte) 0x5d, (byte) 0xf4, (byte) 0xfa, (byte) 0x9d, (byte) 0x0a, (byte) 0x37,
        (byte) 0x4f, (byte) 0x66, (byte) 0x7b, (byte) 0x15, (byte) 0xc3, (byte) 0xed, (byte) 0xcc, (byte) 0x0f,
        (byte) 0xc4, (byte) 0xda, (byte) 0x4d, (byte) 0xbc, (byte) 0x82, (byte) 0xde, (byte) 0x3a, (byte) 0x9e
    };

    /**
     * Uses the application context so no Activity is held while the cache is filled; a null
     * context leaves the cache untouched.
     */
    public static void initialize(Context context) {
        if (context == null) {
            return;
        }
        isTrusted(context.getApplicationContext());
    }

    /**
     * On failure with a non-null activity, shows a long Toast and calls finishAffinity, which also
     * finishes the activities below it in the same task.
     */
    public static boolean enforce(Activity activity) {
        if (isTrusted(activity)) {
            return true;
        }
        if (activity != null) {
            Toast.makeText(activity, "当前安装包不是库克船长官方版本，请重新下载最新版", Toast.LENGTH_LONG).show();
            activity.finishAffinity();
        }
        return false;
    }

    public static boolean isTrusted(Context context) {
        if (context == null) {
            return false;
        }
        // Reads the volatile field once so the null check and the return see the same value.
        Boolean cached = trustCache;
        if (cached != null) {
            return cached;
        }
        boolean trusted = false;
        Context app = context.getApplicationContext();
        try {
            // A different package name fails and is cached before any PackageManager lookup.
            if (!"com.telrevia.cook".equals(app.getPackageName())) {
                trustCache = false;
                return false;
            }
            PackageManager pm = app.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.telrevia.cook", 0);
            if (applicationInfo == null) {
                trustCache = false;
                return false;
            }
            // Debuggable or test-only builds are rejected even if the certificate would match.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ||
                    (applicationInfo.flags & ApplicationInfo.FLAG_TEST_ONLY) != 0) {
                trustCache = false;
                return false;
            }
            Signature[] signatures;
            // API 28 and newer read the current signers from SigningInfo, and older versions read
            // the signatures field, so both paths yield one Signature array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo packageInfo = pm.getPackageInfo("com.telrevia.cook", PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo signingInfo = packageInfo.signingInfo;
                if (signingInfo == null) {
                    trustCache = false;
                    return false;
                }
                signatures = signingInfo.getApkContentsSigners();
            } else {
                PackageInfo packageInfo = pm.getPackageInfo("com.telrevia.cook", PackageManager.GET_SIGNATURES);
                signatures = packageInfo.signatures;
            }
            // An empty array, several signers or a null entry all count as untrusted.
            if (signatures == null || signatures.length != 1 || signatures[0] == null) {
                trustCache = false;
                return false;
            }
            byte[] der = signatures[0].toByteArray();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(der);
            // 两组掩码异或还原出期望的签名证书摘要
            byte[] expected = new byte[32];
            // Rebuilds the expected digest byte by byte as digestMaskA[i] XOR digestMaskB[i].
            for (int i = 0; i < 32; i++) {
                expected[i] = (byte) (digestMaskA[i] ^ digestMaskB[i]);
            }
            trusted = MessageDigest.isEqual(expected, digest);
            // Clears both arrays after comparing so the reconstructed value does not linger in
            // memory.
            Arrays.fill(expected, (byte) 0);
            Arrays.fill(digest, (byte) 0);
        } catch (Throwable ignored) {
            // Any failure, such as the package not being found, ends in a cached false.
            trusted = false;
        }
        trustCache = trusted;
        return trusted;
    }

    /**
     * 签名可信、未连接调试器、未检出两处以上注入框架痕迹且 IntegrityGuard.prepare 成功时为 true。
     */
    public static boolean liquidTrusted(Context context) {
        // A failed signature check returns before any probe runs, and nothing in this method is
        // cached.
        if (!isTrusted(context)) {
            return false;
        }
        try {
            // An attached debugger, or one the process is waiting for, rejects; if these calls
            // throw, checking continues.
            if (Debug.isDebuggerConnected()) {
                return false;
            }
            if (Debug.waitingForDebugger()) {
                return false;
            }
        } catch (Throwable ignored) {
        }
        String[] marks = new String[]{
            "de.robv.android.xposed.XposedBridge",
            "com.saurik.substrate.MS$2",
            "re.frida.ServerManager"
        };
        ClassLoader loader = CookAppIntegrity.class.getClassLoader();
        int hits = 0;
        // The break stops after the first loadable class, so this probe adds at most one hit;
        // forName with initialize false does not run that class's static initializers.
        for (String mark : marks) {
            try {
                Class.forName(mark, false, loader);
                hits++;
                break;
            } catch (Throwable ignored) {
            }
        }
        // Any stack frame whose class name contains one of the three markers adds at most one hit.
        try {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            for (StackTraceElement e : trace) {
                String cls = e.getClassName().toLowerCase(Locale.US);
                if (cls.contains("xposed") || cls.contains("substrate") || cls.contains("frida")) {
                    hits++;
                    break;
                }
            }
        } catch (Throwable ignored) {
        }
        // Scans this process's memory map case-insensitively; an unreadable file adds nothing.
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/self/maps"))) {
            String line;
            while ((line = br.readLine()) != null) {
                String lower = line.toLowerCase(Locale.US);
                if (lower.contains("frida") || lower.contains("xposed") || lower.contains("substrate")) {
                    hits++;
                    break;
                }
            }
        } catch (Throwable ignored) {
        }
        // Each of the three probes adds at most one, so two must agree: a loadable class plus a
        // matching maps line gives 2 and rejects, while a maps match alone gives 1 and continues.
        if (hits >= 2) {
            return false;
        }
        try {
            // From here the result of IntegrityGuard.prepare decides, and any exception it throws
            // counts as false.
            return IntegrityGuard.prepare(context.getApplicationContext());
        } catch (Throwable ignored) {
            return false;
        }
    }
}
