package app.notch;

import android.content.SharedPreferences;

import java.util.Iterator;

/**
 * Static helpers for the string concatenations, preference writes and curve terms that many call
 * sites share. Methods taking an int and a String put the String first: (5, "id: ") gives "id: 5".
 */
public final class StringFormatter {

    private StringFormatter() {
    }

    // Preference writes: apply() stores in the background, readers see the value at once.

    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putBooleanPreference(SharedPreferences prefs, String key, boolean value) {
        putBoolean(prefs, key, value);
    }

    public static void putPref(SharedPreferences prefs, String key, boolean value) {
        putBoolean(prefs, key, value);
    }

    // prefix + number

    public static String concat(int value, String prefix) {
        return prefix + value;
    }

    public static String format(int value, String prefix) {
        return prefix + value;
    }

    public static String concatInt(int value, String prefix) {
        return prefix + value;
    }

    public static String prefixed(int value, String prefix) {
        return prefix + value;
    }

    public static String appendInt(int value, String prefix) {
        return prefix + value;
    }

    public static String append(int value, String prefix) {
        return prefix + value;
    }

    public static String withId(int value, String prefix) {
        return prefix + value;
    }

    public static String withNumber(int value, String prefix) {
        return prefix + value;
    }

    public static String withPrefix(int value, String prefix) {
        return prefix + value;
    }

    public static String prefixNumber(int value, String prefix) {
        return prefix + value;
    }

    public static String concatWithNumber(int value, String prefix) {
        return prefix + value;
    }

    public static String formatMissing(int value, String prefix) {
        return prefix + value;
    }

    public static String formatWithPrefix(int value, String prefix) {
        return prefix + value;
    }

    public static String indexedName(int index, String prefix) {
        return prefix + index;
    }

    public static String buildFunctionName(int arity, String prefix) {
        return prefix + arity;
    }

    // prefix + number + suffix

    public static String concat(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static String joinParts(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static String formatCount(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static String formatWithUnit(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    // Strings in the order given

    public static String format(String value) {
        return value;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String format(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String join(String first, String second, String third) {
        return first + second + third;
    }

    public static String buildOfferKey(String first, String second, String third) {
        return first + second + third;
    }

    public static String formatStyleMessage(String first, String second, String third) {
        return first + second + third;
    }

    public static String concat(String first, String second, String third, String fourth) {
        return first + second + third + fourth;
    }

    public static String format(String first, String second, String third, String fourth) {
        return first + second + third + fourth;
    }

    public static String join(String first, String second, String third, String fourth) {
        return first + second + third + fourth;
    }

    // Builders holding first + second, for callers that keep appending.

    public static StringBuilder newBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static StringBuilder builder(String first, String second) {
        return newBuilder(first, second);
    }

    public static StringBuilder withPrefix(String first, String second) {
        return newBuilder(first, second);
    }

    // (c - a * b) * d: with (t, 2, 3, t * t) the smoothstep t * t * (3 - 2 * t).

    public static float scaledDifference(float a, float b, float c, float d) {
        return (c - a * b) * d;
    }

    public static float cubicHermite(float a, float b, float c, float d) {
        return scaledDifference(a, b, c, d);
    }

    public static float cubicBlend(float a, float b, float c, float d) {
        return scaledDifference(a, b, c, d);
    }

    public static float ease(float a, float b, float c, float d) {
        return scaledDifference(a, b, c, d);
    }

    public static float smoothCurve(float a, float b, float c, float d) {
        return scaledDifference(a, b, c, d);
    }

    public static float blend(float a, float b, float c, float d) {
        return scaledDifference(a, b, c, d);
    }

    public static float easeCubic(float a, float b, float c, float d) {
        return scaledDifference(a, b, c, d);
    }

    // Observer registrations

    public static void release(ListenerRegistration registration) {
        registration.close();
    }

    public static void unregisterObserver(ListenerRegistration registration) {
        registration.close();
    }

    // A list that may hold no element: the element reached cannot be cast, as for Kotlin's Nothing.

    public static ClassCastException unexpectedElement(Iterator iterator) {
        Object element = iterator.next();
        return new ClassCastException(element == null ? "null" : element.getClass().getName());
    }

    public static ClassCastException unexpectedItem(Iterator iterator) {
        return unexpectedElement(iterator);
    }
}
