/*
 * Holds a notch item's root layout and animation image, looked up once at construction by the
 * names "mainRoot" and "notchAnimation".
 */
package app.notch;

import android.view.View;
import android.widget.ImageView;

import com.zentenix.notchscreenview.customviews.FlexibleAspectRatioLayout;

public final class NotchViewHolder extends ViewHolderBase {
    public final FlexibleAspectRatioLayout rootLayout;
    public final ImageView notchAnimationView;

    public NotchViewHolder(View view) {
        super(view);
        rootLayout = (FlexibleAspectRatioLayout) SiriSettings.findChargingView(view, "mainRoot");
        notchAnimationView = (ImageView) SiriSettings.findChargingView(view, "notchAnimation");
    }
}
