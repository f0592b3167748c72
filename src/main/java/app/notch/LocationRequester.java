package app.notch;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The weather job's requester. Each request is an OverlaySession: the place comes from the
 * manual setting, the cache or the device location, its names from a reverse geocode and the
 * weather from Open-Meteo; the session ends with exactly one ComplexColor on the main thread.
 * Error codes follow SmallWeatherRequestException (1 access denied, 2 unavailable, 5 closed,
 * 6 location permission, 7 location unavailable, 8 network, 9 schema, 10 timeout, 13 cleanup).
 */
public final class LocationRequester implements AutoCloseable {
    /** A device fix older than this is not used. */
    public static final long MAX_FIX_AGE_MS = 10 * 60 * 1000L;
    public static final long LOCATION_TIMEOUT_MS = 20000L;
    public static final int HTTP_TIMEOUT_MS = 8000;

    public final AccessibilityService service;
    public final HttpOwner httpOwner;
    public final ExecutorService executor;
    public final ContextValueProvider accessProvider;
    public final ResultListener2 evidenceListener;
    public final boolean cacheEnabled;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final SharedPreferences store;
    public final HashSet<OverlaySession> sessions = new HashSet<>();
    public OverlaySession current;
    public OverlaySession currentSession;
    public OverlaySession queuedSession;
    public long counter;
    public boolean closed;
    public LocationQuery cachedLocation;
    public SettingsState cachedRequestId;
    public long cacheExpiry;

    public LocationRequester(AccessibilityService service, HttpOwner httpOwner, ExecutorService executor,
                             ContextValueProvider accessProvider, ResultListener2 evidenceListener,
                             boolean cacheEnabled) {
        this.service = service;
        this.httpOwner = httpOwner;
        this.executor = executor;
        this.accessProvider = accessProvider;
        this.evidenceListener = evidenceListener;
        this.cacheEnabled = cacheEnabled;
        // the weather settings live in the same file NotchSettings keeps as its second one
        this.store = service.getSharedPreferences("time_pref_key", 0);
    }

