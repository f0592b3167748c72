/*
 * A session-tagged task for a NotchPresenter. Variant 0 dismisses, and variants 1 and 2 try to
 * present. Each of these first compares its captured session with the presenter's current
 * sessionToken and does nothing on a mismatch. Any other variant calls finishPresent with the
 * session and no comparison here.
 */
package app.notch;

public final class ViewTask implements Runnable {
    public final int variant;
    public final int session;
    public final NotchPresenter presenter;

    public ViewTask(NotchPresenter notchPresenter, int session, int variant) {
        this.variant = variant;
        this.presenter = notchPresenter;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                NotchPresenter notchPresenter = this.presenter;
                if (this.session != notchPresenter.sessionToken) {
                    return;
                }
                // Passing true to dismiss happens only for a task whose session still matches.
                notchPresenter.dismiss(true);
                return;
            case 1:
                NotchPresenter notchPresenter2 = this.presenter;
                int currentJumpA11YSession = notchPresenter2.sessionToken;
                int sId = this.session;
                if (sId == currentJumpA11YSession) {
                    // The matching session id is passed on, so tryPresent works on the same
                    // session that was checked.
                    NotchPresenter.tryPresent(notchPresenter2, sId);
                    return;
                }
                return;
            case 2:
                NotchPresenter notchPresenter3 = this.presenter;
                int currentJumpA11YSession2 = notchPresenter3.sessionToken;
                int sId2 = this.session;
                if (sId2 == currentJumpA11YSession2) {
                    NotchPresenter.tryPresent(notchPresenter3, sId2);
                    return;
                }
                return;
            default:
                // The session goes to finishPresent unchecked; any session matching is left to
                // that method.
                this.presenter.finishPresent(this.session);
                return;
        }
    }
}
