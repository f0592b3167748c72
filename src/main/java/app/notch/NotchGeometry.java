/*
 * Measures the big notch on screen and returns its center and size in pixels. It prefers the
 * visible global bounds of the bgBluetoothNotch view. Otherwise it computes the geometry from the
 * window's y position, the native geometry owner's cached width and a scaled height resource. It
 * returns null when no owner exists, the resident service is not installed, or any fallback input
 * is missing or out of range.
 */
package app.notch;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.R;

public final class NotchGeometry {
    public final float centerX;
    public final float centerY;
    public final float width;
    public final float height;

    public NotchGeometry(float centerX, float centerY, float width, float height) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
    }

    public static NotchGeometry measure(Context context, int screenWidth) {
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
        if (owner == null || !owner.isResidentServiceInstalled()) {
            return null;
        }
        // The owner is fetched again here and may differ from the one checked above.
        NativeWindowOwner currentOwner = MyAccesibilityService.activeNativeWindows();
        View bigNotch = currentOwner == null
                ? null : currentOwner.views.bigLayout.findViewById(R.id.bgBluetoothNotch);
        // The view is used only if it is shown, has a nonzero size and has a non-empty visible
        // rectangle.
        if (bigNotch != null && bigNotch.isShown() && bigNotch.getWidth() > 0 && bigNotch.getHeight() > 0) {
            Rect visibleRect = new Rect();
            if (bigNotch.getGlobalVisibleRect(visibleRect) && !visibleRect.isEmpty()) {
                return new NotchGeometry(visibleRect.exactCenterX(), visibleRect.exactCenterY(),
                        visibleRect.width(), visibleRect.height());
            }
        }
        // Fall back to the window position and the native geometry owner.
        WindowManager.LayoutParams params = owner.bigParams;
        if (params == null) {
            return null;
        }
        int notchWidth;
        try {
            NotchGeometryOwner geometryOwner = owner.released || owner.featureController == null
                    ? null : owner.featureController.flashOwner;
            if (geometryOwner == null) throw new IllegalStateException("Actual native BIG geometry unavailable");
            geometryOwner.checkNotClosed();
            notchWidth = geometryOwner.cachedWidth;
            // The cached width must be between 1 and screenWidth inclusive.
            if (notchWidth <= 0 || notchWidth > screenWidth) return null;
        } catch (RuntimeException fallbackError) {
            return null;
        }
        int heightRes = context.getResources().getIdentifier("_70sdp", "dimen", context.getPackageName());
        int gapRes = context.getResources().getIdentifier("_2sdp", "dimen", context.getPackageName());
        // getIdentifier returns 0 for a missing resource, which leaves no fallback size.
        if (heightRes == 0 || gapRes == 0) return null;
        int notchHeight;
        try {
            NotchGeometryOwner scaleOwner = owner.released || owner.featureController == null
                    ? null : owner.featureController.flashOwner;
            if (scaleOwner == null) throw new IllegalStateException("Actual native BIG geometry unavailable");
            notchHeight = context.getResources().getDimensionPixelSize(heightRes);
            owner.views.bigLayout.findViewById(R.id.layoutBluetooth);

            notchHeight = scaleOwner.scaleRounded(notchHeight);
            if (notchHeight <= 0) return null;
        } catch (RuntimeException fallbackError) {
            return null;
        }
        // Worked example: density 3 gives a gap of 6, and params.y 20 plus a 6 px gap resource
        // gives top 32. A height of 210 then gives centerY 137, width 400 becomes 388, and
        // screenWidth 1080 gives centerX 540.
        float density = context.getResources().getDisplayMetrics().density;
        float gap = density * 2.0f;
        float top = params.y + gap + context.getResources().getDimensionPixelSize(gapRes);
        return new NotchGeometry(screenWidth / 2.0f, top + notchHeight / 2.0f,
                Math.max(1.0f, notchWidth - 2.0f * gap), notchHeight);
    }
}
