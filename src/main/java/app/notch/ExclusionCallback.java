package app.notch;

import android.text.TextUtils;

/**
 * Marks the trie node of one excluded emoji sequence: when the walk finds exactly that sequence,
 * the node's exclusion bit (4) is set and the walk stops.
 */
public final class ExclusionCallback implements ProcessCallback {
    public final int kind;
    public final String exclusion;

    public ExclusionCallback(int kind, String exclusion) {
        this.kind = kind;
        this.exclusion = exclusion;
    }

    @Override
    public boolean handleEmoji(CharSequence text, int start, int end, CodepointTable metadata) {
        if (TextUtils.equals(text.subSequence(start, end), this.exclusion)) {
            metadata.version |= 4;
            return false;
        }
        return true;
    }

    @Override
    public Object getResult() {
        return this;
    }
}
