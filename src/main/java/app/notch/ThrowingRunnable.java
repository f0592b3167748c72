package app.notch;

/** Work whose run may throw a checked exception, such as an I/O or digest failure. */
public interface ThrowingRunnable {
    void run() throws Exception;
}
