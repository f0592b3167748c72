package app.notch;

/**
 * A standby clock binder's listener: the calendar's date texts go to the binder's date labels, and
 * the sub-page the scroller settles on is remembered in the clock's preferences.
 */
public final class ClockListenerSetter implements EventListener, OnPageChangedListener {
    public final StandByBinder binder;

    public ClockListenerSetter(StandByBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void onEvent(String day, String weekday, String month) {
        StandByBinder.checkMainThread();
        // A closed binder no longer owns its labels.
        if (binder.bound) {
            return;
        }
        binder.dateNameText.setText(day);
        binder.dayNameText.setText(weekday);
        binder.monthNameText.setText(month);
    }

    /** The scroller settled on page (also called when the binder restores a sub-page). */
    @Override
    public final void onPageChanged(int page) {
        StandByBinder.checkMainThread();
        if (binder.bound) {
            return;
        }
        binder.subViewNumber = page;
        binder.prefs.edit().putInt(binder.subViewNumberKey, page).apply();
    }
}
