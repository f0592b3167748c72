package app.notch;

/**
 * Collects the settings of a NotificationParser; ResidentInputHandler's supplier builds a new
 * parser from the current fields on every get().
 */
public final class ParserBuilder {
    public Object firstSpec;
    public Object secondSpec;
    public Object thirdSpec;
    public Object fourthSpec;
    public Object firstGroup;
    public Object secondGroup;
    public Object matcher;
}
