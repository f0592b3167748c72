/*
 * Exposes the alpha byte of the scrim colour, 0x99 (153), as a shared constant.
 */
package app.notch;

import android.graphics.Color;

public abstract class ColorAlpha {
    public static final int scrimAlpha = Color.alpha(0x99000000);
}
