/*
 * Static wrappers that forward to AccessibilityNodeInfo getters and setters, so callers read or
 * set each node property through one helper. Most calls pass straight through. The content-change
 * delay helpers convert between the node's Duration and a millisecond long.
 */
package app.notch;

import android.graphics.Rect;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;

/**
 * Abstract with only static members, so it serves as a holder and is never instantiated directly.
 */
public abstract class AccessibilityNodeInfoUtils {
    public static AccessibilityNodeInfo.AccessibilityAction getScrollInDirectionAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION;
    }

    /**
     * The node writes its window bounds into the caller's Rect, so the caller must supply a
     * non-null Rect to reuse.
     */
    public static void getBoundsInWindow(AccessibilityNodeInfo node, Rect rect) {
        node.getBoundsInWindow(rect);
    }

    public static long getMinDurationMillis(AccessibilityNodeInfo node) {
        // toMillis drops any sub-millisecond part, so 1.5 ms reads back as 1.
        return node.getMinDurationBetweenContentChanges().toMillis();
    }

    public static boolean hasRequestInitialAccessibilityFocus(AccessibilityNodeInfo node) {
        return node.hasRequestInitialAccessibilityFocus();
    }

    public static boolean isAccessibilityDataSensitive(AccessibilityNodeInfo node) {
        return node.isAccessibilityDataSensitive();
    }

    public static void setAccessibilityDataSensitive(AccessibilityNodeInfo node, boolean sensitive) {
        node.setAccessibilityDataSensitive(sensitive);
    }

    public static void setBoundsInWindow(AccessibilityNodeInfo node, Rect rect) {
        node.setBoundsInWindow(rect);
    }

    public static void setMinDurationBetweenContentChanges(AccessibilityNodeInfo node, long minDurationMillis) {
        // The inverse of getMinDurationMillis: the long is wrapped with Duration.ofMillis, so 250
        // becomes a 250 ms Duration.
        node.setMinDurationBetweenContentChanges(Duration.ofMillis(minDurationMillis));
    }

    public static void setQueryFromAppProcessEnabled(AccessibilityNodeInfo node, View view, boolean enabled) {
        node.setQueryFromAppProcessEnabled(view, enabled);
    }

    public static void setRequestInitialAccessibilityFocus(AccessibilityNodeInfo node, boolean requestFocus) {
        node.setRequestInitialAccessibilityFocus(requestFocus);
    }

    public static void setContainerTitle(AccessibilityNodeInfo node, CharSequence title) {
        node.setContainerTitle(title);
    }

    public static CharSequence getContainerTitle(AccessibilityNodeInfo node) {
        return node.getContainerTitle();
    }
}
