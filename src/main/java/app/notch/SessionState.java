/*
 * Captures a snapshot at construction: the registry revision, the invalidation count, the source's
 * secondary version and whether the island was ready. Only active, dirty and listener can change
 * later.
 */
package app.notch;

public final class SessionState {
   public final long sequence;
   public final NotchLayoutHolder source;
   public boolean active;
   public boolean dirty;
   public final long startOffset;
   public final long endOffset;
   public final boolean enabled;
   public SettingsState listener;

   public SessionState(NotchLayoutHolder source) {
      this.startOffset = NotchViewRegistry.revision;
      this.endOffset = NotchLayoutHelper.invalidateCount;
      this.source = source;
      this.sequence = source.secondaryState.version;
      this.enabled = NotchUtils.isIslandReady(source);
   }
}