    public static void requireMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Weather source requires Main");
        }
    }

    public static void assertMainThread() {
        requireMainThread();
    }

    /** 1 means access denied, 2 allowed (see ModeListener). */
    public int computeAttempts() {
        return accessProvider.getValue(service);
    }

    /** Opens a session and starts it on the main thread; the result goes to callback. */
    public OverlaySession requestSession(long generation, TimestampPredicate due, OnEventListener callback,
                                         boolean ignoreRequirements) {
        requireMainThread();
        if (closed) {
            throw new IllegalStateException("weather source closed");
        }
        OverlaySession session = new OverlaySession(this, ++counter, generation, due, callback);
        session.startedAt = SystemClock.elapsedRealtime();
        session.attempts = ignoreRequirements ? 2 : computeAttempts();
        session.controller = new SettingsState(store.getAll());
        sessions.add(session);
        if (session.attempts == 1) {
            handler.post(() -> fail(session, new IllegalStateException("Weather access denied")));
            return session;
        }
        // One session looks for a place at a time; a newer waiting one supersedes an older one.
        if (currentSession == null) {
            currentSession = session;
            begin(session);
        } else {
            OverlaySession previous = queuedSession;
            queuedSession = session;
            if (previous != null) {
                handler.post(() -> deliver(previous, ComplexColor.ofError(4, null)));
            }
        }
        return session;
    }

    public void begin(OverlaySession session) {
        session.timerTask = new TaskRunner(this, session, new AtomicBoolean(), 12);
        handler.post(session.timerTask);
    }

    public boolean isReady(OverlaySession session) {
        return !closed && !session.released.get() && sessions.contains(session);
    }

    public boolean isStillRegistered(OverlaySession session) {
        return !closed && sessions.contains(session);
    }

    /** The session's owner still wants this answer. */
    public boolean canDeliver(OverlaySession session) {
        return !session.released.get() && session.throttled.isDue(session.expiresAt);
    }

    public boolean shouldRequest(OverlaySession session) {
        return isReady(session) && canDeliver(session);
    }

    /**
     * Starts finding the place: the manual place when auto-detect is off, the cached place while it
     * is fresh for the same settings, else the device location.
     */
    public static void start(OverlaySession session) {
        LocationRequester owner = session.owner;
        if (!owner.isReady(session)) {
            return;
        }
        Map prefs = (Map) session.controller.payload;
        if (!session.controller.isEnabled()) {
            Double latitude = WeatherForecast.Double(prefs.get("weather_manual_latitude"));
            Double longitude = WeatherForecast.Double(prefs.get("weather_manual_longitude"));
            if (!CurrentWeather.isValidPair(latitude, longitude)) {
                owner.deliver(session, ComplexColor.ofError(7, null));
                return;
            }
            Object name = prefs.get("weather_manual_location");
            Object address = prefs.get("weather_manual_address");
            owner.complete(session, new LocationQuery(latitude, longitude, name == null ? null : name.toString(),
                    null, 2, address == null ? null : address.toString()));
            return;
        }
        if (owner.cacheEnabled && owner.cachedLocation != null && owner.cachedRequestId != null
                && SystemClock.elapsedRealtime() < owner.cacheExpiry
                && owner.cachedRequestId.matchesPrefs(prefs)) {
            owner.deliverLocation(session, owner.cachedLocation);
            return;
        }
        Context context = owner.service;
        if (!owner.hasLocationPermission()) {
            owner.deliver(session, ComplexColor.ofError(6, null));
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            owner.deliver(session, ComplexColor.ofError(7, null));
            return;
        }
        session.locationManager = manager;
        ArrayList<String> providers = new ArrayList<>();
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (manager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            owner.deliver(session, ComplexColor.ofError(7, null));
            return;
        }
        // A recent last fix answers at once; otherwise the first acceptable update does.
        Location best = null;
        for (String provider : providers) {
            Location last = manager.getLastKnownLocation(provider);
            if (isAcceptable(session, last) && (best == null || last.getAccuracy() < best.getAccuracy())) {
                best = last;
            }
        }
        if (best != null) {
            owner.complete(session, toResult(best));
            return;
        }
        LocationUpdateListener listener = new LocationUpdateListener(owner, session, new AtomicBoolean());
        session.callbackHost = listener;
        for (String provider : providers) {
            manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
        }
    }

    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(service, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(service, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** The user must give a place: a manual place is missing, or auto-detect may not read the location. */
    public boolean requiresInput() {
        SettingsState settings = new SettingsState(store.getAll());
        if (settings.isEnabled()) {
            return !hasLocationPermission();
        }
        Map prefs = (Map) settings.payload;
        return !CurrentWeather.isValidPair(WeatherForecast.Double(prefs.get("weather_manual_latitude")),
                WeatherForecast.Double(prefs.get("weather_manual_longitude")));
    }

    /** No place can be found now: input is required, or auto-detect has no location source on. */
    public boolean hasUnknownLocation() {
        if (requiresInput()) {
            return true;
        }
        if (!new SettingsState(store.getAll()).isEnabled()) {
            return false;
        }
        LocationManager manager = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        return manager == null || !LocationManagerCompat.isLocationEnabled(manager);
    }

    /** Arms the timeout of a session still waiting for its place. */
    public void onStarted(OverlaySession session) {
        if (session.released.get() || session.callbackHost == null) {
            return;
        }
        session.dialogHost = new DeferredAction2(this, 17, session);
        handler.postDelayed(session.dialogHost, LOCATION_TIMEOUT_MS);
    }

    /** A usable fix: valid coordinates, taken recently. */
    public static boolean isAcceptable(OverlaySession session, Location location) {
        if (location == null || !CurrentWeather.isValidCoordinate(location.getLatitude(), location.getLongitude())) {
            return false;
        }
        long ageMs = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000L;
        return ageMs <= MAX_FIX_AGE_MS;
    }

    public static void checkSession(OverlaySession session) {
        if (session.owner.closed) {
            throw new IllegalStateException("weather source closed");
        }
        if (session.controller == null) {
            throw new IllegalStateException("weather session has no settings");
        }
    }

    public static LocationQuery toResult(Location location) {
        return new LocationQuery(location.getLatitude(), location.getLongitude(), null, null, 3, null);
    }

    /** The place is known: its names are looked up off the main thread. */
    public void complete(OverlaySession session, LocationQuery place) {
        stopLocation(session);
        if (!isReady(session)) {
            return;
        }
        try {
            // Without a place cache the names are always looked up afresh.
            executor.execute(new ActionTask3(1, this, session, place, !cacheEnabled));
        } catch (RuntimeException e) {
            deliver(session, ComplexColor.ofError(11, e));
        }
    }

    /**
     * Reverse geocodes a device fix; a manual place keeps its names unless forced. Invalid
     * coordinates throw PlaceLookupException; network failures throw other exceptions, after which
     * the caller keeps the unresolved place.
     */
    public LocationQuery resolvePlace(OverlaySession session, LocationQuery place, boolean forceRefresh)
            throws IOException, JSONException {
        if (!CurrentWeather.isValidCoordinate(place.latitude, place.longitude)) {
            throw new PlaceLookupException("Invalid weather place", null);
        }
        if (place.cityName != null && !forceRefresh) {
            return place;
        }
        String url = "https://api.bigdatacloud.net/data/reverse-geocode-client"
                + "?latitude=" + LocationEvidence.formatCoordinate(place.latitude)
                + "&longitude=" + LocationEvidence.formatCoordinate(place.longitude)
                + "&localityLanguage=" + URLEncoder.encode(Locale.getDefault().getLanguage(), "UTF-8");
        JSONObject json = fetchJson(session, url, null);
        String city = optStringValue(json, "city");
        String locality = optStringValue(json, "locality");
        String region = optStringValue(json, "principalSubdivision");
        String country = optStringValue(json, "countryName");
        String name = place.cityName != null ? place.cityName
                : locality != null && !locality.isEmpty() ? locality : city;
        StringBuilder address = new StringBuilder();
        for (String part : new String[]{locality, city, region, country}) {
            if (part != null && !part.isEmpty() && address.indexOf(part) < 0) {
                if (address.length() > 0) {
                    address.append(", ");
                }
                address.append(part);
            }
        }
        return new LocationQuery(place.latitude, place.longitude, name, region, place.locationKind,
                place.address != null ? place.address : address.length() == 0 ? null : address.toString());
    }

    /** Tells the evidence listener and fetches the weather for the place. */
    public void deliverLocation(OverlaySession session, LocationQuery place) {
        if (!isReady(session)) {
            return;
        }
        evidenceListener.onResult(session.expiresAt, new LocationEvidence(place.locationKind, null,
                place.latitude, place.longitude, place.cityName, place.regionName, false, null, null));
        try {
            executor.execute(new WeatherFetchTask(this, session, place, 2));
        } catch (RuntimeException e) {
            deliver(session, ComplexColor.ofError(11, e));
        }
    }

    public static String buildQuery(LocationQuery place) {
        return "https://api.open-meteo.com/v1/forecast?latitude=" + LocationEvidence.formatCoordinate(place.latitude)
                + "&longitude=" + LocationEvidence.formatCoordinate(place.longitude)
                + "&current=temperature_2m,weather_code,wind_speed_10m,is_day"
                + "&hourly=temperature_2m,precipitation_probability,weather_code,wind_speed_10m,is_day"
                + "&daily=sunrise,sunset&timezone=auto&forecast_days=2";
    }

    /**
     * GETs JSON through the tree's HTTP client; the open response is kept on the session so that
     * releasing it closes the connection. A non-2xx answer throws WeatherApiException.
     */
    public JSONObject fetchJson(OverlaySession session, String url, String accept) throws IOException, JSONException {
        if (session.released.get()) {
            throw new IOException("weather session released");
        }
        HttpResponse response = HttpClient.post(url, "GET", null, null, accept == null ? "application/json" : accept,
                HTTP_TIMEOUT_MS, HTTP_TIMEOUT_MS);
        session.pendingInfo = response;
        try {
            if (!response.isSuccessful() || response.body == null) {
                throw new WeatherApiException("HTTP " + response.code, null);
            }
            return new JSONObject(response.body.string());
        } finally {
            session.pendingInfo = null;
            response.close();
        }
    }

    public static Integer optIntegerValue(JSONObject json, String key) {
        Object value = json.opt(key);
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    public static String optStringValue(JSONObject json, String key) {
        Object value = json.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    /** Runs on the main thread only while the session is still open. */
    public void deliver(OverlaySession session, Runnable task) {
        handler.post(new DeferredAction2(session, 18, task));
    }

    /** Runs on the main thread only while the session is still registered and open. */
    public void postResult(OverlaySession session, Runnable task) {
        handler.post(new TaskRunner(this, session, task, 11));
    }

    /** Ends the session with its one result. */
    public void deliver(OverlaySession session, ComplexColor result) {
        requireMainThread();
        if (session.released.get()) {
            return;
        }
        session.release();
        session.callback.onEvent(result);
        if (session.activeSession != null) {
            session.activeSession.onEvent(result);
        }
    }

    public void deliverResult(OverlaySession session, ComplexColor result) {
        deliver(session, result);
    }

    public void fail(OverlaySession session, ComplexColor result) {
        deliver(session, result);
    }

    public void fail(OverlaySession session, Exception error) {
        int code = error instanceof TimeoutException ? 10 : session.attempts == 1 ? 1 : 2;
        deliver(session, ComplexColor.ofError(code, error));
    }

    public void failRequest(OverlaySession session, Exception error) {
        fail(session, error);
    }

    /** Called by OverlaySession.release: stops everything the session still has running. */
    public void unregister(OverlaySession session) {
        sessions.remove(session);
        stopLocation(session);
        if (session.timerTask != null) {
            handler.removeCallbacks(session.timerTask);
        }
        HttpResponse response = session.pendingInfo;
        if (response != null) {
            response.close();
        }
        if (current == session) {
            current = null;
        }
        // The waiting session takes the free slot.
        if (currentSession == session && queuedSession != null) {
            currentSession = queuedSession;
            queuedSession = null;
            begin(currentSession);
        }
    }

    public void stopLocation(OverlaySession session) {
        if (session.dialogHost != null) {
            handler.removeCallbacks(session.dialogHost);
        }
        if (session.locationManager != null && session.callbackHost != null) {
            session.locationManager.removeUpdates(session.callbackHost);
        }
    }

    public void cancelAll() {
        requireMainThread();
        for (OverlaySession session : new ArrayList<>(sessions)) {
            session.cancel();
        }
        cachedLocation = null;
        cachedRequestId = null;
    }

    @Override
    public void close() {
        requireMainThread();
        if (closed) {
            return;
        }
        cancelAll();
        closed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
