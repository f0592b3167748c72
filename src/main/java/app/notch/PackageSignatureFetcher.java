/*
 * Returns a package's signatures by asking PackageManager for the package info with flags 64 and
 * reading its signatures array; an unknown package name propagates NameNotFoundException to the
 * caller.
 */
package app.notch;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class PackageSignatureFetcher extends PlatformAdapter {

    @Override
    public final Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, 64).signatures;
    }

    public PackageSignatureFetcher(int kind) {
        super(kind);
    }
}
