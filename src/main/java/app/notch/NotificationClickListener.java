package app.notch;

import android.view.View;

import com.zentenix.notchscreenview.activity.NotificationActivity;

/**
 * Mode 0 opens the sensitive-content dialog of the notification settings page; any other mode
 * goes back.
 */
public final class NotificationClickListener implements View.OnClickListener {
    public final int mode;
    public final NotificationActivity activity;

    public NotificationClickListener(NotificationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        NotificationActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                // Kept on the activity so onDestroy can dismiss it.
                activity.dialog = activity.renderer.showSensitiveDialog(activity, new MultiActionAdapter(activity, 15));
                return;
            default:
                activity.onBackPressed();
        }
    }
}
