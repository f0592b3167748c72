package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.zentenix.notchscreenview.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The old charging-animation and border screens are member features: past the permission gate,
 * this build (not the official one, no membership) is stopped and nothing of the screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumScreensGateTest {

    private static void assertStoppedAtMembership(Class<? extends Activity> type) {
        Activity activity = Robolectric.setupActivity(type);
        assertTrue(type.getSimpleName() + " closes", activity.isFinishing());
        assertNull("no content is inflated", activity.findViewById(R.id.main));
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue("the refusal is shown: " + toast, toast != null && toast.contains("官方版本"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue("nothing behind the gate opens: " + next, next == null
                || !next.getComponent().getClassName().equals(type.getName()));
    }

    @Test
    public void smallChargingScreenHoldsBehindMembership() {
        SystemGrants.grantAll();
        assertStoppedAtMembership(SmallChargingNotchAnimActivity.class);
    }

    @Test
    public void borderScreenHoldsBehindMembership() {
        SystemGrants.grantAll();
        assertStoppedAtMembership(BorderAnimationActivity.class);
    }
}
