/*
 * Drives the membership UI: it derives a status text and color from cached membership preferences
 * and paints them onto home and navigation views, and it builds the online membership purchase
 * dialog. The dialog opens with every tier disabled in a loading state; a background thread then
 * fetches offers and posts them back to the UI thread to enable and label each row, or to show a
 * failure state. A server promotion is cached as remaining milliseconds anchored to
 * SystemClock.elapsedRealtime, and a countdown re-reads that cache every 43 ms while the dialog is
 * showing. Views, layouts and colors are all looked up by resource name at runtime.
 */
package cook.ios27;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cook.compat.CookDeviceProfile;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public final class CookPaymentDialogs {
    /**
     * Preference file behind every read and write here; besides the promotion keys this class
     * writes, it holds membership keys such as membership_status, product_id and lifetime, which
     * this class only reads.
     */
    private static final String PREFS = "cook_online_membership";
    // Set once cacheServerPromotion has run in this process; until then no countdown is shown.
    private static volatile boolean promotionSessionVerified;

    /**
     * Static helpers only; no instances.
     */
    private CookPaymentDialogs() {
    }

    /**
     * Repaints every edition indicator that exists in the activity's current layout, so any view
     * that is absent is skipped.
     */
    public static void updateEditionDecor(final Activity activity) {
        final TextView title = findText(activity, "cookHomeTitleEditionStatus");
        ImageView crown = findImage(activity, "cookHomeEditionCrown");

        // The crown is forced visible and the title's compound drawables are cleared before state
        // is read, so these reset steps run even if no status branch changes them.
        if (crown != null) {
            crown.setVisibility(View.VISIBLE);
        }
        if (title != null) {
            title.setCompoundDrawables(null, null, null, null);
        }

        SharedPreferences prefs = prefs(activity);
        boolean serverSuspended = CookDeviceIdentity.isAccountSuspended(activity);
        boolean onlineAllowed = CookDeviceIdentity.isOnlineMembershipCacheActive(activity);
        String onlineStatus = prefs.getString("membership_status", "");
        boolean legacyPending = prefs.getBoolean("legacy_lifetime_pending", false);
        // A pending legacy lifetime flag counts as legacy right away, before CookLegacyMembership
        // confirms it.
        boolean legacy = legacyPending || CookLegacyMembership.hasLegacy(activity);
        // Trial and active are both ruled out by legacy; active also needs the online cache to be
        // current, but trial only needs the stored status string.
        boolean trial = !legacy && "trial".equals(onlineStatus);
        boolean active = !legacy && onlineAllowed && "active".equals(onlineStatus);
        boolean graceActive = legacy && CookLegacyMembership.isGraceActive(activity);
        String productId = prefs.getString("product_id", "");
        boolean lifetime = prefs.getBoolean("lifetime", false);

        // Text precedence is suspended, then legacy, then active, then trial, then the trial-ended
        // label; a user who is both legacy and suspended sees the suspension text.
        String statusText;
        if (serverSuspended) {
            statusText = "账号已停用";
        } else if (legacy) {
            statusText = CookLegacyMembership.statusText(activity);
        } else if (active) {
            statusText = membershipLabel(productId, lifetime);
        } else if (trial) {
            statusText = trialStatusText(activity);
        } else {
            statusText = "试用结束";
        }

        String statusColorRes;
        // Color is chosen separately from the text: blue for active or a legacy grace period
        // unless suspended, green for trial, red otherwise, including legacy without grace.
        // color() falls back to Color.RED when the named resource is missing.
        if (!serverSuspended && (active || graceActive)) {
            statusColorRes = "cook_status_blue";
        } else if (trial) {
            statusColorRes = "cook_status_trial_green";
        } else {
            statusColorRes = "cook_status_expired_red";
        }
        int statusColor = color(activity, statusColorRes, Color.RED);

        if (title != null) {
            // The title puts the version name on a second line under the status.
            title.setText(statusText + "\nV " + currentVersionName(activity));
            title.setTextColor(statusColor);
        }
        if (crown != null) {
            crown.setAlpha(1.0f);
            crown.setColorFilter(statusColor, PorterDuff.Mode.SRC_IN);
        }
        TextView side = findText(activity, "cookNavEditionStatus");
        if (side != null) {
            side.setText(statusText);
            side.setTextColor(statusColor);
        }
        TextView sideVersion = findText(activity, "viewTxtVersionName");
        if (sideVersion != null) {
            sideVersion.setTextColor(statusColor);
        }
        TextView home = findText(activity, "cookHomeEditionStatus");
        if (home != null) {
            home.setText(statusText);
            home.setTextColor(statusColor);
        }
    }

    /**
     * Returns the trial-ended label once the cached countdown has reached zero, so a stored trial
     * status alone does not keep the trial label alive.
     */
    public static String trialStatusText(Context context) {
        final long remain = remainingPromotionMillis(context);
        if (remain <= 0L) return "试用结束";
        return "试用中  " + formatPromotionCountdown(context, false);
    }

    /**
     * Splits the remaining time into fields; for example 3,723,045 ms gives 1 h, 2 min, 3 s and 45
     * ms, printed as 01:02:03.045 or 01:02:03. Hours are not capped, so 100 or more hours print
     * three digits.
     */
    public static String formatPromotionCountdown(Context context, boolean milliseconds) {
        final long remain = Math.max(0L, remainingPromotionMillis(context));
        final long hours = remain / 3600000L;
        final long minutes = (remain % 3600000L) / 60000L;
        final long seconds = (remain % 60000L) / 1000L;
        final long millis = remain % 1000L;
        if (milliseconds) {
            return String.format(Locale.US, "%02d:%02d:%02d.%03d", hours, minutes, seconds, millis);
        }
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Returns zero until cacheServerPromotion has run in this process, when no promotion mode is
     * stored, or when the anchor is unusable.
     */
    public static long remainingPromotionMillis(Context context) {
        if (!promotionSessionVerified) return 0L;
        final SharedPreferences p = prefs(context);
        if (p.getString("promotion_mode", "").isEmpty()) return 0L;
        final long cachedAt = p.getLong("promotion_elapsed_realtime", 0L);
        final long now = SystemClock.elapsedRealtime();
        // elapsedRealtime counts from boot, so a "now" before the stored anchor means the device
        // restarted since caching and the stored value no longer applies.
        if (cachedAt <= 0L || now < cachedAt) return 0L;
        // Subtracts the time elapsed since caching; for example 10,000 ms stored at anchor 5,000
        // and read at 8,000 leaves 7,000 ms, clamped at zero.
        return Math.max(0L, p.getLong("promotion_remaining_ms", 0L) - (now - cachedAt));
    }

    /**
     * Reduces a membership response to a mode, a subtitle and a remaining duration, and stores
     * them with the current elapsedRealtime as anchor.
     */
    public static void cacheServerPromotion(final Context context, final JSONObject json) {
        if (context == null || json == null) return;
        // Marked before any parsing, so even a response without a promotion lets
        // remainingPromotionMillis read the cache that this call overwrites.
        promotionSessionVerified = true;
        // A server trial needs both active=true and status "trial"; it takes precedence over any
        // pricing activity.
        final boolean serverTrial = json.optBoolean("active", false) && "trial".equals(json.optString("status", ""));
        final String productId = json.optString("productId", "");
        final boolean paidMembership = json.optBoolean("lifetime", false) || "lifetime".equals(productId);
        String mode = "";
        String title = "";
        String endsAt = "";

        if (serverTrial) {
            mode = "trial";
            title = "试用优惠";
            endsAt = json.optString("expiresAt", "");
        } else if (!paidMembership) {
            // Lifetime members get no activity promotion.
            final JSONObject activity = json.optJSONObject("pricingActivity");
            if (activity != null && activity.optBoolean("active", false)) {
                mode = "activity";
                // A still-active month or year buyer gets the upgrade subtitle; everyone else gets
                // the holiday subtitle.
                final boolean stable = json.optBoolean("active", false)
                        && ("month".equals(productId) || "year".equals(productId));
                title = stable ? "升级优惠" : "节日优惠";
                endsAt = activity.optString("endsAt", "");
            }
        }

        // Remaining time is measured between two server timestamps, so the device wall clock plays
        // no part; for example serverTime 10:00:00Z and an end of 10:30:00Z give 1,800,000 ms.
        final long serverNow = parseServerUtc(json.optString("serverTime", ""));
        final long endAt = parseServerUtc(endsAt);
        final long remain = Math.max(0L, endAt - serverNow);
        // A missing or unparsable end time parses to 0, which makes remain 0 and clears the mode,
        // so no countdown is shown.
        if (remain <= 0L) mode = "";
        prefs(context).edit()
                .putString("promotion_mode", mode)
                .putString("promotion_subtitle", title)
                .putLong("promotion_remaining_ms", remain)
                .putLong("promotion_elapsed_realtime", SystemClock.elapsedRealtime())
                .apply();
    }

    /**
     * Fills the two promotion text lines of any view from the cached mode, choosing the activity
     * wording or the trial wording.
     */
    public static void configurePromotionView(final View view, final Context context) {
        if (view == null || context == null) return;
        final String mode = prefs(context).getString("promotion_mode", "");
        final TextView line1 = view.findViewById(id(context, "cookPromotionLine1"));
        final TextView line2 = view.findViewById(id(context, "cookPromotionLine2"));
        if (line1 != null) line1.setText("activity".equals(mode) ? "假日折扣" : "立享折扣");
        if (line2 != null) {
            // The default subtitle is used only when the key has never been written; after any
            // cacheServerPromotion call the stored value, even an empty one, is shown.
            line2.setText(prefs(context).getString("promotion_subtitle", "activity".equals(mode) ? "节日优惠" : "试用优惠"));
        }
    }

    /**
     * Labels the home button support, upgrade or activate, checking permanent membership first.
     */
    public static void updateHomeAction(Activity activity) {
        final TextView text = findText(activity, "cookRewardHomeButtonText");
        if (text == null) return;
        if (isNewPermanent(activity)) text.setText("支持");
        else if (isOnlineTimedActive(activity)) text.setText("升级");
        else text.setText("激活");
    }

    /**
     * Permanent members go to the support screen; everyone else gets the purchase dialog.
     */
    public static void openHomeAction(Activity activity) {
        if (isNewPermanent(activity)) showSupportDialog(activity);
        else showVipDialog(activity);
    }

    /**
     * Returns true when the entry was handled by playing the celebration, so the caller can skip
     * its own handling.
     */
    public static boolean handlePermanentActivationEntry(Activity activity) {
        if (activity != null && isNewPermanent(activity)) {
            CookPaymentSuccess.playConfetti(activity);
            return true;
        }
        return false;
    }

    public static void showVipDialog(Activity activity) {
        showVipDialogAfterWechatVerified(activity);
    }

    /**
     * Permanent members get a notice instead of the purchase dialog.
     */
    static void showVipDialogAfterWechatVerified(Activity activity) {
        if (isNewPermanent(activity)) {
            CookPaymentSuccess.showPermanentVipNotice(activity);
            return;
        }
        final Dialog dialog = createDialog(activity, "dialog_online_membership");
        if (dialog == null) return;
        configureBrandHints(activity, dialog);
        // Click handlers are bound before the dialog shows, but showLoadingOfferState then
        // disables every row until offers arrive.
        bindPayment(activity, dialog, "cookOnlineMonthRow", "month");
        bindPayment(activity, dialog, "cookOnlineYearRow", "year");
        bindPayment(activity, dialog, "cookOnlineLifetimeRow", "lifetime");
        dialog.show();
        // Window sizing and dimming are applied after show, once the dialog has its window.
        fitWindow(dialog);
        showLoadingOfferState(activity, dialog);
        loadOffers(activity, dialog);
        // Started last so its first tick runs with the dialog already showing; if the dialog is
        // not showing the loop stops at once.
        startPromotionCountdown(activity, dialog);
    }

    /**
     * The same online membership dialog, returned so the caller can track it (null when the layout
     * is missing). Offline the offers are not requested, so every tier stays disabled.
     */
    public static Dialog showOnlineMembershipDialog(Activity activity, boolean online) {
        // Unlike showVipDialog, this path has no permanent-member check and always builds the
        // dialog.
        final Dialog dialog = createDialog(activity, "dialog_online_membership");
        if (dialog == null) return null;
        configureBrandHints(activity, dialog);
        bindPayment(activity, dialog, "cookOnlineMonthRow", "month");
        bindPayment(activity, dialog, "cookOnlineYearRow", "year");
        bindPayment(activity, dialog, "cookOnlineLifetimeRow", "lifetime");
        dialog.show();
        fitWindow(dialog);
        showLoadingOfferState(activity, dialog);
        if (online) {
            loadOffers(activity, dialog);
        }
        startPromotionCountdown(activity, dialog);
        return dialog;
    }

    /**
     * Toggles the two hint groups so exactly one is visible, chosen by
     * CookDeviceProfile.isXiaomiFamily().
     */
    private static void configureBrandHints(Activity activity, Dialog dialog) {
        final boolean xiaomi = CookDeviceProfile.isXiaomiFamily();
        final View hints = dialog.findViewById(id(activity, "cookOnlineXiaomiWidgetHints"));
        if (hints != null) hints.setVisibility(xiaomi ? View.VISIBLE : View.GONE);
        bindXiaomiWidgetHint(dialog, activity, "cookOnlineXiaomiWidgetActionHint",
                xiaomi, "新购入小部件私聊作者拿激活码");
        bindXiaomiWidgetHint(dialog, activity, "cookOnlineXiaomiWidgetNamesHint",
                xiaomi, "超级岛 NEXT / X | 超级果 OS");
        bindXiaomiWidgetHint(dialog, activity, "cookOnlineXiaomiWidgetDateHint",
                xiaomi, "（仅限2026年7月以后购入用户）");

        final View nonXiaomi = dialog.findViewById(id(activity, "cookOnlineNonXiaomiSyncHint"));
        if (nonXiaomi != null) {
            nonXiaomi.setVisibility(xiaomi ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Sets text and visibility together; a hint id missing from the layout is silently skipped.
     */
    private static void bindXiaomiWidgetHint(Dialog dialog, Activity activity,
                                            String id, boolean visible, String text) {
        final TextView view = dialog.findViewById(id(activity, id));
        if (view != null) {
            view.setText(text);
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs the first tick immediately on the calling thread, then reschedules itself on the
     * dialog's decor view every 43 ms until the dialog is no longer showing.
     */
    private static void startPromotionCountdown(final Activity activity, final Dialog dialog) {
        new Runnable() {
            @Override
            public void run() {
                if (!dialog.isShowing()) return;
                updateDialogPromotionCountdown(activity, dialog);
                final Window window = dialog.getWindow();
                if (window != null) window.getDecorView().postDelayed(this, 43L);
            }
        }.run();
    }

    /**
     * Hides the countdown view when nothing remains, so an expired or absent promotion removes it
     * during a running countdown.
     */
    public static void updateDialogPromotionCountdown(Activity activity, Dialog dialog) {
        if (activity == null || dialog == null) return;
        final TextView view = dialog.findViewById(id(activity, "cookOnlinePromotionCountdown"));
        if (view == null) return;
        final long remain = remainingPromotionMillis(activity);
        if (remain <= 0L) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setText("优惠倒计时  " + formatPromotionCountdown(activity, true));
    }

    /**
     * Suppressed legacy membership and a pending legacy lifetime both rule out permanent status; a
     * current online cache then decides by product id alone.
     */
    private static boolean isNewPermanent(Activity activity) {
        final SharedPreferences p = prefs(activity);
        if (CookDeviceIdentity.isLegacyMembershipSuppressed(activity)) {
            return false;
        }
        if (p.getBoolean("legacy_lifetime_pending", false)) return false;
        if (CookDeviceIdentity.isOnlineMembershipCacheActive(activity)) {
            return "lifetime".equals(p.getString("product_id", ""));
        }
        // Without a current online cache, it reflectively calls a no-argument method declared on
        // the activity's own runtime class; getDeclaredMethod does not search superclasses, and
        // any failure or non-true result gives false.
        try {
            final Method method = activity.getClass()
                    .getDeclaredMethod("cookIsWechatRewardConfirmedStrict");
            method.setAccessible(true);
            return Boolean.TRUE.equals(method.invoke(activity));
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * True only for a current online cache holding a month or year product, which the home button
     * shows as upgrade.
     */
    private static boolean isOnlineTimedActive(Context context) {
        final SharedPreferences p = prefs(context);
        if (!CookDeviceIdentity.isOnlineMembershipCacheActive(context)) return false;
        final String id = p.getString("product_id", "");
        return "month".equals(id) || "year".equals(id);
    }

    /**
     * Fetches offers on a named worker thread so the network call stays off the UI thread; results
     * are posted back through runOnUiThread.
     */
    private static void loadOffers(final Activity activity, final Dialog dialog) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject response = CookAccountManager.requestWithToken(activity,
                            "GET", "/api/v1/app/membership", null);
                    final JSONObject offers = response.optJSONObject("offers");
                    if (offers == null) {
                        // No offers in the response: show the failure state.
                        showOfferLoadFailure(activity, dialog);
                        return;
                    }
                    // The dialog may have been closed while the request ran, so the update is
                    // skipped if it is no longer showing.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!dialog.isShowing()) return;
                            applyOffer(activity, dialog, offers, "month");
                            applyOffer(activity, dialog, offers, "year");
                            applyOffer(activity, dialog, offers, "lifetime");
                        }
                    });
                } catch (Exception ignored) {
                    showOfferLoadFailure(activity, dialog);
                }
            }
        }, "cook-vip-offers").start();
    }

    /**
     * Rows missing from the layout are skipped; clicking a row dismisses the dialog before payment
     * starts.
     */
    private static void bindPayment(Activity activity, Dialog dialog,
                                    String id, final String tier) {
        final View row = dialog.findViewById(id(activity, id));
        if (row == null) return;
        row.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
                CookOnlineMembership.startPayment(activity, tier);
            }
        });
    }

    /**
     * Row, offer and price views come from tier-derived ids such as cookOnlineYearRow; an offer
     * absent for a tier leaves that row in its loading state.
     */
    private static void applyOffer(Activity activity, Dialog dialog,
                                   JSONObject offers, String tier) {
        final JSONObject offer = offers.optJSONObject(tier);
        if (offer == null) return;
        final View row = dialog.findViewById(id(activity, "cookOnline" + capitalize(tier) + "Row"));
        final TextView offerView = dialog.findViewById(id(activity, "cookOnline" + capitalize(tier) + "Offer"));
        final TextView price = dialog.findViewById(id(activity, "cookOnline" + capitalize(tier) + "Price"));
        // Offers are purchasable unless the server sends allowed=false; disallowed rows are dimmed
        // to 0.45.
        final boolean allowed = offer.optBoolean("allowed", true);
        if (row != null) {
            row.setEnabled(allowed);
            row.setAlpha(allowed ? 1.0f : 0.45f);
        }
        if (!allowed) {
            if (offerView != null) offerView.setText("不可购买");
            if (price != null) price.setText("—");
            return;
        }
        // The row's alpha has already been set to full above, but it is disabled again and keeps
        // its loading texts.
        if (!offer.has("amountCents")) {
            // Without a server price the row stays disabled.
            if (row != null) row.setEnabled(false);
            return;
        }
        final int amount = offer.optInt("amountCents");
        final String purchaseType = offer.optString("purchaseType", "");
        final String offerType = offer.optString("offerType", "");
        final String label;
        // Purchase type picks the label family, and offer type then adds the discount wording; a
        // migration label ignores offerType.
        if ("migration".equals(purchaseType)) {
            label = "迁移升级（仅一次）";
        } else if ("renewal".equals(purchaseType)) {
            label = "activity_discount".equals(offerType) ? "续费特价" : "续费";
        } else if ("upgrade".equals(purchaseType)) {
            label = "activity_discount".equals(offerType) ? "升级特价" : "升级";
        } else {
            label = "activity_discount".equals(offerType) ? "限时特价"
                    : "trial_discount".equals(offerType) ? "试用优惠"
                    : "正常购买";
        }
        if (offerView != null) offerView.setText(label);
        if (price != null) price.setText(formatPrice(amount));
    }

    /**
     * Disables and dims all three rows to 0.65 with placeholder texts, so no purchase can start
     * before server prices arrive.
     */
    private static void showLoadingOfferState(Activity activity, Dialog dialog) {
        for (String tier : new String[]{"month", "year", "lifetime"}) {
            final View row = dialog.findViewById(id(activity, "cookOnline" + capitalize(tier) + "Row"));
            final TextView offer = dialog.findViewById(id(activity, "cookOnline" + capitalize(tier) + "Offer"));
            final TextView price = dialog.findViewById(id(activity, "cookOnline" + capitalize(tier) + "Price"));
            if (row != null) { row.setEnabled(false); row.setAlpha(0.65f); }
            if (offer != null) offer.setText("正在获取服务器价格");
            if (price != null) price.setText("—");
        }
    }

    /**
     * Posts to the UI thread itself, so it can be called directly from the worker thread.
     */
    private static void showOfferLoadFailure(Activity activity, Dialog dialog) {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                if (!dialog.isShowing()) return;
                for (String tier : new String[]{"month", "year", "lifetime"}) {
                    final View row = dialog.findViewById(id(activity, "cookOnline" + capitalize(tier) + "Row"));
                    final TextView offer = dialog.findViewById(id(activity, "cookOnline" + capitalize(tier) + "Offer"));
                    final TextView price = dialog.findViewById(id(activity, "cookOnline" + capitalize(tier) + "Price"));
                    if (row != null) { row.setEnabled(false); row.setAlpha(0.45f); }
                    if (offer != null) offer.setText("价格获取失败，请稍后重试");
                    if (price != null) price.setText("—");
                }
            }
        });
    }

    public static void showSupportDialog(Activity activity) {
        if (activity == null) return;
        activity.startActivity(new Intent(activity, CookSupportActivity.class));
    }

    /**
     * Month and year are checked before the lifetime flag, so a stored month product with
     * lifetime=true still shows the monthly label.
     */
    private static String membershipLabel(String id, boolean lifetime) {
        if ("month".equals(id)) return "月度会员";
        if ("year".equals(id)) return "年度会员";
        if ("lifetime".equals(id) || lifetime) return "永久会员";
        return "VIP会员";
    }

    /**
     * Formats cents as yuan with two decimals; for example 1999 gives ¥19.99 and 500 gives ¥5.00.
     */
    private static String formatPrice(int cents) {
        return String.format(Locale.US, "¥%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    /**
     * Any failure reading the package info falls back to a fixed version string.
     */
    public static String currentVersionName(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .versionName;
        } catch (Exception ignored) {
            return "6.6.6";
        }
    }

    /**
     * Accepts only whole-second UTC timestamps ending in a literal Z; fractional seconds or
     * offsets fail to parse and give 0, as do null and empty strings. A new formatter is built per
     * call because SimpleDateFormat is not thread-safe.
     */
    private static long parseServerUtc(String value) {
        if (value == null || value.isEmpty()) return 0L;
        try {
            final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            final Date date = f.parse(value);
            return date == null ? 0L : date.getTime();
        } catch (Exception ignored) {
            return 0L;
        }
    }

    /**
     * Resolves the layout by name; a result of 0 means no such layout, so a toast is shown and
     * null returned, which every caller checks.
     */
    private static Dialog createDialog(Activity activity, String layoutName) {
        final int layout = activity.getResources().getIdentifier(layoutName, "layout", activity.getPackageName());
        if (layout == 0) {
            Toast.makeText(activity, "页面资源加载失败", Toast.LENGTH_LONG).show();
            return null;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Transparent background lets the layout draw its own shape; full width with content height
     * and 0.82 dim behind.
     */
    private static void fitWindow(Dialog dialog) {
        final Window w = dialog.getWindow();
        if (w == null) return;
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        w.setDimAmount(0.82f);
        w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns null when the id is absent or the view is not a TextView, so callers only need a
     * null check.
     */
    private static TextView findText(Activity a, String n) {
        final View v = a.findViewById(id(a, n));
        return v instanceof TextView ? (TextView) v : null;
    }

    private static ImageView findImage(Activity a, String n) {
        final View v = a.findViewById(id(a, n));
        return v instanceof ImageView ? (ImageView) v : null;
    }

    private static int id(Context c, String n) {
        return c.getResources().getIdentifier(n, "id", c.getPackageName());
    }

    /**
     * Falls back to the given color when no color resource has that name.
     */
    private static int color(Context c, String n, int fallback) {
        final int id = c.getResources().getIdentifier(n, "color", c.getPackageName());
        return id == 0 ? fallback : c.getResources().getColor(id);
    }

    /**
     * Maps a tier to the capitalized part of its view ids; any value other than month or year maps
     * to Lifetime.
     */
    private static String capitalize(String id) {
        if ("month".equals(id)) return "Month";
        if ("year".equals(id)) return "Year";
        return "Lifetime";
    }

    /**
     * Uses the application context so the preferences handle holds no reference to an activity.
     */
    private static SharedPreferences prefs(Context c) {
        return c.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String readAll(InputStream in) throws Exception {
        if (in == null) return "";
        final BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        final StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = r.readLine()) != null) sb.append(line);
        } finally {
            r.close();
        }
        return sb.toString();
    }
}
