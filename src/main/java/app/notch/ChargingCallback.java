package app.notch;

import android.graphics.Color;

/**
 * One charging animation model: its 1-based id, Lottie asset, island sub-version (1 or 2), accent
 * colour and the character's placement (offsets in design units, scale).
 */
public final class ChargingCallback {
    public final int modelId;
    public final String asset;
    public final int subVersion;
    public final int color;
    public final float offsetX;
    public final float offsetY;
    public final float iconScale;

    public ChargingCallback(int modelId, String asset, int subVersion, String color, float offsetX, float offsetY, float iconScale) {
        this.modelId = modelId;
        this.asset = asset;
        this.subVersion = subVersion;
        this.color = Color.parseColor(color);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.iconScale = iconScale;
    }
}
