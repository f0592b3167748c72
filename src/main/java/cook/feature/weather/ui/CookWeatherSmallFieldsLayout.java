package cook.feature.weather.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row of the small weather fields (temperature and the fields beside it). It tells its listener
 * whenever a layout pass changes its geometry, so the island can refit the row.
 */
public final class CookWeatherSmallFieldsLayout extends LinearLayout {
    private Runnable geometryListener;

    public CookWeatherSmallFieldsLayout(Context context) {
        super(context);
    }

    public CookWeatherSmallFieldsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A null listener stops the notifications. */
    public void setGeometryListener(Runnable listener) {
        geometryListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Runnable listener = geometryListener;
        if (changed && listener != null) {
            listener.run();
        }
    }
}
