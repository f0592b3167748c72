/*
 * Adapts two kinds of caller to a Consumer. With a NotchResizer owner, it forwards a Boolean
 * cancellation result, along with the stored context, flag and two ints, to a delayed resize or a
 * size reset. With a PanelHolder owner, it sets a received Drawable as the presenter host's
 * background and then submits an ApplyTask. The constructor used decides which owner and payload
 * types accept will cast to.
 */
package app.notch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.function.Consumer;

public final class ActionConsumer2 implements Consumer {
    /**
     * Selects the branch in accept. The PanelHolder constructor fixes it at 4, and the
     * NotchResizer constructor must pass 0 to 3. Any other value reaches the default branch, whose
     * cast to PanelHolder would throw ClassCastException.
     */
    public final int kind;
    public final Object owner;
    /**
     * Holds a Context for the NotchResizer branches and the title String for the PanelHolder
     * branch.
     */
    public final Object payload;
    public final boolean flag;
    public final int firstValue;
    public final int secondValue;

    public ActionConsumer2(PanelHolder panelHolder, int firstValue, int secondValue, boolean flag, String text) {
        this.kind = 4;
        this.owner = panelHolder;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.flag = flag;
        this.payload = text;
    }

    public ActionConsumer2(NotchResizer notchResizer, Context context, boolean flag, int firstValue, int secondValue, int kind) {
        this.kind = kind;
        this.owner = notchResizer;
        this.payload = context;
        this.flag = flag;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0: {
                NotchResizer notchResizer = (NotchResizer) this.owner;
                // Kinds 0 and 3 share this delayed-resize path, and kinds 1 and 2 share resetSize.
                // obj must be a non-null Boolean, because unboxing null throws
                // NullPointerException.
                boolean cancelled = (Boolean) obj;
                notchResizer.resizeDelayed((Context) this.payload, this.flag, this.firstValue, this.secondValue, cancelled);
                return;
            }
            case 1: {
                NotchResizer notchResizer = (NotchResizer) this.owner;
                boolean cancelled = (Boolean) obj;
                notchResizer.resetSize((Context) this.payload, this.flag, this.firstValue, this.secondValue, cancelled);
                return;
            }
            case 2: {
                NotchResizer notchResizer = (NotchResizer) this.owner;
                boolean cancelled = (Boolean) obj;
                notchResizer.resetSize((Context) this.payload, this.flag, this.firstValue, this.secondValue, cancelled);
                return;
            }
            case 3: {
                NotchResizer notchResizer = (NotchResizer) this.owner;
                boolean cancelled = (Boolean) obj;
                notchResizer.resizeDelayed((Context) this.payload, this.flag, this.firstValue, this.secondValue, cancelled);
                return;
            }
            default: {
                Drawable drawable = (Drawable) obj;
                PanelHolder panelHolder = (PanelHolder) this.owner;
                // The host's tint list is cleared after the background is set, so an earlier tint
                // does not recolor the new drawable before the ApplyTask is submitted.
                SingleNotifPresenter singleNotifPresenter = panelHolder.presenter;
                ((View) singleNotifPresenter.host).setBackground(drawable);
                ((View) singleNotifPresenter.host).setBackgroundTintList(null);
                boolean flag = this.flag;
                String title = (String) this.payload;
                panelHolder.submit(new ApplyTask(panelHolder, this.firstValue, this.secondValue, flag, title, 1), new CallbackDispatcher(panelHolder, 20));
                return;
            }
        }
    }
}
