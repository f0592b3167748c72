/*
 * Seven task states; declaration order fixes each ordinal and compareTo order.
 */
package app.notch;

public enum TaskState {
    QUEUED,
    RUNNING,
    READY,
    REJECTED,
    UNAVAILABLE,
    TIMED_OUT,
    CANCELLED;
}
