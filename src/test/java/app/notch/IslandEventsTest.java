package app.notch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.telrevia.cook.R;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

/** The island's event sub-jobs, driven by the broadcasts and calls the running island listens to. */
public class IslandEventsTest extends IslandTestBase {
    @Test
    public void pluggingInShowsTheChargingIslandWithTheBatteryLevel() {
        // The island stays ten seconds (the charging settings' longest collapse time).
        app.getSharedPreferences("time_pref_key", 0).edit().putInt("key_charging_collapse_duration", 100).commit();
        app.sendStickyBroadcast(battery(57, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        NotchBinding window = scene.sourceOwner.alertPresenter.ownedWindow;
        assertNotNull("charging window added", window);
        View root = (View) window.primary;
        assertTrue(root.isAttachedToWindow());
        assertEquals("57%", ((TextView) root.findViewById(R.id.txtChargingPercentage)).getText().toString());
        assertEquals(app.getString(R.string.charging), ((TextView) root.findViewById(R.id.txtCharging)).getText().toString());
        // With animations on: the content, the island background and the battery bar show.
        assertTrue(root.findViewById(R.id.txtChargingPercentage).isShown());
        assertTrue(root.findViewById(R.id.bgChargingNotch).getHeight() > 0);
        View bar = root.findViewById(R.id.batterProgrssBar);
        assertTrue(bar.isShown() && bar.getHeight() > 0 && bar.getWidth() > 0);
    }

    @Test
    public void aScreenedIncomingCallShowsTheCallIslandWithTheNumber() throws Exception {
        ring("tel:5551234");
        NativeCallSession call = scene.callOwner;
        assertEquals(CallState.INCOMING, call.callState);
        assertEquals(View.VISIBLE, scene.state.smallSlot(NotchLayoutType.INCOMING_SYSTEM_CALL).visibility);
        assertEquals("5551234", call.views.smallIncomingTitle.getText().toString());
    }

    @Test
    public void switchingToSilentVibrateAndRingShowsEachItsOwnAlert() {
        showEachRingerAlert(false);
    }

    @Test
    public void eachRingerModeChangedAfterTheLastAlertHidShowsItsOwnAlert() {
        showEachRingerAlert(true);
    }

    /** Silent, vibrate, then ring; each alert shows its own page and text, the next one while it is up or after it hid. */
    private void showEachRingerAlert(boolean afterTheLastHid) {
        int[] modes = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL};
        String[] names = {"静音", "振动", "响铃"};
        // The vibrate and ring alerts shake their window's root view; Robolectric's stand-in view
        // animation cannot run on a window root, the framework's can.
        ShadowView.setUseRealViewAnimations(true);
        try {
            for (int i = 0; i < modes.length; i++) {
                app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                        .putExtra(AudioManager.EXTRA_RINGER_MODE, modes[i]));
                // Frame by frame, so the alert's motion runs as on a device.
                for (int k = 0; k < 3; k++) {
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                }
                RingerOverlay ringer = scene.stopwatchOwner;
                assertEquals(View.VISIBLE, scene.state.expandedSlot(LayoutType.SILENT_ALERT).visibility);
                View[] alerts = {ringer.silentLayout, ringer.vibrateLayout, ringer.ringLayout};
                for (int j = 0; j < alerts.length; j++) {
                    assertEquals("mode " + modes[i] + " alert " + j, i == j ? View.VISIBLE : View.GONE, alerts[j].getVisibility());
                }
                assertTrue(alerts[i].isShown());
                assertEquals(names[i], ((TextView) ((ViewGroup) alerts[i]).getChildAt(1)).getText().toString());
                if (afterTheLastHid) {
                    // The alert stays up two seconds.
                    ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
                    assertEquals(View.GONE, scene.state.expandedSlot(LayoutType.SILENT_ALERT).visibility);
                    assertEquals(View.GONE, ringer.silentAlertLayout.getVisibility());
                }
            }
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    @Test
    public void aBondedHeadsetConnectingShowsTheBluetoothIslandWithItsNameAndBattery() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The Bluetooth module switch as its settings row writes it.
        app.getSharedPreferences("time_pref_key", 0).edit().putBoolean("key_show_bluetooth", true).commit();
        connectBuds();

        BluetoothNotchView views = scene.sceneOwner.views;
        assertEquals(View.VISIBLE, scene.state.expandedSlot(LayoutType.BLUETOOTH).visibility);
        assertEquals("Buds", views.nameText.getText().toString());
        assertEquals("80%", views.batteryText.getText().toString());
        assertEquals("80%", views.smallStatusText.getText().toString());
        // The page draws (its motion's change listener runs in the draw pass).
        View page = views.rootLayout;
        page.draw(new Canvas(Bitmap.createBitmap(Math.max(1, page.getWidth()), Math.max(1, page.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aHeadsetWhoseChosenImageIsGoneShowsTheBluetoothIslandWithABuiltInIcon() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The earbuds icon chosen was the first user image (after the five built-in ones), which is
        // no longer there.
        app.getSharedPreferences("time_pref_key", 0).edit().putBoolean("key_show_bluetooth", true)
                .putInt("key_ear_buds_position", 5).commit();
        connectBuds();

        assertEquals(View.VISIBLE, scene.state.expandedSlot(LayoutType.BLUETOOTH).visibility);
        assertEquals("Buds", scene.sceneOwner.views.nameText.getText().toString());
    }

    /** A bonded headset "Buds" at 80 % connects. */
    private void connectBuds() {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).setName("Buds");
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(headset).setBatteryLevel(80);
        shadowOf(adapter).setBondedDevices(new HashSet<>(List.of(headset)));

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        idle();
    }
}
