package cook.glass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CookLiquidGlassActivityTest {

    @Test
    public void turningGlassOffStoresTheModeAndZeroesTheProfile() {
        try (ActivityController<CookLiquidGlassActivity> controller =
                     Robolectric.buildActivity(CookLiquidGlassActivity.class).setup()) {
            CookLiquidGlassActivity activity = controller.get();
            View decor = activity.getWindow().getDecorView();
            assertTrue(CookLiquidGlassEngine.resolveProfile(activity, 0).blurRadius > 0f);

            decor.findViewWithTag(Integer.valueOf(CookGlassSettings.MODE_OFF)).performClick();
            assertEquals(CookGlassSettings.MODE_OFF, CookGlassSettings.getMode(activity));
            CookGlassProfile off = CookLiquidGlassEngine.resolveProfile(activity, 0);
            assertEquals(0, off.qualityTier);
            assertEquals(0f, off.blurRadius, 0f);
        }
    }
}
