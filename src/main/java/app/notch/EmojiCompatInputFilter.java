/*
 * Runs newly typed text through EmojiCompat once the library has loaded. While it is still
 * loading, it registers one init callback tied to the text view and this filter. In the layout
 * editor the text passes through untouched.
 */
package app.notch;

import androidx.emoji2.text.EmojiCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

public final class EmojiCompatInputFilter implements InputFilter {
    public FilterInitCallback watcher;
    public final TextView textView;

    public EmojiCompatInputFilter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public final CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int dstart, int dend) {
        TextView textView = this.textView;
        if (textView.isInEditMode()) {
            return charSequence;
        }
        int loadState = EmojiCompat.get().getLoadState();
        // Load state 1 is the loaded state, so the text can be processed right away.
        if (loadState == 1) {
            // Skips processing when the view's whole current text is being set into an empty
            // field, or when there is no source text.
            if (dend == 0 && dstart == 0 && spanned.length() == 0 && charSequence == textView.getText() || charSequence == null) {
                return charSequence;
            }
            if (start != 0 || end != charSequence.length()) {
                // Only the [start, end) slice is processed, and it replaces the source range.
                charSequence = charSequence.subSequence(start, end);
            }
            // Emoji processing covers the whole of the (possibly sliced) text.
            charSequence = EmojiCompat.get().process(charSequence, 0, charSequence.length());
            return charSequence;
        }
        // Only a pending or default load state waits for initialization
        if (loadState != 0 && loadState != 3) {
            return charSequence;
        }
        EmojiCompat emojiCompat = EmojiCompat.get();
        // The callback is created lazily and then reused on later calls.
        if (this.watcher == null) {
            this.watcher = new FilterInitCallback(textView, this);
        }
        // Returning the text unchanged lets typing go on while loading finishes.
        emojiCompat.registerInitCallback(this.watcher);
        return charSequence;
    }
}
