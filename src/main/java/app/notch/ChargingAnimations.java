/*
 * Holds a fixed table of ten charging animation models, each built from an id, a Lottie asset
 * path, a color and numeric parameters, and maps model ids onto that table either leniently or
 * strictly.
 */
package app.notch;

public abstract class ChargingAnimations {

    public static final ChargingCallback[] models = new ChargingCallback[]{
            new ChargingCallback(1, "charginganims/22_Charge_Bolt.lottie", 1, "#4CF075", 60.6f, 54.4f, 1.0f),
            new ChargingCallback(2, "charginganims/23_Charge_Bolt.lottie", 1, "#4CF075", 55.2f, 54.2f, 1.0f),
            new ChargingCallback(3, "charginganims/24_Crystal_Shower.lottie", 2, "#A4E9F9", 85.7f, 55.0f, 1.0f),
            new ChargingCallback(4, "charginganims/25_Potion.lottie", 2, "#99EA11", 69.0f, 57.7f, 1.0f),
            new ChargingCallback(5, "charginganims/26_Leaf.lottie", 2, "#6FE230", 76.0f, 52.0f, 1.1f),
            new ChargingCallback(6, "charginganims/27_Morning_star.lottie", 2, "#FFE963", 90.0f, 42.0f, 1.0f),
            new ChargingCallback(7, "charginganims/28_Spear.lottie", 2, "#FF8871", 72.0f, 53.0f, 1.3f),
            new ChargingCallback(8, "charginganims/29_Elixir.lottie", 2, "#FF84C2", 70.0f, 58.0f, 1.0f),
            new ChargingCallback(9, "charginganims/30_Freeze_Bolt.lottie", 2, "#97D4FF", 80.5f, 54.0f, 1.1f),
            new ChargingCallback(10, "charginganims/31_Pedals.lottie", 2, "#FF9696", 57.0f, 53.3f, 1.0f)
    };

    /**
     * Lenient mapping: ids 22..31 shift down by 21 to 1..10, so 25 becomes 4, the entry whose
     * asset starts with 25_. Anything else outside 1..models.length falls back to 1.
     */
    public static int normalizeModelId(int modelId) {
        if (modelId >= 22 && modelId <= 31)
            modelId = modelId - 21;
        if (modelId < 1 || modelId > models.length)
            modelId = 1;
        return modelId;
    }

    /**
     * Strict counterpart: ids outside 1..models.length throw, and others index the table at id -
     * 1, so id 1 is the first entry.
     */
    public static ChargingCallback getModel(int modelId) {
        if (modelId < 1 || modelId > models.length)
            throw new IllegalArgumentException("Unknown charging model ID: " + modelId);

        return models[modelId - 1];
    }



}
