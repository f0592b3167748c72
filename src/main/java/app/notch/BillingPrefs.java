/*
 * Wraps one SharedPreferences file picked by the constructor mode and keeps charging-animation
 * settings, promo "shown" markers and a cached purchase snapshot in it. Modes 1 and 2 open
 * "time_pref_key". Every other mode opens "cook_purchase_reminders" and also sets the static
 * ProactiveOffer.adminMode. The duration accessors call ensureDurationDefault first, so the old
 * collapse-duration key is copied into the new key before it is read or written. Durations are
 * stored on a 0–100 slider scale and exposed as levels 1–10.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public final class BillingPrefs {
    public static final String[] PERIODS = {"month", "year", "lifetime"};

    public final SharedPreferences prefs;

    /**
     * Mode 2 rejects a null context with IllegalArgumentException. Modes 1 and 2 fall back to ctx
     * itself when getApplicationContext returns null.
     */
    public BillingPrefs(android.content.Context ctx,int mode) {

        Object prefName;

        switch (mode) {
            default:
                Context context = ctx.getApplicationContext();
                prefName = "cook_purchase_reminders";
                prefs = context.getSharedPreferences((String) prefName, 0);
                // Bit 2 of ApplicationInfo.flags is FLAG_DEBUGGABLE, so adminMode is true only for
                // a debuggable build. A null ApplicationInfo gives false.
                ProactiveOffer.adminMode = (context.getApplicationInfo() != null) && (context.getApplicationInfo().flags & 2) != 0;
                break;
            case 1:
                Context appContext = ctx.getApplicationContext();
                prefName = "time_pref_key";
                prefs = (appContext != null ? appContext : ctx).getSharedPreferences((String) prefName, 0);
                break;
            case 2:
                if (ctx == null)
                    throw new IllegalArgumentException("context is required");
                Context context2 = ctx.getApplicationContext();
                prefName = "time_pref_key";
                prefs = (context2 != null ? context2 : ctx).getSharedPreferences((String) prefName, 0);
                break;

        }

    }

    public final boolean isEnabled() {
        return this.prefs.getBoolean("enabled", true);
    }
    public final boolean isFullChargingBehavior() {
        return this.prefs.getBoolean("cook_charging_full_behavior_v1", false);
    }
    /**
     * One-time migration. Once "cook_charging_animation_duration" exists, this returns at once.
     * Until then it copies the old "key_charging_collapse_duration" value into it, or
     * sliderFromLevel(5) = 44 when the old key is absent too.
     */
    public final void ensureDurationDefault() {
        SharedPreferences prefs = this.prefs;
        if (prefs.contains("cook_charging_animation_duration")) {
            return;
        }
        int oldDuration = prefs.getInt("key_charging_collapse_duration", sliderFromLevel(5));
        ResourceUtils.putIntPreference(prefs, "cook_charging_animation_duration", oldDuration);
    }
    /**
     * The marker key is "shown_<trigger name>_<id>". For trigger 1 the id is always 0, so it is
     * marked once in total. Other triggers use status.expiresMs, so each new expiry gets its own
     * marker.
     */
    public final void markShown(int trigger, ProductInfo status, long nowMs) {
        long expiryMs;
        expiryMs = status.serverNowMs(nowMs);

        SharedPreferences.Editor editor = this.prefs.edit();
        StringBuilder builder = new StringBuilder("shown_").append(EnumNames.promoTriggerName(trigger)).append("_");
        Set set = ProactiveOffer.PAYMENT_SOURCES;

        long identifier;
        if (trigger == 1) {
            identifier = 0;
        } else {
            identifier = status.expiresMs;
        }

        String shownKey = builder.append(identifier).toString();
        SharedPreferences.Editor shownEditor = editor.putBoolean(shownKey, true);
        // The server-time value is stored only when positive, so a zero or negative result leaves
        // the previous "last_proactive_server_ms" in place.
        if (expiryMs > 0L) {
            shownEditor.putLong("last_proactive_server_ms", expiryMs);
        }
        shownEditor.apply();
    }
    /**
     * A stored ordinal wins, and an out-of-range ordinal falls back to CARD_THEN_ANIMATION through
     * valueOrDefault. Without it, the legacy popup boolean maps true (the default) to
     * CARD_THEN_ANIMATION and false to ANIMATION.
     */
    public final NotifyMode getConnectStyle() {
        SharedPreferences prefs = this.prefs;

        if (prefs.contains("cook_charging_connect_style_v1")) {
            return (NotifyMode) valueOrDefault(NotifyMode.values(), prefs.getInt("cook_charging_connect_style_v1", 2), NotifyMode.CARD_THEN_ANIMATION);
        }
    if (prefs.getBoolean("key_charging_connect_popup", true)) {
        return NotifyMode.CARD_THEN_ANIMATION;
    }
        return NotifyMode.ANIMATION;
  }
    public final boolean isAnimationContinuous() {
        ensureDurationDefault();
        return this.prefs.getBoolean("cook_charging_animation_continuous", false);
    }
    public final boolean isSmallPopupEnabled() {
        return this.prefs.getBoolean("key_small_charging_connect_popup", false);
    }
    /**
     * Returns 0 when there is no snapshot or the snapshot is older than 21600000 ms (6 hours).
     * Otherwise it reads "offer_<period>_base" or "offer_<period>_amount", which default to 0.
     */
    public final int getOfferAmount(String period, boolean base, long nowMs) {
        ProductInfo status = loadSnapshot();
        if (status != null && status.snapshotAgeMs(nowMs) <= 21600000L) {
            String key = new StringBuilder("offer_").append(period).append(base ? "_base" : "_amount").toString();
            return this.prefs.getInt(key, 0);
        }
        return 0;
    }
    public final String getOfferType(String period) {
        String key = "offer_" + period + "_type";
        return this.prefs.getString(key, "");
    }
    public final ProductInfo loadSnapshot() {
        SharedPreferences prefs = this.prefs;
        // The presence of "snap_server_ms" alone decides whether a snapshot exists. The other
        // fields fall back to empty strings, false or 0.
        if (!prefs.contains("snap_server_ms")) {
            return null;
        }
        return new ProductInfo(
                prefs.getString("snap_status", ""),
                prefs.getString("snap_source", ""),
                prefs.getString("snap_product", ""),
                prefs.getBoolean("snap_active", false),
                prefs.getBoolean("snap_lifetime", false),
                prefs.getBoolean("snap_legacy", false),
                prefs.getLong("snap_expires_ms", 0L),
                prefs.getLong("snap_server_ms", 0L),
                prefs.getLong("snap_elapsed", 0L)
        );
    }
    /**
     * Clamps the level to 1–10 and maps it linearly onto 0–100. Level 1 gives 0, level 5 gives
     * round(44.4) = 44, and level 10 gives 100.
     */
    public static int sliderFromLevel(int level) {
        return Math.round((Math.max(1, Math.min(10, level)) - 1) * 100.0f / 9.0f);
    }
    public final void setAnimationDuration(int level) {
        ensureDurationDefault();
        this.prefs.edit().putInt("cook_charging_animation_duration", sliderFromLevel(level)).apply();
    }
    /**
     * Inverse of sliderFromLevel. The slider is clamped to 0–100 and round(slider × 9 / 100) + 1
     * is taken. For example, 44 gives round(3.96) + 1 = 5, so a level round-trips unchanged.
     */
    public final int getAnimationDuration() {
        ensureDurationDefault();
        int defaultSlider = sliderFromLevel(5);
        int slider = this.prefs.getInt("cook_charging_animation_duration", defaultSlider);
        int clampedSlider = Math.max(0, Math.min(100, slider));
        return Math.max(1, Math.min(10, Math.round((clampedSlider * 9.0f) / 100.0f) + 1));
    }

    /**
     * Returns values[index] when the index is in range. A negative or too-large index gives
     * defaultValue, which is how unknown stored ordinals are tolerated.
     */
    public static Object valueOrDefault(Object[] values, int index, Enum defaultValue) {
        if (index >= 0 && index < values.length) {
            return values[index];
        }
        return defaultValue;
    }
    /**
     * Falls back to PERCENT when there is no battery data, or when the reading the requested type
     * needs is missing. Ordinal 1 needs remainingCapacity > 0, ordinal 2 needs temperature ≠
     * Integer.MIN_VALUE, and ordinal 4 needs a non-NaN voltage. Any other ordinal is returned as
     * given.
     */
    public static FieldType resolveUnit(FieldType type, BatterySnapshot battery) {
        FieldType percent = FieldType.PERCENT;
        if (battery == null) {
            return percent;
        }
        int ordinal = type.ordinal();
        if (ordinal != 1) {
            if (ordinal != 2) {
                if (ordinal == 4 && Float.isNaN(battery.voltage)) {
                    return percent;
                }
            } else if (battery.temperature == Integer.MIN_VALUE) {
                return percent;
            }
        } else if (battery.remainingCapacity <= 0) {
            return percent;
        }
        return type;
    }


}
