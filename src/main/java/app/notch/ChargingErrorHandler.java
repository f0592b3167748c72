/*
 * Handles a failed animation load for a charging view. Each handler is bound to one view, token
 * and callback, and it acts only while that token is still the view's current request, so a
 * failure from a load that was already replaced is ignored.
 */
package app.notch;

import com.airbnb.lottie.LottieListener;
import com.zentenix.notchscreenview.customviews.CustomNotchChargingView;

public final class ChargingErrorHandler implements LottieListener<Throwable> {
    public final ChargingCallback callback;
    public final TokenState state;
    public final CustomNotchChargingView view;

    public ChargingErrorHandler(CustomNotchChargingView customNotchChargingView, TokenState tokenState, ChargingCallback chargingCallback) {
        this.view = customNotchChargingView;
        this.state = tokenState;
        this.callback = chargingCallback;
    }

    @Override
    public final void onResult(Throwable error) {
        int i = CustomNotchChargingView.DEFAULT_STATE;
        CustomNotchChargingView customNotchChargingView = this.view;
        TokenState tokenState = this.state;
        if (!customNotchChargingView.isCurrentRequest(tokenState)) {
            return;
        }
        // Listeners are detached and both model ids are zeroed before the error is reported, so
        // the view holds no half-loaded state when the callback runs.
        customNotchChargingView.detachCompositionListeners();
        customNotchChargingView.requestedModelId = 0;
        customNotchChargingView.loadedModelId = 0;
        customNotchChargingView.reportLoadError(this.callback, error);
    }
}
