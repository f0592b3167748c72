/*
 * Handles a current-weather load result for ExpandedWeatherOwner. The result is applied only if
 * the owner is still live and every stamp captured at request time still matches; otherwise it is
 * dropped silently.
 */
package app.notch;

import java.util.concurrent.atomic.AtomicLongArray;

public final class LoadCallback2 implements ResultCallback12 {
   public final ExpandedWeatherOwner owner;
   public final boolean[] flags;
   public final long token;
   public final long generation;
   public final long version;

   public LoadCallback2(ExpandedWeatherOwner owner, boolean[] flags, long token, long generation, long version) {
      this.owner = owner;
      this.flags = flags;
      this.token = token;
      this.generation = generation;
      this.version = version;
   }

   @Override
   public final void onResult(Object result, Exception error) {
      CurrentWeather currentWeather = (CurrentWeather) result;
      ExpandedWeatherOwner expandedWeatherOwner = this.owner;
      // Set before any check, so whoever shares this array sees the load as finished even when the
      // result is then dropped.
      flags[0] = true;
      if (expandedWeatherOwner.isActive() && !expandedWeatherOwner.inactive && expandedWeatherOwner.contentPresenter != null) {
         if (this.token == expandedWeatherOwner.cancelGeneration) {
            long generation = this.generation;
            // generation must be even and equal the commit counter, and version must equal
            // counters[0]. For example, generation 4 with a counter of 4 passes, while 5 fails the
            // parity test before the counter is read.
            if ((1L & generation) == 0L) {
               AtomicLongArray counters = SettingsHelper.counters;
               if (generation == EditorCommit.COMMIT_COUNTER.get()) {
                  if (this.version == counters.get(0)) {
                     // pendingRequest is cleared only for a result that passes every check. An error
                     // goes to the presenter instead of selectLocation.
                     expandedWeatherOwner.pendingRequest = null;
                     if (error == null) {
                        expandedWeatherOwner.selectLocation(currentWeather);
                        return;
                     }
                     expandedWeatherOwner.contentPresenter.showError(error);
                  }
               }
            }
         }
      }
   }
}
