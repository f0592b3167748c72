/*
 * Holds the views of one pager page: a heading, a description, a background image and an animation
 * view. If the animation view already has a composition at construction, the background image is
 * hidden at once. StateHolder2 is then registered as the composition-load listener.
 */
package app.notch;

import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView;
import com.telrevia.cook.R;

public final class HtuPageViewHolder extends ViewHolderBase {
    public final MyLanguageTextView headingText;
    public final MyLanguageTextView descriptionText;
    public final ImageView backgroundImage;
    public final LottieAnimationView animationView;

    public HtuPageViewHolder(View view) {
        super(view);
        headingText = view.findViewById(R.id.txtheading);
        descriptionText = view.findViewById(R.id.txtdiscription);
        backgroundImage = view.findViewById(R.id.imgBackHTU);
        animationView = view.findViewById(R.id.lottieHtuPager);

        StateHolder2 stateHolder2 = new StateHolder2(this);
        if (animationView.getComposition() != null) {
            backgroundImage.setVisibility(View.GONE);
        }
        animationView.addLottieOnCompositionLoadedListener(stateHolder2);
    }
}
