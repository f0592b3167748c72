/*
 * Binds a heading list item's views once, when the holder is built, by looking each one up by name
 * with NotchUtils.findOriginalView.
 */
package app.notch;

import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView;

public final class HeadingViewHolder extends ViewHolderBase {
    public final MyLanguageTextView headingText;
    public final MyLanguageTextView descriptionText;
    public final ImageView imageView;
    public final LottieAnimationView lottieView;
    public final View buttonLayout;

    public HeadingViewHolder(View itemView) {
        super(itemView);
        // Each result is cast to its field's type, so a view of another class under that name
        // throws ClassCastException in the constructor.
        this.headingText = (MyLanguageTextView) NotchUtils.findOriginalView(itemView, "txt_Heading");
        this.descriptionText = (MyLanguageTextView) NotchUtils.findOriginalView(itemView, "txtDes");
        this.imageView = (ImageView) NotchUtils.findOriginalView(itemView, "onlyImg");
        this.lottieView = (LottieAnimationView) NotchUtils.findOriginalView(itemView, "lottieImg");
        this.buttonLayout = NotchUtils.findOriginalView(itemView, "btnLayout");
        NotchUtils.findOriginalView(itemView, "txtBtn");
    }
}
