/*
 * A view holder that keeps a direct TextView reference alongside the item view given to its base
 * class.
 */
package app.notch;

import android.view.View;
import android.widget.TextView;

public final class TextViewHolder2 extends ViewHolderBase {
    public final TextView textView;

    public TextViewHolder2(View view, TextView textView) {
        super(view);
        this.textView = textView;
    }
}
