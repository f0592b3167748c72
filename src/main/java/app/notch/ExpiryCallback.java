/*
 * Completion callback for the expiry prompt step. It releases the controller's pending handle.
 * Only when there was no error, the controller is open and the expiry slot is visible does it run
 * onDone, mark the mode applied, queue a lock-owner task and refresh the session. With a nonzero
 * timeout and notify set, it also schedules a DispatchTask3 after 8 seconds.
 */
package app.notch;

import android.view.View;

public final class ExpiryCallback implements CallCallback {
    public final MembershipPromptController owner;
    public final SwitchTask onDone;
    public final PromptContent result;
    public final boolean notify;

    public ExpiryCallback(MembershipPromptController controller, SwitchTask onDone, PromptContent promptContent, boolean notify) {
        this.owner = controller;
        this.onDone = onDone;
        this.result = promptContent;
        this.notify = notify;
    }

    @Override
    public final void onResult(Object r, Exception err) {
        MembershipPromptController controller = this.owner;
        SwitchTask onDone = this.onDone;
        PromptContent promptContent = this.result;
        boolean z = this.notify;
        Void unused = (Void) r;
        // Cleared first so every outcome, failed ones included, drops the handle.
        controller.pendingHandle = null;
        if (err != null || controller.closed || controller.island.state.expandedSlot(LayoutType.EXPIRY).visibility != View.VISIBLE) {
            return;
        }
        if (onDone != null) {
            onDone.run();
        }
        NativeScene scene = controller.island;
        scene.modeApplied = true;
        scene.lockOwner.enqueue(false, new NegatedFlagSupplier(controller, 2));
        controller.island.session.refreshSession();
        if (promptContent.timeout == 0 || !z) {
            return;
        }
        long ji = ((NoticePanel) controller.island.screenOwner.expirySlot).ticket;
        DispatchTask3 runnable = new DispatchTask3(12, ji, controller);
        // Kept on the controller before posting; it carries the expiry slot's ticket as it is at
        // this moment.
        controller.pendingRunnable = runnable;
        controller.handler.postDelayed(runnable, 8000L);
    }
}
