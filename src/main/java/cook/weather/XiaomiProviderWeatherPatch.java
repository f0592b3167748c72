package cook.weather;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.telrevia.cook.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class XiaomiProviderWeatherPatch {
    /**
     * Selected-city rows read by readCity; the flag and position columns decide which row wins.
     */
    private static final Uri SELECTED_CITY = Uri.parse("content://weather/selected_city");
    /**
     * Fallback source of current conditions, queried only when WEATHER_DATA gives no row or no
     * usable temperature.
     */
    private static final Uri ACTUAL_WEATHER = Uri.parse("content://weather/actualWeatherData/1");
    /**
     * First source tried for current conditions by Snapshot.read.
     */
    private static final Uri WEATHER_DATA = Uri.parse("content://weather/weatherData/1");
    /**
     * Hourly rows, of which readHourly takes at most the first 24.
     */
    private static final Uri HOURLY_DATA = Uri.parse("content://weather/hourlyData/1");

    private XiaomiProviderWeatherPatch() {
    }

    /**
     * Same as the three-argument form with no fixed context, so the context comes from the
     * reflective lookup in context().
     */
    public static void apply(Object viewModel, Object callback) {
        apply(viewModel, callback, null);
    }

    /**
     * Reports "Success" when the snapshot was read and applied and "Failed Unknown" otherwise; a
     * null callback is skipped.
     */
    public static void apply(Object viewModel, Object callback, Context fixedContext) {
        invokeCallback(callback, applyInternal(viewModel, fixedContext) ? "Success" : "Failed Unknown");
    }

    /**
     * Passes the inverse of success, so the callback receives true when reading or applying
     * failed; applySuccessBoolean passes success itself.
     */
    public static void applyBoolean(Object viewModel, Object callback, Context fixedContext) {
        invokeBooleanCallback(callback, !applyInternal(viewModel, fixedContext));
    }

    /**
     * A null view model returns false without touching anything. A missing snapshot, or any
     * throwable while reading or applying, calls fail before returning false, so the failure is
     * flagged even if applySnapshot stopped part way.
     */
    private static boolean applyInternal(Object viewModel, Context fixedContext) {
        if (viewModel == null) {
            return false;
        }
        try {
            Snapshot snapshot = Snapshot.read(chooseContext(fixedContext));
            if (snapshot == null) {
                fail(viewModel);
                return false;
            }
            applySnapshot(viewModel, snapshot);
            return true;
        } catch (Throwable ignored) {
            fail(viewModel);
            return false;
        }
    }

    /**
     * Applies a Snapshot built earlier by Snapshot.read. Any other object, or a null view model,
     * returns false without calling fail, while an exception during applying does call fail.
     */
    public static boolean applyPrepared(Object viewModel, Object prepared) {
        if (viewModel == null || !(prepared instanceof Snapshot)) {
            return false;
        }
        try {
            applySnapshot(viewModel, (Snapshot) prepared);
            return true;
        } catch (Throwable ignored) {
            fail(viewModel);
            return false;
        }
    }

    /**
     * Order matters here: detailedLocation must be stored on the snapshot before setStaticCity and
     * buildModel, because both call locationFull, which reads it. Fields are looked up on the
     * runtime class only, so a field declared on a superclass throws NoSuchFieldException and the
     * caller ends in fail.
     */
    private static void applySnapshot(Object viewModel, Snapshot snapshot) throws Exception {
        Class<?> viewModelClass = viewModel.getClass();
        setBoolean(viewModel, "j", true);
        setBoolean(viewModel, "f0", false);
        // Falls back to false when field w is missing or not boolean; readAutoDetect is consulted
        // only when w reads false.
        boolean detailLocation = getBoolean(viewModel, "w", false);
        if (!detailLocation) {
            detailLocation = readAutoDetect(snapshot.context);
        }
        // Enum.valueOf throws IllegalArgumentException if the constant name is absent, which
        // aborts the rest of this method.
        setField(viewModel, "i0", enumValue("aaaaaaaaaaaaaaaaaaaa.q$c", "UPDATE"));
        snapshot.detailedLocation = detailLocation;
        setStaticCity(viewModelClass, snapshot);
        // Lists r, s, t and u are emptied and refilled rather than replaced, so anything holding
        // those list objects sees the new contents.
        replaceList(fieldValue(viewModel, "r"), snapshot.precipitation);
        replaceList(fieldValue(viewModel, "s"), snapshot.times);
        replaceList(fieldValue(viewModel, "t"), snapshot.wind);
        replaceList(fieldValue(viewModel, "u"), snapshot.dayFlags);
        // z receives two two-digit hour strings: "06" and "19" unless the first hourly row
        // supplied ordered sunrise and sunset times.
        setField(viewModel, "z", Arrays.asList(snapshot.sunriseHour, snapshot.sunsetHour));
        // weather must exist before buildModel, which passes it to the q$f constructor.
        Object weather = buildWeather(snapshot);
        Object data = buildModel(snapshot, weather);
        // setValue is found by name through getMethod, so any public setValue(Object) on the
        // object in c is accepted.
        invokeLiveData(fieldValue(viewModel, "c"), "setValue", data);
        int backgroundId = snapshot.classicBackgroundId();
        // Receives the same background id that buildWeather used, together with the view model
        // itself as first argument.
        invokeStatic(viewModelClass, "e0", new Class<?>[]{viewModelClass, int.class}, new Object[]{viewModel, backgroundId});
        // fail posts SHOW to this same field, so l ends up HIDE only on a full successful pass.
        invokeLiveData(fieldValue(viewModel, "l"), "postValue", enumValue("aaaaaaaaaaaaaaaaaaaa.q$b", "HIDE"));
        // Errors inside updateWeatherTimestamps are swallowed, so they never turn a successful
        // apply into a failure.
        updateWeatherTimestamps();
    }

    /**
     * Counterpart of applyBoolean that hands the callback true on success.
     */
    public static void applySuccessBoolean(Object viewModel, Object callback, Context fixedContext) {
        invokeBooleanCallback(callback, applyInternal(viewModel, fixedContext));
    }

    /**
     * Constructor arguments follow the declared parameter order: location text, current
     * temperature, the ca.d$d object from buildWeather, then the times, temperatures and weather
     * code lists, which fillHourly has padded to 24 entries.
     */
    private static Object buildModel(Snapshot snapshot, Object weather) throws Exception {
        Class<?> weatherType = Class.forName("ca.d$d");
        Class<?> dataClass = Class.forName("aaaaaaaaaaaaaaaaaaaa.q$f");
        Constructor<?> constructor = dataClass.getConstructor(String.class, double.class, weatherType, List.class, List.class, List.class);
        return constructor.newInstance(snapshot.locationFull(), snapshot.temperature, weather, snapshot.times, snapshot.temperatures, snapshot.weatherCodes);
    }

    /**
     * The enum constant depends on both the code and the time of day: mapped code 2 in the
     * afternoon gives PARTLY_CLOUDY, and at 22:00 gives PARTLY_CLOUDY_NIGHT. The image list holds
     * the background id twice, as strings.
     */
    private static Object buildWeather(Snapshot snapshot) throws Exception {
        Class<?> weatherType = Class.forName("ca.d$a");
        Object weatherEnum = enumValue(weatherType, weatherEnum(snapshot.weatherCode, snapshot.isDayNow()));
        int backgroundId = snapshot.classicBackgroundId();
        List<String> images = Arrays.asList(String.valueOf(backgroundId), String.valueOf(backgroundId));
        Class<?> weatherClass = Class.forName("ca.d$d");
        Constructor<?> constructor = weatherClass.getConstructor(weatherType, List.class, int.class, int.class);
        // stringId resolves the name from weatherString, and falls back to R.string.weather_cloudy
        // when neither package has it; code 48, for example, gives weather_fog.
        int stringId = snapshot.stringId(weatherString(snapshot.weatherCode));
        return constructor.newInstance(weatherEnum, images, backgroundId, stringId);
    }

    /**
     * Prefers the application context of a supplied context, keeping the caller's context only if
     * that is null. With no supplied context, the lookup in context() is used, and it may throw or
     * return null.
     */
    private static Context chooseContext(Context fixedContext) throws Exception {
        if (fixedContext != null) {
            Context app = fixedContext.getApplicationContext();
            return app != null ? app : fixedContext;
        }
        return context();
    }

    /**
     * Close errors are swallowed so that a failing close inside a finally block cannot replace the
     * method's return value.
     */
    private static void close(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable ignored) {
            }
        }
    }

    // Obtains a context from the host app's running accessibility service instance.
    private static Context context() throws Exception {
        // A null static field k makes getClass throw NullPointerException, which applyInternal
        // catches before calling fail. A non-Context result becomes null, which Snapshot.read
        // turns into a null snapshot.
        Class<?> service = Class.forName("com.zentenix.notchscreenview.service.MyAccesibilityService");
        Field field = service.getDeclaredField("k");
        field.setAccessible(true);
        Object serviceInstance = field.get(null);
        Method method = serviceInstance.getClass().getDeclaredMethod("z");
        method.setAccessible(true);
        Object result = method.invoke(serviceInstance);
        return result instanceof Context ? (Context) result : null;
    }

    private static boolean empty(String value) {
        return TextUtils.isEmpty(value);
    }

    /**
     * Raw call on an arbitrary class; throws IllegalArgumentException when the name is not a
     * constant of type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        return Enum.valueOf((Class) type, name);
    }

    private static Object enumValue(String className, String name) throws Exception {
        return enumValue(Class.forName(className), name);
    }

    /**
     * Marks failure by setting f0 to true and posting SHOW to l. Errors are swallowed because fail
     * runs from catch blocks and must not throw itself.
     */
    private static void fail(Object viewModel) {
        try {
            setBoolean(viewModel, "f0", true);
            invokeLiveData(fieldValue(viewModel, "l"), "postValue", enumValue("aaaaaaaaaaaaaaaaaaaa.q$b", "SHOW"));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sees only fields declared by the object's own runtime class, not inherited ones, and throws
     * when the name is absent.
     */
    private static Object fieldValue(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * Unlike setBoolean, a missing or non-boolean field yields fallback instead of throwing.
     */
    private static boolean getBoolean(Object object, String name, boolean fallback) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.getBoolean(object);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * A missing column yields fallback. If the numeric read throws, the text is parsed with
     * parseTemperature, so a cell like "21℃" still reads as 21.0.
     */
    private static double getDouble(Cursor cursor, String column, double fallback) {
        int index = cursor.getColumnIndex(column);
        if (index < 0) {
            return fallback;
        }
        try {
            return cursor.getDouble(index);
        } catch (Throwable ignored) {
            return parseTemperature(cursor.getString(index), fallback);
        }
    }

    private static int getInt(Cursor cursor, String column, int fallback) {
        int index = cursor.getColumnIndex(column);
        if (index < 0) {
            return fallback;
        }
        try {
            return cursor.getInt(index);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Returns null both for a missing column and for a null cell, so callers test the result with
     * empty.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    /**
     * The callback may be any object exposing a public invoke(Object). Lookup or invocation errors
     * are swallowed, so a callback without that method is simply not notified.
     */
    private static void invokeBooleanCallback(Object callback, Boolean value) {
        if (callback == null) {
            return;
        }
        try {
            callback.getClass().getMethod("invoke", Object.class).invoke(callback, value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Same reflective invoke(Object) contract as invokeBooleanCallback, with a string argument.
     */
    private static void invokeCallback(Object callback, String value) {
        if (callback == null) {
            return;
        }
        try {
            callback.getClass().getMethod("invoke", Object.class).invoke(callback, value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * getMethod finds public methods, inherited ones included, that take exactly one Object
     * parameter; a null liveData throws NullPointerException to the caller.
     */
    private static void invokeLiveData(Object liveData, String method, Object value) throws Exception {
        Method target = liveData.getClass().getMethod(method, Object.class);
        target.invoke(liveData, value);
    }

    /**
     * Passes null as the receiver, so the named method must be static and declared on owner
     * itself.
     */
    private static void invokeStatic(Class<?> owner, String name, Class<?>[] types, Object[] args) throws Exception {
        Method method = owner.getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(null, args);
    }

    /**
     * Translates provider weather_type statuses into the codes that weatherEnum and weatherString
     * understand; unlisted statuses, negatives included, become 1. For example, status 7 gives 65,
     * which becomes HEAVY_RAIN and weather_rain; status 12 gives 66, which becomes RAIN_AND_SNOW.
     */
    private static int mapWeatherCode(int status) {
        if (status == 0) {
            return 0;
        }
        if (status == 1) {
            return 2;
        }
        if (status == 2 || status == 3 || status == 21) {
            return 3;
        }
        if (status == 4 || status == 5 || status == 22) {
            return 95;
        }
        if (status == 6 || status == 8 || status == 13 || status == 14 || status == 15) {
            return 63;
        }
        if (status == 7 || status == 18) {
            return 65;
        }
        if (status == 9 || status == 10 || status == 23 || status == 24 || status == 25) {
            return 71;
        }
        if (status == 11) {
            return 51;
        }
        if (status == 12) {
            return 66;
        }
        if (status == 16 || status == 17) {
            return 95;
        }
        if (status == 19 || status == 20) {
            return 48;
        }
        return 1;
    }

    /**
     * Turns ASCII commas, with or without a following space, into the full-width comma used for
     * joining names, then collapses doubled full-width commas: "A, B,,C" becomes "A，B，C". Null or
     * empty input gives an empty string.
     */
    private static String normalizeBelongings(String raw) {
        if (empty(raw)) {
            return "";
        }
        String value = raw.replace(", ", "，").replace(",", "，").trim();
        while (value.contains("，，")) {
            value = value.replace("，，", "，");
        }
        return value;
    }

    /**
     * Swaps a location label for the selected city's display name. If the provider has no usable
     * row, the name is empty, or anything throws, the original text is returned unchanged.
     */
    public static String overrideLocation(Context context, String original) {
        try {
            City city = readCity(context);
            if (city != null) {
                String value = city.displayName(readAutoDetect(context));
                if (!empty(value)) {
                    return value;
                }
            }
        } catch (Throwable ignored) {
        }
        return original;
    }

    /**
     * Cuts everything from the first ℃ or ° sign before parsing, so "-3°C" yields -3.0. A sign at
     * index 0 is not cut because the checks need an index above 0, and unparsable text returns
     * fallback.
     */
    private static double parseTemperature(String raw, double fallback) {
        if (empty(raw)) {
            return fallback;
        }
        try {
            String value = raw.trim();
            int celsius = value.indexOf('℃');
            if (celsius > 0) {
                value = value.substring(0, celsius);
            }
            int degree = value.indexOf('°');
            if (degree > 0) {
                value = value.substring(0, degree);
            }
            return Double.parseDouble(value.trim());
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static boolean readAutoDetect(Context context) {
        // Detailed location is always disabled.
        return false;
    }

    /**
     * Scans every row, skipping rows without a name or without both coordinates. A row whose flag
     * column is 1 is returned at once; otherwise the smallest position wins, and on equal
     * positions the earlier row is kept. Returns null when nothing is usable or the query throws.
     */
    private static City readCity(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SELECTED_CITY, null, null, null, null);
            if (cursor == null) {
                return null;
            }
            City selected = null;
            while (cursor.moveToNext()) {
                String name = getString(cursor, "name");
                if (empty(name)) {
                    continue;
                }
                double latitude = getDouble(cursor, "latitude", Double.NaN);
                // The longtitude column is tried first; longitude is read only when that gives
                // NaN, whether because the column is missing or because the value is unparsable.
                double longitude = getDouble(cursor, "longtitude", Double.NaN);
                if (Double.isNaN(longitude)) {
                    longitude = getDouble(cursor, "longitude", Double.NaN);
                }
                if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
                    continue;
                }
                // A missing position counts as 0, so such rows rank ahead of rows with positive
                // positions.
                int position = getInt(cursor, "position", 0);
                String belongings = normalizeBelongings(getString(cursor, "belongings"));
                // Builds the full label. With name "Town" and belongings "Town，County", the
                // belongings are used as they are; with belongings "County", the result is
                // "Town，County".
                String full = empty(belongings) ? name : (belongings.contains(name) ? belongings : name + "，" + belongings);
                String street = normalizeBelongings(getString(cursor, "street_name"));
                // A street name is prepended unless it is empty or already present, giving for
                // example "Main St，Town，County".
                String detail = empty(street) || full.contains(street) ? full : street + "，" + full;
                City city = new City(name, full, detail, latitude, longitude, position);
                if (getInt(cursor, "flag", 0) == 1) {
                    return city;
                }
                if (selected == null || city.position < selected.position) {
                    selected = city;
                }
            }
            return selected;
        } catch (Throwable ignored) {
            return null;
        } finally {
            close(cursor);
        }
    }

    /**
     * Mutates the existing list in place so its identity is kept; a non-List target, null
     * included, is left alone without error.
     */
    private static void replaceList(Object target, List<?> source) {
        if (target instanceof List) {
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) target;
            list.clear();
            list.addAll(source);
        }
    }

    /**
     * Throws when the field is missing, which lets applySnapshot's callers reach fail.
     */
    private static void setBoolean(Object object, String name, boolean value) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.setBoolean(object, value);
    }

    private static void setField(Object object, String name, Object value) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
    }

    /**
     * Coordinates are 0 when no city was found, and also when readCurrent replaced the city with a
     * name-only one. The object is stored in the static field p0, so it is shared across the whole
     * view model class.
     */
    private static void setStaticCity(Class<?> viewModelClass, Snapshot snapshot) throws Exception {
        Class<?> cityClass = Class.forName("com.zentenix.notchscreenview.Models.CityLocation");
        Constructor<?> constructor = cityClass.getConstructor(String.class, String.class, double.class, double.class, boolean.class);
        double latitude = snapshot.city != null ? snapshot.city.latitude : 0;
        double longitude = snapshot.city != null ? snapshot.city.longitude : 0;
        Object cityLocation = constructor.newInstance(snapshot.locationFull(), snapshot.locationFull(), latitude, longitude, Boolean.TRUE);
        Field field = viewModelClass.getDeclaredField("p0");
        field.setAccessible(true);
        field.set(null, cityLocation);
    }

    /**
     * On the object in static field a, calls z0 with the elapsed-realtime clock, i1 with
     * wall-clock milliseconds and x0 with false. Any missing member or thrown error is swallowed.
     */
    private static void updateWeatherTimestamps() {
        try {
            Class<?> cooks = Class.forName("aaaaaaaaaaaaa.vn");
            Field field = cooks.getDeclaredField("a");
            field.setAccessible(true);
            Object app = field.get(null);
            Method lastUpdate = cooks.getDeclaredMethod("z0", long.class);
            Method lastUpdated = cooks.getDeclaredMethod("i1", long.class);
            Method updated = cooks.getDeclaredMethod("x0", boolean.class);
            lastUpdate.setAccessible(true);
            lastUpdated.setAccessible(true);
            updated.setAccessible(true);
            lastUpdate.invoke(app, SystemClock.elapsedRealtime());
            lastUpdated.invoke(app, System.currentTimeMillis());
            updated.invoke(app, false);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Codes outside the listed groups fall back to CLOUDY. Only codes 0, 1 and 2 depend on day; 65
     * gives HEAVY_RAIN and 51 gives RAIN.
     */
    private static String weatherEnum(int type, boolean day) {
        if (type == 0) {
            return day ? "CLEAR" : "CLEAR_NIGHT";
        }
        if (type == 1 || type == 2) {
            return day ? "PARTLY_CLOUDY" : "PARTLY_CLOUDY_NIGHT";
        }
        if (type == 3) {
            return "CLOUDY";
        }
        if (type == 45 || type == 48) {
            return "FOG";
        }
        if (type == 51 || type == 53 || type == 55 || type == 61 || type == 63 || type == 65 || type == 80 || type == 81 || type == 82) {
            return type == 65 || type == 82 ? "HEAVY_RAIN" : "RAIN";
        }
        if (type == 71 || type == 73 || type == 75 || type == 77 || type == 85 || type == 86) {
            return type == 75 || type == 86 ? "HEAVY_SNOW" : "LIGHT_SNOW";
        }
        if (type == 66 || type == 67) {
            return "RAIN_AND_SNOW";
        }
        if (type == 95 || type == 96 || type == 99) {
            return "THUNDERSTORM";
        }
        return "CLOUDY";
    }

    /**
     * Unmatched codes, 53 and 55 among them, fall back to weather_rain; only 51 gets
     * weather_light_rain.
     */
    private static String weatherString(int type) {
        if (type == 0) {
            return "weather_clear";
        }
        if (type == 1 || type == 2 || type == 3) {
            return "weather_cloudy";
        }
        if (type == 45 || type == 48) {
            return "weather_fog";
        }
        if (type == 51) {
            return "weather_light_rain";
        }
        if (type == 61 || type == 63 || type == 65 || type == 80 || type == 81 || type == 82) {
            return "weather_rain";
        }
        if (type == 71 || type == 73 || type == 75 || type == 77 || type == 85 || type == 86) {
            return "weather_snow_showers";
        }
        if (type == 66 || type == 67) {
            return "weather_rain_and_snow";
        }
        if (type == 95 || type == 96 || type == 99) {
            return "weather_thunderstorm";
        }
        return "weather_rain";
    }

    /**
     * Mutable holder filled by read. The six lists are parallel, with index i of each describing
     * the same hour, and each complete pass of readHourly or fillHourly appends one entry to all
     * six.
     */
    static final class Snapshot {
        final Context context;
        final ArrayList<String> times = new ArrayList<>(24);
        final ArrayList<Double> temperatures = new ArrayList<>(24);
        final ArrayList<Integer> weatherCodes = new ArrayList<>(24);
        final ArrayList<Double> precipitation = new ArrayList<>(24);
        final ArrayList<Double> wind = new ArrayList<>(24);
        final ArrayList<Integer> dayFlags = new ArrayList<>(24);
        /**
         * Set by readCity and possibly replaced by readCurrent; when it is null, locationFull
         * returns the fixed fallback label.
         */
        City city;
        /**
         * Written by applySnapshot before locationFull is first used.
         */
        boolean detailedLocation;
        double temperature;
        int weatherCode;
        double windPower;
        /**
         * Two-digit defaults, kept unless the first hourly row has a positive sunrise earlier than
         * its sunset.
         */
        String sunriseHour = "06";
        String sunsetHour = "19";

        Snapshot(Context context) {
            this.context = context;
        }

        /**
         * Returns null for a null context, or when neither current-weather URI gives a row with a
         * temperature. Hourly rows are read after the current values because missing hourly cells
         * fall back to temperature, weatherCode and windPower.
         */
        static Snapshot read(Context context) {
            if (context == null) {
                return null;
            }
            Snapshot snapshot = new Snapshot(context);
            snapshot.city = readCity(context);
            if (!snapshot.readCurrent(WEATHER_DATA) && !snapshot.readCurrent(ACTUAL_WEATHER)) {
                return null;
            }
            snapshot.readHourly();
            snapshot.fillHourly();
            return snapshot;
        }

        /**
         * Tries two drawable names, each first in this package and then in the notchscreenview
         * package, before falling back to the bundled R drawable.
         */
        int classicBackgroundId() {
            int id = resourceId("drawable", "bg_cook_style_preview_classic");
            if (id == 0) {
                id = resourceId("drawable", "weather_preview_notch_background");
            }
            return id != 0 ? id : R.drawable.weather_preview_notch_background;
        }

        /**
         * Pads the lists to 24 entries from the current values, continuing the hours after those
         * already present. At 14:00 with 5 hourly rows, the padding covers hours 19 through 13,
         * wrapping at midnight. Day flags here use the fixed 6 to 18 window, not sunrise and
         * sunset.
         */
        private void fillHourly() {
            int start = currentHour();
            while (times.size() < 24) {
                int hour = (start + times.size()) % 24;
                times.add(buildTime(hour));
                temperatures.add(temperature);
                precipitation.add(0d);
                wind.add(windPower);
                weatherCodes.add(weatherCode);
                dayFlags.add(hour >= 6 && hour < 19 ? 1 : 0);
            }
        }

        /**
         * Combines today's date with the given hour in yyyy-MM-dd'T'HH:00 form, using Locale.US so
         * the digits are ASCII.
         */
        private String buildTime(int hour) {
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            return String.format(Locale.US, "%sT%02d:00", day, hour);
        }

        private int currentHour() {
            return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        }

        /**
         * Keeps the time-of-day part of a millisecond value and converts it to an hour. Negative
         * values wrap: -3_600_000 gives 23, and 90_000_000 gives 1.
         */
        private int hourFromMillis(double value) {
            long day = (long) value % 86_400_000L;
            if (day < 0) {
                day += 86_400_000L;
            }
            return (int) ((day / 3_600_000L) % 24L);
        }

        /**
         * Same wrap as hourFromMillis, but returns milliseconds into the day, for comparing a
         * row's time with sunrise and sunset.
         */
        private double positiveDayMillis(double value) {
            long day = (long) value % 86_400_000L;
            return day < 0 ? day + 86_400_000L : day;
        }

        /**
         * Converts a stored instant to local wall-clock milliseconds by adding the default zone's
         * offset at that instant, for example plus 28_800_000 in a zone eight hours ahead of UTC.
         * A missing column returns fallback without shifting it.
         */
        private double localMillis(Cursor cursor, String column, double fallback) {
            if (cursor.getColumnIndex(column) < 0) {
                return fallback;
            }
            double value = getDouble(cursor, column, fallback);
            return value + TimeZone.getDefault().getOffset((long) value);
        }

        /**
         * Day runs from 06:00 up to but not including 19:00, the same window fillHourly uses.
         */
        boolean isDayNow() {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            return hour >= 6 && hour < 19;
        }

        String locationFull() {
            if (city == null) {
                return "当前位置";
            }
            String value = city.displayName(detailedLocation);
            return empty(value) ? "当前位置" : value;
        }

        /**
         * Returns false when the query is null, has no first row, lacks a parsable temperature or
         * throws. The temperature text is parsed first, with the numeric read as fallback, so both
         * "21℃" and 21.0 work.
         */
        private boolean readCurrent(Uri uri) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    return false;
                }
                temperature = parseTemperature(getString(cursor, "temperature"), getDouble(cursor, "temperature", Double.NaN));
                if (Double.isNaN(temperature)) {
                    return false;
                }
                // A missing weather_type defaults to status 1, which mapWeatherCode turns into 2.
                weatherCode = mapWeatherCode(getInt(cursor, "weather_type", 1));
                windPower = getDouble(cursor, "wind_power", 0d);
                String cityName = getString(cursor, "city_name");
                // A provider city_name that differs from the selected city's name replaces the
                // city with one that has zero coordinates and an empty detailed name.
                if (!empty(cityName) && (city == null || !cityName.equals(city.name))) {
                    city = new City(cityName, cityName, "", 0, 0, 0);
                }
                return true;
            } catch (Throwable ignored) {
                return false;
            } finally {
                close(cursor);
            }
        }

        /**
         * Reads at most 24 rows. An error stops reading but keeps the entries already appended,
         * and fillHourly pads the rest afterwards.
         */
        private void readHourly() {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(HOURLY_DATA, null, null, null, null);
                if (cursor == null) {
                    return;
                }
                for (int i = 0; i < 24 && cursor.moveToNext(); i++) {
                    // Without date_time, the i-th row is placed i hours after the current hour.
                    double dateTime = localMillis(cursor, "date_time", (double) (currentHour() + i) * 3_600_000d);
                    // Fallbacks are 6 hours and 19 hours in milliseconds, matching the default
                    // hour strings.
                    double sunrise = localMillis(cursor, "sunrise", 21_600_000d);
                    double sunset = localMillis(cursor, "sunset", 68_400_000d);
                    // Only the first row sets the sunrise and sunset hours, and only when they are
                    // positive and in order.
                    if (i == 0 && sunrise > 0 && sunset > sunrise) {
                        sunriseHour = hourString(sunrise);
                        sunsetHour = hourString(sunset);
                    }
                    times.add(buildTime(hourFromMillis(dateTime)));
                    temperatures.add(getDouble(cursor, "temperature", temperature));
                    precipitation.add(0d);
                    wind.add(windPower);
                    // A missing weather_type column keeps the current mapped code instead of
                    // mapping a default status.
                    weatherCodes.add(cursor.getColumnIndex("weather_type") < 0 ? weatherCode : mapWeatherCode(getInt(cursor, "weather_type", weatherCode)));
                    double dayOffset = positiveDayMillis(dateTime);
                    // The day flag compares time of day only, with inclusive bounds: a row at
                    // 12:00 local with sunrise at 05:30 and sunset at 19:10 gets 1.
                    dayFlags.add(dayOffset >= positiveDayMillis(sunrise) && dayOffset <= positiveDayMillis(sunset) ? 1 : 0);
                }
            } catch (Throwable ignored) {
            } finally {
                close(cursor);
            }
        }

        private String hourString(double value) {
            return String.format(Locale.US, "%02d", hourFromMillis(value));
        }

        /**
         * Looks in this app's package first and then in com.zentenix.notchscreenview; 0 means
         * neither package has the resource.
         */
        int resourceId(String type, String name) {
            Resources resources = context.getResources();
            int id = resources.getIdentifier(name, type, context.getPackageName());
            if (id == 0) {
                id = resources.getIdentifier(name, type, "com.zentenix.notchscreenview");
            }
            return id;
        }

        /**
         * Falls back to R.string.weather_cloudy, so the constructor in buildWeather always gets a
         * resolved id.
         */
        int stringId(String name) {
            int id = resourceId("string", name);
            return id != 0 ? id : R.string.weather_cloudy;
        }
    }

    /**
     * Row from the selected-city provider, or a name-only city built by readCurrent with zero
     * coordinates and zero position.
     */
    private static final class City {
        final String name;
        final String fullName;
        final String detailedName;
        final double latitude;
        final double longitude;
        final int position;

        City(String name, String fullName, String detailedName, double latitude, double longitude, int position) {
            this.name = name;
            this.fullName = fullName;
            this.detailedName = detailedName;
            this.latitude = latitude;
            this.longitude = longitude;
            this.position = position;
        }

        /**
         * Returns the short name when it is non-empty and fullName otherwise, so overrideLocation
         * and locationFull normally show the short name.
         */
        String displayName(boolean detailed) {
            if (!empty(name)) {
                return name;
            }
            return fullName;
        }
    }
}
