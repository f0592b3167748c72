/*
 * Drives the membership purchase UI. It opens the online membership dialog, wires each plan row to
 * a click listener, and fills each row's price and offer label from a JSON offers object. It also
 * repaints the edition status text and colors on the home and navigation screens. Views are looked
 * up by resource name at runtime through resolveId, and every lookup is null-checked, so a missing
 * name only skips that view. Opening the plans page from an intent requires the per-process
 * sessionToken, and the last shown dialog is held weakly so isDialogShowing can decide whether a
 * reminder may appear.
 */
package app.notch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevia.cook.feature.home.MainActivity;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 内购（VIP/会员）对话框相关逻辑。
 */
public abstract class PaymentDialog {

    // 进程内随机令牌：只有带上它的 intent 才会触发打开套餐页。
    public static final String sessionToken = UUID.randomUUID().toString();

    // 当前内购对话框的弱引用，用于判断是否仍在显示。
    public static WeakReference currentDialog = new WeakReference(null);

    /**
     * 把某个套餐的报价写入对话框中对应的行：原价、优惠标签和价格；不可购买时禁用该行。
     */
    public static void bindOfferPrice(Activity activity, Dialog dialog, JSONObject offers, String plan) {
        // A missing key, or a value that is not an object, yields null and leaves the row as it
        // was.
        JSONObject offer = offers.optJSONObject(plan);
        if (offer == null) {
            return;
        }
        // 原价：原价高于现价时显示，否则隐藏。
        TextView originalView = (TextView) dialog.findViewById(resolveId(activity, "cookOnline" + planSuffix(plan) + "Original"));
        if (originalView != null) {
            // The view is hidden first, so an original price from an earlier bind disappears when
            // the new offer has no discount.
            originalView.setVisibility(View.GONE);
            if (offer.optBoolean("allowed", true) && offer.has("amountCents") && offer.has("originalAmountCents")) {
                int amountCents = offer.optInt("amountCents", 0);
                int originalAmountCents = offer.optInt("originalAmountCents", 0);
                // Example: amountCents 1999 with originalAmountCents 2999 shows "原价 ¥29.99"; equal
                // amounts or a zero price keep the view hidden.
                if (amountCents > 0 && originalAmountCents > amountCents) {
                    originalView.setText(String.format(Locale.US, "原价 ¥%d.%02d", originalAmountCents / 100, Math.abs(originalAmountCents % 100)));
                    originalView.setVisibility(View.VISIBLE);
                }
            }
        }
        // All row views share the pattern cookOnline + suffix + part; plan "year" gives
        // cookOnlineYearRow, cookOnlineYearOffer and cookOnlineYearPrice.
        View planRow = dialog.findViewById(resolveId(activity, "cookOnline" + planSuffix(plan) + "Row"));
        TextView tag = (TextView) dialog.findViewById(resolveId(activity, "cookOnline" + planSuffix(plan) + "Offer"));
        TextView priceView = (TextView) dialog.findViewById(resolveId(activity, "cookOnline" + planSuffix(plan) + "Price"));
        boolean allowed = offer.optBoolean("allowed", true);
        if (planRow != null) {
            planRow.setEnabled(allowed);
            // Allowed rows are reset to full opacity and re-enabled, so a row dimmed by an earlier
            // bind becomes usable again.
            planRow.setAlpha(allowed ? 1.0f : 0.45f);
        }
        if (!allowed) {
            if (tag != null) {
                tag.setText("不可购买");
            }
            if (priceView != null) {
                priceView.setText("—");
            }
            return;
        }
        if (!offer.has("amountCents")) {
            // 未设置价格：禁用套餐行。
            if (planRow != null) {
                // Only enabled is cleared here; the alpha set above stays, and the tag and price
                // keep whatever text they had.
                planRow.setEnabled(false);
            }
            return;
        }
        int amountCents = offer.optInt("amountCents");
        String purchaseType = offer.optString("purchaseType", "");
        String offerTag = offer.optString("offerType", "");
        if ("migration".equals(purchaseType) || CookLauncherUtils.isNullOrEmpty(offerTag)) {
            // 迁移订单或没有优惠类型：不可购买。
            if (planRow != null) {
                planRow.setEnabled(false);
                planRow.setAlpha(0.45f);
            }
            if (tag != null) {
                tag.setText("不可购买");
            }
            if (priceView != null) {
                priceView.setText("—");
            }
            return;
        }
        String offerLabel;
        // The label depends on purchaseType first, then offerType. Renewal and upgrade each have a
        // special-price variant, and any other type is a new purchase, so "" with "trial_discount"
        // gives "试用优惠" and an unrecognised offerType gives "正常购买".
        if ("renewal".equals(purchaseType)) {
            offerLabel = "activity_discount".equals(offerTag) ? "续费特价" : "续费";
        } else if (!"upgrade".equals(purchaseType)) {
            offerLabel = "activity_discount".equals(offerTag) ? "限时特价" : "trial_discount".equals(offerTag) ? "试用优惠" : "winback_discount".equals(offerTag) ? "回归优惠" : "正常购买";
        } else {
            offerLabel = "activity_discount".equals(offerTag) ? "升级特价" : "升级";
        }
        if (tag != null) {
            tag.setText(offerLabel);
        }
        if (priceView != null) {
            // Cents split into yuan and a two-digit fraction: 1999 becomes ¥19.99 and 500 becomes
            // ¥5.00.
            priceView.setText(String.format(Locale.US, "¥%d.%02d", amountCents / 100, Math.abs(amountCents % 100)));
        }
    }

