/*
 * Tracks, per orientation root layout, whether its notch panel is ready and which scroller page is
 * held, and schedules a page animation when conditions allow. refreshLayout walks every tracked
 * root and calls updateState, which marks the slot visible or releases the held page. It then
 * calls scheduleAnimation, which consumes a touch flag and posts a MultiTaskRunnable2 on the next
 * animation frame only while canAnimate and sizesMatch both hold. Slots live in a WeakHashMap
 * keyed by root and are created lazily by getState; detachPage drops the held config and counts
 * each release in invalidateCount.
 */
package app.notch;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import cook.display.CookOrientationRootLayout;

import java.util.WeakHashMap;

/**
 * 刘海根布局上滚动页的动画状态：按根布局保存状态槽位，布局就绪时投递动画任务，
 * 不可见时释放当前页。
 */
public abstract class NotchLayoutHelper {

    // 根布局 → 状态槽位；弱键，根布局被回收后条目随之消失。
    public static final WeakHashMap stateMap = new WeakHashMap();

    // 每释放一次当前页加一。
    public static long invalidateCount = 0L;

    /**
     * 布局模式为 2 时推进状态：布局就绪则标记为可见；否则在此前可见或根布局未显示时释放当前页，
     * 并清空状态位。
     */
    public static void updateState(final CookOrientationRootLayout root) {
        // Other layout modes leave the slot untouched and return before getState, so no slot is
        // even created for them.
        if (root.layoutMode != 2) {
            return;
        }

        final PanelState2 state = getState(root);

        // When the layout is not ready, the page is kept only if the slot was not visible and the
        // root is still shown, for example shown but faded to alpha 0 or with its collapsed view
        // hidden.
        if (!isLayoutReady(root)) {
            if (state.visible) {
                detachPage(root, state);
            } else if (!root.isShownOnWindow()) {
                detachPage(root, state);
            }

            state.enabled = false;
            state.visible = false;
            return;
        }

        state.visible = true;
    }

    /** Advances the slot of every tracked root (updateState), then posts its pending animation. */
    public static void refreshLayout() {
        // Iterating over a copy of the keys lets slots change while each root is processed, and a
        // null key is skipped.
        for (Object root : new java.util.ArrayList<Object>(stateMap.keySet())) {
            if (root != null) {
                updateState((CookOrientationRootLayout) root);
                scheduleAnimation((CookOrientationRootLayout) root);
            }
        }
    }

    /** With a single visible page, the scroller is anchored on it (no animation) and its root redrawn. */
    public static void applyAnchor(DynamicNotchScroller scroller, FlexibleRelativeLayout page) {
        if (scroller.getCurrentPageView() != page) {
            scroller.scrollToPosition(page.getThePosition(), false);
        }
        CookOrientationRootLayout root = findRootLayout(scroller);
        if (root != null) {
            root.invalidate();
        }
    }

    /**
     * 当前页有待处理的触摸标记时清除它，并在条件满足时把动画任务投递到下一帧；
     * 条件不满足时清除可见标记。
     */
    public static void scheduleAnimation(CookOrientationRootLayout root) {
        PanelState2 state = (PanelState2) stateMap.get(root);

        NotchScrollState info = state == null ? null : state.config;
        // isTouched is cleared before the task is built, so a failed attempt is not retried until
        // something sets the flag again.
        if (info != null && info.isTouched) {
            info.isTouched = false;
            MultiTaskRunnable2 animationRunnable = createAnimationTask(root);
            if (animationRunnable != null) {
                // postOnAnimation runs the task on the root's next animation frame.
                root.postOnAnimation(animationRunnable);
                return;
            }
            info.isVisible = false;
        }
    }

    /**
     * 构造动画任务；没有状态、未在拖动、或 {@link #canAnimate}/{@link #sizesMatch} 不满足时返回 null。
     */
    public static MultiTaskRunnable2 createAnimationTask(
            CookOrientationRootLayout root) {
        PanelState2 state = (PanelState2) stateMap.get(root);
        NotchScrollState info = state == null ? null : state.config;
        // The cheap field check runs before the view-tree checks, and the first failing condition
        // short-circuits the rest.
        if (info == null
                || !info.isDragging
                || !canAnimate(root, info)
                || !sizesMatch(root, info)) {
            return null;
        }
        return new MultiTaskRunnable2(root, state, info, 4);
    }

    /**
     * 释放状态中的当前页，并重绘滚动器与根布局。
     */
    public static void detachPage(
            CookOrientationRootLayout root, PanelState2 state) {
        NotchScrollState info = state.config;
        if (info != null) {
            View pageView = info.scroller;
            // config is nulled before the redraws, so they see no held page, and a second call on
            // the same slot does nothing.
            state.config = null;
            invalidateCount++;
            pageView.invalidate();
            root.invalidate();
        }
    }

