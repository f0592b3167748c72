/*
 * Handles the result of a CompanionDeviceManager association request for DisablePopups, acting
 * only while the screen can update its UI and is awaiting access. A found device launches the
 * system chooser through the owner's launcher and posts a follow-up action after two seconds. A
 * failure dismisses the current flow step and, when Wi-Fi is off and no toggle is pending, shows a
 * dialog offering to turn it on. Both paths first cancel the pending timeout and retry tasks and
 * clear the reminder flag.
 */
package app.notch;

import android.app.Dialog;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.IntentSender;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.telrevia.cook.R;
import androidx.activity.result.IntentSenderRequest;

public final class PopupBlockerCallback extends CompanionDeviceManager.Callback {
    public final DisablePopups owner;

    public PopupBlockerCallback(DisablePopups disablePopups) {
        this.owner = disablePopups;
    }

    @Override // android.companion.CompanionDeviceManager.Callback
    public final void onDeviceFound(IntentSender intentSender) {
        DisablePopups disablePopups = this.owner;
        if (disablePopups.canUpdateUi() && disablePopups.awaitingAccess) {
            Handler handler = disablePopups.mainHandler;
            // Removing both callbacks keeps a timeout or retry from firing after the result has
            // arrived.
            handler.removeCallbacks(disablePopups.timeoutTask);
            handler.removeCallbacks(disablePopups.retryTask);
            disablePopups.reminderShown = false;
            try {
                disablePopups.settingsLauncher.launch(new IntentSenderRequest(intentSender, null, 0, 0));
            } catch (RuntimeException e) {
                Log.w("CookDisablePopups", "Original companion chooser unavailable", e);
                disablePopups.flow.dismissCurrent();
            }
            handler.postDelayed(new DeferredAction(this, 21), 2000L);
        }
    }

    @Override // android.companion.CompanionDeviceManager.Callback
    public final void onFailure(CharSequence charSequence) {
        DisablePopups disablePopups = this.owner;
        if (disablePopups.canUpdateUi() && disablePopups.awaitingAccess) {
            Handler handler = disablePopups.mainHandler;
            handler.removeCallbacks(disablePopups.timeoutTask);
            handler.removeCallbacks(disablePopups.retryTask);
            disablePopups.reminderShown = false;
            disablePopups.flow.dismissCurrent();
            disablePopups.startTimerArmed = false;
            Context context = disablePopups.activity;
            try {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
                if (wifiManager != null && !wifiManager.isWifiEnabled() && !disablePopups.pendingToggle) {
                    Dialog dialog = new Dialog(context);
                    disablePopups.dialog = dialog;
                    // Feature 1 is Window.FEATURE_NO_TITLE; the layout below is full width and
                    // wraps its height on a transparent background so the dialog layout's own
                    // shape shows.
                    dialog.requestWindowFeature(1);
                    disablePopups.dialog.setCancelable(true);
                    disablePopups.dialog.setContentView(R.layout.dialog_wifi_turn_on);
                    Dialog dialog2 = disablePopups.dialog;
                    if (dialog2.getWindow() != null) {
                        dialog2.getWindow().setLayout(-1, -2);
                        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    }
                    disablePopups.dialog.findViewById(R.id.btnClickCancel).setOnClickListener(new ClickDispatcher5(disablePopups, 6));
                    disablePopups.dialog.findViewById(R.id.btnClickTurnOnWifi).setOnClickListener(new ClickDispatcher3(disablePopups, 14, wifiManager));
                    disablePopups.dialog.show();
                }
            } catch (RuntimeException e) {
                Log.w("CookDisablePopups", "Original wifi guide unavailable", e);
            }
        }
    }
}
