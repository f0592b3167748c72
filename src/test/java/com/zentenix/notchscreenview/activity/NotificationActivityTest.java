package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import app.notch.CookUiHelper;
import app.notch.PageManager;
import com.telrevia.cook.R;
import com.zentenix.notchscreenview.customliquid.LiquidSliderView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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

    @Test
    public void resetRestoresTheNotificationDefaults() {
        SystemGrants.grantAll();
        SharedPreferences time = RuntimeEnvironment.getApplication().getSharedPreferences("time_pref_key", 0);
        time.edit().putBoolean("key_swipe_to_remove_notif", true).putLong("key_expanded_popup_duration", 9000L)
                .putInt("key_small_notch_right_icon", 2).commit();
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_arrowIcon2)).isChecked());

        activity.findViewById(R.id.btnResetImportance).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnClickResetNotif).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(time.getBoolean("key_swipe_to_remove_notif", true));
        assertEquals(5000L, time.getLong("key_expanded_popup_duration", 0L));
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_dpOrNumber)).isChecked());
    }

    @Test
    public void sensitiveItemIntentOpensTheHintAndItsConfirmOpensListenerSettings() {
        SystemGrants.grantAll();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                .putExtra("zoomSensitiveItem", true);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.enhanced_notifications_turn_off),
                ((TextView) dialog.findViewById(R.id.txtSensitiveNotifOffHint)).getText().toString());
        dialog.findViewById(R.id.txtPositive).performClick();
        assertFalse(dialog.isShowing());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void defaultStyleNeedsTheMembershipCheckWhichHolds() {
        SystemGrants.grantAll();
        SharedPreferences smart = RuntimeEnvironment.getApplication().getSharedPreferences("mySmartPreference", 0);
        smart.edit().putString("notif_style", "notif_2").commit();
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        activity.findViewById(R.id.relNotifStyle1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("notif_2", smart.getString("notif_style", null));
    }

    @Test
    public void revokedListenerClosesThePageOnResume() {
        SystemGrants.grantAll();
        ActivityController<NotificationActivity> controller =
                Robolectric.buildActivity(NotificationActivity.class).setup();
        NotificationActivity activity = controller.get();
        activity.findViewById(R.id.imgSwitchNotification).performClick();
        SharedPreferences smart = RuntimeEnvironment.getApplication().getSharedPreferences("mySmartPreference", 0);
        assertTrue(smart.getBoolean("isNotifEnabled", false));

        controller.pause();
        Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners", "");
        CookUiHelper.lastRouteTime = 0L;
        controller.resume();
        assertTrue(activity.isFinishing());
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
