/*
 * Empty interface declaring no methods for implementers to provide.
 */
package app.notch;

public interface OptionalMarker {
}
