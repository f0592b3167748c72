/*
 * Plays three roles chosen by constructor: a holder of three ChainNodes, a NotchPageHost that
 * delegates a notification card's expansion to a NotificationDismissal, and a weather forecast
 * built from JSON by selectForecastRange. The parser locates the hourly entry for the current
 * hour, copies a bounded window of hourly entries from there while validating each field, then
 * keeps daily entries whose dates fall inside that window. The Double, Int and String helpers turn
 * JSON values that are missing, of the wrong type or out of range into null so each field can fail
 * on its own. Every NotchPageHost method casts owner, so only instances built with the dismissal
 * constructor can serve as page hosts.
 */
package app.notch;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.telrevia.cook.R;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

// Holds a parsed hourly/daily weather forecast; other instances act as the page host of a notification card.
public final class WeatherForecast implements NotchPageHost {
    /**
     * Its meaning depends on the constructor: the forecast's start index, or the value handed to
     * startExpansion for a page host.
     */
    public final int kind;
    public final Object label;
    public final Object items;
    public final Object owner;

    public WeatherForecast(final ChainNode first, final ChainNode second, final ChainNode third, final int kind) {
        this.label = first;
        this.items = second;
        this.owner = third;
        this.kind = kind;
    }

    public WeatherForecast(final NotificationDismissal owner, final CardState label, final MotionLayout items, final int kind) {
        this.owner = owner;
        this.label = label;
        this.items = items;
        this.kind = kind;
    }

    // kind is the index of the first hourly entry, label the time zone.
    public WeatherForecast(final int kind, final String timezone, final ArrayList hourlySpecs, final ArrayList dailyEntries) {
        this.kind = kind;
        this.label = timezone;
        // Both lists are copied and then wrapped, so later changes to the caller's lists do not
        // reach the forecast and the stored lists cannot be modified through it.
        this.items = Collections.unmodifiableList(new ArrayList<>(hourlySpecs));
        this.owner = Collections.unmodifiableList(new ArrayList<>(dailyEntries));
    }

    /**
     * Accepts any Number, so JSON integers and longs work too, and rejects NaN and infinities; a
     * numeric string is not a Number and gives null.
     */
    public static Double Double(final Object o) {
        if (!(o instanceof Number)) {
            return null;
        }
        final double doubleValue = ((Number) o).doubleValue();
        if (Double.isFinite(doubleValue)) {
            return doubleValue;
        }
        return null;
    }

    public static Integer Int(final Object o) {
        final Double double1 = Double(o);
        // Keeps only whole values within int range; e.g. 3.0 gives 3, while 3.5 or 3e10 give null.
        if (double1 != null && double1 == Math.rint(double1) && double1 >= -2.147483648E9 && double1 <= 2.147483647E9) {
            return double1.intValue();
        }
        return null;
    }

    /**
     * Trims surrounding whitespace, and a blank or non-string value gives null.
     */
    public static String String(final Object o) {
        if (!(o instanceof String)) {
            return null;
        }
        final String trim = ((String) o).trim();
        if (trim.isEmpty()) {
            return null;
        }
        return trim;
    }

