/*
 * Holds either a view-visibility step or a set of per-switch alert states, depending on the
 * constructor. As a RunStep wrapping an ActionBarContextView, update shows the bar and clears
 * enabled, and invalidate then applies faceStyle as the final visibility unless reset has set
 * enabled again in between. In its map form, holder maps every SwitchId to a Boolean,
 * isAlertEnabled reads one entry, and withAlert returns a changed copy.
 */
package app.notch;

import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import java.util.EnumMap;
import java.util.Objects;

public final class AlertConfig implements RunStep {
    public final Object holder;
    public int faceStyle;
    public boolean enabled;

    public AlertConfig(View view, int faceStyle, NotchLayoutType notchLayoutType) {
        this.holder = view;
        this.faceStyle = faceStyle;
        // enabled is false for the four listed layout types and true for every other value, null
        // included.
        this.enabled = (notchLayoutType == NotchLayoutType.SCREEN_LOCK || notchLayoutType == NotchLayoutType.FACE_UNLOCK_ANIMATION || notchLayoutType == NotchLayoutType.MICROPHONE_INDICATOR || notchLayoutType == NotchLayoutType.CAMERA_INDICATOR) ? false : true;
    }

    public AlertConfig(EnumMap enabled, int faceStyle, boolean dismissed) {
        Objects.requireNonNull(enabled, "enabled");
        // Every SwitchId must have a non-null entry in the given map, or requireNonNull throws
        // with the missing key in its message.
        this.holder = new EnumMap<SwitchId, Boolean>(SwitchId.class);
        for (SwitchId dm : SwitchId.values()) {
            ((EnumMap) this.holder).put(dm, Objects.requireNonNull(enabled.get(dm), "Missing state: " + dm));
        }
        ResourceUtils.checkNotNull(faceStyle, "faceStyle");
        this.faceStyle = faceStyle;
        this.enabled = dismissed;
    }

    public AlertConfig(ActionBarContextView actionBarContextView) {
        this.holder = actionBarContextView;
        // faceStyle stays 0, which equals View.VISIBLE, until a caller sets it.
        this.enabled = false;
    }

    @Override
    public final void update() {
        // The library's public form of its animation-start step: the bar becomes visible.
        ((ActionBarContextView) this.holder).setVisibility(View.VISIBLE);
        // enabled works here as a cancel flag: false lets invalidate apply faceStyle, and reset
        // sets it true so invalidate does nothing.
        this.enabled = false;
    }

    public final boolean isAlertEnabled(SwitchId alert) {
        // Only map-backed instances support this; when holder is a view the cast throws
        // ClassCastException.
        return (Boolean) ((EnumMap) this.holder).get(Objects.requireNonNull(alert, "alert"));
    }

    @Override
    public final void invalidate() {
        if (this.enabled) {
            return;
        }
        ActionBarContextView actionBarContextView = (ActionBarContextView) this.holder;
        // The library's public form of its animation-end step: the final visibility is applied
        // (setVisibility also cancels a visibility animation still running).
        actionBarContextView.setVisibility(this.faceStyle);
    }

    @Override
    public final void reset() {
        this.enabled = true;
    }

    public final AlertConfig withAlert(SwitchId alert, boolean enabled) {
        Objects.requireNonNull(alert, "alert");
        // Copied first so this instance keeps its own states.
        EnumMap enumMap = new EnumMap((EnumMap) this.holder);
        enumMap.put(alert, Boolean.valueOf(enabled));
        if (alert == SwitchId.SCREEN_RECORDING) {
            enumMap.put(SwitchId.SCREEN_RECORDING_COUNTDOWN, Boolean.valueOf(enabled));
        }
        // Turning on one privacy switch turns off each other key among the first three of
        // PRIVACY_KEYS; turning one off leaves the rest as they are.
        if (enabled && (alert == SwitchId.PRIVACY_INDICATOR || alert == SwitchId.PRIVACY_MICROPHONE_DECOR || alert == SwitchId.PRIVACY_CAMERA_DECOR)) {
            SwitchId[] privacyKeys = LiveAlertsController.PRIVACY_KEYS;
            for (int i = 0; i < 3; i++) {
                SwitchId dm = privacyKeys[i];
                if (dm != alert) {
                    enumMap.put(dm, Boolean.FALSE);
                }
            }
        }
        // FACE_UNLOCK forces faceStyle to 1 whether it was switched on or off; the dismissed flag
        // carries over unchanged.
        return new AlertConfig(enumMap, alert == SwitchId.FACE_UNLOCK ? 1 : this.faceStyle, this.enabled);
    }
}
