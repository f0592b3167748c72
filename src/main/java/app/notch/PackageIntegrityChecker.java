package app.notch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Digests of the installed package that the lease and the security observation are bound to: the
 * signer certificate, the archive's code and manifest entries, the declared components and the
 * runtime libraries loaded into this process.
 */
public final class PackageIntegrityChecker {
    private static final String OFFICIAL_PACKAGE = "com.telrevia.cook";
    private static final String[] RUNTIME_MARKERS = {"frida", "xposed", "substrate", "lsposed", "riru", "zygisk"};

    private PackageIntegrityChecker() {
    }

    /** SHA-256 of the bytes as 64 lowercase hex characters. */
    public static String sha256Hex(byte[] data) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 unavailable", e);
        }
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            hex.append(String.format(Locale.US, "%02x", b & 0xFF));
        }
        return hex.toString();
    }

    /** SHA-256 of this package's only signing certificate, or "" when it has none or several. */
    public static String getSignerDigest(Context context) {
        Signature[] signers = readSigners(context);
        if (signers == null || signers.length != 1 || signers[0] == null) {
            return "";
        }
        return sha256Hex(signers[0].toByteArray());
    }

    private static Signature[] readSigners(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                return info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
            }
            return pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Reads the package as installed. Codes: identity 1 foreign package name, 2 not exactly one
     * signer; archive 1 no manifest, 2 no classes.dex, 4 no resource table; manifest 1 debuggable,
     * 2 test-only; runtime one bit per instrumentation library found in this process's mappings.
     */
    public static SecurityEvidence buildEvidence(Context context) throws Exception {
        Context app = context.getApplicationContext();
        PackageManager pm = app.getPackageManager();
        String packageName = app.getPackageName();
        ApplicationInfo info = app.getApplicationInfo();

        String signer = getSignerDigest(app);
        int identity = (OFFICIAL_PACKAGE.equals(packageName) ? 0 : 1) | (signer.isEmpty() ? 2 : 0);

        // Code, manifest, resource and native entries with their CRC and size, in name order.
        int archive = 0;
        int dexCount = 0;
        ArrayList<String> entries = new ArrayList<>();
        boolean manifest = false;
        boolean resources = false;
        try (ZipFile zip = new ZipFile(info.sourceDir)) {
            Enumeration<? extends ZipEntry> all = zip.entries();
            while (all.hasMoreElements()) {
                ZipEntry entry = all.nextElement();
                String name = entry.getName();
                boolean dex = name.startsWith("classes") && name.endsWith(".dex") && name.indexOf('/') < 0;
                if (dex) dexCount++;
                if ("AndroidManifest.xml".equals(name)) manifest = true;
                if ("resources.arsc".equals(name)) resources = true;
                if (dex || "AndroidManifest.xml".equals(name) || "resources.arsc".equals(name)
                        || name.startsWith("lib/")) {
                    entries.add(name + ":" + Long.toHexString(entry.getCrc()) + ":" + entry.getSize());
                }
            }
        }
        if (!manifest) archive |= 1;
        if (dexCount == 0) archive |= 2;
        if (!resources) archive |= 4;
        Collections.sort(entries);
        String archiveDigest = sha256Hex(String.join("\n", entries).getBytes(StandardCharsets.UTF_8));

        int manifestCode = ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 1 : 0)
                | ((info.flags & ApplicationInfo.FLAG_TEST_ONLY) != 0 ? 2 : 0);
        PackageInfo components = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES
                | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS);
        ArrayList<String> names = new ArrayList<>();
        addNames(names, "a:", components.activities);
        addNames(names, "s:", components.services);
        addNames(names, "r:", components.receivers);
        addNames(names, "p:", components.providers);
        Collections.sort(names);
        String componentDigest = sha256Hex(String.join("\n", names).getBytes(StandardCharsets.UTF_8));

        int runtime = 0;
        try (BufferedReader maps = new BufferedReader(new FileReader("/proc/self/maps"))) {
            String line;
            while ((line = maps.readLine()) != null) {
                String lower = line.toLowerCase(Locale.ROOT);
                for (int i = 0; i < RUNTIME_MARKERS.length; i++) {
                    if (lower.contains(RUNTIME_MARKERS[i])) runtime |= 1 << i;
                }
            }
        }

        String risk = sha256Hex((identity + "\n" + archive + "\n" + manifestCode + "\n" + runtime + "\n"
                + signer + "\n" + archiveDigest + "\n" + componentDigest).getBytes(StandardCharsets.UTF_8));
        return new SecurityEvidence(identity, archive, manifestCode, runtime, dexCount, names.size(),
                System.currentTimeMillis(), signer, componentDigest, archiveDigest, risk);
    }

    private static void addNames(ArrayList<String> out, String kind, ComponentInfo[] components) {
        if (components == null) return;
        for (ComponentInfo component : components) {
            out.add(kind + component.name);
        }
    }
}
