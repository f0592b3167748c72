package app.notch;

/** How the island shows in landscape: hidden, fixed at the camera, or following the rotation. */
public enum VisibilityMode {
    Hide,
    Fixed,
    Flexible
}
