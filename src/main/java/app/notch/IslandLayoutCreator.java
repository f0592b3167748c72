/*
 * Turns the variant into one call to the AnimationBuilder stored on the host's
 * CornerRadiusController, pulling the service, root layout, MotionLayout and other pieces out of
 * that controller's fields by casting. The standard branch takes its layout ids from Defaults and
 * its size from an IntSupplier. When not compact, it works out a vertical offset through the
 * recording page's animation controller. The music branch passes fixed resource ids and dimensions
 * and a vertical offset of 0. In both branches, compact sets the expand flag and mode, and the
 * controller's flag switches animation off.
 */
package app.notch;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.R;

import java.util.function.IntSupplier;

/**
 * Builds the island transition for one variant. Variant 0 drives the standard scene, and any other
 * value drives the music scene. Both hand the callback to AnimationBuilder.animateTransition, which
 * produces the returned Cancelable.
 */
public final class IslandLayoutCreator implements ActionFactory2 {
    /**
     * Only 0 selects the standard branch in create; every other value, negative ones included,
     * falls to the music branch.
     */
    public final int variant;
    public final IslandPresentation host;
    public final RelativeLayout container;
    /**
     * Handed to build unchanged by both branches; neither adjusts it.
     */
    public final int offset;
    /**
     * When true, build gets expand false, mode 2 and, in the standard branch, a vertical offset of
     * 0; when false, expand true and mode 1.
     */
    public final boolean compact;

    public IslandLayoutCreator(IslandPresentation host, RelativeLayout container, int offset, boolean compact, int variant) {
        this.variant = variant;
        this.host = host;
        this.container = container;
        this.offset = offset;
        this.compact = compact;
    }

    @Override
    public final Cancelable create(TaskCompletionCallback callback) {
        switch (variant) {
            case 0: {
                CornerRadiusController controller = host.host;
                // Each controller field is cast to the type build expects; if a field holds
                // another type, the cast throws ClassCastException before any transition is built.
                AnimationBuilder helper = (AnimationBuilder) controller.notchFlexBtn;
                MyAccesibilityService service = ((NativeWindowOwner) controller.host).service;
                RelativeLayout root = (RelativeLayout) controller.imgFlex;
                MotionLayout motion = (MotionLayout) controller.dismissTask;
                Defaults ids = (Defaults) controller.slider;
                int layoutId = ids.contentId;
                // Read from the supplier on each create, so the size is the current value rather
                // than one fixed at construction.
                int size = ((IntSupplier) controller.prefsListener).getAsInt();
                boolean expand = !compact;
                int verticalOffset;
                if (compact) {
                    verticalOffset = 0;
                } else {
                    StandardScene scene = ((RecordingPage) controller.imgFixed).scene;
                    IslandAnimationController animation = scene.animationController;
                    Boolean pinned = animation.host.autoHideUnused;
                    // A stored autoHideUnused value wins; only when it is null is the setting
                    // loaded through the animation controller.
                    boolean isPinned = pinned != null ? pinned.booleanValue() : animation.loadAutoHideSetting();
                    verticalOffset = animation.resolveOffset(scene.config.index);
                    NativeWindowOwner owner = animation.host;
                    // The offset is raised to at least the owner's minimum width only when windows
                    // are attached, the geometry is expanded and notchState is exactly 1; e.g. an
                    // offset of 20 with a minimum width of 48 becomes 48.
                    if (owner.areWindowsAttached() && animation.geometry.isExpandedLayout() && owner.notchState == 1) {
                        verticalOffset = Math.max(verticalOffset, owner.computeMinWidth());
                    }
                    // A pinned island with a negative offset uses the owner's fixed position
                    if (isPinned && owner.notchState < 0) {
                        // This check runs last, so when it holds it replaces any value set above,
                        // including the minimum-width raise.
                        verticalOffset = owner.computeCircleSize();
                    }
                }
                int mode = compact ? 2 : 1;
                boolean animate = !((IslandAnimationController) controller.notchFixedBtn).isFlagEnabled();
                // The standard branch passes null for the small icon view and 0 for every id and
                // dimension slot that the music branch fills.
                return helper.build(service, root, null, motion, container, layoutId, ids.backgroundId, 0,
                        offset, 0, size, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, expand, verticalOffset, mode,
                        null, animate, callback);
            }
            default: {
                CornerRadiusController controller = host.host;
                AnimationBuilder helper = (AnimationBuilder) controller.notchFlexBtn;
                MyAccesibilityService service = ((NativeWindowOwner) controller.host).service;
                RelativeLayout root = (RelativeLayout) controller.imgFlex;
                MusicScene scene = (MusicScene) controller.imgFixed;
                // Looked up on each call; if the small layout lacks this id, findViewById returns
                // null and null goes to build.
                View smallIcon = scene.scene.views.realSmallLayout.findViewById(R.id.cardLeftSmallIconParentMusic);
                MotionLayout motion = (MotionLayout) controller.dismissTask;
                // With the rotation preference on, or unset since the default is true, the start
                // margin is the _3sdp resource; turned off it is _7sdp. All R.dimen values here
                // are resource ids, not pixel sizes.
                int startMargin = scene.scene.getPrefBoolean("key_rotation_enable", true)
                        ? R.dimen._3sdp : R.dimen._7sdp;
                boolean expand = !compact;
                int mode = compact ? 2 : 1;
                boolean animate = !((IslandAnimationController) controller.notchFixedBtn).isFlagEnabled();
                return helper.build(service, root, smallIcon, motion, container, R.id.layoutMusic,
                        R.id.bgMusicNotch, R.id.cardLeftBigIconParentMusic, offset, startMargin, R.dimen._150sdp, 0, 0,
                        R.dimen._50sdp, R.dimen._50sdp, R.dimen._17sdp, R.dimen._17sdp,
                        R.id.lottieParentBigMusicView, R.dimen._25sdp, R.dimen._20sdp, R.dimen._5sdp, R.dimen._7sdp,
                        R.dimen._32sdp, R.dimen._25sdp, R.dimen._25sdp, R.dimen._5sdp, R.dimen._20sdp, expand, 0, mode,
                        null, animate, callback);
            }
        }
    }
}
