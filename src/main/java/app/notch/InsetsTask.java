/*
 * Runnable with two jobs, chosen by which constructor is used. The (Activity, FrameLayout)
 * constructor sets kind 0, which pops a page or finishes the activity. The (FrameLayout, Activity)
 * constructor sets kind 1, which reapplies the decor view's current root insets to the container.
 */
package app.notch;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public final class InsetsTask implements Runnable {

    public final Activity activity;
    public final FrameLayout container;
    public final int kind;

    public InsetsTask(Activity activity, FrameLayout container) {
        this.kind = 0;
        this.activity = activity;
        this.container = container;
    }

    public InsetsTask(FrameLayout container, Activity activity) {
        this.kind = 1;
        this.container = container;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                FrameLayout container = this.container;
                PageManager.popPageOrFinish(activity, container);
                break;
            }
            default: {
                View view = container;
                // Root insets are only read once the container is attached; a detached container,
                // or null insets, is skipped silently.
                if (view.isAttachedToWindow()) {
                    Window window = activity.getWindow();
                    View decor = window.getDecorView();
                    WindowInsets insets = decor.getRootWindowInsets();
                    if (insets != null) {
                        view.dispatchApplyWindowInsets(insets);
                    }
                }
                break;
            }
        }
    }
}
