/*
 * Runs one deferred action, chosen by an integer kind, against a target and an argument captured
 * when the instance is built; the instance itself is what gets posted to a handler, thread or
 * executor. Each case casts target and argument to the types that kind expects, so whoever builds
 * the task must pair each kind with matching objects or run throws ClassCastException. Many cases
 * first compare a generation, request id, sequence, liveness or readiness flag held by the target
 * and do nothing on a mismatch, so a task that runs late is dropped instead of applied. Several
 * cases also remove this exact instance from a pending collection on the target before acting,
 * which requires that the same instance was added there when it was scheduled.
 */
package app.notch;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.hardware.SyncFence;
import android.net.Network;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import cook.navigation.CookRootPageHeaderView;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.json.JSONObject;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Every field is final and set only in a constructor, so one instance carries fixed inputs and can
 * be posted or rerun without its captured objects changing.
 */
public final class TaskRunnable4 implements Runnable {
    /**
     * Selects the switch branch in run; values 0 through 28 each have their own case, and any
     * other value falls through to the default window-inset handling.
     */
    public final int kind;
    /**
     * Object the action reads state from or changes; its runtime type depends on kind, for example
     * a menu presenter, a diff task, a network callback or a request scheduler.
     */
    public final Object target;

    /**
     * Second input for the action, such as the Activity, a server JSON response, a Network, an
     * exception or a nested Runnable to execute.
     */
    public final Object argument;

