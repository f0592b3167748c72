package app.notch;

/**
 * One device category of the Bluetooth settings page: the names of its section layout, recycler
 * view and arrow image, the preference key of its chosen icon, its image folder and its default
 * drawable names.
 */
public final class BluetoothCategory {
    public final String layoutName;
    public final String recyclerName;
    public final String arrowName;
    public final String positionKey;
    public final String imageFolder;
    public final String[] drawableNames;

    public BluetoothCategory(String layoutName, String recyclerName, String arrowName, String positionKey,
            String imageFolder, String[] drawableNames) {
        this.layoutName = layoutName;
        this.recyclerName = recyclerName;
        this.arrowName = arrowName;
        this.positionKey = positionKey;
        this.imageFolder = imageFolder;
        this.drawableNames = drawableNames;
    }
}
