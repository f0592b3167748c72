package app.notch;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Places the calls started from the quick contact view of a scene. Each call attempt is a
 * ContactLease; one lease is live per owner (currentLease) and one per process (activeLease).
 * Main thread only.
 */
public final class QuickContactCaller implements AutoCloseable {
    public static ContactLease activeLease;
    public static long leaseCounter;
    // Set while the SIM chooser is shown for the active lease.
    public static boolean simDialogShown;

    public final NativeScene scene;
    public final int kind;
    public final QuickViewController quickView;
    public ContactLease currentLease;
    public boolean closed;

    public QuickContactCaller(NativeScene scene, int kind, QuickViewController quickView) {
        this.scene = scene;
        this.kind = kind;
        this.quickView = quickView;
    }

    public static void ensureOwnerThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Quick contact requires Main");
        }
    }

    /** Not closed, and the scene's service is still the active one. */
    public boolean isAvailable() {
        return !closed && scene.isActiveService(scene.service);
    }

    /** Ends the process-wide call attempt, whichever owner started it. */
    public static void cancelCurrent() {
        ensureOwnerThread();
        ContactLease lease = activeLease;
        if (lease != null) lease.cancel();
    }

    @Override
    public void close() {
        ensureOwnerThread();
        if (closed) return;
        closed = true;
        ContactLease lease = currentLease;
        if (lease != null) lease.cancel();
    }

    public static boolean supportsSubscriptions(Context context) {
        PackageManager pm = context.getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_SUBSCRIPTION);
        }
        return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Calls number, through the phone account of selectedSubscriptionId when one is given.
     * Returns 1 without the call permission, 2 when the subscription has no phone account, 3 when
     * the telecom service refuses the call, 4 when the ACTION_CALL fallback fails, 5 when telecom
     * took the call and 6 when the fallback was started.
     */
    public static int placeCallForSelection(Context context, String number, List<SubscriptionInfo> subscriptions,
                                            Integer selectedSubscriptionId) {
        if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return 1;
        }
        Uri uri = Uri.fromParts("tel", number, null);
        TelecomManager telecom = context.getSystemService(TelecomManager.class);
        PhoneAccountHandle account = null;
        if (selectedSubscriptionId != null) {
            account = accountFor(context, telecom, selectedSubscriptionId);
            if (account == null) return 2;
        }
        if (telecom != null) {
            Bundle extras = new Bundle();
            if (account != null) extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, account);
            try {
                telecom.placeCall(uri, extras);
                return 5;
            } catch (SecurityException e) {
                return 3;
            } catch (RuntimeException e) {
                // Falls through to ACTION_CALL.
            }
        }
        try {
            Intent call = new Intent(Intent.ACTION_CALL, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (account != null) call.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, account);
            context.startActivity(call);
            return 6;
        } catch (RuntimeException e) {
            return 4;
        }
    }

    public static PhoneAccountHandle accountFor(Context context, TelecomManager telecom, int subscriptionId) {
        if (telecom == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return null;
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        if (telephony == null) return null;
        try {
            for (PhoneAccountHandle handle : telecom.getCallCapablePhoneAccounts()) {
                if (telephony.getSubscriptionId(handle) == subscriptionId) return handle;
            }
        } catch (SecurityException e) {
            return null;
        }
        return null;
    }
}
