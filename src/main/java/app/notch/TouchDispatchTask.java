/*
 * Delivers one tap to an IslandTouchController later, carrying the event and its flags captured
 * when the task was made. On run it routes the tap only if the controller's gestureGeneration
 * still equals the captured sequence and the gesture is still the active target. Otherwise the tap
 * is dropped. Both paths hand the MotionEvent to recycleIfPending, so the event is released
 * whether or not it is used.
 */
package app.notch;

import android.view.MotionEvent;

public final class TouchDispatchTask implements Runnable {
    public final IslandTouchController target;
    public final long sequence;
    public final GestureSnapshot gesture;
    public final MotionEvent event;
    public final boolean consumeTouch;
    public final boolean isLongPress;
    public final boolean allowDrag;
    public final boolean clipped;
    public final boolean inverted;
    public final boolean animated;
    public final boolean forceRedraw;
    public final boolean instant;

    public TouchDispatchTask(IslandTouchController target, long sequence, GestureSnapshot gesture, MotionEvent event, boolean consumeTouch, boolean isLongPress, boolean allowDrag, boolean clipped, boolean inverted, boolean animated, boolean forceRedraw, boolean instant) {
        this.target = target;
        this.sequence = sequence;
        this.gesture = gesture;
        this.event = event;
        this.consumeTouch = consumeTouch;
        this.isLongPress = isLongPress;
        this.allowDrag = allowDrag;
        this.clipped = clipped;
        this.inverted = inverted;
        this.animated = animated;
        this.forceRedraw = forceRedraw;
        this.instant = instant;
    }

    @Override
    public final void run() {
        boolean touchConsumed = this.consumeTouch;
        boolean isLongPress = this.isLongPress;
        boolean animate = this.animated;
        boolean forceRedraw = this.forceRedraw;
        boolean instant = this.instant;
        IslandTouchController target = this.target;
        long sequence = target.gestureGeneration;
        long dispatchSequence = this.sequence;
        MotionEvent event = this.event;
        if (dispatchSequence == sequence && this.gesture.isActiveTarget()) {
            GestureSnapshot gesture = this.gesture;
            // The value passed to the controller as isDoubleTap is allowDrag && (clipped ||
            // !inverted). For example, allowDrag true, clipped false and inverted true gives
            // false, while clipped true gives true regardless of inverted.
            boolean isDoubleTap = this.allowDrag && (clipped || !inverted);
            try {
                target.routeTapAction(gesture, touchConsumed, isLongPress, isDoubleTap, animate, forceRedraw, instant);
            } catch (Exception e) {
                String.valueOf(e);
            } finally {
                target.recycleIfPending(event);
            }
        } else {
            target.recycleIfPending(event);
        }
    }
}
