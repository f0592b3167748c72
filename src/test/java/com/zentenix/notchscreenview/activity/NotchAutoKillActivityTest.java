package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import com.zentenix.notchscreenview.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The old "keep the island from being killed" guide on a maker without its own steps. */
@RunWith(RobolectricTestRunner.class)
public class NotchAutoKillActivityTest {

    private static int visibility(NotchAutoKillActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void otherMakersGetTheGenericCardAndTheStepsToggle() {
        NotchAutoKillActivity activity = Robolectric.setupActivity(NotchAutoKillActivity.class);
        assertEquals(View.VISIBLE, visibility(activity, R.id.otherOptimization));
        assertEquals(View.VISIBLE, visibility(activity, R.id.txt_allDevice));
        assertEquals("only the generic text", View.GONE, visibility(activity, R.id.txt_oppoDevice));
        assertEquals(View.GONE, visibility(activity, R.id.batteryOptimization));
        assertEquals(View.GONE, visibility(activity, R.id.autoKillOptimization));

        // step 2 starts closed: the first tap opens it and turns its arrow
        ImageView arrow = activity.findViewById(R.id.notchKillSwitch);
        arrow.performClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.viewStep2));
        assertEquals(View.VISIBLE, visibility(activity, R.id.autoStartDone));
        assertEquals(R.drawable.ic_vector_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        arrow.performClick();
        assertEquals(View.GONE, visibility(activity, R.id.viewStep2));

        // step 1 starts open: the first tap closes it
        activity.findViewById(R.id.notchAppearanceSwitch).performClick();
        assertEquals(View.GONE, visibility(activity, R.id.viewStep1));

        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherMakersDoneOpensTheAppDetails() {
        NotchAutoKillActivity activity = Robolectric.setupActivity(NotchAutoKillActivity.class);
        activity.findViewById(R.id.otherDone).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the done button opens a settings screen", next);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:" + activity.getPackageName(), String.valueOf(next.getData()));
    }
}
