package app.notch;

import androidx.emoji2.text.TypefaceEmojiRasterizer;

/**
 * Receives each emoji sequence found while text is walked, and gives the walk's result at the end.
 */
public interface ProcessCallback {
    /** Returns false to stop the walk. */
    boolean handleEmoji(CharSequence text, int start, int end, TypefaceEmojiRasterizer metadata);

    Object getResult();
}
