/*
 * IllegalStateException subclass that only passes its message to the superclass.
 */
package app.notch;

public final class StateCheckException extends IllegalStateException {
   public StateCheckException(String message) {
      super(message);
   }
}
