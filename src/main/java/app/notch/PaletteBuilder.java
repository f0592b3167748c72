package app.notch;

import java.nio.ByteBuffer;

/**
 * The state of one walk over the emoji trie in AuthorityNode.findEmojiMatches: state 1 at the
 * root, state 2 inside a sequence, with the node and depth reached so far.
 */
public final class PaletteBuilder {
    public final CharArrayBuffer rootNode;
    public Object currentNode;
    public Object flushNode;
    public int state = 1;
    public int currentDepth;
    public int lastCodepoint;

    public PaletteBuilder(CharArrayBuffer rootNode) {
        this.rootNode = rootNode;
        this.currentNode = rootNode;
    }

    /** Back to the root, outside any sequence. */
    public void reset() {
        this.state = 1;
        this.currentNode = this.rootNode;
        this.currentDepth = 0;
    }

    /**
     * A single code point counts as an emoji when its metadata marks it as emoji style by default,
     * or when it was followed by the emoji variation selector U+FE0F.
     */
    public boolean isEmojiPresentation() {
        CodepointTable data = ((CharArrayBuffer) this.currentNode).data;
        ViewTagHelper table = data.loadTable();
        int offset = table.readShort(6);
        if (offset != 0 && ((ByteBuffer) table.data).get(offset + table.tagKey) != 0) {
            return true;
        }
        return this.lastCodepoint == 0xFE0F;
    }
}
