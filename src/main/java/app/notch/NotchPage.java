/*
 * Describes each large notch page (alarm, stopwatch, timer). Each entry holds the layout resource
 * to use, the ids of its container, motion layout, background and visible views, and its
 * LayoutType, NotchLayoutType and Defaults.
 */
package app.notch;

import com.telrevia.cook.R;

public enum NotchPage {
    ALARM(
        R.layout.layout_notch_big_alarm, R.id.layoutAlarm, R.id.alarmMotionLayout, R.id.bgAlarmNotch,
        R.id.visibleAlarmLayout,
        LayoutType.ALARM, NotchLayoutType.ALARM, Defaults.ALARM
    ),
    STOPWATCH(
        R.layout.layout_notch_big_stopwatch, R.id.layoutStopWatch, R.id.stopWatchMotionLayout, R.id.bgStopWatchNotch,
        R.id.visibleStopWatchLayout,
        LayoutType.STOPWATCH, NotchLayoutType.STOPWATCH, Defaults.STOPWATCH
    ),
    TIMER(
        R.layout.layout_notch_big_timer, R.id.layoutTimer, R.id.timerMotionLayout, R.id.bgTimerNotch,
        R.id.visibleTimerLayout,
        LayoutType.TIMER, NotchLayoutType.TIMER, Defaults.TIMER
    );

    public final int layoutRes;
    public final int layoutId;
    public final int motionLayoutId;
    public final int backgroundId;
    public final int visibleLayoutId;
    public final LayoutType layoutType;
    public final NotchLayoutType notchLayoutType;
    public final Defaults defaults;

    /**
     * All five ids are plain ints in this fixed order. Swapping two still compiles but points a
     * field at the wrong view.
     */
    NotchPage(
        int layoutRes, int layoutId, int motionLayoutId, int backgroundId, int visibleLayoutId,
        LayoutType layoutType, NotchLayoutType notchLayoutType, Defaults defaults
    ) {
        this.layoutRes = layoutRes;
        this.layoutId = layoutId;
        this.motionLayoutId = motionLayoutId;
        this.backgroundId = backgroundId;
        this.visibleLayoutId = visibleLayoutId;
        this.layoutType = layoutType;
        this.notchLayoutType = notchLayoutType;
        this.defaults = defaults;
    }
}
