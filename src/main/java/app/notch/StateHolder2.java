package app.notch;

import android.view.View;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;

/**
 * Holds one HtuPageViewHolder, which is set only at construction. Once the page's animation has
 * its composition, the placeholder background image is hidden.
 */
public final class StateHolder2 implements LottieOnCompositionLoadedListener {
    public final HtuPageViewHolder state;

    public StateHolder2(HtuPageViewHolder state) {
        this.state = state;
    }

    @Override
    public void onCompositionLoaded(LottieComposition composition) {
        state.backgroundImage.setVisibility(View.GONE);
    }
}
