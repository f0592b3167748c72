/*
 * Recognises the four permission dialog ids and holds a weakly keyed static cache.
 */
package app.notch;

import java.util.WeakHashMap;

public abstract class PermissionDialogs {

    public static final WeakHashMap dialogCache = new WeakHashMap();

    public static boolean isPermissionDialog(String id) {
        // Comparing from the literals makes a null id return false.
        if ("permission.accessibility_dialog".equals(id) || "permission.privacy_dialog".equals(id)
                || "permission.all_set_dialog".equals(id)) {
            return true;
        }
        return "permission.call_denied_dialog".equals(id);
    }
}
