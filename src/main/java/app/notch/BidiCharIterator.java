/*
 * Reads text backwards one code point at a time and returns each one's Unicode directionality as
 * Character.getDirectionality reports it. Characters below 0x700 are answered from a table filled
 * once at class load.
 */
package app.notch;

public final class BidiCharIterator {

    public final CharSequence text;
    public final int length;
    public char currentChar;
    /**
     * Position just after the next character to read. readPreviousType needs it above 0 and moves
     * it back by one or two.
     */
    public int index;

    // Cached directionality of the first 0x700 code points.
    public static final byte[] DIRECTIONALITY_TABLE = new byte[1792];

    public BidiCharIterator(CharSequence text) {
        this.text = text;
        this.length = text.length();
    }

    public final byte readPreviousType() {
        int previousIndex = index - 1;
        char charAt = text.charAt(previousIndex);
        currentChar = charAt;
        byte directionality;
        // For a low surrogate, codePointBefore pairs it with a preceding high surrogate when there
        // is one, so index falls by 2. An unpaired low surrogate moves index by 1.
        if (Character.isLowSurrogate(charAt)) {
            int codePoint = Character.codePointBefore(text, index);
            int charCount = Character.charCount(codePoint);
            index -= charCount;
            directionality = Character.getDirectionality(codePoint);
        } else {
            index--;
            if (currentChar < 1792) {
                directionality = DIRECTIONALITY_TABLE[currentChar];
                return directionality;
            } else {
                directionality = Character.getDirectionality(currentChar);
            }
        }
        return directionality;
    }

    static {
        for (int i = 0; i < 1792; i++) {
            DIRECTIONALITY_TABLE[i] = Character.getDirectionality(i);
        }
    }
}
