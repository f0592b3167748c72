/*
 * Extracts navigation details from a posted notification's extras. It prefers a JSON focus
 * parameter whose business is "navigation"; otherwise it falls back to a bare result when one map
 * package reports that it is navigating. Title and content come from iconTextInfo, then the JSON
 * root, then the standard title and text extras. Distance comes from the big island's left text or
 * else a number at the start of the title. The icon reference comes from the big island's left
 * picture, then the small island's picture, then the animated icon source. Null means nothing was
 * recognised or the extras could not be read.
 */
package app.notch;

import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public abstract class NavigationNotifParser {
    /**
     * Matches a leading number with an optional decimal part, then a unit. For example, "2.5km
     * ahead" gives group 1 "2.5" and group 2 "km". Because "km" comes before "m" in the
     * alternation, "3km" yields "km" rather than "m".
     */
    public static final Pattern distancePattern = Pattern.compile("^\\s*(\\d+(?:\\.\\d+)?)\\s*(米|公里|千米|km|m)");

    /**
     * Maps null to "" so that later checks can use isEmpty with no null tests.
     */
    public static String trimOrEmpty(String text) {
        return text == null ? "" : text.trim();
    }

    public static NavigationInfo parseNavigation(StatusBarNotification notif) {
        if (notif == null || notif.getNotification() == null) {
            return null;
        }
        Bundle bundle = notif.getNotification().extras;
        if (bundle == null) {
            return null;
        }
        String focusJson;
        CharSequence textCs;
        boolean amap;
        String title;
        // Any RuntimeException while reading the extras makes the whole parse return null rather
        // than partial data.
        try {
            focusJson = bundle.getString("miui.focus.param");
            CharSequence titleCs = bundle.getCharSequence("android.title");
            textCs = bundle.getCharSequence("android.text");
            amap = "com.autonavi.minimap".equals(notif.getPackageName())
                    && bundle.getBoolean("com.autonavi.minimap.navigating", false);
            title = titleCs == null ? null : titleCs.toString();
        } catch (RuntimeException ignored) {
            return null;
        }
        String text = textCs == null ? null : textCs.toString();

        // Blank or malformed JSON leaves focus null, which skips the navigation branch and leaves
        // only the package fallback.
        JSONObject focus = null;
        if (focusJson != null && !focusJson.trim().isEmpty()) {
            try {
                focus = new JSONObject(focusJson);
            } catch (Exception e) {
                focus = null;
            }
        }
        // A nested param_v2 object takes precedence; without it, fields are read from the
        // top-level object.
        JSONObject paramV2 = focus == null ? null : focus.optJSONObject("param_v2");
        JSONObject root = paramV2 != null ? paramV2 : focus;

        if (root != null && "navigation".equals(root.optString("business"))) {
            JSONObject iconTextInfo = root.optJSONObject("iconTextInfo");
            String iconTitle = trimOrEmpty(iconTextInfo == null ? null : iconTextInfo.optString("title"));
            String iconContent = trimOrEmpty(iconTextInfo == null ? null : iconTextInfo.optString("content"));
            String finalTitle = iconTitle.isEmpty() ? trimOrEmpty(root.optString("title")) : iconTitle;
            String finalContent = iconContent.isEmpty() ? trimOrEmpty(root.optString("content")) : iconContent;
            if (finalTitle.isEmpty()) {
                finalTitle = trimOrEmpty(title);
            }
            if (finalContent.isEmpty()) {
                finalContent = trimOrEmpty(text);
            }

            JSONObject island = root.optJSONObject("param_island");
            JSONObject bigArea = island == null ? null : island.optJSONObject("bigIslandArea");
            JSONObject leftImage = bigArea == null ? null : bigArea.optJSONObject("imageTextInfoLeft");
            JSONObject leftText = leftImage == null ? null : leftImage.optJSONObject("textInfo");
            String distance = trimOrEmpty(leftText == null ? null : leftText.optString("title"));
            String distanceUnit = trimOrEmpty(leftText == null ? null : leftText.optString("content"));
            // A distance is kept only if it is purely a number, such as "1.2". Otherwise both
            // distance and unit are taken from the title pattern, or both are cleared, so a unit
            // never survives without a distance.
            if (distance.isEmpty() || !distance.matches("\\d+(\\.\\d+)?")) {
                // Fall back to reading the distance from the start of the title
                Matcher matcher = distancePattern.matcher(finalTitle);
                if (matcher.find()) {
                    distance = matcher.group(1);
                    distanceUnit = matcher.group(2);
                } else {
                    distance = "";
                    distanceUnit = "";
                }
            }

            JSONObject leftPic = leftImage == null ? null : leftImage.optJSONObject("picInfo");
            String iconRef = leftPic == null ? null : leftPic.optString("pic");
            // Blank references are turned into null so the next source is tried.
            if (iconRef == null || iconRef.trim().isEmpty()) {
                iconRef = null;
            } else {
                iconRef = iconRef.trim();
            }
            JSONObject smallArea = island == null ? null : island.optJSONObject("smallIslandArea");
            if (iconRef == null) {
                JSONObject smallPic = smallArea == null ? null : smallArea.optJSONObject("picInfo");
                String smallRef = smallPic == null ? null : smallPic.optString("pic");
                iconRef = (smallRef == null || smallRef.trim().isEmpty()) ? null : smallRef.trim();
            }
            JSONObject animIconInfo = iconTextInfo == null ? null : iconTextInfo.optJSONObject("animIconInfo");
            if (iconRef == null && animIconInfo != null) {
                String animSrc = animIconInfo.optString("src");
                if (animSrc != null && !animSrc.trim().isEmpty()) {
                    iconRef = animSrc.trim();
                }
            }

            // An empty title is replaced by a fixed default label, while content may stay empty
            // and iconRef may be null.
            return new NavigationInfo(distance, distanceUnit, finalTitle.isEmpty() ? "正在导航" : finalTitle, finalContent, iconRef);
        }

        // The package fallback reports no distance or icon and puts the notification title, or a
        // fixed label, in content.
        if (amap) {
            String name = trimOrEmpty(title);
            return new NavigationInfo("", "", "正在导航", name.isEmpty() ? "高德地图" : name, null);
        }
        return null;
    }
}
