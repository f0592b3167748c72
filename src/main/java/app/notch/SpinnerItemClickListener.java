/*
 * Routes list-item clicks from a popup back to the widget that opened it. Kind 0 treats owner as a
 * SpinnerPopup: it selects the position, re-fires the click through the spinner when a listener is
 * set, and dismisses the popup. Any other kind treats owner as an AutoCompleteField: it resolves
 * the item, passes it to selectItem, forwards the click to the field's listener, and dismisses the
 * dropdown.
 */
package app.notch;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object owner;

    public SpinnerItemClickListener(Object target, int i) {
        kind = i;
        owner = target;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        switch (kind) {
            case 0:
                SpinnerPopup popup = (SpinnerPopup) owner;
                popup.spinner.setSelection(i);
                AdapterView adapterView2 = popup.spinner;
                if (adapterView2.getOnItemClickListener() != null) {
                    // The item id passed on comes from the popup's listAdapter at the same
                    // position.
                    adapterView2.performItemClick(view, i, popup.listAdapter.getItemId(i));
                }
                popup.dismiss();
                return;
            default:
                View view2 = null;
                AutoCompleteField textField = (AutoCompleteField) owner;
                // For a negative position, the list's selected item is used while the popup is
                // showing, and null otherwise. A position of 0 or more reads the field's adapter.
                Object item = i < 0 ? !textField.popup.popupWindow.isShowing() ? null : textField.popup.listView.getSelectedItem() : textField.getAdapter().getItem(i);
                AutoCompleteField.selectItem(textField, item);
                AdapterView.OnItemClickListener onItemClickListener = textField.getOnItemClickListener();
                DropdownPopup dropdownPopup = textField.popup;
                if (onItemClickListener != null) {
                    // A missing view or negative position is replaced by the popup's current
                    // selection. If the popup is not showing, the view becomes null, the position
                    // -1 and the id Long.MIN_VALUE.
                    if (view == null || i < 0) {
                        view = dropdownPopup.popupWindow.isShowing() ? dropdownPopup.listView.getSelectedView() : view2;
                        i = !dropdownPopup.popupWindow.isShowing() ? -1 : dropdownPopup.listView.getSelectedItemPosition();
                        j = !dropdownPopup.popupWindow.isShowing() ? Long.MIN_VALUE : dropdownPopup.listView.getSelectedItemId();
                    }
                    // The listener receives the popup's listView as its AdapterView, not the
                    // adapterView this method was given.
                    onItemClickListener.onItemClick(dropdownPopup.listView, view, i, j);
                }
                dropdownPopup.dismiss();
                return;
        }
    }
}
