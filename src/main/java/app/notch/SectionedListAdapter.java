/*
 * Shows two item lists in a recycler, each optionally under a section header, resolving layouts
 * and strings by resource name at run time. With headers, position 0 is the first header, primary
 * items follow, then the second header, then secondary items. Without headers only primary items
 * are counted. setItems validates and copies both lists and resets the modified flag. Subclasses
 * bind items and selection.
 */
package app.notch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;

public abstract class SectionedListAdapter extends RecyclerAdapter {
    public boolean showAll;
    public boolean modified;
    /**
     * originalItems keeps the validated list read-only; primaryItems is a mutable copy of it, and
     * secondaryItems is read-only.
     */
    public List originalItems;
    public List primaryItems;
    public List secondaryItems;
    public final boolean withHeaders;
    public final String primaryLayout;
    public final String secondaryLayout;
    public final String primaryTitle;
    public final String secondaryTitle;
    public final String primaryEmptyText;
    public final String secondaryEmptyText;

    public SectionedListAdapter(boolean withHeaders, String primaryLayout, String secondaryLayout, String primaryTitle, String secondaryTitle, String primaryEmptyText, String secondaryEmptyText) {
        // All three lists start as the shared empty list, so counts are zero until setItems runs.
        List list = Collections.EMPTY_LIST;
        this.originalItems = list;
        this.primaryItems = list;
        this.secondaryItems = list;
        this.withHeaders = withHeaders;
        this.primaryLayout = primaryLayout;
        this.secondaryLayout = secondaryLayout;
        this.primaryTitle = primaryTitle;
        this.secondaryTitle = secondaryTitle;
        this.primaryEmptyText = primaryEmptyText;
        this.secondaryEmptyText = secondaryEmptyText;
    }

    /**
     * Keys from both lists share one set, so a key repeated across the lists throws too.
     */
    public static void checkUniqueKeys(List items, List others, Function keyMapper) {
        HashSet seen = new HashSet<>();
        for (Object item : items) {
            if (!seen.add(keyMapper.apply(item))) {
                throw new IllegalArgumentException("duplicate item key");
            }
        }
        for (Object item : others) {
            if (!seen.add(keyMapper.apply(item))) {
                throw new IllegalArgumentException("duplicate item key");
            }
        }
    }

    public static View findRequiredView(View view, String name) {
        // Looks the view up by id name. resolveResourceId throws if no such id exists, and a view
        // missing from this layout throws below.
        View found = view.findViewById(resolveResourceId(view.getContext(), "id", name));
        if (found != null) {
            return found;
        }
        throw new IllegalStateException("Missing original selector view: ".concat(name));
    }

    /**
     * Rejects a null list or any null element. It then returns a read-only copy, so later changes
     * to the caller's list do not show through.
     */
    public static List toUnmodifiableList(List list) {
        if (list == null) {
            throw new IllegalArgumentException("items are required");
        }
        for (Object item : list) {
            if (item == null) {
                throw new IllegalArgumentException("null item");
            }
        }
        return Collections.unmodifiableList(new ArrayList<>(list));
    }

