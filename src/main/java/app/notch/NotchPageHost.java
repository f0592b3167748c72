/*
 * Interface through which page code reads a host's expanded state, duration, layouts, icon, page
 * views and on-screen location, sets a listener, and reports errors.
 */
package app.notch;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

public interface NotchPageHost {
    boolean isExpanded();
    long getDuration();
    void reportError(RuntimeException e);
    RelativeLayout getRootLayout();
    MotionLayout getMotionLayout();
    void setExpanded(boolean v);
    int[] getLocation();
    void setListener(TaskDispatcher l);
    ImageView getIconView();
    View[] getPageViews();
}
