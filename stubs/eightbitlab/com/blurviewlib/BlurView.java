// Stand-in for BlurView (com.github.Dimezis:BlurView 2.x), which no registry here serves: a frame
// whose blur backend (d) the app builds over a BlurTarget, tinted with the overlay colour (e).
// Until the app sets a backend it draws as a plain frame.
package eightbitlab.com.blurviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
    public BlurController d = BlurController.NONE;
    public int e;

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        d.b();
    }
}
