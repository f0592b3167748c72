/*
 * Holds one payload object and an enabled flag, and each constructor decides what the payload is:
 * a main-thread Handler, an unmodifiable copy of a list, a checked style name, call keywords, or a
 * map of weather preference values. Each instance method expects a particular payload: containsRtl
 * only needs it to be non-null in order to scan text, matchesPrefs needs the map, and runOrPost
 * needs the Handler and uses enabled as a reentrancy flag.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class SettingsState {
    public final Object payload;
    public boolean enabled;

    public SettingsState(Object payload, boolean enabled) {
        this.payload = payload;
        this.enabled = enabled;
    }

    public SettingsState() {
        // enabled stays false, so the first runOrPost call runs its task directly.
        payload = new Handler(Looper.getMainLooper(), new MessageCallback(1));
    }

    public SettingsState(ArrayList models, boolean enabled) {
        this.enabled = enabled;
        payload = Collections.unmodifiableList(new ArrayList<>(models));
    }

    public SettingsState(String style, boolean enabled) {
        // "siri_white" and any style that BrandIconPicker.indexOfStyle finds are kept; any other
        // style falls back to "classic_k".
        payload = "siri_white".equals(style) || BrandIconPicker.indexOfStyle(style) >= 0 ? style : "classic_k";
        this.enabled = enabled;
    }

    public SettingsState(CallKeywords callKeywords, boolean b2) {
        payload = callKeywords;
        enabled = b2;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public SettingsState(Map prefs) {
        HashMap<String, Object> locationPrefs = new HashMap<>();
        String[] keys = NotifController.WEATHER_PREF_KEYS;
        // Copies the values of the first five WEATHER_PREF_KEYS, storing null for missing keys, so
        // matchesPrefs later compares exactly these keys.
        for (int i = 0; i < 5; i++) {
            String key = keys[i];
            locationPrefs.put(key, prefs.get(key));
        }
        payload = Collections.unmodifiableMap(locationPrefs);
        Object raw = prefs.get("key_weather_auto_detect");
        // Only a Boolean true turns auto-detect on; a missing or non-Boolean value leaves it
        // false.
        enabled = raw instanceof Boolean && (Boolean) raw;
        Object lat = prefs.get("weather_manual_latitude");
        Double dLat = WeatherForecast.Double(lat);
        Double dLon = WeatherForecast.Double(prefs.get("weather_manual_longitude"));
        Object adr = prefs.get("weather_manual_location");
        if (adr != null && dLat != null && dLon != null && CurrentWeather.isValidPair(dLat, dLon)) {
            prefs.get("weather_manual_address");
        }
    }

    public boolean containsRtl(CharSequence text, int length) {
        // Throws when text is null, when length is negative or when length exceeds the text's
        // length.
        if (text == null || length < 0 || text.length() - length < 0) {
            throw new IllegalArgumentException();
        }
        // A null payload skips the scan and returns enabled.
        if (payload == null) {
            return isEnabled();
        }
        int post = 2;
        int tri = post;
        // The scan stops at the first strongly directional character, giving true for
        // right-to-left and false for left-to-right; if only neutral characters occur within
        // length, enabled decides. For "123 abc" the letter a ends the scan with false.
        for (int i = 0; i < length && tri == 2; ++i) {
            byte directionality = Character.getDirectionality(text.charAt(i));
            switch (directionality) {
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    tri = 0;
                    break;
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    tri = 1;
                    break;
                default:
                    tri = 2;
                    break;
            }
        }
        switch (tri) {
            case 0: // RTL
                return true;
            case 1: // LTR
                return false;
            default:
                return isEnabled();
        }
    }

    public boolean matchesPrefs(Map prefs) {
        String[] keys = NotifController.WEATHER_PREF_KEYS;
        for (int i = 0; i < 5; i++) {
            String key = keys[i];
            // payload must be the map from the Map constructor; a key that is missing from either
            // map reads as null, so an absent value and a null value compare equal.
            Object current = ((Map<?, ?>) payload).get(key);
            Object updated = prefs.get(key);
            if (!Objects.equals(current, updated)) return false;
        }
        return true;
    }

    // Runs the task directly unless already inside a run or forced, in which case it is posted.
    public synchronized void runOrPost(DeferredTask task, boolean force) {
        // synchronized guards enabled across threads; a call made from inside task.run finds
        // enabled true, so its task is sent to the main-thread Handler as a message with what 1
        // instead of running nested.
        if (force || enabled) {
            ((Handler) payload).obtainMessage(1, task).sendToTarget();
            return;
        }
        enabled = true;
        task.run();
        enabled = false;
    }
}
