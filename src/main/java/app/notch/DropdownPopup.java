package app.notch;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.ShowableListMenu;

/**
 * A list shown in a popup window below an anchor view, as AppCompat's ListPopupWindow: the list
 * (listView) is built by createPopupWindow on the first show and filled from the adapter; the
 * spinner form shows it with the anchor's text direction and alignment and sizes it to the widest
 * row (updateContentWidth).
 */
public class DropdownPopup implements ShowableListMenu {
    public final Context context;
    public final PopupWindow popupWindow;
    public final Rect visibleRect = new Rect();
    public final Rect tempRect = new Rect();
    /** Re-shows a list that has more rows than it shows, without the soft input (the library's resize step). */
    public final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            DrawableView list = listView;
            if (list != null && list.isAttachedToWindow() && list.getCount() > list.getChildCount()) {
                popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                show();
            }
        }
    };
    public DrawableView listView;
    public ListAdapter adapter;
    /** The view the popup drops down from; also posts the popup's delayed steps. */
    public View anchorView;
    /** The spinner that owns the popup (its width and visibility decide the popup's). */
    public View ownerView;
    public int contentWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int horizontalOffset;
    public int verticalOffset;
    public boolean modal;

    public DropdownPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
        this.popupWindow = new PopupWindow(context, attrs, defStyleAttr);
        this.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    /** Builds the list view of the popup; hijackFocus is set for a non-modal popup. */
    public DrawableView createPopupWindow(Context context, boolean hijackFocus) {
        return new DrawableView(context, hijackFocus);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (this.listView != null) {
            this.listView.setAdapter(adapter);
        }
    }

    public void setAnchorView(View anchor) {
        this.anchorView = anchor;
    }

    public void setModal(boolean modal) {
        this.modal = modal;
        this.popupWindow.setFocusable(modal);
    }

    /** Width of the widest row (at most 15 measured), plus the window background's padding. */
    public void updateContentWidth() {
        ListAdapter rows = this.adapter;
        if (rows == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int width = 0;
        View row = null;
        int count = Math.min(rows.getCount(), 15);
        ViewGroup parent = this.listView;
        for (int i = 0; i < count; i++) {
            row = rows.getView(i, null, parent);
            if (row.getLayoutParams() == null) {
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.measure(widthSpec, heightSpec);
            width = Math.max(width, row.getMeasuredWidth());
        }
        Drawable background = this.popupWindow.getBackground();
        if (background != null) {
            background.getPadding(this.tempRect);
            width += this.tempRect.left + this.tempRect.right;
        }
        View owner = this.ownerView;
        this.contentWidth = owner != null ? Math.max(width, owner.getWidth()) : width;
    }

    /** The spinner form: the list follows the anchor's text direction and alignment. */
    public void show(int textDirection, int textAlignment) {
        boolean wasShowing = isShowing();
        show();
        DrawableView list = this.listView;
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setTextDirection(textDirection);
        list.setTextAlignment(textAlignment);
        if (!wasShowing && this.ownerView instanceof android.widget.AdapterView) {
            list.setSelection(((android.widget.AdapterView<?>) this.ownerView).getSelectedItemPosition());
        }
    }

    @Override
    public void show() {
        if (this.listView == null) {
            DrawableView list = createPopupWindow(this.context, !this.modal);
            list.setAdapter(this.adapter);
            list.setFocusable(true);
            list.setFocusableInTouchMode(true);
            this.listView = list;
            this.popupWindow.setContentView(list);
        }
        View anchor = this.anchorView != null ? this.anchorView : this.ownerView;
        if (anchor == null || !anchor.isAttachedToWindow()) {
            return;
        }
        int width = this.contentWidth == ViewGroup.LayoutParams.WRAP_CONTENT ? anchor.getWidth() : this.contentWidth;
        if (this.popupWindow.isShowing()) {
            this.popupWindow.update(anchor, this.horizontalOffset, this.verticalOffset, width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            return;
        }
        this.popupWindow.setWidth(width);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setOutsideTouchable(!this.modal);
        this.popupWindow.showAsDropDown(anchor, this.horizontalOffset, this.verticalOffset);
        this.listView.setSelection(ListView.INVALID_POSITION);
        if (!this.modal || this.listView.isInTouchMode()) {
            this.listView.clearChoices();
        }
    }

    @Override
    public void dismiss() {
        this.popupWindow.dismiss();
        this.popupWindow.setContentView(null);
        this.listView = null;
        if (this.anchorView != null) {
            this.anchorView.removeCallbacks(this.dismissTask);
        }
    }

    @Override
    public boolean isShowing() {
        return this.popupWindow.isShowing();
    }

    @Override
    public ListView getListView() {
        return this.listView;
    }
}
