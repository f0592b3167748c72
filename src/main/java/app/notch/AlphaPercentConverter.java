/*
 * Each frame, reads the percentage held in the source holder's secondary slot and scales it to the
 * 0–255 range.
 */
package app.notch;

import android.graphics.PorterDuffColorFilter;

import com.airbnb.lottie.value.LottieFrameInfo;

public final class AlphaPercentConverter extends TaggedHolder {
    public final TaggedHolder source;

    public AlphaPercentConverter(TaggedHolder taggedHolder) {
        super(21);
        this.source = taggedHolder;
    }

    @Override
    public final Object getFilter(LottieFrameInfo frameInfo) {
        Float f = (Float) this.source.secondary;
        // An empty source gives null rather than a scaled zero.
        if (f == null) {
            return null;
        }
        // 100 becomes about 255 and 50 about 127.5; the result is not rounded.
        return Float.valueOf(f.floatValue() * 2.55f);
    }
}
