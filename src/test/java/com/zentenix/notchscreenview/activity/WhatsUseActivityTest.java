package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.zentenix.notchscreenview.Models.WhatsNewFeatureModel;
import com.zentenix.notchscreenview.R;
import features.FeatureType;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old what's-new list and the rules that pick its entries. */
@RunWith(RobolectricTestRunner.class)
public class WhatsUseActivityTest {

    @Test
    public void theListShowsTheFeaturesAndBackCloses() {
        WhatsUseActivity activity = Robolectric.setupActivity(WhatsUseActivity.class);
        List<WhatsNewFeatureModel> features = WhatsUseActivity.Companion.getWhatsNewFeatures(activity);
        RecyclerView list = activity.findViewById(R.id.recyclerWhatsnewHome);
        assertEquals(features.size(), list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView firstTitle = list.getChildAt(0).findViewById(R.id.txtDes);
        assertEquals(activity.getString(features.get(0).getTitleWhatsRes()), firstTitle.getText().toString());

        // The feature buttons that the layout shares with the home's tab open their preview here too.
        activity.findViewById(R.id.cookWhatsTripleFeature).performClick();
        assertTrue(app.notch.PageManager.hasPages(activity));
        app.notch.PageManager.popPage(activity);

        View back = activity.findViewById(R.id.backButton);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theListKeepsOneDarkThemeAndOnlyTheEntriesThisBuildOffers() {
        Context context = RuntimeEnvironment.getApplication();
        List<WhatsNewFeatureModel> features = WhatsUseActivity.Companion.getWhatsNewFeatures(context);
        int dark = 0;
        for (WhatsNewFeatureModel feature : features) {
            assertFalse(feature.getType() == FeatureType.LEGACY_REMOVED_FEATURE);
            assertFalse("the live score needs the startup config", feature.getType() == FeatureType.LIVE_CRI_SCORE);
            if (feature.getType() == FeatureType.DARK_THEME) {
                dark++;
            }
        }
        // the list writes the dark theme twice and drops one of them with six other entries
        assertEquals(1, dark);
        assertEquals(WhatsUseActivity.Companion.getWhatsNewList().size() - 1, features.size());
    }
}
