/*
 * Intercepts horizontal drags that start on the thumb band of the child slider with id
 * cookRootNavSlider and drives the slider with them. On touch down it selects the item under the
 * finger and applies press scaling without intercepting, so taps still reach the children. Once
 * movement passes touch slop it takes over the gesture, seeds the slider's drag from the current
 * spring positions and blocks parent interception. onTouchEvent then feeds moves to dragTo, and on
 * up or cancel snaps the slider and tells NavBarHelper to select that tab. Attach work is posted
 * as NavBarAttachTask, and detach clears the activity's navigation state only if this bar owns it.
 */
package cook.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.telrevia.cook.R;

import app.notch.NavBarAttachTask;
import app.notch.NavBarHelper;
import app.notch.RootNavigationController;
import app.notch.SiriAiSettingsPage;
import app.notch.SiriSettings;

/**
 * Root navigation container that forwards horizontal drags to its jelly slider.
 */
public final class CookRootNavigationBar extends FrameLayout {

    public CookRootNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Prevents a second posting of the first attach task. Cleared on detach.
     */
    public boolean attachHandled;
    public boolean dragging;
    public boolean touchOnSlider;
    public float touchDownX;
    public CookJellySliderView slider;
    public final int touchSlop;

    @Override public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attachHandled) {
            attachHandled = true;
            post(new NavBarAttachTask(this, 0));
        }
    }

    @Override public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Posts the refresh task only after the first attach task has been posted.
        if (visibility == View.VISIBLE && attachHandled) {
            post(new NavBarAttachTask(this, 1));
        }
    }

    @Override public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        post(new NavBarAttachTask(this, 1));
    }

    /**
     * Also releases the hold on parent interception taken when the drag started.
     */
    public final void resetTouchState() {
        dragging = false;
        touchOnSlider = false;
        slider = null;
        ViewParent parent = getParent();
        if (parent != null) parent.requestDisallowInterceptTouchEvent(false);
    }

    @Override public final void onDetachedFromWindow() {
        // A slider still held from an unfinished gesture is returned to its unpressed scale.
        if (slider != null) {
            slider.settling = false;
            slider.updateSpringStiffness(false);
        }
        resetTouchState();
        // Drop the activity's navigation state if it still belongs to this bar.
        Activity act = SiriSettings.findActivity(getContext());
        if (act != null) {
            RootNavigationController ctx = (RootNavigationController) NavBarHelper.activityStates.get(act);
            if (ctx != null && ctx.navBar == this) {
                SiriAiSettingsPage panel = ctx.siriPanel;
                if (panel != null) panel.close();
                NavBarHelper.activityStates.remove(act);
            }
        }
        // Allow the attach task to run again on the next attach.
        attachHandled = false;
        super.onDetachedFromWindow();
    }

    @Override public final boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            dragging = false;
            touchDownX = ev.getX();
            slider = findViewById(R.id.cookRootNavSlider);
            if (slider == null) { touchOnSlider = false; return false; }

            // ACTION_DOWN is never intercepted, so children still receive it.
            float sx = touchDownX - slider.getLeft();
            float sy = ev.getY() - slider.getTop();
            // Hit test against the slider's thumb band, in slider-local coordinates: x within
            // [24dp, thumbMaxX] and y within the 60dp band from getThumbTop.
            touchOnSlider = sx >= slider.dp(24f)
                    && sx <= slider.getThumbMaxX()
                    && sy >= slider.getThumbTop()
                    && sy <= Math.min(slider.getHeight(), slider.getThumbTop() + slider.dp(60f));
            if (touchOnSlider) {
                // An unmeasured slider keeps its current index instead of hit-testing items.
                int touched = Math.max(0, Math.min(3, slider.getWidth() <= 0 ? slider.selectedIndex : slider.nearestItemIndex(sx)));
                slider.settling = false;
                slider.selectItem(touched, true, false);
                slider.updateSpringStiffness(true);
            }
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE && touchOnSlider && slider != null) {
            // Below the slop the event is not intercepted, so a tap stays with the children.
            if (Math.abs(ev.getX() - touchDownX) > touchSlop) {
                dragging = true;
            } else {
                return false;
            }
            // Start the drag from the thumb's current spring positions.
            float localDownX = ev.getX() - slider.getLeft();
            // Without layout, slider.dragging stays false and the dragTo call below returns at
            // once.
            if (slider.laidOut && slider.getWidth() > 0) {
                slider.settling = false;
                slider.dragging = true;
                slider.lastTouchX = localDownX;
                slider.thumbStart = slider.leftSpring.position;
                slider.thumbEnd = slider.rightSpring.position;
                slider.updateSpringStiffness(true);
            }
            slider.dragTo(ev.getX() - slider.getLeft());
            ViewParent p = getParent();
            if (p != null) p.requestDisallowInterceptTouchEvent(true);
            // Returning true takes the gesture. The children receive ACTION_CANCEL, and later
            // events go to onTouchEvent instead of here.
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Let the springs settle after the finger is lifted.
            if (slider != null) {
                // Reached on a tap or an unclaimed gesture. The slider keeps the item selected on
                // touch down and only lets its springs settle.
                slider.settling = true;
                slider.animateSprings();
            }
            touchOnSlider = false;
            slider = null;
        }
        return false;
    }

    @Override public final boolean onTouchEvent(MotionEvent event) {
        // Handles events only during a drag this bar took over. Up and cancel both snap the slider
        // and select the resulting tab.
        if (dragging && slider != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                slider.dragTo(event.getX() - slider.getLeft());
                return true;
            }
            if (action == MotionEvent.ACTION_UP) {
                int index = slider.snapToItem();
                Activity act = SiriSettings.findActivity(getContext());
                if (act != null) NavBarHelper.selectTab(act, index);
                resetTouchState();
                return true;
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                int index = slider.snapToItem();
                Activity act = SiriSettings.findActivity(getContext());
                if (act != null) NavBarHelper.selectTab(act, index);
                resetTouchState();
                return true;
            }
            // Other actions during the drag, such as extra pointers, are consumed.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
