/*
 * A fixed shape state that is always active, never locked, and returns itself from getValue.
 */
package app.notch;

public final class FixedTrueState extends BaseFixedState implements ShapeState {
   @Override
   public final boolean isActive() {
      return true;
   }

   @Override
   public final boolean isLocked() {
      return false;
   }

   @Override
   public final FixedTrueState getValue() {
      return this;
   }
}
