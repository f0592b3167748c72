package app.notch;

import android.view.View;

import java.util.function.Function;

/**
 * Maps a size for a view. Mode 0 turns a number n into the id of the "_nsdp" dimension resource;
 * mode 1 turns a dimension resource id into its size in pixels.
 */
public final class DimensionMapper implements Function<Object, Object> {
    public final View view;
    public final int mode;

    public DimensionMapper(View view, int mode) {
        this.view = view;
        this.mode = mode;
    }

    @Override
    public Object apply(Object value) {
        int n = ((Number) value).intValue();
        if (mode == 0) {
            return ContextHelper.getResId(view.getContext(), "dimen", "_" + n + "sdp");
        }
        return view.getResources().getDimension(n);
    }
}
