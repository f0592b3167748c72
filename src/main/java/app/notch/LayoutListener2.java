/*
 * Handles global layout passes for one of two targets, chosen by kind. Kind 0 keeps a
 * ChargingReminderView's margin demo layout vertically centred on its dummy layout. Any other kind
 * asks a StandByPreview to schedule a cycle. For kind 0, the dummy's bounds are mapped into the
 * demo layout's parent coordinates, and the top margin is set from them.
 */
package app.notch;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public final class LayoutListener2 implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final AutoCloseable target;

    public LayoutListener2(AutoCloseable target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        switch (this.kind) {
            case 0:
                ChargingReminderView reminderView = (ChargingReminderView) this.target;
                if (!reminderView.closed && (reminderView.marginDemoLayout.getParent() instanceof ViewGroup)) {
                    ViewGroup viewGroup = (ViewGroup) reminderView.marginDemoLayout.getParent();
                    View view = reminderView.dummyLayout;
                    // Waits until the dummy has been laid out and attached; before that its bounds
                    // cannot be mapped into the parent.
                    if (view.isLaidOut() && view.getParent() != null) {
                        Rect destRect = new Rect(0, 0, view.getWidth(), view.getHeight());
                        try {
                            viewGroup.offsetDescendantRectToMyCoords(view, destRect);
                        } catch (IllegalArgumentException e) {
                            // The dummy view is not a descendant of this parent
                            return;
                        }
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) reminderView.marginDemoLayout.getLayoutParams();
                        // Example: the dummy maps to top 100 with height 60, and the demo is 20
                        // tall, so the margin is 100 + (60 - 20) / 2 = 120.
                        int top = destRect.top + ((destRect.height() - reminderView.marginDemoLayout.getHeight()) / 2);
                        // Only touches the params when the margin changes; setLayoutParams
                        // requests a new layout, which would fire this listener again without end.
                        if (layoutParams.topMargin != top) {
                            layoutParams.topMargin = top;
                            reminderView.marginDemoLayout.setLayoutParams(layoutParams);
                        }
                    }
                }
                return;
            default:
                ((StandByPreview) this.target).scheduleCycle();
                return;
        }
    }
}
