/*
 * Holds one artwork pick started from a QuickContactPicker, together with the contact sheet that
 * was showing when the pick was created. isValid decides whether a result may still be applied:
 * the request must not be cancelled, the picker must be open and still point at this request, the
 * host activity must be alive, and the captured sheet must still be attached.
 */
package app.notch;

import android.app.Activity;
import android.net.Uri;

import java.util.concurrent.Future;

public final class ArtworkRequest {

  public final QuickContactPicker owner;
  public final NotchDrawer target;
  public int attempts;
  public volatile boolean cancelled;
  public Uri uri;
  public Future<?> future;

  public ArtworkRequest(QuickContactPicker owner) {
    this.owner = owner;
    AppSelectionController controller = owner.quickPanel;
    // Null when no contact sheet was showing. isSheetAttached then decides validity for that null
    // target.
    target = controller.isContactSheetShowing() ? controller.contactSheet : null;
  }

  public boolean isValid() {
    if (cancelled || owner.closed || owner.activePick != this) return false;
    Activity host = owner.hostActivity;
    return host != null
        && !host.isFinishing()
        && !owner.hostActivity.isDestroyed()
        && owner.quickPanel.isSheetAttached(target);
  }
}
