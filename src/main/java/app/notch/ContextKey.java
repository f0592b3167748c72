package app.notch;

/** Identifies one kind of element in a coroutine context; keys are compared by reference. */
public interface ContextKey<E> {
}
