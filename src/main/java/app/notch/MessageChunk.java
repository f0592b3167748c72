package app.notch;

/**
 * One chunk of a wrapped conversation post: the message lines that fit in one notification
 * entry at the notch width (NotificationProcessor.wrapMessages), joined into one text.
 */
public final class MessageChunk {
    public final String text;

    public MessageChunk(String text) {
        this.text = text;
    }
}
