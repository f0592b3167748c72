/*
 * Connects a SmallWeatherController to two callbacks: getValue gives 2 while the controller is
 * active and enabled, else 1, and onResult takes location evidence for the active request.
 * Evidence is dropped unless the controller is active, its request timestamp equals requestId and
 * the state captured for that request still matches the current one.
 */
package app.notch;

import android.content.Context;

import java.util.Objects;

public final class ModeListener implements ContextValueProvider, ResultListener2 {
   public final SmallWeatherController owner;

   public ModeListener(SmallWeatherController owner) {
      this.owner = owner;
   }

   @Override
   public int getValue(Context context) {
      SmallWeatherController owner = this.owner;
      return owner.isActive() && owner.isEnabled() ? 2 : 1;
   }

   @Override
   public void onResult(long requestId, LocationEvidence evidence) {
      SmallWeatherController owner = this.owner;
      SmallWeatherController.checkMainThread();
      SmallWeatherRequest request = owner.activeRequest;
      if (!owner.isActive() || request == null || request.timestamp != requestId || !request.stateFilter.sameAs(owner.captureState())) {
         return;
      }

      LocationEvidence pending = owner.pendingRequest;
      Objects.requireNonNull(evidence);
      boolean changed = false;
      if (pending != null) {
         int pendingKind = pending.kind;
         int kind = evidence.kind;
         // Two kind-2 evidences conflict only when both have provenance and the regions differ;
         // any other pairing of kinds defers to conflictsWith.
         if (kind != pendingKind || kind != 2) {
            changed = evidence.conflictsWith(pending);
         } else {
            AdminRegionPair region = evidence.provenance;
            if (region != null) {
               AdminRegionPair pendingRegion = pending.provenance;
               if (pendingRegion != null && !region.isSameAs(pendingRegion)) {
                  changed = true;
               }
            }
         }
      }

      request.evidence = evidence;
      // Merging also happens without a conflict while no model is bound yet.
      if (changed || owner.currentModel == null) {
         owner.pendingRequest = evidence.mergeWith(owner.pendingRequest);
      }

      if (changed) {
         boolean hadJob;
         if (owner.pendingJob == null) {
            hadJob = false;
         } else {
            hadJob = true;
         }

         // A conflict restarts the cycle: pending work is cancelled, sessionKey bumped, the filter
         // recaptured and the model rebound; refreshState runs again only if a job was pending
         // before cancelPending.
         owner.cancelPending();
         owner.sessionKey += 1L;
         request.stateFilter = owner.currentSnapshot = owner.captureState();
         owner.reset();
         IslandContext host = owner.host;
         host.releaseOwners();
         WeatherController.onModelBound(host.service, owner);
         if (hadJob) {
            SmallWeatherController.checkMainThread();
            owner.refreshState();
         }
      }
   }
}
