package cook.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.notch.CallLabels;
import app.notch.DeviceCompat;
import com.telrevia.cook.R;
import com.zentenix.notchscreenview.activity.WechatReturnActivityTest;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;

/** The Xiaomi lab and the charging animation window behind the official-build gate. */
@RunWith(RobolectricTestRunner.class)
public class CookLabAndChargingPagesTest {

    @Before
    public void passTheOfficialBuildGate() {
        CallLabels.INSTANCE.setAutoColorFlag(true);
        // Frames come as the clock moves on, so a layout that never settles shows as a pending layout.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void restore() throws ReflectiveOperationException {
        CallLabels.INSTANCE.setAutoColorFlag(null);
        DeviceCompat.miuiOs4Cache = null;
        WechatReturnActivityTest.redetectDevice();
    }

    /** Half a second, frame by frame. */
    private static void idle() {
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        }
    }

    @Test
    public void onAXiaomiTheLabsForceHideRowLeadsToTheHiderSwitch() {
        ShadowBuild.setManufacturer("Xiaomi");
        CookXiaomiLabActivity lab = Robolectric.buildActivity(CookXiaomiLabActivity.class).setup().get();
        idle();
        lab.findViewById(R.id.cook_xiaomi_force_hide_system_island).performClick();
        idle();
        lab.findViewById(R.id.cook_system_island_master_row).performClick();
        assertTrue(lab.getSharedPreferences("cook_system_island_hider", 0).getBoolean("enabled", false));
    }

    @Test
    public void aChargingStylePickedIsStoredOnASettledPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CookHomePeerActivity.class)
                .putExtra("cook_home_peer_page", "feature.charging_animation");
        CookHomePeerActivity window = Robolectric.buildActivity(CookHomePeerActivity.class, intent).setup().get();
        idle();
        // The margin demo sits centred on the dummy, and no further layout is pending.
        View demo = window.findViewById(R.id.bigChargingNotchHoriMarginDemoLayout);
        View dummy = window.findViewById(R.id.chargingdummylay);
        assertEquals(dummy.getTop() + (dummy.getHeight() - demo.getHeight()) / 2, demo.getTop());
        assertFalse(window.getWindow().getDecorView().isLayoutRequested());

        RecyclerView styles = window.findViewById(R.id.notchAnimationOption);
        styles.getChildAt(4).performClick();
        assertEquals(5, window.getSharedPreferences("time_pref_key", 0)
                .getInt("key_charging_connect_popup_notch_number", 0));
    }
}
