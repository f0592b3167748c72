package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import app.notch.CallLabels;
import app.notch.CompatHelper;
import com.telrevia.cook.R;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Bluetooth settings behind the official-build gate: an icon picked from a set is stored and previewed. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothActivityTest {

    @After
    public void restoreGate() {
        CallLabels.INSTANCE.setAutoColorFlag(null);
    }

    @Test
    public void anEarbudsIconPickedIsStoredAndPreviewed() {
        CallLabels.INSTANCE.setAutoColorFlag(true);
        SystemGrants.grantAll();
        // The settings store a previous test's application may have left behind.
        CompatHelper.timePrefs = null;
        BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView earbuds = activity.findViewById(R.id.earbudsRecyclerView);
        earbuds.getChildAt(2).performClick();

        assertEquals(2, activity.getSharedPreferences("time_pref_key", 0).getInt("key_ear_buds_position", 0));
        ImageView preview = activity.findViewById(R.id.imgBluetoothPreview);
        assertEquals(R.drawable.ic_earphone2, shadowOf(preview.getDrawable()).getCreatedFromResId());
    }
}
