/*
 * Runs a settings change on a NotchMorePage, picked by mode. Mode 0 flips a boolean preference and
 * then pushes the matching action into the running session. Any other mode handles the
 * auto-hide-at-unused key and refreshes the UI and sliders.
 */
package app.notch;

import android.content.SharedPreferences;

public final class PreferenceChangeTask implements Runnable {
  public final NotchMorePage owner;
  public final String key;
  public final int mode;

  public PreferenceChangeTask(final NotchMorePage owner, final String key, final int mode) {
    this.mode = mode;
    this.owner = owner;
    this.key = key;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0 -> {
        // Nothing is toggled once the page is inactive.
        if (!owner.isActive()) return;
        final var prefs = owner.prefs;
        final var enabledValue = prefs.isFlagOn(key);
        final var nextValue = !enabledValue;
        final var sharedPrefs = prefs.islandPrefs;
        // The triple-island state is read before any write, so the session action chosen below
        // reflects the state before the toggle.
        final var tripleState = CookUtils.isTripleIslandActive(sharedPrefs);
        if ("key_multiple_notch".equals(key)) {
          final var currentTripleState = CookUtils.readTripleIslandState(sharedPrefs);
          // Turning the option on keeps the triple and auto fields and sets the second flag true;
          // turning it off clears the first two fields and keeps auto. The migration then writes
          // this state in place of a plain boolean.
          final var nextTripleState = nextValue ? new ModeFlags(currentTripleState.triple, true, currentTripleState.auto) : new ModeFlags(false, false, currentTripleState.auto);
          final var defaultWidth = owner.defaultNotchWidth();
          CookUtils.migrateTripleIslandSettings(prefs.notchPrefs, sharedPrefs, nextTripleState, defaultWidth);
        } else prefs.setBoolean(key, nextValue);
        // The UI is refreshed before any session action is queued; keys without a branch below
        // only change the stored flag.
        owner.refreshSettingsUi();
        if ("key_multiple_notch".equals(key)) {
          owner.withSession(new LayoutApplier(owner, 1), false);
          if (tripleState) owner.withSession(new SessionAction(0), false);
          else owner.withSession(new SessionAction(2), false);
        } else if ("isWantToShowAlwaysDualNotch".equals(key)) owner.withSession(new SessionAction(3), false);
        else if ("key_clickable_while_auto_hide".equals(key)) owner.withSession(new ZenteNixToggleConsumer(nextValue), false);
        else if ("hide_the_small_notch_on_camera".equals(key)) owner.withSession(new SessionAction(4), false);
        else if ("auto_hide_notch_with_notification".equals(key)) owner.withSession(new SessionAction(5), false);
      }
      default -> {
        // The overlay is closed and dropped only when this key's flag is on at run time and an
        // overlay exists.
        if ("key_auto_hide_at_unused".equals(key) && owner.overlay != null && owner.prefs.isFlagOn("key_auto_hide_at_unused")) {
          if (owner.overlay != null) owner.overlay.close();
          owner.overlay = null;
        }
        owner.refreshSettingsUi();
        owner.syncSliders();
      }
    }
  }
}
