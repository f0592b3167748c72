package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.os.Looper;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * The alarm app's on-screen alarm as seen through the accessibility service: the alarm node found
 * last and the button nodes waiting to be pressed. Main thread only.
 */
public final class ClockAlarmWatcher {
    /** Lock shared by the clock slots. */
    public static final Object SHARED = new Object();
    /** Gestures are dispatched without a completion callback. */
    public static final AccessibilityService.GestureResultCallback gestureCallback = null;

    public final AccessibilityService service;
    public final ScanResult config;
    public final ConditionCheck condition;
    public final ResultCallback12 callback;
    public AccessibilityNodeInfo current;
    public List pendingNodes;
    public boolean paused;

    public ClockAlarmWatcher(AccessibilityService service, ScanResult config, ConditionCheck condition, ResultCallback12 callback) {
        this.service = service;
        this.config = config;
        this.condition = condition;
        this.callback = callback;
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Clock alarm watcher requires Main");
        }
    }

    /** Recycles the given nodes; a null list is ignored. */
    public final void recycleNodes(List nodes) {
        if (nodes == null) return;
        for (Object node : nodes) {
            ((AccessibilityNodeInfo) node).recycle();
        }
        nodes.clear();
    }

    /** Stops watching and drops every node still held. */
    public final void close() {
        checkMainThread();
        paused = true;
        List nodes = pendingNodes;
        pendingNodes = null;
        recycleNodes(nodes);
        AccessibilityNodeInfo node = current;
        current = null;
        if (node != null) node.recycle();
    }
}
