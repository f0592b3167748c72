/*
 * Font load callback that, unless cancelled, hands a typeface to the host's target and refreshes
 * the target only when applyTypeface reports a change. onStatus applies the typeface given at
 * construction, while onTypeface applies the one it receives.
 */
package app.notch;

import android.graphics.Typeface;

public final class FontLoadCallback extends AppSupport {
  public boolean cancelled;
  public final Typeface typeface;
  public final ResidentInputHandler host;

  public FontLoadCallback(ResidentInputHandler host, Typeface typeface) {
    this.typeface = typeface;
    this.host = host;
  }

  @Override public final void onStatus(int status) {
    if (cancelled) {
      return;
    }
    FontTarget target = (FontTarget) host.target;
    if (target.applyTypeface(typeface)) {
      target.refresh(false);
    }
  }

  @Override public final void onTypeface(Typeface tf, boolean cached) {
    if (cancelled) {
      return;
    }
    FontTarget target = (FontTarget) host.target;
    if (target.applyTypeface(tf)) {
      target.refresh(false);
    }
  }
}
