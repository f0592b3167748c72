/*
 * Saved view state that adds an error text and an errorEnabled flag to the parent's saved state.
 */
package app.notch;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class TextInputSavedState extends AbsSavedState {
  public static final android.os.Parcelable.Creator<TextInputSavedState> CREATOR = new SavedStateCreator(13);
  public CharSequence error;
  public boolean errorEnabled;

  public TextInputSavedState(Parcel parcel, ClassLoader loader) {
    super(parcel, loader);
    // Read order must mirror writeToParcel: parent state, then the error text through TextUtils,
    // then the flag as an int.
    error = (CharSequence) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    // The flag is stored as 1 or 0; any other int reads as false.
    errorEnabled = parcel.readInt() == 1;
  }

  @Override public final String toString() {
    return "TextInputLayout.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " error=" + this.error + "}";
  }

  @Override public final void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    TextUtils.writeToParcel(this.error, dest, flags);
    dest.writeInt(this.errorEnabled ? 1 : 0);
  }

  /**
   * Wraps a super state; error stays null and errorEnabled stays false until they are set.
   */
  public TextInputSavedState(Parcelable parcelable) {
    super(parcelable);
  }
}
