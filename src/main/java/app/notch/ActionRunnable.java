/*
 * Defers a finishing call on a NotchResizer until the Runnable is run. It captures the context,
 * arg1, flag, left and top at construction and passes them unchanged. Kind 0 calls finishShow and
 * any other kind calls finishHide.
 */
package app.notch;

import android.content.Context;

public final class ActionRunnable implements Runnable {
    /**
     * Only 0 selects finishShow. Every other value, negative included, selects finishHide.
     */
    public final int kind;
    public final NotchResizer owner;
    public final Context context;
    public final int arg1;
    public final boolean flag;
    public final int left;
    public final int top;

    public ActionRunnable(NotchResizer owner, Context context, int arg1, boolean flag, int left, int top, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.context = context;
        this.arg1 = arg1;
        this.flag = flag;
        this.left = left;
        this.top = top;
    }

    @Override
    public final void run() {
        // The arguments are read at run time from final fields, so both branches get exactly the
        // values given to the constructor.
        switch (this.kind) {
            case 0:
                Context context = this.context;
                int i = this.arg1;
                boolean b = this.flag;
                int i2 = this.left;
                int i3 = this.top;
                this.owner.finishShow(context, i, b, i2, i3);
                break;
            default:
                Context context2 = this.context;
                int i4 = this.arg1;
                boolean b2 = this.flag;
                int i5 = this.left;
                int i6 = this.top;
                this.owner.finishHide(context2, i4, b2, i5, i6);
                break;
        }
    }
}
