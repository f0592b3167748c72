package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;
import app.notch.ContextHelper;
import app.notch.FeatureRoute;
import com.telrevia.cook.R;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The first-run guide's pager as DynamicInfoActivity builds it (FeatureRoute mode 1 on
 * activity_dynamic_info): its navigation labels and where next and skip lead. The activity itself
 * stops at the official-build gate, so the pager is hosted here.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidePagerTest {

    @Test
    public void nextWalksThePagesThenFinishesAndSkipFinishesAtOnce() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(ContextHelper.themed(host)).inflate(R.layout.activity_dynamic_info, null);
        host.setContentView(root);
        AtomicInteger finished = new AtomicInteger();
        FeatureRoute guide = new FeatureRoute(host, root.findViewById(R.id.main), finished::incrementAndGet, false);
        ViewPager2 pager = root.findViewById(R.id.viewHTUpager);
        TextView label = root.findViewById(R.id.textOnboarding);
        int pages = pager.getAdapter().getItemCount();
        assertEquals(4, pages);

        assertEquals(host.getString(R.string.next), label.getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.skip).getVisibility());
        assertEquals("no back on the first page of a first start", View.GONE,
                root.findViewById(R.id.backButton).getVisibility());

        for (int page = 1; page < pages; page++) {
            root.findViewById(R.id.btnext).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.backButton).getVisibility());
        assertEquals(host.getString(R.string.finish), label.getText().toString());
        assertEquals("no skip on the last page", View.GONE, root.findViewById(R.id.skip).getVisibility());
        assertEquals(0, finished.get());

        root.findViewById(R.id.btnext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("next on the last page ends the guide", 1, finished.get());

        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("skip ends the guide from any page", 2, finished.get());
        guide.close();
    }
}
