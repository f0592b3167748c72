package app.notch;

/**
 * Names the input owners (touch codes) that IslandTouchController.dispatch routes, for messages.
 */
public final class EntrySourceMapper {
    private EntrySourceMapper() {
    }

    public static String describe(int owner) {
        switch (owner) {
            case 1:
                return "tap";
            case 2:
                return "notification input";
            case 3:
                return "volume";
            case 4:
                return "call hold";
            case 5:
                return "weather hold";
            case 7:
                return "charging";
            default:
                return "owner " + owner;
        }
    }
}