    public static void requireNonBlank(String value, String label) {
        // Only null and the empty string fail; whitespace passes.
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(label.concat(" is required"));
        }
    }

    public static int resolveResourceId(Context context, String type, String name) {
        int identifier = context.getResources().getIdentifier(name, type, context.getPackageName());
        // getIdentifier returns 0 for an unknown name, which is turned into an exception instead
        // of an invalid id.
        if (identifier != 0) {
            return identifier;
        }
        throw new IllegalStateException(StringFormatter.concat("Missing original selector resource: ", type, "/", name));
    }

    @Override
    public final int getItemViewType(int position) {
        if (this.withHeaders) {
            // With headers and 3 primary items, positions 0 and 4 are headers, 1 to 3 are primary
            // (type 1), and 5 onward secondary (type 2).
            if (position == 0 || position == this.primaryItems.size() + 1) {
                return 0;
            }
        }
        return isPrimaryPosition(position) ? 1 : 2;
    }

    @Override
    public final int getItemCount() {
        // The two header rows add 2; e.g. 3 primary and 2 secondary items give 7.
        return this.primaryItems.size() + (this.withHeaders ? this.secondaryItems.size() + 2 : 0);
    }

    @Override
    public final void onBindViewHolder(ViewHolderBase viewHolder, int position) {
        ListItemHolder holder = (ListItemHolder) viewHolder;
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            // Position 0 is the primary header; the other header row is the secondary one.
            boolean first = position == 0;
            View root = holder.itemView;
            int titleId = resolveResourceId(root.getContext(), "string", first ? this.primaryTitle : this.secondaryTitle);
            holder.sectionTitle.setText(titleId);
            boolean empty = (first ? this.primaryItems : this.secondaryItems).isEmpty();
            String emptyText = first ? this.primaryEmptyText : this.secondaryEmptyText;
            // The not-found card shows only for an empty section that has empty text.
            holder.cardNotFound.setVisibility(!empty || emptyText == null ? View.GONE : View.VISIBLE);
            if (emptyText != null) {
                holder.cardText.setText(resolveResourceId(root.getContext(), "string", emptyText));
            }
            return;
        }
        boolean primary = isPrimaryPosition(position);
        int offset = this.withHeaders ? 1 : 0;
        // A secondary index subtracts the primary count and both headers, e.g. with 3 primary
        // items position 5 maps to secondary index 0.
        bindItem(holder, primary ? this.primaryItems.get(position - offset) : this.secondaryItems.get(position - this.primaryItems.size() - 2), primary);
        // The divider is hidden on the last primary row when headers are shown, e.g. position 3
        // with 3 primary items.
        holder.bottomLine.setVisibility(offset != 0 && primary && position == this.primaryItems.size() ? View.INVISIBLE : View.VISIBLE);
        // A fresh click action replaces any earlier one on each bind, and onViewRecycled clears
        // it.
        ClickAction4 clickAction = new ClickAction4(this, 4, holder);
        holder.actionButton.setOnClickListener(clickAction);
    }

    @Override
    public final ViewHolderBase onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ListItemHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(resolveResourceId(viewGroup.getContext(), "layout",
                        viewType == 0 ? "item_section_title" : viewType == 1 ? this.primaryLayout : this.secondaryLayout),
                        viewGroup, false), viewType);
    }

    @Override
    public final void onViewRecycled(ViewHolderBase viewHolder) {
        ListItemHolder holder = (ListItemHolder) viewHolder;
        View clickTarget = holder.actionButton;
        // A null actionButton skips all cleanup, appLogo included.
        if (clickTarget != null) {
            clickTarget.setOnClickListener(null);
            ImageView icon = holder.appLogo;
            icon.setImageDrawable(null);
            icon.clearColorFilter();
        }
    }

    public abstract void bindItem(ListItemHolder holder, Object item, boolean section);

    public final boolean isPrimaryPosition(int position) {
        // Index relative to the first item row; header rows and indices past the primary items
        // give false.
        int index = position - (this.withHeaders ? 1 : 0);
        return index >= 0 && index < this.primaryItems.size();
    }

    /**
     * Replaces both lists and redraws everything. The primary list is rebuilt as a fresh mutable
     * copy of the validated original, so earlier edits to it are lost.
     */
    public final void setItems(List section, List externalItems, boolean showAll) {
        this.modified = false;
        this.originalItems = toUnmodifiableList(section);
        this.primaryItems = new ArrayList<>(this.originalItems);
        this.secondaryItems = toUnmodifiableList(externalItems);
        this.showAll = showAll;
        notifyDataSetChanged();
    }

    public abstract void bindSelection(Object item, boolean primary);

    public abstract void showItems(List sectionItems);
}
