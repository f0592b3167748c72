package app.notch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;
import com.telrevia.cook.R;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** The rules the island's charging and call sub-jobs rest on. */
public class IslandEventRulesTest extends IslandTestBase {

    private String chargingTitle() {
        NotchBinding window = scene.sourceOwner.alertPresenter.ownedWindow;
        assertNotNull("charging window shown", window);
        return ((TextView) ((View) window.primary).findViewById(R.id.txtCharging)).getText().toString();
    }

    private String chargingPercent() {
        View root = (View) scene.sourceOwner.alertPresenter.ownedWindow.primary;
        return ((TextView) root.findViewById(R.id.txtChargingPercentage)).getText().toString();
    }

    private void plugIn(int level) {
        app.sendStickyBroadcast(battery(level, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
    }

    @Test
    public void powerConnectedBeforeChargingWaitsForTheFirstChargingBatteryUpdate() {
        // Connected, but the battery broadcast still reports unplugged: nothing shows yet.
        app.sendStickyBroadcast(battery(40, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertNull(scene.sourceOwner.alertPresenter.ownedWindow);

        app.sendStickyBroadcast(battery(41, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
        assertEquals(app.getString(R.string.charging), chargingTitle());
        assertEquals("41%", chargingPercent());
    }

    @Test
    public void unpluggingAfterChargingShowsTheDisconnectedAlert() {
        plugIn(70);
        app.sendStickyBroadcast(battery(70, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        assertEquals(app.getString(R.string.disconnected), chargingTitle());
        assertEquals("70%", chargingPercent());
    }

    @Test
    public void lowBatteryAlertsOnlyAtTwentyPercentOrBelow() {
        app.sendStickyBroadcast(battery(25, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        idle();
        assertNull("25 % is above the threshold", scene.sourceOwner.alertPresenter.ownedWindow);

        app.sendStickyBroadcast(battery(15, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        idle();
        assertEquals(app.getString(R.string.battery_low), chargingTitle());
        assertEquals("15%", chargingPercent());
    }

    @Test
    public void aRingerModeWhoseAlertIsSwitchedOffShowsNothing() {
        app.getSharedPreferences("time_pref_key", 0).edit().putBoolean("key_vibrate_alert_enable", false).commit();
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_VIBRATE));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, scene.state.expandedSlot(LayoutType.SILENT_ALERT).visibility);
    }

    @Test
    public void theHotspotStateIsFollowedButItsPageStaysHiddenWhileTheModuleIsOff() {
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        idle();
        assertEquals(13, scene.hotspotSource.state);
        assertEquals(View.GONE, scene.state.smallSlot(NotchLayoutType.HOTSPOT).visibility);
    }

    @Test
    public void withTheCallSettingOffARingingCallLeavesTheIslandAlone() throws Exception {
        app.getSharedPreferences("mySmartPreference", 0).edit().putBoolean("isCallEnabled", false).commit();
        ring("tel:5551234");
        assertEquals("the state is still followed", CallState.INCOMING, scene.callOwner.callState);
        assertEquals(View.GONE, scene.state.smallSlot(NotchLayoutType.INCOMING_SYSTEM_CALL).visibility);
    }

    @Test
    public void aCallWithAHiddenNumberShowsTheIslandWithoutANumber() throws Exception {
        ring(null);
        assertEquals(View.VISIBLE, scene.state.smallSlot(NotchLayoutType.INCOMING_SYSTEM_CALL).visibility);
        assertEquals("", scene.callOwner.callerNumber);
    }
}
