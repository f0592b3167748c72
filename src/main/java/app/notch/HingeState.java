/*
 * Provides two shared instances, FLAT and HALF_OPENED, each with status 0 and its own name.
 * toString gives the plain name for status 0, the name in angle brackets for status 2, and
 * Object's default text otherwise.
 */
package app.notch;

import android.text.TextUtils;

public final class HingeState implements TextMatchCallback {
    public final String responseMessage;
    public final int status;

    public static final HingeState HALF_OPENED;
    public static final HingeState FLAT;

    public HingeState(int status, String responseMessage) {
        this.status = status;
        this.responseMessage = responseMessage;
    }

    @Override
    public String toString() {
        switch (status) {
            case 0:
                return responseMessage;
            case 2:
                return "<" + responseMessage + ">";
            default:
                return super.toString();
        }

    }

    @Override
    public Object resolve() {
        return this;
    }

    @Override
    public boolean matchLabel(CharSequence src, int off, int asize, CodepointTable configArgs) {
        // asize is used as an end index, so the slice is src[off, asize); a match keeps the low
        // two bits of version, sets bit 2 and returns false, so version 9 becomes 5.
        if (TextUtils.equals(src.subSequence(off, asize), responseMessage)) {
            configArgs.version = configArgs.version & 3 | 4;
            return false;
        } else {
            return true;
        }
    }

    static {
        FLAT = new HingeState(0, "FLAT");
        HALF_OPENED = new HingeState(0, "HALF_OPENED");
    }
}
