package app.notch;

import java.util.ArrayDeque;

/** The FIFO queue of tasks an event loop runs in place instead of resuming them recursively. */
public final class TaskDeque extends ArrayDeque<Object> {
}
