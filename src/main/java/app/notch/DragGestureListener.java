/*
 * Turns a long press on a RecyclerView child into a drag through AutoScrollTask. It finds the
 * child under the touch and asks the callback for movement flags resolved for the layout
 * direction. A drag begins only when drag flags are set and the press came from the pointer the
 * helper is tracking.
 */
package app.notch;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.WeakHashMap;

public final class DragGestureListener extends GestureDetector.SimpleOnGestureListener {
  public final AutoScrollTask touchHelper;
  /**
   * When false, long presses are ignored entirely.
   */
  public boolean longPressEnabled = true;

  public DragGestureListener(AutoScrollTask touchHelper) {
    super();
    this.touchHelper = touchHelper;
  }

  /**
   * Returning true claims the down event, which GestureDetector needs before it can report a long
   * press.
   */
  @Override
  public final boolean onDown(MotionEvent e) {
    return true;
  }

  @Override
  public final void onLongPress(MotionEvent e) {
    if (this.longPressEnabled) {
      View childView = this.touchHelper.findChildView(e);
      if (childView != null) {
        ViewHolderBase childViewHolder = (ViewHolderBase) this.touchHelper.recyclerView.getChildViewHolder(childView);
        if (childViewHolder == null) {
          return;
        }
        AutoScrollTask.Callback callback = this.touchHelper.callback;
        View recyclerView = this.touchHelper.recyclerView;
        int flags = callback.getMovementFlags(childViewHolder);
        WeakHashMap viewMap = ViewTagCache.tags;
        int layoutDirection = recyclerView.getLayoutDirection();
        int absoluteFlags = AutoScrollTask.Callback.getAbsoluteFlags(flags, layoutDirection);
        // drag flags occupy the third byte
        if ((absoluteFlags & 0xff0000) != 0) {
          int pointerId = e.getPointerId(0);
          int i = this.touchHelper.activePointerId;
          // Only the tracked pointer may start a drag; its position becomes the drag origin and
          // both offsets reset before beginAction with 2.
          if (pointerId == i) {
            int findPointerIndex = e.findPointerIndex(i);
            float x = e.getX(findPointerIndex);
            float y = e.getY(findPointerIndex);
            AutoScrollTask helper = this.touchHelper;
            helper.initialX = x;
            helper.initialY = y;
            helper.offsetY = 0f;
            helper.offsetX = 0f;
            this.touchHelper.callback.getClass();
            this.touchHelper.beginAction(childViewHolder, 2);
          }
        }
      }
    }
  }
}
