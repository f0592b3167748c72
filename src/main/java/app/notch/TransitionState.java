/*
 * Tracks a move from the applied ThemeConfig to a requested one. transition records the request in
 * previous and bumps generation. complete, given that generation while state is 3, makes the
 * request current, and begin resets to state 1 with current as the base. State 1 is idle and 3
 * waits for complete. transition chooses 2 instead of 3 in one case, and complete sets 4 when the
 * request was deferred.
 */
package app.notch;

public final class TransitionState {
   /**
    * volatile so matchesGeneration sees the latest count from any thread; each begin and each
    * accepted transition raises it, so older generations fail complete.
    */
   public volatile long generation;
   /** Bumped whenever the applied display config changes. */
   public long version;
   public int state;
   public ThemeConfig previous;
   public ThemeConfig current;
   public boolean pendingChange;
   public boolean deferred;
   public boolean finishing;

   /**
    * Returns to idle and sets previous to current, dropping any request not yet completed.
    */
   public final void begin() {
      ++this.generation;
      this.state = 1;
      this.previous = this.current;
      this.deferred = false;
      this.finishing = false;
   }

   public final boolean matchesGeneration(long generation) {
      return this.generation == generation;
   }

   public final boolean isDone() {
      boolean var4;
      // Done means state 4, or state 2 with finishing, which transition copies from isDone just
      // before it changes state.
      if (this.state != 4 && (this.state != 2 || !this.finishing)) {
         var4 = false;
      } else {
         var4 = true;
      }

      return var4;
   }

   public final boolean complete(long generation) {
      boolean complete;
      // Only the latest generation in state 3 completes; any other call returns false and changes
      // nothing.
      if (this.matchesGeneration(generation) && this.state == 3) {
         complete = true;
      } else {
         complete = false;
      }

      if (!complete) {
         return false;
      } else {
         this.current = this.previous;
         // Example: after transition returns 3 with deferred true, complete(generation) makes the
         // requested config current and sets state to 4.
         this.state = this.deferred ? 4 : 1;
         return true;
      }
   }

   public final boolean isActive() {
      boolean active;
      if (this.state != 1) {
         active = true;
      } else {
         active = false;
      }

      return active;
   }

   public final int transition(ThemeConfig config, boolean prominent, boolean deferDetails, boolean restart) {
      // Returns 1 and changes nothing for a null config. It does the same for a repeat of the
      // pending request with the same prominent flag while not idle, and, when idle, for the
      // current config with the same flag unless restart is set.
      if (config == null
            || config.equals(this.previous) && this.pendingChange == prominent && this.state != 1
            || this.state == 1 && config.equals(this.current) && this.pendingChange == prominent && !restart) {
         return 1;
      }

      // With no current config, date and moved are both false, so a first request never defers and
      // always goes to state 3.
      boolean canPolish = this.current == null;
      boolean date;
      if (!canPolish && !config.isSimilarTo(this.current)) {
         date = true;
      } else {
         date = false;
      }

      // moved means a switch from not prominent to prominent against an existing current config.
      boolean moved = !canPolish && prominent && !this.pendingChange;
      boolean overflowReady;
      // Example: pendingChange already true, prominent and deferDetails true, a dissimilar config,
      // state 1: the call returns 2 and sets state 2. The same call in state 3 returns 3.
      if (date && this.pendingChange && prominent && deferDetails && this.state != 3) {
         overflowReady = true;
      } else {
         overflowReady = false;
      }

      // finishing is taken from isDone before state is overwritten.
      this.finishing = this.isDone();
      this.previous = config;
      this.pendingChange = prominent;
      ++this.generation;
      this.deferred = prominent && deferDetails && (date || moved);
      this.state = overflowReady ? 2 : 3;
      if (overflowReady) {
         return 2;
      }

      return 3;
   }
}
