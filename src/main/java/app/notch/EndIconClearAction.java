/*
 * Subclass of BM whose r override acts only for kind 0. It clears the stored end icon long-click
 * listener, removes that listener from the end icon button and refreshes the button's clickable
 * accessibility state; every other kind does nothing.
 */
package app.notch;

import com.google.android.material.internal.CheckableImageButton;

import app.notch.BM;

public final class EndIconClearAction extends BM {
    public final int kind;

    public EndIconClearAction(AccessibilityHost accessibilityHost, int i) {
        super(accessibilityHost);
        this.kind = i;
    }

    @Override
    public void r() {
        switch (this.kind) {
            case 0:
                this.b.endIconLongClickListener = null;
                CheckableImageButton checkableImageButton = this.b.endIconView;
                checkableImageButton.setOnLongClickListener(null);
                // The accessibility update gets a null listener, matching the field and view
                // listener just cleared.
                ActivityPolicy.updateClickableAccessibility(checkableImageButton, null);
                return;
            default:
                return;
        }
    }
}
