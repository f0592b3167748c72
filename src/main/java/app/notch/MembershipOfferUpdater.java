/*
 * Fetches membership offers and keeps the payment dialog's plan rows and promotion countdown up to
 * date, with the mode choosing the job. Mode 0 makes the request and hands its outcome to the UI
 * thread, either as a TaskRunnable4 carrying the offers or as a mode 1 instance. Mode 1 marks all
 * three plans as unavailable. Any other mode redraws the countdown and reposts itself on the
 * dialog's decor view until the dialog stops showing or has no window.
 */
package app.notch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONObject;

public final class MembershipOfferUpdater implements Runnable {
    /**
     * 0 fetches the offers, 1 shows the failure state, and any other value runs the countdown
     * ticker.
     */
    public final int mode;
    public final Dialog dialog;
    public final Activity activity;

    public MembershipOfferUpdater(Activity activity, Dialog dialog, int i) {
        this.mode = i;
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Shorthand for the failure-state updater that mode 0 posts when the fetch fails or returns no
     * offers.
     */
    public MembershipOfferUpdater(Activity activity, Dialog dialog) {
        this.mode = 1;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                Dialog dialog = this.dialog;
                Activity activity = this.activity;
                try {
                    // Every outcome of this request is posted back with runOnUiThread. The
                    // response updates the cached membership status before the offers are read
                    // from it.
                    JSONObject response = AppSupport.requestWithSession(activity, "GET", "/api/v1/app/membership", null);
                    AvatarCache.applyMembershipStatus(activity, response);
                    JSONObject offers = response.optJSONObject("offers");
                    // A response without an offers object is treated the same as a failed request.
                    if (offers == null) {
                        activity.runOnUiThread(new MembershipOfferUpdater(activity, dialog));
                        return;
                    } else {
                        activity.runOnUiThread(new TaskRunnable4(this, 24, offers));
                        return;
                    }
                } catch (Exception e) {
                    activity.runOnUiThread(new MembershipOfferUpdater(activity, dialog));
                    return;
                }
            case 1:
                // The dialog may have been dismissed while the request was running, so its views
                // are only touched while it is still showing.
                if (this.dialog.isShowing()) {
                    for (String str : new String[]{"month", "year", "lifetime"}) {
                        TextView textView;
                        // Each view id is resolved at run time from a name built from a fixed
                        // prefix, the plan suffix and a role (Row, Offer, Price or Original). A
                        // name with no matching view yields null, and that view is skipped.
                        View findViewById = this.dialog.findViewById(PaymentDialog.resolveId(this.activity, "cookOnline" + PaymentDialog.planSuffix(str) + "Row"));
                        textView = (TextView) this.dialog.findViewById(PaymentDialog.resolveId(this.activity, "cookOnline" + PaymentDialog.planSuffix(str) + "Offer"));
                        TextView textView2 = (TextView) this.dialog.findViewById(PaymentDialog.resolveId(this.activity, "cookOnline" + PaymentDialog.planSuffix(str) + "Price"));
                        TextView textView3 = (TextView) this.dialog.findViewById(PaymentDialog.resolveId(this.activity, "cookOnline" + PaymentDialog.planSuffix(str) + "Original"));
                        if (findViewById != null) {
                            // The row is disabled and dimmed to 45% opacity.
                            findViewById.setEnabled(false);
                            findViewById.setAlpha(0.45f);
                        }
                        if (textView != null) {
                            // The offer text says the price could not be fetched and asks the user
                            // to retry later. The price shows a dash, and the original price is
                            // hidden (visibility 8 is GONE).
                            textView.setText("价格获取失败，请稍后重试");
                        }
                        if (textView2 != null) {
                            textView2.setText("—");
                        }
                        if (textView3 != null) {
                            textView3.setVisibility(8);
                        }
                    }
                    return;
                }
                return;
            default:
                // Ticking stops by itself once the dialog is no longer showing, because the repost
                // below is then skipped.
                if (this.dialog.isShowing()) {
                    Context context = this.activity;
                    if (context != null) {
                        TextView countdown = (TextView) this.dialog.findViewById(PaymentDialog.resolveId(context, "cookOnlinePromotionCountdown"));
                        if (countdown != null) {
                            // Remaining promotion time in milliseconds; zero or less hides the
                            // countdown view.
                            long promotionRemaining = AvatarCache.getPromotionRemainingMs(context);
                            long years = 0L;
                            if (promotionRemaining <= 0) {
                                countdown.setVisibility(8);
                            } else {
                                countdown.setVisibility(0);
                                // The prefix text means "promotion countdown".
                                StringBuilder stringBuilder = new StringBuilder("优惠倒计时  ");
                                long remaining = Math.max(0L, AvatarCache.getPromotionRemainingMs(context));
                                SharedPreferences preferences = context.getApplicationContext()
                                        .getSharedPreferences("cook_online_membership", 0);
                                String formatted;
                                // The mode and product id are read from the cook_online_membership
                                // preferences. Any mode other than member, including a missing
                                // one, uses the plain hours clock instead.
                                if ("member".equals(preferences.getString("promotion_mode", ""))) {
                                    // Member promotions list years (yearly offers only), months and days before the clock
                                    String productId = preferences.getString("promotion_product_id", "");
                                    long rest = Math.max(0L, remaining);
                                    if ("year".equals(productId)) {
                                        // A year here is 365 days (31,536,000,000 ms) and a month
                                        // is 30 days. Years are split off only for the year
                                        // product; other member products fold them into the month
                                        // count. For example, 400 days on the year product shows 1
                                        // year, 1 month and 5 days, while the same time on another
                                        // product shows 13 months and 10 days.
                                        years = rest / 31536000000L;
                                    }
                                    if (years > 0L) {
                                        rest %= 31536000000L;
                                    }
                                    long months = rest / 2592000000L;
                                    long monthRest = rest % 2592000000L;
                                    long days = monthRest / 86400000L;
                                    long dayRest = monthRest % 86400000L;
                                    long hours = dayRest / 3600000L;
                                    long minutes = dayRest % 3600000L / 60000L;
                                    long seconds = dayRest % 60000L / 1000L;
                                    long millis = dayRest % 1000L;
                                    StringBuilder prefix = new StringBuilder();
                                    if (years > 0L) {
                                        prefix.append(years);
                                        prefix.append("年 ");
                                    }
                                    if (months > 0L) {
                                        prefix.append(months);
                                        prefix.append("月 ");
                                    }
                                    // The day count is always shown when nothing precedes it, so a
                                    // short remainder still reads as 0 days before the clock.
                                    if (days > 0L || prefix.length() == 0) {
                                        prefix.append(days);
                                        prefix.append("天 ");
                                    }
                                    // The clock covers only the part below one day. For example,
                                    // 3,723,456 ms formats as 01:02:03.456, and Locale.US keeps
                                    // the digits ASCII.
                                    formatted = prefix + String.format(Locale.US, "%02d:%02d:%02d.%03d", Long.valueOf(hours),
                                            Long.valueOf(minutes), Long.valueOf(seconds), Long.valueOf(millis));
                                } else {
                                    // Outside member mode the hours are not wrapped into days, so
                                    // 50 hours left reads 50:00:00.000.
                                    long hours = remaining / 3600000L;
                                    long minutes = remaining % 3600000L / 60000L;
                                    long seconds = remaining % 60000L / 1000L;
                                    long millis = remaining % 1000L;
                                    formatted = String.format(Locale.US, "%02d:%02d:%02d.%03d", hours, minutes, seconds, millis);
                                }
                                countdown.setText(stringBuilder.append(formatted).toString());
                            }
                        }
                    }
                    Window window = this.dialog.getWindow();
                    if (window != null) {
                        // The updater reposts itself every 43 ms so the millisecond field keeps
                        // moving. When the dialog has no window, no further tick is scheduled.
                        window.getDecorView().postDelayed(this, 43);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
