package app.notch;

/**
 * A date header row of the call history lists (view type 0).
 */
public final class DateItem {
}
