package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.telrevia.cook.R;

import java.util.ArrayList;

public final class ReplyFocusTask implements Runnable {
    public final int mode;
    public final SingleNotifPresenter owner;
    public final AccessibilityService service;

    public ReplyFocusTask(SingleNotifPresenter owner, AccessibilityService service, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                SingleNotifPresenter presenter = this.owner;
                View input = (EditText) presenter.findViewById(R.id.etSingleNotifReply);
                // When the presenter has no reply field, nothing is scheduled and no listener is
                // set.
                if (input != null) {
                    input.setFocusable(true);
                    input.setFocusableInTouchMode(true);
                    input.requestFocus();
                    ReplyFocusTask focusTask = new ReplyFocusTask(presenter, service, 1);
                    // the task is given the array so it can reach itself once posted
                    Runnable[] runnables = new Runnable[1];
                    DispatchTask7 tracked = (DispatchTask7) (runnables[0] = new DispatchTask7(presenter, runnables, focusTask, 22));
                    ((ArrayList) presenter.pending).add(tracked);
                    ((Handler) presenter.handler).postDelayed(runnables[0], 200L);
                    input.setOnTouchListener(new TouchDismissListener(presenter, service));
                }
                return;
            default:
                this.owner.focusReplyInput(this.service);
                return;
        }
    }
}
