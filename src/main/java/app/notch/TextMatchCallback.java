package app.notch;

/**
 * Told of each glyph match found in a text run; returns whether to go on. resolve gives the result
 * once the run is processed.
 */
public interface TextMatchCallback {
    boolean matchLabel(CharSequence text, int start, int end, CodepointTable glyph);

    Object resolve();
}
