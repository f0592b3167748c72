package app.notch;

import cook.duo.CookDuoView;

/**
 * Ends a presentation whose hand-over to the island did not happen (kind 0: the page hand-over was
 * cancelled, 1: the reveal was skipped), but only while the same session and view are in place.
 */
public final class PanelAction implements Runnable {
    public final NotchPresenter host;
    public final int token;
    public final CookDuoView view;
    public final int kind;

    public PanelAction(NotchPresenter host, int token, CookDuoView view, int kind) {
        this.host = host;
        this.token = token;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (token == host.sessionToken && host.view == view) {
            host.dismiss(false);
        }
    }
}
