package app.notch;

/** A parser fixed to the settings its ParserBuilder held when it was built. */
public final class NotificationParser {
    public final Object firstSpec;
    public final Object secondSpec;
    public final Object thirdSpec;
    public final Object fourthSpec;
    public final Object firstGroup;
    public final Object secondGroup;
    public final Object matcher;

    public NotificationParser(Object firstSpec, Object secondSpec, Object thirdSpec, Object fourthSpec,
            Object firstGroup, Object secondGroup, Object matcher) {
        this.firstSpec = firstSpec;
        this.secondSpec = secondSpec;
        this.thirdSpec = thirdSpec;
        this.fourthSpec = fourthSpec;
        this.firstGroup = firstGroup;
        this.secondGroup = secondGroup;
        this.matcher = matcher;
    }
}
