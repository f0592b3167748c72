package app.notch;

import android.app.Activity;

import java.util.function.IntConsumer;

/**
 * One int consumer class for several targets, chosen by kind: 2 a RoundedViewDrawable's stroke
 * colour, 4 the Siri popup blur radius, 5 a SmallIconLayout's icon size, 6 a side window's
 * relayout.
 */
public final class ValueConsumer2 implements IntConsumer {
    public final int kind;
    public final Object target;

    public ValueConsumer2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(int value) {
        switch (this.kind) {
            case 2: {
                RoundedViewDrawable drawable = (RoundedViewDrawable) this.target;
                // The stroke colour alone decides what the overlay shows.
                if (drawable.strokePaint.getColor() != value) {
                    drawable.strokePaint.setColor(value);
                    drawable.invalidateSelf();
                    drawable.view.invalidate();
                }
                return;
            }
            case 4: {
                FeatureRoute route = (FeatureRoute) this.target;
                DeviceInfo2.getPreferences((Activity) route.owner).edit()
                        .putInt("siri_popup_blur_radius_dp", value).apply();
                return;
            }
            case 5:
                ((SmallIconLayout) this.target).applyIconSize(value);
                return;
            case 6:
                ((SideWindowManager) this.target).relayoutSide(value);
                return;
            default:
                throw new IllegalStateException("Unknown kind " + this.kind);
        }
    }
}
