package app.notch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import com.telrevia.cook.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The duo page's controls change the stored duo settings, on a plain host activity. */
@RunWith(RobolectricTestRunner.class)
public class DuoPageTest {

    /** The duo page as PageManager.initPage builds it on a plain activity. */
    private static View openPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        View root = LayoutInflater.from(activity).inflate(R.layout.activity_cook_duo, container, false);
        container.addView(root);
        activity.setContentView(container);
        PageManager.initPage(activity, "feature.duo", root, container, new NotchFeatureState("feature.duo", 0, false));
        return root;
    }

    @Test
    public void controlsSaveTheDuoSettings() {
        View root = openPage();
        SharedPreferences prefs = root.getContext().getSharedPreferences("cook_duo_status", 0);

        root.findViewWithTag("duo_speed_plus").performClick();
        assertEquals(8, prefs.getInt("animation_speed_v2", -1));
        // The lock-screen switch shows the stored setting (on by default) and turns it off.
        ImageView lockscreen = (ImageView) root.findViewWithTag("duo_lockscreen");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.switch_on_new, shadowOf(lockscreen.getDrawable()).getCreatedFromResId());
        lockscreen.performClick();
        assertFalse(prefs.getBoolean("show_in_lockscreen", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.switch_off_new, shadowOf(lockscreen.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void speedSeekBarAndStylePickerSaveTheirSettings() {
        View root = openPage();
        SharedPreferences prefs = root.getContext().getSharedPreferences("cook_duo_status", 0);
        SeekBar speed = (SeekBar) root.findViewWithTag("duo_speed_seek");
        shadowOf(Looper.getMainLooper()).idle();
        // The seek bar shows the stored speed (7 by default).
        assertEquals(7, speed.getProgress());

        // A user drag: the bar moves and its listener hears fromUser.
        speed.setProgress(12);
        shadowOf(speed).getOnSeekBarChangeListener().onProgressChanged(speed, 12, true);
        assertEquals(12, prefs.getInt("animation_speed_v2", -1));

        root.findViewWithTag("duo_style_1").performClick();
        assertEquals(1, prefs.getInt("style", -1));
        // The chosen style is marked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(root.findViewWithTag("duo_style_1").isSelected());
        assertFalse(root.findViewWithTag("duo_style_0").isSelected());
    }
}
