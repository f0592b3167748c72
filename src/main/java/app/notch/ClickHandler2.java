/*
 * Routes a click on a notice panel to its music controller, choosing dismiss, toggle or open from
 * the kind fixed at construction. Each action reads the controller from the panel's host at click
 * time. Any exception from the action goes to the controller host's reportError and does not
 * escape the listener.
 */
package app.notch;

import android.view.View;

public final class ClickHandler2 implements View.OnClickListener {
    /**
     * Selects the action in onClick: 0 dismisses, 1 toggles and any other value opens.
     */
    public final int kind;

    public final NoticePanel owner;

    public ClickHandler2(NoticePanel owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    private void onDismissClick(View view) {
        MusicController controller;
        NoticePanel panel;
        panel = owner;
        controller = panel.host;
        try {
            // Both flags are false here, unlike the toggle, which passes the panel's welcome flag
            // and its negation.
            controller.onPanelAction(panel, false, false);
        } catch(Exception e) {
            controller.host.reportError(e);
        }
    }

    private void onOpenClick(View view) {
        MusicController controller;
        NoticePanel panel;
        panel = owner;
        controller = panel.host;
        try {
            // Opening is skipped while the controller is closed or the panel is inactive.
            if(!controller.closed) {
                boolean result;
                result = panel.isActive();
                if(result) {
                    PromptContent controllerRef;
                    controllerRef = (PromptContent) controller.activeSet;
                    int plan;
                    // With no active set, plan 10 is passed; otherwise the set's own placement is
                    // passed.
                    if(controllerRef == null) {
                        plan = 10;
                    } else {
                        plan = controllerRef.placement;
                    }

                    controller.openPlans(panel, plan);
                }
            }
        } catch(Exception e) {
            controller.host.reportError(e);
        }
    }

    private void onToggleClick(View view) {
        MusicController controller;
        final NoticePanel panel;
        panel = owner;
        final boolean welcome;
        welcome = panel.welcome;
        controller = panel.host;
        try {
            // Example: with welcome true this calls onPanelAction(panel, true, false); with
            // welcome false it passes false, true.
            controller.onPanelAction(panel, welcome, !welcome);
        } catch(Exception e) {
            controller.host.reportError(e);
        }
    }

    @Override
    public final void onClick(View view) {
        switch(kind) {
            case 0:
                onDismissClick(view);
                break;
            case 1:
                onToggleClick(view);
                break;
            default:
                onOpenClick(view);
        }
    }
}
