package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.companion.CompanionDeviceManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import app.notch.CallLabels;
import app.notch.PageManager;
import com.zentenix.notchscreenview.R;
import cook.navigation.CookHomePeerActivity;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCompanionDeviceManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The old duplicate-popups screen: notification access, then a companion association, then the app list. */
@RunWith(RobolectricTestRunner.class)
public class DisablePopupsActivityTest {

    @Test
    public void withoutAccessAllowLeadsToTheListenerSettings() {
        // NotificationManagerCompat keeps the last listener list it read; an empty setting replaces it
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners", "");
        DisablePopupsActivity activity = Robolectric.setupActivity(DisablePopupsActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.disablePopPermissionLayout).getVisibility());
        assertEquals("the app list waits for access", View.GONE,
                activity.findViewById(R.id.layoutShowApp).getVisibility());

        activity.findViewById(R.id.btnAllow).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());
        assertEquals(activity.getPackageName() + "/com.zentenix.notchscreenview.service.FloatingNotifService",
                settings.getStringExtra(":settings:fragment_args_key"));
    }

    @Test
    public void withAccessAllowAssociatesAndTheListFollowsTheAssociation() {
        Application app = RuntimeEnvironment.getApplication();
        SystemGrants.grantAll();
        DisablePopupsActivity activity = Robolectric.setupActivity(DisablePopupsActivity.class);
        activity.findViewById(R.id.btnAllow).performClick();
        assertNotNull("the wait dialog shows while the association is asked for", ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutShowApp).getVisibility());

        CompanionDeviceManager companion = app.getSystemService(CompanionDeviceManager.class);
        ((ShadowCompanionDeviceManager) Shadow.extract(companion)).addAssociation("00:11:22:33:44:55");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.disablePopPermissionLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutShowApp).getVisibility());
    }

    /** The page that replaces this screen, in the more-settings window, past the official-build gate. */
    @Test
    public void aFolderPickedWhileThePageIsRecreatedIsStillStored() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        SystemGrants.grantAll();
        ((ShadowCompanionDeviceManager) Shadow.extract(app.getSystemService(CompanionDeviceManager.class)))
                .addAssociation("00:11:22:33:44:55");
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.documentsui";
        picker.activityInfo.name = "OpenTree";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), picker);
        CallLabels.INSTANCE.setAutoColorFlag(true);
        try {
            Intent intent = new Intent(app, CookHomePeerActivity.class).putExtra("cook_home_peer_page", "settings.other_notch");
            ActivityController<CookHomePeerActivity> window = Robolectric.buildActivity(CookHomePeerActivity.class, intent).setup();
            ViewGroup hub = window.get().getWindow().getDecorView().findViewWithTag("cook_settings_hub");
            PageManager.findClickableView(hub.getChildAt(3)).performClick();
            idleLoads();
            window.get().findViewById(R.id.btnResetImportance).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnLetsgo).performClick();
            ShadowActivity.IntentForResult asked = shadowOf(window.get()).getNextStartedActivityForResult();
            assertEquals("android.intent.action.OPEN_DOCUMENT_TREE", asked.intent.getAction());

            // The window is recreated while the picker is open; the folder comes back to the new one.
            window.recreate();
            Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload");
            shadowOf(window.get()).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, new Intent().setData(folder));
            idleLoads();
            assertEquals(folder.toString(), app.getSharedPreferences("time_pref_key", 0).getString("path", null));
        } finally {
            CallLabels.INSTANCE.setAutoColorFlag(null);
        }
    }

    /** The page loads off the main thread and answers on it. */
    private static void idleLoads() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
