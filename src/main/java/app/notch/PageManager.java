/*
 * Builds and manages a per-activity stack of full-screen pages drawn over the window's content
 * view. A page key is redirected to a dedicated activity or gate, turned into a root tab
 * selection, or inflated from pageLayouts into a FrameLayout that is pushed onto the stack. Each
 * pushed container carries a NotchFeatureState tag. initPage fills that tag's controller fields,
 * setPageActive resumes or pauses them as the page gains or loses the top of the stack or the
 * activity resumes or pauses, and closePageResources closes them when the page is popped or
 * released. While any page is stacked, the content beneath the first page is hidden from
 * accessibility. onActivityResumed, onActivityPaused, shouldHandleBack, popPage and
 * releaseActivity are the entry points for lifecycle and back handling.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zentenix.notchscreenview.activity.BluetoothActivity;
import com.zentenix.notchscreenview.activity.CallActivity;
import com.zentenix.notchscreenview.activity.DisplayActivity;
import com.zentenix.notchscreenview.activity.LiveAlertsActivity;
import com.zentenix.notchscreenview.activity.MusicActivity;
import com.zentenix.notchscreenview.activity.NotchByAppColorActivity;
import com.zentenix.notchscreenview.activity.NotificationActivity;
import com.zentenix.notchscreenview.activity.PermissionActivity;
import com.zentenix.notchscreenview.activity.WeatherActivity;
import com.zentenix.notchscreenview.customliquid.LiquidSliderView;
import com.zentenix.notchscreenview.customviews.CustomNotchChargingView;
import com.telrevia.cook.R;
import com.telrevia.cook.feature.home.MainActivity;

import cook.feature.account.ui.CookAccountActivity;
import cook.feature.payment.ui.CookSupportActivity;
import cook.navigation.CookHomePeerActivity;
import cook.navigation.CookQuickControlsActivity;
import cook.navigation.CookXiaomiLabActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;
import androidx.appcompat.app.AlertDialog;

/**
 * Holds only static members. All state lives in the static maps keyed by Activity, so every
 * activity has its own page stack and its own home highlight helper, independent of the others.
 */
public abstract class PageManager {
    /**
     * One page stack per activity. The WeakHashMap drops an entry once its activity is no longer
     * strongly reachable, but popPage and releaseActivity also remove entries explicitly when a
     * stack empties or the activity is torn down.
     */
    public static final WeakHashMap<Activity, ViewImportanceStore> stacksByActivity = new WeakHashMap<>();

    /**
     * Maps page keys to layout resources. tryOpenPage reads this table only after every redirect,
     * gate and tab check has passed, so a key listed here can still be served by a dedicated
     * activity when it is opened from elsewhere.
     */
    public static final HashMap<String, Integer> pageLayouts;
    /**
     * Holds the highlight helper that showHideSystemNotif creates for an activity.
     * onActivityResumed resumes it, onActivityPaused cancels and resets it, and releaseActivity
     * removes and closes it.
     */
    public static final WeakHashMap<Activity, ScaleTransitionHelper> initialState;
    static {
        // The table is filled once in this static block; the class only reads it afterwards.
        HashMap<String, Integer> layouts = new HashMap<>();
        layouts.put("account.membership", R.layout.activity_cook_account);
        layouts.put("settings.other_notch", R.layout.activity_other_notch_settings);
        layouts.put("settings.display", R.layout.screen_dynamic_display);
        layouts.put("settings.quick_controls", R.layout.activity_quick_settings);
        layouts.put("settings.notifications", R.layout.activity_notification);
        layouts.put("settings.duplicate_notifications", R.layout.activity_disable_popups);
        layouts.put("settings.frame_rate", R.layout.activity_cook_frame_rate_settings);
        layouts.put("settings.auto_disappear", R.layout.activity_notch_auto_kill);
        layouts.put("settings.gestures", R.layout.activity_mutli_action);
        layouts.put("settings.hide_in_apps", R.layout.activity_hide_notch_app);
        layouts.put("feature.calls", R.layout.screen_dynamic_call);
        layouts.put("feature.weather", R.layout.activity_weather);
        layouts.put("feature.bluetooth", R.layout.activity_bluetooth);
        layouts.put("feature.music", R.layout.screen_dynamic_music);
        layouts.put("feature.charging_animation", R.layout.activity_small_charging_notch_anim);
        layouts.put("feature.border_animation", R.layout.activity_notch_border_animation);
        layouts.put("help.center", R.layout.activity_help);
        layouts.put("help.faq", R.layout.activity_faqactivity);
        layouts.put("help.feedback", R.layout.activity_feedback);
        layouts.put("about.app", R.layout.activity_cook_about);
        layouts.put("account.support_author", R.layout.activity_cook_support);
        layouts.put("permission.required_authorizations", R.layout.activity_permission);
        layouts.put("first_run.dynamic_info", R.layout.activity_dynamic_info);
        layouts.put("first_run.splash", R.layout.activity_splash);
        layouts.put("settings.software_icon", R.layout.activity_cook_brand_icon);
        layouts.put("calls.summary", R.layout.activity_call_end_summary);
        layouts.put("calls.history", R.layout.activity_call_history_screen);
        layouts.put("calls.user_history", R.layout.activity_user_call_history);
        layouts.put("help.explore_after_call", R.layout.activity_explore_new);
        layouts.put("settings.display_app_colors", R.layout.activity_notch_by_app_color);
        layouts.put("xiaomi.personalization", R.layout.activity_cook_xiaomi_personalization);
        layouts.put("xiaomi.system_island_hider", R.layout.activity_cook_system_island_hider);
        layouts.put("settings.blocked_notification_apps", R.layout.activity_blocked_notification_apps);
        layouts.put("feature.music_block_apps", R.layout.activity_music_block_apps);
        layouts.put("feature.live_alerts", R.layout.activity_live_alerts);
        layouts.put("feature.duo", R.layout.activity_cook_duo);
        layouts.put("help.whats_new_image", R.layout.activity_show_image_whats_use);
        pageLayouts = layouts;
        initialState = new WeakHashMap<>();
    }

    /**
     * Finds the view by resource-entry name anywhere in the activity's hierarchy. An unknown name,
     * for which getViewId returns 0, or a missing view leaves nothing bound. The listener gets
     * mode 0, while the two helpers below search only under a given root and pass modes 2 and 1.
     */
    public static void bindNavClick(Activity activity, String id, String target) {
        int res = getViewId(activity, id);
        if (res == 0) {
            return;
        }
        View view = activity.findViewById(res);
        if (view != null) {
            view.setOnClickListener(new UrlClickListener(activity, target, 0));
        }
    }

    /**
     * Same lookup as bindNavClickOne, but the listener gets mode 2; the about page uses it for its
     * external rows.
     */
    public static void bindClickUrl(View root, Activity activity, String viewId, String url) {
        int id = getViewId(activity, viewId);
        View v = id == 0 ? null : root.findViewById(id);
        if (v != null) {
            v.setOnClickListener(new UrlClickListener(activity, url, 2));
        }
    }

    /**
     * Searches only under root, so ids that repeat in other stacked pages are not picked up by
     * mistake; the listener gets mode 1 with a page key.
     */
    public static void bindNavClickOne(View root, Activity activity, String viewId, String page) {
        int id = getViewId(activity, viewId);
        View v = id == 0 ? null : root.findViewById(id);
        if (v != null) {
            v.setOnClickListener(new UrlClickListener(activity, page, 1));
        }
    }

