package app.notch;

import android.text.TextUtils;

import androidx.emoji2.text.TypefaceEmojiRasterizer;

/**
 * Marks the metadata of one excluded emoji sequence: when the walk finds exactly that sequence,
 * its metadata is flagged as excluded and the walk stops.
 */
public final class ExclusionCallback implements ProcessCallback {
    public final int kind;
    public final String exclusion;

    public ExclusionCallback(int kind, String exclusion) {
        this.kind = kind;
        this.exclusion = exclusion;
    }

    @Override
    public boolean handleEmoji(CharSequence text, int start, int end, TypefaceEmojiRasterizer metadata) {
        if (TextUtils.equals(text.subSequence(start, end), this.exclusion)) {
            metadata.setExclusion(true);
            return false;
        }
        return true;
    }

    @Override
    public Object getResult() {
        return this;
    }
}
