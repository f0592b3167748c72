/*
 * Immutable holder pairing a NativeScene config with a NativeWindowOwner service; both fields are
 * final.
 */
package app.notch;

/**
 * Small holder for a config/window-service pair.
 */
public final class AnimationPair {
    public final NativeScene config;
    public final NativeWindowOwner service;

    public AnimationPair(NativeScene config, NativeWindowOwner service) {
        this.config = config;
        this.service = service;
    }
}
