package app.notch;

import android.view.View;

import java.util.LinkedHashSet;

/**
 * Kind 0 resets the view's swipe state; any other kind drops the view from the owner's
 * animating set once its restore animation ends.
 */
public final class DeferredViewAction implements Runnable {
    public final int kind;
    public final SwipeDismissHandler handler;
    public final View view;

    public DeferredViewAction(SwipeDismissHandler swipeDismissHandler, View view, int kind) {
        this.kind = kind;
        this.handler = swipeDismissHandler;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                SwipeDismissHandler.resetViewState(this.view);
                break;
            }
            default: {
                ((LinkedHashSet) this.handler.owner.animatingViews).remove(this.view);
                break;
            }
        }
    }
}
