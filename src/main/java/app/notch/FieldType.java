package app.notch;

/**
 * What the small charging island shows on its right side. The ordinal is stored in
 * cook_charging_small_field_v1, so the order must not change. A field whose data the battery
 * does not report falls back to PERCENT (BillingPrefs.resolveUnit): CAPACITY needs a capacity,
 * TEMPERATURE a temperature, VOLTAGE a voltage.
 */
public enum FieldType {
    PERCENT,
    CAPACITY,
    TEMPERATURE,
    POWER,
    VOLTAGE
}
