/*
 * Handles clicks with one listener class whose behaviour is picked by actionType, while target,
 * source and payload hold whatever objects that action casts them to. The four-argument
 * constructor takes the action code directly, and the three-argument one always builds action 4.
 * The actions are: check a text field before submitting it, dismiss a dialog and run a callback,
 * expand or collapse a view while turning an arrow, close a notice dialog, restore a
 * notification's action row after a reply, route a settings key to a manufacturer screen or a
 * page, and, for any other code, build a five-option bottom sheet. The objects passed for a code
 * must match that branch's casts, or the click throws ClassCastException.
 */
package app.notch;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.telrevia.cook.R;

import java.util.Locale;

public final class ActionClickListener6 implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value other than 0 to 6 falls to the default bottom-sheet
     * branch.
     */
    public final int actionType;
    public final Object target;
    public final Object source;
    public final Object payload;

    /**
     * Each branch gives target, source and payload different types, so callers must pass objects
     * that fit the actionType they choose.
     */
    public ActionClickListener6(Object target, Object source, Object payload, int actionType) {
        this.actionType = actionType;
        this.target = target;
        this.source = source;
        this.payload = payload;
    }

    /**
     * Puts the reply helper in source, the item holder in payload and the edit text in target,
     * matching the casts in case 4.
     */
    public ActionClickListener6(NotificationReplyHelper animationBuilder, MultiItemHolder multiItemHolder, EditText editText) {
        this.actionType = 4;
        this.source = animationBuilder;
        this.payload = multiItemHolder;
        this.target = editText;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.actionType) {
            case 0:
                EditText editText = (EditText) this.target;
                String input = editText.getText().toString();
                // Whitespace-only input counts as empty and shows an inline error without
                // submitting; otherwise the untrimmed text is passed on.
                if (input.trim().isEmpty()) {
                    editText.setError("\u8bf7\u586b\u5199\u6b64\u9879");
                } else {
                    ((RedeemCallback) this.source).submit(input, (MainThreadNotificationRemover) this.payload);
                }
                return;
            case 1:
                AuthorityNode taggedHolder2 = (AuthorityNode) this.source;
                DialogHolder dialogHolder = (DialogHolder) this.target;
                // Calling getClass throws NullPointerException when no holder was given, before
                // the dialog is touched.
                dialogHolder.getClass();
                Dialog dialog = (Dialog) taggedHolder2.first;
                // A null dialog in the node is tolerated; the holder is still released and the
                // payload still runs.
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialogHolder.releaseHolder(taggedHolder2);
                ((Runnable) this.payload).run();
                return;
            case 2:
                AnimatorAttachListener alphaTransitionListener = (AnimatorAttachListener) this.payload;
                // Stops the animations this listener tracks before a new one starts, so repeated
                // taps do not run two animators at once.
                alphaTransitionListener.cancelAnimations();
                View content = (View) this.target;
                // Anything not VISIBLE, whether INVISIBLE or GONE, counts as collapsed, so the
                // click expands it; the arrow turns to 180 degrees when expanding and back to 0
                // when collapsing, over 200 ms.
                boolean expanding = content.getVisibility() != View.VISIBLE;
                float rotation = expanding ? 180.0f : 0.0f;
                ((ImageView) this.source).animate().rotation(rotation).setDuration(200L).start();
                if (expanding) {
                    AppSupport.expandViewAnimated(content, alphaTransitionListener);
                    return;
                }
                // Collapsing animates from the current measured height down to 0 over 300 ms, with
                // HeightAnimListener registered for updates and KindListener for lifecycle events.
                ValueAnimator animator = ValueAnimator.ofInt(content.getMeasuredHeight(), 0);
                animator.setDuration(300L);
                animator.addUpdateListener(new HeightAnimListener(content, 1));
                animator.addListener(new KindListener(content, 5));
                // Started through the same listener whose cancelAnimations runs at the top of this
                // branch.
                alphaTransitionListener.startAnimation(animator);
                return;
            case 3:
                CookNoticeDialog cookNoticeDialog = (CookNoticeDialog) this.target;
                Dialog currentDialog = cookNoticeDialog.dialog;
                Dialog clickedDialog = (Dialog) this.source;
                // Acts only when the dialog this listener was built for is still the notice's
                // current dialog; a click from a replaced dialog does nothing.
                if (currentDialog == clickedDialog) {
                    // Decided before dismissing: only a showing dialog with an attached anchor
                    // clears onDismiss and may later run the payload.
                    boolean runAfterDismiss = clickedDialog.isShowing() && cookNoticeDialog.isAnchorAttached();
                    if (runAfterDismiss) {
                        cookNoticeDialog.onDismiss = null;
                    }
                    cookNoticeDialog.dismissDialog();
                    // The anchor is checked again after dismissing, so the payload is skipped if
                    // dismissDialog detached it.
                    if (runAfterDismiss && cookNoticeDialog.isAnchorAttached()) {
                        ((Runnable) this.payload).run();
                        return;
                    }
                    return;
                }
                return;
            case 4:
                NotificationReplyHelper animationBuilder = (NotificationReplyHelper) this.source;
                // Does nothing unless the reply helper reports that it is ready.
                if (animationBuilder.isReady()) {
                    NotchFeatureHelper notchFeatureHelper = animationBuilder.feature;
                    notchFeatureHelper.controller.reapplyWindowFlags();
                    MultiItemHolder multiItemHolder = (MultiItemHolder) this.payload;
                    // Shows the action buttons row, hides the reply layout and then clears the
                    // typed reply.
                    multiItemHolder.setChildVisible("linMultiNotifActionButtons", true);
                    multiItemHolder.setChildVisible("relMultiNotifReplyLayout", false);
                    ((EditText) this.target).setText("");
                    NotificationSession notificationSession = notchFeatureHelper.controller;
                    DataSourceHolder dataSourceHolder = notificationSession.notifState;
                    // Clears both pending flags on the session's state, then asks the session to
                    // refresh.
                    dataSourceHolder.pendingReset = false;
                    dataSourceHolder.pendingRefresh = false;
                    notificationSession.refreshState();
                    return;
                }
                return;
            // Hands the binding to the callback first, then dismisses the settings dialog.
            case 5:
                ((ExpansionCallback) this.target).onResult((NotchBinding) this.source);
                ((NotchSettings) this.payload).dismissDialog();
                return;
            case 6:
                String settingKey = (String) this.target;
                // Only this key gets manufacturer-specific handling; every other key, and this key
                // when no manufacturer branch applies, goes to PageManager.openPage.
                if ("settings.auto_disappear".equals(settingKey)) {
                    NotchFeatureState notchFeatureState = (NotchFeatureState) this.source;
                    // The picker is created on first use and kept on the feature state, so later
                    // clicks reuse it with the Activity it was first given.
                    if (notchFeatureState.secondaryFeature == null) {
                        notchFeatureState.secondaryFeature = new FpsPicker((Activity) this.payload);
                    }
                    FpsPicker fpsPicker = notchFeatureState.secondaryFeature;
                    Activity activity = fpsPicker.activity;
                    // Stays true unless no vendor-specific screen applies.
                    boolean handled = true;
                    // If the picker is not alive, handled stays true and the click does nothing
                    // further.
                    if (fpsPicker.isAlive()) {
                        // Lowercasing with Locale.ROOT makes the match independent of the device
                        // language; matching uses contains, and the first branch that matches
                        // wins.
                        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
                        if (manufacturer.contains("vivo")) {
                            // The first two manufacturer matches show a guide dialog through the
                            // host; an exception is swallowed and handled stays true, so the
                            // generic page is not opened.
                            try {
                                HostStateListener hostStateListener = new HostStateListener(fpsPicker);
                                DialogHolder guideHolder = (DialogHolder) fpsPicker.host;
                                guideHolder.getClass();
                                guideHolder.showGuideDialog(R.layout.dialog_background_battery_usage, 1, new DeferredAction(hostStateListener, 11));
                            } catch (Exception ignored) {
                            }
                        } else if (manufacturer.contains("oppo")) {
                            try {
                                HostStateListener hostStateListener = new HostStateListener(fpsPicker);
                                DialogHolder guideHolder = (DialogHolder) fpsPicker.host;
                                guideHolder.getClass();
                                guideHolder.showGuideDialog(R.layout.dialog_openbatteryuse, 1, new DeferredAction(hostStateListener, 12));
                            } catch (Exception ignored) {
                            }
                        } else if (manufacturer.contains("letv")) {
                            // The next two groups try an explicit component for a manufacturer
                            // settings activity; if that throws or returns false, the app details
                            // settings screen opens instead.
                            String className = "com.letv.android.letvsafe.AutobootManageActivity";
                            String packageName = "com.letv.android.letvsafe";
                            boolean opened = false;
                            try {
                                opened = CompatHelper.openBatterySettings(activity, new Intent().setComponent(new ComponentName(packageName, className)));
                            } catch (Exception ignored) {
                            }
                            if (!opened) {
                                CallLabels.openAppDetailsSettings(activity);
                            }
                        } else if (manufacturer.contains("honor") || manufacturer.contains("huawei")) {
                            String packageName = "com.huawei.systemmanager";
                            String className = "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity";
                            boolean opened = false;
                            try {
                                opened = CompatHelper.openBatterySettings(activity, new Intent().setComponent(new ComponentName(packageName, className)));
                            } catch (Exception ignored) {
                            }
                            if (!opened) {
                                CallLabels.openAppDetailsSettings(activity);
                            }
                        } else {
                            // Unrecognised manufacturers fall through to the generic page.
                            handled = false;
                        }
                    }
                    if (handled) {
                        return;
                    }
                }
                // Opens the page named by the key with the payload Activity.
                PageManager.openPage((Activity) this.payload, settingKey);
                return;
            default:
                // Reached for every actionType outside 0 to 6: it builds a bottom sheet with five
                // options and marks the current one.
                AppSelectionController appSelectionController = (AppSelectionController) this.target;
                appSelectionController.dismissAll();
                int selected = appSelectionController.languageIndex;
                // An out-of-range languageIndex is clamped to 0, so -1 or 5 both select the first
                // option and the loop below shows exactly one check mark.
                if (selected < 0 || selected >= 5) {
                    selected = 0;
                }
                TaggedHolder taggedHolder = new TaggedHolder(appSelectionController, 1, (QuickSettingsStore) this.payload);
                CookSettingsController cookSettingsController = appSelectionController.resourceGuard;
                // The controller is closed before it is filled with the new dialog, view and
                // pending holder.
                cookSettingsController.close();
                Activity hostActivity = (Activity) this.source;
                // Returns without a dialog when the Activity is missing, finishing or destroyed;
                // dismissAll and close have already run by this point.
                if (hostActivity == null || hostActivity.isFinishing() || hostActivity.isDestroyed()) {
                    return;
                }
                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(hostActivity, R.style.TransparentBottomSheetDialog);
                View contentView = LayoutInflater.from(hostActivity).inflate(R.layout.dialog_cook_ai_app_selection, null, false);
                bottomSheetDialog.setContentView(contentView);
                if (bottomSheetDialog.getWindow() != null) {
                    // Colour 0 is fully transparent, so only the inflated layout's own background
                    // shows.
                    bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                }
                // Skip-collapsed together with hideable makes a downward drag hide the sheet
                // instead of stopping at a collapsed height; state 4 is BottomSheetBehavior's
                // collapsed state.
                bottomSheetDialog.getBehavior().setSkipCollapsed(true);
                bottomSheetDialog.getBehavior().setState(4);
                bottomSheetDialog.getBehavior().setHideable(true);
                cookSettingsController.host = bottomSheetDialog;
                cookSettingsController.target = contentView;
                cookSettingsController.pending = taggedHolder;
                // Holds the five option views, and each index lines up with AI_OPTION_IDS and
                // AI_CHECK_IDS.
                cookSettingsController.state = new View[5];
                for (int index = 0; index < 5; index++) {
                    View optionView = CookSettingsController.requireView(contentView, CookSettingsController.AI_OPTION_IDS[index]);
                    View checkView = CookSettingsController.requireView(contentView, CookSettingsController.AI_CHECK_IDS[index]);
                    ((View[]) cookSettingsController.state)[index] = optionView;
                    // Only the selected option shows its check mark.
                    checkView.setVisibility(index == selected ? View.VISIBLE : View.GONE);
                    // Each option gets a listener that carries its own index.
                    optionView.setOnClickListener(new ChoiceClickListener(cookSettingsController, bottomSheetDialog, index, 0));
                }
                View closeView = CookSettingsController.requireView(contentView, R.id.imgCloseDialog);
                cookSettingsController.session = closeView;
                // The close icon and the dismiss listener are both given the same controller and
                // dialog.
                closeView.setOnClickListener(new ClickDispatcher3(cookSettingsController, 1, bottomSheetDialog));
                bottomSheetDialog.setOnDismissListener(new DismissHandler(cookSettingsController, 0, bottomSheetDialog));
                bottomSheetDialog.show();
                return;
        }
    }
}
