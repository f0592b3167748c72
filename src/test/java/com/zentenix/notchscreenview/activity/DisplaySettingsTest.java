package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import app.notch.CallLabels;
import app.notch.CompatHelper;
import app.notch.NotchInfo;
import app.notch.NotchSettings;
import com.telrevia.cook.R;
import com.zentenix.notchscreenview.customliquid.LiquidSliderView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J6: the island display settings, begun behind the official-build check. */
@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsTest {

    @After
    public void gateBack() {
        CallLabels.INSTANCE.setAutoColorFlag(null);
    }

    @Test
    public void widthAndTitleSizeAreStoredAndThePreviewFollows() {
        SystemGrants.grantAll();
        CallLabels.INSTANCE.setAutoColorFlag(true);
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        assertTrue(activity.pageAttached);
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences smart = activity.getSharedPreferences("mySmartPreference", 0);
        SharedPreferences time = activity.getSharedPreferences("time_pref_key", 0);

        // The preview shows the width the island widens to around a notification: the stored
        // width, widened by the stored extra (its default unless set).
        View preview = activity.findViewById(R.id.smallNotchWidthPreviewLayout);
        int before = preview.getLayoutParams().width;
        activity.findViewById(R.id.btnWidthPlus).performClick();
        int base = NotchSettings.defaultNotchWidth(NotchInfo.fromDisplay(activity, activity.getWindowManager(), false).width);
        assertEquals(base + 5, smart.getInt("notchWidth", 0));
        assertEquals(CompatHelper.computeNotchWidth(new NotchSettings(activity), base, 8, 8, false),
                preview.getLayoutParams().width);
        assertTrue(preview.getLayoutParams().width > before);

        // Title size: the smallest setting is stored where the island reads it, and the preview
        // title takes the smallest size.
        TextView title = activity.findViewById(R.id.setting_titleNotif);
        LiquidSliderView titleSize = activity.findViewById(R.id.settingSeekTitle);
        titleSize.getOnValueCommitListener().onValueCommitted(0f);
        assertEquals(0, time.getInt("notification_text_title_size", 100));
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen._11sdp), title.getTextSize(), 0f);
        activity.findViewById(R.id.btnPlusNotifTitle).performClick();
        assertEquals(1, time.getInt("notification_text_title_size", 100));
    }
}
