package app.notch;

/**
 * Work that a task scheduler runs off the main thread; the value goes to the task's consumer.
 */
public interface Producer {
    Object acquire();
}
