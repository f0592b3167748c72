/*
 * Supplies one of two notch settings as a boolean, chosen by kind. Kind 0 reads the
 * hide-small-notch-on-camera flag through the host's feature controller, defaulting to false. Any
 * other kind reads second_round_notch_pos from the host's secondary preferences, defaulting to
 * true.
 */
package app.notch;

import android.content.SharedPreferences;

import java.util.function.BooleanSupplier;

public final class NotchSettingSupplier implements BooleanSupplier {

  public final int kind;
  public final NativeWindowOwner host;

  public NotchSettingSupplier(NativeWindowOwner host, int kind) {
    this.kind = kind;
    this.host = host;
  }

  @Override
  public boolean getAsBoolean() {
    switch (kind) {
      case 0:
        return host.featureController.getPrefBoolean("hide_the_small_notch_on_camera", false);
      default:
        return ((SharedPreferences) host.preferences.secondary).getBoolean("second_round_notch_pos", true);
    }
  }
}
