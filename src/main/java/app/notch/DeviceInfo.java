/*
 * Holds a raw list of entries and a label that starts as "Phone".
 */
package app.notch;

import java.util.ArrayList;

public final class DeviceInfo {
        public final ArrayList entries = new ArrayList<>();
        public String label = "Phone";
    }
