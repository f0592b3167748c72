package app.notch;

/**
 * Told the texts a clock or calendar view shows when its date changes.
 */
public interface DateTextCallback {
    void onDateChanged(String date, String day, String month);
}