    // Parses up to 72 hourly entries starting at the current hour, plus at most 4 matching days.
    public static WeatherForecast selectForecastRange(final JSONObject jsonObject, final String s) {
        LocalDateTime now;
        if (s != null) {
            try {
                now = LocalDateTime.parse(s);
            }
            catch (DateTimeParseException ex) {
                now = null;
            }
        }
        else {
            now = null;
        }
        final JSONObject hourly = jsonObject.optJSONObject("hourly");
        if (now != null && hourly != null) {
            final JSONArray times = hourly.optJSONArray("time");
            if (times != null) {
                int start = 0;
                // Scans for the first entry on the same date and hour as now; e.g. now at 14:35
                // matches the entry at 14:00 on the same day, and unparseable times are skipped.
                while (true) {
                    if (start >= times.length()) {
                        // -1 records that no entry matched and triggers the fallback below.
                        start = -1;
                        break;
                    }
                    final String text = String(times.opt(start));
                    LocalDateTime time;
                    if (text != null) {
                        try {
                            time = LocalDateTime.parse(text);
                        }
                        catch (DateTimeParseException ex) {
                            time = null;
                        }
                    }
                    else {
                        time = null;
                    }
                    if (time != null && time.toLocalDate().equals(now.toLocalDate()) && time.getHour() == now.getHour()) {
                        break;
                    }
                    start++;
                }
                if (start < 0) {
                    // Falls back to the first entry after the start of the current hour.
                    final LocalDateTime hourStart = now.withMinute(0).withSecond(0).withNano(0);
                    for (int index = 0; index < times.length(); index++) {
                        final String text = String(times.opt(index));
                        LocalDateTime time;
                        if (text != null) {
                            try {
                                time = LocalDateTime.parse(text);
                            }
                            catch (DateTimeParseException ex) {
                                time = null;
                            }
                        }
                        else {
                            time = null;
                        }
                        if (time != null && time.isAfter(hourStart)) {
                            start = index;
                            break;
                        }
                    }
                    // If every entry is at or before the start of the current hour, there is
                    // nothing to show and parsing returns null.
                    if (start < 0) {
                        return null;
                    }
                }
                final JSONObject units = jsonObject.optJSONObject("hourly_units");
                // A missing units object or field leaves the unit null, which turns off
                // temperatures below and passes a null wind unit to every spec.
                final String temperatureUnit = units == null ? null : String(units.opt("temperature_2m"));
                final String windUnit = units == null ? null : String(units.opt("wind_speed_10m"));
                final ArrayList list = new ArrayList();
                final HashSet set = new HashSet();
                // The window runs from start to start plus 72, clamped to the array length; e.g.
                // start 10 with 50 times covers indexes 10 to 49.
                for (int index = start; index < Math.min(times.length(), start + 72); index++) {
                    final String text = String(times.opt(index));
                    LocalDateTime time;
                    if (text != null) {
                        try {
                            time = LocalDateTime.parse(text);
                        }
                        catch (DateTimeParseException ex) {
                            time = null;
                        }
                    }
                    else {
                        time = null;
                    }
                    // An unparseable time ends the window rather than skipping the entry, so every
                    // later hour is dropped too.
                    if (time == null) {
                        break;
                    }
                    Double temperature;
                    // Temperatures are kept only when the unit is degrees Celsius; any other or
                    // missing unit gives null for every hour.
                    if ("\u00b0C".equals(temperatureUnit)) {
                        final JSONArray temperatures = hourly.optJSONArray("temperature_2m");
                        temperature = Double(temperatures == null ? null : temperatures.opt(index));
                    }
                    else {
                        temperature = null;
                    }
                    final JSONArray weatherCodes = hourly.optJSONArray("weather_code");
                    Integer weatherCode = Int(weatherCodes == null ? null : weatherCodes.opt(index));
                    final JSONArray dayFlags = hourly.optJSONArray("is_day");
                    final Integer dayFlag = Int(dayFlags == null ? null : dayFlags.opt(index));
                    final JSONArray windSpeeds = hourly.optJSONArray("wind_speed_10m");
                    Double windSpeed = Double(windSpeeds == null ? null : windSpeeds.opt(index));
                    final JSONArray precipitations = hourly.optJSONArray("precipitation_probability");
                    Double precipitation = Double(precipitations == null ? null : precipitations.opt(index));
                    // Each field is checked on its own, so a bad value nulls only that field:
                    // weather codes outside 0 to 99, is_day other than 0 or 1, negative wind speed
                    // and precipitation outside 0 to 100 all become null.
                    if (weatherCode == null || weatherCode < 0 || weatherCode > 99) {
                        weatherCode = null;
                    }
                    Boolean b;
                    if (dayFlag != null && (dayFlag == 0 || dayFlag == 1)) {
                        b = (dayFlag == 1);
                    }
                    else {
                        b = null;
                    }
                    if (windSpeed == null || !(windSpeed >= 0.0)) {
                        windSpeed = null;
                    }
                    if (precipitation == null || !(precipitation >= 0.0) || !(precipitation <= 100.0)) {
                        precipitation = null;
                    }
                    // Each spec keeps its index into the hourly arrays and the original time text,
                    // not the parsed time.
                    list.add(new PresentationSpec(index, text, temperature, weatherCode, b, windSpeed, windUnit, precipitation, 1));
                    // Collects the window's dates as ISO date strings, which the daily loop below
                    // matches against.
                    set.add(time.toLocalDate().toString());
                }
                final ArrayList list2 = new ArrayList();
                final JSONObject daily = jsonObject.optJSONObject("daily");
                final JSONArray days;
                if (daily == null) {
                    days = null;
                }
                else {
                    days = daily.optJSONArray("time");
                }
                if (days != null) {
                    // Daily times are matched by exact string against those dates, so a daily
                    // entry written in any other form is skipped; the loop stops at the first
                    // match found once 4 days are kept.
                    for (int index = 0; index < days.length(); index++) {
                        final String day = String(days.opt(index));
                        if (day != null && set.contains(day)) {
                            if (list2.size() == 4) {
                                break;
                            }
                            final JSONArray sunrises = daily.optJSONArray("sunrise");
                            String sunrise = String(sunrises == null ? null : sunrises.opt(index));
                            LocalDateTime sunriseTime;
                            if (sunrise != null) {
                                try {
                                    sunriseTime = LocalDateTime.parse(sunrise);
                                }
                                catch (DateTimeParseException ex) {
                                    sunriseTime = null;
                                }
                            }
                            else {
                                sunriseTime = null;
                            }
                            // A sunrise or sunset is kept only if it parses and falls on the same
                            // date as its day; otherwise that field is null but the day is still
                            // added.
                            if (sunriseTime == null || !sunriseTime.toLocalDate().toString().equals(day)) {
                                sunrise = null;
                            }
                            final JSONArray sunsets = daily.optJSONArray("sunset");
                            String sunset = String(sunsets == null ? null : sunsets.opt(index));
                            LocalDateTime sunsetTime;
                            if (sunset != null) {
                                try {
                                    sunsetTime = LocalDateTime.parse(sunset);
                                }
                                catch (DateTimeParseException ex) {
                                    sunsetTime = null;
                                }
                            }
                            else {
                                sunsetTime = null;
                            }
                            if (sunsetTime == null || !sunsetTime.toLocalDate().toString().equals(day)) {
                                sunset = null;
                            }
                            list2.add(new DailyEntry(index, day, sunrise, sunset));
                        }
                    }
                }
                final String timezone = String(jsonObject.opt("timezone"));
                // start is stored in kind, and the timezone is null when missing or blank.
                return new WeatherForecast(start, timezone, list, list2);
            }
        }
        return null;
    }

