/*
 * Carries the full generic type LinkedHashMap<String, String> at runtime, so Gson can build that
 * exact map type.
 */
package app.notch;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

class StringMapTypeToken extends TypeToken<LinkedHashMap<String, String>> {
    public StringMapTypeToken() {}
}
