package app.notch;

import android.graphics.RenderNode;
import android.view.SurfaceControl;

/** SurfaceControl and RenderNode calls of the privacy indicator surface. */
public final class SurfaceHelper {

    private SurfaceHelper() {
    }

    public static SurfaceControl.Builder namePrivacyIndicator(SurfaceControl.Builder builder) {
        return builder.setName("CookPrivacyIndicator");
    }

    public static RenderNode createPrivacyPointNode() {
        return new RenderNode("CookPrivacyPoint");
    }

    /** Puts the surface above every other layer of its parent. */
    public static SurfaceControl.Transaction setTopLayer(SurfaceControl.Transaction transaction, SurfaceControl surface) {
        return transaction.setLayer(surface, Integer.MAX_VALUE);
    }

    public static SurfaceControl.Transaction showSurface(SurfaceControl.Transaction transaction, SurfaceControl surface) {
        return transaction.setVisibility(surface, true);
    }

    public static SurfaceControl.Transaction setSurfaceVisible(SurfaceControl.Transaction transaction, SurfaceControl surface, boolean visible) {
        return transaction.setVisibility(surface, visible);
    }
}
