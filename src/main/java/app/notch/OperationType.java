package app.notch;

import android.view.View;
import android.view.ViewGroup;

/** A queued change of a view's final state: shown, hidden, gone, or removed from its parent. */
public final class OperationType {
    public static final int REMOVED = 0;
    public static final int VISIBLE = 1;
    public static final int GONE = 2;
    public static final int INVISIBLE = 3;

    public final View view;
    public final int finalState;

    public OperationType(View view, int finalState) {
        this.view = view;
        this.finalState = finalState;
    }

    public void applyFinalState() {
        switch (finalState) {
            case REMOVED:
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                break;
            case VISIBLE:
                view.setVisibility(View.VISIBLE);
                break;
            case GONE:
                view.setVisibility(View.GONE);
                break;
            default:
                view.setVisibility(View.INVISIBLE);
        }
    }
}
