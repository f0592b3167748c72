/*
 * Wraps one view in a FrameLayout and keeps it cast to CollapsibleActionView. A view that is not
 * one throws ClassCastException in the constructor, before it is added.
 */
package app.notch;

import android.view.CollapsibleActionView;
import android.view.View;
import android.widget.FrameLayout;

public final class ActionViewContainer extends FrameLayout implements ActionHost {

    public final CollapsibleActionView actionView;

    public ActionViewContainer(View actionView) {
        super(actionView.getContext());
        this.actionView = (CollapsibleActionView) actionView;
        addView(actionView);
    }
}
