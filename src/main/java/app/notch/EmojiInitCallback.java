package app.notch;

import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.WeakReference;

/**
 * Once EmojiCompat has loaded, processes the text already typed into the field, keeping its
 * selection.
 */
public final class EmojiInitCallback extends EmojiCompat.InitCallback {
    public final WeakReference<EditText> viewRef;

    public EmojiInitCallback(EditText editText) {
        this.viewRef = new WeakReference<>(editText);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        SelectionPreservingWatcher.restoreSelection(viewRef.get(), 1);
    }
}
