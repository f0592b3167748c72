/*
 * Read access to one notch layout's state, index, scale, threshold and title.
 */
package app.notch;

import android.widget.TextView;

public interface NotchLayoutInfo {
    NotchInfo getState();
    int getIndex();
    float getScale();
    Float getThreshold();
    TextView getTitleView();
}
