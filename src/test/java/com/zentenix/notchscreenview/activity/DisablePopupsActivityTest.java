package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.companion.CompanionDeviceManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import com.zentenix.notchscreenview.R;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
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
}
