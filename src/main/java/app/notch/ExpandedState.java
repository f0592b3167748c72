/*
 * Saved view state that adds an expanded flag to the superclass state, written to the parcel as an
 * int.
 */
package app.notch;

import android.os.Parcel;
import android.os.Parcelable;

public final class ExpandedState extends AbsSavedState {
   public static final Parcelable.Creator<ExpandedState> CREATOR = new SavedStateCreator(4);
   public boolean expanded;

   public ExpandedState(Parcel parcel, ClassLoader loader) {
      super(parcel, loader);
      // The int is read right after the superclass data, matching the order in writeToParcel; any
      // value other than 1 restores as false.
      this.expanded = parcel.readInt() == 1;
   }

   public ExpandedState(Parcelable superState) {
      super(superState);
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      parcel.writeInt(this.expanded ? 1 : 0);
   }
}
