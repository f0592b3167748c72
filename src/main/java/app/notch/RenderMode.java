/*
 * Three rendering choices: automatic, forced hardware or forced software.
 */
package app.notch;

public enum RenderMode {
    AUTOMATIC,
    HARDWARE,
    SOFTWARE;
}
