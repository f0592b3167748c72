/*
 * Produces one resource when called, chosen by kind. Kinds 0 and 1 load a notch background
 * drawable, give it its own state and round its corners. Any other kind loads a Lottie composition
 * synchronously from the raw resource id held in variant. target is cast according to kind, so it
 * must be a FaceAppearanceRequest for 0, a ClockAppearanceRequest for 1 and a LottieAnimationView
 * otherwise, or call() throws ClassCastException.
 */
package app.notch;

import androidx.appcompat.content.res.AppCompatResources;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.zentenix.notchscreenview.customviews.CustomRadiusCardView;
import com.telrevia.cook.R;

import java.util.concurrent.Callable;

public final class ThemedDrawableTask implements Callable {
    public final Object target;
    /**
     * For kinds 0 and 1, variant picks the corner shape; for other kinds it is a raw resource id.
     */
    public final int variant;
    public final int kind;

    public ThemedDrawableTask(Object target, int variant, int kind) {
        this.kind = kind;
        this.target = target;
        this.variant = variant;
    }

    @Override
    public final Object call() {
        float[] radii;
        switch (this.kind) {
            case 0: {
                FaceAppearanceRequest request = (FaceAppearanceRequest) target;
                float radius = CustomRadiusCardView.getRadius();
                // radii are x,y pairs for top-left, top-right, bottom-right and bottom-left.
                // Variant 1 rounds all four corners and any other value leaves the top two square,
                // so radius 24 gives {0,0,0,0,24,24,24,24}.
                if (this.variant == 1) {
                    radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
                } else {
                    radii = new float[]{0f, 0f, 0f, 0f, radius, radius, radius, radius};
                }
                Drawable drawable = AppCompatResources.getDrawable(request.owner.owner.context, R.drawable.bg_bluetoothlayout);
                // mutate() gives this drawable its own state, so the changes below do not reach
                // other drawables loaded from the same resource; a missing drawable yields null.
                Drawable mutable = drawable != null ? drawable.mutate() : null;
                if (mutable instanceof GradientDrawable) {
                    GradientDrawable gradient = (GradientDrawable) mutable;
                    gradient.setColor(-16777216);
                    gradient.setCornerRadii(radii);
                } else if (mutable instanceof LayerDrawable) {
                    // In a LayerDrawable only the GradientDrawable layers are reshaped, and their
                    // fill color is left as loaded.
                    LayerDrawable layerDrawable = (LayerDrawable) mutable;
                    int count = layerDrawable.getNumberOfLayers();
                    for (int i = 0; i < count; i++) {
                        Drawable layer = layerDrawable.getDrawable(i);
                        if (layer instanceof GradientDrawable) {
                            ((GradientDrawable) layer).setCornerRadii(radii);
                        }
                    }
                }
                return mutable;
            }
            case 1: {
                // This is the same shaping as kind 0, but it uses the notification background and
                // the controller owner's context.
                ClockAppearanceRequest request2 = (ClockAppearanceRequest) target;
                float radius = CustomRadiusCardView.getRadius();
                if (this.variant == 1) {
                    radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
                } else {
                    radii = new float[]{0f, 0f, 0f, 0f, radius, radius, radius, radius};
                }
                Drawable drawable2 = AppCompatResources.getDrawable(request2.controller.owner.context, R.drawable.bg_black_notch_notification);
                Drawable mutable2 = drawable2 != null ? drawable2.mutate() : null;
                if (mutable2 instanceof GradientDrawable) {
                    GradientDrawable gradient = (GradientDrawable) mutable2;
                    gradient.setColor(-16777216);
                    gradient.setCornerRadii(radii);
                } else if (mutable2 instanceof LayerDrawable) {
                    LayerDrawable layerDrawable = (LayerDrawable) mutable2;
                    int count = layerDrawable.getNumberOfLayers();
                    for (int i = 0; i < count; i++) {
                        Drawable layer = layerDrawable.getDrawable(i);
                        if (layer instanceof GradientDrawable) {
                            ((GradientDrawable) layer).setCornerRadii(radii);
                        }
                    }
                }
                return mutable2;
            }
            default:
                LottieAnimationView lottieView = (LottieAnimationView) target;
                // The view's cacheComposition flag is private to the library and nothing here turns
                // it off (it defaults to on), so the composition is loaded with its cache key.
                Context ctx = lottieView.getContext();
                // fromRawResSync returns a LottieResult holding either the composition or the
                // exception, so a load failure is returned rather than thrown.
                return LottieCompositionFactory.fromRawResSync(ctx, variant);
        }
    }
}
