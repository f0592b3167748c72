/*
 * Saved view state that adds a position and an expanded flag to the super state. The parcel
 * constructor reads them in the same order that writeToParcel writes them.
 */
package app.notch;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedState extends AbsSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator(15);
    public int position;
    public boolean expanded;

    public SavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        this.position = source.readInt();
        // The flag travels as the int 1 or 0, and any nonzero value reads back as true.
        this.expanded = source.readInt() != 0;
    }

    public SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.position);
        out.writeInt(this.expanded ? 1 : 0);
    }
}
