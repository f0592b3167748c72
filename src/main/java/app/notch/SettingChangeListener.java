package app.notch;

import android.content.SharedPreferences;

import com.telrevia.cook.R;

public final class SettingChangeListener implements OnDragStartListener {
    public final int kind;
    public final NotchMorePage panel;

    public SettingChangeListener(NotchMorePage panel, int kind) {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public void onDragStart() {
        // Every kind starts a drag the same way, with SessionAction(6) and true.
        switch (kind) {
            case 1:
                SessionAction action2 = new SessionAction(6);
                panel.withSession(action2, true);
                return;
            default:
                SessionAction action3 = new SessionAction(6);
                panel.withSession(action3, true);
                return;
        }
    }

    /**
     * kind selects which slider this listener serves. value is the slider position.
     */
    public void onValueChanged(int value) {
        switch (kind) {
            case 0:
                panel.applySliderPosition(false);
                return;
            case 3:
                panel.updateSliderAlpha(panel.seekAutoHideSizeChanger, 100, R.id.btnAutoHideSizeMinus, R.id.btnAutoHideSizePlus);
                LayoutApplier action4 = new LayoutApplier(panel, 2);
                panel.withSession(action4, false);
                return;
            case 4:
                panel.updateDurationText(value);
                return;
            case 5:
                SharedPreferences sharedPreferences = panel.prefs.islandPrefs;
                // value indexes autoHideSeconds, so it must lie within that array. An entry of 5
                // is stored as 5000 ms.
                sharedPreferences.edit().putLong("key_auto_hide_after", AppSettingsHelper.autoHideSeconds[value] * 1000L).apply();
                SessionAction action5 = new SessionAction(10);
                panel.withSession(action5, false);
                return;
            case 6:
                panel.prefs.islandPrefs.edit().putInt("auto_hide_circle_size_in_pecent", value).apply();
                SessionAction action6 = new SessionAction(8);
                panel.withSession(action6, false);
                return;
            case 7:
                panel.updateSliderAlpha(panel.seekTripleCenterWidth, 100, R.id.btnTripleCenterWidthMinus, R.id.btnTripleCenterWidthPlus);
                panel.setTripleCenterWidth(value);
                return;
            case 8:
                panel.setTripleCenterWidth(value);
                SessionAction action = new SessionAction(2);
                panel.withSession(action, false);
                return;
            case 9:
                panel.updateSliderAlpha(panel.seekTripleSideGap, 10, R.id.btnTripleSideGapMinus, R.id.btnTripleSideGapPlus);
                SharedPreferences sharedPrefs3 = panel.prefs.islandPrefs;
                // The slider position is offset by 2 and clamped to 2..12 dp, so 0 maps to 2, 4 to
                // 6 and 15 to 12. The stored value, default 6, is clamped the same way, so a write
                // happens only when the effective gap changes.
                int dpVal3 = Math.max(2, Math.min(12, value + 2));
                if (Math.max(2, Math.min(12, sharedPrefs3.getInt("cook_triple_side_gap_dp_v1", 6))) != dpVal3) {
                    ResourceUtils.putIntPreference(sharedPrefs3, "cook_triple_side_gap_dp_v1", dpVal3);
                }
                return;
            case 10:
                SharedPreferences sharedPrefs2 = panel.prefs.islandPrefs;
                // Same mapping as kind 9, but the button alpha is left unchanged.
                int dpVal2 = Math.max(2, Math.min(12, value + 2));
                if (Math.max(2, Math.min(12, sharedPrefs2.getInt("cook_triple_side_gap_dp_v1", 6))) != dpVal2) {
                    ResourceUtils.putIntPreference(sharedPrefs2, "cook_triple_side_gap_dp_v1", dpVal2);
                }
                return;
            case 11:
                // Kinds 11 and default read the slider's current value instead of the value
                // argument.
                panel.onSliderDragged(panel.seekbarHorizontal.getValue(), true);
                return;
            case 12:
                panel.applySliderPosition(true);
                return;
            default:
                panel.onSliderDragged(panel.seekbarVertical.getValue(), false);
                return;
        }
    }
}
