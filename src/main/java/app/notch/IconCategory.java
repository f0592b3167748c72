package app.notch;

/**
 * One expandable category of the Bluetooth icon page: the ids of its content, list and arrow
 * views, the preference that stores its selected index, and its built-in icon names (selection
 * indexes past them point at the user's own icon files).
 */
public final class IconCategory {
    public final String contentName;
    public final String listName;
    public final String arrowName;
    public final String prefKey;
    public final String[] builtInNames;

    public IconCategory(String contentName, String listName, String arrowName, String prefKey, String[] builtInNames) {
        this.contentName = contentName;
        this.listName = listName;
        this.arrowName = arrowName;
        this.prefKey = prefKey;
        this.builtInNames = builtInNames;
    }
}
