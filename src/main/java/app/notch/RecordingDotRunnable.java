/*
 * Applies a screen-recording UI update for ScreenRecordController, chosen by mode. Mode 0 ends the
 * recording display: it resets the countdown, clears the recording flag and hides the recording
 * dot before refreshing the title. Any other mode only refreshes the title for the stored task and
 * notification.
 */
package app.notch;

import android.view.View;

import com.telrevia.cook.R;

public final class RecordingDotRunnable implements Runnable {

  public final int mode;
  public final ScreenRecordController owner;
  public final RecordingTask item;
  public final StatusNotification callback;

  public RecordingDotRunnable(ScreenRecordController owner, RecordingTask item, StatusNotification callback, int mode) {
    this.mode = mode;
    this.owner = owner;
    this.item = item;
    this.callback = callback;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0:
        owner.resetCountdownView();
        owner.recording = false;
        View dot = owner.host.views.expandedContainer.findViewById(R.id.screenRecordingDot);
        // The dot is looked up in the expanded container. If it is absent, hiding is skipped and
        // the title still updates.
        if (dot != null) dot.setVisibility(View.GONE);
        owner.updateTitle(item, callback);
        return;
      default:
        owner.updateTitle(item, callback);
        return;
    }
  }
}
