/*
 * Functional interface that builds a Cancelable handle from a ResultDispatcher.
 */
package app.notch;

@FunctionalInterface
public interface CancelableFactory {

    Cancelable create(ResultDispatcher task);
}
