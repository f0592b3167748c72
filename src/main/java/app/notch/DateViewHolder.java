/*
 * Holds a list item view and looks up its date_text TextView at construction.
 */
package app.notch;

import android.view.View;
import android.widget.TextView;

public final class DateViewHolder extends ViewHolderBase {
    public DateViewHolder(View view) {
        super(view);
        TextView dateText = (TextView) Adapter.findView(view, "date_text", TextView.class);
    }
}