    /**
     * Resolves an id from its resource-entry name at runtime. Resources.getIdentifier returns 0
     * for an unknown name, and several callers here check for 0 before calling findViewById.
     */
    public static int getViewId(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * Entry point for user navigation. Any pending membership verification for this activity is
     * cancelled first, then the page opens in normal (non-loading) mode with index 0.
     */
    public static boolean openPage(Activity activity, String page) {
        MembershipGuard.cancelVerification(activity);
        return openPageInternal(activity, page, 0, false);
    }

    /**
     * In normal mode, a key that HomePeerPages recognises as a feature key is handed to
     * HomePeerPages.openPage. Loading mode always goes straight to tryOpenPage.
     */
    public static boolean openPageInternal(Activity activity, String page, int index, boolean loadingPage) {
        if (!loadingPage && HomePeerPages.isFeatureKey(page)) {
            return HomePeerPages.openPage(activity, page, null);
        }
        // gestureWarnings is null and restoreSession is false here, so the page gets no pending
        // events and may slide in.
        return tryOpenPage(activity, page, index, loadingPage, null, false);
    }

    /**
     * Decides how a page key is served and, for an inflatable page, builds and pushes it. The
     * checks run in a fixed order: dead activity, loading-mode restriction, per-key redirects and
     * gates, root tabs, then the layout table. Returns true when a page, activity, gate or tab was
     * opened or launched, and false when the key is refused or unknown. gestureWarnings becomes
     * pageState.pendingEvents, and restoreSession turns off the slide-in animation.
     */
    public static boolean tryOpenPage(
            Activity activity,
            String page,
            int index,
            boolean loadingPage,
            List gestureWarnings,
            boolean restoreSession
    ) {
        // A finishing or destroyed activity can neither host new views nor start activities, so
        // nothing is attempted.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        // Pages opened in loading mode are restricted to debuggable builds and special pages.
        if (loadingPage && (
                (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0
                        || !isSpecialPage(page)
        )) {
            return false;
        }
        // Each redirect applies only outside its target activity. Inside that activity the key
        // falls through to the layout table, and the page is inflated into the activity's own
        // stack.
        if (!loadingPage && "account.support_author".equals(page) && !(activity instanceof CookSupportActivity)) {
            activity.startActivity(new Intent(activity, CookSupportActivity.class));
            return true;
        }
        if (!loadingPage && "account.membership".equals(page) && !(activity instanceof CookAccountActivity)) {
            activity.startActivity(new Intent(activity, CookAccountActivity.class));
            return true;
        }
        if (!loadingPage && "settings.notifications".equals(page) && !(activity instanceof NotificationActivity)) {
            activity.startActivity(new Intent(activity, NotificationActivity.class));
            return true;
        }
        if (!loadingPage && "settings.display".equals(page) && !(activity instanceof DisplayActivity)) {
            // Display settings need both CallLabels checks to pass. If they pass but the activity
            // is not ready, the permission request is shown instead. Every path returns here, so
            // this page is inflated only inside DisplayActivity.
            if (CallLabels.canShowActivity(activity) && CallLabels.checkVersionOrFinish(activity)) {
                if (!ActivityPolicy.isActivityReady(activity)) {
                    CallLabels.requestDisplayPermission(activity);
                    return true;
                }
                activity.startActivity(new Intent(activity, DisplayActivity.class));
                return true;
            }
            return false;
        }
        if (!loadingPage && "settings.display_app_colors".equals(page) && !(activity instanceof NotchByAppColorActivity)) {
            if (CallLabels.isUnlocked(activity) && !CookLauncherUtils.isRestricted(activity)) {
                // AppColorGate.dialogs keeps at most one CookDisplayRequest per activity: any
                // previous one is removed and closed before the new one is stored and resumed.
                WeakHashMap dialogs = AppColorGate.dialogs;
                CookDisplayRequest oldDialog = (CookDisplayRequest) dialogs.remove(activity);
                if (oldDialog != null) {
                    oldDialog.close();
                }
                WeakReference reference = new WeakReference<>(activity);
                // Both GateCallback objects, with codes 0 and 1, reach the activity only through
                // the shared WeakReference.
                CookDisplayRequest gateDialog = new CookDisplayRequest(activity, 2, new GateCallback(reference, 0), new GateCallback(reference, 1));
                dialogs.put(activity, gateDialog);
                gateDialog.resume();
                return true;
            }
            return false;
        }
        // Reached for this key only inside NotchByAppColorActivity, because the previous branch
        // returns for every other activity. There the page is refused unless shouldAutoColor
        // allows it.
        if (!loadingPage && "settings.display_app_colors".equals(page) && !CallLabels.shouldAutoColor(activity)) {
            return false;
        }
        // Outside CookQuickControlsActivity, quick controls always go through openQuickControls
        // with no section, which launches that activity.
        if (!loadingPage && "settings.quick_controls".equals(page) && !(activity instanceof CookQuickControlsActivity)) {
            return openQuickControls(activity, null);
        }
        // The personalization key launches its dedicated activity only when the device-family
        // check passes. Otherwise the branch further down shows a toast and refuses the page.
        if (!loadingPage && "xiaomi.personalization".equals(page) && !(activity instanceof CookXiaomiLabActivity) && DeviceCompat.isMiuiFamily()) {
            activity.startActivity(new Intent(activity, CookXiaomiLabActivity.class));
            return true;
        }
        if (!loadingPage && "feature.bluetooth".equals(page) && !(activity instanceof BluetoothActivity)) {
            // Follows the same shape as display settings: a support or version failure returns
            // false, an activity that is not ready gets the permission gate, and only a ready
            // activity starts BluetoothActivity.
            if (BluetoothPermissions.isSupported(activity) && CallLabels.checkVersionOrFinish(activity)) {
                if (!ActivityPolicy.isActivityReady(activity)) {
                    AppHolder.launchPermissionGate(activity);
                    return true;
                }
                activity.startActivity(new Intent(activity, BluetoothActivity.class));
                return true;
            }
            return false;
        }
        if (!loadingPage && "feature.weather".equals(page) && !(activity instanceof WeatherActivity)) {
            // Weather, music and calls share one pattern. The runnable runs here when the activity
            // is not ready, or when verifyMembership returns true. When verifyMembership returns
            // false, the runnable is only handed to it. The method returns true in every case.
            ActivityActionRunnable openWeather = new ActivityActionRunnable(activity, 5);
            if (!ActivityPolicy.isActivityReady(activity) || MembershipGuard.verifyMembership(activity, "feature.weather", openWeather)) {
                openWeather.run();
            }
            return true;
        }
        if (!loadingPage && "feature.live_alerts".equals(page) && !(activity instanceof LiveAlertsActivity)) {
            // Live alerts are refused when unsupported and routed to their permission flow when
            // the activity is not ready.
            if (!ActivityPolicy.supportsLiveAlerts(activity)) {
                return false;
            }
            if (!ActivityPolicy.isActivityReady(activity)) {
                ActivityPolicy.launchLiveAlertsPermission(activity);
                return true;
            }
            // The current SettingsHelper.generation is captured into DispatchTask3 before
            // verification, together with the activity.
            long startedAt = SettingsHelper.generation.get();
            DispatchTask3 openLiveAlerts = new DispatchTask3(5, startedAt, activity);
            if (MembershipGuard.verifyMembership(activity, "feature.live_alert", openLiveAlerts)) {
                openLiveAlerts.run();
            }
            return true;
        }
        // Inside LiveAlertsActivity the page is inflated only when isLiveAlertsReady agrees.
        if (!loadingPage && "feature.live_alerts".equals(page) && !ActivityPolicy.isLiveAlertsReady(activity)) {
            return false;
        }
        if (!loadingPage && "feature.music".equals(page) && !(activity instanceof MusicActivity)) {
            ActivityActionRunnable openMusic = new ActivityActionRunnable(activity, 6);
            if (!ActivityPolicy.isActivityReady(activity) || MembershipGuard.verifyMembership(activity, "feature.music", openMusic)) {
                openMusic.run();
            }
            return true;
        }
        if (!loadingPage && "feature.calls".equals(page) && !(activity instanceof CallActivity)) {
            ActivityActionRunnable openCalls = new ActivityActionRunnable(activity, 7);
            if (!ActivityPolicy.isActivityReady(activity) || MembershipGuard.verifyMembership(activity, "feature.call", openCalls)) {
                openCalls.run();
            }
            return true;
        }
        // Both device checks show a short toast and return false, so nothing is pushed for an
        // unsupported device.
        if (!loadingPage && "xiaomi.personalization".equals(page) && !DeviceCompat.isMiuiFamily()) {
            Toast.makeText(activity, "\u5f53\u524d\u8bbe\u5907\u4e0d\u652f\u6301\u5c0f\u7c73\u7cfb\u7edf\u4e2a\u6027\u5316", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!loadingPage && "xiaomi.system_island_hider".equals(page) && !DeviceCompat.isXiaomiDevice()) {
            Toast.makeText(activity, "\u8be5\u5b9e\u9a8c\u529f\u80fd\u4ec5\u5411\u5c0f\u7c73\u7cfb\u8bbe\u5907\u5f00\u653e", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Root tabs are not pages. These four keys select the bottom-bar tab at indices 0 to 3 and
        // push nothing; any other key gives -1 and continues to the layout table.
        int tabIndex = "root.home".equals(page) ? 0
                : "root.siri".equals(page) ? 1
                : "root.whats_new".equals(page) ? 2
                : "root.my".equals(page) ? 3
                : -1;
        if (tabIndex >= 0) {
            NavBarHelper.selectTab(activity, tabIndex);
            return true;
        }
        // An unknown key is refused here, as is a redirect key that fell through inside its own
        // activity but has no layout entry.
        Integer layout = pageLayouts.get(page);
        if (layout == null) {
            return false;
        }
        // Pages are stacked as children of the window's android.R.id.content view. If that view is
        // not a FrameLayout, no page can be added.
        View content = activity.findViewById(android.R.id.content);
        if (!(content instanceof FrameLayout)) {
            return false;
        }
        // The container, not the inflated layout, is what goes on the stack and carries the state
        // tag.
        FrameLayout pageContainer = new FrameLayout(activity);
        // Computed before the push. In CookHomePeerActivity the first page, pushed onto an empty
        // stack, appears without sliding, while later pages slide in. MainActivity always slides,
        // and a restored session never does.
        boolean animate = !restoreSession
                && (activity instanceof MainActivity
                || (activity instanceof CookHomePeerActivity
                && hasPages(activity)));
        EdgeToEdgeHelper.applyBackground(activity, pageContainer);
        // A clickable container consumes touches that would otherwise reach views underneath.
        // Being focusable in touch mode lets requestFocus below move focus onto the new page.
        pageContainer.setClickable(true);
        pageContainer.setFocusableInTouchMode(true);
        // Lifts the page above earlier siblings by 24 dp converted to pixels. For example, density
        // 2.75 gives Math.round(66.0) = 66 px.
        pageContainer.setElevation(Math.round(24 * activity.getResources().getDisplayMetrics().density));
        // The layout is inflated with the container as parent only for its layout parameters
        // (attach false). It is added explicitly after initPage has wired it.
        View contentRoot = LayoutInflater.from(
                ContextHelper.themed(activity)
        ).inflate(layout.intValue(), pageContainer, false);
        // The state object travels with the container as its tag. initPage, applyHighlight,
        // setPageActive, closePageResources and isAttachedTopPage all reach the page's controllers
        // through this tag, so it must be set before initPage runs.
        NotchFeatureState pageState = new NotchFeatureState(page, index, loadingPage);
        pageState.pendingEvents = gestureWarnings;
        pageContainer.setTag(pageState);
        // The brand-icon page switches to edge-to-edge before it is built; every other page
        // switches only after it is pushed.
        if ("settings.software_icon".equals(page)) {
            EdgeToEdgeHelper.enableEdgeToEdge(activity);
        }
        // If initPage throws, the exception leaves tryOpenPage before the container is attached or
        // pushed.
        initPage(activity, page, contentRoot, pageContainer, pageState);
        pageContainer.addView(
                contentRoot,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                )
        );
        // The generic back button gets FrameClickListener mode 2. It is left alone when the page
        // has an overlayManager, which only the dynamic-info page sets.
        int backId = getViewId(activity, "backButton");
        View backButton = backId == 0 ? null : contentRoot.findViewById(backId);
        if (backButton != null && pageState.overlayManager == null) {
            backButton.setOnClickListener(new FrameClickListener(activity, pageContainer, 2));
        }
        // The account page's back view is tried first and the about page's second; whichever is
        // found gets mode 3.
        View accountBackButton = contentRoot.findViewById(
                getViewId(activity, "cookAccountBack")
        );
        if (accountBackButton == null) {
            accountBackButton = contentRoot.findViewById(
                    getViewId(activity, "cookAboutBack")
            );
        }
        if (accountBackButton != null) {
            accountBackButton.setOnClickListener(
                    new FrameClickListener(activity, pageContainer, 3)
            );
        }

        // The page is attached to the content view before it is pushed, so the sibling loop below
        // can skip it by identity.
        FrameLayout host = (FrameLayout) content;
        host.addView(
                pageContainer,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                )
        );
        // The first page pushed for an activity creates the store. It records each existing
        // content child's accessibility importance, then hides that child and its descendants, so
        // screen readers reach only stacked pages.
        ViewImportanceStore pageStack = stacksByActivity.get(activity);
        if (pageStack == null) {
            pageStack = new ViewImportanceStore();
            // Hide the existing content from accessibility while pages are stacked above it.
            for (int i = 0; i < host.getChildCount(); i++) {
                View sibling = host.getChildAt(i);
                if (sibling != pageContainer) {
                    pageStack.savedImportance.put(
                            sibling,
                            sibling.getImportantForAccessibility()
                    );
                    sibling.setImportantForAccessibility(
                            View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                    );
                }
            }
            stacksByActivity.put(activity, pageStack);
        }
        ArrayDeque pages = pageStack.pages;
        // The previous top page is deactivated before the new one becomes the head of the deque.
        // setPageActive ignores the null that peek returns for a new stack.
        setPageActive((FrameLayout) pages.peek(), false);
        pages.push(pageContainer);
        // Only the charging page sets stateStore. It starts observing here because setPageActive
        // is never called for a freshly pushed page.
        ChargingNotchController2 charging = pageState.stateStore;
        if (charging != null) {
            charging.startObserving();
        }
        // Every page except brand-icon switches to edge-to-edge here; brand-icon already switched
        // before it was built.
        if (!"settings.software_icon".equals(page)) {
            EdgeToEdgeHelper.enableEdgeToEdge(activity);
        }
        // Posted so the insets task runs after the current message, once the container is
        // attached.
        pageContainer.post(new InsetsTask(pageContainer, activity));
        pageContainer.requestFocus();
        // Highlight data comes from the activity's start intent, so every page opened from that
        // activity sees the same extras until they are removed below.
        Intent startIntent = activity.getIntent();
        Bundle highlight = startIntent == null ? null : startIntent.getExtras();
        // For the other-notch page, setupNavigation runs again with activate true. It scrolls to
        // the second settings row only inside CookHomePeerActivity and only for the dark-mode,
        // game-mode or double-notch highlight names.
        if ("settings.other_notch".equals(page)) {
            boolean scrollToSettings;
            if (activity instanceof CookHomePeerActivity) {
                String highlightName = highlight == null
                        ? null
                        : highlight.getString("highlight_layout_name");
                scrollToSettings = "highlight_darkmode".equals(highlightName)
                        || "highlight_gamemode".equals(highlightName)
                        || "highlight_doublenotch".equals(highlightName);
            } else {
                scrollToSettings = false;
            }
            setupNavigation(
                    activity,
                    contentRoot,
                    pageState,
                    true,
                    scrollToSettings
            );
        }
        // applyHighlight must run after initPage, because the quick-controls highlight needs the
        // gestureDetector that initPage creates.
        applyHighlight(activity, contentRoot, pageContainer, highlight);
        // displayState is set only when applyHighlight created a helper. The extras are therefore
        // dropped only once they have produced a highlight, and later pages opened from the same
        // intent do not repeat it.
        if (pageState.displayState != null && startIntent != null) {
            startIntent.removeExtra("highlight_layout_name");
            startIntent.removeExtra("highlight_autocolor");
            startIntent.removeExtra("key_scroll_text_customize");
        }
        // gestureDetector is set only for the quick-controls page, so this permission gate applies
        // to that page in normal mode. Storing the gate as tertiaryFeature lets closePageResources
        // close it, and its started flag allows one launch attempt per instance.
        if (pageState.gestureDetector != null && !loadingPage) {
            FpsPicker permissionGate = new FpsPicker(2);
            permissionGate.activity = activity;
            pageState.tertiaryFeature = permissionGate;
            if (!permissionGate.started && !activity.isFinishing() && !activity.isDestroyed()) {
                permissionGate.started = true;
                if (!ActivityPolicy.isActivityReady(activity)) {
                    long currentTimeMillis = System.currentTimeMillis();
                    long lastLaunch = FpsPicker.lastLaunchAt;
                    long elapsed = currentTimeMillis - lastLaunch;
                    // Debounce repeated launches of the permission page.
                    if (lastLaunch <= 0L || elapsed < 0L || elapsed >= 700L) {
                        FpsPicker.lastLaunchAt = currentTimeMillis;
                        // A fresh random token ties the pending-return record in the gate
                        // preferences to this launch. The same token goes into the intent and is
                        // kept in permissionGate.host.
                        String token = UUID.randomUUID().toString();
                        activity.getSharedPreferences("cook_feature_authorization_gate", 0).edit()
                                .putString("pending_target",
                                        "com.zentenix.notchscreenview.activity.QuickSettingsActivity")
                                .putLong("pending_at", currentTimeMillis)
                                .putString("cook_quick_permission_token", token).apply();
                        permissionGate.host = token;
                        Intent currentIntent = activity.getIntent();
                        // The current intent's extras are copied first, so the permission activity
                        // gets them alongside the gate fields put after.
                        Intent permissionIntent = new Intent(activity, PermissionActivity.class);
                        CookUtils.copyExtras(currentIntent, permissionIntent);
                        permissionIntent.putExtra("imfromact", "cook_feature_gate")
                                .putExtra("cook_permission_return_component",
                                        "com.zentenix.notchscreenview.activity.QuickSettingsActivity")
                                .putExtra("cook_quick_permission_token", (String) permissionGate.host);
                        // If the activity cannot start, the pending return is cleared by token and
                        // the failure is logged rather than rethrown.
                        try {
                            activity.startActivity(permissionIntent);
                        } catch (RuntimeException failure) {
                            QuickPermissionGate.clearPendingReturn(activity, (String) permissionGate.host);
                            Log.e("CookQuickPermission", "Actual permission page could not start", failure);
                        }
                    }
                }
            }
        }
        // With animations disabled, the page is placed at 0 at once. Otherwise it starts one
        // screen width to the right, at least 1 px, and decelerates to 0 over 260 ms. Example: a
        // 1080 px wide screen starts the page at translationX 1080.
        if (animate) {
            ViewFadeUtils.newAnimToken(pageContainer);
            pageContainer.setAlpha(1f);
            pageContainer.setVisibility(View.VISIBLE);
            if (!ValueAnimator.areAnimatorsEnabled()) {
                pageContainer.setTranslationX(0f);
            } else {
                pageContainer.setTranslationX(Math.max(
                        1,
                        pageContainer.getResources().getDisplayMetrics().widthPixels
                ));
                pageContainer.animate()
                        .translationX(0f)
                        .setDuration(260L)
                        .setInterpolator(new DecelerateInterpolator(1.45f))
                        .start();
            }
        }
        // Runs after the push, so the back callback is updated against the new stack.
        if (activity instanceof CookHomePeerActivity) {
            ((CookHomePeerActivity) activity).updateBackCallback();
        }
        return true;
    }

    /**
     * Rearranges the other-notch page in place and needs both views tagged cook_settings_container
     * and cook_settings_hub. It marks the page attached, shows every settings child, hides hub
     * child 6, moves the navigation-effect module into the settings column, sets the title, then
     * scrolls to row 1 or to the top. initPage calls it with activate false; tryOpenPage and
     * restorePages call it again.
     */
    public static void setupNavigation(
            Activity activity,
            View root,
            NotchFeatureState pageState,
            boolean activate,
            boolean scrollToSettings
    ) {
        View settingsContainer = root.findViewWithTag("cook_settings_container");
        ViewGroup settingsColumn = settingsContainer instanceof ViewGroup
                ? (ViewGroup) settingsContainer : null;
        View hubContainer = root.findViewWithTag("cook_settings_hub");
        ViewGroup hubColumn = hubContainer instanceof ViewGroup
                ? (ViewGroup) hubContainer : null;
        // If either tagged container is missing, the page is left untouched and is never marked
        // attached.
        if (settingsColumn == null || hubColumn == null) {
            return;
        }
        // attached gates isAttachedTopPage and whether setPageActive lets the clock page run.
        pageState.attached = true;

        for (int i = 0; i < settingsColumn.getChildCount(); i++) {
            settingsColumn.getChildAt(i).setVisibility(View.VISIBLE);
        }
        // Child 6 is hidden only when the hub has at least seven children.
        if (hubColumn.getChildCount() > 6) {
            hubColumn.getChildAt(6).setVisibility(View.GONE);
        }

        View effectModule = root.findViewWithTag("cook_navigation_effect_module");
        // initPage first adds the module to the hub. This move happens once: afterwards its parent
        // is the settings column and the check fails.
        if (effectModule != null && effectModule.getParent() == hubColumn) {
            hubColumn.removeView(effectModule);
            settingsColumn.addView(effectModule);
        }
        View pageTitle = root.findViewWithTag("cook_settings_title");
        if (pageTitle instanceof TextView) {
            ((TextView) pageTitle).setText("\u8d85\u7ea7\u5c9b\u8bbe\u7f6e");
        }
        View scrollView = root.findViewById(getViewId(activity, "nestScrollView"));
        if (scrollView != null) {
            // Scrolling to the row is posted so layout can give the row a position first; it needs
            // at least two settings children. Without a target, the scroll view is reset to the
            // top immediately.
            if (scrollToSettings && settingsColumn.getChildCount() > 1) {
                View row = settingsColumn.getChildAt(1);
                scrollView.post(new RunnableTask(scrollView, 11, row));
            } else {
                scrollView.scrollTo(0, 0);
            }
        }
        // With activate true the clock page starts at once. initPage passes false, so nothing runs
        // before the page is on the stack.
        if (activate) {
            NotchMorePage morePage = pageState.clockView;
            if (morePage != null) {
                morePage.setRunning(true);
            }
        }
        if (activity instanceof CookHomePeerActivity) {
            ((CookHomePeerActivity) activity).updateBackCallback();
        }
    }

    /**
     * Wires an app-picker page: type 1 is hide-in-apps, 2 is blocked notification apps with an
     * all-apps switch, 3 is music-blocked apps, and any other type throws. Launchable apps are
     * loaded, the selected set is derived from the ComplexColor store for the type, then the
     * adapter, optional switch and search watcher are connected. A missing list or search field
     * throws IllegalStateException.
     */
    public static void setupAppSelection(Activity activity, View root, int type) {
        RecyclerView list = (RecyclerView) root.findViewById(getViewId(activity, "rvAppList"));
        TextView search = (EditText) root.findViewById(getViewId(activity, "etSearch"));
        if (list == null || search == null) {
            throw new IllegalStateException("Missing app selection page list or search field");
        }
        // A one-element array lets MediaInfoProvider, built before the adapter, reach the adapter
        // once holder[0] is assigned.
        AppSelectionAdapter[] holder = new AppSelectionAdapter[1];
        ImageView switchImage = null;
        View switchRow = null;
        // Only the notification type looks up the select-all row and its switch image. Either may
        // be absent, and a non-ImageView image is ignored.
        if (type == 2) {
            int switchId = getViewId(activity, "rlBlockAll");
            int switchImageId = getViewId(activity, "imgSwitchAll");
            View row = switchId == 0 ? null : root.findViewById(switchId);
            View switchImageView = switchImageId == 0 ? null : root.findViewById(switchImageId);
            if (switchImageView instanceof ImageView) {
                switchImage = (ImageView) switchImageView;
            }
            switchRow = row;
        }
        List<AppIconInfo> apps = AvatarCache.getLaunchableApps(activity, false);
        String target;
        if (type == 1) {
            target = "HIDE_NOTCH";
        } else if (type == 2) {
            target = "NOTIFICATION";
        } else if (type == 3) {
            target = "MUSIC";
        } else {
            throw null;
        }
        // The target string maps back to a store number equal to the type: HIDE_NOTCH 1,
        // NOTIFICATION 2, MUSIC 3.
        int storeTarget;
        if (target.equals("HIDE_NOTCH")) {
            storeTarget = 1;
        } else if (target.equals("NOTIFICATION")) {
            storeTarget = 2;
        } else if (target.equals("MUSIC")) {
            storeTarget = 3;
        } else {
            throw new IllegalArgumentException(
                    "No enum constant cook.feature.apps.data.CookAppSelectionStore.Target.".concat(target));
        }
        ComplexColor appStore = new ComplexColor(activity, storeTarget);
        HashSet<String> selected = new HashSet<>();
        // Each app's label is the key passed to withUnderscore, and mode 2 inverts the stored
        // flag. Example for mode 2: no stored key and isSystemPackageMissing false give default
        // false, so the app counts as selected; a stored true leaves it unselected. For modes 1
        // and 3, a stored true selects the app.
        for (AppIconInfo app : apps) {
            String packageName = app.label;
            String key = appStore.withUnderscore(packageName);
            int storeType = appStore.mode;
            boolean defaultValue = storeType == 2 && ActivityPolicy.isSystemPackageMissing((Context) appStore.target, packageName);
            boolean stored = ((SharedPreferences) appStore.data).getBoolean(key, defaultValue);
            // The notification store keeps allowed apps, the others keep selected apps.
            if (storeType == 2 ? !stored : stored) {
                selected.add(packageName);
            }
        }
        // The change listener gets the store, the switch image and the holder, so a toggle can
        // both persist the change and redraw the switch.
        MediaInfoProvider onChanged = new MediaInfoProvider(appStore, switchImage, holder, 5);
        AppSelectionAdapter adapter = new AppSelectionAdapter(activity, type, selected, onChanged);
        holder[0] = adapter;
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        list.setAdapter(adapter);
        // The adapter is attached first, then its apps list is replaced wholesale and rebuild() is
        // called on the new contents.
        ArrayList appsAdapter = adapter.apps;
        appsAdapter.clear();
        appsAdapter.addAll(apps);
        adapter.rebuild();
        // One ClickDispatcher3 serves both the row and the image. The image is drawn from
        // allSelected() right away to reflect the initial selection.
        if (switchRow != null) {
            ClickDispatcher3 toggleListener = new ClickDispatcher3(
                    adapter,
                    27,
                    switchImage
            );
            switchRow.setOnClickListener(toggleListener);
            if (switchImage != null) {
                switchImage.setOnClickListener(toggleListener);
            }
            updateSwitchImage(switchImage, adapter);
        }
        // switchRow is null for types 1 and 3, so the search watcher gets null there.
        search.addTextChangedListener(new SearchTextWatcher(adapter, switchRow));
    }

    /**
     * A null image is ignored. Otherwise the on drawable is shown only when allSelected() reports
     * every app selected.
     */
    public static void updateSwitchImage(ImageView imageView, AppSelectionAdapter adapter) {
        if (imageView != null) {
            imageView.setImageResource(adapter.allSelected()
                    ? R.drawable.switch_on_new
                    : R.drawable.switch_off_new);
        }
    }

    /**
     * The eight keys that tryOpenPage accepts in loading mode, and only on a debuggable build.
     */
    public static boolean isSpecialPage(String page) {
        return "xiaomi.personalization".equals(page)
                || "xiaomi.system_island_hider".equals(page)
                || "first_run.splash".equals(page)
                || "settings.software_icon".equals(page)
                || "calls.summary".equals(page)
                || "calls.history".equals(page)
                || "calls.user_history".equals(page)
                || "help.explore_after_call".equals(page);
    }

    /**
     * True only when the container is the top of the activity's stack, setupNavigation has marked
     * the page attached, the container is still tagged with this state, and root is still its
     * first child.
     */
    public static boolean isAttachedTopPage(Activity activity, FrameLayout container, View root, NotchFeatureState pageState) {
        ViewImportanceStore pageStack = stacksByActivity.get(activity);
        return pageState.attached && pageStack != null && pageStack.pages.peek() == container
                && container.getTag() == pageState && container.getChildCount() > 0
                && container.getChildAt(0) == root;
    }

    /**
     * Creates the controllers for one page key and stores them in pageState fields; setPageActive
     * and closePageResources later read those fields one by one. A new page type therefore needs
     * handling in all three methods. Keys with no branch get no controllers. Several branches
     * throw on missing views or on non-debuggable builds, and the exception leaves tryOpenPage
     * before the push.
     */
    public static void initPage(
            Activity activity,
            String page,
            View root,
            FrameLayout container,
            NotchFeatureState pageState
    ) {
        if ("settings.duplicate_notifications".equals(page)) {
            pageState.eventRouter = new DisablePopups(activity, root);
        } else if ("settings.auto_disappear".equals(page)) {
            pageState.animator = new AutoDisappearPanel(activity, root);
        } else if ("settings.frame_rate".equals(page)) {
            pageState.primaryFeature = new FpsPicker(activity, root);
        } else if ("settings.gestures".equals(page)) {
            pageState.settings = new NotchBinder(activity, root, 2);
        } else if ("settings.software_icon".equals(page)) {
            // The picker receives the saved preset and capability state; onActivityResumed later
            // pushes a fresh config into it.
            SettingsState config = buildBrandIconConfig(activity);
            AuthorityNode listener = new AuthorityNode(activity, pageState, container, 11);
            pageState.layoutCache = new BrandIconPicker(activity, root, config, listener);
        } else if (page.startsWith("calls.") || "help.explore_after_call".equals(page)) {
            NotchBinding pageBinding = new NotchBinding(activity, 28, container);
            if ("calls.summary".equals(page)) {
                CallInfo call = new CallInfo();
                call.title = "";
                call.subtitle = "";
                call.detail = "";
                // Summary and history controllers are built with argument 2 and an empty string;
                // the per-user history uses 1.
                ComplexColor controller = new ComplexColor(2, "");
                pageState.themeHolder = new CallViewHolder(root, call, controller, pageBinding);
            } else if ("calls.history".equals(page)) {
                ComplexColor controller = new ComplexColor(2, "");
                pageState.themeHolder = new CallViewHolder(root, controller, pageBinding);
            } else if ("calls.user_history".equals(page)) {
                ComplexColor controller = new ComplexColor(1, "");
                if (root == null) {
                    throw new IllegalArgumentException("Call page root is required");
                }
                // Outside a debuggable build, this page throws instead of building.
                if ((root.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                    throw new IllegalStateException("Numberless User History preview is debug-only");
                }
                pageState.themeHolder = new CallHistoryPanel(root, controller, pageBinding);
            } else {
                ClickableViewBinder callbackAdapter =
                        new ViewAnimationCallbackImpl(root, 4, pageBinding);
                // The four buttons are bound by name with codes 17, 18, 8 and 9 on the same
                // adapter.
                callbackAdapter.bindClick(17, "btnLater", null);
                callbackAdapter.bindClick(18, "btnExplore", null);
                callbackAdapter.bindClick(8, "btn_Close", null);
                callbackAdapter.bindClick(9, "layout_outside", null);
                pageState.themeHolder = callbackAdapter;
            }
        } else if ("settings.quick_controls".equals(page)) {
            // The quick-controls picker receives the warnings passed to tryOpenPage. pendingEvents
            // is cleared afterwards so the state no longer holds the list.
            pageState.gestureDetector = new QuickContactPicker(
                    activity,
                    root,
                    pageState.pendingEvents
            );
            pageState.pendingEvents = null;
        } else if ("feature.weather".equals(page)) {
            // The weather presenter collects the root, the settings controller and three option
            // buttons. Each button is wired only when its text view also exists, but all three,
            // possibly null, go into handler.
            SingleNotifPresenter controller = new SingleNotifPresenter(3);
            controller.extraList = root;
            controller.sharedCache = new WeatherSettingsController(activity, root);
            View tempButton = root.findViewById(SingleNotifPresenter.getIdByName(activity, "changeTemperatureFormat"));
            TextView tempText = (TextView) root.findViewById(SingleNotifPresenter.getIdByName(activity, "temperature"));
            if (tempButton != null && tempText != null) {
                tempButton.setOnClickListener(new WeatherSettingsClickListener(controller, activity, 0));
            }
            View timeButton = root.findViewById(SingleNotifPresenter.getIdByName(activity, "changeTimeFormat"));
            TextView timeText = (TextView) root.findViewById(SingleNotifPresenter.getIdByName(activity, "time"));
            if (timeButton != null && timeText != null) {
                timeButton.setOnClickListener(new WeatherSettingsClickListener(controller, activity, 1));
            }
            View appearanceButton = root.findViewById(SingleNotifPresenter.getIdByName(activity, "changeAppearance"));
            TextView appearanceText = (TextView) root.findViewById(SingleNotifPresenter.getIdByName(activity, "appearance"));
            if (appearanceButton != null && appearanceText != null) {
                appearanceButton.setOnClickListener(new WeatherSettingsClickListener(controller, activity, 2));
            }
            controller.handler = new View[]{tempButton, timeButton, appearanceButton};
            // The current-location row is made non-interactive: its listener is removed and it is
            // set not clickable.
            View locationRow = root.findViewById(SingleNotifPresenter.getIdByName(activity, "layoutCurrentLocation"));
            controller.controller = locationRow;
            if (locationRow != null) {
                locationRow.setOnClickListener(null);
                ((View) controller.controller).setClickable(false);
            }
            // If building the switches or the updater fails, the partly built presenter is closed
            // and the first failure is rethrown, with any close failure attached as suppressed.
            // pageState.windowController then stays unset.
            try {
                controller.host = new WeatherSwitches(activity, root);
                controller.views = new WeatherUpdater(activity, root);
            } catch (RuntimeException | Error failure) {
                try {
                    controller.close();
                } catch (RuntimeException | Error suppressed) {
                    failure.addSuppressed(suppressed);
                }
                throw failure;
            }
            pageState.windowController = controller;
        } else if ("feature.bluetooth".equals(page)) {
            if (root == null) {
                throw new IllegalArgumentException("Bluetooth page root is required");
            }
            Context context = root.getContext();
            // Category 0's icons are collected once and reused for both its list and the preview
            // below.
            ImageView preview = (ImageView) BluetoothUtils.findViewOfType(root, "imgBluetoothPreview", ImageView.class);
            BluetoothUtils.getResourceId(context, "drawable", "tick_blue");
            BluetoothCategory[] categories = BluetoothUtils.categories;
            ArrayList firstIcons = BluetoothUtils.collectIcons(context, categories[0]);
            for (int i = 0; i < categories.length; i++) {
                BluetoothCategory category = categories[i];
                View content = BluetoothUtils.findViewOfType(root, category.layoutName, View.class);
                RecyclerView iconList = (RecyclerView) BluetoothUtils.findViewOfType(root, category.recyclerName, RecyclerView.class);
                String arrowName = category.arrowName;
                ImageView arrow = (ImageView) BluetoothUtils.findViewOfType(root, arrowName, ImageView.class);
                ArrayList icons = i == 0 ? firstIcons : BluetoothUtils.collectIcons(context, category);
                String prefKey = category.positionKey;
                int selectedIndex;
                // The saved position for each category falls back to 0 when preferences are
                // missing or reading them throws.
                try {
                    SharedPreferences preferences = CompatHelper.getTimePrefs(context);
                    selectedIndex = preferences != null ? preferences.getInt(prefKey, 0) : 0;
                } catch (Exception ignored) {
                    selectedIndex = 0;
                }
                // Each category gets a horizontal list whose selection goes to a MediaInfoProvider
                // that also holds the preview image.
                iconList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                int background = BluetoothUtils.getResourceId(context, "drawable", "bluetoothiconebg");
                MediaInfoProvider onSelected = new MediaInfoProvider(context, category, preview, 1);
                iconList.setAdapter(new BluetoothIconAdapter(context, iconList, icons, background, selectedIndex, onSelected));
                // Scrolls only when the saved index is past the built-in drawables but still
                // inside the list. Example: with 8 built-in names and 12 icons, index 10 scrolls
                // and index 3 does not.
                if (selectedIndex >= category.drawableNames.length && selectedIndex < icons.size()) {
                    iconList.scrollToPosition(selectedIndex);
                }
                // Only the first category starts expanded, with its arrow at 180°. Each header is
                // the arrow's parent and toggles the content through an AnimatorAttachListener; a
                // header-less arrow throws.
                boolean expanded = i == 0;
                content.setVisibility(expanded ? View.VISIBLE : View.GONE);
                content.setAlpha(1.0f);
                arrow.setRotation(expanded ? 180f : 0f);
                View header = (View) arrow.getParent();
                if (header == null) {
                    throw new IllegalStateException("Bluetooth category arrow has no header: ".concat(arrowName));
                }
                AnimatorAttachListener expansion = new AnimatorAttachListener(content, arrow);
                header.setOnClickListener(new ClickDispatcher(content, iconList, arrow, expansion, 0));
            }
            // The preview shows the first category's saved icon; an out-of-range index clears it.
            String firstKey = categories[0].positionKey;
            int selected;
            try {
                SharedPreferences preferences = CompatHelper.getTimePrefs(context);
                selected = preferences != null ? preferences.getInt(firstKey, 0) : 0;
            } catch (Exception ignored) {
                selected = 0;
            }
            if (selected >= 0 && selected < firstIcons.size()) {
                BluetoothIconAdapter.loadIcon(preview, firstIcons.get(selected));
            } else {
                preview.setImageDrawable(null);
            }
            pageState.soundPlayer = new BluetoothPermissionController(activity, root);
        } else if ("feature.border_animation".equals(page)) {
            pageState.timerHost =
                    new BorderAnimationController((BaseActivity) activity, root);
        } else if ("feature.live_alerts".equals(page)) {
            pageState.vibrator = new LiveAlertsSession(activity, root);
        } else if ("feature.music".equals(page)) {
            bindNavClickOne(
                    root,
                    activity,
                    "llBlockMusicApps",
                    "feature.music_block_apps"
            );
            FeatureRoute musicAccess;
            // Inside MusicActivity, the activity's musicController is required and its absence
            // throws. Elsewhere a new FeatureRoute(activity, 3) is created.
            if (activity instanceof MusicActivity) {
                musicAccess = ((MusicActivity) activity).musicController;
                if (musicAccess == null) {
                    throw new IllegalStateException("Music access owner missing");
                }
            } else {
                musicAccess = new FeatureRoute(activity, 3);
            }
            pageState.networkState = new NotchMusicController(activity, root, musicAccess);
        } else if ("feature.calls".equals(page)) {
            FeatureRoute callAccess;
            if (activity instanceof CallActivity) {
                callAccess = ((CallActivity) activity).callController;
                if (callAccess == null) {
                    throw new IllegalStateException("Call access owner missing");
                }
            } else {
                callAccess = new FeatureRoute(activity, 0);
            }
            // The session starts with closed set to true and owner and target set. setPageActive
            // later flips closed and reads the owner.
            SceneSession session = new SceneSession();
            session.closed = true;
            Objects.requireNonNull(activity, "activity");
            session.owner = activity;
            session.target = callAccess;
            CookSettingsController callSettings = new CookSettingsController(1);
            callSettings.target = activity instanceof CallActivity ? (CallActivity) activity : null;
            Context applicationContext = activity.getApplicationContext();
            Objects.requireNonNull(applicationContext, "application context");
            callSettings.host = applicationContext;
            UserManager userManager = applicationContext.getSystemService(UserManager.class);
            // Fall back to device-protected storage while the user is still locked.
            Context storageContext;
            if (userManager != null && userManager.isUserUnlocked()) {
                storageContext = (Context) callSettings.host;
            } else {
                storageContext = ((Context) callSettings.host).createDeviceProtectedStorageContext();
            }
            callSettings.session = storageContext.getSharedPreferences("mySmartPreference", 4);
            callSettings.state = storageContext.getSharedPreferences("time_pref_key", 0);
            callSettings.pending = storageContext.getSharedPreferences("main_pref", 4);
            // One-time migration: when the call activity is ready and the flag is unset, the
            // small-cut ongoing option is turned off and the flag is stored, so later opens skip
            // it.
            if (callSettings.isCallActivityReady()
                    && !((SharedPreferences) callSettings.pending).getBoolean("cook_call_small_cut_default_migrated", false)) {
                ((SharedPreferences) callSettings.pending).edit().putBoolean("key_show_cutcall_small_ongoing", false)
                        .putBoolean("cook_call_small_cut_default_migrated", true).apply();
            }
            session.powerOrHandler = callSettings;
            // Width settings are taken from the session's current call state before
            // ScopedResources binds them to the root.
            NotifController widthSettings = session.buildCallMainState();
            ActionRef onWidthChanged = new ActionRef(session, 6);
            session.context = new ScopedResources(root, widthSettings, onWidthChanged);
            CookSettingsController settings = (CookSettingsController) session.powerOrHandler;
            CallNotchController notchController = new CallNotchController();
            notchController.running = true;
            notchController.activity = activity;
            notchController.settings = settings;
            // Every required view is looked up by id. Option order matters: indices 0 and 1 are
            // the small-cut enable and disable styles, and 2 to 4 are the light, dark and system
            // summary themes.
            notchController.widthSlider = (LiquidSliderView) CallNotchController.requireOriginal(root, R.id.seekbarOngoingCallWidth);
            notchController.minButton = CallNotchController.requireOriginal(root, R.id.btnOngoingCallNotchWidthMinus);
            notchController.maxButton = CallNotchController.requireOriginal(root, R.id.btnOngoingCallNotchWidthPlus);
            notchController.leftBar = CallNotchController.requireOriginal(root, R.id.layOngoingCallWithEndButtonPreview);
            notchController.rightBar = CallNotchController.requireOriginal(root, R.id.layOngoingCallWithoutEndButtonPreview);
            notchController.ongoingTickYes = (ImageView) CallNotchController.requireOriginal(root, R.id.imgSelectCallSmallCutEnable);
            notchController.ongoingTickNo = (ImageView) CallNotchController.requireOriginal(root, R.id.imgSelectCallSmallCutDisable);
            notchController.themeOptionIcons = new ImageView[]{
                    (ImageView) CallNotchController.requireOriginal(root, R.id.imgSelectLightSummaryMode),
                    (ImageView) CallNotchController.requireOriginal(root, R.id.imgSelectDarkSummaryMode),
                    (ImageView) CallNotchController.requireOriginal(root, R.id.imgSelectSystemThemeSummaryMode)};
            notchController.optionViews = new View[]{
                    CallNotchController.requireOriginal(root, R.id.layoutStyleCallSmallCutEnable),
                    CallNotchController.requireOriginal(root, R.id.layoutStyleCallSmallCutDisable),
                    CallNotchController.requireOriginal(root, R.id.layoutStyleLightSummaryMode),
                    CallNotchController.requireOriginal(root, R.id.layoutStyleDarkSummaryMode),
                    CallNotchController.requireOriginal(root, R.id.layoutStyleSystemThemeSummaryMode)};
            notchController.optionViews[0].setOnClickListener(new CallStyleClickListener(notchController, 0));
            notchController.optionViews[1].setOnClickListener(new CallStyleClickListener(notchController, 1));
            // Index mode+2 maps to setting value mode+1, so light is 1, dark is 2 and system is 3.
            for (int mode = 0; mode < 3; mode++) {
                notchController.optionViews[mode + 2].setOnClickListener(
                        new ChoiceClickListener(notchController, settings, mode + 1, 2));
            }
            // The slider spans 0 to 100. Value changes and commits go to separate listeners, and
            // the commit listener also holds the settings.
            notchController.widthSlider.setValueRange(new ValueRange(0.0f, 100.0f));
            notchController.widthSlider.setOnValueChangeListener(new ActionRef(notchController, 5));
            notchController.widthSlider.setOnValueCommitListener(new ActionDispatcher(notchController, 1, settings));
            notchController.minButton.setOnClickListener(new CallStyleClickListener(notchController, 2));
            notchController.maxButton.setOnClickListener(new CallStyleClickListener(notchController, 3));
            // The premium badge is hidden before refreshUi draws the initial state.
            CallNotchController.requireOriginal(root, R.id.iconPremium).setVisibility(View.GONE);
            notchController.refreshUi();
            session.handlerOrSlots = notchController;
            SettingsHelper.refresh(activity, false);
            pageState.screenState = session;
        } else if ("feature.charging_animation".equals(page)) {
            ChargingNotchController2 charging = new ChargingNotchController2();
            // chargeState starts at 2, then the stored model id, default 2, is normalised into it.
            // A null activity or root throws before any view is touched.
            charging.chargeState = 2;
            if (activity == null || root == null) {
                throw new IllegalArgumentException("activity and pageRoot are required");
            }
            charging.activity = activity;
            charging.rootView = root;
            charging.chargeState = ChargingAnimations.normalizeModelId(
                    (charging.statusHolder = new BillingPrefs(activity, 2)).prefs
                            .getInt("key_charging_connect_popup_notch_number", 2));
            Context context = root.getContext();
            int identifier = context.getResources()
                    .getIdentifier("notchAnimation", "id", context.getPackageName());
            View previewView = identifier == 0 ? null : root.findViewById(identifier);
            // The preview must be a CustomNotchChargingView; a missing view or another type
            // throws.
            if (!(previewView instanceof CustomNotchChargingView)) {
                throw new IllegalStateException("Missing original charging preview: id/notchAnimation");
            }
            charging.chargingView = (CustomNotchChargingView) previewView;
            int selectedAnimation = charging.chargeState;
            ActionRef onSelected = new ActionRef(charging, 7);
            RecyclerView optionList = (RecyclerView) SiriSettings.findChargingView(root, "notchAnimationOption");
            Context listContext = optionList.getContext();
            BatteryAnimationAdapter optionAdapter = new BatteryAnimationAdapter();
            optionAdapter.context = listContext;
            // The adapter's selected position is normalised again from chargeState so it matches
            // the model the preview shows.
            optionAdapter.selectedPosition = ChargingAnimations.normalizeModelId(selectedAnimation);
            optionAdapter.listener = onSelected;
            // A two-column grid, with a large view cache, fixed size and a hardware layer for the
            // option list.
            optionList.setLayoutManager(new GridLayoutManager(listContext, 2));
            optionList.setItemViewCacheSize(20);
            optionList.setHasFixedSize(true);
            optionList.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Drop spacing decorations left from an earlier bind before adding a new one.
            for (int i = optionList.getItemDecorationCount() - 1; i >= 0; i--) {
                // Iterates from the end so that removing a decoration does not shift indices still
                // to be visited. The count is read again before each removal.
                if (optionList.getItemDecorationAt(i) instanceof SpacingDecoration) {
                    int itemDecorationCount = optionList.getItemDecorationCount();
                    if (i < 0 || i >= itemDecorationCount) {
                        throw new IndexOutOfBoundsException(i + " is an invalid index for size " + itemDecorationCount);
                    }
                    optionList.removeItemDecoration(optionList.getItemDecorationAt(i));
                }
            }
            // Spacing comes from the _8sdp dimension, resolved by name.
            int spacing = listContext.getResources()
                    .getDimensionPixelSize(SiriSettings.getChargingResId(listContext, "dimen", "_8sdp"));
            optionList.addItemDecoration(new SpacingDecoration(spacing));
            optionList.setAdapter(optionAdapter);
            // The binding pairs the list with its adapter so the charging controller can reach
            // both.
            NotchBinding listHolder = new NotchBinding(18, false);
            listHolder.primary = optionList;
            listHolder.secondary = optionAdapter;
            charging.listBinding = listHolder;
            charging.alphaController = new ProgressController(activity, root);
            charging.chargeMonitor = new NotchBinder(activity, root, 0);
            charging.foldableController = new ChargingReminderView(activity, root);
            charging.displayController = new ChargingPanel(activity, root);
            charging.chargingView.setModel(charging.chargeState, null);
            // The controller listens for attach and detach of the root. Stored as stateStore, it
            // is started by tryOpenPage and managed by setPageActive and closePageResources.
            root.addOnAttachStateChangeListener(charging);
            pageState.stateStore = charging;
        } else if ("help.faq".equals(page)) {
            if (root == null) {
                throw new IllegalArgumentException("FAQ page root is required");
            }
            // Ten FAQ cards, numbered 1 to 10. Each needs headerN, faqdesN and img_faqN views
            // sharing one parent, otherwise IllegalStateException is thrown.
            for (int questionNumber = 1; questionNumber <= 10; questionNumber++) {
                String suffix = String.valueOf(questionNumber);
                View question = AppSupport.requireFaqView(root, "header" + suffix, View.class);
                View answer = AppSupport.requireFaqView(root, "faqdes" + suffix, View.class);
                ImageView arrow =
                        (ImageView) AppSupport.requireFaqView(root, "img_faq" + suffix, ImageView.class);
                View item = (View) question.getParent();
                if (item == null || answer.getParent() != item
                        || arrow.getParent() != item) {
                    throw new IllegalStateException(
                            StringUtils.concat("FAQ views do not share the expected card: ", suffix)
                    );
                }
                // The arrow starts at 180° when the answer is already visible, so it matches the
                // layout's initial state.
                arrow.setRotation(answer.getVisibility() == View.VISIBLE ? 180f : 0f);
                AnimatorAttachListener expansion = new AnimatorAttachListener(answer, arrow);
                item.setOnClickListener(
                        new ActionClickListener6(answer, arrow, expansion, 2)
                );
            }
        } else if ("help.feedback".equals(page)) {
            pageState.featureRegistry = new FeedbackForm(activity, root);
        } else if ("first_run.dynamic_info".equals(page)) {
            // The dynamic-info page's FeatureRoute receives the launch action. Its presence also
            // stops tryOpenPage from binding the generic back button.
            ActivityActionRunnable launchAction = new ActivityActionRunnable(activity, 4);
            pageState.overlayManager =
                    new FeatureRoute(activity, root, launchAction, true);
        } else if ("first_run.splash".equals(page)) {
            pageState.eventBus = new SplashAnimator(root, null, null);
        } else if ("help.center".equals(page)) {
            bindNavClickOne(
                    root,
                    activity,
                    "btnWriteReview",
                    "help.feedback"
            );
        } else if ("settings.hide_in_apps".equals(page)) {
            setupAppSelection(activity, root, 1);
        } else if ("settings.blocked_notification_apps".equals(page)) {
            setupAppSelection(activity, root, 2);
        } else if ("feature.music_block_apps".equals(page)) {
            setupAppSelection(activity, root, 3);
        } else if ("settings.other_notch".equals(page)) {
            // The navigation-effect section is built only when both tagged containers exist and
            // the settings container does not already hold it. It is added to the hub, and
            // setupNavigation below moves it into the settings column.
            View customSettings = root.findViewWithTag("cook_settings_container");
            ViewGroup content =
                    customSettings instanceof ViewGroup ? (ViewGroup) customSettings : null;
            View hub =
                    root.findViewWithTag("cook_settings_hub");
            if (activity != null && content != null && hub instanceof ViewGroup
                    && content.findViewWithTag("cook_navigation_effect_module") == null) {
                ThemedTextLayout styleSection = new ThemedTextLayout(activity);
                LinearLayout sectionHolder = new LinearLayout(activity);
                sectionHolder.setTag("cook_navigation_effect_module");
                sectionHolder.setOrientation(LinearLayout.VERTICAL);
                styleSection.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams sectionParameters = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                sectionParameters.setMargins(
                        ViewHostFinder.dp(activity, 10),
                        ViewHostFinder.dp(activity, 10),
                        ViewHostFinder.dp(activity, 10),
                        0
                );
                // Margins are copied from the settings column's last child so the section lines up
                // with existing cards. Example: last-child margins of 30 left, 20 top and 30 right
                // give the holder a top margin of 20 and the section 30 px sides with no top
                // margin. Without margin params, the 10 dp defaults stay.
                if (content.getChildCount() > 0) {
                    ViewGroup.LayoutParams layoutParameters = content.getChildAt(content.getChildCount() - 1).getLayoutParams();
                    if (layoutParameters instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginParameters =
                                (ViewGroup.MarginLayoutParams) layoutParameters;
                        sectionParameters.leftMargin = marginParameters.leftMargin;
                        sectionParameters.rightMargin = marginParameters.rightMargin;
                        sectionParameters.topMargin = marginParameters.topMargin;
                    }
                }
                LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParameters.topMargin = sectionParameters.topMargin;
                sectionHolder.setLayoutParams(layoutParameters);
                sectionParameters.topMargin = 0;
                styleSection.setLayoutParams(sectionParameters);
                styleSection.setPadding(
                        ViewHostFinder.dp(activity, 10),
                        ViewHostFinder.dp(activity, 9),
                        ViewHostFinder.dp(activity, 10),
                        ViewHostFinder.dp(activity, 10)
                );
                // Before Android 13 the title carries a parenthesised requirement hint. The
                // heading is created with the short title and later gets the styled text.
                String title = ViewEffectUtils.isTiramisuOrLater()
                        ? "导航栏效果"
                        : "导航栏效果（液态玻璃需要安卓 13 及以上）";
                TextView heading = ViewHostFinder.createLabel(
                        activity,
                        "导航栏效果",
                        13f,
                        false
                );
                SpannableString styledTitle = new SpannableString(title);
                // Shrink the parenthesised hint that follows the title.
                int openParenthesis = title.indexOf('（');
                // indexOf gives -1 for the short title, so the size span is set only on the longer
                // pre-13 title.
                if (openParenthesis >= 0) {
                    styledTitle.setSpan(
                            new RelativeSizeSpan(0.78f),
                            openParenthesis,
                            title.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }
                heading.setText(styledTitle);
                heading.setGravity(Gravity.START | Gravity.TOP);
                // The size is set in raw pixels from the _10sdp dimension, replacing the 13 passed
                // to createLabel.
                heading.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        activity.getResources().getDimensionPixelSize(R.dimen._10sdp)
                );
                try {
                    heading.setTypeface(
                            activity.getResources().getFont(R.font.ios_medium)
                    );
                } catch (Throwable ignored) {
                    // Keep the default typeface if the packaged font is unavailable.
                }
                ViewGroup.MarginLayoutParams labelParameters = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                labelParameters.setMargins(
                        activity.getResources().getDimensionPixelSize(R.dimen._18sdp),
                        0,
                        activity.getResources().getDimensionPixelSize(R.dimen._18sdp),
                        activity.getResources().getDimensionPixelSize(R.dimen._6sdp)
                );
                heading.setLayoutParams(labelParameters);
                sectionHolder.addView(heading);

                LinearLayout styleRow = new LinearLayout(activity);
                styleRow.setOrientation(LinearLayout.HORIZONTAL);
                // Both options share one row that is 52 dp high.
                int optionHeight = ViewHostFinder.dp(activity, 52);
                LinearLayout.LayoutParams rowParameters = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        optionHeight
                );
                rowParameters.topMargin = 0;
                styleRow.setLayoutParams(rowParameters);
                TextView frostedGlass = ViewHostFinder.createOption(activity, "磨砂玻璃");
                TextView liquidGlass = ViewHostFinder.createOption(activity, "液态玻璃");

                styleRow.addView(frostedGlass);
                styleRow.addView(liquidGlass);
                styleSection.addView(styleRow);
                styleSection.titleView = heading;
                styleSection.frostedOption = frostedGlass;
                styleSection.liquidOption = liquidGlass;
                // Both option listeners share the same controller and section and differ only by
                // index 0 or 1. refresh() draws the current choice before any unsupported mark is
                // added.
                CookNoticeDialog styleController = new CookNoticeDialog(styleSection);
                frostedGlass.setOnClickListener(new GlassStyleClickListener(activity, styleController, styleSection, 0));
                liquidGlass.setOnClickListener(new GlassStyleClickListener(activity, styleController, styleSection, 1));
                styleSection.refresh();
                // Before Android 13 the liquid option is marked unsupported but still shown.
                if (!ViewEffectUtils.isTiramisuOrLater()) {
                    ViewEffectUtils.markUnsupported(
                            liquidGlass,
                            "液态玻璃需要安卓 13 及以上",
                            false
                    );
                }
                sectionHolder.addView(styleSection);
                ((ViewGroup) hub).addView(sectionHolder);
            }
            // The clock page receives two callbacks built from the same activity, container, root
            // and state.
            ConditionSupplier2 clockPermissionCheck = new ConditionSupplier2(activity, container, root, pageState, 1);
            DispatchTask5 clockPersistence = new DispatchTask5(activity, container, root, pageState, 13);
            // setupNavigation then runs with activate false, so the clock page is not started
            // before the page is pushed.
            pageState.clockView = new NotchMorePage(activity, root, clockPermissionCheck, clockPersistence);
            setupNavigation(activity, root, pageState, false, false);
            View hubView = root.findViewWithTag("cook_settings_hub");
            ViewGroup hubGroup =
                    hubView instanceof ViewGroup ? (ViewGroup) hubView : null;
            if (hubGroup != null) {
                // Hub rows 1 to 5 open these pages. Row 0 and row 6 get no listener: index 0 is
                // null, and row 6 falls outside the array. The click target is the first clickable
                // view found in each row.
                String[] targets = {
                        null,
                        "settings.gestures",
                        "settings.hide_in_apps",
                        "settings.duplicate_notifications",
                        "settings.auto_disappear",
                        "settings.frame_rate"
                };
                // Stops at the hub's child count, so a hub with fewer than seven children binds
                // fewer rows.
                for (int rowIndex = 1; rowIndex < hubGroup.getChildCount() && rowIndex <= 6; rowIndex++) {
                    View rowClick = findClickableView(hubGroup.getChildAt(rowIndex));
                    if (rowClick != null) {
                        String targetPage = rowIndex < 6 ? targets[rowIndex] : null;
                        if (targetPage != null) {
                            rowClick.setOnClickListener(
                                    new ActionClickListener6(
                                            targetPage,
                                            pageState,
                                            activity,
                                            6
                                    )
                            );
                        }
                    }
                }
            }
            View brandIcon = root.findViewWithTag("cook_brand_icon");
            if (brandIcon != null) {
                brandIcon.setOnClickListener(new ActionClickListener10(activity, 3));
            }
        } else if ("account.membership".equals(page)) {
            Membership.refreshAccountStatus(activity);
        } else if ("about.app".equals(page)) {
            bindNavClickOne(root, activity, "cookAboutFeedbackRow", "help.feedback");
            bindClickUrl(root, activity, "cookAboutChangelogRow", "https://app.example/updates");
            bindClickUrl(root, activity, "cookAboutPrivacyRow", "https://app.example/privacy");
            bindClickUrl(root, activity, "cookAboutFiling", "https://beian.miit.gov.cn/");
            // The update row uses ActionClickListener10 with mode 4 and is skipped when absent.
            // The other rows go through the bind helpers above.
            View upd = root.findViewById(getViewId(activity, "cookAboutUpdateRow"));
            if (upd != null) upd.setOnClickListener(new ActionClickListener10(activity, 4));
        } else if ("settings.notifications".equals(page)) {
            bindNavClickOne(root, activity, "llApps", "settings.blocked_notification_apps");
            NotificationSettingsPanel panel = pageState.notifSettings = new NotificationSettingsPanel(activity, root);
            // One NotifController serves both the reset row and the sensitive-content row; the
            // reset click also receives the panel.
            NotifController resetChannels = new NotifController();
            View reset = root.findViewById(getViewId(activity, "btnResetImportance"));
            if (reset != null)
                reset.setOnClickListener(new ClickDispatcher3(resetChannels, activity, panel));
            View sens = root.findViewById(getViewId(activity, "linShowSensitiveContent"));
            if (sens != null)
                sens.setOnClickListener(new ClickDispatcher3(resetChannels, 26, activity));
        } else if ("settings.display".equals(page)) {
            bindNavClickOne(root, activity, "btnNotchAppSpecificBG", "settings.display_app_colors");
            pageState.sensorListener = new NotchController3(activity, root);
        } else if ("settings.display_app_colors".equals(page)) {
            // At most one AppColorPanel per activity: any earlier live panel is closed before the
            // new one is registered under a WeakReference.
            WeakHashMap panels = ActivityColorRegistry.panels;
            Reference oldRef = (WeakReference) panels.get(activity);
            AppColorPanel old = oldRef == null ? null : (AppColorPanel) oldRef.get();
            if (old != null) old.close();
            AppColorPanel panel = new AppColorPanel(activity, root);
            panels.put(activity, new WeakReference<>(panel));
            Context appContext = panel.activity.getApplicationContext();
            // The loading view shows and the list hides while the executor task loads with the
            // application context; the panel is then kept as batteryMonitor.
            panel.loadingView.setVisibility(View.VISIBLE);
            panel.recyclerView.setVisibility(View.GONE);
            DeferredAction2 action = new DeferredAction2(panel, 4, appContext);
            panel.loadTask = panel.executor.submit(action);
            pageState.batteryMonitor = panel;
        } else if ("feature.duo".equals(page)) {
            pageState.displayHost = new LiveAlertsController(activity, root);
            // The duo page's own back view gets FrameClickListener mode 0, unlike modes 2 and 3 in
            // tryOpenPage.
            View duoBack = root.findViewWithTag("duo_back");
            if (duoBack != null)
                duoBack.setOnClickListener(new FrameClickListener(activity, container, 0));
        } else if ("xiaomi.personalization".equals(page)) {
            // A background task is started for the root before the rows are wired, and the action
            // object takes the container and pageState.persistent.
            DeviceCompat.runInBackground(activity, new ViewActionTask(root, 1));
            boolean enabled = DeviceCompat.isZenteNixEnabled();
            XiaomiLabPage action = new XiaomiLabPage(
                    activity,
                    container,
                    pageState.persistent
            );
            if (root == null) {
                throw new IllegalArgumentException("Xiaomi lab root and listener are required");
            }
            SiriSettings.getXiaomiResId(
                    root.getContext(),
                    "layout",
                    "activity_cook_xiaomi_personalization"
            );
            View back = SiriSettings.findXiaomiView(root, "cook_xiaomi_back");
            View nativeIsland =
                    SiriSettings.findXiaomiView(root, "cook_xiaomi_native_system_island");
            View forceHide =
                    SiriSettings.findXiaomiView(root, "cook_xiaomi_force_hide_system_island");
            View faceUnlock =
                    SiriSettings.findXiaomiView(root, "cook_xiaomi_hide_system_face_unlock_anim");
            // Back, native-island and force-hide rows dispatch to one action with codes 0 to 2.
            back.setOnClickListener(new ClickHandler(action, 0));
            nativeIsland.setOnClickListener(new ClickHandler(action, 1));
            forceHide.setOnClickListener(new ClickHandler(action, 2));
            // Rows are enabled according to DeviceCompat.isZenteNixEnabled(), which is checked again each
            // time the page becomes active through rootView.
            SiriSettings.setXiaomiNativeVisibility(root, enabled);
            // Three more rows are disabled by label, and the face-unlock row is made inert and
            // dimmed to 45% alpha.
            SiriSettings.disableUnopenedRow(root, "\u7cfb\u7edf\u5b57\u4f53\u7f8e\u5316");
            SiriSettings.disableUnopenedRow(root, "\u91cd\u65b0\u5e94\u7528\u5168\u5c40\u4e3b\u9898");
            SiriSettings.disableUnopenedRow(root, "\u5c0f\u7c73\u539f\u751f\u8d85\u7ea7\u5c9b\u5c3a\u5bf8");
            faceUnlock.setOnClickListener(null);
            faceUnlock.setEnabled(false);
            faceUnlock.setClickable(false);
            faceUnlock.setAlpha(0.45f);
            faceUnlock.setFocusable(false);
            pageState.rootView = root;
        } else if ("xiaomi.system_island_hider".equals(page)) {
            // The island hider starts immediately; setPageActive later starts and releases it as
            // the page gains and loses the top.
            InsetsTask switchListener = new InsetsTask(activity, container);
            (pageState.notchView = new IslandHider(
                    activity,
                    root,
                    pageState.persistent,
                    switchListener
            )).start();
        } else if ("account.support_author".equals(page)) {
            // Seven rows are filled from the CookLauncherUtils label and price tables at matching
            // indices. Each row's button is made neither clickable nor focusable.
            for (int i = 0; i < 7; i++) {
                TextView name = (TextView) root.findViewById(CookLauncherUtils.TREAT_TITLE_IDS[i]);
                if (name != null) {
                    name.setText(CookLauncherUtils.TREAT_LABELS[i]);
                }
                TextView price = (TextView) root.findViewById(CookLauncherUtils.TREAT_PRICE_IDS[i]);
                if (price != null) {
                    price.setText(CookLauncherUtils.TREAT_PRICES[i]);
                }
                View row = root.findViewById(CookLauncherUtils.TREAT_BUTTON_IDS[i]);
                if (row != null) {
                    row.setClickable(false);
                    row.setFocusable(false);
                }
            }
        } else if ("help.whats_new_image".equals(page)) {
            List entries = PreviewCatalog.load(activity);
            boolean dark = SiriSettings.isDarkMode(activity);
            String host = SiriSettings.getBrandAssistantName();
            NotchBinding session = new NotchBinding(
                    activity,
                    29,
                    root
            );
            // Requires a root, a catalog and a non-blank assistant name.
            if (root == null
                    || entries == null
                    || host.toString().trim().isEmpty()) {
                throw new IllegalArgumentException(
                        "WhatsNew root, catalog, host assistant title and listener are required"
                );
            }
            // The index given to tryOpenPage, held as pageState.priority, selects the starting
            // item; a negative index throws.
            int detailIndex = pageState.priority;
            if (detailIndex < 0 || detailIndex >= entries.size() + 4) {
                throw new IllegalArgumentException(
                        StringUtils.withNumber(detailIndex, "WhatsNew detail index is outside the filtered catalog: ")
                );
            }
            ViewPager2 pager = (ViewPager2) NotchUtils.findOriginalView(
                    root,
                    "viewpagerWhatsNew"
            );
            ScrollingPagerIndicator dots = (ScrollingPagerIndicator) NotchUtils.findOriginalView(
                    root,
                    "dotsIndicatorWhatsNew"
            );
            pager.setAdapter(new CookWhatsNewAdapter(
                    entries,
                    host,
                    session
            ));
            dots.attachToPager(pager);
            Context indicatorContext = root.getContext();
            // Dot colours come from resource names chosen by dark mode, each resolved by
            // requireWhatsNewResource.
            dots.setDotColor(indicatorContext.getColor(
                    Preconditions.requireWhatsNewResource(
                            indicatorContext,
                            "color",
                            dark ? "white_10" : "black_10"
                    )
            ));
            dots.setSelectedDotColor(indicatorContext.getColor(
                    Preconditions.requireWhatsNewResource(
                            indicatorContext,
                            "color",
                            dark ? "light_blue" : "dark_blue"
                    )
            ));
            // Jumps without animation, after the adapter and the indicator are attached.
            pager.setCurrentItem(detailIndex, false);
        }
    }

    /**
     * Reads the saved preset, default classic_k, from the private cook_brand_icon preferences of
     * the application context, or of the activity when that is null. It also reads whether the
     * brand_icons capability is active. A null activity throws.
     */
    public static SettingsState buildBrandIconConfig(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("context is required");
        }
        Context appContext = activity.getApplicationContext();
        SharedPreferences prefs = (appContext == null ? activity : appContext).getSharedPreferences("cook_brand_icon", Context.MODE_PRIVATE);
        return new SettingsState(
                prefs.getString("preset", "classic_k"),
                CookUtils.isCapabilityActive(activity, "feature.brand_icons")
        );
    }

    /**
     * Handles the standby-settings action once. The action and highlight extra are cleared from
     * the intent before the highlight is checked, so a reused intent does not trigger again. Only
     * highlight_stepcount and weather go on, and the work is posted to the decor view.
     */
    public static void handleStandbyIntent(MainActivity activity, Intent intent) {
        if (intent == null || !"com.telrevia.cook.OPEN_STANDBY_SETTINGS".equals(intent.getAction())) {
            return;
        }
        String highlight = intent.getStringExtra("highlight_layout_name");
        intent.setAction(null);
        intent.removeExtra("highlight_layout_name");
        if (!"highlight_stepcount".equals(highlight) && !"weather".equals(highlight)) {
            return;
        }
        activity.getWindow().getDecorView().post(new IntentRunnable(activity, intent, highlight, 0));
    }

    /**
     * Turns highlight extras into a ScaleTransitionHelper for the page in container. The page key
     * comes from the container's tag, so the tag must be set first. Each page maps a highlight
     * name or flag to a target view and a scroll view, both found by name under root. With no
     * args, an unmatched highlight or another page, the existing displayState is kept.
     */
    public static void applyHighlight(
            Activity activity,
            View root,
            FrameLayout container,
            Bundle args
    ) {
        NotchFeatureState pageState = (NotchFeatureState) container.getTag();
        String page = pageState.name;
        // Only the quick-controls page has a gestureDetector, so afterSwitch exists only there.
        DelayedRunnable afterSwitch = pageState.gestureDetector != null ? new DelayedRunnable(pageState, 5) : null;
        // Built on every call and passed to the helper as its last argument.
        ConditionCheck3 afterStateout =
                new ConditionCheck3(activity, 8, container);
        ScaleTransitionHelper helper = null;
        if (args != null) {
            String highlight = args.getString("highlight_layout_name");
            String target = null;
            String scrollTarget = null;
            // Only the quick contact editor keeps the page callback.
            DelayedRunnable quickEditor = null;
            switch (page) {
                case "feature.charging_animation":
                    if ("highlight_charging_resident".equals(highlight)) {
                        target = "cook_charging_resident_block";
                        scrollTarget = "cook_charging_resident_header";
                    }
                    break;
                case "settings.notifications":
                    if ("swipe_to_remove_notif_highlight".equals(highlight)) {
                        target = scrollTarget = "layoutSwipeToRemoveNotif";
                    }
                    break;
                case "settings.other_notch":
                    if ("highlight_darkmode".equals(highlight)) {
                        target = scrollTarget = "linAppThemeControl";
                    } else if ("highlight_doublenotch".equals(highlight)) {
                        target = scrollTarget = "linDoubleNotch";
                    } else if ("highlight_triple".equals(highlight)) {
                        target = scrollTarget = "linTripleNotch";
                    } else if ("highlight_gamemode".equals(highlight)) {
                        target = scrollTarget = "linGamemode";
                    }
                    break;
                case "feature.live_alerts":
                    if ("voice_recorder_highlight".equals(highlight)) {
                        target = "layVoiceRecorderParent";
                        scrollTarget = "layLiveActivities";
                    } else if ("downloading_highlight".equals(highlight)) {
                        target = "layDownloadingParent";
                        scrollTarget = "layLiveActivities";
                    } else if ("face_unlock_highlight".equals(highlight)) {
                        target = "layFaceUnlockParent";
                        scrollTarget = "layPrivacyAlerts";
                    } else if ("dot_indicator_highlight".equals(highlight)) {
                        target = "layDotIndicatorParent";
                        scrollTarget = "layPrivacyAlerts";
                    }
                    break;
                case "settings.quick_controls":
                    // The contact-sheet highlight has no target view, only the callback. A missing
                    // quick-controls picker throws.
                    if ("key_favorite_contact_bottom_sheet".equals(highlight)) {
                        if (afterSwitch == null) {
                            throw new IllegalStateException("Actual Quick contact editor owner missing");
                        }
                        quickEditor = afterSwitch;
                    } else if ("highlight_standby".equals(highlight)) {
                        target = "layoutStandbyBox";
                        scrollTarget = "layoutStandbyParent";
                    }
                    break;
                case "settings.display":
                    // Display settings check flags before the name: highlight_autocolor wins over
                    // key_scroll_text_customize, and both win over any highlight name.
                    if (args.getBoolean("highlight_autocolor", false)) {
                        target = "btnNotchAppSpecificBG";
                        scrollTarget = "layTextCustomization";
                    } else if (args.getBoolean("key_scroll_text_customize", false)) {
                        target = scrollTarget = "layTextCustomization";
                    } else if ("highlight_expanded_notch".equals(highlight)) {
                        target = scrollTarget = "layAdjustExpandedNotch";
                    } else if ("highlight_landscape".equals(highlight)) {
                        target = scrollTarget = "linLandscapeControl";
                    }
                    break;
                case "feature.calls":
                    if ("highlight_adjust_call_size".equals(highlight)) {
                        target = scrollTarget = "layParentAdjustCallNotch";
                    }
                    break;
                default:
                    break;
            }
            // A helper is made whenever a target or the callback was chosen.
            if (target != null || quickEditor != null) {
                View targetView = target == null ? null : ScaleTransitionHelper.findViewByName(root, target);
                View scrollView = scrollTarget == null ? null : ScaleTransitionHelper.findViewByName(root, scrollTarget);
                helper = new ScaleTransitionHelper(
                        activity,
                        root,
                        targetView,
                        scrollView,
                        quickEditor,
                        afterStateout
                );
            }
        }
        if (helper == null) {
            return;
        }
        // Any previous helper on this page is closed before the new one is stored and resumed, so
        // at most one runs per page.
        ScaleTransitionHelper old = pageState.displayState;
        if (old != null) {
            old.close();
        }
        pageState.displayState = helper;
        helper.resume();
    }

    /**
     * Closes every controller field a page may hold; each page key sets only its own fields, and
     * the null ones are skipped. Containers without a NotchFeatureState tag are ignored. Neither
     * the container nor the fields are cleared, so callers run this as the container leaves the
     * stack.
     */
    public static void closePageResources(FrameLayout container) {
        if (!(container.getTag() instanceof NotchFeatureState)) {
            return;
        }
        NotchFeatureState pageState = (NotchFeatureState) container.getTag();
        ScaleTransitionHelper displayStateOwner = pageState.displayState;
        if (displayStateOwner != null) {
            displayStateOwner.close();
        }
        NotchMorePage settingsOwner = pageState.clockView;
        if (settingsOwner != null) {
            settingsOwner.close();
        }
        IslandHider islandHider = pageState.notchView;
        if (islandHider != null) {
            islandHider.close();
        }
        LiveAlertsController displayHost = pageState.displayHost;
        if (displayHost != null) {
            displayHost.close();
        }
        SplashAnimator splash = pageState.eventBus;
        if (splash != null) {
            splash.close();
        }
        FeatureRoute overlay = pageState.overlayManager;
        if (overlay != null) {
            overlay.close();
        }
        QuickContactPicker gestureDetector = pageState.gestureDetector;
        if (gestureDetector != null) {
            gestureDetector.close();
        }
        FpsPicker permissionGate = pageState.tertiaryFeature;
        if (permissionGate != null) {
            permissionGate.close();
        }
        FpsPicker frameRatePrimary = pageState.primaryFeature;
        if (frameRatePrimary != null) {
            frameRatePrimary.close();
        }
        NotchBinder standbyFeature = pageState.settings;
        if (standbyFeature != null) {
            standbyFeature.close();
        }
        FeedbackForm settingsForm = pageState.featureRegistry;
        if (settingsForm != null) {
            settingsForm.close();
        }
        AutoDisappearPanel autoDisappearPanel = pageState.animator;
        if (autoDisappearPanel != null) {
            autoDisappearPanel.close();
        }
        FpsPicker extraPicker = pageState.secondaryFeature;
        if (extraPicker != null) {
            extraPicker.close();
        }
        SingleNotifPresenter presenter = pageState.windowController;
        if (presenter != null) {
            presenter.close();
        }
        BrandIconPicker brandSelfie = pageState.layoutCache;
        if (brandSelfie != null) {
            brandSelfie.close();
        }
        BorderAnimationController settleAnim = pageState.timerHost;
        if (settleAnim != null) {
            settleAnim.close();
        }
        BluetoothPermissionController bluetoothController = pageState.soundPlayer;
        if (bluetoothController != null) {
            bluetoothController.close();
        }
        LiveAlertsSession vibrator = pageState.vibrator;
        if (vibrator != null) {
            vibrator.close();
        }
        NotchController3 windowBinder = pageState.sensorListener;
        if (windowBinder != null) {
            windowBinder.close();
        }
        AppColorPanel batteryMonitor = pageState.batteryMonitor;
        if (batteryMonitor != null) {
            batteryMonitor.close();
        }
        NotchMusicController musicController = pageState.networkState;
        if (musicController != null) {
            musicController.close();
        }
        SceneSession widthSession = pageState.screenState;
        if (widthSession != null) {
            widthSession.close();
        }
        NotificationSettingsPanel notificationSettingsPanel = pageState.notifSettings;
        if (notificationSettingsPanel != null) {
            notificationSettingsPanel.close();
        }
        DisablePopups permissionsMonitor = pageState.eventRouter;
        if (permissionsMonitor != null) {
            permissionsMonitor.close();
        }
        ChargingNotchController2 controller = pageState.stateStore;
        if (controller != null) {
            controller.close();
        }
        ClickableViewBinder callPage = pageState.themeHolder;
        if (callPage != null) {
            callPage.close();
        }
        NotificationDismissController statusController = pageState.audioRouter;
        if (statusController != null) {
            statusController.close();
        }
        DialogPreview preview = pageState.preview;
        if (preview != null) {
            preview.close();
        }
    }

    /**
     * Back from the last page of any activity other than MainActivity returns false, letting the
     * activity's own back handling run. Otherwise popPage decides.
     */
    public static boolean shouldHandleBack(BaseActivity activity) {
        ViewImportanceStore pageStack = stacksByActivity.get(activity);
        if (pageStack != null && pageStack.pages.size() == 1 && !(activity instanceof MainActivity)) {
            return false;
        }
        return popPage(activity);
    }

    /**
     * Pops the top page. Its resources are closed and it is hidden from accessibility at once,
     * then its view is finished either immediately or after a slide-out. Returns false with no
     * stack, an empty stack, or a single page in CookHomePeerActivity, whose first page stays.
     */
    public static boolean popPage(Activity activity) {
        ViewImportanceStore pageStack = stacksByActivity.get(activity);
        if (pageStack == null || pageStack.pages.isEmpty()) {
            return false;
        }
        ArrayDeque pages = pageStack.pages;
        FrameLayout topForMoreCheck = (FrameLayout) pages.peek();
        boolean wasMorePageOnTop =
                (topForMoreCheck == null ? null : topForMoreCheck.getTag()) instanceof NotchFeatureState;
        boolean homePeer = activity instanceof CookHomePeerActivity;
        if (homePeer && pages.size() == 1) {
            return false;
        }
        // Popped before closing, so the stack no longer lists a page whose controllers are being
        // shut down.
        FrameLayout top = (FrameLayout) pages.pop();
        closePageResources(top);
        top.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        // DelayedRunnable code 4 on the popped container is the finishing step shared by both
        // paths below.
        DelayedRunnable finish = new DelayedRunnable(top, 4);
        // Only MainActivity and home-peer activities animate; elsewhere the finishing step runs at
        // once.
        if (!(activity instanceof MainActivity) && !homePeer) {
            finish.run();
        } else {
            // A new token is taken for the container and passed, together with finish, to the end
            // action of the 260 ms slide to the right. Example: on a 1080 px screen the page ends
            // at translationX 1080.
            final long animationToken = ViewFadeUtils.newAnimToken(top);
            if (!ValueAnimator.areAnimatorsEnabled()) {
                finish.run();
            } else {
                top.animate()
                        .translationX(Math.max(
                                1,
                                top.getResources().getDisplayMetrics().widthPixels
                        ))
                        .setDuration(260L)
                        .setInterpolator(new DecelerateInterpolator(1.45f))
                        .withEndAction(new CallErrorUpdate(
                                top,
                                animationToken,
                                finish,
                                11
                        ))
                        .start();
            }
        }
        // When the last page goes, the stack entry is removed, restore() is called on the store
        // holding the saved accessibility importance, and edge-to-edge is turned off. Otherwise
        // the page now on top is reactivated.
        if (pages.isEmpty()) {
            stacksByActivity.remove(activity);
            pageStack.restore();
            EdgeToEdgeHelper.disableEdgeToEdge(activity);
        } else {
            setPageActive((FrameLayout) pages.peek(), true);
        }
        if (homePeer) {
            ((CookHomePeerActivity) activity).updateBackCallback();
        }
        return true;
    }

    /**
     * Finishes a CookHomePeerActivity when popPage refuses, for example because of its single
     * remaining page. Other activities are left as they are.
     */
    public static void popPageOrFinish(Activity activity, FrameLayout container) {
        boolean wasSettingsOverlay = container.getTag() instanceof NotchFeatureState;
        boolean poppedSubPage = popPage(activity);
        if (!poppedSubPage && activity instanceof CookHomePeerActivity) {
            activity.finish();
        }
    }

    /**
     * True when the activity has a stack with at least one page. tryOpenPage reads this before
     * pushing to decide on animation.
     */
    public static boolean hasPages(Activity activity) {
        ViewImportanceStore pageStack = stacksByActivity.get(activity);
        return pageStack != null && !pageStack.pages.isEmpty();
    }

    /**
     * Outside MainActivity this relaunches MainActivity with clear-top and single-top plus the
     * zoomHideSystemNotif extra, then finishes itself; onActivityResumed there sees the extra and
     * calls back in. Inside MainActivity all stacked pages are released, tab 0 is selected, and a
     * helper targeting llHideSystemNotif is stored in initialState and resumed.
     */
    public static void showHideSystemNotif(Activity activity) {
        if (!(activity instanceof MainActivity)) {
            activity.startActivity(new Intent(
                    activity,
                    MainActivity.class
            ).addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
            ).putExtra("zoomHideSystemNotif", true));
            activity.finish();
            return;
        }
        // releaseActivity also closes any earlier initialState helper before the new one is
        // stored.
        releaseActivity(activity);
        NavBarHelper.selectTab(activity, 0);
        View root = activity.getWindow().getDecorView();
        ConditionCheck check =
                new ConditionCheck(activity, 24);
        View target = ScaleTransitionHelper.findViewByName(root, "llHideSystemNotif");
        ScaleTransitionHelper helper = new ScaleTransitionHelper(
                activity,
                root,
                target,
                target,
                null,
                check
        );
        initialState.put(activity, helper);
        helper.resume();
    }

    /**
     * The extra is removed before showHideSystemNotif runs, so the highlight happens once per
     * intent.
     */
    public static void onActivityResumed(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent != null && intent.getBooleanExtra("zoomHideSystemNotif", false)) {
            intent.removeExtra("zoomHideSystemNotif");
            showHideSystemNotif(activity);
        }
        // The home helper resumes even when no page is stacked.
        ScaleTransitionHelper home = initialState.get(activity);
        if (home != null) {
            home.resume();
        }
        ViewImportanceStore pageStack = stacksByActivity.get(activity);
        if (pageStack != null) {
            FrameLayout top = (FrameLayout) pageStack.pages.peek();
            setPageActive(top, true);
            // The brand-icon picker gets a fresh config, so preferences or capability changes made
            // while paused are shown.
            if (top != null && top.getTag() instanceof NotchFeatureState) {
                BrandIconPicker topController = ((NotchFeatureState) top.getTag()).layoutCache;
                if (topController != null) {
                    topController.updateSettings(buildBrandIconConfig(activity));
                }
            }
        }
    }

