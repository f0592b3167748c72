/*
 * Click listener that maps its action number to a NotificationActionTask code and passes the task
 * to the panel's runIfVisible. The mapping is not one-to-one in order: 0 gives 3, 1 gives 0, 2
 * gives 5, 3 gives 6, 4 gives 2, 5 gives 4.
 */
package app.notch;

import android.view.View;

public final class NavigationClickListener implements View.OnClickListener {
    public final int action;
    public final DownloadIslandController panel;

    public NavigationClickListener(DownloadIslandController view, int action) {
        this.action = action;
        this.panel = view;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.panel.runIfVisible(new NotificationActionTask(this.panel, 3));
                return;
            case 1:
                this.panel.runIfVisible(new NotificationActionTask(this.panel, 0));
                return;
            case 2:
                this.panel.runIfVisible(new NotificationActionTask(this.panel, 5));
                return;
            case 3:
                this.panel.runIfVisible(new NotificationActionTask(this.panel, 6));
                return;
            case 4:
                this.panel.runIfVisible(new NotificationActionTask(this.panel, 2));
                return;
            case 5:
                this.panel.runIfVisible(new NotificationActionTask(this.panel, 4));
                return;
            // Every other action number, including 6 and negative values, produces code 1.
            default:
                this.panel.runIfVisible(new NotificationActionTask(this.panel, 1));
        }
    }
}
