package app.notch;

/**
 * One day of the forecast's daily arrays: its index there, its date (yyyy-MM-dd) and the
 * sunrise and sunset date-times (ISO local, null when missing or not on that date).
 */
public final class DailyEntry {
    public final int dayIndex;
    public final String date;
    public final String startTime;
    public final String endTime;

    public DailyEntry(int dayIndex, String date, String sunrise, String sunset) {
        this.dayIndex = dayIndex;
        this.date = date;
        this.startTime = sunrise;
        this.endTime = sunset;
    }
}
