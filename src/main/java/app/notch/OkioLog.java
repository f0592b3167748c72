/*
 * Holds one shared java.util.logging Logger, created once at class load.
 */
package app.notch;

import java.util.logging.Logger;

public abstract class OkioLog {
    public static final Logger logger = Logger.getLogger("okio.Okio");
}
