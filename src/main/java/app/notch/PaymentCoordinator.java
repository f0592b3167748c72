/*
 * Manages one pending payment ticket kept in SharedPreferences, bound to this device's identity
 * and to a SHA-256 fingerprint of the stored token. savePendingTicket records the ticket in
 * cook_online_membership, and bindQueryToken and isQueryTokenBound keep the query fingerprint in
 * step with the current token. launchPendingTicket checks every binding before handing off to
 * DeviceIdentity.handleAuthError, markPaid stores a result, and clearTicketIfMatches removes all
 * ticket keys. Steps that compare the stored ticket and then write or act synchronize on lock2, so
 * the check and what follows cannot interleave with another such step in this process.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public abstract class PaymentCoordinator {
    public static final AtomicBoolean lock = new AtomicBoolean();
    public static final Object lock2 = new Object();

    /**
     * Returns false without writing when the device binding fails, the token is empty, or ticket
     * is not the stored pending ticket. The binding is checked once before hashing and again under
     * lock2, so the commit relies on a binding read inside the lock.
     */
    public static boolean bindQueryToken(Context context, SharedPreferences prefs, String ticket) {
        if (!isBoundToDevice(context, prefs)) {
            return false;
        }
        String token = prefs.getString("token", "");
        String fp = sha256Hex(token);
        if (fp.isEmpty()) {
            return false;
        }
        synchronized (lock2) {
            if (!ticket.equals(prefs.getString("pending_ticket", ""))) {
                return false;
            }
            if (!isBoundToDevice(context, prefs)) {
                return false;
            }
            return prefs.edit().putString("pending_ticket_query_token_fp", fp).commit();
        }
    }

    /**
     * An empty stored binding never matches, and any exception from getDeviceIdentity yields
     * false.
     */
    public static boolean isBoundToDevice(Context context, SharedPreferences prefs) {
        try {
            String bound = prefs.getString("pending_ticket_bound_device", "");
            String current = DeviceIdentity.getDeviceIdentity(context);
            return !bound.isEmpty() && bound.equals(current);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * When the stored query fingerprint differs from the current token's, this falls back to
     * bindQueryToken with the stored ticket itself. That call passes the ticket check and records
     * the current fingerprint if the device still matches.
     */
    public static boolean isQueryTokenBound(Activity activity, SharedPreferences prefs) {
        if (!isBoundToDevice(activity, prefs)) {
            return false;
        }
        String fp = sha256Hex(prefs.getString("token", ""));
        if (fp.isEmpty()) {
            return false;
        }
        return fp.equals(prefs.getString("pending_ticket_query_token_fp", ""))
                || bindQueryToken(activity, prefs, prefs.getString("pending_ticket", ""));
    }

    /**
     * Every check must pass: same pending ticket, bound device, non-empty token, and fp equal to
     * both the current token's fingerprint and the stored query fingerprint. handleAuthError
     * is reached only after all of them pass.
     */
    public static boolean launchPendingTicket(Activity activity, SharedPreferences prefs, String ticket,
                                              String fp, int kind, String bound, String targetUrl) {
        synchronized (lock2) {
            if (!ticket.equals(prefs.getString("pending_ticket", ""))) {
                return false;
            }
            if (!isBoundToDevice(activity, prefs)) {
                return false;
            }
            String token = prefs.getString("token", "");
            String currentFp = sha256Hex(token);
            return !token.isEmpty()
                    && fp != null
                    && !fp.isEmpty()
                    && currentFp.equals(fp)
                    && fp.equals(prefs.getString("pending_ticket_query_token_fp", ""))
                    && DeviceIdentity.handleAuthError(kind, activity, bound, targetUrl);
        }
    }

    /**
     * Removes every key that savePendingTicket writes or removes, but only on the editor; the
     * caller decides when to commit.
     */
    public static SharedPreferences.Editor removePendingKeys(SharedPreferences.Editor editor) {
        return editor.remove("pending_ticket")
                .remove("pending_ticket_product")
                .remove("pending_ticket_kind")
                .remove("pending_ticket_status_url")
                .remove("pending_ticket_launch_url")
                .remove("pending_ticket_qr_url")
                .remove("pending_ticket_product_name")
                .remove("pending_ticket_launch_pending")
                .remove("pending_ticket_until")
                .remove("pending_ticket_state")
                .remove("pending_ticket_paid_result")
                .remove("pending_ticket_paid_at")
                .remove("pending_ticket_bound_user")
                .remove("pending_ticket_bound_device")
                .remove("pending_ticket_bound_token_fp")
                .remove("pending_ticket_query_token_fp")
                .remove("pending_ticket_before_product")
                .remove("pending_ticket_before_expires")
                .remove("pending_ticket_before_lifetime");
    }

    /**
     * Clears the keys only when ticket matches the stored one. commit is synchronous, so the
     * result reports whether the removal was written.
     */
    public static boolean clearTicketIfMatches(SharedPreferences prefs, String ticket) {
        synchronized (lock2) {
            return ticket.equals(prefs.getString("pending_ticket", ""))
                    && removePendingKeys(prefs.edit()).commit();
        }
    }

    /**
     * Moving the state to paid_pending_sync makes savePendingTicket refuse a different ticket
     * until this one is cleared.
     */
    public static boolean markPaid(SharedPreferences prefs, String ticket, JSONObject result) {
        synchronized (lock2) {
            return ticket.equals(prefs.getString("pending_ticket", ""))
                    && prefs.edit()
                    .putString("pending_ticket_state", "paid_pending_sync")
                    .putString("pending_ticket_paid_result", result.toString())
                    .putLong("pending_ticket_paid_at", System.currentTimeMillis())
                    .commit();
        }
    }

    /**
     * Rejects a null context, a blank ticket, a blank product or kind (which is also reported), an
     * unavailable device identity and an empty token, all before taking lock2.
     */
    public static boolean savePendingTicket(Context context, String ticket, String product, String statusUrl,
                                            String expiresAt, String kind, String launchUrl,
                                            String qrCodeUrl, String productName) {
        if (context == null || ticket.trim().isEmpty()) {
            return false;
        }
        if (CookLauncherUtils.isBlank(product) || CookLauncherUtils.isBlank(kind)) {
            ProductChecks.reportMissingProduct(context);
            return false;
        }

        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("cook_online_membership", Context.MODE_PRIVATE);
        String token = prefs.getString("token", "");
        String deviceId;
        try {
            deviceId = DeviceIdentity.getDeviceIdentity(context);
        } catch (Exception ignored) {
            return false;
        }
        String tokenFp = sha256Hex(token);
        if (deviceId == null || deviceId.trim().isEmpty() || tokenFp.isEmpty()) {
            return false;
        }

        // Parsed outside the lock. A non-positive result makes the expiry default to now plus 10
        // minutes (600,000 ms).
        long until = ActivityStack.parseUtcTime(expiresAt);
        synchronized (lock2) {
            String existingTicket = prefs.getString("pending_ticket", "");
            String existingState = prefs.getString("pending_ticket_state", "waiting");
            // A different ticket can replace the stored one unless that one is already paid and
            // waiting to sync. Saving the same ticket again resets its state to waiting and drops
            // any paid result.
            if (!existingTicket.isEmpty()
                    && !existingTicket.equals(ticket)
                    && "paid_pending_sync".equals(existingState)) {
                return false;
            }
            // Both fingerprints start as the same tokenFp. The current product, expiry and
            // lifetime values are copied into the before_* keys alongside the ticket.
            return prefs.edit()
                    .putString("pending_ticket", ticket)
                    .putString("pending_ticket_product", product == null ? "" : product)
                    .putString("pending_ticket_kind", kind == null ? "" : kind)
                    .putString("pending_ticket_status_url", ActivityStack.normalizeUrl(statusUrl))
                    .putString("pending_ticket_launch_url", launchUrl)
                    .putString("pending_ticket_qr_url", ActivityStack.normalizeUrl(qrCodeUrl))
                    .putString("pending_ticket_product_name", productName == null ? "" : productName)
                    .putBoolean("pending_ticket_launch_pending", !launchUrl.trim().isEmpty())
                    .putLong("pending_ticket_until", until > 0 ? until : System.currentTimeMillis() + 10 * 60_000L)
                    .putString("pending_ticket_state", "waiting")
                    .remove("pending_ticket_paid_result")
                    .remove("pending_ticket_paid_at")
                    .putString("pending_ticket_bound_user", prefs.getString("user_id", ""))
                    .putString("pending_ticket_bound_device", deviceId)
                    .putString("pending_ticket_bound_token_fp", tokenFp)
                    .putString("pending_ticket_query_token_fp", tokenFp)
                    .putString("pending_ticket_before_product", prefs.getString("product_id", ""))
                    .putLong("pending_ticket_before_expires", prefs.getLong("expires_at_ms", 0))
                    .putBoolean("pending_ticket_before_lifetime", prefs.getBoolean("lifetime", false))
                    .commit();
        }
    }

    /**
     * Returns 64 lowercase hex characters, two per digest byte; b & 0xff makes a byte of -1 print
     * as ff rather than a negative number. Null or empty input, or a digest failure, gives an
     * empty string, which callers treat as no fingerprint.
     */
    public static String sha256Hex(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                out.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return out.toString();
        } catch (Exception ignored) {
            return "";
        }
    }
}
