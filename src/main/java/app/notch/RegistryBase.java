package app.notch;

import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Base for registries, holding a HashMap of entries and an insertion-ordered LinkedHashSet of
 * listeners, with an onReset hook that does nothing unless a subclass overrides it.
 */
public abstract class RegistryBase {
   public final HashMap entries = new HashMap();
   public final LinkedHashSet listeners = new LinkedHashSet();

   public void onReset() {
   }
}
