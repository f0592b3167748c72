package app.notch;

import java.util.LinkedHashMap;

/**
 * Extras handed to a model factory when a model is created, keyed by InstallerCallback keys.
 */
public class SizeSpec2 {
    public final LinkedHashMap<Object, Object> extras = new LinkedHashMap<>();

    /** The argument is the compiled default-argument mask; it carries no value. */
    public SizeSpec2(int mask) {
    }
}
