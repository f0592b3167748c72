/*
 * Fetches current and hourly weather from Open-Meteo for the device location, a saved location or
 * a chosen city, names the place through BigDataCloud reverse geocoding, and pushes the result
 * into a host view model by reflection, reporting to a reflectively invoked callback. Each public
 * entry point starts an Operation through beginOperation, which supersedes every other in-flight
 * operation. Location lookups run on the main thread; fetch does the HTTP work and snapshot
 * building on one network thread, then posts applyCurrentSnapshot back to the main thread. Each
 * stage rechecks under OPERATION_LOCK that its operation is still newest before writing state, and
 * cancels it otherwise.
 */
package cook.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GenericWeatherPatch {
    /**
     * SharedPreferences file holding the last used location; latitude and longitude are stored as
     * Double.toString text, and the location and address keys hold the place names that belong to
     * those coordinates.
     */
    private static final String PREFS = "cook_generic_weather";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_ADDRESS = "address";
    /**
     * Sentinel coordinate outside both ranges checked by valid, so any pair containing it is
     * rejected; it is also the value reported to location callbacks on failure.
     */
    private static final double INVALID = 200.0D;
    /**
     * Two hours, 7,200,000 ms: a last-known fix at most this old is used without asking for a new
     * one.
     */
    private static final long FRESH_LOCATION_MS = 2L * 60L * 60L * 1000L;
    /**
     * How long requestOneLocation waits for a new fix before falling back to the stale cached one.
     */
    private static final long LOCATION_TIMEOUT_MS = 12_000L;
    /**
     * Applied to both connect and read in readJson, so one request can take up to about twice this
     * before failing.
     */
    private static final int NETWORK_TIMEOUT_MS = 8_000;
    /**
     * One worker thread, so fetches run strictly one at a time in submission order and a newer
     * request queues behind any running one.
     */
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor();
    /**
     * Main-thread handler used for location requests, callback delivery and applying snapshots, so
     * those steps never run concurrently with each other.
     */
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Source of increasing operation ids; incrementAndGet makes the first id 1.
     */
    private static final AtomicLong REQUEST_SERIAL = new AtomicLong();
    /**
     * Id of the newest operation started in any domain; an operation counts as current only while
     * this still equals its id, so starting any request demotes all others.
     */
    private static final AtomicLong WEATHER_AUTHORITY_GENERATION = new AtomicLong();
    /**
     * Guards ACTIVE_OPERATIONS and every preference write that must only happen for the current
     * operation.
     */
    private static final Object OPERATION_LOCK = new Object();
    /**
     * Identity key under which requestLocation operations are tracked, separate from the weather
     * domains.
     */
    private static final Object LOCATION_DOMAIN = new Object();
    /**
     * Maps a domain object, compared by reference, to its active operation; beginOperation clears
     * it before each insert, so it never holds more than one entry.
     */
    private static final IdentityHashMap<Object, Operation> ACTIVE_OPERATIONS = new IdentityHashMap<>();
    /**
     * Callback kinds decide what value finish and cancel report: a Boolean, a String status, or
     * coordinates with a validity flag.
     */
    private static final int CALLBACK_BOOLEAN = 1;
    private static final int CALLBACK_STRING = 2;
    private static final int CALLBACK_LOCATION = 3;
    /**
     * Lazily created ICU transliterators, one per direction, reused by transliterateChinese across
     * calls.
     */
    private static volatile Object simplifiedToTraditional;
    private static volatile Object traditionalToSimplified;

    private GenericWeatherPatch() {
    }

    /**
     * Place name, fuller address text and coordinates for one weather request; names are cleaned
     * on construction but coordinates are not checked here.
     */
    static final class CityData {
        final String name;
        final String fullName;
        final double latitude;
        final double longitude;

        CityData(String name, String fullName, double latitude, double longitude) {
            this.name = clean(name);
            this.fullName = clean(fullName);
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * One request with its callback; the finished flag lets the callback fire at most once,
     * whichever of finish or cancel comes first.
     */
    static final class Operation {
        final long id;
        final Object callback;
        final int callbackType;
        final AtomicBoolean finished = new AtomicBoolean(false);

        Operation(long id, Object callback, int callbackType) {
            this.id = id;
            this.callback = callback;
            this.callbackType = callbackType;
        }

        boolean isFinished() {
            return finished.get();
        }

        /**
         * Reports the neutral result for the callback kind: false, the text Cancelled, or invalid
         * coordinates through finish(null).
         */
        void cancel() {
            if (callbackType == CALLBACK_BOOLEAN) {
                finish(Boolean.FALSE);
            } else if (callbackType == CALLBACK_STRING) {
                finish("Cancelled");
            } else {
                finish(null);
            }
        }

        void finish(Object value) {
            // Only the first finish or cancel gets past this, so late results from superseded
            // stages are dropped.
            if (!finished.compareAndSet(false, true)) {
                return;
            }

            if (callbackType == CALLBACK_LOCATION) {
                Location location = value instanceof Location ? (Location) value : null;
                // A location callback always receives three arguments; failures report 200.0,
                // 200.0 and false.
                if (location != null && valid(location.getLatitude(), location.getLongitude())) {
                    invokeLocation(callback, location.getLatitude(), location.getLongitude(), true);
                } else {
                    invokeLocation(callback, INVALID, INVALID, false);
                }
            } else if (callbackType == CALLBACK_BOOLEAN) {
                // Values of the wrong type are replaced by the failure value rather than passed
                // through.
                invokeOne(callback, value instanceof Boolean ? value : Boolean.FALSE);
            } else {
                invokeOne(callback, value instanceof String ? value : "Cancelled");
            }
        }
    }

    /**
     * Weather for the device's current location only; without permission or a fix the callback
     * gets false, since no saved fallback is allowed on this path.
     */
    public static void applyBooleanCurrent(Object viewModel, Object callback, Context context) {
        Object domain = operationDomain(viewModel, callback);
        Operation operation = beginWeatherOperation(domain, callback, CALLBACK_BOOLEAN);
        Context app = resolveContext(context);
        if (app == null || viewModel == null) {
            finishCurrent(domain, operation, Boolean.FALSE);
            return;
        }

        startCurrent(viewModel, app, false, domain, operation);
    }

    /**
     * Uses the current location when the view model's boolean field w is true or unreadable, with
     * saved coordinates as fallback; otherwise it uses the selected city.
     */
    public static void applyBooleanSaved(Object viewModel, Object callback, Context context) {
        Object domain = operationDomain(viewModel, callback);
        Operation operation = beginWeatherOperation(domain, callback, CALLBACK_BOOLEAN);
        Context app = resolveContext(context);
        if (app == null || viewModel == null) {
            finishCurrent(domain, operation, Boolean.FALSE);
            return;
        }

        if (readBooleanField(viewModel, "w", true)) {
            startCurrent(viewModel, app, true, domain, operation);
        } else {
            applyBooleanCityInternal(viewModel, app, null, domain, operation);
        }
    }

    /**
     * Weather for the given city item, or the one read from the view model when city is null; if
     * no valid coordinates can be read it falls back to the current location and then to saved
     * data.
     */
    public static void applyBooleanCity(Object viewModel, Object callback, Context context, Object city) {
        Object domain = operationDomain(viewModel, callback);
        Operation operation = beginWeatherOperation(domain, callback, CALLBACK_BOOLEAN);
        Context app = resolveContext(context);
        if (app == null || viewModel == null) {
            finishCurrent(domain, operation, Boolean.FALSE);
            return;
        }

        applyBooleanCityInternal(viewModel, app, city, domain, operation);
    }

    /**
     * Shared tail of the city paths; the operation may already be superseded when this runs, so it
     * checks first.
     */
    private static void applyBooleanCityInternal(Object viewModel, Context app, Object city, Object domain,
            Operation operation) {
        if (!isCurrent(domain, operation)) {
            operation.cancel();
            return;
        }

        // readCity returns null on any reflection failure, which sends control to the location
        // path below.
        CityData selected = readCity(viewModel, city);
        if (selected != null && valid(selected.latitude, selected.longitude)) {
            fetch(viewModel, app, selected, domain, operation);
        } else {
            startCurrent(viewModel, app, true, domain, operation);
        }
    }

    /**
     * Weather for explicit coordinates with a String callback; it reports Failed Location when no
     * application context is found, the view model is null or the coordinates are out of range.
     */
    public static void applyStringCoordinates(Object viewModel, double latitude, double longitude, Object callback) {
        Object domain = operationDomain(viewModel, callback);
        Operation operation = beginWeatherOperation(domain, callback, CALLBACK_STRING);
        // No context is passed here, so resolveContext falls back to the running application.
        Context app = resolveContext(null);
        if (app == null || viewModel == null || !valid(latitude, longitude)) {
            finishCurrent(domain, operation, "Failed Location");
            return;
        }

        // Uses the same fixed name that currentLocationText returns for simplified Chinese;
        // reverseGeocode replaces it when the lookup finds names.
        fetch(viewModel, app,
                new CityData("\u5f53\u524d\u4f4d\u7f6e", "\u5f53\u524d\u4f4d\u7f6e", latitude, longitude), domain,
                operation);
    }

    /**
     * Gets one device location for a three-argument callback, saves it as the stored coordinates
     * while still current, and reports it; any failure reports invalid coordinates. Starting it
     * supersedes any running weather request too.
     */
    public static void requestLocation(Context context, Object callback) {
        Operation operation = beginLocationOperation(callback);
        Context app = resolveContext(context);
        if (app == null || !hasLocationPermission(app)) {
            finishCurrent(LOCATION_DOMAIN, operation, null);
            return;
        }

        requestOneLocation(app, new LocationResult() {
            @Override
            public void complete(Location location) {
                if (!isCurrent(LOCATION_DOMAIN, operation)) {
                    operation.cancel();
                    return;
                }
                if (location == null || !valid(location.getLatitude(), location.getLongitude())) {
                    finishCurrent(LOCATION_DOMAIN, operation, null);
                    return;
                }

                // Saves only while the operation is current; this also clears the stored names,
                // which described the previous coordinates.
                persistCoordinatesIfCurrent(app, location.getLatitude(), location.getLongitude(), LOCATION_DOMAIN,
                        operation);
                finishCurrent(LOCATION_DOMAIN, operation, location);
            }
        });
    }

    /**
     * Looks up the device location and fetches weather for it. With allowSavedFallback, a missing
     * permission or failed fix falls back to the saved coordinates from readSaved; otherwise both
     * cases report false.
     */
    private static void startCurrent(Object viewModel, Context app, boolean allowSavedFallback, Object domain,
            Operation operation) {
        if (!isCurrent(domain, operation)) {
            operation.cancel();
            return;
        }
        // Without fine or coarse permission no lookup is attempted.
        if (!hasLocationPermission(app)) {
            if (allowSavedFallback) {
                CityData saved = fallbackCity(viewModel, app, domain, operation);
                if (saved != null) {
                    fetch(viewModel, app, saved, domain, operation);
                    return;
                }
            }
            finishCurrent(domain, operation, Boolean.FALSE);
            return;
        }

        requestOneLocation(app, new LocationResult() {
            @Override
            public void complete(Location location) {
                if (!isCurrent(domain, operation)) {
                    operation.cancel();
                    return;
                }
                if (location != null && valid(location.getLatitude(), location.getLongitude())) {
                    CityData data = new CityData("\u5f53\u524d\u4f4d\u7f6e", "\u5f53\u524d\u4f4d\u7f6e",
                            location.getLatitude(), location.getLongitude());
                    // Stores the new coordinates before the fetch, so saved data points at this
                    // fix even if the network request later fails.
                    persistCoordinatesIfCurrent(app, data.latitude, data.longitude, domain, operation);
                    fetch(viewModel, app, data, domain, operation);
                    return;
                }

                if (allowSavedFallback) {
                    CityData saved = fallbackCity(viewModel, app, domain, operation);
                    if (saved != null) {
                        fetch(viewModel, app, saved, domain, operation);
                        return;
                    }
                }
                finishCurrent(domain, operation, Boolean.FALSE);
            }
        });
    }

    private static CityData fallbackCity(Object viewModel, Context app, Object domain, Operation operation) {
        return readSaved(app, domain, operation);
    }

    /**
     * Returns the saved location as CityData, or null when none is usable. Missing or unparsable
     * coordinates give null, since the 200.0 defaults fail valid and a parse error is caught.
     * Saved names are kept only when both the name and address contain Han characters; otherwise
     * the names are cleared and the current-location text is used, provided the operation is still
     * current.
     */
    private static CityData readSaved(Context context, Object domain, Operation operation) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String latitudeText = prefs.getString(KEY_LATITUDE, "200.0");
            String longitudeText = prefs.getString(KEY_LONGITUDE, "200.0");
            double latitude = Double.parseDouble(latitudeText);
            double longitude = Double.parseDouble(longitudeText);
            if (!valid(latitude, longitude)) {
                return null;
            }

            String rawName = prefs.getString(KEY_LOCATION, currentLocationText());
            String rawAddress = prefs.getString(KEY_ADDRESS, rawName);
            // Matches the exact stored text of one fixed coordinate pair together with a name or
            // address containing one fixed two-character string; that entry is wiped from the
            // preferences entirely instead of being used.
            boolean lockedDefaultCity = "34.341574".equals(latitudeText)
                    && "108.93977".equals(longitudeText)
                    && ((rawName != null && rawName.contains("\u897f\u5b89"))
                    || (rawAddress != null && rawAddress.contains("\u897f\u5b89")));
            if (lockedDefaultCity) {
                clearSavedIfCurrent(prefs, true, domain, operation);
                return null;
            }

            String name = sanitizeExternalCityName(rawName);
            String address = sanitizeExternalCityName(rawAddress);
            // Both raw texts must contain Han characters; an empty sanitized name becomes the
            // current-location text and an empty address reuses the name.
            if (containsHan(rawName) && containsHan(rawAddress)) {
                return new CityData(empty(name) ? currentLocationText() : name,
                        empty(address) ? name : address, latitude, longitude);
            }

            // Names without Han text are removed from storage while the coordinates stay; a
            // superseded operation is cancelled here and gets no data.
            if (!clearSavedIfCurrent(prefs, false, domain, operation)) {
                return null;
            }
            return new CityData(currentLocationText(), currentLocationText(), latitude, longitude);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Runs on the main thread after fetch. Under the lock it rechecks that this operation is still
     * active and newest, applies the weather to the view model and saves the city, so
     * beginOperation cannot start a newer request between those writes. Failures in either step
     * report false or Failed Apply; the callback fires after the lock is released.
     */
    static void applyCurrentSnapshot(Object viewModel, Context app, CityData snapshot, Object weatherSnapshot,
            Object domain, Operation operation) {
        Object result;
        synchronized (OPERATION_LOCK) {
            Operation active = ACTIVE_OPERATIONS.get(domain);
            if (active != operation || active.id != operation.id
                    || WEATHER_AUTHORITY_GENERATION.get() != operation.id) {
                operation.cancel();
                return;
            }
            try {
                applySnapshot(viewModel, weatherSnapshot);
                persist(app, snapshot);
                result = operation.callbackType == CALLBACK_BOOLEAN ? Boolean.TRUE : "Success";
            } catch (Throwable ignored) {
                result = operation.callbackType == CALLBACK_BOOLEAN ? Boolean.FALSE : "Failed Apply";
            }
            // Removing the entry before reporting makes later currency checks for this domain
            // fail.
            ACTIVE_OPERATIONS.remove(domain);
        }
        operation.finish(result);
    }

    /**
     * Performs a GET and parses the whole body as one JSON object. Any non-2xx status throws, as
     * do timeouts and malformed JSON; the connection is disconnected in every case.
     */
    static JSONObject readJson(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(NETWORK_TIMEOUT_MS);
        connection.setReadTimeout(NETWORK_TIMEOUT_MS);
        connection.setUseCaches(false);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Accept-Language", preferredAcceptLanguage());

        try {
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IllegalStateException("HTTP " + status);
            }
            InputStream input = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            String line;
            // Lines are joined without separators, which JSON parsing tolerates since line breaks
            // only separate tokens.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            return new JSONObject(builder.toString());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Requests current conditions, hourly series and sunrise and sunset in the location's own time
     * zone; two forecast days leave room for a 24-hour window that starts at the current hour.
     */
    static String weatherUrl(double latitude, double longitude) {
        return "https://api.open-meteo.com/v1/forecast?latitude=" + format(latitude)
                + "&longitude=" + format(longitude)
                + "&current=temperature_2m,weather_code,wind_speed_10m,is_day"
                + "&hourly=temperature_2m,precipitation_probability,weather_code,wind_speed_10m,is_day"
                + "&daily=sunrise,sunset&timezone=auto&forecast_days=2";
    }

    /**
     * Builds a Snapshot instance, created by class name, from a forecast response. The current
     * block and the hourly time, temperature and weather code arrays are required, and their
     * absence throws; the precipitation, wind and day-flag series default per entry to 0.0, 0.0
     * and 1. Up to 24 hourly entries are copied starting at the hour matching the current time.
     */
    static Object buildSnapshot(Context app, CityData city, JSONObject response) throws Exception {
        Class<?> snapshotType = Class.forName("cook.weather.XiaomiProviderWeatherPatch$Snapshot");
        Constructor<?> snapshotConstructor = snapshotType.getDeclaredConstructor(Context.class);
        snapshotConstructor.setAccessible(true);
        Object snapshot = snapshotConstructor.newInstance(app);

        JSONObject current = response.getJSONObject("current");
        setField(snapshot, "temperature", current.optDouble("temperature_2m", 0.0D));
        setField(snapshot, "weatherCode", current.optInt("weather_code", 0));
        setField(snapshot, "windPower", current.optDouble("wind_speed_10m", 0.0D));

        JSONObject hourly = response.getJSONObject("hourly");
        JSONArray times = hourly.getJSONArray("time");
        JSONArray temperatures = hourly.getJSONArray("temperature_2m");
        JSONArray weatherCodes = hourly.getJSONArray("weather_code");
        JSONArray rain = hourly.optJSONArray("precipitation_probability");
        JSONArray wind = hourly.optJSONArray("wind_speed_10m");
        JSONArray isDay = hourly.optJSONArray("is_day");

        int first = findHour(times, current.optString("time", ""));
        // The Snapshot's list fields are filled in place, so its constructor must have created
        // them; a null list fails with an exception.
        ArrayList<Object> outputTimes = listField(snapshot, "times");
        ArrayList<Object> outputTemperatures = listField(snapshot, "temperatures");
        ArrayList<Object> outputWeatherCodes = listField(snapshot, "weatherCodes");
        ArrayList<Object> outputRain = listField(snapshot, "precipitation");
        ArrayList<Object> outputWind = listField(snapshot, "wind");
        ArrayList<Object> outputIsDay = listField(snapshot, "dayFlags");
        // Example: with 48 hourly times and the current hour at index 30, size is min(24, 18) = 18
        // entries.
        int size = Math.min(24, times.length() - first);
        for (int index = 0; index < size; index++) {
            int source = first + index;
            outputTimes.add(times.optString(source, ""));
            outputTemperatures.add(temperatures.optDouble(source, 0.0D));
            outputWeatherCodes.add(weatherCodes.optInt(source, 0));
            outputRain.add(rain == null ? 0.0D : rain.optDouble(source, 0.0D));
            outputWind.add(wind == null ? 0.0D : wind.optDouble(source, 0.0D));
            outputIsDay.add(isDay == null ? 1 : isDay.optInt(source, 1));
        }

        JSONObject daily = response.optJSONObject("daily");
        if (daily != null) {
            JSONArray sunrises = daily.optJSONArray("sunrise");
            JSONArray sunsets = daily.optJSONArray("sunset");
            // Only the first day's sunrise and sunset are used, as two-digit hours; missing values
            // fall back to 06 and 19, while a missing daily block leaves the fields as
            // constructed.
            setField(snapshot, "sunriseHour", hourPart(sunrises == null ? "" : sunrises.optString(0, ""), "06"));
            setField(snapshot, "sunsetHour", hourPart(sunsets == null ? "" : sunsets.optString(0, ""), "19"));
        }

        // The full name fills both the second and third string parameters, and the trailing int is
        // always 0.
        Class<?> cityType = Class.forName("cook.weather.XiaomiProviderWeatherPatch$City");
        Constructor<?> cityConstructor = cityType.getDeclaredConstructor(String.class, String.class, String.class,
                double.class, double.class, int.class);
        cityConstructor.setAccessible(true);
        Object weatherCity = cityConstructor.newInstance(city.name, city.fullName, city.fullName, city.latitude,
                city.longitude, 0);
        setField(snapshot, "city", weatherCity);
        setField(snapshot, "detailedLocation", true);
        return snapshot;
    }


    /**
     * Keeps the coordinates but passes both names through sanitizeExternalCityName, so a failed
     * geocode never leaves non-Han text; a null input gives the current-location text and the
     * invalid sentinel coordinates.
     */
    private static CityData safeFallback(CityData live) {
        String name = sanitizeExternalCityName(live == null ? null : live.name);
        String fullName = sanitizeExternalCityName(live == null ? null : live.fullName);
        return new CityData(name, empty(fullName) ? name : fullName,
                live == null ? INVALID : live.latitude,
                live == null ? INVALID : live.longitude);
    }

    /**
     * Names the coordinates through a BigDataCloud lookup in the preferred Chinese variant.
     * Candidates are gathered in order: locality, the administrative entries, then city, principal
     * subdivision and country, each localized and deduplicated; entries without Han characters
     * drop out. The first candidate becomes the display name and all of them, joined, the full
     * name. Any failure keeps the input coordinates with sanitized names.
     */
    static CityData reverseGeocode(CityData location) {
        try {
            boolean traditional = isTraditionalChinese();
            String address = "https://api.bigdatacloud.net/data/reverse-geocode-client"
                    + "?latitude=" + format(location.latitude)
                    + "&longitude=" + format(location.longitude)
                    + "&localityLanguage=" + URLEncoder.encode(preferredLanguageTag(), "UTF-8");
            JSONObject object = readJson(address);
            ArrayList<String> names = new ArrayList<>();

            addChineseCandidate(names, object.optString("locality", ""), traditional);
            addAdministrativeCandidates(names, object, traditional);
            String city = localizedChinese(object.optString("city", ""), traditional);
            String subdivision = localizedChinese(object.optString("principalSubdivision", ""), traditional);
            String country = localizedChinese(object.optString("countryName", ""), traditional);
            addIfMissing(names, city);
            addIfMissing(names, subdivision);
            addIfMissing(names, country);

            String display = names.isEmpty() ? currentLocationText() : names.get(0);
            String full = joinUnique(names.toArray(new String[0]));
            return new CityData(display, empty(full) ? display : full,
                    location.latitude, location.longitude);
        } catch (Throwable ignored) {
            return safeFallback(location);
        }
    }

    /**
     * Administrative entries are read from last to first, adding each entry's name and then its
     * description.
     */
    private static void addAdministrativeCandidates(ArrayList<String> out, JSONObject object, boolean traditional) {
        JSONObject localityInfo = object.optJSONObject("localityInfo");
        JSONArray administrative = localityInfo == null ? null : localityInfo.optJSONArray("administrative");
        if (administrative == null) {
            return;
        }
        for (int index = administrative.length() - 1; index >= 0; index--) {
            JSONObject item = administrative.optJSONObject(index);
            if (item == null) {
                continue;
            }
            addChineseCandidate(out, item.optString("name", ""), traditional);
            addChineseCandidate(out, item.optString("description", ""), traditional);
        }
    }

    private static void addChineseCandidate(ArrayList<String> out, String value, boolean traditional) {
        addIfMissing(out, localizedChinese(value, traditional));
    }

    /**
     * Skips empty values and exact duplicates, keeping first-seen order.
     */
    private static void addIfMissing(ArrayList<String> out, String value) {
        if (!empty(value) && !out.contains(value)) {
            out.add(value);
        }
    }

    /**
     * Returns a localized Han-only name, or the current-location text when nothing usable remains.
     */
    public static String sanitizeExternalCityName(String value) {
        String safe = localizedChinese(value, isTraditionalChinese());
        return empty(safe) ? currentLocationText() : safe;
    }

    /**
     * Joins all localized names from a search result's address getters, in getter order from
     * neighbourhood to country.
     */
    public static String sanitizeSearchAddress(Object item) {
        ArrayList<String> names = addressCandidates(item, isTraditionalChinese());
        return names.isEmpty() ? currentLocationText() : joinUnique(names.toArray(new String[0]));
    }

    /**
     * The raw name is appended after the address candidates, so it is chosen only when none of the
     * getters yields a Han name.
     */
    public static String sanitizeSearchDisplayName(String rawName, Object item) {
        boolean traditional = isTraditionalChinese();
        ArrayList<String> names = addressCandidates(item, traditional);
        addIfMissing(names, localizedChinese(rawName, traditional));
        return names.isEmpty() ? currentLocationText() : names.get(0);
    }

    /**
     * Calls the public getters by name; a missing getter or failed call is skipped, and a null
     * result becomes the text null, which localizedChinese turns into an empty string and so
     * drops.
     */
    private static ArrayList<String> addressCandidates(Object item, boolean traditional) {
        ArrayList<String> names = new ArrayList<>();
        if (item == null) {
            return names;
        }
        String[] methods = {"getNeighbourhood", "getSuburb", "getCounty", "getCity", "getState", "getCountry"};
        for (String method : methods) {
            try {
                addChineseCandidate(names, String.valueOf(invokeNoArg(item, method)), traditional);
            } catch (Throwable ignored) {
                // Try the next public getter.
            }
        }
        return names;
    }

    /**
     * Clears saved data only when the operation is still current, under the same lock
     * beginOperation uses, so a superseded request cannot erase what a newer one stored. hardReset
     * wipes the whole preferences file; otherwise only the names are removed. Returns false after
     * cancelling the operation.
     */
    private static boolean clearSavedIfCurrent(SharedPreferences prefs, boolean hardReset, Object domain,
            Operation operation) {
        synchronized (OPERATION_LOCK) {
            if (!isCurrentLocked(domain, operation)) {
                operation.cancel();
                return false;
            }
            SharedPreferences.Editor editor = prefs.edit();
            if (hardReset) {
                editor.clear();
            } else {
                editor.remove(KEY_LOCATION).remove(KEY_ADDRESS);
            }
            editor.apply();
            return true;
        }
    }

    /**
     * Writes coordinates under the lock only while the operation is current; the cancel runs
     * outside the lock and only posts the callback to the main thread.
     */
    private static void persistCoordinatesIfCurrent(Context context, double latitude, double longitude, Object domain,
            Operation operation) {
        boolean current;
        synchronized (OPERATION_LOCK) {
            current = isCurrentLocked(domain, operation);
            if (current) {
                persistCoordinates(context, latitude, longitude);
            }
        }
        if (!current) {
            operation.cancel();
        }
    }

    /**
     * Stores new coordinates and drops the saved name and address, which would otherwise describe
     * the previous place; invalid coordinates leave storage unchanged.
     */
    private static void persistCoordinates(Context context, double latitude, double longitude) {
        if (!valid(latitude, longitude)) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_LATITUDE, Double.toString(latitude))
                .putString(KEY_LONGITUDE, Double.toString(longitude))
                .remove(KEY_LOCATION)
                .remove(KEY_ADDRESS)
                .apply();
    }

    /**
     * Stores coordinates and both names together after a successful apply, so readSaved later
     * returns them as one consistent set.
     */
    private static void persist(Context context, CityData city) {
        if (!valid(city.latitude, city.longitude)) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_LATITUDE, Double.toString(city.latitude))
                .putString(KEY_LONGITUDE, Double.toString(city.longitude))
                .putString(KEY_LOCATION, city.name)
                .putString(KEY_ADDRESS, city.fullName)
                .apply();
    }

    /**
     * Receives the outcome of requestOneLocation; the location may be null or stale.
     */
    interface LocationResult {
        void complete(Location location);
    }

    /**
     * Gets one location on the main thread and completes sink at most once. A last-known fix no
     * older than two hours is used at once; otherwise single updates are requested from the
     * enabled network and GPS providers, the first fix wins, and after twelve seconds the stale
     * cached fix, possibly null, is reported instead. With no provider enabled the cached fix is
     * reported immediately.
     */
    private static void requestOneLocation(Context app, LocationResult sink) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
                if (manager == null) {
                    sink.complete(null);
                    return;
                }

                String[] providers = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER,
                        LocationManager.PASSIVE_PROVIDER};
                Location cached = null;
                for (String provider : providers) {
                    try {
                        // Each provider is queried separately, so an exception from one only skips
                        // that provider.
                        cached = better(cached, manager.getLastKnownLocation(provider));
                    } catch (Throwable ignored) {
                        // A provider may be unavailable while others are usable.
                    }
                }
                if (cached != null && System.currentTimeMillis() - cached.getTime() <= FRESH_LOCATION_MS) {
                    sink.complete(cached);
                    return;
                }

                // Shared by the listener and the timeout so only one of them completes the sink
                // and removes the listener.
                final AtomicBoolean done = new AtomicBoolean(false);
                final Location staleFallback = cached;
                final LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // Null fixes are ignored and the wait goes on.
                        if (location == null || !done.compareAndSet(false, true)) {
                            return;
                        }
                        try {
                            manager.removeUpdates(this);
                        } catch (Throwable ignored) {
                        }
                        sink.complete(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };

                boolean requested = false;
                // The passive provider is only read from the cache above; it is not asked for an
                // update.
                String[] activeProviders = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
                for (String provider : activeProviders) {
                    try {
                        if (manager.isProviderEnabled(provider)) {
                            // The same listener is registered with both providers; whichever
                            // reports first wins.
                            manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
                            requested = true;
                        }
                    } catch (Throwable ignored) {
                    }
                }
                if (!requested) {
                    sink.complete(cached);
                    return;
                }

                // Timeout path: reports the stale cached fix captured before the request, which is
                // null only when no provider had one.
                MAIN.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!done.compareAndSet(false, true)) {
                            return;
                        }
                        try {
                            manager.removeUpdates(listener);
                        } catch (Throwable ignored) {
                        }
                        sink.complete(staleFallback);
                    }
                }, LOCATION_TIMEOUT_MS);
            }
        });
    }

    /**
     * Chooses the more useful of two fixes. A fix newer by more than two minutes wins outright;
     * otherwise the smaller accuracy radius wins, with ties going to second. Example: first at
     * time t with accuracy 30 and second at t + 60 s with accuracy 20 gives second; second at t +
     * 180 s wins regardless of accuracy.
     */
    static Location better(Location first, Location second) {
        if (second == null) {
            return first;
        }
        if (first == null) {
            return second;
        }
        if (second.getTime() > first.getTime() + 120_000L) {
            return second;
        }
        if (first.getTime() > second.getTime() + 120_000L) {
            return first;
        }
        return second.getAccuracy() <= first.getAccuracy() ? second : first;
    }

    /**
     * Runs the weather request, reverse geocoding and snapshot building on the network thread,
     * checking before each step that the operation is still current so a superseded request stops
     * early. The snapshot is applied on the main thread. Any exception, including a missing
     * required field in the response, reports false or Failed Network.
     */
    private static void fetch(final Object viewModel, final Context app, final CityData city, final Object domain,
            final Operation operation) {
        if (!isCurrent(domain, operation)) {
            operation.cancel();
            return;
        }
        NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                if (!isCurrent(domain, operation)) {
                    operation.cancel();
                    return;
                }
                try {
                    JSONObject weather = readJson(weatherUrl(city.latitude, city.longitude));
                    if (!isCurrent(domain, operation)) {
                        operation.cancel();
                        return;
                    }
                    // reverseGeocode catches every Throwable, so a failed name lookup still yields
                    // weather with sanitized names.
                    final CityData addressed = reverseGeocode(city);
                    if (!isCurrent(domain, operation)) {
                        operation.cancel();
                        return;
                    }
                    final Object snapshot = buildSnapshot(app, addressed, weather);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            applyCurrentSnapshot(viewModel, app, addressed, snapshot, domain, operation);
                        }
                    });
                } catch (final Throwable ignored) {
                    // Failure is reported from the main thread, like success.
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            finishCurrent(domain, operation,
                                    operation.callbackType == CALLBACK_BOOLEAN ? Boolean.FALSE : "Failed Network");
                        }
                    });
                }
            }
        });
    }

    private static Operation beginWeatherOperation(Object domain, Object callback, int callbackType) {
        return beginOperation(domain, callback, callbackType);
    }

    private static Operation beginLocationOperation(Object callback) {
        return beginOperation(LOCATION_DOMAIN, callback, CALLBACK_LOCATION);
    }

    /**
     * Starts a new operation: takes the next id, makes it the newest generation, and replaces
     * every active operation in every domain with this one. Replaced operations are cancelled
     * after the lock is released, each reporting its neutral result.
     */
    private static Operation beginOperation(Object domain, Object callback, int callbackType) {
        Operation operation;
        ArrayList<Operation> stale;
        synchronized (OPERATION_LOCK) {
            long id = REQUEST_SERIAL.incrementAndGet();
            WEATHER_AUTHORITY_GENERATION.set(id);
            operation = new Operation(id, callback, callbackType);
            // Copying before clearing keeps the superseded operations for cancellation outside the
            // lock.
            stale = new ArrayList<>(ACTIVE_OPERATIONS.values());
            ACTIVE_OPERATIONS.clear();
            ACTIVE_OPERATIONS.put(domain, operation);
        }
        for (Operation old : stale) {
            if (old != null && old != operation) {
                old.cancel();
            }
        }
        return operation;
    }

    static boolean isCurrent(Object domain, Operation operation) {
        synchronized (OPERATION_LOCK) {
            return isCurrentLocked(domain, operation);
        }
    }

    /**
     * Current means still the active entry for this domain, still the newest generation, and not
     * yet finished. Callers must hold OPERATION_LOCK.
     */
    private static boolean isCurrentLocked(Object domain, Operation operation) {
        Operation active = ACTIVE_OPERATIONS.get(domain);
        return active == operation && active.id == operation.id
                && WEATHER_AUTHORITY_GENERATION.get() == operation.id
                && !operation.isFinished();
    }

    /**
     * Ends the operation with value when it is still the active, newest one; if it is only active
     * it is removed but cancelled, and if it was already replaced it is cancelled. A finished
     * operation ignores both.
     */
    static void finishCurrent(Object domain, Operation operation, Object value) {
        boolean current;
        boolean authoritative;
        synchronized (OPERATION_LOCK) {
            Operation active = ACTIVE_OPERATIONS.get(domain);
            current = active == operation && active.id == operation.id;
            authoritative = current && WEATHER_AUTHORITY_GENERATION.get() == operation.id;
            if (current) {
                ACTIVE_OPERATIONS.remove(domain);
            }
        }
        if (authoritative) {
            operation.finish(value);
        } else {
            operation.cancel();
        }
    }

    /**
     * Requests from the same view model share a domain; with no view model the callback object is
     * the key, and with neither the class object.
     */
    private static Object operationDomain(Object viewModel, Object callback) {
        return viewModel != null ? viewModel : callback != null ? callback : GenericWeatherPatch.class;
    }

    /**
     * Prefers the application context of the given context; with none, asks
     * ActivityThread.currentApplication by reflection and returns null if that fails.
     */
    private static Context resolveContext(Context provided) {
        if (provided != null) {
            return provided.getApplicationContext();
        }
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null);
            return application instanceof Context ? (Context) application : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Reads a city item's coordinates from d and f and its names from e and c; when city is null
     * the item comes from the static field p0 of the view model's class. Any failure, including a
     * missing member or a non-numeric result, gives null.
     */
    private static CityData readCity(Object viewModel, Object city) {
        try {
            Object item = city;
            if (item == null) {
                Field slot = viewModel.getClass().getDeclaredField("p0");
                slot.setAccessible(true);
                // get(null) reads a static field; an instance field here would throw, giving null.
                item = slot.get(null);
            }
            if (item == null) {
                return null;
            }

            double latitude = ((Number) invokeNoArg(item, "d")).doubleValue();
            double longitude = ((Number) invokeNoArg(item, "f")).doubleValue();
            String rawDisplay = String.valueOf(invokeNoArg(item, "e"));
            String rawFull = String.valueOf(invokeNoArg(item, "c"));
            // Names without Han characters become the current-location text.
            String display = sanitizeExternalCityName(rawDisplay);
            String full = sanitizeExternalCityName(rawFull);
            return new CityData(empty(display) ? currentLocationText() : display,
                    empty(full) ? display : full, latitude, longitude);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns defaultValue when the field is missing, not boolean or inaccessible.
     */
    private static boolean readBooleanField(Object target, String name, boolean defaultValue) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.getBoolean(target);
        } catch (Throwable ignored) {
            return defaultValue;
        }
    }

    /**
     * Delegates to the static applySnapshot of the patch class loaded by name; its exceptions
     * reach applyCurrentSnapshot wrapped by Method.invoke.
     */
    private static void applySnapshot(Object viewModel, Object snapshot) throws Exception {
        Class<?> provider = Class.forName("cook.weather.XiaomiProviderWeatherPatch");
        Method method = provider.getDeclaredMethod("applySnapshot", Object.class,
                Class.forName("cook.weather.XiaomiProviderWeatherPatch$Snapshot"));
        method.setAccessible(true);
        method.invoke(null, viewModel, snapshot);
    }

    /**
     * Delivers coordinates and the validity flag on the main thread to the first public method
     * named invoke with three parameters; a missing method or a failing call is ignored.
     * Coordinates are boxed as Double and the flag as Boolean.
     */
    private static void invokeLocation(Object callback, final double latitude, final double longitude,
            final boolean valid) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the first matching method is called; the return stops the search.
                    for (Method method : callback.getClass().getMethods()) {
                        if (!"invoke".equals(method.getName()) || method.getParameterTypes().length != 3) {
                            continue;
                        }
                        method.invoke(callback, latitude, longitude, valid);
                        return;
                    }
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * Same reflective delivery as invokeLocation, for one-argument invoke methods.
     */
    private static void invokeOne(Object callback, final Object value) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                try {
                    for (Method method : callback.getClass().getMethods()) {
                        if (!"invoke".equals(method.getName()) || method.getParameterTypes().length != 1) {
                            continue;
                        }
                        method.invoke(callback, value);
                        return;
                    }
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * Only public methods, including inherited ones, are found.
     */
    private static Object invokeNoArg(Object target, String methodName) throws Exception {
        Method method = target.getClass().getMethod(methodName);
        return method.invoke(target);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Returns the live list stored in the field, so additions change the target object.
     */
    @SuppressWarnings("unchecked")
    private static ArrayList<Object> listField(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (ArrayList<Object>) field.get(target);
    }

    /**
     * Finds the first hourly time sharing the first 13 characters of the current time, which for
     * ISO times covers the date and the two hour digits, so minutes are ignored. A shorter or
     * missing current time, or no match, gives index 0.
     */
    private static int findHour(JSONArray times, String currentTime) {
        if (currentTime == null || currentTime.length() < 13) {
            return 0;
        }
        String prefix = currentTime.substring(0, 13);
        for (int index = 0; index < times.length(); index++) {
            if (times.optString(index, "").startsWith(prefix)) {
                return index;
            }
        }
        return 0;
    }

    /**
     * Returns the two characters after the first T, such as 05 for a value ending in T05:43;
     * without a T or enough characters it returns fallback.
     */
    private static String hourPart(String value, String fallback) {
        int split = value.indexOf('T');
        if (split >= 0 && split + 3 <= value.length()) {
            return value.substring(split + 1, split + 3);
        }
        return fallback;
    }

    /**
     * Either fine or coarse location permission is enough.
     */
    private static boolean hasLocationPermission(Context context) {
        return context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks for CJK unified ideographs, extension A and compatibility ideographs one UTF-16 unit
     * at a time, so supplementary-plane characters are not counted.
     */
    private static boolean containsHan(String value) {
        if (value == null) {
            return false;
        }
        for (int index = 0; index < value.length(); index++) {
            char item = value.charAt(index);
            if ((item >= 0x3400 && item <= 0x4DBF)
                    || (item >= 0x4E00 && item <= 0x9FFF)
                    || (item >= 0xF900 && item <= 0xFAFF)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops every ASCII letter and keeps everything else, including digits, spaces and
     * punctuation; for example a1b-c becomes 1-.
     */
    private static String removeLatinRuns(String value) {
        StringBuilder output = new StringBuilder(value.length());
        for (int index = 0; index < value.length(); index++) {
            char item = value.charAt(index);
            boolean latin = (item >= 'A' && item <= 'Z') || (item >= 'a' && item <= 'z');
            if (!latin) {
                output.append(item);
            }
        }
        return output.toString();
    }

    /**
     * Turns a place name into Han-only text in the requested script, or an empty string. The three
     * recognized current-location strings map to the locale's version; text with no Han character
     * is rejected; ASCII letters are stripped before conversion and the result must still contain
     * Han characters.
     */
    private static String localizedChinese(String value, boolean traditional) {
        String clean = clean(value);
        if ("\u5f53\u524d\u4f4d\u7f6e".equals(clean)
                || "\u7576\u524d\u4f4d\u7f6e".equals(clean)
                || "\u76ee\u524d\u4f4d\u7f6e".equals(clean)) {
            return traditional ? "\u76ee\u524d\u4f4d\u7f6e" : "\u5f53\u524d\u4f4d\u7f6e";
        }
        if (!containsHan(clean)) {
            return "";
        }
        String base = removeLatinRuns(clean);
        String converted = transliterateChinese(base, traditional);
        return containsHan(converted) ? cleanPunctuation(converted) : "";
    }

    private static String transliterateChinese(String value, boolean traditional) {
        try {
            // Picks the cached instance for this direction, creating it through reflection on
            // android.icu.text.Transliterator on first use.
            Object transliterator = traditional ? simplifiedToTraditional : traditionalToSimplified;
            if (transliterator == null) {
                transliterator = Class.forName("android.icu.text.Transliterator")
                        .getMethod("getInstance", String.class)
                        .invoke(null, traditional ? "Simplified-Traditional" : "Traditional-Simplified");
                if (traditional) {
                    simplifiedToTraditional = transliterator;
                } else {
                    traditionalToSimplified = transliterator;
                }
            }
            Object converted = transliterator.getClass()
                    .getMethod("transliterate", String.class)
                    .invoke(transliterator, value);
            // A conversion that loses every Han character is discarded in favour of the character
            // table.
            if (converted instanceof String && containsHan((String) converted)) {
                return (String) converted;
            }
        } catch (Throwable ignored) {
            // Fall back to the built-in character table below.
        }
        return fallbackChineseConversion(value, traditional);
    }

    /**
     * Converts character by character through two parallel 36-character tables, mapping a
     * character found at some position in the source table to the same position in the target;
     * other characters pass through. Repeated entries resolve to their first position, since
     * indexOf returns the first match.
     */
    private static String fallbackChineseConversion(String value, boolean traditional) {
        String simplified = "\u53f0\u53f0\u53bf\u533a\u4e61\u9547\u5e02\u56fd\u5e7f\u4e1c\u9f99\u95e8\u957f\u6c5f\u82cf\u6d59\u6d4e\u5b81\u8fc7\u6e56\u5357\u5317\u798f\u5efa\u4e91\u8d35\u5dde\u9655\u897f\u6e2f\u6fb3\u95e8\u65b0\u4e49\u6e7e\u5c9b";
        String traditionalText = "\u81fa\u81fa\u7e23\u5340\u9109\u93ae\u5e02\u570b\u5ee3\u6771\u9f8d\u9580\u9577\u6c5f\u8607\u6d59\u6fdf\u5be7\u904e\u6e56\u5357\u5317\u798f\u5efa\u96f2\u8cb4\u5dde\u965d\u897f\u6e2f\u6fb3\u9580\u65b0\u7fa9\u7063\u5cf6";
        String source = traditional ? simplified : traditionalText;
        String target = traditional ? traditionalText : simplified;
        StringBuilder output = new StringBuilder(value.length());
        for (int index = 0; index < value.length(); index++) {
            char item = value.charAt(index);
            int pos = source.indexOf(item);
            output.append(pos >= 0 ? target.charAt(pos) : item);
        }
        return output.toString();
    }

    /**
     * Traditional script is assumed for a Hant script tag or the TW, HK or MO regions; every other
     * locale, including non-Chinese ones, counts as simplified.
     */
    private static boolean isTraditionalChinese() {
        Locale locale = Locale.getDefault();
        String script = clean(locale.getScript());
        String country = clean(locale.getCountry()).toUpperCase(Locale.US);
        return "Hant".equalsIgnoreCase(script) || "TW".equals(country)
                || "HK".equals(country) || "MO".equals(country);
    }

    /**
     * Text used whenever no usable place name exists, in the locale's script.
     */
    private static String currentLocationText() {
        return isTraditionalChinese() ? "\u76ee\u524d\u4f4d\u7f6e" : "\u5f53\u524d\u4f4d\u7f6e";
    }

    /**
     * Normalizes separators: runs of whitespace become one space, separator characters and
     * whitespace are stripped from both ends, and repeats of the same separator collapse to one.
     * Example: ,,a;;b- becomes a;b.
     */
    private static String cleanPunctuation(String value) {
        String result = clean(value)
                .replaceAll("\\s+", " ")
                .replaceAll("^[\\s,\uFF0C;\uFF1B/|\\-]+", "")
                .replaceAll("[\\s,\uFF0C;\uFF1B/|\\-]+$", "")
                .replaceAll("([,\uFF0C;\uFF1B/|])\\1+", "$1");
        return clean(result);
    }

    /**
     * Joins cleaned, non-empty names in first-seen order, dropping duplicates, with the full-width
     * comma U+FF0C between them; for example A, B, A gives A and B joined once.
     */
    private static String joinUnique(String[] names) {
        Set<String> unique = new LinkedHashSet<>();
        for (String name : names) {
            String item = clean(name);
            if (!empty(item)) {
                unique.add(item);
            }
        }
        StringBuilder output = new StringBuilder();
        for (String item : unique) {
            if (output.length() > 0) {
                output.append('\uFF0C');
            }
            output.append(item);
        }
        return output.toString();
    }

    /**
     * Treats null and the literal text null in any case as empty, since String.valueOf on a null
     * result yields that text.
     */
    private static String clean(String value) {
        return value == null || "null".equalsIgnoreCase(value) ? "" : value.trim();
    }

    /**
     * Whitespace-only text counts as empty.
     */
    private static boolean empty(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * Range check with inclusive bounds; NaN fails, and so do infinities and the 200.0 sentinel
     * since they lie outside the bounds.
     */
    private static boolean valid(double latitude, double longitude) {
        return !Double.isNaN(latitude) && !Double.isNaN(longitude)
                && latitude >= -90.0D && latitude <= 90.0D
                && longitude >= -180.0D && longitude <= 180.0D;
    }

    /**
     * Six decimals with Locale.US, so the decimal separator is a dot whatever the device locale;
     * 1.5 becomes 1.500000.
     */
    private static String format(double value) {
        return String.format(Locale.US, "%.6f", value);
    }

    /**
     * Accept-Language header favouring the locale's Chinese variant for every readJson request.
     */
    public static String preferredAcceptLanguage() {
        return isTraditionalChinese() ? "zh-TW,zh-Hant;q=0.95,zh;q=0.9"
                : "zh-CN,zh-Hans;q=0.95,zh;q=0.9";
    }

    /**
     * Language tag passed to the reverse-geocoding lookup as localityLanguage.
     */
    public static String preferredLanguageTag() {
        return isTraditionalChinese() ? "zh-TW" : "zh-CN";
    }

    private static String first(String... values) {
        for (String value : values) {
            if (!empty(value)) {
                return value;
            }
        }
        return "";
    }
}
