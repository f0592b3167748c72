package app.notch;

/**
 * The expanded charging panel's shape, stored by ordinal under cook_charging_expanded_style_v1
 * (default 0 = REGULAR).
 */
public enum PanelStyle {
    REGULAR,
    SQUARE
}
