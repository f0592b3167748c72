/*
 * Decides whether a membership prompt may appear in the island and builds its text from stored
 * billing offers. The static builders turn trigger codes and offer amounts into PromptContent,
 * canShowPrompt checks the screen, the island and every layout slot, and schedule hands content to
 * the screen owner's expiry slot. The handler, the pending task fields and the returned handle are
 * shared with close, which cancels whatever is still waiting.
 */
package app.notch;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import java.util.EnumSet;
import java.util.TimeZone;

public final class MembershipPromptController implements AutoCloseable {

    /**
     * Every layout slot canShowPrompt inspects; a visible one among them blocks the prompt.
     */
    public static final EnumSet ALL_TYPES = EnumSet.of(
            NotchLayoutType.INCOMING_SYSTEM_CALL,
            NotchLayoutType.INCOMING_OTHER_CALL,
            NotchLayoutType.ONGOING_SYSTEM_CALL,
            NotchLayoutType.ONGOING_OTHER_CALL,
            NotchLayoutType.SCREEN_RECORDING,
            NotchLayoutType.VOICE_RECORDING,
            NotchLayoutType.MAP,
            NotchLayoutType.ALARM,
            NotchLayoutType.STOPWATCH,
            NotchLayoutType.TIMER,
            NotchLayoutType.DOWNLOAD_UPLOAD,
            NotchLayoutType.NOTIFICATION,
            NotchLayoutType.NOTIFICATION_RETURN,
            NotchLayoutType.MUSIC_RETURN,
            NotchLayoutType.FACE_UNLOCK_ANIMATION,
            NotchLayoutType.SCREEN_LOCK,
            NotchLayoutType.BLUETOOTH,
            NotchLayoutType.CRICKET_SCORE,
            NotchLayoutType.FOOTBALL_SCORE,
            NotchLayoutType.FLASHLIGHT,
            NotchLayoutType.HOTSPOT,
            NotchLayoutType.CAMERA_INDICATOR,
            NotchLayoutType.MICROPHONE_INDICATOR);
    /**
     * Slots that canShowPrompt skips when requireUserVisible is true.
     */
    public static final EnumSet NOTIFICATION_TYPES = EnumSet.of(
            NotchLayoutType.NOTIFICATION,
            NotchLayoutType.NOTIFICATION_RETURN,
            NotchLayoutType.MUSIC_RETURN);

    public final NativeScene island;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public DelayedRunnable pendingTask;
    public DispatchTask3 pendingRunnable;
    public CancelAction3 pendingHandle;
    public String lastKey;
    public long lastTime;
    public boolean closed;

    public MembershipPromptController(NativeScene island) {
        this.island = island;
    }

    /**
     * True if the boolean flag is set or the stored product id is "lifetime"; missing keys default
     * to false and "", so nothing stored reads as not lifetime.
     */
    public static boolean isLifetimeMember(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("cook_online_membership", Context.MODE_PRIVATE);
        return prefs.getBoolean("lifetime", false)
                || "lifetime".equals(prefs.getString("product_id", ""));
    }

    /**
     * Trigger 2 builds a trial-ending prompt with type code 9 from the lifetime offer amounts and
     * the remaining trial. Every other trigger builds an expiry prompt with code 11, and both pass
     * the trigger through.
     */
    public static PromptContent buildExpiryPrompt(int trigger, ProductInfo info, BillingPrefs prefs, long now) {
        if (trigger == 2) {
            long trialRemaining = info.trialRemaining(now);
            String priceDetail = MembershipTexts.buildRemainingText(
                    prefs.getOfferAmount("lifetime", false, now),
                    prefs.getOfferAmount("lifetime", true, now), trialRemaining);
            return new PromptContent("试用优惠快结束", priceDetail, "查看套餐", "不再提醒",
                    9, trigger, true);
        }
        boolean isRenewal = "renewal".equals(prefs.getOfferType(info.productId));
        // Each amount stays 0 unless its offer type matches. The original price needs a renewal
        // offer on the current product, and the year upgrade needs the current product to be
        // "month" with a year "upgrade" offer. For example, product "year" always gives
        // yearUpgrade 0.
        int originalPrice = isRenewal ? prefs.getOfferAmount(info.productId, false, now) : 0;
        int yearUpgrade = "month".equals(info.productId)
                && "upgrade".equals(prefs.getOfferType("year"))
                ? prefs.getOfferAmount("year", false, now) : 0;
        int lifetimeUpgrade = "upgrade".equals(prefs.getOfferType("lifetime"))
                ? prefs.getOfferAmount("lifetime", false, now) : 0;
        // Price details are computed against info.serverNowMs(now), not against the raw elapsed
        // time.
        long serverNow = info.serverNowMs(now);
        String priceDetail = MembershipTexts.buildPriceDetail(info.productId, info.expiresMs, serverNow,
                originalPrice, yearUpgrade, lifetimeUpgrade);
        return new PromptContent("会员快到期了", priceDetail, "查看套餐", "不再提醒",
                11, trigger, true);
    }

