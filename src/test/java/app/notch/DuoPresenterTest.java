package app.notch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;
import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import cook.duo.CookDuoView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/** The duo job: its motion data loads, the island's duo page holds the runtime, the membership gate holds, and a manual preview adds the duo window, which draws. */
public class DuoPresenterTest extends IslandTestBase {
    @Test
    public void manualPreviewAddsTheDuoWindowAndItDraws() {
        // No small page shows here, so frames may run at once: the island is laid out on idle.
        ShadowChoreographer.setPaused(false);
        ComplexColor.instance = null;
        assertNotNull(ComplexColor.loadMotionData(app));

        // The duo switch as the duo settings page stores it; the runtime is the island's own duo page.
        CompatHelper.getStatusPrefs(app).edit().putInt("event_end_mode", 1).commit();
        DynamicNotchScroller scroller = AppHolder.getScroller();
        CookDuoView runtimeView = scroller.findViewWithTag("cook_duo_runtime");
        assertTrue(runtimeView.isAttachedToWindow());
        NotchController runtime = runtimeView.runtime;
        NotchPresenter presenter = runtime.vectorController;
        // Without the feature.duo membership nothing presents on its own, and the duo page stays hidden.
        assertFalse(runtime.isVisibleNow());
        assertEquals(View.GONE, runtime.notchLayout.getVisibility());
        assertFalse(presenter.present(scroller, runtime, 1, false, false, null));

        // The settings page's preview presents manually.
        assertTrue(presenter.present(scroller, runtime, 1, true, false, null));
        CookDuoView duo = presenter.view;
        ShadowLooper.idleMainLooper();
        assertTrue(duo.isAttachedToWindow());
        assertEquals("CookDuoEventReminder", ((WindowManager.LayoutParams) duo.getLayoutParams()).getTitle().toString());
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 400, Bitmap.Config.ARGB_8888));
        duo.draw(canvas);
        assertTrue(duo.layerRenderer.drawFrame(canvas, duo.getContext(), presenter.currentFrame, duo.batteryState, null, Long.MAX_VALUE));

        // The preview ends by itself 3 s after its animation.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertNull(presenter.view);
        assertFalse(duo.isAttachedToWindow());
    }
}
