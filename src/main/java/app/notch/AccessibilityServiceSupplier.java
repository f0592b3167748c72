/*
 * Supplies the island-enabled value when acquired, filling both the CameraHandle and Producer
 * roles with one object. Every kind value, including values outside 0 to 4, ends in the same
 * source.loadIslandEnabled() call.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;

public final class AccessibilityServiceSupplier implements CameraHandle, Producer {

    /**
     * Picks a switch branch in acquire. Any int is accepted because the default branch covers
     * values other than 0 to 4.
     */
    public final int kind;

    public final NativeScene host;

    public final IslandAnimationController source;

    public AccessibilityServiceSupplier(NativeScene outer, IslandAnimationController key, int i) {
        this.kind = i;
        this.host = outer;
        this.source = key;
    }

    @Override
    public final Object acquire() {
        // Each branch reads host.service into a local and returns source.loadIslandEnabled(), so
        // the result does not depend on kind.
        switch (kind) {
            case 0: {
                AccessibilityService accessibilityService = host.service;
                return source.loadIslandEnabled();
            }
            case 1: {
                AccessibilityService accessibilityService2 = host.service;
                return source.loadIslandEnabled();
            }
            case 2: {
                AccessibilityService accessibilityService3 = host.service;
                return source.loadIslandEnabled();
            }
            case 3: {
                AccessibilityService accessibilityService4 = host.service;
                return source.loadIslandEnabled();
            }
            case 4: {
                AccessibilityService accessibilityService5 = host.service;
                return source.loadIslandEnabled();
            }
            default: {
                AccessibilityService accessibilityService6 = host.service;
                return source.loadIslandEnabled();
            }
        }
    }
}
