/*
 * Gates and finishes a MusicTapValidator request. isSatisfied defers to the validator's validity
 * check. onResult clears the pending handle, then completes, retries or cancels the request
 * depending on the TaskState.
 */
package app.notch;

public final class ConfigStateCallback implements NotifCondition, ResultCallback2 {
   public final MusicTapValidator owner;

   public ConfigStateCallback(MusicTapValidator owner) {
      this.owner = owner;
   }

   @Override
   public boolean isSatisfied() {
      return owner.isStillValid();
   }

   @Override
   public void onResult(TimedRequest timedRequest, TaskState state, Object payload) {
      MusicTapValidator pendingRequest = owner;
      // Cleared before any branch, so the handle is null on every exit path.
      pendingRequest.cancelHandle = null;
      if (!pendingRequest.isStillValid()) {
         pendingRequest.cancel();
         return;
      }
      if (state == TaskState.READY) {
         // READY completes with true only when both the accessibility flag and the music state are
         // on.
         pendingRequest.complete(pendingRequest.host.authority.hasAccessibilityFlag() && pendingRequest.musicState.isEnabled());
         return;
      }
      // a timeout is retried once
      if (state == TaskState.TIMED_OUT && !pendingRequest.cancelRequested) {
         pendingRequest.cancelRequested = true;
         pendingRequest.scheduleValidityCheck();
         return;
      }
      if (state == TaskState.REJECTED) {
         pendingRequest.complete(false);
         return;
      }
      pendingRequest.cancel();
   }
}
