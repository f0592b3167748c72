/*
 * Passes start, stop and destroy events on to a set of registered lifecycle listeners, looping
 * over SnapshotUtil.snapshot of the set rather than over the set itself.
 */
package app.notch;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public final class LifecycleDispatcher implements LifecycleListener2 {
   /**
    * Backed by a WeakHashMap, so a listener leaves the set once it is garbage collected; nothing
    * here removes entries in any other way.
    */
   public final Set observers = Collections.newSetFromMap(new WeakHashMap());

   @Override
   public final void onStart() {
      Iterator iterator = SnapshotUtil.snapshot(this.observers).iterator();

      while(iterator.hasNext()) {
         ((LifecycleListener2)iterator.next()).onStart();
      }

   }

   @Override
   public final void onStop() {
      Iterator iterator = SnapshotUtil.snapshot(this.observers).iterator();

      while(iterator.hasNext()) {
         ((LifecycleListener2)iterator.next()).onStop();
      }

   }

   @Override
   public final void onDestroy() {
      Iterator iterator = SnapshotUtil.snapshot(this.observers).iterator();

      while(iterator.hasNext()) {
         ((LifecycleListener2)iterator.next()).onDestroy();
      }

   }
}
