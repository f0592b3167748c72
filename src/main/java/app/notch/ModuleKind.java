package app.notch;

/**
 * Which preference file a home feature row reads (FeatureStatusBinder.prefsFor, by ordinal):
 * the default file, the time file, the privacy file, the duo file.
 */
public enum ModuleKind {
    GEOMETRY,
    BEHAVIOR,
    BLUETOOTH,
    DUO
}
