package app.notch;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Base of the list rows: holds the row's root view. */
public abstract class ViewHolderBase extends RecyclerView.ViewHolder {
    public ViewHolderBase(View itemView) {
        super(itemView);
    }
}
