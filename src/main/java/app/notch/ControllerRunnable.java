package app.notch;

/** A step run on a scene once a layout update was applied; kind picks the step. */
public final class ControllerRunnable implements Runnable {
    public final NativeScene controller;
    public final int kind;

    public ControllerRunnable(NativeScene controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7:
                // The score layout was updated: redraw the island so the new score shows.
                controller.views.bigLayout.invalidate();
                break;
            default:
                break;
        }
    }
}