    /**
     * Parameter order is target, kind, argument; both Object parameters accept anything, so a
     * swapped pair compiles and only fails when run casts it.
     */
    public TaskRunnable4(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Stores the same two fields with argument first and kind last; the boolean parameter is not
     * kept, so it has no effect on run.
     */
    public TaskRunnable4(Object argument, Object target, boolean child, int kind) {
        this.kind = kind;
        this.argument = argument;
        this.target = target;
    }

    /**
     * Handles kind 26: the edition status and the banners are refreshed on the activity before the
     * dialog is requested, so the screen behind the dialog already reflects the new membership.
     */
    private void celebrateMembership() {
        Activity activity = (Activity) this.argument;
        PaymentDialog.refreshEditionStatus(activity);
        MembershipBannerUpdater.updateTreatUsBanners(activity);
        // The membership data is reached through the target's state field, so for kind 26 the
        // target must be a DelayedTask5 whose state is a MembershipSyncTask.
        MembershipSyncTask membershipSync = (MembershipSyncTask) ((DelayedTask5) this.target).state;
        String variant = membershipSync.pendingTicket;
        String source = membershipSync.source;
        // Builds the key handed to showPlanDialogOnce: a non-blank source is trimmed and used,
        // otherwise pendingTicket is used, then a colon and ticketToken. Example: source " promo "
        // with token "year" gives "promo:year"; a null or blank source with pendingTicket "v2"
        // gives "v2:year".
        String sourceKey = new StringBuilder().append(source != null && !source.trim().isEmpty() ? source.trim() : variant).append(":").append(membershipSync.ticketToken).toString();
        StringBuilder nStrResourceBuf = new StringBuilder();
        // The plan label follows ticketToken: "month", "year" and "lifetime" each map to their own
        // label, and any other value, null included, falls back to the generic member label;
        // equals is called on the literals, so a null token does not throw.
        ActivityDialogs.showPlanDialogOnce(activity, variant, "celebrated_member_key", sourceKey, "你已解锁 PRO 会员", ResourceUtils.appendTwoStrings(nStrResourceBuf, "month".equals(membershipSync.ticketToken) ? "月度会员" : "year".equals(membershipSync.ticketToken) ? "年度会员" : "lifetime".equals(membershipSync.ticketToken) ? "永久会员" : "会员", "已开通"), true);
    }

    @Override
    public final void run() {
        // Each case returns on its own, so at most one action runs per call.
        switch (this.kind) {
            case 0: {
                // Kind 0 opens an overflow popup whose open was posted earlier by the presenter.
                MenuPresenter menuPresenter = (MenuPresenter) this.target;
                MenuBuilder mMenu = menuPresenter.menu;
                if (mMenu != null) {
                    // Tells the menu's callback that the menu mode changes.
                    mMenu.changeMenuMode();
                }
                View view = (View) menuPresenter.menuView;
                // tryShow is attempted only while the menu view is attached to a window, shown by
                // a non-null window token; otherwise the popup is neither shown nor recorded.
                if (view != null && view.getWindowToken() != null) {
                    OverflowMenuHelper popupMenu = (OverflowMenuHelper) this.argument;
                    // A popup that is already showing is simply recorded; one that is not showing
                    // is recorded only if tryShow reports success, so overflowPopup never points
                    // at a popup that failed to open.
                    if (!popupMenu.isShowing()) {
                        if (popupMenu.tryShow()) {
                            menuPresenter.overflowPopup = popupMenu;
                        }
                    } else {
                        menuPresenter.overflowPopup = popupMenu;
                    }
                }
                // Cleared on every path through this case, so the presenter no longer treats an
                // open request as pending even when nothing was shown.
                menuPresenter.postedOpenRunnable = null;
                return;
            }
            // Kind 1 stores the target as the callbacks' recreatingToken.
            case 1:
                ((RecreationCallbacks) this.argument).recreatingToken = this.target;
                return;
            // Kind 2 detaches the recreation callbacks from the Application so they receive no
            // further lifecycle events.
            case 2:
                ((Application) this.argument).unregisterActivityLifecycleCallbacks((RecreationCallbacks) this.target);
                return;
            // Kind 3 stops an activity through reflection, preferring the three-parameter method
            // that also takes a reason string and using the two-parameter method only when the
            // three-parameter Method is null.
            case 3: {
                try {
                    Method invokeResumeActivity = RecreateHelper.performStopActivity3Params;
                    if (invokeResumeActivity != null) {
                        invokeResumeActivity.invoke(this.argument, this.target, false, "AppCompat recreation");
                        return;
                    } else {
                        // When both Method fields are null this throws NullPointerException, which
                        // lands in the RuntimeException handler below and is swallowed because its
                        // class is not exactly RuntimeException.
                        RecreateHelper.performStopActivity2Params.invoke(this.argument, this.target, false);
                        return;
                    }
                } catch (RuntimeException e) {
                    // Only an exception whose class is exactly RuntimeException and whose message
                    // starts with "Unable to stop" is rethrown; subclasses such as
                    // IllegalStateException, null messages and other messages all end the case
                    // quietly.
                    if (e.getClass() != RuntimeException.class || e.getMessage() == null || !e.getMessage().startsWith("Unable to stop")) {
                        return;
                    } else {
                        throw e;
                    }
                } catch (Throwable e2) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e2);
                    return;
                }
            }
            // Kind 4 applies a finished background diff only when the differ's generation still
            // equals the generation captured with the result; a list submitted meanwhile bumps the
            // generation and this stale result is discarded.
            case 4: {
                DiffTask result = (DiffTask) this.target;
                ListUpdateDiffer differ = result.differ;
                int currentGeneration = differ.generation;
                int resultGeneration = result.generation;
                if (currentGeneration == resultGeneration) {
                    Object newItems = result.newItems;
                    // Both the mutable list and its read-only view are replaced before
                    // dispatching, so any reader of either one during the dispatch gets the new
                    // items.
                    differ.currentList = (List) newItems;
                    differ.readOnlyList = Collections.unmodifiableList((List) newItems);
                    // The diff is replayed into the adapter as batched inserts, removals, moves and
                    // changes; all of them are dispatched before the completion callback runs, so
                    // it never sees a stale adapter.
                    ((DiffUtil.DiffResult) this.argument).dispatchUpdatesTo((RecyclerView.Adapter) differ.updateCallback.target);
                    differ.notifyListenersThenRun(result.onDone);
                }
                return;
            }
            // Kind 5 hands a loaded Typeface to the helper held by the bridge; a bridge whose
            // target is already null drops the font.
            case 5: {
                CookUiHelper cookUiHelper = (CookUiHelper) ((HostBridge) this.argument).target;
                if (cookUiHelper != null) {
                    cookUiHelper.onFontRetrieved((Typeface) this.target);
                }
                return;
            }
            // Kind 6 renders the account screen from a membership response, but only when the
            // task's requestId equals the current counter, so a response to an older request that
            // arrives after a newer one is dropped.
            case 6: {
                AppInfoTask task = (AppInfoTask) this.target;
                if (task.requestId == Membership.requestCounter.get()) {
                    Activity activity = task.activity;
                    if (Membership.isActivityAlive(activity) && Membership.isActivityAlive(activity)) {
                        // The takeover flag is removed from the preferences before the toast is
                        // shown, so the notice appears once per flag set.
                        if (AppSupport.membershipPrefs(activity).getBoolean("device_takeover_notice", false)) {
                            activity.getApplicationContext().getSharedPreferences("cook_online_membership", 0).edit().remove("device_takeover_notice").apply();
                            Toast.makeText(activity, "会员已在另一台设备登录", 1).show();
                        }
                        JSONObject response = (JSONObject) this.argument;
                        JSONObject user = response.optJSONObject("user");
                        JSONObject membership = response.optJSONObject("membership");
                        // A missing user object counts as not linked, and a blank displayName is
                        // replaced by one of two fixed labels chosen by the link state.
                        boolean wechatLinked = user != null && user.optBoolean("wechatLinked", false);
                        boolean isPaid = Membership.isPaidActive(membership);
                        // Lifetime requires an active paid membership whose productId is exactly
                        // "lifetime"; because isPaid is checked first, membership is read here
                        // only when it passed that check.
                        boolean boolIsLifetime = isPaid && "lifetime".equals(membership.optString("productId", ""));
                        String displayName = user == null ? "" : user.optString("displayName", "");
                        if (displayName.trim().isEmpty()) {
                            displayName = wechatLinked ? "微信用户" : "超级岛用户";
                        }
                        String subtitle = wechatLinked ? Preconditions.appendMembershipLabel(activity, Membership.getMembershipLabel(activity, membership)) + " · 微信已绑定" : "登录后同步头像、昵称、会员状态和订单";
                        String primaryActionLabel = isPaid ? "升级会员" : "开通会员";
                        String menuItemId = "cookAccountRow";
                        String blueColorName = "cook_status_blue";
                        // The third action label is empty when unlinked; the loop below hides
                        // index 2 in that case, so the empty text is never visible.
                        String sharedBundleKey = wechatLinked ? "退出登录 / 切换微信" : "";
                        String checkUpdateLabel = "检查更新";
                        String changelogLabel = "更新日志";
                        String[] labels = {primaryActionLabel, "兑换打赏使用额度", sharedBundleKey, checkUpdateLabel, changelogLabel};
                        // Views are found by resource name at runtime, and each lookup is
                        // null-checked so a layout lacking that view is skipped instead of
                        // failing.
                        TextView tvTitle = (TextView) activity.findViewById(activity.getResources().getIdentifier("cookAccountTitle", "id", activity.getPackageName()));
                        TextView tvStatus = (TextView) activity.findViewById(activity.getResources().getIdentifier("cookAccountStatus", "id", activity.getPackageName()));
                        if (tvTitle != null) {
                            tvTitle.setText(wechatLinked ? displayName : "微信登录 / 恢复会员");
                        }
                        if (tvStatus != null) {
                            tvStatus.setText(subtitle);
                            if (wechatLinked) {
                                int blueColorId = activity.getResources().getIdentifier("cook_status_blue", "color", activity.getPackageName());
                                // getIdentifier returns 0 when the color name does not exist, in
                                // which case the status keeps its current text color.
                                if (blueColorId != 0) {
                                    tvStatus.setTextColor(activity.getResources().getColor(blueColorId));
                                }
                            }
                        }
                        Membership.setIconByName(activity, "cookAccountStatusIcon", "icon_account_wechat");
                        ImageView ivStatus = (ImageView) activity.findViewById(activity.getResources().getIdentifier("cookAccountStatusIcon", "id", activity.getPackageName()));
                        if (ivStatus != null) {
                            // This replaces the image that setIconByName put on the same view just
                            // above whenever the view exists.
                            ivStatus.setImageResource(activity.getResources().getIdentifier("icon_wechat_official", "drawable", activity.getPackageName()));
                            String avatar = user == null ? "" : user.optString("avatarUrl", "");
                            // The avatar URL is saved together with the link flag even when it is
                            // empty or the account is unlinked.
                            AvatarCache.saveWechatAvatarUrl(activity, avatar, wechatLinked);
                            if (wechatLinked && !avatar.isEmpty()) {
                                ivStatus.setTag(avatar);
                                // The avatar is fetched on a new named thread, and only when the
                                // account is linked and the URL is non-empty; the URL is put on
                                // the view's tag first.
                                new Thread(new TaskRunner(avatar, activity, ivStatus, 0), "cook-account-avatar").start();
                            }
                        }
                        View vProfile = activity.findViewById(activity.getResources().getIdentifier("cookAccountProfileCard", "id", activity.getPackageName()));
                        if (vProfile != null) {
                            // The profile card responds to taps only while unlinked; once linked,
                            // its listener is set to null and it is marked not clickable.
                            vProfile.setClickable(!wechatLinked);
                            vProfile.setOnClickListener(wechatLinked ? null : new ViewClickDispatcher(activity, 3));
                        }
                        TextView tvMembershipTitle = (TextView) activity.findViewById(activity.getResources().getIdentifier("cookAccountMembershipTitle", "id", activity.getPackageName()));
                        TextView tvMembershipVersion = (TextView) activity.findViewById(activity.getResources().getIdentifier("cookAccountMembershipVersion", "id", activity.getPackageName()));
                        ImageView ivCrown = (ImageView) activity.findViewById(activity.getResources().getIdentifier("cookAccountMembershipCrown", "id", activity.getPackageName()));
                        boolean paidActive = Membership.isPaidActive(membership);
                        boolean lifetimePaid = paidActive && "lifetime".equals(membership.optString("productId", ""));
                        boolean boolHasFreeVip = membership != null && membership.optBoolean("active", false) && "trial".equals(membership.optString("status", "")) && Membership.hasValidLicense(membership);
                        // Color choice: a paid membership uses cook_status_blue; an unpaid one
                        // that is active, has status "trial" and holds a valid license uses the
                        // trial green; anything else uses the expired red. Example: active true,
                        // status "trial", license valid, not paid, gives green.
                        String colorName = !paidActive ? boolHasFreeVip ? "cook_status_trial_green" : "cook_status_expired_red" : blueColorName;
                        int cookStatusTrialGreenColorId = activity.getResources().getIdentifier(colorName, "color", activity.getPackageName());
                        // When the chosen color name is missing, -65536, which is 0xFFFF0000 or
                        // opaque red, is used instead.
                        int cookStatusTrialGreenColor = cookStatusTrialGreenColorId == 0 ? -65536 : activity.getResources().getColor(cookStatusTrialGreenColorId);
                        if (tvMembershipTitle != null) {
                            tvMembershipTitle.setText(Preconditions.appendMembershipLabel(activity, Membership.getMembershipLabel(activity, membership)));
                            tvMembershipTitle.setTextColor(cookStatusTrialGreenColor);
                        }
                        if (tvMembershipVersion != null) {
                            tvMembershipVersion.setText("V " + Membership.getVersionName(activity));
                            tvMembershipVersion.setTextColor(cookStatusTrialGreenColor);
                        }
                        Membership.trimMembershipTitle(activity);
                        if (ivCrown != null) {
                            ivCrown.setAlpha(1.0f);
                            ivCrown.setColorFilter(cookStatusTrialGreenColor, PorterDuff.Mode.SRC_IN);
                        }
                        View card = activity.findViewById(activity.getResources().getIdentifier("cookAccountMembershipCard", "id", activity.getPackageName()));
                        if (card != null) {
                            card.setOnClickListener(new ConfettiClickListener(activity, lifetimePaid));
                        }
                        Membership.setIconByName(activity, "cookAccountIcon0", "cook_account_icon_vip");
                        Membership.setIconByName(activity, "cookAccountIcon1", "cook_account_icon_activation");
                        Membership.setIconByName(activity, "cookAccountIcon2", "cook_account_icon_wechat");
                        Membership.setIconByName(activity, "cookAccountIcon3", "cook_account_icon_update");
                        Membership.setIconByName(activity, "cookAccountIcon4", "cook_account_icon_changelog");
                        // Indices 0 to 4 line up with the five entries of labels and the five
                        // icons set above; index 2 is shown only when linked, and both its text
                        // and its row are hidden otherwise.
                        for (int i = 0; i < 5; i++) {
                            TextView item = (TextView) activity.findViewById(activity.getResources().getIdentifier(IdNames.withIndex(i, "cookAccountAction"), "id", activity.getPackageName()));
                            if (item != null) {
                                View row = activity.findViewById(activity.getResources().getIdentifier(IdNames.withIndex(i, menuItemId), "id", activity.getPackageName()));
                                item.setText(labels[i]);
                                boolean visible = i != 2 || wechatLinked;
                                item.setVisibility(visible ? View.VISIBLE : View.GONE);
                                if (row != null) {
                                    row.setVisibility(visible ? View.VISIBLE : View.GONE);
                                }
                                // One listener serves both the text and its row, so a tap on
                                // either gives the same result; it receives the index along with
                                // the link and lifetime flags it needs for that action.
                                ActionClickListener9 listener = new ActionClickListener9(activity, wechatLinked, boolIsLifetime, i);
                                item.setOnClickListener(listener);
                                if (row != null) {
                                    row.setOnClickListener(listener);
                                }
                            }
                        }
                        View reminderRow = activity.findViewById(activity.getResources().getIdentifier("cookAccountReminderRow", "id", activity.getPackageName()));
                        TextView reminderState = (TextView) activity.findViewById(activity.getResources().getIdentifier("cookAccountReminderState", "id", activity.getPackageName()));
                        if (reminderRow != null && reminderState != null) {
                            // The reminder row is hidden for lifetime members; its state text
                            // shows the preference value at render time, and the listener is given
                            // that same TextView and BillingPrefs.
                            reminderRow.setVisibility(boolIsLifetime ? View.GONE : View.VISIBLE);
                            BillingPrefs billingPrefs = new BillingPrefs(activity, 0);
                            reminderState.setText(billingPrefs.isEnabled() ? "已开启" : "已关闭");
                            reminderRow.setOnClickListener(new ActionClickListener8(reminderState, 1, billingPrefs));
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            // Kind 7 reports an account error while the activity is alive; a suspended account
            // first has its title and status overwritten, and a toast is then shown in every alive
            // case, using the error message or a fixed fallback when it is null.
            case 7: {
                Activity activity = (Activity) this.argument;
                if (Membership.isActivityAlive(activity)) {
                    if (DeviceIdentity.isAccountSuspended(activity)) {
                        TextView title2 = (TextView) activity.findViewById(Membership.getResourceId(activity, "cookAccountTitle", "id"));
                        TextView status2 = (TextView) activity.findViewById(Membership.getResourceId(activity, "cookAccountStatus", "id"));
                        if (title2 != null) {
                            title2.setText("账号已停用");
                        }
                        if (status2 != null) {
                            status2.setText("账号已停用，请联系管理员");
                            int colorId = Membership.getResourceId(activity, "cook_status_expired_red", "color");
                            if (colorId != 0) {
                                status2.setTextColor(activity.getResources().getColor(colorId));
                            }
                        }
                    }
                    // The target must be an Exception for this kind; a different type throws
                    // ClassCastException.
                    Throwable error = (Exception) this.target;
                    String msg = error.getMessage() == null ? "账号服务暂时不可用" : error.getMessage();
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    return;
                }
                return;
            }
            case 8:
                // Registration happens only when the app context is the same object captured in
                // the key, the epoch has not moved since scheduling and no store is cached yet, so
                // a stale or repeated task registers nothing.
                if (PreferenceCache.appContext == ((ScopedKey) this.argument).context && PreferenceCache.contextEpoch.get() == ((ScopedKey) this.argument).timeB && PreferenceCache.cachedSource == null) {
                    ((PreferenceStores) this.target).identityPrefs.registerOnSharedPreferenceChangeListener((PreferenceStores) this.target);
                    ((PreferenceStores) this.target).keyPrefs.registerOnSharedPreferenceChangeListener((PreferenceStores) this.target);
                    ((PreferenceStores) this.target).statePrefs.registerOnSharedPreferenceChangeListener((PreferenceStores) this.target);
                    ((PreferenceStores) this.target).prefs.registerOnSharedPreferenceChangeListener((PreferenceStores) this.target);
                    // Setting the cache makes any later task of this kind fail the null check, so
                    // the four listeners are added once per epoch.
                    PreferenceCache.cachedSource = (PreferenceStores) this.target;
                    return;
                }
                return;
            case 9: {
                // Kind 9 publishes only when the callback's request is still current and the state
                // stored for that Network is this very object, compared with ==, so a state
                // replaced in the meantime does not publish.
                MultiTaskRunnable2 reporter = (MultiTaskRunnable2) this.target;
                NetworkStateCallback callback = (NetworkStateCallback) reporter.first;
                if (callback.owner.isCurrent(callback.requestedAt) && ((NetworkStateCallback) reporter.first).owner.networkStates.get((Network) reporter.third) == (TimerState) this.argument) {
                    ((NetworkStateCallback) reporter.first).owner.publishState();
                    return;
                }
                return;
            }
            case 10: {
                // Kind 10 drops a lost network; presence is reset to 0 only when no networks
                // remain, but the state is published either way.
                NetworkStateCallback callback = (NetworkStateCallback) this.target;
                if (callback.owner.isCurrent(callback.requestedAt)) {
                    callback.owner.networkStates.remove((Network) this.argument);
                    if (callback.owner.networkStates.isEmpty()) {
                        callback.owner.networkPresence = 0;
                    }
                    callback.owner.publishState();
                    return;
                }
                return;
            }
            case 11:
                // Same guard as kind 8 against SettingsHelper's context and generation, but only
                // three preference stores are registered here.
                if (SettingsHelper.appContext == ((WindowKey) this.argument).context && SettingsHelper.generation.get() == ((WindowKey) this.argument).windowStart && SettingsHelper.preferenceStore == null) {
                    ((PreferenceStores) this.target).identityPrefs.registerOnSharedPreferenceChangeListener((PreferenceStores) this.target);
                    ((PreferenceStores) this.target).keyPrefs.registerOnSharedPreferenceChangeListener((PreferenceStores) this.target);
                    ((PreferenceStores) this.target).statePrefs.registerOnSharedPreferenceChangeListener((PreferenceStores) this.target);
                    SettingsHelper.preferenceStore = (PreferenceStores) this.target;
                    return;
                }
                return;
            case 12: {
                MultiTaskRunnable2 reporter = (MultiTaskRunnable2) this.target;
                // Kind 12 shows a payment-session error; when no live activity can be resolved,
                // nothing is shown.
                Activity activity = ActivityDialogs.resolveActivity((Activity) reporter.first);
                if (activity != null) {
                    Throwable error = (Exception) this.argument;
                    String msg = error.getMessage() == null ? "支付会话创建失败" : error.getMessage();
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    return;
                }
                return;
            }
            case 13: {
                // Kind 13 syncs membership and may claim an upgrade trial; it is meant to run off
                // the UI thread since every request here is a blocking network call.
                Context context = (Context) this.target;
                Context context2 = (Context) this.argument;
                try {
                    AppSupport.getSessionToken(context2);
                    // The sequence is taken before the request so applyMembershipIfCurrent can
                    // reject the response if a newer sync began meanwhile; a rejected response
                    // ends the case without claiming.
                    long seq = Preconditions.nextSequence();
                    JSONObject me = AppSupport.requestWithSession(context2, "GET", "/api/v1/app/membership", null);
                    if (!Preconditions.applyMembershipIfCurrent(context, me, seq)) {
                        return;
                    }
                    // A claim is tried when the membership is inactive, has a status other than
                    // "active", has legacyLifetimePending set, or has an empty productId.
                    if (!me.optBoolean("active", false) || !"active".equals(me.optString("status", "")) || me.optBoolean("legacyLifetimePending", false) || me.optString("productId", "").isEmpty()) {
                        SharedPreferences membershipPrefs = context2.getSharedPreferences("cook_online_membership", Context.MODE_PRIVATE);
                        long now = System.currentTimeMillis();
                        // The backoff is stored as an absolute time in milliseconds; while it lies
                        // in the future, no claim is sent.
                        if (membershipPrefs.getLong("upgrade_trial_backoff_until_ms", 0L) > now) {
                            return;
                        }
                        JSONObject claimBodyJson = new JSONObject();
                        String versionName = "";
                        try {
                            // If the package lookup fails, the version name stays "" and the code
                            // stays 0, and the claim is still sent.
                            versionName = context2.getPackageManager().getPackageInfo(context2.getPackageName(), 0).versionName;
                        } catch (Exception ignored) {
                        }
                        claimBodyJson.put("appVersionName", versionName);
                        long versionCode = 0L;
                        try {
                            PackageInfo claimPkgInfo = context2.getPackageManager().getPackageInfo(context2.getPackageName(), 0);
                            // getLongVersionCode exists from API 28; older releases use the int
                            // versionCode field.
                            versionCode = Build.VERSION.SDK_INT >= 28 ? claimPkgInfo.getLongVersionCode() : claimPkgInfo.versionCode;
                        } catch (Exception ignored) {
                        }
                        claimBodyJson.put("appVersionCode", versionCode);
                        String claimRiskUuid = DeviceIdentity.buildFallbackId(context2);
                        // With no fallback id, the body carries trialIdentityUnavailable instead
                        // of an empty trialDeviceId.
                        if (!claimRiskUuid.isEmpty()) {
                            claimBodyJson.put("trialDeviceId", claimRiskUuid);
                        } else {
                            claimBodyJson.put("trialIdentityUnavailable", true);
                        }
                        SharedPreferences trialPref = context2.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE);
                        long trialStartedAt = trialPref.getLong("trial_start_date", -1L);
                        // The default of -1 means no local trial start; a positive value is sent
                        // so the existing trial window can be kept.
                        if (trialStartedAt > 0L) {
                            claimBodyJson.put("legacyTrialStartedAtMs", trialStartedAt).put("preserveLegacyTrialWindow", true);
                        }
                        try {
                            JSONObject claimBody = AppSupport.requestWithSession(context2, "POST", "/api/v1/app/upgrade-trial/claim", claimBodyJson);
                            if (claimBody.optBoolean("granted", false)) {
                                // On a grant the earlier start time is kept, or the current time
                                // is stored when there was none.
                                if (trialStartedAt <= 0L) {
                                    trialStartedAt = System.currentTimeMillis();
                                }
                                trialPref.edit().putLong("trial_start_date", trialStartedAt).apply();
                            }
                        } catch (ApiException e) {
                            // A 429 sets the backoff to now plus 3600000 ms, one hour; other
                            // ApiExceptions return with no backoff, and other exceptions reach the
                            // outer handler.
                            if (e.status == 429) {
                                membershipPrefs.edit().putLong("upgrade_trial_backoff_until_ms", now + 3600000L).apply();
                            }
                            return;
                        }
                        AppSupport.getSessionToken(context2);
                        // A fresh sequence guards the post-claim refresh in the same way as the
                        // first request.
                        long postClaimSeq = Preconditions.nextSequence();
                        JSONObject postClaimBody = AppSupport.requestWithSession(context2, "GET", "/api/v1/app/membership", null);
                        Preconditions.applyMembershipIfCurrent(context, postClaimBody, postClaimSeq);
                    }
                    return;
                } catch (Throwable ignored) {
                    return;
                } finally {
                    // Runs on every exit, early returns and swallowed exceptions included, so the
                    // started flag is always cleared and a later sync can begin.
                    MembershipSync.started.set(false);
                }
            }
            case 14: {
                NotificationReplyHelper replyHelper = (NotificationReplyHelper) this.target;
                // Removed from the pending set before the readiness check, so it leaves the set
                // whether or not the action runs.
                replyHelper.pendingTasks.remove(this);
                // The action runs only while the reply helper is active. Exceptions it throws are
                // caught and not rethrown.
                if (replyHelper.isReady()) {
                    try {
                        ((Runnable) this.argument).run();
                    } catch (Exception error) {
                        replyHelper.feature.controller.getClass();
                        boolean boolIsExceptionCancel = error instanceof CancellationException;
                    }
                }
                return;
            }
            case 15: {
                // Kind 15 removes itself from the pending set and runs the nested action through
                // runGuarded.
                PagedContinuation continuation = (PagedContinuation) this.target;
                continuation.pending.remove(this);
                continuation.runGuarded((Runnable) this.argument);
                // After executing, a completed continuation with nothing pending and no chained
                // task detaches from its owner.
                if (continuation.completed && continuation.pending.isEmpty() && continuation.chained == null) {
                    ((ArrayList) continuation.owner.target).remove(continuation);
                    return;
                }
                return;
            }
            case 16: {
                NotificationDismissal dismissal = (NotificationDismissal) this.target;
                // The task leaves the scheduled set first, so a finishIfDone check that needs an
                // empty set can now pass.
                dismissal.scheduledRunnables.remove(this);
                if (dismissal.canRun()) {
                    ((Runnable) this.argument).run();
                }
                // finishIfDone runs even when the action was skipped, so the dismissal can end.
                dismissal.finishIfDone();
                return;
            }
            case 17: {
                // Same flow as kind 16, but the argument must be a NotifStepRunnable.
                NotificationDismissal notificationDismissal = (NotificationDismissal) this.target;
                notificationDismissal.scheduledRunnables.remove(this);
                if (notificationDismissal.canRun()) {
                    ((NotifStepRunnable) this.argument).run();
                }
                notificationDismissal.finishIfDone();
                return;
            }
            case 18: {
                // Kind 18 runs its action only while the controller is active; a thrown Exception
                // goes to reportError instead of propagating.
                NotchMusicController controller = (NotchMusicController) this.target;
                ((ArrayList) controller.postedOrRotationOnOrContent).remove(this);
                if (controller.isActive()) {
                    try {
                        ((Runnable) this.argument).run();
                        return;
                    } catch (Exception e) {
                        NotchMusicController.reportError(controller, e);
                        return;
                    }
                }
                return;
            }
            case 19: {
                // Kind 19 follows the same pattern, sending failures to the host's
                // logActionFailure.
                NativeNotificationProducer producer = (NativeNotificationProducer) this.target;
                ((ArrayList) producer.pendingRunnables).remove(this);
                if (producer.isActive()) {
                    try {
                        ((Runnable) this.argument).run();
                        return;
                    } catch (Exception e) {
                        producer.host.logActionFailure(e);
                        return;
                    }
                }
                return;
            }
            case 20: {
                // Defaults for a failed check: not allowed, not confirmed, no message.
                boolean localAllowed = false;
                boolean localConfirmed = false;
                String localMessage = "";
                Activity activity = (Activity) this.argument;
                try {
                    AppSupport.getSessionToken(activity);
                    long version = Preconditions.nextSequence();
                    // An applied response is treated as confirmed, and the local lifetime flag
                    // then decides whether it is allowed.
                    if (Preconditions.applyMembershipIfCurrent(activity, AppSupport.requestWithSession(activity, "GET", "/api/v1/app/membership", null), version)) {
                        localAllowed = AvatarCache.isLifetimeMember(activity);
                        localConfirmed = true;
                    } else if (Preconditions.isLatestSeq(version) || !Preconditions.awaitVerified(version)) {
                        localAllowed = AvatarCache.isLifetimeMember(activity);
                        localConfirmed = localAllowed;
                        if (!localAllowed) {
                            localMessage = "会员状态正在同步，请稍后重试";
                        }
                    } else {
                        localAllowed = AvatarCache.isLifetimeMember(activity);
                        localConfirmed = true;
                    }
                } catch (Throwable error) {
                    localConfirmed = false;
                    if (error instanceof Exception) {
                        Exception recoveredError = (Exception) error;
                        localAllowed = false;
                        if (recoveredError instanceof ApiException) {
                            // For an ApiException, status 429 gives the rate-limit message, a null
                            // or blank message gives the network message, and any other message is
                            // passed on trimmed.
                            localMessage = ((ApiException) recoveredError).status == 429 ? "操作过于频繁，请稍后再试" : (recoveredError.getMessage() == null || recoveredError.getMessage().trim().isEmpty()) ? "会员状态验证失败，请检查网络后重试" : recoveredError.getMessage().trim();
                        } else {
                            localMessage = "会员状态验证失败，请检查网络后重试";
                        }
                    } else {
                        // A non-Exception Throwable, such as an Error, gets a separate
                        // interruption message.
                        localAllowed = false;
                        localMessage = "会员功能验证暂时中断，请稍后重试";
                    }
                }
                StateListener4 callback = (StateListener4) this.target;
                // The result is delivered on the UI thread, and only while a callback that states a
                // condition still holds it.
                if ((!(callback instanceof NotifCondition) || ((NotifCondition) callback).isSatisfied()) && activity != null) {
                    // The result is delivered through runOnUiThread, so the callback runs on the
                    // UI thread even though this check ran elsewhere.
                    activity.runOnUiThread(new VerificationResultRunnable(activity, callback, localAllowed, localConfirmed, localMessage));
                    return;
                }
                return;
            }
            case 21:
                ((RequestScheduler) this.target).notifyWaiter((TimedRequest) this.argument, TaskState.TIMED_OUT, null);
                return;
            case 22: {
                DeferredTask4 task = (DeferredTask4) this.target;
                // Fires that arrive before the entry's start time do nothing. Pending requests run
                // only once the clock reaches it.
                if (((RequestScheduler) task.target).timer.elapsedRealtime() >= ((RequestEntry) this.argument).startTime) {
                    ((RequestScheduler) task.target).pump();
                    return;
                }
                return;
            }
            case 23:
                // Kind 23 re-evaluates the notch layout for the scroller and container, passing
                // null as the third argument.
                NotchOrientation.evaluateGuarded((DynamicNotchScroller) this.argument, (FlexibleRelativeLayout) this.target, null);
                return;
            case 24: {
                // Kind 24 fills month, year and lifetime prices from the offers JSON, but only
                // while the dialog is still showing, so a dismissed dialog is left untouched.
                MembershipOfferUpdater updater = (MembershipOfferUpdater) this.target;
                if (updater.dialog.isShowing()) {
                    Activity act = updater.activity;
                    Dialog dlg = updater.dialog;
                    JSONObject offers = (JSONObject) this.argument;
                    PaymentDialog.bindOfferPrice(act, dlg, offers, "month");
                    PaymentDialog.bindOfferPrice(updater.activity, updater.dialog, offers, "year");
                    PaymentDialog.bindOfferPrice(updater.activity, updater.dialog, offers, "lifetime");
                    return;
                }
                return;
            }
            case 25: {
                View view = (LottieAnimationView) this.argument;
                // Kind 25 removes the animation view only if it is still a direct child of the
                // target, so it is never removed from a different parent.
                if (view.getParent() == ((ViewGroup) this.target)) {
                    ((ViewGroup) this.target).removeView(view);
                    return;
                }
                return;
            }
            case 26:
                celebrateMembership();
                return;
            case 27: {
                Activity activity = (Activity) this.argument;
                // Kind 27 resumes a payment only while the activity is alive and a non-empty
                // pending_ticket is stored; a missing key reads as "" and does nothing.
                if (ActivityDialogs.isActivityAlive(activity) && !((SharedPreferences) this.target).getString("pending_ticket", "").isEmpty()) {
                    MembershipPayment.resumePendingPayment(activity);
                    return;
                }
                return;
            }
            case 28: {
                FrameRenderCallback rc = ((FenceConsumer) this.target).owner;
                // Kind 28 forwards a ready fence with the render target, buffer holder and
                // generation held by the owning callback.
                PinnedSurface.onFenceReady(rc.renderTarget, rc.bufferHolder, (SyncFence) this.argument, rc.generation);
                return;
            }
            default: {
                // Any unmatched kind adjusts a page header for window insets, so the target must
                // be a WindowInsetsListener2 and the argument WindowInsets.
                CookRootPageHeaderView header = ((WindowInsetsListener2) this.target).header;
                WindowInsets insets = (WindowInsets) this.argument;
                int targetTopPadding = insets.getSystemWindowInsetTop();
                int[] location = new int[2];
                header.getLocationOnScreen(location);
                // Excess is the part of the top inset the header does not already clear from its
                // on-screen y. Example: inset 80 with the header at y 30 gives 50; with base
                // padding 16 the padding becomes 66. At y 100 the excess is 0 and the padding
                // stays 16.
                int excess = Math.max(0, targetTopPadding - Math.max(0, location[1]));
                int fullTopPadding = header.topPadding + excess;
                // Padding is set only when it differs, which avoids a needless layout request when
                // the value already matches.
                if (header.getPaddingTop() != fullTopPadding) {
                    header.setPadding(header.getPaddingLeft(), fullTopPadding, header.getPaddingRight(), header.getPaddingBottom());
                }
            }
        }
    }
}
