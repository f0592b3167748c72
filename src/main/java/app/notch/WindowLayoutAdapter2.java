/*
 * Concrete WindowLayoutBase that adds nothing, passing the layout component and the resolver
 * straight to the base constructor.
 */
package app.notch;

import androidx.window.extensions.layout.WindowLayoutComponent;

public final class WindowLayoutAdapter2 extends WindowLayoutBase {
    public WindowLayoutAdapter2(WindowLayoutComponent component, ResidentInputHandler decorViewResolver) {
        super(component, decorViewResolver);
    }
}
