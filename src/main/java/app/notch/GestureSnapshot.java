/*
 * Captures one touch on an island view, so later code can tell whether that touch still applies.
 * The constructor records the controller's gesture generation, the small scroller's current page
 * and its island type, the raw X, and whether the touch lies in the left half of the collapsed
 * layout. isActiveTarget and isAttachedAndValid compare that capture with the controller's live
 * state.
 */
package app.notch;

import android.view.MotionEvent;
import android.view.View;

import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

public final class GestureSnapshot {
    public boolean handled;
    public final MotionEvent event;
    public final FlexibleRelativeLayout page;
    /**
     * Holds the controller's gestureGeneration at capture, not a clock time; once the controller
     * moves to another generation, both checks return false.
     */
    public final long startTime;
    public final View view;
    public final IslandType dynamicFunction;
    public final float rawX;
    public final boolean leftSide;

    public final IslandTouchController owner;

    public GestureSnapshot(IslandTouchController main, View view, MotionEvent event) {
        this.owner = main;
        this.startTime = main.gestureGeneration;
        this.view = view;
        this.event = event;
        NotchViews host = main.views;
        // A touch on the empty collapsed layout has no page, so the island type falls back to
        // Blank and isActiveTarget skips the page comparison.
        this.page = (view == host.emptyCollapsedLayout) ? null : host.smallScroller.getCurrentPageView();
        IslandType function = page != null ? page.getTheDynamicFunction() : null;
        this.dynamicFunction = function != null ? function : IslandType.Blank;
        this.rawX = event.getRawX();
        event.getRawY();
        event.getDownTime();
        event.getEventTime();
        this.handled = false;
        View collapsed = host.realCollapsedLayout;
        boolean left = false;
        // A collapsed layout with zero width leaves leftSide false.
        if (collapsed.getWidth() > 0) {
            int[] loc = new int[2];
            try {
                collapsed.getLocationOnScreen(loc);
                // Example: the layout is at screen x 100 and is 200 wide; rawX 190 gives 90 <=
                // 100, which is left, and rawX 250 gives 150, which is not.
                left = (event.getRawX() - (float) loc[0]) <= ((float) collapsed.getWidth()) / 2.0f;
            } catch (Exception e) {
                // If the screen location can't be read, the event's view-local X is compared
                // against the same half width.
                left = event.getX() <= ((float) collapsed.getWidth()) / 2.0f;
            }
        }
        this.leftSide = left;
    }

    public final boolean isActiveTarget() {
        IslandTouchController main = this.owner;
        // Adds visibility checks to isAttachedAndValid: the view must be shown and have alpha
        // above 0.01, so a nearly transparent view counts as inactive.
        if (main.closed || this.startTime != main.gestureGeneration || !main.context.isActiveService(main.environment.service) || !this.view.isAttachedToWindow() || !this.view.isShown() || this.view.getAlpha() <= 0.01f) {
            return false;
        }
        FlexibleRelativeLayout page = this.page;
        if (page == null) {
            return true;
        }
        // A captured page stays active only while the scroller still shows that same page
        // instance.
        return this.owner.views.smallScroller.getCurrentPageView() == page;
    }

    public final boolean isAttachedAndValid() {
        IslandTouchController main = this.owner;
        if (main.closed || this.startTime != main.gestureGeneration) {
            return false;
        }
        MyAccesibilityService service = main.environment.service;
        // Unlike isActiveTarget, this ignores visibility, alpha and page changes.
        return (!main.context.isActiveService(service) || !this.view.isAttachedToWindow()) ? false : true;
    }
}
