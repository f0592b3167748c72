/*
 * Single-method factory that turns a CompletionAdapter into a Cancelable.
 */
package app.notch;

public interface ResultFactory {
   Cancelable create(CompletionAdapter adapter);
}