    /**
     * Mirrors onActivityResumed: the home helper is cancelled and reset, pending membership
     * verification is cancelled, and the top page is deactivated.
     */
    public static void onActivityPaused(Activity activity) {
        ScaleTransitionHelper home = initialState.get(activity);
        if (home != null) {
            home.cancelAndReset();
        }
        MembershipGuard.cancelVerification(activity);
        ViewImportanceStore pageStack = stacksByActivity.get(activity);
        if (pageStack != null) {
            setPageActive((FrameLayout) pageStack.pages.peek(), false);
        }
    }

    /**
     * Tears down what this class holds for an activity: the home helper, membership verification,
     * ActivityResources, the cached permission dialog, the app-colour panel, and the page stack.
     * Pages are popped top-down, closed and removed from their parent without animation, then
     * accessibility state is restored and edge-to-edge is disabled. With no stack, it returns
     * after the other releases.
     */
    public static void releaseActivity(Activity activity) {
        ScaleTransitionHelper home = initialState.remove(activity);
        if (home != null) {
            home.close();
        }
        MembershipGuard.cancelVerification(activity);
        ActivityResources.releaseResources(activity);
        PermissionDialogs2 permissionDialog = (PermissionDialogs2) PermissionDialogs.dialogCache.remove(activity);
        if (permissionDialog != null) {
            permissionDialog.release();
        }
        Reference bgRef = (WeakReference) ActivityColorRegistry.panels.get(activity);
        AppColorPanel old = bgRef == null ? null : (AppColorPanel) bgRef.get();
        if (old != null) {
            old.close();
        }
        ViewImportanceStore stack = stacksByActivity.remove(activity);
        if (stack == null) {
            return;
        }
        ArrayDeque pages = stack.pages;
        while (!pages.isEmpty()) {
            FrameLayout layout = (FrameLayout) pages.pop();
            closePageResources(layout);
            if (layout.getParent() instanceof ViewGroup) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
        }
        stack.restore();
        EdgeToEdgeHelper.disableEdgeToEdge(activity);
        if (activity instanceof CookHomePeerActivity) {
            ((CookHomePeerActivity) activity).updateBackCallback();
        }
    }

