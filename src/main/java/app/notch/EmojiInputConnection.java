/*
 * Wraps an editor's InputConnection so deletions around the cursor first go through
 * UrlTextUtils.deleteSurroundingCodePoints on the editor's current text. Only when that helper
 * returns false does the call fall through to the wrapped connection. The constructor also lets
 * EmojiCompat write its extras into the EditorInfo, but only when EmojiCompat is configured.
 */
package app.notch;

import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

public final class EmojiInputConnection extends InputConnectionWrapper {
    public final EditText editText;
    public final UrlTextUtils deleteHelper;

    public EmojiInputConnection(EditText editText, InputConnection connection, EditorInfo outAttrs) {
        // With false, the wrapped connection is immutable and cannot be replaced later through
        // setTarget.
        super(connection, false);
        UrlTextUtils keyEvent = new UrlTextUtils(6);
        this.editText = editText;
        this.deleteHelper = keyEvent;
        if (EmojiCompat.isConfigured()) {
            // Fills in the editor extras (metadata version, replace-all flag) only when loading
            // succeeded and outAttrs is present; extras is created on demand.
            EmojiCompat.get().updateEditorInfo(outAttrs);
        }
    }

    @Override
    public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
        Editable editableText = editText.getEditableText();
        // The final flag is false here and true in the code-point variant, matching the unit each
        // InputConnection method counts lengths in. The text is fetched on each call, so deletions
        // act on the editor's current content.
        return UrlTextUtils.deleteSurroundingCodePoints(this, editableText, beforeLength, afterLength, false) || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public final boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        Editable editableText = editText.getEditableText();
        return UrlTextUtils.deleteSurroundingCodePoints(this, editableText, beforeLength, afterLength, true) || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }
}