    @Override
    public final boolean isExpanded() {
        final NotificationDismissal this0 = (NotificationDismissal) this.owner;
        // Every check must pass: the dismissal can run, its layout is attached, it is not
        // revealed, its last reset is no later than cutoffTime, and no island animation is
        // running.
        return this0.canRun() && this0.isLayoutAttached() && !this0.revealed && this0.lastResetTime() <= this0.cutoffTime && !((IslandAnimationController) this0.host.ownerSession).isAnimationRunning();
    }

    @Override
    public final long getDuration() {
        // The duration reported is the dismissal's cutoffTime itself.
        return ((NotificationDismissal) this.owner).cutoffTime;
    }

    @Override
    public final void reportError(final RuntimeException e) {
        ((NotificationDismissal) this.owner).onHandoffFailed(e);
    }

    @Override
    public final RelativeLayout getRootLayout() {
        return ((NotificationDismissal) this.owner).targetLayout;
    }

    @Override
    public final MotionLayout getMotionLayout() {
        return ((NotificationDismissal) this.owner).motionLayout;
    }

    @Override
    public final void setExpanded(final boolean expanded) {
        final int kind = this.kind;
        ((NotificationDismissal) this.owner).startExpansion(((CardState) this.label), ((MotionLayout) this.items), kind, true);
    }

    @Override
    public final int[] getLocation() {
        // A dismissal without a source uses the single-notification layout ids, otherwise the
        // multi-notification ones.
        if (((NotificationDismissal) this.owner).source == null) {
            return new int[]{R.id.notifSingleSizeLayout, R.id.cardLeftBigIconParentSingleNotif};
        }
        return new int[]{R.id.notifSizeLayout, R.id.cardLeftBigIconParentMultiNotif};
    }

    @Override
    public final void setListener(final TaskDispatcher taskDispatcher) {
        // next wraps this host and the given dispatcher; it runs at once when the flashlight count
        // is nonzero, otherwise it is handed to the ClearCallback for the renderer.
        final TaskDispatcher next = new TaskDispatcher(this, 25, taskDispatcher);
        final NotificationDismissal dismissal = (NotificationDismissal) this.owner;
        final NotificationDismissController notificationDismissController = dismissal.host;
        if (((IslandAnimationController) notificationDismissController.ownerSession).getFlashlightCount() == 0) {
            final IslandAnimationController session = (IslandAnimationController) notificationDismissController.ownerSession;
            Objects.requireNonNull(session);
            final ClearCallback callback = new ClearCallback(this, 15, next);
            if (dismissal.canRun()) {
                // nestedCount goes up before createRenderer and back down if it throws, so a
                // failed call leaves the count unchanged.
                ++dismissal.nestedCount;
                Cancelable cancelable;
                try {
                    cancelable = session.createRenderer(new ResultCallback7(dismissal, false, callback));
                }
                catch (RuntimeException e) {
                    --dismissal.nestedCount;
                    throw e;
                }
                // canRun is checked again after creation because the call may stop the dismissal;
                // a renderer made for a stopped dismissal is cancelled at once instead of being
                // tracked.
                if (dismissal.canRun()) {
                    dismissal.cancellables.add(cancelable);
                }
                else {
                    cancelable.cancel();
                }
            }
            // On this path next is not run here; if the dismissal cannot run, no renderer is
            // created and next is not run at all.
            return;
        }
        next.run();
    }

    @Override
    public final ImageView getIconView() {
        final IslandAnimationController session = (IslandAnimationController) ((NotificationDismissal) this.owner).host.ownerSession;
        final boolean fixedNotch = session.isFixedNotch();
        final NotchViews notchViews = session.layouts;
        // A fixed notch returns the real icon, otherwise the empty icon.
        if (fixedNotch) {
            return notchViews.realIcon;
        }
        return notchViews.emptyIcon;
    }

    @Override
    public final View[] getPageViews() {
        final NotchViews notchViews = ((IslandAnimationController) ((NotificationDismissal) this.owner).host.ownerSession).layouts;
        // Returns both icons, real first, regardless of the fixed-notch setting that getIconView
        // uses to choose one.
        return new View[] { notchViews.realIcon, notchViews.emptyIcon };
    }
}
