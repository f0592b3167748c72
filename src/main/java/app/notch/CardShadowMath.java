package app.notch;

/** Shadow padding of a card: the shadow reaches 1.5 times its size below, and corners add their cut. */
public final class CardShadowMath {
    public static final double COS_45 = Math.cos(Math.toRadians(45));

    private CardShadowMath() {
    }

    public static float verticalPadding(float shadowSize, float cornerRadius, boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            return (float) (shadowSize * 1.5f + (1 - COS_45) * cornerRadius);
        }
        return shadowSize * 1.5f;
    }

    public static float horizontalPadding(float shadowSize, float cornerRadius, boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            return (float) (shadowSize + (1 - COS_45) * cornerRadius);
        }
        return shadowSize;
    }
}
