/*
 * Inserts the items of received clipboard content into a TextView's editable text. The first item
 * replaces the current selection, and each later item is inserted after it on a new line. A
 * payload whose getFlags2 value is 2 is returned unchanged, and null is returned once the items
 * are processed.
 */
package app.notch;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public final class ContentReceiverImpl implements OnReceiveContentListener2 {
    @Override
    public final ContentPayload2 onReceive(View view, ContentPayload2 payload) {
        if (Log.isLoggable("ReceiveContent", Log.DEBUG)) {
            Log.d("ReceiveContent", "onReceive: " + payload);
        }
        if (payload.payload.getFlags2() == 2) {
            return payload;
        }
        ContentPayload payload2 = payload.payload;
        ClipData clip = payload2.getClipData();
        int flags = payload2.getSource2();
        TextView tv = (TextView) view;
        Editable editProvider = (Editable) tv.getText();
        Context context = tv.getContext();
        boolean inserted = false;
        for (int i = 0; i < clip.getItemCount(); i++) {
            ClipData.Item item = clip.getItemAt(i);
            CharSequence itemText;
            // With bit 1 of the source value set, items are coerced to plain text and any spans
            // are dropped; otherwise styled text is kept.
            if ((flags & 1) != 0) {
                itemText = item.coerceToText(context);
                if (itemText instanceof Spanned) {
                    itemText = itemText.toString();
                }
            } else {
                itemText = item.coerceToStyledText(context);
            }
            if (itemText == null) {
                continue;
            }
            if (inserted) {
                editProvider.insert(Selection.getSelectionEnd(editProvider), "\n");
                editProvider.insert(Selection.getSelectionEnd(editProvider), itemText);
            } else {
                // The start and end may be reversed or negative, so they are ordered and clamped
                // at 0; for example start 5 and end 2 replace the range 2 to 5.
                int start = Selection.getSelectionStart(editProvider);
                int end = Selection.getSelectionEnd(editProvider);
                int selStartPos = Math.max(0, Math.min(start, end));
                int selEndPos = Math.max(0, Math.max(start, end));
                // The cursor is moved to the end of the range before replacing, so it ends up
                // after the inserted text, where later items are appended.
                Selection.setSelection(editProvider, selEndPos);
                editProvider.replace(selStartPos, selEndPos, itemText);
                inserted = true;
            }
        }
        return null;
    }
}
