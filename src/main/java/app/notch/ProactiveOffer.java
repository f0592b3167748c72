/*
 * Turns a ProductInfo subscription snapshot into a status code, and the status into a proactive
 * prompt code. Prompt selection uses the snapshot's server-adjusted clock, a freshness limit, a
 * 12-hour cooldown since the last prompt, and per-type opt-out and already-shown flags in
 * SharedPreferences. pendingPromptKind and promptGate run a smaller version of the check with no
 * platform, cooldown or shown flags.
 */
package app.notch;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class ProactiveOffer {
    public static volatile boolean adminMode;
    public static final Set<String> PAYMENT_SOURCES = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("wechat_pay", "wechat_xpay", "payment_proof", "redeem_code")));
    public static final Set<String> TRIAL_SOURCES = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("trial", "admin_trial", "upgrade_trial_v65194", "trial_identity_unavailable")));

    /**
     * Status codes: 1 unknown, 2 lifetime, 3 active month or year plan with an expiry, 4 active
     * trial with an expiry, 5 inactive trial, 6 paid plan expired, 7 any other inactive state.
     */
    public static int statusOf(ProductInfo product) {
        // A missing product, an empty status or a pending legacy lifetime grant counts as unknown
        // before the lifetime check runs.
        if (product == null || product.status.isEmpty() || product.legacyLifetimePending) return 1;
        if (product.lifetime || "lifetime".equals(product.productId)) return 2;
        if (!product.active) {
            if ("trial".equals(product.status)) return 5;
            if ("expired".equals(product.status)) {
                // An expired product counts as a lapsed paid plan only if it has a real expiry and
                // a payment source. An admin_test source also qualifies, but only while adminMode
                // is set.
                if ((PAYMENT_SOURCES.contains(product.source)
                        || adminMode && "admin_test".equals(product.source))
                        && product.expiresMs > 0L) {
                    return 6;
                }
                if (TRIAL_SOURCES.contains(product.source)) return 5;
            }
            return 7;
        }
        if ("trial".equals(product.status)) {
            if (product.expiresMs > 0L) return 4;
        } else if ("active".equals(product.status)
                && ("month".equals(product.productId) || "year".equals(product.productId))
                && product.expiresMs > 0L) return 3;
        return 1;
    }

    /**
     * Returns 0 for no prompt or a prompt code from 1 to 5. Only platform 1 can get code 1 (trial,
     * while an animation frame is showing) or code 5 (lapsed paid plan). Only platform 2 can get
     * code 2 (trial ending soon).
     */
    public static int promptType(ProductInfo product, long nowMs, BillingPrefs prefs,
            int platform, boolean animationFrame) {
        if (product == null || !prefs.isEnabled()) return 0;
        long trustedNow = product.serverNowMs(nowMs);
        // A negative server time means the clock cannot be trusted, so no prompt is chosen.
        if (trustedNow < 0L) return 0;
        // The snapshot must be at most 10 minutes old on platform 1, or 6 hours old elsewhere.
        long maxAge = platform == 1 ? 600000L : 21600000L;
        if (product.snapshotAgeMs(nowMs) > maxAge) return 0;
        SharedPreferences sp = prefs.prefs;
        long lastShown = sp.getLong("last_proactive_server_ms", 0L);
        // Cooldown: if the last prompt was under 12 hours ago on the server clock, nothing is
        // shown.
        if (lastShown > 0L && trustedNow - lastShown < 43200000L) {
            return 0;
        }
        int status = statusOf(product);
        long remaining = product.expiresMs - trustedNow;
        int type;
        if (status == 4) {
            if (platform == 1 && animationFrame
                    && remaining > 0L) {
                type = 1;
            } else if (platform == 2
                    && remaining >= 600000L
                    && remaining <= 7200000L) {
                type = 2;
            } else {
                type = 0;
            }
        } else if (status == 3) {
            // For example, 20 hours left (72000000 ms) gives 3, 2 days (172800000 ms) gives 4, and
            // 4 days gives 0. The limits are 24 hours and 72 hours.
            if (remaining > 0L
                    && remaining <= 86400000L) {
                type = 3;
            } else if (remaining <= 259200000L
                    && remaining > 86400000L) {
                type = 4;
            } else {
                type = 0;
            }
        } else if (status == 6
                && platform == 1) {
            long age = trustedNow - product.expiresMs;
            // Lapsed plans are offered a prompt only from expiry up to 90 days after it.
            type = age >= 0L && age <= 7776000000L
                    ? 5
                    : 0;
        } else {
            type = 0;
        }
        if (type == 0
                || sp.getBoolean("off_".concat(EnumNames.promoTriggerName(type)), false)) {
            return 0;
        }
        // The trial prompt is tracked once overall; the others once per expiry time.
        long generation = type == 1 ? 0L : product.expiresMs;
        boolean alreadyShown = sp.getBoolean("shown_"
                + EnumNames.promoTriggerName(type) + "_" + generation, false);
        return alreadyShown ? 0 : type;
    }

    /**
     * Returns 1 when no prompt applies or the user has turned that type off, 2 for the three-day
     * renewal window, and 3 for the other pending types.
     */
    public static int promptGate(ProductInfo product, long nowMs, BillingPrefs prefs) {
        int type = pendingPromptKind(product, nowMs);
        if (type == 0 || !prefs.isEnabled()) return 1;
        if (prefs.prefs.getBoolean("off_".concat(EnumNames.promoTriggerName(type)), false)) return 1;
        return type == 4 ? 2 : 3;
    }

    /**
     * Can only return 2, 3 or 4, using the same windows as promptType. The snapshot must be at
     * most 6 hours old on every platform, and the cooldown and shown flags are ignored.
     */
    public static int pendingPromptKind(ProductInfo product, long nowMs) {
        if (product == null || product.lifetime || "lifetime".equals(product.productId)) return 0;
        long trustedNow = product.serverNowMs(nowMs);
        if (trustedNow < 0L || product.snapshotAgeMs(nowMs) > 21600000L) {
            return 0;
        }
        int status = statusOf(product);
        long remaining = product.expiresMs - trustedNow;
        if (status == 4) {
            return remaining >= 600000L
                    && remaining <= 7200000L
                    ? 2 : 0;
        }
        if (status == 3 && remaining > 0L) {
            if (remaining <= 86400000L) {
                return 3;
            }
            if (remaining <= 259200000L) {
                return 4;
            }
        }
        return 0;
    }
}
