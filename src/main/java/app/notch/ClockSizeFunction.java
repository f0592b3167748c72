package app.notch;

import android.view.View;

import java.util.function.Function;

/**
 * Sizes for a clock face. Mode 1 turns a number n into the pixel size of the "_nsdp" dimension;
 * mode 0 takes a size already in pixels and gives it back as a float.
 */
public final class ClockSizeFunction implements Function<Object, Object> {
    public final View view;
    public final int mode;

    public ClockSizeFunction(View view, int mode) {
        this.view = view;
        this.mode = mode;
    }

    @Override
    public Object apply(Object value) {
        if (mode == 1) {
            int n = ((Number) value).intValue();
            return view.getResources().getDimension(ContextHelper.getResId(view.getContext(), "dimen", "_" + n + "sdp"));
        }
        return ((Number) value).floatValue();
    }
}
