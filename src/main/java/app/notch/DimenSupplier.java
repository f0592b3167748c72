/*
 * Maps an index to a dimension resource id, not to a pixel size. Indices 0 to 3 pick fixed sizes,
 * and any other value, including a negative one, gives _145sdp.
 */
package app.notch;

import com.telrevia.cook.R;

import java.util.function.IntSupplier;

public final class DimenSupplier implements java.util.function.IntSupplier {
    public final int index;

    public DimenSupplier(int index) {
        this.index = index;
    }

    @Override
    public final int getAsInt() {
        switch(index) {
            case 0:
                return R.dimen._30sdp;
            case 1:
                return R.dimen._62sdp;
            case 2:
                return R.dimen._70sdp;
            case 3:
                return R.dimen._150sdp;
            default:
                return R.dimen._145sdp;
        }
    }
}
