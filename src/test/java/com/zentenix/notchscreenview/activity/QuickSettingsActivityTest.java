package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.zentenix.notchscreenview.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The old quick controls screen: behind the permission gate, then its switches. */
@RunWith(RobolectricTestRunner.class)
public class QuickSettingsActivityTest {

    @Test
    public void withoutTheGrantsTheScreenClosesAndRemembersItself() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.setupActivity(QuickSettingsActivity.class);
        assertTrue(activity.isFinishing());
        assertNull("nothing is inflated", activity.findViewById(R.id.imgSwitchQuick));
        // the gate keeps the screen to open once the permissions are granted
        assertEquals(QuickSettingsActivity.class.getName(), app.getSharedPreferences(
                "cook_feature_authorization_gate", 0).getString("pending_target", ""));
    }

    @Test
    public void theQuickControlsSwitchIsStoredForTheIsland() {
        Application app = RuntimeEnvironment.getApplication();
        SystemGrants.grantAll();
        SharedPreferences prefs = app.getSharedPreferences("time_pref_key", 0);
        prefs.edit().putBoolean("key_show_control_panel", false).commit();

        Activity activity = Robolectric.setupActivity(QuickSettingsActivity.class);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recyclerShortcutTool).getVisibility());
        ImageView quickSwitch = activity.findViewById(R.id.imgSwitchQuick);
        assertEquals(R.drawable.switch_off_new, shadowOf(quickSwitch.getDrawable()).getCreatedFromResId());

        quickSwitch.performClick();
        assertTrue(prefs.getBoolean("key_show_control_panel", false));
        assertEquals(R.drawable.switch_on_new, shadowOf(quickSwitch.getDrawable()).getCreatedFromResId());
        quickSwitch.performClick();
        assertFalse(prefs.getBoolean("key_show_control_panel", true));
    }

    @Test
    public void theStoredQuickControlsFillThePreview() {
        Application app = RuntimeEnvironment.getApplication();
        SystemGrants.grantAll();
        // the first visit stores the six default controls, the next one shows them
        Robolectric.setupActivity(QuickSettingsActivity.class);
        assertTrue(app.getSharedPreferences("QuickSettingsPrefs", 0).getString("quick_setting_list", "").contains("移动数据"));

        Activity activity = Robolectric.setupActivity(QuickSettingsActivity.class);
        RecyclerView tiles = activity.findViewById(R.id.quickSettingsList);
        assertEquals(6, tiles.getAdapter().getItemCount());
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        tiles.layout(0, 0, 1080, tiles.getMeasuredHeight());
        assertEquals(6, tiles.getChildCount());
        assertEquals("移动数据", ((TextView) tiles.getChildAt(0).findViewById(R.id.cellLabel)).getText().toString());
    }

    @Test
    public void theFirstVisitShowsTheSixDefaultsAsChosen() {
        SystemGrants.grantAll();
        Activity activity = Robolectric.setupActivity(QuickSettingsActivity.class);
        ShadowLooper.idleMainLooper();
        RecyclerView tiles = activity.findViewById(R.id.quickSettingsList);
        assertEquals(6, tiles.getAdapter().getItemCount());

        // the edit sheet lists the six chosen defaults, then the seven others
        activity.findViewById(R.id.settingsRow).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView sheetList = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        assertEquals(13, sheetList.getAdapter().getItemCount());
        assertEquals(0, sheetList.getAdapter().getItemViewType(5));
        assertEquals(1, sheetList.getAdapter().getItemViewType(6));
    }
}
