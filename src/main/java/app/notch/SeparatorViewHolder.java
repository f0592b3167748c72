package app.notch;

import android.view.View;

/** Row holder for the navigation menu's subheader, separator and header rows. */
public final class SeparatorViewHolder extends ViewHolderBase {
    public SeparatorViewHolder(View itemView) {
        super(itemView);
    }
}
