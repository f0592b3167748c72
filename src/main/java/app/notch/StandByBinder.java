/*
 * Binds a standby clock page, analog or digital, to its listeners, its weather presenter and its
 * saved page. The constructor checks that the root matches the clock style. It then opens the
 * preferences, using device-protected storage while the user is locked, and looks up every view by
 * style-specific id, failing fast on any mismatch. bind() registers listeners and installs a
 * StandbyWeatherController on the host CallOverlay. It also restores the saved scroller page, adds
 * a pre-draw listener and posts a style task. close() runs once on the main thread and undoes
 * these registrations. The bound flag serves as the closed marker shared by both methods.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.UserManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.zentenix.notchscreenview.customClockViews.AnalogClock;
import com.zentenix.notchscreenview.customClockViews.DigitalClock;
import com.zentenix.notchscreenview.customClockViews.StandByAnalogCalender;
import com.zentenix.notchscreenview.customClockViews.StandByCalender;
import com.zentenix.notchscreenview.customClockViews.StandByScroller;
import com.telrevia.cook.R;

import java.time.LocalDate;
import java.util.Objects;

public final class StandByBinder implements AutoCloseable {

    public final View rootView;
    public final ClockFaceType clockStyle;
    public final String clockNumberKey;
    public final String subViewNumberKey;
    public final SharedPreferences prefs;
    public final AnalogClock analogClock;
    public final StandByAnalogCalender analogCalendar;
    public final DigitalClock digitalClock;
    public final StandByCalender digitalCalendar;
    public final CallOverlay host;
    public final View backgroundView;
    public final ImageView refreshWeatherIcon;
    public final ImageView refresh3WeatherIcon;
    public final TextView dateNameText;
    public final TextView dayNameText;
    public final TextView monthNameText;
    public final View[] errorAndActionViews;
    public final StandByScroller scroller;
    public final ViewPager2 viewPager;
    /**
     * These three instances are created once per binder, so close() can remove exactly the objects
     * that bind() registered.
     */
    public final TaskRunnable2 postedStyleTask = new TaskRunnable2(this, 6);
    public final PreDrawHandler preDrawListener = new PreDrawHandler(this, 6);
    public final ViewAttachListener attachListener = new ViewAttachListener(this, 17);
    /**
     * Saved scroller page, read at construction. bind() restores it only when it is 1, 2 or 3.
     */
    public int subViewNumber;
    /**
     * Set only by close(). Once true, close() does nothing further, and bind() stops after the
     * calendar setup without installing the weather presenter.
     */
    public boolean bound;
    /**
     * The observer the pre-draw listener was added to, kept so the listener can be removed from
     * the same observer.
     */
    public ViewTreeObserver preDrawObserver;
    /**
     * Weather presenter taken from the host in bind() and closed by close().
     */
    public StandbyWeatherController standbyPresenter;
    /**
     * Closed in close() after the weather presenter, even if that earlier close throws.
     */
    public StandbyNotchAppearance analogPresenter;

    public StandByBinder(Context context, View rootView,
                  ClockFaceType clockStyle, CallOverlay host) {
        Objects.requireNonNull(rootView);
        this.rootView = rootView;
        this.clockStyle = clockStyle;
        this.host = host;
        boolean analog = clockStyle == ClockFaceType.ANALOG;
        // The root id must match the clock style, so an analog style paired with the digital
        // layout, or the reverse, fails here rather than in later view lookups.
        if (rootView.getId() != (analog
                ? R.id.layoutAnalogStandBy
                : R.id.layoutDigitalStandBy)) throw new IllegalArgumentException(
                "Expected the actual standby page root");
        // Credential-protected storage is unreadable while the user is locked, so preferences come
        // from device-protected storage then. The same happens when UserManager is unavailable.
        UserManager userManager = context.getSystemService(UserManager.class);
        Context storage = userManager == null || !userManager.isUserUnlocked()
                ? context.createDeviceProtectedStorageContext()
                : context;
        prefs = storage.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE);

        // Example: for the analog style the keys become stand_by_analog_clock_number and
        // stand_by_analog_clock_sub_view_number.
        String prefix = analog ? "stand_by_analog_clock" : "stand_by_digital_clock";
        clockNumberKey = prefix.concat("_number");
        subViewNumberKey = prefix.concat("_sub_view_number");
        // A missing value gives page 0, which bind() leaves alone.
        subViewNumber = prefs.getInt(subViewNumberKey, 0);

        // Exactly one clock and one calendar are non-null, chosen by style. bind() and close()
        // test analogClock for null to tell the two cases apart.
        analogClock = analog
                ? findStandbyView(R.id.clockStandbyAnalog, AnalogClock.class)
                : null;
        digitalClock = analog
                ? null
                : findStandbyView(R.id.clockStandbyDigital, DigitalClock.class);
        analogCalendar = analog
                ? findStandbyView(R.id.calendarStandbyAnalog, StandByAnalogCalender.class)
                : null;
        digitalCalendar = analog
                ? null
                : findStandbyView(R.id.calendarStandbyDigital, StandByCalender.class);
        scroller = findStandbyView(analog
                ? R.id.scrollerStandbyAnalog
                : R.id.scrollerStandbyDigital, StandByScroller.class);
        backgroundView = findStandbyView(analog
                ? R.id.bgAnalogStandbyNotch
                : R.id.bgDigitalStandbyNotch, View.class);
        dateNameText = findStandbyView(analog
                ? R.id.txtDateNameAnalog
                : R.id.txtDateNameDigital, TextView.class);
        dayNameText = findStandbyView(analog
                ? R.id.txtDayNameAnalog
                : R.id.txtDayNameDigital, TextView.class);
        monthNameText = findStandbyView(analog
                ? R.id.txtMonthNameAnalog
                : R.id.txtMonthNameDigital, TextView.class);
        refreshWeatherIcon = findStandbyView(analog
                ? R.id.imgRefreshWeatherAnalog
                : R.id.imgRefreshWeatherDigital, ImageView.class);
        refresh3WeatherIcon = findStandbyView(analog
                ? R.id.imgRefresh3WeatherAnalog
                : R.id.imgRefresh3WeatherDigital, ImageView.class);
        // The order matters: each view's index here is the kind passed to its ActionClickListener
        // in bind().
        errorAndActionViews = new View[]{
                findStandbyView(analog
                        ? R.id.txtTurnOnStepCountAnalog
                        : R.id.txtTurnOnStepCountDigital, View.class),
                findStandbyView(analog
                        ? R.id.relErrorWeatherAnalog
                        : R.id.linErrorWeatherDigital, View.class),
                findStandbyView(analog
                        ? R.id.relError3WeatherAnalog
                        : R.id.linError3WeatherDigital, View.class),
                findStandbyView(analog
                        ? R.id.layoutCloseAnalogStandby
                        : R.id.layoutCloseDigitalStandby, View.class),
                findStandbyView(analog
                        ? R.id.imgEditWeatherAnalog
                        : R.id.imgEditWeatherDigital, View.class),
                findStandbyView(analog
                        ? R.id.imgEditWeather3Analog
                        : R.id.imgEditWeather3Digital, View.class),
                findStandbyView(analog
                        ? R.id.linWeather3LayoutAnalog
                        : R.id.relWeather3LayoutDigital, View.class)
        };

        // The analog clock exposes its pager directly. The digital clock must hold a single
        // ViewPager2 child; any other layout fails construction.
        if (analog) {
            viewPager = analogClock.getViewPager();
        } else if (digitalClock.getChildCount() == 1
                && digitalClock.getChildAt(0) instanceof ViewPager2) {
            viewPager = (ViewPager2) digitalClock.getChildAt(0);
        } else {
            throw new IllegalStateException("DigitalClock's actual ViewPager2 is missing");
        }
    }

    /**
     * Compares the calling thread's looper with the main looper. close() calls this first because
     * it changes view listeners.
     */
    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException(
                "Standby binding requires the main thread");
    }

    /**
     * Registers the attach, touch and date listeners. Unless the binder is already closed, it then
     * sets up weather, wires the action views, restores the saved page and schedules styling.
     */
    public final void bind() {
        rootView.addOnAttachStateChangeListener(attachListener);
        backgroundView.setOnTouchListener(host.host.owner.session.touchListener());

        ClockListenerSetter listener = new ClockListenerSetter(this);
        // Both calendars get the same ClockListenerSetter for date changes, and the scroller later
        // gets a separate instance.
        if (analogClock != null) {
            analogCalendar.updateDate(LocalDate.now());
            analogCalendar.setOnDateChanged(listener);
        } else {
            digitalCalendar.updateDate();
            digitalCalendar.setOnDateChanged(listener);
        }

        // The steps above also run on a closed binder; everything below runs only while the binder
        // is open.
        if (bound) return;
        CallOverlay owner = host;
        // Points the host's acceptButton and declineButton fields at the two refresh icons. Its
        // timer field receives the new weather controller.
        owner.acceptButton = refreshWeatherIcon;
        owner.declineButton = refresh3WeatherIcon;
        ContentStateManager content = owner.host;
        owner.timer = new StandbyWeatherController(
                content.owner.context, rootView, clockStyle, refreshWeatherIcon,
                refresh3WeatherIcon, owner.callId, owner);
        refreshWeatherIcon.setOnClickListener(new ExpandClickListener(owner, 0));
        refresh3WeatherIcon.setOnClickListener(new ExpandClickListener(owner, 1));
        CurrentWeather data = content.currentWeather;
        // Weather already loaded is pushed at once, so the presenter shows data before the next
        // update.
        if (data != null) owner.timer.onWeather(data);
        owner.scheduleStandby(false);
        StandbyWeatherController weather = owner.timer;
        Objects.requireNonNull(weather);
        // The binder may have been closed while the weather presenter was being set up.
        if (bound) {
            // The new presenter is closed here instead of stored, because close() has already run
            // and found standbyPresenter null.
            try {
                weather.close();
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
            return;
        }
        standbyPresenter = weather;

        // The kind equals the array index, so errorAndActionViews[n] gets an ActionClickListener
        // of kind n.
        errorAndActionViews[0].setOnClickListener(new ActionClickListener(this, 0));
        errorAndActionViews[1].setOnClickListener(new ActionClickListener(this, 1));
        errorAndActionViews[2].setOnClickListener(new ActionClickListener(this, 2));
        errorAndActionViews[3].setOnClickListener(new ActionClickListener(this, 3));
        errorAndActionViews[4].setOnClickListener(new ActionClickListener(this, 4));
        errorAndActionViews[5].setOnClickListener(new ActionClickListener(this, 5));
        errorAndActionViews[6].setOnClickListener(new ActionClickListener(this, 6));
        scroller.setOnPageChangedListener(new ClockListenerSetter(this));
        int storedSubView = subViewNumber;
        boolean digital = clockStyle == ClockFaceType.DIGITAL;
        // Example: a stored 2 with the scroller on page 0 jumps to page 2, restyles it and reports
        // 2 to pageMarker. A stored 0, or 2 while already on page 2, changes nothing.
        if (storedSubView >= 1 && storedSubView < 4
                && storedSubView != scroller.currentPage) {
            StandByScroller s = scroller;
            // Offsets and drag state are cleared before the jump, so the snap starts from a
            // settled position.
            s.pageOffset = s.pendingOffset = 0;
            s.dragging = false;
            s.currentPage = storedSubView;
            s.snapToCurrentPage();
            s.updatePageStyle(digital);
            OnPageChangedListener pageChanged = s.pageMarker;
            // pageMarker may be null, so it is notified only when present.
            if (pageChanged != null) pageChanged.onPageChanged(s.currentPage);
        }
        // The observer is saved so unbindPreDraw() removes the listener from the same observer.
        preDrawObserver = rootView.getViewTreeObserver();
        preDrawObserver.addOnPreDrawListener(preDrawListener);
        // post() returns false when the message cannot be queued. That is treated as an error
        // rather than silently skipping the style update.
        if (!backgroundView.post(postedStyleTask)) {
            throw new IllegalStateException("Standby style post rejected");
        }
    }

    /**
     * Removes the listener from the saved observer while it is alive. A dead observer throws on
     * use, so the root's current observer is used instead. With no saved observer nothing is
     * removed, and the field is always cleared.
     */
    public final void unbindPreDraw() {
        if (preDrawObserver != null && preDrawObserver.isAlive()) {
            preDrawObserver.removeOnPreDrawListener(preDrawListener);
        } else if (preDrawObserver != null) {
            rootView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        preDrawObserver = null;
    }

    @Override
    public final void close() {
        checkMainThread();
        if (bound) return;
        bound = true;
        // The posted style task is removed first, so it cannot run on a binder that is being torn
        // down.
        backgroundView.removeCallbacks(postedStyleTask);
        unbindPreDraw();
        rootView.removeOnAttachStateChangeListener(attachListener);
        backgroundView.setOnTouchListener(null);
        for (View actionView : errorAndActionViews) actionView.setOnClickListener(null);
        scroller.setOnPageChangedListener(null);
        // Clears the clock callback and stops the calendar's updates for whichever style was
        // built.
        if (analogClock != null) {
            analogClock.callback = null;
            analogCalendar.setOnDateChanged(null);
            analogCalendar.stopUpdates();
        } else {
            digitalClock.callback = null;
            digitalCalendar.setOnDateChanged(null);
            digitalCalendar.stopUpdates();
        }
        // The nested finally closes the analog presenter even if the weather presenter's close
        // throws. Any throwable from either reaches the caller unchanged through rethrow.
        try {
            try {
                if (standbyPresenter != null) standbyPresenter.close();
            } finally {
                if (analogPresenter != null) analogPresenter.close();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * isInstance is false for null, so both a missing view and a view of the wrong type throw with
     * the id.
     */
    public final <T extends View> T findStandbyView(int id, Class<T> type) {
        View candidate = rootView.findViewById(id);
        if (!type.isInstance(candidate)) throw new IllegalStateException(
                "Missing actual standby view: " + id);
        return type.cast(candidate);
    }

    // Rethrows checked exceptions from close() without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
