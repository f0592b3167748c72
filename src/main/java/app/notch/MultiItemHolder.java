/*
 * View holder that finds child views by resource name at runtime and shows or hides them.
 */
package app.notch;

import android.view.View;

import java.util.Objects;

public final class MultiItemHolder extends ViewHolderBase {
    public NotificationItem item;

    public final void setChildVisible(String id, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden child takes no layout space.
        findChildById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final View findChildById(String id) {
        View itemView = this.itemView;
        int identifier = itemView.getResources().getIdentifier(id, "id", itemView.getContext().getPackageName());
        View child = itemView.findViewById(identifier);
        // A name that finds no view throws NullPointerException with this message instead of
        // returning null.
        Objects.requireNonNull(child, "Missing original multi item ID: " + id);
        return child;
    }

    public MultiItemHolder(View itemView) {
        super(itemView);
    }
}
