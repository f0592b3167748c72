package app.notch;

import android.view.View;

/** Base of the list rows: holds the row's root view. */
public abstract class ViewHolderBase {
    public final View itemView;

    public ViewHolderBase(View itemView) {
        this.itemView = itemView;
    }
}
