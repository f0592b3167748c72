package app.notch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;
import com.telrevia.cook.R;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The island's event sub-jobs, driven by the broadcasts the running island listens to. */
@RunWith(RobolectricTestRunner.class)
public class IslandEventsTest {
    private Context app;
    private ServiceController<MyAccesibilityService> controller;
    private NativeScene scene;

    static Intent battery(int level, int plugged, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    /** Lets the island's background steps finish and runs what they post to the main thread. */
    static void idle() {
        for (int i = 0; i < 8; i++) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    @Before
    public void startIsland() throws Exception {
        // Statics a previous test's application may have left behind.
        MyAccesibilityService.instance = null;
        CompatHelper.timePrefs = null;
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("mySmartPreference", 0).edit().putBoolean("isIslandEnabled", true).commit();
        // A device always has the sticky battery broadcast: unplugged at 57 %.
        app.sendStickyBroadcast(battery(57, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        controller = Robolectric.buildService(MyAccesibilityService.class).create().bind();
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(controller.get());
        idle();
        assertTrue("island windows attached", MyAccesibilityService.hasLiveWindows());
        scene = MyAccesibilityService.activeNativeWindows().featureController;
    }

    @After
    public void stopIsland() {
        controller.destroy();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pluggingInShowsTheChargingIslandWithTheBatteryLevel() {
        app.sendStickyBroadcast(battery(57, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        NotchBinding window = scene.sourceOwner.alertPresenter.ownedWindow;
        assertNotNull("charging window added", window);
        View root = (View) window.primary;
        assertTrue(root.isAttachedToWindow());
        assertEquals("57%", ((TextView) root.findViewById(R.id.txtChargingPercentage)).getText().toString());
        assertEquals(app.getString(R.string.charging), ((TextView) root.findViewById(R.id.txtCharging)).getText().toString());
    }

    @Test
    public void aBondedHeadsetConnectingShowsTheBluetoothIslandWithItsNameAndBattery() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The Bluetooth module switch as its settings row writes it.
        app.getSharedPreferences("time_pref_key", 0).edit().putBoolean("key_show_bluetooth", true).commit();
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).setName("Buds");
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(headset).setBatteryLevel(80);
        shadowOf(adapter).setBondedDevices(new HashSet<>(List.of(headset)));

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        idle();

        BluetoothNotchView views = scene.sceneOwner.views;
        assertEquals(View.VISIBLE, scene.state.expandedSlot(LayoutType.BLUETOOTH).visibility);
        assertEquals("Buds", views.nameText.getText().toString());
        assertEquals("80%", views.batteryText.getText().toString());
        assertEquals("80%", views.smallStatusText.getText().toString());
    }
}
