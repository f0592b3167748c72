package app.notch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The list inside a drop-down popup. With hijackFocus it acts focused so the keyboard and selector
 * work while the popup window itself is not focusable, and forwardEvent lets a drag that started
 * on the anchor press and pick items.
 */
public class DrawableView extends ListView {
    public final boolean hijackFocus;
    /** The posted hover-resolve step; while it is pending, drawable state updates wait for it. */
    public Runnable pendingTint;
    public boolean listSelectionHidden;

    public DrawableView(Context context, boolean hijackFocus) {
        super(context, null, android.R.attr.dropDownListViewStyle);
        this.hijackFocus = hijackFocus;
        setCacheColorHint(0);
    }

    @Override
    public boolean isInTouchMode() {
        return (hijackFocus && listSelectionHidden) || super.isInTouchMode();
    }

    @Override
    public boolean hasWindowFocus() {
        return hijackFocus || super.hasWindowFocus();
    }

    @Override
    public boolean isFocused() {
        return hijackFocus || super.isFocused();
    }

    @Override
    public boolean hasFocus() {
        return hijackFocus || super.hasFocus();
    }

    @Override
    protected void drawableStateChanged() {
        if (pendingTint == null) {
            super.drawableStateChanged();
        }
    }

    /**
     * Handles a touch forwarded from the anchor: moving presses the item under the pointer,
     * lifting there clicks it. Returns false once the gesture has ended or left the list.
     */
    public boolean forwardEvent(MotionEvent event, int activePointerId) {
        boolean handled = true;
        boolean clearPressed = false;
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
                handled = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE: {
                handled = action == MotionEvent.ACTION_MOVE;
                int index = event.findPointerIndex(activePointerId);
                if (index < 0) {
                    handled = false;
                    break;
                }
                int x = (int) event.getX(index);
                int y = (int) event.getY(index);
                int position = pointToPosition(x, y);
                if (position == AbsListView.INVALID_POSITION) {
                    clearPressed = true;
                    break;
                }
                View child = getChildAt(position - getFirstVisiblePosition());
                setPressedItem(child, position);
                handled = true;
                if (action == MotionEvent.ACTION_UP) {
                    performItemClick(child, position, getItemIdAtPosition(position));
                }
                break;
            }
            default:
                break;
        }
        if (!handled || clearPressed) {
            clearPressedItem();
        }
        return handled;
    }

    private void setPressedItem(View child, int position) {
        listSelectionHidden = false;
        clearPressedItem();
        setPressed(true);
        layoutChildren();
        setSelection(position);
        if (child != null) {
            child.setPressed(true);
        }
    }

    private void clearPressedItem() {
        setPressed(false);
        drawableStateChanged();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null && child.isPressed()) {
                child.setPressed(false);
            }
        }
    }
}
