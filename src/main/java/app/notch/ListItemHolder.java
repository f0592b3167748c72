/*
 * View holder that finds child views by name through SectionedListAdapter.findRequiredView, with
 * the set it binds chosen by the row type. Type 0 binds a section header's title, card text and
 * not-found view. Any other type binds an app row's name, logo, action button and bottom line.
 * Fields the chosen type does not use are left null.
 */
package app.notch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ListItemHolder extends ViewHolderBase {
    public final View actionButton;
    public final View bottomLine;
    public final TextView cardText;
    public final View cardNotFound;
    public final TextView appName;
    public final TextView sectionTitle;
    public final ImageView appLogo;

    /**
     * Callers must branch on the same type value before touching fields, since the unused group is
     * null.
     */
    public ListItemHolder(View view, int type) {
        super(view);
        if (type == 0) {
            this.sectionTitle = (TextView) SectionedListAdapter.findRequiredView(view, "sectionTitle");
            this.cardText = (TextView) SectionedListAdapter.findRequiredView(view, "cardtext");
            this.cardNotFound = SectionedListAdapter.findRequiredView(view, "cardNoFound");
            this.appName = null;
            this.bottomLine = null;
            this.actionButton = null;
            this.appLogo = null;
        } else {
            this.cardText = null;
            this.sectionTitle = null;
            this.cardNotFound = null;
            this.appName = (TextView) SectionedListAdapter.findRequiredView(view, "appName");
            this.appLogo = (ImageView) SectionedListAdapter.findRequiredView(view, "appLogo");
            // Type 1 rows bind the remove button and every other non-zero type binds the add
            // button, so both share the actionButton field.
            this.actionButton = SectionedListAdapter.findRequiredView(view, type == 1 ? "btnRemove" : "btnAdd");
            this.bottomLine = SectionedListAdapter.findRequiredView(view, "viewBottomLine");
        }
    }
}
