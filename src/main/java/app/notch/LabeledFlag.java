/*
 * An immutable pair of a label, kept in name, and an enabled flag.
 */
package app.notch;

public final class LabeledFlag {
   public final String name;
   public final boolean enabled;

   public LabeledFlag(String label, boolean enabled) {
      this.name = label;
      this.enabled = enabled;
   }
}
