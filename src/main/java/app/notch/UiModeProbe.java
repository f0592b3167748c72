/*
 * Converts an object according to kind. Kind 0 returns the KeyHolder cast to DispatchingContext
 * when it is one, and null otherwise. Every other kind reads a Resources configuration and returns
 * whether night mode is on. Both shared instances pass 1 to the superclass; ISLAND_CAST uses kind
 * 0 and DARK_MODE uses kind 1.
 */
package app.notch;

import android.content.res.Resources;

public final class UiModeProbe extends BaseFilter implements ObjectConverter
{
    public static final UiModeProbe DARK_MODE;
    public static final UiModeProbe ISLAND_CAST;
    public final int kind;
    
    static {
        ISLAND_CAST = new UiModeProbe(1, 0);
        DARK_MODE = new UiModeProbe(1, 1);
    }
    
    public UiModeProbe(final int executor, final int kind) {
        super(executor);
        this.kind = kind;
    }
    
    @Override
    public final Object convert(final Object o) {
        switch (this.kind) {
            default: {
                final Resources resources = (Resources)o;
                Preconditions.checkParameterNonNull(resources, "resources");
                // The mask 0x30 keeps the Configuration night bits, and 0x20 is UI_MODE_NIGHT_YES.
                // So uiMode 0x21 (night, normal type) gives true, while 0x11 or an undefined 0x00
                // gives false.
                return (resources.getConfiguration().uiMode & 0x30) == 0x20;
            }
            case 0: {
                final KeyHolder keyHolder = (KeyHolder)o;
                return keyHolder instanceof DispatchingContext ? (DispatchingContext) keyHolder : null;
            }
        }
    }
}
