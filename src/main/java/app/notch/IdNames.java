package app.notch;

/** Names of numbered resources, such as cookAccountAction0 to cookAccountAction4. */
public abstract class IdNames {
    public static String withIndex(int index, String prefix) {
        return prefix + index;
    }
}
