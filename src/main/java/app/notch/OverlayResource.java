package app.notch;

/** A resource the call overlays of one host share; closed once the last overlay goes. */
public interface OverlayResource {
    void close();
}
