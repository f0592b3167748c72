/*
 * Collects Insets per mask bit and forwards them to subclass hooks. setSlot fills the slot array
 * lazily. apply merges the first two slots into bindSecondary, falling back to the wrapped
 * WindowInsetsCompat. apply passes the 16, 32 and 64 slots to their hooks only when they are set.
 */
package app.notch;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

public abstract class SlotController {
    public final WindowInsetsCompat apply;
    /**
     * Null until the first setSlot; nine entries, one for each mask bit from 1 to 256.
     */
    public Insets[] createConfig;

    public SlotController() {
        this(new WindowInsetsCompat((WindowInsetsCompat) null));
    }

    public SlotController(WindowInsetsCompat apply) {
        this.apply = apply;
    }

    /**
     * Does nothing until setSlot has run at least once. Missing slots 0 and 1 fall back to
     * apply.getInsets(1) and getInsets(2) before being combined for bindSecondary.
     */
    public final void apply() {
        Insets[] createConfig = this.createConfig;
        if (createConfig == null) {
            return;
        }
        Insets _set = createConfig[0];
        Insets set2 = createConfig[1];
        // Insets.max takes the larger value per side; for example, (0, 24, 0, 0) and (0, 0, 0, 48)
        // give (0, 24, 0, 48).
        bindSecondary(Insets.max(_set != null ? _set : apply.getInsets(1), set2 != null ? set2 : apply.getInsets(2)));

        Insets set16 = this.createConfig[SiriSettings.bitIndex(16)];
        if (set16 != null) {
            onSlot16(set16);
        }

        Insets set32 = this.createConfig[SiriSettings.bitIndex(32)];
        if (set32 != null) {
            onSlot32(set32);
        }

        Insets set64 = this.createConfig[SiriSettings.bitIndex(64)];
        if (set64 != null) {
            onSlot64(set64);
        }
    }

    public abstract WindowInsetsCompat build();

    // Stores the slot under every bit that is set in the mask.
    public void setSlot(int mask, Insets slot) {
        if (createConfig == null) {
            createConfig = new Insets[9];
        }

        // The loop walks the nine single bits 1, 2, 4 up to 256. Mask 3 stores the same slot under
        // bits 1 and 2, and bits above 256 are ignored.
        for (int bit = 1; bit <= 256; bit <<= 1) {
            if ((mask & bit) != 0) {
                createConfig[SiriSettings.bitIndex(bit)] = slot;
            }
        }
    }

    public abstract void bindPrimary(Insets slot);

    public abstract void bindSecondary(Insets slot);

    public void onSlot16(Insets slot) {
    }

    public void onSlot32(Insets slot) {
    }

    public void onSlot64(Insets slot) {
    }
}
