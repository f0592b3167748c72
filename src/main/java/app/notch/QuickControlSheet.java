/*
 * Bottom-sheet editor for an item list in one mode, fixed by state.limit. Mode 1 edits quick
 * controls through normalAdapter. Any other mode builds shortcutAdapter, and mode 2 adds the
 * search frame. The constructor inflates the views by resource name, wires drag-to-reorder and the
 * listeners, then calls bind. bind refreshes text, visibility and adapter items from a
 * SearchRequest. dismiss tears everything down once, nulls the references, restores the owner's
 * search when a filter was active, and finally calls onClosed.
 */
package app.notch;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public final class QuickControlSheet {
    public final int mode;
    public SheetListener listener;
    public BottomSheetDialog sheet;
    public View contentView;
    public RecyclerView recycler;
    public EditText searchInput;
    public ImageView searchIcon;
    public TextWatcherAdapter searchWatcher;
    public ItemTouchHelper itemTouchHelper;
    public SelectionAdapter normalAdapter;
    public SelectionAdapter shortcutAdapter;
    public boolean closed;
    public boolean closing;

    /**
     * Only activity is checked explicitly. The listener type must match the mode: mode 1 needs a
     * StateResetCallback and mode 2 a StateResetter. Any other mode skips that check.
     */
    public QuickControlSheet(Activity activity, SearchRequest state, SheetListener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("activity, state and listener are required");
        }
        this.mode = state.limit;
        if (((this.mode == 1) && !(listener instanceof StateResetCallback)) || ((this.mode == 2) && !(listener instanceof StateResetter))) {
            throw new IllegalArgumentException("listener must match window mode");
        }
        this.listener = listener;
        // Styles, layouts, strings and view ids are all resolved by name at runtime through
        // SectionedListAdapter.
        this.sheet = new BottomSheetDialog(activity, SectionedListAdapter.resolveResourceId(activity, "style", "TransparentBottomSheetDialog"));
        this.contentView = LayoutInflater.from(activity).inflate(SectionedListAdapter.resolveResourceId(activity, "layout", "quick_control_list_bottom_layout"), null, false);
        this.sheet.setContentView(this.contentView);
        if (this.sheet.getWindow() != null) {
            // A transparent window background leaves only the inflated layout drawing.
            this.sheet.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        this.sheet.getBehavior().setSkipCollapsed(true);
        // 4 is BottomSheetBehavior.STATE_COLLAPSED. skipCollapsed and hideable mean a swipe down
        // hides the sheet rather than stopping at the collapsed height.
        this.sheet.getBehavior().setState(4);
        this.sheet.getBehavior().setHideable(true);
        this.recycler = (RecyclerView) SectionedListAdapter.findRequiredView(this.contentView, "rvRecycleView");
        this.recycler.setLayoutManager(new LinearLayoutManager(activity));
        this.searchInput = (EditText) SectionedListAdapter.findRequiredView(this.contentView, "etSearch");
        this.searchIcon = (ImageView) SectionedListAdapter.findRequiredView(this.contentView, "ivSearch");
        TextView headerTitle = (TextView) SectionedListAdapter.findRequiredView(this.contentView, "headerTitle");
        TextView description = (TextView) SectionedListAdapter.findRequiredView(this.contentView, "tvDec");
        headerTitle.setText(SectionedListAdapter.resolveResourceId(activity, "string", this.mode == 1 ? "quick_controls" : "app_shortcuts"));
        description.setText(SectionedListAdapter.resolveResourceId(activity, "string", this.mode == 1 ? "quick_control_edit_description" : "manage_app_shortcuts_edit_description"));
        SectionedListAdapter.findRequiredView(this.contentView, "btnClose").setOnClickListener(new SheetClickListener(this, 0));
        if (this.mode == 1) {
            this.normalAdapter = new SelectionAdapter(this, 0);
            this.recycler.setAdapter(this.normalAdapter);
            SelectionAdapter adapter = this.normalAdapter;
            adapter.getClass();
            // getClass() doubles as a null check. The drag callback wraps the adapter so that rows
            // can be reordered by dragging.
            this.itemTouchHelper = new ItemTouchHelper(new ContactDragCallback(adapter));
            this.itemTouchHelper.attachToRecyclerView(this.recycler);
        } else {
            this.shortcutAdapter = new SelectionAdapter(this, 1);
            this.recycler.setAdapter(this.shortcutAdapter);
            SelectionAdapter adapter = this.shortcutAdapter;
            adapter.getClass();
            this.itemTouchHelper = new ItemTouchHelper(new ContactDragCallback(adapter));
            this.itemTouchHelper.attachToRecyclerView(this.recycler);
        }
        this.searchWatcher = new TextWatcherAdapter(this, 3);
        this.searchInput.addTextChangedListener(this.searchWatcher);
        this.searchInput.setOnFocusChangeListener(new FocusListener(this, 2));
        this.searchIcon.setOnClickListener(new SheetClickListener(this, 1));
        // Dismissing the dialog by any route reaches DialogDismissListener. dismiss() removes this
        // listener again.
        this.sheet.setOnDismissListener(new DialogDismissListener(this, 3));
        this.bind(state);
    }

    public final void bind(SearchRequest state) {
        // A closed sheet cannot be rebound; a new instance is needed. The mode also cannot change
        // between binds.
        if (this.closed) {
            throw new IllegalStateException("selector is closed; create a new instance");
        }
        String query = state.query;
        if (state.limit != this.mode) {
            throw new IllegalArgumentException("window mode cannot change");
        }
        // closing stays true while bind updates the views and is reset in finally, even if
        // setItems throws.
        this.closing = true;
        try {
            // The text is rewritten only when it differs, and the cursor then moves to the end.
            // For example, binding "ma" over "ma" leaves the field and cursor untouched.
            if (!this.searchInput.getText().toString().equals(query)) {
                this.searchInput.setText(query);
                this.searchInput.setSelection(this.searchInput.length());
            }
            boolean isSearch = this.mode == 2;
            SectionedListAdapter.findRequiredView(this.contentView, "searchFrame").setVisibility(isSearch ? View.VISIBLE : View.GONE);
            SectionedListAdapter.findRequiredView(this.contentView, "loadingLayout").setVisibility(View.GONE);
            List recentApps = state.excludeSecond;
            List displayedSectionItems = state.excludeFirst;
            // The empty view appears only in mode 2, with exactMatch set and both lists empty. If
            // either list has an item, the recycler stays visible.
            boolean showEmpty = isSearch && state.exactMatch && displayedSectionItems.isEmpty() && recentApps.isEmpty();
            SectionedListAdapter.findRequiredView(this.contentView, "tvNoAppFound").setVisibility(showEmpty ? View.VISIBLE : View.GONE);
            this.recycler.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
            if (isSearch) {
                // An empty query is passed as the adapter's third argument. Mode 1 always passes
                // true with the include lists.
                this.shortcutAdapter.setItems(displayedSectionItems, recentApps, query.isEmpty());
            } else {
                this.normalAdapter.setItems(state.includeFirst, state.includeSecond, true);
            }
        } finally {
            this.closing = false;
        }
    }

    public final void dismiss() {
        // closed makes dismiss idempotent. wasFiltered is computed before the text is cleared
        // below, so it reflects the user's last query.
        if (!this.closed) {
            this.closed = true;
            SheetListener sink = this.listener;
            boolean wasFiltered = this.mode == 2 && !this.searchInput.getText().toString().isEmpty();
            this.listener = null;
            // The watcher is removed before setText(""), so clearing the field does not reach
            // searchWatcher.
            this.searchInput.removeTextChangedListener(this.searchWatcher);
            this.searchInput.setOnFocusChangeListener(null);
            this.searchIcon.setOnClickListener(null);
            SectionedListAdapter.findRequiredView(this.contentView, "btnClose").setOnClickListener(null);
            this.searchInput.setText("");
            if (this.normalAdapter != null) {
                this.normalAdapter.showAll = false;
            }
            if (this.shortcutAdapter != null) {
                this.shortcutAdapter.showAll = false;
            }
            // The touch helper is detached before the adapter and layout manager are removed from
            // the recycler.
            this.itemTouchHelper.attachToRecyclerView(null);
            this.recycler.setAdapter(null);
            this.recycler.setLayoutManager(null);
            this.recycler.getRecycledViewPool().clear();
            if (this.normalAdapter != null) {
                this.normalAdapter.modified = false;
                this.normalAdapter.showAll = false;
                this.normalAdapter.secondaryItems = Collections.emptyList();
                this.normalAdapter.primaryItems = Collections.emptyList();
                this.normalAdapter.originalItems = Collections.emptyList();
            }
            if (this.shortcutAdapter != null) {
                this.shortcutAdapter.modified = false;
                this.shortcutAdapter.showAll = false;
                this.shortcutAdapter.secondaryItems = Collections.emptyList();
                this.shortcutAdapter.primaryItems = Collections.emptyList();
                this.shortcutAdapter.originalItems = Collections.emptyList();
            }
            this.sheet.setOnDismissListener(null);
            this.sheet = null;
            this.contentView = null;
            this.recycler = null;
            this.searchInput = null;
            this.searchIcon = null;
            this.searchWatcher = null;
            this.itemTouchHelper = null;
            this.normalAdapter = null;
            this.shortcutAdapter = null;
            // The StateResetter cast runs only when wasFiltered is true, which needs mode 2, where
            // the constructor required that type. The finally still calls onClosed if the refresh
            // throws.
            try {
                if (wasFiltered && sink != null) {
                    AppSelectionController controller = ((StateResetter) sink).owner;
                    if (controller.isSelectorOfMode(2)) {
                        controller.searchQuery = "";
                        controller.searchActive = true;
                        controller.refreshSelector();
                    }
                }
            } finally {
                if (sink != null) {
                    sink.onClosed();
                }
            }
        }
    }
}
