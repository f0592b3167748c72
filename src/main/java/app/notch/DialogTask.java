/*
 * Runnable that turns a string key into a UI action on a MainActivity, with kind choosing between
 * two paths. Kind 0 does one of three things. It opens the app named by a key ending in "_app",
 * schedules a membership prompt through the active native window owner, or falls back to
 * AppLifecycle.open with the key. Any other kind does one of four things. It shows a membership or
 * hourly-activation dialog held in the activity's pageController, shows permission dialogs cached
 * per activity, or opens a page and attaches a DialogPreview whose dialog is drawn over that page.
 * Most dialog paths check the app's FLAG_DEBUGGABLE bit first.
 */
package app.notch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.R;
import com.telrevia.cook.feature.home.MainActivity;
import cook.feature.calls.ui.CallActionWindows;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.WeakHashMap;

public final class DialogTask implements Runnable {
    /**
     * Selects the branch in run(): 0 takes the app-open and membership-prompt path, and every
     * other value takes the dialog and page path.
     */
    public final int kind;
    public final MainActivity activity;
    /**
     * Routing key compared against fixed strings; because the comparisons are written as
     * constant.equals(key), a null key only fails where endsWith or a switch on it is reached.
     */
    public final String key;

    public DialogTask(MainActivity activity, String key, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        String key = this.key;
        switch (this.kind) {
            case 0: {
                HashSet set = MainActivity.MEMBERSHIP_KEYS;
                // Throws NullPointerException here when activity is null, before any window or
                // dialog work starts.
                activity.getClass();
                // May return null when no native window is active; that case and a released owner
                // both end in AppLifecycle.open with the unchanged key.
                NativeWindowOwner windowOwner = MyAccesibilityService.activeNativeWindows();
                // Strips the four-character suffix and opens the rest, e.g. "settings_app" (length
                // 12) becomes substring(0, 8), "settings"; no prompt logic runs for such keys.
                if (key.endsWith("_app")) {
                    AppLifecycle.open(activity, key.substring(0, key.length() - 4));
                    return;
                }
                if (windowOwner != null && !windowOwner.released) {
                    NativeScene scene = windowOwner.featureController;
                    // Prompts need a scene with a calendarOwner and a debuggable service app; bit
                    // 2 of ApplicationInfo.flags is FLAG_DEBUGGABLE. Otherwise the key falls
                    // through to AppLifecycle.open.
                    if (scene != null && scene.calendarOwner != null && (windowOwner.service.getApplicationInfo().flags & 2) != 0) {
                        MembershipPromptController controller = windowOwner.featureController.calendarOwner;
                        controller.getClass();
                        // Maps "trial_ending" to 2, "renewal_early" to 4 and "renewal_last" to 3;
                        // every other key maps to 0 and is only handled further if it is
                        // "expiry_card".
                        int promptKind = "trial_ending".equals(key) ? 2 : "renewal_early".equals(key) ? 4 : "renewal_last".equals(key) ? 3 : 0;
                        boolean equals = "expiry_card".equals(key);
                        // Any recognized prompt key returns after this block whether or not a
                        // prompt is shown, so it never reaches AppLifecycle.open.
                        if (promptKind != 0 || equals) {
                            NativeScene island = controller.island;
                            Context context = island.service;
                            // A closed controller, an existing pendingHandle or a lifetime member
                            // skips the prompt; a non-null pendingHandle blocks a second prompt
                            // from starting.
                            if (!controller.closed && controller.pendingHandle == null && !MembershipPromptController.isLifetimeMember(context)) {
                                PowerManager powerManager = context.getSystemService(PowerManager.class);
                                // Prompts only while the screen is interactive and the island
                                // state reports itself available; a missing PowerManager also
                                // skips.
                                if (powerManager != null && powerManager.isInteractive() && island.state.isAvailable()) {
                                    PromptContent prompt;
                                    if (equals) {
                                        prompt = MembershipPromptController.buildMembershipPrompt(context);
                                    } else if (promptKind == 2) {
                                        String buildRemainingText = MembershipTexts.buildRemainingText(2499, 3499, 6720000L);
                                        prompt = new PromptContent("\u8bd5\u7528\u4f18\u60e0\u5feb\u7ed3\u675f", buildRemainingText, "\u67e5\u770b\u5957\u9910", "\u4e0d\u518d\u63d0\u9192", 9, promptKind, true);
                                    } else {
                                        long currentTimeMillis = System.currentTimeMillis();
                                        // The current time is read once so the expiry argument and
                                        // the "now" argument share it; the offset added for prompt
                                        // kind 4 is larger than the one for kind 3.
                                        String priceDetail = MembershipTexts.buildPriceDetail("month", currentTimeMillis + (promptKind == 4 ? 259140000L : 43200000L), currentTimeMillis, 399, 1399, 3199);
                                        prompt = new PromptContent("\u4f1a\u5458\u5feb\u5230\u671f\u4e86", priceDetail, "\u67e5\u770b\u5957\u9910", "\u4e0d\u518d\u63d0\u9192", 11, promptKind, true);
                                    }
                                    // The expiry card path builds its prompt into
                                    // screenOwner.activeSet, schedules it through the expiry slot
                                    // and keeps the returned cancel handle in pendingHandle; the
                                    // other kinds go through controller.schedule instead.
                                    if (equals) {
                                        MusicController screenOwner = island.screenOwner;
                                        NegatedFlagSupplier supplier = new NegatedFlagSupplier(controller, 0);
                                        ExpiryCallback ownerCallback = new ExpiryCallback(controller, null, prompt, false);
                                        screenOwner.activeSet = MembershipPromptController.buildMembershipPrompt(screenOwner.host.service);
                                        controller.pendingHandle = (CancelAction3) ((NoticePanel) screenOwner.expirySlot).scheduleUnconditional(supplier, ownerCallback);
                                        return;
                                    }
                                    // Copies every field of the prompt except the last flag, which
                                    // becomes false, before scheduling.
                                    controller.schedule(new PromptContent((String) prompt.title, (String) prompt.message, (String) prompt.confirmText, (String) prompt.dismissText, prompt.placement, prompt.trigger, false), null, true);
                                }
                            }
                            return;
                        }
                    }
                }
                // Fallback for any key not handled above, including every key when there is no
                // usable window owner or scene.
                AppLifecycle.open(activity, key);
                return;
            }
            default: {
                HashSet set2 = MainActivity.MEMBERSHIP_KEYS;
                activity.getClass();
                // Both membership dialog keys share one DialogHolder stored in
                // activity.pageController; an earlier holder is closed and replaced first, so at
                // most one stays attached.
                if ("dialog.membership_offer".equals(key) || "dialog.hourly_activation".equals(key)) {
                    DialogHolder dialogHolder = activity.pageController;
                    if (dialogHolder != null) {
                        dialogHolder.close();
                    }
                    DialogHolder dialogHolder2 = new DialogHolder();
                    dialogHolder2.host = activity;
                    activity.pageController = dialogHolder2;
                    // The dialog is built only while the activity is alive and the app is
                    // debuggable; the key test repeats the outer condition.
                    if (!activity.isFinishing() && !((Activity) dialogHolder2.host).isDestroyed() && (((Activity) dialogHolder2.host).getApplicationInfo().flags & 2) != 0 && ("dialog.membership_offer".equals(key) || "dialog.hourly_activation".equals(key))) {
                        // Dismisses a dialog already in the slot before it is overwritten.
                        Dialog previousDialog = (Dialog) dialogHolder2.slot;
                        if (previousDialog != null) {
                            previousDialog.dismiss();
                        }
                        if ("dialog.membership_offer".equals(key)) {
                            dialogHolder2.slot = OfferDialogs.showMembershipOffer((Activity) dialogHolder2.host, DeviceInfo2.offerCaption());
                        } else {
                            Activity activity2 = (Activity) dialogHolder2.host;
                            // The submit listener hands the typed text and the dialog to this
                            // adapter, which is bound to the holder.
                            MultiActionAdapter iconClickListener = new MultiActionAdapter(dialogHolder2, 1);
                            Dialog centeredDialog;
                            // When the activity is finishing or destroyed no dialog is built and
                            // the slot becomes null, which leads to the cleanup below.
                            if (activity2 != null && !activity2.isFinishing() && !activity2.isDestroyed()) {
                                centeredDialog = new Dialog(activity2);
                                // Feature 1 is FEATURE_NO_TITLE; Android requires it before
                                // setContentView, which follows.
                                centeredDialog.requestWindowFeature(1);
                                centeredDialog.setContentView(CookUiHelper.getResourceIdOrThrow(activity2, "layout", "dialog_cook_hourly_activation"));
                                EditText input = (EditText) CookUiHelper.findRequiredView(activity2, centeredDialog, "cookHourlyActivationInput");
                                View cancelView = CookUiHelper.findRequiredView(activity2, centeredDialog, "cookHourlyActivationCancel");
                                View submitView = CookUiHelper.findRequiredView(activity2, centeredDialog, "cookHourlyActivationSubmit");
                                // 4097 is TYPE_CLASS_TEXT combined with
                                // TYPE_TEXT_FLAG_CAP_CHARACTERS, so the keyboard starts in
                                // capitals.
                                input.setInputType(4097);
                                cancelView.setOnClickListener(new DismissClickListener(centeredDialog, 3));
                                submitView.setOnClickListener(new ClickDispatcher3(iconClickListener, input, centeredDialog));
                                centeredDialog.setCancelable(true);
                                centeredDialog.setCanceledOnTouchOutside(true);
                                Window window2 = centeredDialog.getWindow();
                                if (window2 != null) {
                                    // -1 by -2 is MATCH_PARENT width and WRAP_CONTENT height; the
                                    // transparent background leaves the shape to the layout, and
                                    // flag 2 (FLAG_DIM_BEHIND) with 0.82 dims the activity behind.
                                    window2.setLayout(-1, -2);
                                    window2.setBackgroundDrawable(new ColorDrawable(0));
                                    window2.addFlags(2);
                                    window2.setDimAmount(0.82f);
                                }
                                centeredDialog.show();
                            } else {
                                centeredDialog = null;
                            }
                            dialogHolder2.slot = centeredDialog;
                        }
                        // A shown dialog keeps the holder in pageController; a null slot falls
                        // through to closing the holder and clearing the field.
                        if (((Dialog) dialogHolder2.slot) != null) {
                            return;
                        }
                    }
                    // Reached when the activity was finishing or destroyed, the app is not
                    // debuggable, or no dialog could be built, so no empty holder is left on the
                    // activity.
                    DialogHolder dialogHolder22 = activity.pageController;
                    if (dialogHolder22 != null) {
                        dialogHolder22.close();
                    }
                    activity.pageController = null;
                } else {
                    WeakHashMap navigatorStacks = PageManager.stacksByActivity;
                    // Every remaining key needs a debuggable build; otherwise run() does nothing
                    // for it.
                    if ((activity.getApplicationInfo().flags & 2) != 0) {
                        if (PermissionDialogs.isPermissionDialog(key)) {
                            // The required-authorizations page must open first, and the activity
                            // must still be usable, before any permission prompt is shown over it.
                            if (PageManager.openPage(activity, "permission.required_authorizations") && !activity.isFinishing() && !activity.isDestroyed() && (activity.getApplicationInfo().flags & 2) != 0 && PermissionDialogs.isPermissionDialog(key)) {
                                WeakHashMap activeDialogs = PermissionDialogs.dialogCache;
                                // One prompter per activity lives in the weak-keyed cache; the
                                // previous one is removed and released before the new one is
                                // stored.
                                PermissionDialogs2 previousPrompter = (PermissionDialogs2) activeDialogs.remove(activity);
                                if (previousPrompter != null) {
                                    previousPrompter.release();
                                }
                                PermissionDialogs2 prompter = new PermissionDialogs2(activity);
                                activeDialogs.put(activity, prompter);
                                ActivityActionRunnable callback = new ActivityActionRunnable(activity, 8);
                                switch (key) {
                                    case "permission.call_denied_dialog":
                                        prompter.showDenyDialog(new ResidentInputHandler(callback, 18), "Click on Setting > Permission > allow all Permission ", false, false);
                                        break;
                                    case "permission.privacy_dialog":
                                        // The same callback is passed for both actions of the
                                        // privacy dialog.
                                        prompter.showPrivacyDialog(callback, callback);
                                        break;
                                    case "permission.all_set_dialog":
                                        // Rechecks the debuggable bit on the prompter's own
                                        // activity before showing the all-set dialog.
                                        if ((prompter.activity.getApplicationInfo().flags & 2) == 0) {
                                            break;
                                        }
                                        prompter.showAllSetDialog(callback);
                                        break;
                                    case "permission.accessibility_dialog":
                                        prompter.showAccessibilityDialog(false, callback);
                                        break;
                                    // An unmatched permission key shows nothing, but the new
                                    // prompter stays cached for the activity.
                                    default:
                                        break;
                                }
                            }
                        } else {
                            boolean equals = "dialog.weather_city".equals(key);
                            WeakHashMap pageStacks = PageManager.stacksByActivity;
                            // The weather key only ensures the weather page. getClass() throws
                            // NullPointerException if that page has no weather presenter.
                            if (equals) {
                                if (PageManager.openPage(activity, "feature.weather")) {
                                    ((NotchFeatureState) ((FrameLayout) ((ViewImportanceStore) pageStacks.get(activity)).pages.peek()).getTag()).windowController.getClass();
                                }
                            } else {
                                String page;
                                // Maps each preview key to the page it is drawn over, e.g.
                                // "dialog.call_sim" opens "calls.summary"; unmapped keys get null
                                // and take the special-page route at the end.
                                if ("dialog.call_contact".equals(key)) {
                                    page = "calls.history";
                                } else if ("dialog.call_sim".equals(key) || "dialog.call_whatsapp".equals(key)) {
                                    page = "calls.summary";
                                } else if ("dialog.account_activation".equals(key)) {
                                    page = "account.membership";
                                } else if ("dialog.battery_vivo".equals(key) || "dialog.battery_oppo".equals(key)) {
                                    page = "settings.auto_disappear";
                                } else if ("dialog.folder_guide".equals(key) || "dialog.notification_warning".equals(key) || "dialog.notification_waiting".equals(key) || "dialog.location_bluetooth".equals(key)) {
                                    page = "settings.duplicate_notifications";
                                } else if ("dialog.feedback_thanks".equals(key)) {
                                    page = "help.feedback";
                                } else if ("dialog.update_layout".equals(key) || "dialog.update_forced_layout".equals(key)) {
                                    page = "about.app";
                                } else {
                                    page = null;
                                }
                                if (page != null) {
                                    // Only when the page opens is a DialogPreview attached;
                                    // pageStacks must then hold a stack for this activity, or the
                                    // lookup below throws NullPointerException.
                                    if (PageManager.openPageInternal(activity, page, 0, PageManager.isSpecialPage(page))) {
                                        ViewImportanceStore stack = (ViewImportanceStore) pageStacks.get(activity);
                                        // The top page is a FrameLayout whose tag is its
                                        // NotchFeatureState; the same view serves as the preview's
                                        // anchor.
                                        NotchFeatureState tag = (NotchFeatureState) ((FrameLayout) stack.pages.peek()).getTag();
                                        View view = (View) stack.pages.peek();
                                        DialogPreview preview = new DialogPreview();
                                        preview.activity = activity;
                                        preview.anchor = view;
                                        tag.preview = preview;
                                        boolean shown;
                                        // Each case that shows something sets shown and leaves the
                                        // block; a case that breaks out of the switch instead
                                        // falls through to shown = false.
                                        shownBlock: {
                                            if ((activity.getApplicationInfo().flags & 2) != 0) {
                                                previewSwitch: switch (key) {
                                                    case "dialog.update_layout":
                                                    case "dialog.update_forced_layout": {
                                                        boolean forced = "dialog.update_forced_layout".equals(key);
                                                        PackageInfo packageInfo;
                                                        try {
                                                            // Reads this app's own package info;
                                                            // NameNotFoundException is rethrown as
                                                            // IllegalStateException so the preview never runs
                                                            // without version data.
                                                            packageInfo = ((Activity) preview.activity).getPackageManager().getPackageInfo(((Activity) preview.activity).getPackageName(), 0);
                                                        } catch (PackageManager.NameNotFoundException ex) {
                                                            throw new IllegalStateException("Installed app metadata unavailable", ex);
                                                        }
                                                        preview.note("\u4ec5\u66f4\u65b0\u7a97\u53e3\u5e03\u5c40\u9884\u89c8\uff0c\u672a\u68c0\u67e5\u65b0\u7248\u672c");
                                                        preview.updateDialog = new UpdatePromptDialog(2);
                                                        // getLongVersionCode exists from API 28; older
                                                        // releases read the int versionCode.
                                                        long versionCode = Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
                                                        UpdatePromptDialog updateDialog = (UpdatePromptDialog) preview.updateDialog;
                                                        Activity host = (Activity) preview.activity;
                                                        String versionName = packageInfo.versionName;
                                                        // Passes the installed version code and name with
                                                        // three empty strings and the forced flag, so the
                                                        // dialog shows the current version rather than a
                                                        // fetched one.
                                                        shown = updateDialog.showUpdateDialog(host, new AnimationSet(versionCode, versionName, "", "", "", forced, 1), preview);
                                                        break shownBlock;
                                                    }
                                                    case "dialog.call_sim":
                                                    case "dialog.call_contact":
                                                    case "dialog.call_whatsapp": {
                                                        // callKind is 1 for the contact key, 2 for the SIM
                                                        // key and 3 for the third call key; the dispatch
                                                        // below uses callKind - 1.
                                                        int callKind;
                                                        if ("dialog.call_contact".equals(key)) {
                                                            callKind = 1;
                                                        } else if ("dialog.call_sim".equals(key)) {
                                                            callKind = 2;
                                                        } else {
                                                            callKind = 3;
                                                        }
                                                        View clearAllView;
                                                        if ("dialog.call_contact".equals(key)) {
                                                            // Only the contact preview anchors to the page's
                                                            // clearAll view; the other call previews pass null.
                                                            clearAllView = ((View) preview.anchor).findViewById(R.id.clearAll);
                                                        } else {
                                                            clearAllView = null;
                                                        }
                                                        preview.note("\u4ec5\u901a\u8bdd\u7a97\u53e3\u5e03\u5c40\u9884\u89c8\uff0c\u672a\u8f7d\u5165\u771f\u5b9e\u901a\u8bdd\u6216 SIM \u6570\u636e");
                                                        Activity host = (Activity) preview.activity;
                                                        View anchor = (View) preview.anchor;
                                                        // The host, debuggable and anchor checks throw
                                                        // rather than return false, so these failures escape
                                                        // run().
                                                        if (host == null) {
                                                            throw new IllegalArgumentException("Activity owner is required");
                                                        }
                                                        if ((host.getApplicationInfo().flags & 2) == 0) {
                                                            throw new IllegalStateException("Call window previews require FLAG_DEBUGGABLE");
                                                        }
                                                        // The contact popup needs the anchor and clearAll
                                                        // attached to one window token; e.g. a page not yet
                                                        // attached fails with IllegalArgumentException.
                                                        if (callKind == 1 && (anchor == null || clearAllView == null || !anchor.isAttachedToWindow() || !clearAllView.isAttachedToWindow() || anchor.getWindowToken() == null || anchor.getWindowToken() != clearAllView.getWindowToken())) {
                                                            throw new IllegalArgumentException("Contact preview requires an attached visual anchor");
                                                        }
                                                        CallActionWindows callWindows = new CallActionWindows(host, anchor, preview);
                                                        // Any runtime failure closes the call windows and
                                                        // rethrows; preview.callWindow is set only after a
                                                        // successful show.
                                                        try {
                                                            callWindows.requireActive();
                                                            int ordinal = callKind - 1;
                                                            if (ordinal != 0) {
                                                                if (ordinal != 1) {
                                                                    if (ordinal != 2) {
                                                                        throw new IllegalArgumentException("Unsupported call window preview");
                                                                    }
                                                                    callWindows.showWhatsAppChoice();
                                                                } else {
                                                                    // Shows the SIM dialog with an empty list.
                                                                    callWindows.showSimDialog(new ArrayList<>(), true, null);
                                                                }
                                                            } else {
                                                                callWindows.showOptionsPopup(clearAllView);
                                                            }
                                                        } catch (RuntimeException ex) {
                                                            callWindows.close();
                                                            throw ex;
                                                        }
                                                        preview.callWindow = callWindows;
                                                        shown = true;
                                                        break shownBlock;
                                                    }
                                                    case "dialog.battery_oppo": {
                                                        Activity host = (Activity) preview.activity;
                                                        // Both battery keys use a DialogHolder guide dialog
                                                        // stored on the preview; they differ only in layout
                                                        // and the DeferredAction code.
                                                        DialogHolder batteryDialog = new DialogHolder(host);
                                                        preview.batteryDialog = batteryDialog;
                                                        shown = batteryDialog.showGuideDialog(R.layout.dialog_openbatteryuse, 2, new DeferredAction(preview, 12));
                                                        break shownBlock;
                                                    }
                                                    case "dialog.battery_vivo": {
                                                        Activity host = (Activity) preview.activity;
                                                        DialogHolder batteryDialog = new DialogHolder(host);
                                                        preview.batteryDialog = batteryDialog;
                                                        shown = batteryDialog.showGuideDialog(R.layout.dialog_background_battery_usage, 2, new DeferredAction(preview, 11));
                                                        break shownBlock;
                                                    }
                                                    case "dialog.feedback_thanks": {
                                                        Activity host = (Activity) preview.activity;
                                                        UpdatePromptDialog feedbackDialog = new UpdatePromptDialog(0);
                                                        // A null host throws NullPointerException labelled
                                                        // "activity" before the listener is stored.
                                                        Objects.requireNonNull(host, "activity");
                                                        feedbackDialog.listener = host;
                                                        preview.feedbackDialog = feedbackDialog;
                                                        // When the host is finishing or destroyed the switch
                                                        // breaks without showing, so shown ends false and
                                                        // the preview is closed.
                                                        if (!host.isFinishing() && !((Activity) feedbackDialog.listener).isDestroyed()) {
                                                            Dialog previous = (Dialog) feedbackDialog.activeDialog;
                                                            if (previous != null) {
                                                                // Dismissing can run the old dismiss listener; the
                                                                // detach below runs only if activeDialog still
                                                                // points at the previous dialog afterwards.
                                                                previous.dismiss();
                                                                if ((Dialog) feedbackDialog.activeDialog == previous) {
                                                                    previous.setOnDismissListener(null);
                                                                    ((View) feedbackDialog.laterButton).setOnClickListener(null);
                                                                    ((View) feedbackDialog.downloadButton).setOnClickListener(null);
                                                                    feedbackDialog.laterButton = null;
                                                                    feedbackDialog.downloadButton = null;
                                                                    feedbackDialog.activeDialog = null;
                                                                }
                                                            }
                                                            Activity owner = (Activity) feedbackDialog.listener;
                                                            Dialog dialog = new Dialog(owner);
                                                            dialog.requestWindowFeature(1);
                                                            dialog.setContentView(R.layout.dialog_thanks_feedback);
                                                            // Not cancelable, so back presses do not close it;
                                                            // only the buttons and the dismiss handler manage
                                                            // it.
                                                            dialog.setCancelable(false);
                                                            Window window = dialog.getWindow();
                                                            if (window != null) {
                                                                window.setLayout(-1, -2);
                                                                window.setBackgroundDrawable(new ColorDrawable(0));
                                                                WindowManager.LayoutParams attributes = window.getAttributes();
                                                                // Gravity 17 is CENTER; the attributes are written
                                                                // back after editing.
                                                                attributes.gravity = 17;
                                                                window.addFlags(2);
                                                                window.setDimAmount(0.82f);
                                                                window.setAttributes(attributes);
                                                            }
                                                            feedbackDialog.activeDialog = dialog;
                                                            View dismissView = dialog.findViewById(R.id.dismissPop);
                                                            // A missing button view throws before show(), so the
                                                            // dialog is never displayed.
                                                            if (dismissView == null) {
                                                                throw new IllegalStateException("Missing original feedback thanks view: 2131362727");
                                                            }
                                                            feedbackDialog.laterButton = dismissView;
                                                            View continueView = dialog.findViewById(R.id.buttonContinuePop);
                                                            if (continueView == null) {
                                                                throw new IllegalStateException("Missing original feedback thanks view: 2131362161");
                                                            }
                                                            feedbackDialog.downloadButton = continueView;
                                                            ((View) feedbackDialog.laterButton).setOnClickListener(new ClickDispatcher3(feedbackDialog, dialog, 17));
                                                            ((View) feedbackDialog.downloadButton).setOnClickListener(preview);
                                                            // The dismiss handler receives the holder and this
                                                            // dialog, so it can check which dialog is closing.
                                                            dialog.setOnDismissListener(new DismissHandler(feedbackDialog, 2, dialog));
                                                            dialog.show();
                                                            shown = true;
                                                            break shownBlock;
                                                        }
                                                        break;
                                                    }
                                                    case "dialog.account_activation":
                                                        // ActivationDialog.show returning null means nothing
                                                        // was shown, which falls through to shown = false.
                                                        if ((preview.activationDialog = ActivationDialog.show((Activity) preview.activity, preview)) != null) {
                                                            shown = true;
                                                            break shownBlock;
                                                        }
                                                        break;
                                                    default: {
                                                        // One CookSettingsController, stored on the preview,
                                                        // serves all four remaining guide keys.
                                                        CookSettingsController guideDialogs = new CookSettingsController((Activity) preview.activity, 4);
                                                        preview.guideDialogs = guideDialogs;
                                                        switch (key) {
                                                            case "dialog.folder_guide":
                                                                shown = guideDialogs.showFolderDialog(preview);
                                                                break;
                                                            case "dialog.location_bluetooth":
                                                                // Set before the state reads, so it stays true even
                                                                // when they throw.
                                                                preview.bluetoothRequested = true;
                                                                try {
                                                                    shown = guideDialogs.showLocationBluetoothDialog(new AnimState(preview.locationEnabled(), preview.bluetoothEnabled()), preview);
                                                                    break;
                                                                } catch (SecurityException ex) {
                                                                    preview.note("\u9700\u8981\u84dd\u7259\u8bfb\u53d6\u6743\u9650\uff0c\u65e0\u6cd5\u786e\u8ba4\u5f53\u524d\u7cfb\u7edf\u5f00\u5173\u72b6\u6001");
                                                                    break previewSwitch;
                                                                }
                                                            case "dialog.notification_waiting":
                                                                shown = guideDialogs.showPleaseWait(new ConfigAction(13));
                                                                break;
                                                            case "dialog.notification_warning":
                                                                shown = guideDialogs.showDoubleSystemPopup(new NotchBinding(null, 27, null), preview);
                                                                break;
                                                            default:
                                                                break previewSwitch;
                                                        }
                                                        break shownBlock;
                                                    }
                                                }
                                            }
                                            // Reached by every case that breaks out of the switch
                                            // and when the app is not debuggable.
                                            shown = false;
                                        }
                                        // A preview that showed nothing is closed and removed from
                                        // the page tag, so the page keeps no idle preview.
                                        if (!shown) {
                                            tag.preview.close();
                                            tag.preview = null;
                                        }
                                    }
                                } else if (PageManager.isSpecialPage(key)) {
                                    // Reached only for keys with no mapped page; the key is opened
                                    // directly when PageManager treats it as a special page.
                                    PageManager.tryOpenPage(activity, key, 0, true, null, false);
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
