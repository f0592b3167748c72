package cook.glass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ImageView;
import com.telrevia.cook.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CookFrameRateActivityTest {

    private static int markOf(CookFrameRateActivity activity, String rowTag) {
        ImageView mark = activity.getWindow().getDecorView().findViewWithTag(rowTag + "_mark");
        return Shadows.shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pickingARateStoresItAndARateAboveTheDisplayIsRefused() {
        try (ActivityController<CookFrameRateActivity> controller =
                     Robolectric.buildActivity(CookFrameRateActivity.class).setup()) {
            CookFrameRateActivity activity = controller.get();
            View decor = activity.getWindow().getDecorView();
            assertEquals(R.drawable.tick_blue, markOf(activity, "cook_fps_auto"));

            decor.findViewWithTag("cook_fps_60").performClick();
            assertEquals(60, CookFrameRatePolicy.getSelected(activity));
            assertEquals(R.drawable.tick_blue, markOf(activity, "cook_fps_60"));
            assertEquals(R.drawable.untick_blue, markOf(activity, "cook_fps_auto"));

            // the test display runs at 60 Hz: 120 is locked, and a click on it only explains why
            View locked = decor.findViewWithTag("cook_fps_120");
            assertFalse(locked.isEnabled());
            locked.performClick();
            assertEquals("该帧率超出当前设备的安全上限", ShadowToast.getTextOfLatestToast());
            assertEquals(60, CookFrameRatePolicy.getSelected(activity));
        }
    }
}
