package app.notch;

import android.util.SparseArray;

/** One node of the emoji code point trie: children keyed by code point, and the emoji ending here. */
public final class CharArrayBuffer {
    public final SparseArray children;
    public CodepointTable data;

    public CharArrayBuffer() {
        this(1);
    }

    public CharArrayBuffer(int initialCapacity) {
        this.children = new SparseArray(initialCapacity);
    }

    public CharArrayBuffer get(int codepoint) {
        return (CharArrayBuffer) this.children.get(codepoint);
    }

    /** Adds the path for the emoji's code points start..end, creating nodes as needed; the last node keeps the emoji. */
    public void put(CodepointTable emoji, int start, int end) {
        int codepoint = emoji.getCodepoint(start);
        CharArrayBuffer node = get(codepoint);
        if (node == null) {
            node = new CharArrayBuffer();
            this.children.put(codepoint, node);
        }
        if (end > start) {
            node.put(emoji, start + 1, end);
        } else {
            node.data = emoji;
        }
    }
}
