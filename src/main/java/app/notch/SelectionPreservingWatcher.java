/*
 * Runs emoji processing on text typed into an EditText. When EmojiCompat has loaded, onTextChanged
 * processes only the range just changed; while it is still loading or in its default state, the
 * watcher registers a single reused init callback. restoreSelection reprocesses the whole text and
 * then puts the cursor or selection back.
 */
package app.notch;

import androidx.emoji2.text.EmojiCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class SelectionPreservingWatcher implements TextWatcher {

    public final EditText editText;
    public EmojiInitCallback initCallback;
    public boolean enabled;

    public SelectionPreservingWatcher(EditText selectedView) {
        editText = selectedView;
        enabled = true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Skips layout-editor previews, a disabled watcher, an unconfigured EmojiCompat, deletions
        // (before greater than count) and text that is not Spannable.
        if (editText.isInEditMode() || !enabled || !EmojiCompat.isConfigured() || before > count
                || !(s instanceof Spannable)) {
            return;
        }

        int mode = EmojiCompat.get().getLoadState();
        // EmojiCompat load states are 0 loading, 1 succeeded, 2 failed and 3 default: a failed
        // load does nothing, and a loaded one processes [start, start + count), so pasting 4
        // characters at 10 covers 10 to 14.
        if (mode != 0 && mode != 3) {
            if (mode == 1) {
                EmojiCompat.get().process(
                        (Spannable) s,
                        start,
                        start + count);
            }
            return;
        }

        EmojiCompat support = EmojiCompat.get();
        // The callback is created once and reused for later registrations.
        if (initCallback == null)
            initCallback = new EmojiInitCallback(editText);
        support.registerInitCallback(initCallback);
    }

    public static void restoreSelection(EditText selectedView, int mode) {
        // Only mode 1, the succeeded state, on an attached view goes on.
        if (mode != 1 || selectedView == null || !selectedView.isAttachedToWindow())
            return;

        Editable txt = selectedView.getEditableText();
        int selStart = Selection.getSelectionStart(txt);
        int selEnd = Selection.getSelectionEnd(txt);

        EmojiCompat support = EmojiCompat.get();
        support.process(txt, 0, txt == null ? 0 : txt.length());
        // Either selection end may be -1: both valid ends restore the range, and a single valid
        // end becomes a collapsed cursor.
        if (selStart >= 0 && selEnd >= 0)
            Selection.setSelection(txt, selStart, selEnd);
        else if (selStart >= 0)
            Selection.setSelection(txt, selStart);
        else if (selEnd >= 0)
            Selection.setSelection(txt, selEnd);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
