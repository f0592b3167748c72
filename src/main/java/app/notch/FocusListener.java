package app.notch;

import android.view.View;

import com.telrevia.cook.R;

/**
 * Focus changes of a search field. Kind 1 (DisablePopups) shows the clear button instead of the
 * search button while the field has focus; kind 2 (QuickControlSheet) turns the search icon into
 * the clear icon and expands the sheet.
 */
public final class FocusListener implements View.OnFocusChangeListener {
    public final Object owner;
    public final int kind;

    public FocusListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (this.kind == 1) {
            DisablePopups popups = (DisablePopups) this.owner;
            popups.findViewOrThrow(R.id.btnClear).setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            popups.findViewOrThrow(R.id.imgSearchView).setVisibility(hasFocus ? View.GONE : View.VISIBLE);
            return;
        }
        QuickControlSheet sheet = (QuickControlSheet) this.owner;
        if (sheet.closed || sheet.searchIcon == null) {
            return;
        }
        String icon = hasFocus ? "weather_icon_clear_search" : "ic_search";
        sheet.searchIcon.setImageResource(SectionedListAdapter.resolveResourceId(view.getContext(), "drawable", icon));
        // 3 is BottomSheetBehavior.STATE_EXPANDED.
        if (hasFocus) {
            sheet.sheet.getBehavior().setState(3);
        }
    }
}
