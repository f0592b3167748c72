/*
 * Click listener that flips the idle-hide switch, using the ImageView it was built with or, when
 * that is null, the clicked view if it is an ImageView.
 */
package cook.ios27;

import android.view.View;
import android.widget.ImageView;

public final class IdleWeatherQuickPatch$ToggleClick implements View.OnClickListener {
  private final ImageView target;

  public IdleWeatherQuickPatch$ToggleClick(ImageView target) {
    this.target = target;
  }

  @Override public void onClick(View v) {
    if (target != null) IdleWeatherQuickPatch.toggleSwitch(target);
    else if (v instanceof ImageView) IdleWeatherQuickPatch.toggleSwitch((ImageView) v);
  }
}
