package app.notch;

/** Rules between the island layout switches. */
public abstract class IslandRules {
    /**
     * Turning auto-expand on switches a running triple island off, so that change asks the user
     * first; every other change applies directly.
     */
    public static boolean needsConfirmation(ModeFlags before, ModeFlags after) {
        return after.auto && !before.auto && before.triple && !after.triple;
    }
}
