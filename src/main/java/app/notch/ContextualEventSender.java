/*
 * Insets builder whose setSlot maps the slot key to a platform inset type and sets the converted
 * insets on the wrapped builder.
 */
package app.notch;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.graphics.Insets;

public final class ContextualEventSender extends WindowInsetsBuilderImpl {
    public ContextualEventSender() {
    }

    public ContextualEventSender(WindowInsetsCompat compat) {
        super(compat);
    }

    @Override
    public void setSlot(int slotKey, Insets newSlot) {
        InsetsApi30Helper.setBuilderInsets(this.builder, InsetsTypes.toPlatformType(slotKey), newSlot.toPlatformInsets());
    }
}
