// Stand-in for BlurView's BlurTarget (com.github.Dimezis:BlurView 2.x), which no registry here
// serves: the container whose content a BlurView blurs.
package eightbitlab.com.blurviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BlurTarget extends FrameLayout {
    public BlurTarget(Context context) {
        super(context);
    }

    public BlurTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
