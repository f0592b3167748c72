/*
 * Holds the default mode value of zero as a shared constant.
 */
package app.notch;

import java.util.HashMap;

public abstract class NotchConstants {
    public static final int DEFAULT_MODE = 0;

    static {
        new HashMap<>();
    }
}
