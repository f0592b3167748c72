/*
 * Gathers one island page's views, page token and sizes from its CornerRadiusController and passes
 * them, with the insets given at construction, to that controller's AnimationBuilder.build, which
 * returns the Cancelable. For a collapsed page it also works out the loader size from the island
 * controller's notch state.
 */
package app.notch;

import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.R;

public final class PageLayoutBinder implements ActionFactory2 {
    public final IslandPresentation hostPage;
    public final boolean expanded;
    public final RelativeLayout root; public final int leftInset; public final int topInset; public final int rightInset;
    public PageLayoutBinder(IslandPresentation hostPage, RelativeLayout root, int leftInset, int topInset, int rightInset, boolean expanded) {
        this.hostPage = hostPage;
        this.root = root;
        this.leftInset = leftInset;
        this.topInset = topInset;
        this.rightInset = rightInset;
        this.expanded = expanded;
    }

    @Override
    public final Cancelable create(TaskCompletionCallback callback) {
        CornerRadiusController owner = hostPage.host;
        AnimationBuilder builder = (AnimationBuilder) owner.notchFlexBtn;
        MyAccesibilityService service = ((NativeWindowOwner) owner.host).service;
        RelativeLayout mainLayout = (RelativeLayout) owner.imgFlex;
        MotionLayout motion = (MotionLayout) owner.dismissTask;
        Defaults page = (Defaults) owner.slider;
        int token = page.contentId;
        Defaults dayClock = Defaults.STOPWATCH;
        int loaderSizePx = 0;
        // The STOPWATCH page passes 0 for both text dimensions, and every other page uses _4sdp
        // and _7sdp.
        int titleTextResId = page == dayClock ? 0 : R.dimen._4sdp;
        int contentTextResId = page == dayClock ? 0 : R.dimen._7sdp;
        boolean collapse = !expanded;
        if (!expanded) {
            // The collapsed path casts the content builder to ClockPageController, so it only
            // works for pages built with one.
            ClockPageController metrics = (ClockPageController) owner.imgFixed;
            IslandAnimationController wh = metrics.clockService;
            Boolean current = wh.host.autoHideUnused;
            // An explicit autoHideUnused wins over the stored setting, the same rule
            // CornerRadiusController.resolveEnabled applies.
            boolean autoHide = current != null ? current : wh.loadAutoHideSetting();
            loaderSizePx = wh.getIslandSize(metrics.host.service);
            NativeWindowOwner windows = wh.host;
            // With auto-expand on, the controller paused and orientationState 1, the size is
            // raised to at least the minimum width. An island size of 80 with a minimum width of
            // 120, for example, gives 120.
            if (windows.shouldAutoExpand() && wh.isPaused()
                    && windows.orientationState == 1) {
                int landscapeWidth = windows.computeMinWidth();
                loaderSizePx = Math.max(loaderSizePx, landscapeWidth);
            }
            // Auto-hide with a negative notchState replaces the size with the circle size,
            // overriding any widening above.
            if (autoHide && windows.notchState < 0) {
                loaderSizePx = windows.computeCircleSize();
            }
        }
        // Passes 2 when expanded and 1 when collapsed.
        int closeAnimResource = expanded ? 2 : 1;
        boolean animateResize = ((IslandAnimationController) owner.notchFixedBtn).isFlexibleNotch();
        return builder.build(service, mainLayout, null, motion, root,
                token, page.backgroundId, leftInset, topInset, titleTextResId, R.dimen._62sdp,
                0, 0, rightInset, rightInset, contentTextResId, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, collapse, loaderSizePx,
                closeAnimResource, null, animateResize, callback);
    }
}
