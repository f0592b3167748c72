/*
 * Runnable steps that drive a notice panel's pending transitions and then set the visibility of
 * the expanded view for the panel's notice type. Mode 3 prepares standby and then runs mode 0.
 * Mode 0 snaps the motion layout to its end state and transitions with true, after which mode 4
 * hides the view. Mode 1 transitions with false, after which mode 2 shows it. Modes outside 0 to 3
 * act as mode 4.
 */
package app.notch;

import android.view.View;

import com.telrevia.cook.R;

public final class ViewStateTask implements Runnable {
    public final NoticePanel host;
    public final int mode;

    public ViewStateTask(NoticePanel host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    NoticePanel host = this.host;
                    // The jump is skipped when the layout already rests at R.id.end, so the
                    // transition starts from that state either way.
                    if (host.motionLayout.getCurrentState() != R.id.end) {
                        host.motionLayout.jumpToState(R.id.end);
                    }
                    host.pending.transition(true, new ViewStateTask(host, 4));
                    break;
                }

            case 1:
                {
                    NoticePanel host = this.host;
                    host.pending.transition(false, new ViewStateTask(host, 2));
                    break;
                }

            case 2:
                {
                    NoticePanel host = this.host;
                    host.host.host.state.setExpandedVisibility(host.noticeType, View.VISIBLE);
                    break;
                }

            case 3:
                {
                    NoticePanel host = this.host;
                    host.pending.prepareStandbyNow(new ViewStateTask(host, 0));
                    break;
                }

            default:
                {
                    NoticePanel host = this.host;
                    host.host.host.state.setExpandedVisibility(host.noticeType, View.GONE);
                    break;
                }
        }
    }
}
