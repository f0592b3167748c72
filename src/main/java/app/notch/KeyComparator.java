package app.notch;

import java.util.Comparator;

/**
 * kind 0 orders RankedItem values, kind 3 NotificationChannelConfig values, and any other kind
 * orders byte arrays. Passing the other type throws ClassCastException.
 */
public final class KeyComparator implements Comparator {
    public final int kind;

    public KeyComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        int kind = this.kind;
        if (kind == 0) {
            // Active windows first, then by descending layer
            WindowEntry item = (WindowEntry) first;
            WindowEntry item2 = (WindowEntry) second;
            boolean active = item.active;
            return active != item2.active ? active ? -1 : 1 : Integer.compare(item2.layer, item.layer);
        }
        if (kind == 3) {
            // Notification entries by app label, then by title, both ignoring case
            NotificationChannelConfig config = (NotificationChannelConfig) first;
            NotificationChannelConfig config2 = (NotificationChannelConfig) second;
            int byApp = config.groupName.compareToIgnoreCase(config2.groupName);
            return byApp != 0 ? byApp : config.channelName.compareToIgnoreCase(config2.channelName);
        }
        // Shorter arrays first, equal lengths compared byte by byte
        byte[] firstBytes = (byte[]) first;
        byte[] secondBytes = (byte[]) second;
        if (firstBytes.length == secondBytes.length) {
            for (int index = 0; index < firstBytes.length; index++) {
                byte firstByte = firstBytes[index];
                byte secondByte = secondBytes[index];
                if (firstByte != secondByte) {
                    // Bytes compare as signed, so -128 sorts before 1. Subtracting two bytes
                    // cannot overflow an int.
                    return firstByte - secondByte;
                }
            }
            return 0;
        }
        // Example: any 2-byte array sorts before any 3-byte array, whatever its content.
        return firstBytes.length - secondBytes.length;
    }
}