    /**
     * 根布局和滚动器都已附加到窗口、记录的页面仍是滚动器的当前页且可见、
     * 无障碍服务与过渡状态未变、也没有遮挡时返回 true。
     */
    public static boolean canAnimate(
            CookOrientationRootLayout root,
            NotchScrollState info) {
        // The recorded accessibility service must be the same instance as the current one, and
        // totalUptime must equal the current transition generation, so any change to either since
        // recording makes the info stale.
        return root.isAttachedToWindow()
                && info.scroller.isAttachedToWindow()
                && info.pageView == info.scroller.getCurrentPageView()
                && info.pageView.getVisibility() == View.VISIBLE
                && info.accessibilityService == AppHolder.getService()
                && info.totalUptime == NotchOrientation.transitionState.generation
                && !hasBlockingOverlay(info.rootView);
    }

    /**
     * 布局就绪、没有待处理的布局请求，且记录的尺寸与当前视图尺寸一致时返回 true。
     */
    public static boolean sizesMatch(CookOrientationRootLayout root, NotchScrollState info) {
        if (!isLayoutReady(root) || root.isLayoutRequested() || info.scroller.isLayoutRequested() || info.pageView.isLayoutRequested()) {
            return false;
        }
        // info.gravity and info.flags must equal the root view's current width and height. For
        // example, 1080 by 200 recorded against a root now 1080 by 240 fails, as does a scroller
        // with zero width or height.
        if (info.rootView.getWidth() != info.gravity || info.rootView.getHeight() != info.flags || info.scroller.getWidth() <= 0 || info.scroller.getHeight() <= 0) {
            return false;
        }
        // The page must fill the scroller exactly in both dimensions.
        return info.pageView.getWidth() == info.scroller.getWidth() && info.pageView.getHeight() == info.scroller.getHeight();
    }

    /**
     * 递归检查 view 树里是否有真实可见内容（可见 + 非透明 + 有非零尺寸）。
     */
    public static boolean isVisibleWithContent(View view) {
        // The 0.01 alpha cutoff matches isLayoutReady, so a nearly transparent view counts as
        // empty.
        if (view == null || view.getVisibility() != View.VISIBLE || view.getAlpha() <= 0.01f) {
            return false;
        }
        if (!(view instanceof ViewGroup)) {
            return view.getWidth() > 0 && view.getHeight() > 0;
        }
        ViewGroup group = (ViewGroup) view;
        // A ViewGroup counts only through its children, so an empty group returns false whatever
        // its own size.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (isVisibleWithContent(group.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否有内容遮挡：小视图滚动器处于附加状态、覆盖层有可见内容，或 {@link ViewHelperCache#isActive} 成立。
     */
    public static boolean hasBlockingOverlay(View root) {
        CookOrientationRootLayout orientationRoot = findRootLayout(root);
        if (orientationRoot != null) {
            View smallScrollView = orientationRoot.findViewByName("smallViewScroller");
            // A view with that name that is not a DynamicNotchScroller is treated as absent.
            DynamicNotchScroller smallScroller = smallScrollView instanceof DynamicNotchScroller ? (DynamicNotchScroller) smallScrollView : null;
            if (NotchViewRegistry.isAttached(smallScroller)) {
                return true;
            }
        }

        return isVisibleWithContent(IslandOverlayController.overlayView)
                || ViewHelperCache.isActive(root);
    }

    /**
     * 沿 parent 链向上查找 {@link CookOrientationRootLayout}。
     */
    public static CookOrientationRootLayout findRootLayout(View view) {
        View current = view;
        while (current != null) {
            if (current instanceof CookOrientationRootLayout) {
                return (CookOrientationRootLayout) current;
            }
            ViewParent parent = current.getParent();
            // The starting view itself can be returned, and the walk ends with null once a parent
            // is not a View, such as the top of the hierarchy.
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    /**
     * 获取或创建 stateMap 中此 root 对应的状态槽位。
     */
    public static PanelState2 getState(CookOrientationRootLayout root) {
        PanelState2 state = (PanelState2) stateMap.get(root);
        if (state == null) {
            state = new PanelState2();
            // The slot is kept until its root key is garbage collected.
            stateMap.put(root, state);
        }
        return state;
    }

    /**
     * 根布局已显示、不透明且收起视图可见时返回 true。
     */
    public static boolean isLayoutReady(CookOrientationRootLayout root) {
        return root.isShownOnWindow() && root.getAlpha() > 0.01f && root.isCollapsedViewVisible();
    }
}