    public static PromptContent buildMembershipPrompt(Context context) {
        BillingPrefs prefs = new BillingPrefs(context, 0);
        // Elapsed realtime is the same clock the offer amounts are read with.
        long now = SystemClock.elapsedRealtime();
        boolean available = prefs.isEnabled();
        int trigger = ProactiveOffer.statusOf(prefs.loadSnapshot());
        TimeZone timeZone = MembershipTexts.SHANGHAI_TIME_ZONE;
        // Triggers 5 and 6 get their own titles; any other value, including 0, gets the
        // not-activated title.
        String title = trigger == 5 ? "试用已结束"
                : trigger == 6 ? "会员已到期"
                : "会员未开通";

        int lifetimeAmount = prefs.getOfferAmount("lifetime", false, now);
        int yearAmount = prefs.getOfferAmount("year", false, now);

        String reason;
        // Example: lifetime 0 and year above 0 gives only the year part with no separator; both
        // above 0 joins them with " · "; both 0 falls back to the price hint. When billing is
        // disabled the reason is empty.
        if (available) {
            StringBuilder text = new StringBuilder();
            if (lifetimeAmount > 0) {
                text.append("永久 ").append(MembershipTexts.formatPrice(lifetimeAmount));
            }
            if (yearAmount > 0) {
                if (text.length() > 0) {
                    text.append(" · ");
                }
                text.append("年度 ").append(MembershipTexts.formatPrice(yearAmount));
            }
            reason = text.length() > 0 ? "现在开通\n" + text : "点下方查看当前价格";
        } else {
            reason = "";
        }
        String actionText = available ? "查看套餐" : "查看会员";
        // No secondary button, type code 10 and trigger 0, whatever trigger was computed above.
        return new PromptContent(title, reason, actionText, null,
                10, 0, true);
    }

    public final boolean canShowPrompt(Context context, boolean requireUserVisible) {
        PowerManager powerManager = context.getSystemService(PowerManager.class);
        KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
        // Checks run in order: screen on and unlocked, island windows and mode, then every slot,
        // then the music and label checks; the first failure returns false.
        if (powerManager == null || !powerManager.isInteractive()
                || keyguardManager == null || keyguardManager.isKeyguardLocked()) {
            return false;
        }
        if (!island.config.areWindowsAttached() || !island.config.isModeAllowed(false) || island.config.isNotchHidden()
                || island.restricted || !island.state.isExpandedHidden()) {
            return false;
        }
        // Any visible slot blocks the prompt; notification slots are ignored when the user is watching.
        for (NotchLayoutType type : (Iterable<NotchLayoutType>) ALL_TYPES) {
            // Bluetooth is also skipped in this case while the island state is suspended.
            if (requireUserVisible && (NOTIFICATION_TYPES.contains(type)
                    || (type == NotchLayoutType.BLUETOOTH && island.state.suspended))) {
                continue;
            }
            // 0 is View.VISIBLE.
            if (island.state.smallSlot(type).visibility == 0) {
                return false;
            }
        }
        // Without a watching user, playing music or any current label on NativeScene also blocks
        // the prompt.
        if (!requireUserVisible) {
            AudioManager audioManager = context.getSystemService(AudioManager.class);
            if (audioManager != null && audioManager.isMusicActive()) {
                return false;
            }
            if (NativeScene.currentLabel != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void close() {
        // closed is set before the callbacks are removed.
        closed = true;
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        pendingRunnable = null;
        pendingTask = null;
        CancelAction3 handle = pendingHandle;
        // The field is cleared before cancel() runs, so it is already null during the cancel.
        pendingHandle = null;
        if (handle != null) {
            handle.cancel();
        }
    }

    public final void schedule(PromptContent content, SwitchTask onExpand, boolean requireUserVisible) {
        final MusicController owner = island.screenOwner;

        NegatedFlagSupplier supplier = new NegatedFlagSupplier(this, 1);
        ExpiryCallback callback = new ExpiryCallback(this, onExpand, content, requireUserVisible);
        // getClass() throws a NullPointerException if screenOwner is null, before any state is
        // changed.
        owner.getClass();
        owner.activeSet = content;
        // The returned handle is kept so close can cancel the scheduled prompt.
        pendingHandle = (CancelAction3) ((NoticePanel) owner.expirySlot).scheduleUnconditional(supplier, callback);
    }
}
