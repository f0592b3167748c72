/*
 * Handles clicks for two NotchDrawer buttons, chosen by mode. Mode 0 dismisses the host bottom
 * sheet and closes the drawer, but only while its bounds are not yet ready. Any other mode adds a
 * quick contact. It walks from the drawer's state to the contact sheet's QuickContactPicker and
 * checks the limits and the pick state. It then either starts the pick directly or first requests
 * the phone permissions, and a completion callback carries on from there.
 */
package app.notch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.activity.result.ActivityResultLauncher;

public final class PickerClickListener implements View.OnClickListener {
    public final int mode;
    public final NotchDrawer owner;

    public PickerClickListener(NotchDrawer volumeSlider, int mode) {
        this.mode = mode;
        this.owner = volumeSlider;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                NotchDrawer volumeSlider = this.owner;
                // Once boundsReady is true the click is ignored.
                if (!volumeSlider.boundsReady) {
                    ((BottomSheetDialog) volumeSlider.host).dismiss();
                    volumeSlider.close();
                    return;
                }
                return;
            default:
                NotchDrawer volumeSlider2 = this.owner;
                NotifController quickContactAdapter = (NotifController) volumeSlider2.currentState;
                // Nothing happens unless the drawer holds a contact list with fewer than 5
                // entries.
                if (quickContactAdapter != null && ((List) quickContactAdapter.target).size() < 5) {
                    ResidentInputHandler contactSelectionManager = (ResidentInputHandler) volumeSlider2.boundsRect;
                    AppSelectionController appSelectionController = null;
                    // appSelectionController is assigned only after the sheet-visible test passes.
                    // So if this condition fails with a non-null value, the sheet is visible but
                    // has no listener.
                    if (contactSelectionManager != null && AppSelectionController.isContactSheetVisible((AppSelectionController) contactSelectionManager.target) && (appSelectionController = (AppSelectionController) contactSelectionManager.target).listener != null) {
                        QuickContactPicker presenter = (QuickContactPicker) appSelectionController.listener.target;
                        // A closed picker, a pick already running or queued, or a hidden quick
                        // panel ends the click with no feedback.
                        if (!(presenter.closed || presenter.pickInProgress || presenter.activePick != null || presenter.pendingPick != null || !presenter.quickPanel.isViewVisible())) {
                            AppSelectionController viewGroup = presenter.quickPanel;
                            Object view2 = null;
                            if (viewGroup.isContactSheetShowing()) {
                                view2 = viewGroup.contactSheet;
                            }
                            if (view2 != null) {
                                // Saved favorites are also capped at 5, checked separately from
                                // the drawer's list.
                                if (presenter.contactsLoader.getFavoriteContacts().size() >= 5) {
                                    presenter.showToast("You reached max contact limit");
                                    return;
                                }
                                // The earlier helper is detached before it is closed, so the field
                                // never points at a closed helper.
                                if (presenter.permissionHelper != null) {
                                    CookSettingsController cookPagePermissionHelper = presenter.permissionHelper;
                                    presenter.permissionHelper = null;
                                    cookPagePermissionHelper.close();
                                }
                                ArtworkRequest presentQuickContactsPick = new ArtworkRequest(presenter);
                                // The new request becomes the active pick before permissions are
                                // checked, so further clicks stop at the activePick test above.
                                presenter.activePick = presentQuickContactsPick;
                                if (!CookPagePermissions2.hasAllPermissions(presenter.hostActivity, QuickContactPicker.PHONE_PERMISSIONS)) {
                                    // attempts is 1 on the permission path and 2 when the
                                    // permissions were already granted.
                                    presentQuickContactsPick.attempts = 1;
                                    presenter.permissionHelper = new CookSettingsController(presenter.hostActivity, 2);
                                    CookSettingsController cookPagePermissionHelper2 = presenter.permissionHelper;
                                    MediaInfoProvider cookPermissionCompletionCallback = new MediaInfoProvider(presenter, presentQuickContactsPick, cookPagePermissionHelper2, 6);
                                    // The request proceeds only if the helper has a host and no
                                    // request already stored; otherwise the click ends with the
                                    // active pick set.
                                    if ((Activity) cookPagePermissionHelper2.host != null && (MediaInfoProvider) cookPagePermissionHelper2.state == null) {
                                        // A copy, so the helper's pending list is separate from
                                        // the shared static array.
                                        String[] requested = QuickContactPicker.PHONE_PERMISSIONS.clone();
                                        cookPagePermissionHelper2.pending = requested;
                                        cookPagePermissionHelper2.state = cookPermissionCompletionCallback;
                                        if (CookPagePermissions2.hasAllPermissions((Activity) cookPagePermissionHelper2.host, requested)) {
                                            // Already granted: reset the stored request counters.
                                            String[] granted = (String[]) cookPagePermissionHelper2.pending;
                                            SharedPreferences preferences = cookPagePermissionHelper2.getPermissionPrefs();
                                            if (preferences != null) {
                                                for (String permission : granted) {
                                                    // Each granted permission's stored count is reset to
                                                    // 0 with its own apply.
                                                    preferences.edit().putInt(permission, 0).apply();
                                                }
                                            }
                                            cookPagePermissionHelper2.finishPermissionRequest(true, false);
                                        } else if (cookPagePermissionHelper2.isPermanentlyDenied((String[]) cookPagePermissionHelper2.pending)) {
                                            cookPagePermissionHelper2.finishPermissionRequest(false, true);
                                        } else {
                                            try {
                                                ((ActivityResultLauncher) cookPagePermissionHelper2.session).launch((String[]) cookPagePermissionHelper2.pending);
                                            } catch (RuntimeException e) {
                                                // A launcher failure is logged and reported the same
                                                // way as a permanent denial.
                                                Log.e("CookContactPermissions", "runtime permission launch failed", e);
                                                cookPagePermissionHelper2.finishPermissionRequest(false, true);
                                            }
                                        }
                                    }
                                    return;
                                }
                                presentQuickContactsPick.attempts = 2;
                                presenter.startPick(presentQuickContactsPick);
                                return;
                            }
                            return;
                        }
                        return;
                    } else if (appSelectionController != null) {
                        // Shown when the contact sheet is visible but has no listener; the text is
                        // a fixed message.
                        Toast.makeText(appSelectionController.activity, "\u5c1a\u672a\u63a5\u5165\u771f\u5b9e\u8054\u7cfb\u4eba\u6743\u9650\u4e0e\u9009\u62e9\u5668", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        return;
                    }
                }
                return;
        }
    }
}
