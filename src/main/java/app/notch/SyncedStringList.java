/*
 * Presents the static NotifIntake.pendingNotifs list as a List. Every element operation takes the
 * owner's lock and first checks that the session is not cancelled.
 */
package app.notch;

import java.util.AbstractList;

public final class SyncedStringList extends AbstractList {
   public final IslandSession source;

   public SyncedStringList(IslandSession source) {
      this.source = source;
   }

   @Override
   public final void add(int index, Object element) {
      // The cast to String happens before locking, so a non-String element throws
      // ClassCastException without touching the list.
      String value = (String)element;
      synchronized(((NotifIntake)this.source.owner).lock) {
         this.source.requireNotCancelled();
         NotifIntake.pendingNotifs.add(index, value);
      }
   }

   @Override
   public final Object get(int index) {
      synchronized(((NotifIntake)this.source.owner).lock) {
         this.source.requireNotCancelled();
         return (String)NotifIntake.pendingNotifs.get(index);
      }
   }

   @Override
   public final Object remove(int index) {
      synchronized(((NotifIntake)this.source.owner).lock) {
         this.source.requireNotCancelled();
         return (String)NotifIntake.pendingNotifs.remove(index);
      }
   }

   @Override
   public final Object set(int index, Object element) {
      String value = (String)element;
      synchronized(((NotifIntake)this.source.owner).lock) {
         this.source.requireNotCancelled();
         return (String)NotifIntake.pendingNotifs.set(index, value);
      }
   }

   @Override
   public final int size() {
      // AbstractList builds iteration and bulk operations on these methods, each locking on its
      // own, so a whole loop is not atomic and the size can change between calls.
      synchronized(((NotifIntake)this.source.owner).lock) {
         this.source.requireNotCancelled();
         return NotifIntake.pendingNotifs.size();
      }
   }
}
