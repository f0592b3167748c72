package app.notch;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Wraps an AccessibilityNodeInfo. virtualDescendantId is -1 while the node stands for the view
 * itself rather than a virtual child.
 */
public final class NodeInfoCompat {
    public final AccessibilityNodeInfo info;
    public int virtualDescendantId = -1;

    public NodeInfoCompat(AccessibilityNodeInfo info) {
        this.info = info;
    }

    public void setClassName(CharSequence className) {
        info.setClassName(className);
    }

    public void addAction(int actions) {
        info.addAction(actions);
    }
}
