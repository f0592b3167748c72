/*
 * Handles two broadcast kinds chosen at construction. Kind 0 tracks the charging state in
 * ChargeIslandHelper's static fields and posts its hide task when charging starts. Any other kind
 * forwards Wi-Fi hotspot state changes to HotspotState. Both paths run on the receiver's thread
 * and share ChargeIslandHelper state with other code.
 */
package app.notch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

public final class ConnectivityReceiver extends BroadcastReceiver {

    public final int kind;

    public ConnectivityReceiver(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0: {
                boolean charging = ChargeIslandHelper.isCharging(context, intent);
                boolean transition = false;
                if (!ChargeIslandHelper.hideActive) {
                    // The first broadcast only records the baseline state.
                    ChargeIslandHelper.hideActive = true;
                    ChargeIslandHelper.chargeWatch = charging;
                } else {
                    // Only a change from not charging to charging counts. Unplugging or a repeated
                    // charging broadcast gives false.
                    transition = charging && !ChargeIslandHelper.chargeWatch;
                    ChargeIslandHelper.chargeWatch = charging;
                }
                if (transition && ChargeIslandHelper.shouldHideCharge(context)) {
                    long now = SystemClock.elapsedRealtime();
                    // Example: now 10300 and lastChangeTime 10000 differ by 300, which is under
                    // 480, so nothing is posted.
                    if (now - ChargeIslandHelper.lastChangeTime >= 480L) {
                        Handler handler = ChargeIslandHelper.mainHandler;
                        // Removing first keeps only one hideTask queued. The zero delay runs it on
                        // a later pass of the handler's queue rather than inside onReceive.
                        handler.removeCallbacks(ChargeIslandHelper.hideTask);
                        handler.postDelayed(ChargeIslandHelper.hideTask, 0L);
                    }
                }
                break;
            }
            default: {
                if (intent != null
                        && "android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
                    // A broadcast without the wifi_state extra passes -1.
                    HotspotState.onWifiApStateChanged(
                            intent.getIntExtra("wifi_state", -1));
                }
                break;
            }
        }
    }
}
