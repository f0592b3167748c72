/*
 * Builds the heading, description and button text of the membership banners in an activity from
 * the member's state and stored billing offers. An update first prunes dead activities from the
 * shared view cache. It then uses the cached banner roots, or falls back to the activity's own
 * banner layout, and computes one set of texts at most. That set is written to every root that has
 * the expected text views. Lifetime members get a thank-you text; otherwise the stored promotion
 * mode, remaining promotion time and offer prices choose between trial, event, renewal, win-back
 * and plain activation texts.
 */
package app.notch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView;
import com.telrevia.cook.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

/**
 * Fills in the banner texts for an activity. Cached views hold their activity, so entries of
 * finishing or destroyed activities are dropped at the next update.
 */
public abstract class MembershipBannerUpdater {
    /**
     * Weak keys let a collected activity drop out by itself; this class only reads and prunes the
     * map and never adds to it.
     */
    public static final WeakHashMap<Activity, List<View>> cache = new WeakHashMap<>();

    public static void updateTreatUsBanners(Activity activity) {
        // Removing through the iterator avoids a ConcurrentModificationException while the key set
        // is walked.
        for (Iterator<Activity> it = cache.keySet().iterator(); it.hasNext(); ) {
            Activity cached = it.next();
            if (cached == null || cached.isFinishing() || cached.isDestroyed()) {
                it.remove();
            }
        }
        // Pruning runs before this check, so even a call with a null or dead activity clears stale
        // entries.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        List<View> banners = cache.get(activity);
        // An empty or missing cache entry falls back to the activity's own banner view; if that is
        // absent too, the list is empty and nothing is written.
        if (banners == null || banners.isEmpty()) {
            View fallback = activity.findViewById(R.id.layoutTreatUs);
            banners = fallback != null ? Collections.singletonList(fallback) : Collections.<View>emptyList();
        }

        // Filled lazily on the first root that has at least one target text view and reused for
        // the rest. Preferences and billing data are therefore read at most once per call, and not
        // at all when no root qualifies.
        CallInfo info = null;
        for (View root : banners) {
            TextView heading = findTextViewSafely(root, R.id.txt_Treat_Heading);
            TextView description = findTextViewSafely(root, R.id.txt_Treat_Des);
            TextView action = findTextViewSafely(root, R.id.cookRewardHomeButtonText);
            if (heading == null && description == null && action == null) {
                continue;
            }
            if (info == null) {
                CookRewardState state = new CookRewardState();
                // The defaults describe the plain activation case: type 6, no remaining time (-1)
                // and no product id.
                state.type = 6;
                state.remainingMs = -1L;
                state.productId = "";
                if (AvatarCache.isLifetimeMember(activity)) {
                    state.type = 1;
                } else {
                    SharedPreferences prefs = activity.getApplicationContext()
                            .getSharedPreferences("cook_online_membership", 0);
                    String promotionMode = prefs.getString("promotion_mode", "");
                    long remaining = AvatarCache.getPromotionRemainingMs(activity);
                    BillingPrefs billing = new BillingPrefs(activity, 0);
                    long now = SystemClock.elapsedRealtime();
                    state.lifetimePrice = billing.getOfferAmount("lifetime", false, now);
                    state.lifetimeAfterTrialPrice = billing.getOfferAmount("lifetime", true, now);
                    state.yearPrice = billing.getOfferAmount("year", false, now);
                    // Before membership data has loaded, a promotion mode counts as active even
                    // with no remaining time, so its text shows instead of the fallback.
                    boolean promotionActive = remaining > 0L || !AvatarCache.membershipLoaded;
                    if ("trial".equals(promotionMode) && promotionActive) {
                        state.type = 2;
                    } else if ("activity".equals(promotionMode) && promotionActive) {
                        state.type = 3;
                    } else if ("member".equals(promotionMode) && promotionActive) {
                        state.type = 4;
                        state.productId = prefs.getString("promotion_product_id", "");
                        if ("renewal".equals(billing.getOfferType(state.productId))) {
                            state.renewalPrice = billing.getOfferAmount(state.productId, false, now);
                        }
                    } else {
                        // Without an active promotion, only proactive-offer status 6 selects the
                        // win-back type 5; every other status keeps type 6.
                        int proactiveStatus = ProactiveOffer.statusOf(billing.loadSnapshot());
                        if (proactiveStatus == 6) {
                            state.type = 5;
                            String[] periods = BillingPrefs.PERIODS;
                            // Zero means no discount was found. Only the first three periods are
                            // scanned, and only those whose offer key stores winback_discount are
                            // priced; the smallest positive price wins, so prices 3000, 0 and 1800
                            // give 1800.
                            int cheapest = 0;
                            for (int i = 0; i < 3; i++) {
                                String productId = periods[i];
                                String key = StringFormatter.buildOfferKey("offer_", productId, "_offer");
                                if ("winback_discount".equals(billing.prefs.getString(key, ""))) {
                                    int price = billing.getOfferAmount(productId, false, now);
                                    if (price > 0 && (cheapest == 0 || price < cheapest)) {
                                        cheapest = price;
                                    }
                                }
                            }
                            state.winbackDiscount = cheapest;
                        } else {
                            state.type = 6;
                        }
                    }
                    // Non-positive remaining time becomes -1, so the text cases below only need to
                    // test remaining > 0.
                    state.remainingMs = remaining > 0L ? remaining : -1L;
                }
                switch (ResourceUtils.toZeroBased(state.type)) {
                    case 0:
                        info = new CallInfo("制作不易，感谢支持！💖",
                                "永久会员 · 欢迎打赏支持作者",
                                "打赏");
                        break;
                    case 1: {
                        long remaining = state.remainingMs;
                        String time = remaining > 0L ? "试用优惠 · 剩 ".concat(CallLabels.formatDuration(remaining)) : "试用优惠";
                        // Both prices show only when the lifetime price is positive and the
                        // after-trial price is higher, e.g. 1800 with 3000 after trial; otherwise
                        // a generic line is used.
                        String lifetime = state.lifetimePrice > 0
                                && state.lifetimeAfterTrialPrice > state.lifetimePrice
                                ? "永久 " + MembershipTexts.formatPrice(state.lifetimePrice)
                                + "（试用后 " + MembershipTexts.formatPrice(state.lifetimeAfterTrialPrice) + "）"
                                : "试用期内开通享优惠价";
                        info = new CallInfo(time, lifetime, "立即开通");
                        break;
                    }
                    case 2: {
                        long remaining = state.remainingMs;
                        String dynamic;
                        if (remaining > 0L) {
                            String dynamicTime;
                            // Under a day the duration formatter is used. From one day on, the
                            // text is days plus the hours and minutes of the remainder: 90,000,000
                            // ms gives 1 day and 60 minutes, shown as 1天 01:00.
                            if (remaining < 86400000L) {
                                dynamicTime = CallLabels.formatDuration(remaining);
                            } else {
                                long minutesOfDay = remaining % 86400000L / 60000L;
                                dynamicTime = String.format(Locale.US, "%d天 %02d:%02d",
                                        remaining / 86400000L, minutesOfDay / 60L, minutesOfDay % 60L);
                            }
                            dynamic = "节日优惠 · 剩 ".concat(dynamicTime);
                        } else {
                            dynamic = "节日优惠";
                        }
                        info = new CallInfo(dynamic,
                                CallLabels.formatLifetimeLabel(state, "活动期间开通享优惠价"),
                                "查看优惠");
                        break;
                    }
                    case 3: {
                        String plan = MembershipTexts.getPlanName(state.productId);
                        long remaining = state.remainingMs;
                        if (remaining > 0L) {
                            if (remaining >= 86400000L) {
                                // Rounds up to whole days: 86,400,001 ms gives 2 days, and exactly
                                // 172,800,000 ms also gives 2; the max guards the subtraction
                                // against values below 1.
                                long days = (Math.max(1L, state.remainingMs) - 1L) / 86400000L + 1L;
                                plan = StringFormatter.newBuilder(plan, " · 剩 ").append(days).append(" 天").toString();
                            } else {
                                plan = StringFormatter.newBuilder(plan, " · 剩 ").append(CallLabels.formatDuration(state.remainingMs)).toString();
                            }
                        }
                        // renewalPrice is set only in the member-promotion path when the product's
                        // offer type is renewal, so every other path shows the line without a
                        // price.
                        String renewal = state.renewalPrice > 0
                                ? "到期前续费 " + MembershipTexts.formatPrice(state.renewalPrice) + "，不浪费剩余天数"
                                : "到期前续费不浪费剩余天数";
                        info = new CallInfo(plan, renewal, "续费");
                        break;
                    }
                    case 4:
                        // The win-back price is the cheapest one found above; without it, the
                        // lifetime label with its fallback text is shown.
                        info = new CallInfo("会员已到期",
                                state.winbackDiscount > 0
                                        ? "7 天内回归价 " + MembershipTexts.formatPrice(state.winbackDiscount) + " 起"
                                        : CallLabels.formatLifetimeLabel(state, "点击查看当前价格"),
                                "续费");
                        break;
                    default:
                        info = new CallInfo("开通超级岛 VIP",
                                CallLabels.formatLifetimeLabel(state, "点击查看当前价格"),
                                "激活");
                        break;
                }
            }

            // info is non-null here because any root reaching this point passed the skip check and
            // filled it. Text is set only when it differs, so unchanged banners are left
            // untouched.
            String title = info.title;
            if (heading != null && !title.contentEquals(heading.getText())) {
                heading.setText(title);
            }
            String subtitle = info.subtitle;
            if (description != null && !subtitle.contentEquals(description.getText())) {
                description.setText(subtitle);
            }
            String actionText = info.detail;
            if (action != null && !actionText.contentEquals(action.getText())) {
                action.setText(actionText);
            }
        }
    }

    /**
     * Returns the view with this id under root only when it is a TextView, otherwise null, which
     * the caller treats as a missing slot.
     */
    public static TextView findTextViewSafely(View root, int viewId) {
        View view = root.findViewById(viewId);
        if (!(view instanceof TextView)) {
            return null;
        }
        // A MyLanguageTextView gets setResId(0) once; the tag stored under the layoutTreatUs id
        // marks it so later updates skip the call.
        if (view instanceof MyLanguageTextView && view.getTag(R.id.layoutTreatUs) == null) {
            ((MyLanguageTextView) view).setResId(0);
            view.setTag(R.id.layoutTreatUs, Boolean.TRUE);
        }
        return (TextView) view;
    }
}
