package app.notch;

/** How much the window extension probes report: throw, log, or stay quiet. */
public enum LogMode {
    STRICT,
    LOG,
    QUIET
}
