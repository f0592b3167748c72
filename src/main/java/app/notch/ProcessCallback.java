package app.notch;

/**
 * Receives each emoji sequence found while text is walked, and gives the walk's result at the end.
 */
public interface ProcessCallback {
    /** Returns false to stop the walk. */
    boolean handleEmoji(CharSequence text, int start, int end, CodepointTable metadata);

    Object getResult();
}