    /** 给套餐行绑定点击监听。 */
    public static void bindRowClick(Activity activity, Dialog dialog, String viewName, String plan, int entry) {
        View row = dialog.findViewById(resolveId(activity, viewName));
        if (row == null) {
            return;
        }
        // The listener captures dialog, activity, plan and entry, so the chosen plan and entry
        // point travel with the click.
        row.setOnClickListener(new RowClickListener(dialog, activity, plan, entry));
    }

    /** 套餐 → 视图名后缀。 */
    public static String planSuffix(String plan) {
        // Any plan other than month or year, including null, maps to Lifetime.
        if ("month".equals(plan)) {
            return "Month";
        }
        return "year".equals(plan) ? "Year" : "Lifetime";
    }

    /** 按名字取 id 资源。 */
    public static int resolveId(Context context, String name) {
        // getIdentifier returns 0 when the package has no id of that name.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * 处理打开套餐页的 intent：读取并移除入口 extra，令牌匹配时把对应入口投递到界面上执行；
     * 找不到对应入口时按 15 处理。
     */
    public static void handleOpenPlansIntent(MainActivity activity, Intent intent) {
        try {
            if (intent == null || !intent.hasExtra("cook_open_plans_entry")) {
                return;
            }
            String entry = intent.getStringExtra("cook_open_plans_entry");
            String token = intent.getStringExtra("cook_open_plans_token");
            // Both extras are removed before the token check, so the intent is consumed whether or
            // not it is accepted, and a second call with it stops at hasExtra.
            intent.removeExtra("cook_open_plans_entry");
            intent.removeExtra("cook_open_plans_token");
            // A null token, or one from another process, returns here because sessionToken is
            // generated anew for each process.
            if (!sessionToken.equals(token)) {
                return;
            }
            // The entry name is matched against placementName of each id from copyIdPrefix(15),
            // taking the first match; a null or unknown name keeps 15.
            int entryIndex = 15;
            if (entry != null) {
                for (int candidate : ResourceUtils.copyIdPrefix(15)) {
                    if (EnumNames.placementName(candidate).equals(entry)) {
                        entryIndex = candidate;
                        break;
                    }
                }
            }
            if (entryIndex != 0) {
                // The copy is needed because the lambda can capture only an effectively final
                // value; posting to the decor view runs the launch later on the UI thread.
                int placement = entryIndex;
                activity.getWindow().getDecorView().post(() -> AppHolder.startLaunch(activity, placement));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 按名字取页面内的{@link TextView}，找不到或类型不对时返回 null。
     */
    public static TextView findTextView(Activity activity, String name) {
        View view = activity.findViewById(resolveId(activity, name));
        return view instanceof TextView ? (TextView) view : null;
    }

    /**
     * 显示会员对话框，入口为 0 时按 15 处理。已是永久会员时不弹对话框，
     * 没有购买提醒参数时只给出提示。
     */
    public static void showVipDialog(Activity activity, int entry, AuthorityNode purchaseReminder) {
        if (entry == 0) {
            entry = 15;
        }
        CookLauncherUtils.requireNonNull(activity);
        // With a reminder, a lifetime member sees nothing. Without one, the info dialog appears
        // unless the activity is finishing.
        if (AvatarCache.isLifetimeMember(activity)) {
            if (purchaseReminder != null) {
                return;
            }
            // 已是永久会员：只提示。
            WeakReference activityRef = ActivityDialogs.activityRef;
            if (!activity.isFinishing()) {
                ActivityDialogs.showPlanDialog(activity, "永久VIP会员", "您已经是尊贵的 VIP\n无需再升级", true);
            }
            return;
        }
        // 购买提醒只在没有已显示的对话框时弹出。
        if (purchaseReminder != null && isDialogShowing()) {
            return;
        }
        // The dialog variant depends on current network availability; a null result means nothing
        // was shown, so no state is recorded and no rows are bound.
        Dialog existing = cook.ios27.CookPaymentDialogs.showOnlineMembershipDialog(activity, ContextHelper.isNetworkAvailable(activity));
        if (existing == null) {
            return;
        }
        // Later reminder calls check this reference through isDialogShowing.
        currentDialog = new WeakReference(existing);
        ActivityResources.addDialog(activity, existing);

        if (purchaseReminder != null) {
            TextView titleView = (TextView) existing.findViewById(resolveId(activity, "cookOnlineDialogTitle"));
            if (titleView != null) {
                // first carries the title and second the hint; an empty title keeps the layout's
                // own text.
                String title = (String) purchaseReminder.first;
                if (title != null && !title.isEmpty()) {
                    titleView.setText(title);
                }
            }
            TextView hintView = (TextView) existing.findViewById(resolveId(activity, "cookPurchaseReminderHint"));
            if (hintView != null) {
                String hint = (String) purchaseReminder.second;
                if (!hint.isEmpty()) {
                    hintView.setText(hint);
                    hintView.setVisibility(View.VISIBLE);
                }
            }
            View cancelView = existing.findViewById(resolveId(activity, "cookPurchaseReminderOptOut"));
            if (cancelView != null) {
                cancelView.setVisibility(View.VISIBLE);
                cancelView.setOnClickListener(new ActionClickListener8(purchaseReminder, existing, 2));
            }
        }

        // All three rows get the resolved entry, so an entry of 0 arrives at the listeners as 15.
        bindRowClick(activity, existing, "cookOnlineMonthRow", "month", entry);
        bindRowClick(activity, existing, "cookOnlineYearRow", "year", entry);
        bindRowClick(activity, existing, "cookOnlineLifetimeRow", "lifetime", entry);
        // 在后台线程刷新套餐报价。
        new Thread(new MembershipOfferUpdater(activity, existing, 0), "cook-vip-offers").start();
        // Kind 2 runs synchronously on the calling thread, right after the background kind-0
        // updater starts.
        new MembershipOfferUpdater(activity, existing, 2).run();
    }

    /**
     * 刷新首页与导航栏中的会员状态文字、颜色以及皇冠图标的着色。
     */
    public static void refreshEditionStatus(Activity activity) {
        TextView titleStatus = findTextView(activity, "cookHomeTitleEditionStatus");
        View crownView = activity.findViewById(resolveId(activity, "cookHomeEditionCrown"));
        ImageView crown = crownView instanceof ImageView ? (ImageView) crownView : null;
        if (crown != null) {
            crown.setVisibility(View.VISIBLE);
        }
        if (titleStatus != null) {
            titleStatus.setCompoundDrawables(null, null, null, null);
        }

        // Suspension overrides everything. Otherwise an active status needs isMembershipActive,
        // and a trial status without it reads as ended.
        SharedPreferences pref = activity.getApplicationContext().getSharedPreferences("cook_online_membership", Context.MODE_PRIVATE);
        boolean suspended = DeviceIdentity.isAccountSuspended(activity);
        boolean served = DeviceIdentity.isMembershipActive(activity);
        boolean pendingSync = "trial".equals(pref.getString("membership_status", ""));
        boolean live = served && pendingSync;
        // fresh needs both the active service check and stored status "active"; live needs the
        // service check with status "trial".
        boolean fresh = served && "active".equals(pref.getString("membership_status", ""));
        String productId = pref.getString("product_id", "");
        String status;
        if (suspended) {
            status = "账号已停用";
        } else if (fresh) {
            boolean lifetime = pref.getBoolean("lifetime", false);
            if ("month".equals(productId)) {
                status = "月度会员";
            } else if ("year".equals(productId)) {
                status = "年度会员";
            } else if ("lifetime".equals(productId) || lifetime) {
                status = "永久会员";
            } else {
                status = "限时会员";
            }
        } else if (live) {
            status = "试用中";
        } else if (pendingSync) {
            status = "试用结束";
        } else {
            // With no recorded membership the billing snapshot decides: status code 6 reads as
            // expired, and anything else as never opened.
            BillingPrefs billing = new BillingPrefs(activity, 0);
            status = ProactiveOffer.statusOf(billing.loadSnapshot()) == 6
                    ? "会员已到期"
                    : "会员未开通";
        }
        // The membership label is appended only for an active or trial state on an account that is
        // not suspended.
        if (!suspended && (fresh || live)) {
            status = Preconditions.appendMembershipLabel(activity, status);
        }

        boolean sitePermission = !suspended && fresh;
        // Active maps to blue, trial to green, and suspended, expired or none to red; for example,
        // suspended with status active still gets red.
        String colorName = sitePermission ? "cook_status_blue" : (live ? "cook_status_trial_green" : "cook_status_expired_red");
        int colorRes = activity.getResources().getIdentifier(colorName, "color", activity.getPackageName());
        // A color name missing from resources resolves to 0 and falls back to Color.RED.
        int color = colorRes == 0 ? Color.RED : activity.getResources().getColor(colorRes);

        if (titleStatus != null) {
            String versionName;
            try {
                versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            } catch (Exception packageE) {
                // If the package lookup fails, a fixed version string is shown instead.
                versionName = "7.4.0";
            }
            // The title reads the status, then a newline and "V " followed by the version name.
            titleStatus.setText(StringFormatter.withPrefix(status, "\nV ").append(versionName).toString());
            titleStatus.setTextColor(color);
        }
        if (crown != null) {
            crown.setAlpha(1.0f);
            // SRC_IN replaces the crown's pixels with the status color while keeping its shape.
            crown.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        TextView statusView = findTextView(activity, "cookNavEditionStatus");
        if (statusView != null) {
            statusView.setText(status);
            statusView.setTextColor(color);
        }

        TextView versionView = findTextView(activity, "viewTxtVersionName");
        if (versionView != null) {
            versionView.setTextColor(color);
        }

        TextView homeStatus = findTextView(activity, "cookHomeEditionStatus");
        if (homeStatus != null) {
            homeStatus.setText(status);
            homeStatus.setTextColor(color);
        }
    }

    /**
     * 内购对话框是否正在显示。
     */
    public static boolean isDialogShowing() {
        // get() returns null once the dialog has been collected or when no dialog was ever
        // recorded.
        Dialog dialog = (Dialog) currentDialog.get();
        return dialog != null && dialog.isShowing();
    }
}
