/*
 * Tests a fixed text against one of three patterns chosen by mode. Mode 1 is an exact, null-safe
 * comparison, while mode 0 and any other value go through AuthorityNode.regionMatches.
 */
package app.notch;

import java.util.Objects;
import java.util.function.BooleanSupplier;

public final class TextMatchCondition implements BooleanSupplier {
   public final AuthorityNode matcher;
   public final String text;
   public final int mode;

   public TextMatchCondition(AuthorityNode matcher, String text, int mode) {
      this.mode = mode;
      this.matcher = matcher;
      this.text = text;
   }

   @Override
   public final boolean getAsBoolean() {
      switch(this.mode) {
      case 0:
         return AuthorityNode.regionMatches(this.text, "Speed: ", true) && AuthorityNode.regionMatches(this.text, "Signal ", true);
      case 1:
         return Objects.equals(this.text, "Choose input method");
      default:
         return AuthorityNode.regionMatches(this.text, "over other apps", true);
      }
   }
}
