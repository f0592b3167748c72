/*
 * Turns a JSON reverse-geocoding response into one pair of Chinese administrative regions, each a
 * six-digit code plus a name. resolveChinaRegion checks that the response answers the same
 * coordinates and has country code CN. It then normalizes each administrative entry's code and
 * name into a map keyed by code, and pairs the single finest-grained entry with its city or
 * province, falling back to findUniqueEntry. Name comparisons go through toSimplifiedChinese and
 * stripCitySuffix, and JSON strings are read with getTrimmedString, so missing or non-string
 * fields become empty strings.
 */
package app.notch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdminRegionPair {

    public final String firstCode;

    public final String secondCode;

    public final String firstName;

    public final String secondName;

    public AdminRegionPair(LabeledValue first, LabeledValue second) {
        // The label carries the six-digit code and the value carries the display name, for both
        // halves of the pair.
        firstCode = first.label;
        secondCode = second.label;
        firstName = first.value;
        secondName = second.value;
    }

    // Picks a single region pair from a reverse-geocoding response, only when it answers
    // the given coordinates and lies in China.
    public static AdminRegionPair resolveChinaRegion(JSONObject response, double latitude, double longitude) {
        // Returns null early unless the response matches the coordinates and its trimmed
        // countryCode is exactly CN; null here means there is no single confident answer.
        if (!matchesCoordinates(response, latitude, longitude) || !"CN".equals(getTrimmedString(response, "countryCode"))) {
            return null;
        }
        JSONObject localityInfo = response.optJSONObject("localityInfo");
        JSONArray administrative = localityInfo == null ? null : localityInfo.optJSONArray("administrative");
        // A missing array, or one with more than 64 entries, yields null rather than a partial
        // answer.
        if (administrative == null || administrative.length() > 64) {
            return null;
        }

        // Insertion order is kept so that the later scans and the fallback see entries in response
        // order.
        LinkedHashMap<String, LabeledValue> entries = new LinkedHashMap<>();
        for (int i = 0; i < administrative.length(); i++) {
            Object entry = administrative.opt(i);
            if (!(entry instanceof JSONObject)) {
                continue;
            }
            JSONObject part = (JSONObject) entry;

            // Codes of 2 or 4 digits are padded to the 6-digit form.
            String rawCode = getTrimmedString(part, "chinaAdminCode");
            String code = "";
            String digits = rawCode.replace(" ", "");
            // Spaces are removed first and a leading zero is rejected. For example "44" becomes
            // 440000, "4403" becomes 440300 and "440305" is kept; any other length leaves code
            // empty, so the entry is skipped below.
            if (digits.matches("[1-9][0-9]*")) {
                if (digits.length() == 2) {
                    code = digits + "0000";
                } else if (digits.length() == 4) {
                    code = digits + "00";
                } else if (digits.length() == 6) {
                    code = digits;
                }
            }

            // The name is simplified before the length check. Entries with an empty name, a name
            // over 256 characters or a non-numeric adminLevel are skipped.
            String name = toSimplifiedChinese(getTrimmedString(part, "name"));
            Object rawLevel = part.opt("adminLevel");
            if (!code.matches("[1-9][0-9]{5}") || name.isEmpty() || name.length() > 256 || !(rawLevel instanceof Number)) {
                continue;
            }

            double x = ((Number) rawLevel).doubleValue();
            // The level must be a whole number from 1 to 12, so a level of 3.5, NaN or 0 skips the
            // entry.
            if (!Double.isFinite(x) || x != Math.rint(x) || x < 1 || x > 12) {
                continue;
            }
            LabeledValue candidate = new LabeledValue((int) x, code, name);
            LabeledValue previous = entries.get(code);
            // A repeated code whose `code` field differs makes the response ambiguous, so the
            // whole result is null. An identical repeat is dropped by putIfAbsent, which keeps the
            // first entry.
            if (previous != null && previous.code != candidate.code) {
                return null;
            }
            entries.putIfAbsent(code, candidate);
        }

        // The response's city name, simplified and stripped of its suffix, filters candidates.
        // When it is empty it places no limit on city pairings, but it blocks province pairings
        // and self pairings.
        String selectedCity = stripCitySuffix(toSimplifiedChinese(getTrimmedString(response, "city")));
        ArrayList<AdminRegionPair> candidates = new ArrayList<>();
        int provinceLevelCount = 0;
        for (LabeledValue entry : entries.values()) {
            // Counts entries whose code does not end in 00, which are the finest-grained codes
            // such as 440305. Unless exactly one such entry exists, the unique-entry fallback
            // decides.
            if (!entry.label.endsWith("00")) {
                provinceLevelCount++;
            }
        }
        if (provinceLevelCount != 1) {
            return findUniqueEntry(entries, selectedCity);
        }

        for (LabeledValue entry : entries.values()) {
            if (entry.label.endsWith("00")) {
                continue;
            }
            String code = entry.label;
            // For 440305 the parent city code is 440300. That entry is paired only when it exists,
            // has a smaller `code` field and is not itself a 0000 province code.
            LabeledValue city = entries.get(code.substring(0, 4) + "00");
            if (city != null && city.code < entry.code && !city.label.endsWith("0000")) {
                if (selectedCity.isEmpty() || selectedCity.equals(stripCitySuffix(city.value))) {
                    candidates.add(new AdminRegionPair(city, entry));
                }
                // Once a city parent exists, province pairings and self pairings are not tried,
                // even when the city-name filter rejected that parent.
                continue;
            }
            for (LabeledValue province : entries.values()) {
                // Without a city parent, a province that shares the first two digits and has a
                // smaller `code` field is paired only when the response city names that province.
                if (province.label.endsWith("0000") && province.code < entry.code && code.startsWith(province.label.substring(0, 2))
                    && !selectedCity.isEmpty() && selectedCity.equals(stripCitySuffix(province.value))) {
                    candidates.add(new AdminRegionPair(province, entry));
                }
            }
            // The entry may also pair with itself when the response city names it directly.
            if (!selectedCity.isEmpty() && selectedCity.equals(stripCitySuffix(entry.value))) {
                candidates.add(new AdminRegionPair(entry, entry));
            }
        }

        AdminRegionPair matched = null;
        // All candidates must agree on both codes. Names are not compared, and the last agreeing
        // candidate is the one kept.
        for (AdminRegionPair candidate : candidates) {
            if (matched != null && !matched.isSameAs(candidate)) {
                return null;
            }
            matched = candidate;
        }
        // With no candidate at all the unique-entry fallback is tried; conflicting candidates have
        // already returned null above.
        return matched != null ? matched : candidates.isEmpty() ? findUniqueEntry(entries, selectedCity) : null;
    }

    // Falls back to the one city-level entry (or else the one province-level entry) matching the city name.
    public static AdminRegionPair findUniqueEntry(LinkedHashMap<String, LabeledValue> entries, String selectedCity) {
        LabeledValue city = null;
        LabeledValue province = null;
        for (LabeledValue entry : entries.values()) {
            // Province codes end in 0000 and are tested first, because they also end in 00 and
            // would otherwise count as cities.
            boolean isProvince = entry.label.endsWith("0000");
            if (isProvince) {
                // A province counts only when a city name is given and matches it; a second
                // matching province makes the result null.
                if (selectedCity.isEmpty() || !selectedCity.equals(stripCitySuffix(entry.value))) {
                    continue;
                }
                if (province == null) {
                    province = entry;
                    continue;
                }
                return null;
            }
            if (!entry.label.endsWith("00")) {
                continue;
            }
            // City-level entries match any name when the city name is empty, so with no name
            // exactly one city-level entry must be present. A second match returns null.
            if (!selectedCity.isEmpty() && !selectedCity.equals(stripCitySuffix(entry.value))) {
                continue;
            }
            if (city == null) {
                city = entry;
                continue;
            }
            return null;
        }
        // A city wins over a province, and whichever is chosen is paired with itself. Entries
        // whose codes do not end in 00 are ignored here.
        LabeledValue result = city != null ? city : province;
        return result != null ? new AdminRegionPair(result, result) : null;
    }

    // True when the response was looked up by coordinates equal to the given ones.
    public static boolean matchesCoordinates(JSONObject response, double latitude, double longitude) {
        // lookupSource must be exactly "coordinates" after trimming, and a missing or non-numeric
        // latitude or longitude fails the check.
        return "coordinates".equals(getTrimmedString(response, "lookupSource"))
            && doubleEquals(response.opt("latitude"), latitude)
            && doubleEquals(response.opt("longitude"), longitude);
    }

    public static boolean doubleEquals(Object value, double expected) {
        if (value instanceof Number && Double.isFinite(expected)) {
            double x = ((Number) value).doubleValue();
            // Values are compared as LocationEvidence.formatCoordinate strings, so two doubles
            // that format the same count as equal. Non-finite values never match.
            return Double.isFinite(x) && LocationEvidence.formatCoordinate(x).equals(LocationEvidence.formatCoordinate(expected));
        }
        return false;
    }

    // Drops a trailing "市" (city) character.
    public static String stripCitySuffix(String value) {
        // Removes only one character and is applied to both sides of every name comparison, so a
        // name with the suffix and the same name without it compare equal.
        return value.endsWith("市") ? value.substring(0, value.length() - 1) : value;
    }

    // Replaces traditional Chinese characters with their simplified forms.
    public static String toSimplifiedChinese(String value) {
        StringBuilder result = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            // The two literals are parallel tables. A char found at position i of the first is
            // replaced by the char at position i of the second, and chars that are not found are
            // copied unchanged.
            int index = "\u5340\u7e23\u6771\u967d\u9577\u7063\u9580\u9109\u93ae\u81fa\u9f4a\u5be7\u8208\u6176\u83ef\u8c50\u96f2\u9f8d\u9cf3\u5ee3\u6f22\u885b\u9032\u958b\u95dc\u570d\u5dba\u6f01\u7058\u6ff1\u907c\u8607\u932b\u9ec3\u6a4b\u6a02\u838a\u912d\u5dbd\u79ae\u6703\u6fdf\u6fa4\u6b77\u58e9\u7dbf\u9054\u8cb4\u7562\u9285\u9435\u96de\u9db4\u9b6f\u5bf6\u965d\u96b4\u862d\u5f35\u81e8\u694a\u5289\u9673\u84ee\u6e6f\u937e\u96d9\u7121\u9e7d\u6ec4\u5ca1\u6f6e\u700b\u9670\u7064\u6f97\u6f41\u9132\u6e26\u5a41\u6df6\u6eff\u908a\u9806\u5609\u7fa9\u70cf\u7d39\u5be7"
                .indexOf(ch);
            if (index >= 0) {
                ch = "\u533a\u53bf\u4e1c\u9633\u957f\u6e7e\u95e8\u4e61\u9547\u53f0\u9f50\u5b81\u5174\u5e86\u534e\u4e30\u4e91\u9f99\u51e4\u5e7f\u6c49\u536b\u8fdb\u5f00\u5173\u56f4\u5cad\u6e14\u6ee9\u6ee8\u8fbd\u82cf\u9521\u9ec4\u6865\u4e50\u5e84\u90d1\u5cb3\u793c\u4f1a\u6d4e\u6cfd\u5386\u575d\u7ef5\u8fbe\u8d35\u6bd5\u94dc\u94c1\u9e21\u9e64\u9c81\u5b9d\u9655\u9647\u5170\u5f20\u4e34\u6768\u5218\u9648\u83b2\u6c64\u949f\u53cc\u65e0\u76d0\u6ca7\u5188\u6f6e\u6c88\u9634\u6ee6\u6da7\u988d\u90f8\u6da1\u5a04\u6d9e\u6ee1\u8fb9\u987a\u5609\u4e49\u4e4c\u7ecd\u5b81"
                    .charAt(index);
            }
            result.append(ch);
        }
        return result.toString();
    }

    // Compares the two codes only.
    public final boolean isSameAs(AdminRegionPair other) {
        // Because names are ignored, candidates that differ only in name still count as the same
        // pair.
        return other != null && firstCode.equals(other.firstCode) && secondCode.equals(other.secondCode);
    }

    public static String getTrimmedString(JSONObject object, String key) {
        Object value = object.opt(key);
        // Missing, null or non-string values become an empty string, which callers treat as
        // absent.
        return value instanceof String ? ((String) value).trim() : "";
    }
}
