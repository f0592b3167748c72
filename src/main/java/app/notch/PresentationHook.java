package app.notch;

/**
 * Steps of a standby clock presentation, in the order the music scene runs its own. Opening (2)
 * runs the open transition and then shows the standby slot (4). Closing (0) prepares the island,
 * runs the closing transition (1) and then hides the slot (3).
 */
public final class PresentationHook implements Runnable {
    public final StandbyClockController controller;
    public final IslandPresentation presentation;
    public final int kind;

    public PresentationHook(StandbyClockController controller, IslandPresentation presentation, int kind) {
        this.controller = controller;
        this.presentation = presentation;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                presentation.prepareStandby(new PresentationHook(controller, presentation, 1));
                return;
            case 1:
                presentation.transition(true, new PresentationHook(controller, presentation, 3));
                return;
            case 2:
                presentation.transition(false, new PresentationHook(controller, presentation, 4));
                return;
            case 3:
                ((NativeWindowOwner) controller.host.owner).visibilityOwner.setExpandedVisibility(controller.standbyType, 8);
                return;
            default:
                ((NativeWindowOwner) controller.host.owner).visibilityOwner.setExpandedVisibility(controller.standbyType, 0);
                return;
        }
    }
}
