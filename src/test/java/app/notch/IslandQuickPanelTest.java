package app.notch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.provider.Settings;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.telrevia.cook.R;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import cook.feature.calls.ui.CookQuickContactActivity;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The island's quick panel: a tap opens it, and each cell runs its own action. */
public class IslandQuickPanelTest extends IslandTestBase {
    private CameraManager cameras;

    /** Control panel and favourite contacts on, one quick app and one favourite contact, a camera with a flash. */
    @Override
    public void startIsland() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Animations off (developer option): the island opens and closes its pages at once.
        Settings.Global.putFloat(app.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        app.getSharedPreferences("time_pref_key", 0).edit().putBoolean("key_show_control_panel", true)
                .putBoolean("key_favorite_contact_enable", true).commit();
        app.getSharedPreferences("QuickSettingsPrefs", 0).edit().putString("selected_apps", "com.example.maps")
                .putString("favorite_contact_model", "[{\"contactId\":7,\"name\":\"Ann\",\"phoneNumber\":\"555\"}]")
                .commit();
        ActivityInfo launcher = new ActivityInfo();
        launcher.packageName = "com.example.maps";
        launcher.name = "com.example.maps.Main";
        PackageInfo maps = new PackageInfo();
        maps.packageName = launcher.packageName;
        maps.applicationInfo = launcher.applicationInfo = new android.content.pm.ApplicationInfo();
        maps.applicationInfo.packageName = launcher.packageName;
        shadowOf(app.getPackageManager()).installPackage(maps);
        ResolveInfo resolved = new ResolveInfo();
        resolved.activityInfo = launcher;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(launcher.packageName), resolved);
        cameras = app.getSystemService(CameraManager.class);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(back).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[0]);
        shadowOf(cameras).addCamera("0", back);
        super.startIsland();
        // The window manager shows the island's windows, so they draw (their page motions run).
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
        for (View window : new View[]{owner.views.bigLayout, owner.views.realSmallLayout,
                owner.views.emptySmallLayout, owner.views.roundedSmallLayout}) {
            ReflectionHelpers.callInstanceMethod(window.getRootView().getParent(), "dispatchAppVisibility",
                    ClassParameter.from(boolean.class, true));
        }
        // A registered torch callback is told the torch state at once.
        cameras.setTorchMode("0", false);
        idle();
    }

    /** Taps the small quick page; the expanded quick panel opens. Returns the panel's row. */
    private RecyclerView openPanelRow(String row) {
        tap(MyAccesibilityService.activeNativeWindows().views.realCollapsedLayout);
        idle();
        QuickViewController panel = scene.volumeSession;
        assertEquals(View.VISIBLE, scene.state.expandedSlot(LayoutType.QUICK).visibility);
        assertTrue(panel.isVisibleNow());
        return (RecyclerView) QuickViewController.findViewByName(panel.quickLayout, row, RecyclerView.class);
    }

    @Test
    public void aTapOpensThePanelAndTheTorchTileTurnsTheTorchOn() throws Exception {
        RecyclerView tools = openPanelRow("recyclerShortcutTool");
        // The default tiles: mobile data, Wi-Fi, Bluetooth, dark mode, torch, airplane mode.
        assertEquals("手电筒", ((TextView) tools.getChildAt(4).findViewById(R.id.quick_setting_title)).getText());
        tools.getChildAt(4).performClick();
        idle();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void anAppCellClosesThePanelAndStartsTheApp() {
        openPanelRow("rvQuickApps").getChildAt(0).performClick();
        idle();
        idle();
        Intent started = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.maps", "com.example.maps.Main"), started.getComponent());
        assertEquals(View.GONE, scene.state.expandedSlot(LayoutType.QUICK).visibility);
    }

    @Test
    public void aContactCellOnATwoSimDeviceAsksForTheSimAndCallsThroughTheChosenOne() {
        // Two active SIMs, no default voice SIM.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_SUBSCRIPTION, true);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Arrays.asList(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setDisplayName("SIM A").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setDisplayName("SIM B").buildSubscriptionInfo()));
        shadowOf((Application) app).grantPermissions(Manifest.permission.CALL_PHONE);

        openPanelRow("rvContacts").getChildAt(0).performClick();
        idle();
        Intent chooser = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(CookQuickContactActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals("show_choose_sim_dialog", chooser.getStringExtra("action_type"));

        CookQuickContactActivity screen = Robolectric.buildActivity(CookQuickContactActivity.class, chooser).setup().get();
        idle();
        // Each SIM has its enabled phone account.
        ComponentName telephony = new ComponentName("com.android.phone", "TelephonyConnectionService");
        PhoneAccountHandle[] accounts = {new PhoneAccountHandle(telephony, "1"), new PhoneAccountHandle(telephony, "2")};
        for (int i = 0; i < 2; i++) {
            PhoneAccount.Builder account = PhoneAccount.builder(accounts[i], "SIM")
                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER);
            ReflectionHelpers.callInstanceMethod(account, "setIsEnabled", ClassParameter.from(boolean.class, true));
            screen.getSystemService(TelecomManager.class).registerPhoneAccount(account.build());
            shadowOf(screen.getSystemService(TelephonyManager.class)).setPhoneAccountHandleSubscriptionId(accounts[i], i + 1);
        }
        RecyclerView sims = ShadowDialog.getLatestDialog().findViewById(R.id.sim_list);
        assertEquals("SIM A", ((TextView) sims.getChildAt(0).findViewById(R.id.txtSimName)).getText().toString());
        assertEquals("SIM B", ((TextView) sims.getChildAt(1).findViewById(R.id.txtSimName)).getText().toString());
        sims.getChildAt(1).performClick();
        idle();
        ShadowTelecomManager.OutgoingCallRecord call =
                shadowOf(screen.getSystemService(TelecomManager.class)).getLastOutgoingCall();
        assertNotNull(call);
        assertEquals(Uri.fromParts("tel", "555", null), call.address);
        assertEquals(accounts[1], call.extras.getParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
    }
}
