package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.function.Consumer;

/**
 * A 1x1 transparent accessibility overlay window whose root surface serves as a parent for other
 * surfaces. The callback hears of the view once its window has a surface (after the first
 * traversal); remove() takes the window away again.
 */
public final class WindowScan extends View {
    public final WindowManager windowManager;
    public final Consumer<WindowScan> callback;
    public boolean added;
    public boolean reported;

    public WindowScan(AccessibilityService service, Consumer<WindowScan> callback) {
        super(service);
        this.callback = callback;
        this.windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager.addView(this, params);
        added = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted: the window's surface exists only once the first traversal has relaid it out.
        post(() -> {
            if (added && !reported && isAttachedToWindow()) {
                reported = true;
                callback.accept(this);
            }
        });
    }

    /** Removes the window at once; a second call does nothing. */
    public void remove() {
        if (!added) return;
        added = false;
        windowManager.removeViewImmediate(this);
    }
}
