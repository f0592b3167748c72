/*
 * Routes clicks for many unrelated views through one listener class. The kind given at
 * construction selects a branch, and the stored target is cast to the type that branch expects, so
 * a mismatched pair fails with ClassCastException on click. Branches finish an action mode,
 * dispatch dialog button messages, cancel a bottom sheet, build an account dialog, open the
 * membership page, or play a press animation. Others call a Kotlin function, toggle pages or
 * switches, run navigation items, or collapse a toolbar action view.
 */
package app.notch;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.os.Message;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zentenix.notchscreenview.weatherpkgs.customView.SwitchView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.internal.NavigationMenuPresenter;
import com.skydoves.elasticviews.ElasticImageView;

import cook.navigation.CookRootPageHeaderView;

import java.lang.ref.Reference;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.functions.Function1;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;

public final class ViewClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((ActionMode) target).finish();
                return;
            case 1:
                AlertDialogController alertDialogController = (AlertDialogController) target;
                Message message = null;
                // Only the button that was clicked supplies a message. It is copied with
                // Message.obtain because a sent message is recycled after delivery, and copying
                // keeps the stored template usable for later clicks.
                if (view != alertDialogController.positiveButton || (message = alertDialogController.positiveMessage) == null) {
                    if (view != alertDialogController.negativeButton || (message = alertDialogController.negativeMessage) == null) {
                        if (view == alertDialogController.neutralButton && (message = alertDialogController.neutralMessage) != null) {
                            message = Message.obtain(message);
                        }
                    } else {
                        message = Message.obtain(message);
                    }
                } else {
                    message = Message.obtain(message);
                }
                if (message != null) {
                    message.sendToTarget();
                }
                // Message 1, carrying the dialog, is sent after every click, whether or not the
                // button had its own message.
                alertDialogController.buttonHandler.obtainMessage(1, alertDialogController.dialog).sendToTarget();
                return;
            case 2:
                // The sheet is cancelled only when it is showing, its behavior is hideable and
                // windowCloseOnTouchOutside resolves to true.
                BottomSheetDialog sheetDialog = (BottomSheetDialog) target;
                // setCancelable keeps the sheet's hideable flag equal to the dialog's cancelable.
                if (sheetDialog.getBehavior().isHideable() && sheetDialog.isShowing()) {
                    // The close-on-touch-outside attribute defaults to true when the theme does
                    // not set it.
                    TypedArray obtainStyledAttributes = sheetDialog.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
                    boolean cancelOnTouchOutside = obtainStyledAttributes.getBoolean(0, true);
                    // The TypedArray is recycled right after its single read, as styled attribute
                    // arrays must be.
                    obtainStyledAttributes.recycle();
                    if (cancelOnTouchOutside) {
                        sheetDialog.cancel();
                    }
                }
                return;
            case 3: {
                AtomicLong requestCounter = ActivityStack.requestCounter;
                Dialog dialog = null;
                Activity activity = (Activity) target;
                ActivityReference activityRef = new ActivityReference(activity);
                // The dialog is built only for an activity that is not gone; otherwise addDialog
                // receives a null dialog.
                if (!CookUiHelper.isActivityGone(activity)) {
                    dialog = CookUiHelper.createLayoutDialog(activity, "dialog_account_options");
                    TextView textView = (TextView) CookUiHelper.findRequiredView(activity, dialog, "accountDialogTitle");
                    TextView textView2 = (TextView) CookUiHelper.findRequiredView(activity, dialog, "accountDialogMessage");
                    TextView textView3 = (TextView) CookUiHelper.findRequiredView(activity, dialog, "accountDialogOption0");
                    View optionView1 = CookUiHelper.findRequiredView(activity, dialog, "accountDialogOption1");
                    View optionView2 = CookUiHelper.findRequiredView(activity, dialog, "accountDialogOption2");
                    View cancelView = CookUiHelper.findRequiredView(activity, dialog, "accountDialogCancel");
                    textView.setText("微信登录 / 恢复会员");
                    textView2.setText("绑定微信后可跨设备恢复会员。普通购买和激活码也可仅绑定当前设备。如该微信已在另一台设备使用，登录成功后原设备将退出会员状态。");
                    textView3.setText("继续微信登录");
                    // Options 1 and 2 are hidden, leaving the first option and cancel as the only
                    // choices. Each gets its own AccountDialogClickListener sharing the dialog and
                    // the activity reference.
                    optionView1.setVisibility(View.GONE);
                    optionView2.setVisibility(View.GONE);
                    textView3.setOnClickListener(new AccountDialogClickListener(dialog, activityRef));
                    cancelView.setOnClickListener(new AccountDialogClickListener(activityRef, dialog));
                    CookUiHelper.showStyledDialog(dialog);
                }
                ActivityResources.addDialog(activity, dialog);
                return;
            }
            case 4:
                // The activity is looked up from the header's context; when none is found the
                // click does nothing.
                Activity findActivity = SiriSettings.findActivity(((CookRootPageHeaderView) target).getContext());
                if (findActivity != null) {
                    PageManager.openPage(findActivity, "account.membership");
                    return;
                }
                return;
            case 5: {
                ElasticImageView elasticView = (ElasticImageView) target;
                ClickScaleAnimation animation = new ClickScaleAnimation(elasticView);
                animation.duration = elasticView.getDuration();
                animation.scaleX = elasticView.getScale();
                animation.scaleY = elasticView.getScale();
                animation.finishListener = new ElasticClickListener(this);
                // The press animation starts only while animation.running is false and the view's
                // scaleX is exactly 1.0, so a tap while the view is still scaled does nothing.
                if (!animation.running && elasticView.getScaleX() == 1.0f) {
                    ViewAnimatorHelper animator = ViewTagCache.animate(elasticView);
                    animator.setDuration2(animation.duration);
                    float scaleX = animation.scaleX;
                    // Each step re-reads the view reference and skips its call when the reference
                    // is cleared, so a view lost during setup simply gets no animation.
                    Reference viewRef = animator.viewRef;
                    View scaleXView = (View) viewRef.get();
                    if (scaleXView != null) {
                        scaleXView.animate().scaleX(scaleX);
                    }
                    float scaleY = animation.scaleY;
                    View scaleYView = (View) viewRef.get();
                    if (scaleYView != null) {
                        scaleYView.animate().scaleY(scaleY);
                    }
                    // A CycleInterpolator of 0.5 cycles follows sin(pi*t). The view reaches the
                    // target scale halfway through (t=0.5, fraction 1) and returns to its starting
                    // scale at the end (t=1, fraction 0).
                    CycleInterpolator cycleInterpolator = new CycleInterpolator(0.5f);
                    View interpolatorView = (View) viewRef.get();
                    if (interpolatorView != null) {
                        interpolatorView.animate().setInterpolator(cycleInterpolator);
                    }
                    animator.setListener2(new HostBridge(animation, 6));
                    View layerView = (View) viewRef.get();
                    if (layerView != null) {
                        layerView.animate().withLayer();
                    }
                    View startView = (View) viewRef.get();
                    if (startView != null) {
                        startView.animate().start();
                        return;
                    }
                    return;
                }
                return;
            }
            case 6:
                // The function's return value must be non-null; the check reports the label
                // invoke(...) when it fails.
                Preconditions.requireNotNullLabel(((Function1) target).invoke(view), "invoke(...)");
                return;
            case 7:
                PageSwitcher pageSwitcher = (PageSwitcher) target;
                int currentPage = pageSwitcher.currentPage;
                // Only pages 1 and 2 toggle into each other; on any other page the click has no
                // effect.
                if (currentPage == 2) {
                    pageSwitcher.switchTo(1);
                    return;
                } else if (currentPage == 1) {
                    pageSwitcher.switchTo(2);
                    return;
                } else {
                    return;
                }
            case 8:
                NavigationMenuItemView navigationMenuItemView = (NavigationMenuItemView) view;
                NavigationMenuPresenter navigationPresenter = (NavigationMenuPresenter) target;
                // Menu updates are suspended while the item runs, and resumed before any refresh.
                navigationPresenter.setUpdateSuspended(true);
                MenuItemImpl itemData = navigationMenuItemView.getItemData();
                // The menu's performItemAction is not public; the item's invoke() runs its action.
                boolean performed = itemData != null && itemData.invoke();
                // The checked item changes only for a checkable item whose invoke() reported it
                // handled the action. A non-checkable item, for example, runs but leaves the
                // selection unchanged and skips updateMenuView.
                boolean checkedChanged = itemData != null && itemData.isCheckable() && performed;
                if (checkedChanged) {
                    navigationPresenter.setCheckedItem(itemData);
                }
                navigationPresenter.setUpdateSuspended(false);
                if (checkedChanged) {
                    // The menu view is refreshed once, after updates resume, and only when the
                    // checked item changed.
                    navigationPresenter.updateMenuView(false);
                    return;
                }
                return;
            case 9:
                SwitchView switchView = (SwitchView) target;
                // Flips the switch based on its current checked field, passing true as the second
                // argument to setChecked.
                switchView.setChecked(!switchView.checked, true);
                return;
            default:
                // Collapses the toolbar's expanded action item; with none expanded, the click
                // does nothing.
                ((Toolbar) target).collapseActionView();
                return;
        }
    }
}