    /**
     * Searches depth-first with children in order. Returns the view itself when it is clickable,
     * otherwise the first clickable descendant, or null.
     */
    public static View findClickableView(View view) {
        if (view.isClickable()) {
            return view;
        }
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View clickableChild = findClickableView(group.getChildAt(i));
            if (clickableChild != null) {
                return clickableChild;
            }
        }
        return null;
    }

    /**
     * From another activity this launches CookQuickControlsActivity with the section extra and
     * returns true, or returns false for a null or dying activity. Inside that activity the page
     * is opened only when the stack is empty, then the section is opened on the top page's picker.
     * If the top page is another page, its gestureDetector is null and the section is ignored.
     */
    public static boolean openQuickControls(Activity activity, String section) {
        MembershipGuard.cancelVerification(activity);
        if (!(activity instanceof CookQuickControlsActivity)) {
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.startActivity(new Intent(activity, CookQuickControlsActivity.class)
                        .putExtra("cook_quick_section", section));
                return true;
            }
            return false;
        }
        if (!hasPages(activity) && !tryOpenPage(activity, "settings.quick_controls", 0, false, null, false)) {
            return false;
        }
        if (section != null) {
            ViewImportanceStore stack = stacksByActivity.get(activity);
            Object tag;
            if (stack != null && !stack.pages.isEmpty()) {
                tag = ((FrameLayout) stack.pages.peek()).getTag();
            } else {
                tag = null;
            }
            if (tag instanceof NotchFeatureState) {
                QuickContactPicker quickControls = ((NotchFeatureState) tag).gestureDetector;
                if (quickControls != null) {
                    quickControls.openSection(section);
                }
            }
        }
        return true;
    }

    /**
     * Reopens saved sub-pages over the home page after recreation. The first bundle must name
     * homePage, and the stack must already have a top page.
     */
    public static void restorePages(
            CookHomePeerActivity activity,
            String homePage,
            ArrayList<Bundle> pages
    ) {
        if (pages == null || pages.isEmpty() || !homePage.equals(pages.get(0).getString("page"))) {
            return;
        }
        ViewImportanceStore stack = stacksByActivity.get(activity);
        if (stack == null || stack.pages.isEmpty()) {
            return;
        }
        FrameLayout layout = (FrameLayout) stack.pages.peek();
        NotchFeatureState pageState = (NotchFeatureState) layout.getTag();
        if ("settings.other_notch".equals(homePage)) {
            setupNavigation(activity, layout.getChildAt(0), pageState, false, false);
        }
        // Only for the other-notch home page, bundles 1 to 7 are opened in order with
        // restoreSession true, so without a slide-in. It stops at the first key outside
        // HomePeerPages.settingsKeys or at the first failure. Example: 10 bundles try indices 1 to
        // 7 at most.
        for (int i = 1; i < pages.size() && i < 8; i++) {
            Bundle item = pages.get(i);
            String page = item.getString("page");
            if (!"settings.other_notch".equals(homePage)
                    || !HomePeerPages.settingsKeys.contains(page)
                    || !tryOpenPage(activity, page, item.getInt("index", 0), false, null, true)) {
                break;
            }
        }
    }

    /**
     * Moves one page between active, meaning top of its stack with the activity resumed, and
     * inactive; each controller in the tag is resumed, refreshed or paused. Null or untagged
     * layouts are ignored. Refreshes on activation pick up settings and permissions that changed
     * while the page was covered.
     */
    public static void setPageActive(FrameLayout layout, boolean active) {
        if (layout == null || !(layout.getTag() instanceof NotchFeatureState)) {
            return;
        }
        boolean enableCallAfterPermission = false;
        // Inactive pages hide themselves and their descendants from accessibility so that only the
        // top page is read out.
        layout.setImportantForAccessibility(active
                ? View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        NotchFeatureState pageState = (NotchFeatureState) layout.getTag();
        NotchMorePage morePage = pageState.clockView;
        if (morePage != null) {
            // The clock page runs only while the page is active and already attached by
            // setupNavigation.
            morePage.setRunning(active && pageState.attached);
        }
        FeatureRoute overlay = pageState.overlayManager;
        if (overlay != null) {
            if (active) {
                overlay.playGuideAnimations();
            } else {
                // On deactivation the guide sequence is flagged inactive and each holder's
                // animation is paused; activation replays the guide through playGuideAnimations.
                GuideAdapter sequence = (GuideAdapter) overlay.owner;
                sequence.active = false;
                Iterator iterator = sequence.holders.iterator();
                while (iterator.hasNext()) {
                    ((HtuPageViewHolder) iterator.next()).animationView.pauseAnimation();
                }
            }
        }
        ScaleTransitionHelper displayState = pageState.displayState;
        if (displayState != null) {
            if (active) {
                displayState.resume();
            } else {
                displayState.cancelAndReset();
            }
        }
        if (active) {
            View rootView = pageState.rootView;
            if (rootView != null) {
                // For the personalization page, native-row visibility is recomputed and the
                // background task rerun on every activation.
                SiriSettings.setXiaomiNativeVisibility(rootView, DeviceCompat.isZenteNixEnabled());
                DeviceCompat.runInBackground(layout.getContext(), new ViewActionTask(rootView, 0));
            }
        }
        IslandHider islandHider = pageState.notchView;
        if (islandHider != null) {
            if (active) {
                islandHider.start();
            } else {
                islandHider.release();
            }
        }
        if (active) {
            NotificationDismissController statusController = pageState.audioRouter;
            // Skipped once the status controller is closed or has no host activity.
            if (statusController != null && !statusController.closed && (Activity) statusController.host != null) {
                try {
                    CookSettingsController host = (CookSettingsController) statusController.settings;
                    AnimState device = statusController.readDeviceStatus();
                    if ((SwitchDialogHolder) host.pending != null && !host.isActivityGone()) {
                        SwitchDialogHolder window = (SwitchDialogHolder) host.pending;
                        window.bind(device);
                        Lifecycle statusView = window.host;
                        if (statusView != null) {
                            AnimState current = window.state;
                            // If both state flags are set after the new device status is bound,
                            // the dialog is dismissed and its status view notified.
                            if (current.first && current.second) {
                                window.dismissDialog();
                                statusView.onDismiss();
                            }
                        }
                    }
                } catch (SecurityException ignored) {
                    // Losing the Bluetooth read permission dismisses the dialog and shows a toast
                    // instead of letting the SecurityException escape.
                    NotchSettings dialog = (SwitchDialogHolder) ((CookSettingsController) statusController.settings).pending;
                    if (dialog != null) {
                        dialog.dismissDialog();
                    }
                    statusController.showToast("\u84dd\u7259\u8bfb\u53d6\u6743\u9650\u4e0d\u53ef\u7528\uff0c\u5df2\u5173\u95ed\u72b6\u6001\u7a97\u53e3");
                }
            }
        }
        if (active) {
            BluetoothPermissionController bluetooth = pageState.soundPlayer;
            // Bluetooth state is read again only for a live controller whose activity still holds
            // the permission.
            if (bluetooth != null && bluetooth.isAlive() && BluetoothPermissions.hasPermission(bluetooth.activity)) {
                bluetooth.stayEnabled = RenderHelper.isBluetoothShown(bluetooth.activity);
                bluetooth.statusReporter.bind(bluetooth.buildState());
                SingleNotifPresenter bluetoothPresenter = bluetooth.controls;
                if (bluetoothPresenter != null) {
                    bluetoothPresenter.refreshBluetoothState();
                }
            }
        }
        LiveAlertsSession liveAlerts = pageState.vibrator;
        if (liveAlerts != null) {
            if (active) {
                liveAlerts.active = true;
                // If not ready, activation cancels any running demo job. If ready, the alert views
                // and the demo panel's notch info and margin sizers are refreshed from
                // preferences.
                if (!ActivityPolicy.isLiveAlertsReady(liveAlerts.activity)) {
                    CancelableDeadline job = liveAlerts.demoJob;
                    liveAlerts.demoJob = null;
                    if (job != null) {
                        job.cancel();
                    }
                } else {
                    LiveAlertsController alertsController = liveAlerts.alertHost;
                    if (alertsController != null) {
                        alertsController.updateViews(liveAlerts.resolveConfig());
                    }
                    UpdatePromptDialog layoutHelper = liveAlerts.demoPanel;
                    if (layoutHelper != null) {
                        Context helperContext = (Activity) layoutHelper.listener;
                        if (helperContext != null) {
                            SharedPreferences sharedPreferences = helperContext.getSharedPreferences("mySmartPreference", 0);
                            Activity helperActivity = (Activity) layoutHelper.listener;
                            // NotchInfo is rebuilt from the current display and from the foldable
                            // flag in mySmartPreference.
                            layoutHelper.downloadButton = NotchInfo.fromDisplay(helperActivity,
                                    (WindowManager) helperActivity.getSystemService("window"),
                                    sharedPreferences.getBoolean("ConfigurationFoldable", false));
                            ArrayList listeners = (ArrayList) layoutHelper.laterButton;
                            int size = listeners.size();
                            for (int index = 0; index < size; index++) {
                                ((NotchMarginSizer) listeners.get(index)).syncFromPrefs();
                            }
                        }
                    }
                }
            } else {
                // Deactivation always cancels the demo job; the field is cleared first so a job is
                // cancelled only once.
                liveAlerts.active = false;
                CancelableDeadline job = liveAlerts.demoJob;
                liveAlerts.demoJob = null;
                if (job != null) {
                    job.cancel();
                }
            }
        }
        if (active && pageState.sensorListener != null) {
            pageState.sensorListener.refreshAll();
        }
        if (active && pageState.batteryMonitor != null) {
            pageState.batteryMonitor.reload();
        }
        if (active) {
            QuickContactPicker quickControls = pageState.gestureDetector;
            if (quickControls != null && !quickControls.closed) {
                ChannelHolder brightness = quickControls.bottomSheet;
                if ((QuickSettingsController) brightness.store != null) {
                    // A pending auto-brightness value is used once. The field is cleared even when
                    // the value is not applied, and it is applied only when WRITE_SETTINGS is
                    // granted and the sheet is showing.
                    Boolean pendingAutoMode = (Boolean) brightness.resourceCache;
                    QuickSettingsStore store = (QuickSettingsStore) brightness.primary;
                    if (pendingAutoMode != null) {
                        boolean autoMode = pendingAutoMode;
                        brightness.resourceCache = null;
                        if (Settings.System.canWrite(brightness.activity) && brightness.isShowing()) {
                            store.setSettingEnabled(2, autoMode);
                        }
                    }
                    // The config is rebuilt after any pending change and bound, so the sheet and
                    // the standby preview show the applied value.
                    PanelFlags state = store.buildConfig();
                    brightness.prefs = state;
                    ((QuickSettingsController) brightness.store).bindState(state);
                    ((StandByPreview) brightness.auxiliary).refresh();
                }
                AppSelectionController tiles = quickControls.quickPanel;
                // A closed tile controller is skipped; otherwise every selector, label and the
                // preview are refreshed.
                if (!tiles.closed) {
                    tiles.reload();
                    tiles.refreshSelector();
                    tiles.refreshAppSelector();
                    tiles.refreshContactSheet();
                    tiles.updateLanguageLabel();
                    tiles.renderPreview();
                }
                // A tile chosen while the page was inactive is selected now, before the final
                // refresh.
                QuickTile pendingTile = quickControls.pendingTile;
                if (pendingTile != null) {
                    quickControls.select(pendingTile);
                }
                quickControls.refresh();
            }
        }
        if (active) {
            FpsPicker frameRate = pageState.primaryFeature;
            if (frameRate != null && !frameRate.closed) {
                // Clearing the refresh-rate cache forces fresh display data before the labels are
                // redrawn.
                RefreshRateManager.cachedInfo = null;
                RefreshRateManager.cachedAtMillis = 0L;
                frameRate.refreshLabels();
            }
        }
        if (active && pageState.settings != null) {
            pageState.settings.restoreHelperSwitches();
        }
        // On deactivation the auto-disappear page's current dialog is dismissed and its holder
        // released, so no dialog outlives the page being covered.
        if (!active) {
            AutoDisappearPanel autoDisappear = pageState.animator;
            if (autoDisappear != null && !autoDisappear.closed) {
                DialogHolder dialogs = autoDisappear.dialogs;
                AuthorityNode current = (AuthorityNode) dialogs.slot;
                if (current != null) {
                    Dialog dialog = (Dialog) current.first;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialogs.releaseHolder(current);
                }
            }
        }
        SingleNotifPresenter weather = pageState.windowController;
        if (weather != null) {
            // Weather switches resume refreshing on activation and are suspended on deactivation,
            // with any pending banner task released. The updater resumes, or is paused with its
            // refresh callback removed, its subscription closed and loading cleared. Both helpers
            // check for the main thread first.
            if (active) {
                if (!weather.closed) {
                    WeatherSwitches basicHost = (WeatherSwitches) weather.host;
                    if (basicHost != null) {
                        WeatherSwitches.ensureMainThread();
                        if (!basicHost.closed) {
                            basicHost.refreshSuspended = false;
                            basicHost.refreshSwitches();
                        }
                    }
                    WeatherUpdater updater = (WeatherUpdater) weather.views;
                    if (updater != null) {
                        updater.resume();
                    }
                }
            } else if (!weather.closed) {
                WeatherSwitches basicHost = (WeatherSwitches) weather.host;
                if (basicHost != null) {
                    WeatherSwitches.ensureMainThread();
                    basicHost.refreshSuspended = true;
                    TimedCallback hidePageBanner = basicHost.pendingTask;
                    basicHost.pendingTask = null;
                    if (hidePageBanner != null) {
                        hidePageBanner.release();
                    }
                }
                WeatherUpdater updater = (WeatherUpdater) weather.views;
                if (updater != null) {
                    WeatherUpdater.checkMainThread();
                    if (!updater.destroyed) {
                        updater.paused = true;
                        updater.handler.removeCallbacks(updater.refreshTask);
                        Subscription updateBinding = updater.subscription;
                        if (updateBinding != null) {
                            updateBinding.close();
                            updater.subscription = null;
                        }
                        updater.setLoading(false, false);
                    }
                }
            }
        }
        if (active) {
            NotchMusicController music = pageState.networkState;
            if (music != null && !music.closed) {
                // The switches and the album background are read again: the service permissions
                // may have changed while the page was away.
                music.pushSettings();
                ((MusicSettingsPreview) music.handlerOrPreview).updateBackground(music.readSettings().albumArt);
            }
        }
        SceneSession callSession = pageState.screenState;
        if (callSession != null) {
            if (active) {
                // Call settings refresh only while the owner activity is alive. Without a ready
                // call activity, the call role is requested. Otherwise the main call switch is
                // turned off when runtime permissions are missing, and turned on when CallActivity
                // was started with cook_call_enable_after_permission and the activity is ready.
                if ((CookSettingsController) callSession.powerOrHandler != null) {
                    Activity sessionActivity = (Activity) callSession.owner;
                    if (sessionActivity != null && !sessionActivity.isFinishing()
                            && !((Activity) callSession.owner).isDestroyed()) {
                        // closed is set to true on activation and false on deactivation, matching
                        // the true it got in initPage.
                        callSession.closed = true;
                        if (!((CookSettingsController) callSession.powerOrHandler).isCallActivityReady()) {
                            FeatureRoute.requestCallRole((Activity) callSession.owner);
                        } else {
                            boolean callPermission = ActivityPolicy.hasAllRuntimePermissions(
                                    (Activity) callSession.owner
                            );
                            SwitchSetting callMain = SwitchSetting.CALL_MAIN;
                            if (!callPermission) {
                                ((CookSettingsController) callSession.powerOrHandler).setCallSetting(callMain, false);
                            }
                            Activity currentActivity = (Activity) callSession.owner;
                            if (currentActivity instanceof CallActivity && currentActivity.getIntent() != null) {
                                enableCallAfterPermission = currentActivity.getIntent()
                                        .getBooleanExtra("cook_call_enable_after_permission", false);
                                if (enableCallAfterPermission) {
                                    // The extra is removed after reading, so the enable request
                                    // applies only once per intent.
                                    currentActivity.getIntent().removeExtra("cook_call_enable_after_permission");
                                }
                            }
                            if (enableCallAfterPermission && ActivityPolicy.isActivityReady((Activity) callSession.owner)) {
                                ((CookSettingsController) callSession.powerOrHandler).setCallSetting(callMain, true);
                            }
                            ((ScopedResources) callSession.context).bindSwitches(callSession.buildCallMainState());
                            ((CallNotchController) callSession.handlerOrSlots).refreshUi();
                        }
                    }
                }
            } else {
                // Deactivation releases the session callback and stops the width controller.
                callSession.closed = false;
                callSession.releaseCallback();
                CallNotchController manager = (CallNotchController) callSession.handlerOrSlots;
                if (manager != null) {
                    manager.running = false;
                }
            }
        }
        if (active && pageState.notifSettings != null) {
            pageState.notifSettings.refreshUi();
        }
        // Duplicate-popup state refreshes on activation; any load in progress is cancelled on
        // deactivation.
        DisablePopups popups = pageState.eventRouter;
        if (popups != null) {
            if (active) {
                popups.refreshState();
            } else {
                popups.cancelLoading();
            }
        }
        ChargingNotchController2 charging = pageState.stateStore;
        if (charging != null) {
            if (active) {
                charging.startObserving();
            } else {
                charging.stopObserving();
            }
        }
        LiveAlertsController duo = pageState.displayHost;
        if (duo != null) {
            if (active) {
                // The duo preview is reconfigured from settings, notch info and density, then
                // started. The CompatHelper.acquire here pairs with the release on deactivation.
                if (!duo.closed) {
                    AlertPanel duoView = (AlertPanel) duo.panel;
                    duoView.applyConfig(duo.readSettings(duoView.config.divisor));
                    Activity duoActivity = (Activity) duo.host;
                    duoView.setNotchInfo(AvatarCache.getNotchInfo(duoActivity));
                    duoView.setDensity(GeometryHelper.read(duoActivity));
                    CompatHelper.acquire();
                    duoView.start();
                }
            } else {
                ((AlertPanel) duo.panel).stop();
                CompatHelper.release();
                AlertDialog dialog = (AlertDialog) duo.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                duo.dialog = null;
            }
        }
        // The border-animation page's dialog is dismissed when the page is covered.
        if (!active && pageState.timerHost != null) {
            pageState.timerHost.dismissDialog();
        }
        // The splash animation is resumed and paused together with its page.
        SplashAnimator splash = ((NotchFeatureState) layout.getTag()).eventBus;
        if (splash != null) {
            if (active) {
                splash.resume();
            } else {
                splash.pause();
            }
        }
    }
}
