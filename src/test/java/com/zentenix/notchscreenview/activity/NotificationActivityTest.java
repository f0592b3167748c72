package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import app.notch.PageManager;
import com.telrevia.cook.R;
import com.zentenix.notchscreenview.customliquid.LiquidSliderView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The notification island settings: only the permission gate stands before it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void pageOpensAndItsControlsWriteTheirSettings() {
        SystemGrants.grantAll();
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertTrue(activity.pageAttached);
        SharedPreferences time = RuntimeEnvironment.getApplication().getSharedPreferences("time_pref_key", 0);
        assertFalse(time.getBoolean("key_swipe_to_remove_notif", false));

        activity.findViewById(R.id.layoutSwipeToRemoveNotif).performClick();
        assertTrue(time.getBoolean("key_swipe_to_remove_notif", false));

        LiquidSliderView slider = activity.findViewById(R.id.seekExpandedPopupDuration);
        slider.getOnValueCommitListener().onValueCommitted(0f);
        assertTrue(time.getLong("key_expanded_popup_duration", 5000L) < 5000L);

        // The blocked-apps row opens its page over the settings page; back returns to the settings.
        activity.findViewById(R.id.llApps).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, PageManager.stacksByActivity.get(activity).pages.size());
        assertNotNull(activity.findViewById(R.id.rvAppList));
        activity.onBackPressed();
        assertEquals(1, PageManager.stacksByActivity.get(activity).pages.size());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
