package app.notch;

import android.app.Activity;
import android.content.res.Resources;

import com.zentenix.notchscreenview.Models.WhatsNewFeatureModel;
import com.zentenix.notchscreenview.activity.WhatsUseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The What's New detail pages' catalog: the same filtered feature list the home What's New tab
 * shows, one ResourceIds per feature, tagged with its FeatureType name.
 */
public final class PreviewCatalog {
    private PreviewCatalog() {
    }

    /**
     * The full image is the optional icon and the Lottie file the raw resource; either may be
     * missing. isNew marks the entry enabled.
     */
    public static List<ResourceIds> load(Activity activity) {
        Resources res = activity.getResources();
        List<WhatsNewFeatureModel> features = WhatsUseActivity.Companion.getWhatsNewFeatures(activity);
        ArrayList<ResourceIds> entries = new ArrayList<>(features.size());
        for (WhatsNewFeatureModel feature : features) {
            Integer fullImage = feature.getImageFullRes();
            Integer lottie = feature.getLottieRes();
            entries.add(new ResourceIds(activity, feature.getType().name(),
                    res.getResourceEntryName(feature.getTitleWhatsRes()),
                    res.getResourceEntryName(feature.getDescriptionRes()),
                    res.getResourceEntryName(feature.getIconRes()),
                    res.getResourceEntryName(feature.getImageSmallRes()),
                    fullImage == null ? null : res.getResourceEntryName(fullImage),
                    lottie == null ? null : res.getResourceEntryName(lottie),
                    feature.isNew()));
        }
        return entries;
    }
}
