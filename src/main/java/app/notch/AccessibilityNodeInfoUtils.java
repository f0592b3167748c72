package app.notch;

import android.graphics.Rect;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;

/**
 * Thin static wrappers over AccessibilityNodeInfo. Several of these members exist only on newer
 * Android API levels, so callers must check the SDK version before calling them.
 */
public abstract class AccessibilityNodeInfoUtils {
    /**
     * Returns the platform constant directly, so it needs an API level that defines it.
     */
    public static AccessibilityNodeInfo.AccessibilityAction getScrollInDirectionAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION;
    }

    public static void getBoundsInWindow(AccessibilityNodeInfo obj, Rect rect) {
        obj.getBoundsInWindow(rect);
    }

    /**
     * toMillis truncates, so a 1.5 ms minimum reads back as 1.
     */
    public static long getMinDurationMillis(AccessibilityNodeInfo obj) {
        return obj.getMinDurationBetweenContentChanges().toMillis();
    }

    public static boolean hasRequestInitialAccessibilityFocus(AccessibilityNodeInfo obj) {
        return obj.hasRequestInitialAccessibilityFocus();
    }

    public static boolean isAccessibilityDataSensitive(AccessibilityNodeInfo obj) {
        return obj.isAccessibilityDataSensitive();
    }

    public static void setAccessibilityDataSensitive(AccessibilityNodeInfo obj, boolean z) {
        obj.setAccessibilityDataSensitive(z);
    }

    public static void setBoundsInWindow(AccessibilityNodeInfo obj, Rect rect) {
        obj.setBoundsInWindow(rect);
    }

    /**
     * Takes milliseconds and converts them to a Duration for the platform call.
     */
    public static void setMinDurationBetweenContentChanges(AccessibilityNodeInfo obj, long minDurationMillis) {
        obj.setMinDurationBetweenContentChanges(Duration.ofMillis(minDurationMillis));
    }

    public static void setQueryFromAppProcessEnabled(AccessibilityNodeInfo obj, View view, boolean z) {
        obj.setQueryFromAppProcessEnabled(view, z);
    }

    public static void setRequestInitialAccessibilityFocus(AccessibilityNodeInfo obj, boolean z) {
        obj.setRequestInitialAccessibilityFocus(z);
    }

    public static void setContainerTitle(AccessibilityNodeInfo obj, CharSequence charSequence) {
        obj.setContainerTitle(charSequence);
    }

    public static CharSequence getContainerTitle(AccessibilityNodeInfo obj) {
        return obj.getContainerTitle();
    }
}
