package app.notch;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.nio.ByteBuffer;

/**
 * Wraps the editor's input connection so deletions can work on whole code points.
 */
public final class EmojiInputConnection extends InputConnectionWrapper {
    public final EditText editText;
    public final UrlTextUtils deleteHelper;

    public EmojiInputConnection(EditText editText, InputConnection connection, EditorInfo outAttrs) {
        // Not mutable: the wrapped connection cannot be replaced later through setTarget.
        super(connection, false);
        UrlTextUtils keyEvent = new UrlTextUtils(6);
        this.editText = editText;
        this.deleteHelper = keyEvent;
        if (ZL.k != null) {
            ZL emojiCompat = ZL.a();
            // The editor extras are filled in only when the check on b() passes and outAttrs is
            // present.
            if (emojiCompat.b() != 1) {
                return;
            }
            if (outAttrs == null) {
                return;
            }
            if (outAttrs.extras == null) {
                // Created on demand because the metadata keys below are written into it.
                outAttrs.extras = new Bundle();
            }
            VL metadataLoader = emojiCompat.e;
            metadataLoader.getClass();
            BaseBundle extras = outAttrs.extras;
            V60 metadataList = (dX) metadataLoader.c.d;
            // Metadata version field of the table, 0 when absent.
            int versionOffset = metadataList.a(4);
            // Reports the metadata version to the keyboard, or 0 when the table has no such field.
            extras.putInt("android.support.text.emoji.emojiCompat_metadataVersion",
                    versionOffset != 0 ? ((ByteBuffer) metadataList.d).getInt(versionOffset + metadataList.a) : 0);
            BaseBundle replaceAllExtras = outAttrs.extras;
            metadataLoader.a.getClass();
            replaceAllExtras.putBoolean("android.support.text.emoji.emojiCompat_replaceAll", false);
        }
    }

    @Override
    public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
        Editable editableText = editText.getEditableText();
        // Falls back to the wrapped connection when the helper deletes nothing.
        return UrlTextUtils.deleteSurroundingCodePoints(this, editableText, beforeLength, afterLength, false) || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public final boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        Editable editableText = editText.getEditableText();
        // Same as deleteSurroundingText, but with the last flag true for the code-point variant.
        return UrlTextUtils.deleteSurroundingCodePoints(this, editableText, beforeLength, afterLength, true) || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }
}
