/*
 * Creates clock-page tasks by kind, each guarded by a ConditionCheck over source. Kind 0 starts a
 * timed task, kind 1 creates a task, and any other kind builds a ClockAppearanceRequest on the
 * stopwatch controller.
 */
package app.notch;

public final class ResultProvider2 implements TaskFactory2 {
    public final MainThreadSubscriber source;
    public final int kind;
    public final ClockPageController owner;

    @Override
    public final Cancelable createTask2(ResultDispatcher callback) {
        switch (kind) {
            case 0:
                return owner.startTimedTask(new ConditionCheck(source, 2), callback);
            case 1:
                return owner.createTask(new ConditionCheck(source, 2), callback);
            default: {
                NotchOverlayController controller = owner.stopwatchTask;
                ConditionCheck predicate = new ConditionCheck(this.source, 2);
                NotchOverlayController.assertClockMainThread();
                ClockAppearanceRequest request = new ClockAppearanceRequest(controller, predicate, callback);
                // The request joins the controller's pending collection before its work is
                // submitted.
                controller.pending.add(request);
                request.submit(new PreferenceValueCallable(controller, 2), new OverlayResultConsumer(controller, 0, request));
                return request;
            }
        }
    }

    public ResultProvider2(ClockPageController owner, MainThreadSubscriber source, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.source = source;
    }
}
