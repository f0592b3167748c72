package app.notch;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The list's item drag helper, as RecyclerView's ItemTouchHelper works: TouchRouter feeds it the
 * touches, a long press (DragGestureListener) starts a drag, the dragged row follows the finger,
 * rows are swapped when it passes them, and MultiTaskRunnable kind 20 (settleTask) scrolls the
 * list while the row is held past an edge.
 */
public final class AutoScrollTask {
    /** What the list says about its rows (ItemTouchHelper.Callback's part the helper uses). */
    public interface Callback {
        int getMovementFlags(ViewHolderBase holder);

        /** Moves a row to the target's place; true when the adapter moved it. */
        boolean onMove(ViewHolderBase holder, ViewHolderBase target);

        /** The row's drag is over and its view may be reset. */
        void onRemoved(ViewHolderBase holder);

        /** Scroll step for a row held outSize pixels past an edge for elapsedMs. */
        int computeDelta(RecyclerView recyclerView, int viewSize, int outSize, long elapsedMs);

        /**
         * Turns relative START (16) / END (32) bits of each flag byte into LEFT (4) / RIGHT (8) for the
         * layout direction (ItemTouchHelper.Callback.convertToAbsoluteDirection).
         */
        static int getAbsoluteFlags(int flags, int layoutDirection) {
            int masked = flags & 0x303030;
            if (masked == 0) {
                return flags;
            }
            flags &= ~masked;
            if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                return flags | (masked >> 2);
            }
            return flags | ((masked >> 1) & ~0x303030) | (((masked >> 1) & 0x303030) >> 2);
        }
    }

    /** Holds the gesture detector TouchRouter feeds first. */
    public static final class GestureHolder {
        public final GestureDetector detector;

        public GestureHolder(GestureDetector detector) {
            this.detector = detector;
        }
    }

    public static final int ACTION_IDLE = 0;
    public static final int ACTION_DRAG = 2;

    public final RecyclerView recyclerView;
    public final Callback callback;
    public final Callback listener;
    public final Callback speedCurve;
    public final ArrayList items = new ArrayList();
    public final ArrayList<View> attachedViews = new ArrayList<>();
    public final GestureHolder gestureHolder;
    public final Runnable settleTask = new MultiTaskRunnable(this, 20);
    public ViewHolderBase holder;
    public int actionState = ACTION_IDLE;
    /** Movement flags of the held row. */
    public int dragCallback;
    public int activePointerId = -1;
    public float initialX;
    public float initialY;
    /** Where the held row started. */
    public float positionX;
    public float positionY;
    /** How far the finger moved since the drag began. */
    public float velocityX;
    public float velocityY;
    public float offsetX;
    public float offsetY;
    public long startTime = Long.MIN_VALUE;
    public Rect decorRect;
    public VelocityTracker velocityTracker;

    public AutoScrollTask(RecyclerView recyclerView, Callback callback) {
        this.recyclerView = recyclerView;
        this.callback = callback;
        this.listener = callback;
        this.speedCurve = callback;
        this.gestureHolder = new GestureHolder(new GestureDetector(recyclerView.getContext(), new DragGestureListener(this)));
    }

    /** The row under the event: the held one first, then settling rows, then any child. */
    public final View findChildView(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        if (holder != null && hit(holder.itemView, x, y, positionX + velocityX, positionY + velocityY)) {
            return holder.itemView;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            TouchHolder settling = (TouchHolder) items.get(i);
            View view = settling.viewHolder.itemView;
            if (hit(view, x, y, settling.offsetX, settling.offsetY)) {
                return view;
            }
        }
        return recyclerView.findChildViewUnder(x, y);
    }

    public static boolean hit(View child, float x, float y, float left, float top) {
        return x >= left && x <= left + child.getWidth() && y >= top && y <= top + child.getHeight();
    }

    /** Stops tracking a settling row; override marks it as taken over. */
    public final void clearHolder(ViewHolderBase viewHolder, boolean override) {
        for (int i = items.size() - 1; i >= 0; i--) {
            TouchHolder settling = (TouchHolder) items.get(i);
            if (settling.viewHolder == viewHolder) {
                settling.removed |= override;
                settling.selected = true;
                items.remove(i);
                return;
            }
        }
    }

    /** Holds viewHolder in the given action (ItemTouchHelper.select); null releases the held row. */
    public final void beginAction(ViewHolderBase viewHolder, int action) {
        if (viewHolder == holder && action == actionState) {
            return;
        }
        startTime = Long.MIN_VALUE;
        ViewHolderBase previous = holder;
        if (previous != null) {
            // The released row settles back into place.
            View view = previous.itemView;
            view.setTranslationX(0f);
            view.setTranslationY(0f);
            holder = null;
            listener.onRemoved(previous);
        }
        actionState = viewHolder == null ? ACTION_IDLE : action;
        if (viewHolder != null) {
            dragCallback = callback.getMovementFlags(viewHolder);
            positionX = viewHolder.itemView.getLeft();
            positionY = viewHolder.itemView.getTop();
            holder = viewHolder;
        }
        if (recyclerView.getParent() != null) {
            recyclerView.getParent().requestDisallowInterceptTouchEvent(holder != null);
        }
        recyclerView.invalidate();
    }

    /** Takes the finger's move since the drag began, limited to the directions flags allow (updateDxDy). */
    public final void dispatchMotion(int flags, int pointerIndex, MotionEvent e) {
        float x = e.getX(pointerIndex);
        float y = e.getY(pointerIndex);
        velocityX = x - initialX;
        velocityY = y - initialY;
        // Direction bits as ItemTouchHelper: LEFT 4, RIGHT 8, UP 1, DOWN 2, in the drag byte.
        int drag = flags >> 16;
        if ((drag & 4) == 0) velocityX = Math.max(0f, velocityX);
        if ((drag & 8) == 0) velocityX = Math.min(0f, velocityX);
        if ((drag & 1) == 0) velocityY = Math.max(0f, velocityY);
        if ((drag & 2) == 0) velocityY = Math.min(0f, velocityY);
        if (holder != null) {
            holder.itemView.setTranslationX(positionX + velocityX - holder.itemView.getLeft());
            holder.itemView.setTranslationY(positionY + velocityY - holder.itemView.getTop());
        }
    }

    /** Rows start moving only on a long press here (no swipe), so a move only refreshes the tracker. */
    public final void processMotion(int action, int pointerIndex, MotionEvent e) {
        if (action == MotionEvent.ACTION_MOVE && holder == null && velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
        }
    }

    /** Swaps the held row with the row under its centre (moveIfNecessary). */
    public final void applyDrag(ViewHolderBase viewHolder) {
        if (recyclerView.isLayoutRequested() || actionState != ACTION_DRAG) {
            return;
        }
        View view = viewHolder.itemView;
        float centerX = positionX + velocityX + view.getWidth() / 2f;
        float centerY = positionY + velocityY + view.getHeight() / 2f;
        View under = recyclerView.findChildViewUnder(centerX, centerY);
        if (under == null || under == view) {
            return;
        }
        RecyclerView.ViewHolder target = recyclerView.getChildViewHolder(under);
        if (target instanceof ViewHolderBase && target.getAdapterPosition() != RecyclerView.NO_POSITION
                && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            callback.onMove(viewHolder, (ViewHolderBase) target);
        }
    }

    /** After a scroll the held row is checked again against the rows now under it. */
    public final void bindHolder(ViewHolderBase viewHolder) {
        applyDrag(viewHolder);
    }
}
