/*
 * Stores the index chosen in a charging-settings picker under the preference key that kind
 * selects, and writes nothing while the owning panel is disabled. Kinds 1 to 5 map the index
 * through an enum's values and store that constant's ordinal, so an index outside the enum throws
 * ArrayIndexOutOfBoundsException.
 */
package app.notch;

import java.util.function.IntConsumer;

public final class ChargingSettingsListener implements IntConsumer {
    public final int kind;
    public final ChargingPanel owner;
    public ChargingSettingsListener(ChargingPanel owner, int kind) { this.kind = kind; this.owner = owner; }
    @Override
    public final void accept(int index) {
        switch (kind) {
            case 0:
                // Kind 0 stores the raw index and raises negatives to 0, so -1 is saved as 0.
                if (owner.isEnabled()) owner.chargingPrefs.prefs.edit().putInt("cook_charging_design_capacity_v1", Math.max(0, index)).apply();
                break;
            case 1:
                if (owner.isEnabled()) owner.chargingPrefs.prefs.edit()
                        .putInt("cook_charging_expanded_bg_v1", BackgroundStyle.values()[index].ordinal()).apply();
                break;
            case 2:
                if (owner.isEnabled()) owner.chargingPrefs.prefs.edit()
                        .putInt("cook_charging_expanded_style_v1", PanelStyle.values()[index].ordinal()).apply();
                break;
            case 3:
                if (owner.isEnabled()) {
                    NotifyMode style = NotifyMode.values()[index];
                    // Both keys go in one edit. The popup flag is true for every connect style
                    // except ANIMATION.
                    owner.chargingPrefs.prefs.edit()
                            .putInt("cook_charging_connect_style_v1", style.ordinal())
                            .putBoolean("key_charging_connect_popup", style != NotifyMode.ANIMATION)
                            .apply();
                }
                break;
            case 4:
                if (owner.isEnabled()) owner.chargingPrefs.prefs.edit().putInt("cook_charging_small_field_v1", FieldType.values()[index].ordinal()).apply();
                break;
            default:
                if (owner.isEnabled()) owner.chargingPrefs.prefs.edit().putInt("cook_charging_chart_v1", ChartRange.values()[index].ordinal()).apply();
                break;
        }
    }
}
