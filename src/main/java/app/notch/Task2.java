package app.notch;

/** A task queued to run later, on a handler or once its target is ready. */
public interface Task2 extends Runnable {
}
