package app.notch;

import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.function.IntSupplier;

/**
 * Builds the download island transition into the given parent. The vertical offset is worked out
 * by the caller (0 for a skipped run).
 */
public final class DownloadLayoutCreator implements ActionFactory2 {
    public final IslandPresentation host;
    public final RelativeLayout container;
    public final int offset;
    public final boolean compact;
    public final int verticalOffset;

    public DownloadLayoutCreator(IslandPresentation host, RelativeLayout container, int offset, boolean compact, int verticalOffset) {
        this.host = host;
        this.container = container;
        this.offset = offset;
        this.compact = compact;
        this.verticalOffset = verticalOffset;
    }

    @Override
    public final Cancelable create(TaskCompletionCallback callback) {
        CornerRadiusController controller = host.host;
        AnimationBuilder helper = (AnimationBuilder) controller.notchFlexBtn;
        MyAccesibilityService service = ((NativeWindowOwner) controller.host).service;
        RelativeLayout root = (RelativeLayout) controller.imgFlex;
        MotionLayout motion = (MotionLayout) controller.dismissTask;
        Defaults ids = (Defaults) controller.slider;
        int size = ((IntSupplier) controller.prefsListener).getAsInt();
        // Mode 2 marks a compact transition and mode 1 an expanded one, as for the standard scene.
        int mode = compact ? 2 : 1;
        boolean animate = ((IslandAnimationController) controller.notchFixedBtn).isFlexibleNotch();
        return helper.build(service, root, null, motion, container, ids.contentId, ids.backgroundId, 0,
                offset, 0, size, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, !compact, verticalOffset, mode,
                null, animate, callback);
    }
}
