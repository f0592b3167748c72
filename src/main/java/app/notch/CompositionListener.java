package app.notch;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieListener;
import com.zentenix.notchscreenview.customviews.CustomNotchChargingView;

import cook.feature.charging.ui.CookChargingFeatureDemoView;

/**
 * A charging animation's composition has loaded. Kind 0 hands it to the charging demo view's icon,
 * kind 1 to the charging preview view; either only while its load is still the current one.
 */
public final class CompositionListener implements LottieListener<LottieComposition> {
    public final int kind;
    public final Object view;
    public final Object request;

    public CompositionListener(int kind, Object view, Object request) {
        this.kind = kind;
        this.view = view;
        this.request = request;
    }

    @Override
    public final void onResult(LottieComposition composition) {
        switch (this.kind) {
            case 0: {
                CookChargingFeatureDemoView demo = (CookChargingFeatureDemoView) this.view;
                // A model picked by a later attach replaces this load.
                if (demo.chargeState != this.request) {
                    return;
                }
                demo.pendingLoad = null;
                demo.iconDrawable.setComposition(composition);
                if (demo.animating) {
                    demo.iconDrawable.start();
                }
                demo.invalidate();
                return;
            }
            default: {
                CustomNotchChargingView preview = (CustomNotchChargingView) this.view;
                TokenState token = (TokenState) this.request;
                if (!preview.isCurrentRequest(token)) {
                    return;
                }
                preview.detachCompositionListeners();
                preview.requestedModelId = 0;
                preview.loadedModelId = token.state;
                preview.clearPendingTasks();
                preview.animationView.setComposition(composition);
                // Playback starts from the next pre-draw pass, once the new composition is laid out.
                ChargingViewPreDrawListener listener = new ChargingViewPreDrawListener(preview, token.timestamp, token.state);
                preview.preDrawListener = listener;
                preview.animationView.getViewTreeObserver().addOnPreDrawListener(listener);
                preview.animationView.invalidate();
                return;
            }
        }
    }
}
