/*
 * Holds a TextView as the base holder's view and also as a typed field.
 */
package app.notch;

import android.widget.TextView;

public final class TextViewHolder extends ViewHolderBase {

    public final TextView textView;

    public TextViewHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }

}
