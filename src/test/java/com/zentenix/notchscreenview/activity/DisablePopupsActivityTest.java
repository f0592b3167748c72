package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.zentenix.notchscreenview.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The old duplicate-popups screen before notification access is granted. */
@RunWith(RobolectricTestRunner.class)
public class DisablePopupsActivityTest {

    @Test
    public void withoutAccessAllowLeadsToTheListenerSettings() {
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
}
