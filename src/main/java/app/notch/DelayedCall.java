package app.notch;

import android.view.View;

/**
 * One page step of the VoIP call flows, run by VoipContinuation.defer before the flow's next step:
 * dismissal takes the expanded ongoing (1) and incoming (5) pages and the small ongoing (7) and
 * incoming (11) pages out; a call going on takes the expanded (3) and small (4) incoming pages out,
 * brings the small ongoing page in (8) and lets the island settle (10); a ringing call brings the
 * small incoming page in (2). The swipe listener only reads the controller (0).
 */
public final class DelayedCall implements Runnable {
    public final CallOverlayController controller;
    public final int code;

    public DelayedCall(CallOverlayController controller, int code) {
        this.controller = controller;
        this.code = code;
    }

    @Override
    public void run() {
        NativeScene scene = controller.host;
        switch (code) {
            case 1:
                hideExpanded(scene, LayoutType.ONGOING_OTHER_CALL);
                return;
            case 3:
            case 5:
                hideExpanded(scene, LayoutType.INCOMING_OTHER_CALL);
                return;
            case 4:
            case 11:
                hideSmall(scene, NotchLayoutType.INCOMING_OTHER_CALL);
                return;
            case 7:
                hideSmall(scene, NotchLayoutType.ONGOING_OTHER_CALL);
                return;
            case 2:
                scene.showSmallPage(NotchLayoutType.INCOMING_OTHER_CALL, scene.config.isModeAllowed(false),
                        scene.prefs.isIslandEnabled());
                return;
            case 8:
                scene.showSmallPage(NotchLayoutType.ONGOING_OTHER_CALL, scene.config.isModeAllowed(false),
                        scene.prefs.isIslandEnabled());
                return;
            case 10:
                scene.layoutOwner.refreshIsland(false);
                return;
            default:
        }
    }

    private static void hideExpanded(NativeScene scene, LayoutType type) {
        View page = scene.state.expandedSlot(type).view;
        if (page != null) {
            page.setVisibility(View.GONE);
        }
        scene.state.setExpandedVisibility(type, View.GONE);
    }

    private static void hideSmall(NativeScene scene, NotchLayoutType type) {
        if (scene.state.smallSlot(type).visibility == View.VISIBLE) {
            scene.hideSmallPage(type);
        }
    }
}
