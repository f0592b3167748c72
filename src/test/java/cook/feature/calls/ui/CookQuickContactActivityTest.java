package cook.feature.calls.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.notch.QuickContactCaller;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The SIM-chooser screen serves only the call attempt (lease) that the island opened it for. */
@RunWith(RobolectricTestRunner.class)
public class CookQuickContactActivityTest {

    @Test
    public void chooserRequestWithoutItsLiveLeaseClosesWithoutAskingOrCalling() {
        QuickContactCaller.activeLease = null;
        Intent request = new Intent(RuntimeEnvironment.getApplication(), CookQuickContactActivity.class)
                .putExtra("action_type", "show_choose_sim_dialog")
                .putExtra("phone_number", "+8613800000000")
                .putExtra("cook.quick.contact.lease", 5L);
        CookQuickContactActivity screen = Robolectric.buildActivity(CookQuickContactActivity.class, request).setup().get();
        assertTrue(screen.isFinishing());
        assertNull("no call UI", screen.callDispatcher);
        assertNull("no permission request", shadowOf(screen).getLastRequestedPermission());
        assertNull("no call started", shadowOf(screen).getNextStartedActivity());
        assertNull("no chooser", ShadowDialog.getLatestDialog());
    }
}
