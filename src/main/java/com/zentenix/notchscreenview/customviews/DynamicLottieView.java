package com.zentenix.notchscreenview.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

public final class DynamicLottieView extends LottieAnimationView {
    public DynamicLottieView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    // square: both sides take the smaller of the available width and height
    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int side = Math.min(width, height);
        // Both sides are EXACTLY; for example, 300x200 becomes 200x200. The modes are ignored, so
        // an unspecified side reporting 0 gives 0x0.
        int sideSpec = View.MeasureSpec.makeMeasureSpec(side, View.MeasureSpec.EXACTLY);
        super.onMeasure(sideSpec, sideSpec);
    }
}
