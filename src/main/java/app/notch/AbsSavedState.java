/*
 * Wraps a parent Parcelable state so that subclasses can store their own fields on top of it.
 * EMPTY_STATE stands for "no parent state". The Parcelable constructor turns EMPTY_STATE into
 * null, and the Parcel constructor turns a null it reads back into EMPTY_STATE.
 */
package app.notch;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AbsSavedState implements Parcelable {
    public static final EmptyState EMPTY_STATE = new EmptyState();
    public static final Parcelable.Creator<AbsSavedState> CREATOR = new SavedStateCreator(0);
    public final Parcelable superState;

    public AbsSavedState() {
        this.superState = null;
    }

    public AbsSavedState(Parcelable parcelable) {
        if (parcelable == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        this.superState = parcelable == EMPTY_STATE ? null : parcelable;
    }

    public AbsSavedState(Parcel parcel, ClassLoader classLoader) {
        Parcelable parcelable = parcel.readParcelable(classLoader);
        this.superState = parcelable == null ? EMPTY_STATE : parcelable;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A null superState is written as a null parcelable, which the Parcel constructor reads
        // back as EMPTY_STATE.
        parcel.writeParcelable(this.superState, flags);
    }
}
