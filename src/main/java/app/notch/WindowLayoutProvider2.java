/*
 * Supplies a window-layout adapter chosen by the vendor API level of the window extensions. It
 * returns null when the extensions or their layout component can't be loaded. INSTANCE is a shared
 * instance built with 0.
 */
package app.notch;

import androidx.window.extensions.layout.WindowLayoutComponent;

public final class WindowLayoutProvider2 extends BaseFilter implements ValueSupplier4 {
    public static final WindowLayoutProvider2 INSTANCE = new WindowLayoutProvider2(0);

    public WindowLayoutProvider2(final int n) {
        super(n);
    }

    @Override
    public final Object getValue() {
        try {
            final ClassLoader classLoader = DefaultsHolder.class.getClassLoader();
            // With no class loader for DefaultsHolder, no strategies are built and the method
            // returns null.
            final ExtensionLoadStrategies extensionLoadStrategies = (classLoader != null) ? new ExtensionLoadStrategies(classLoader, new ResidentInputHandler(classLoader, 9)) : null;
            if (extensionLoadStrategies != null) {
                final WindowLayoutComponent windowLayoutComponent = extensionLoadStrategies.getWindowLayoutComponent();
                if (windowLayoutComponent != null) {
                    Preconditions.requireNonNull(classLoader);
                    final ResidentInputHandler residentInputHandler = new ResidentInputHandler(classLoader, 9);
                    // Pick the adapter matching the vendor API level of the extensions.
                    final int vendorLevel = ExtensionVersionProbe.probeVendorLevel();
                    // For example, level 6 or higher gives WindowLayoutAdapter2, 2 to 5 gives
                    // WindowLayoutBase, 1 gives WindowLayoutAdapter, and 0 or less gives
                    // PlaceholderProvider.
                    if (vendorLevel >= 6) {
                        return new WindowLayoutAdapter2(windowLayoutComponent, residentInputHandler);
                    }
                    if (vendorLevel >= 2) {
                        return new WindowLayoutBase(windowLayoutComponent, residentInputHandler);
                    }
                    if (vendorLevel == 1) {
                        return new WindowLayoutAdapter(windowLayoutComponent, residentInputHandler);
                    }
                    return new PlaceholderProvider();
                }
            }
            return null;
        } catch (final Throwable t) {
            final DefaultProvider provider = DefaultProvider.INSTANCE;
            return null;
        }
    }
}
