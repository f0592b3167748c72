package app.notch;

import java.util.Comparator;

/**
 * kind 0 orders RankedItem values, kind 3 NotificationChannelConfig values, and any other kind
 * orders byte arrays. Passing the other type throws ClassCastException.
 */
public final class KeyComparator implements Comparator {
    public final int kind;

    public KeyComparator(int i) {
        this.kind = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        int i = this.kind;
        if (i == 0) {
            // Active windows first, then by descending layer
            WindowEntry item = (WindowEntry) obj;
            WindowEntry item2 = (WindowEntry) obj2;
            boolean z = item.active;
            return z != item2.active ? z ? -1 : 1 : Integer.compare(item2.layer, item.layer);
        }
        if (i == 3) {
            // Notification entries by app label, then by title, both ignoring case
            NotificationChannelConfig config = (NotificationChannelConfig) obj;
            NotificationChannelConfig config2 = (NotificationChannelConfig) obj2;
            int byApp = config.groupName.compareToIgnoreCase(config2.groupName);
            return byApp != 0 ? byApp : config.channelName.compareToIgnoreCase(config2.channelName);
        }
        // Shorter arrays first, equal lengths compared byte by byte
        byte[] bArr = (byte[]) obj;
        byte[] bArr2 = (byte[]) obj2;
        if (bArr.length == bArr2.length) {
            for (int i2 = 0; i2 < bArr.length; i2++) {
                byte b = bArr[i2];
                byte b2 = bArr2[i2];
                if (b != b2) {
                    // Bytes compare as signed, so -128 sorts before 1. Subtracting two bytes
                    // cannot overflow an int.
                    return b - b2;
                }
            }
            return 0;
        }
        // Example: any 2-byte array sorts before any 3-byte array, whatever its content.
        return bArr.length - bArr2.length;
    }
}
