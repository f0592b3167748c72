package app.notch;

import java.util.ArrayList;

/** Island events queued while a page scroll is in progress; flush records them as diagnostics breadcrumbs. */
public final class AnalyticsQueue {
    private static final ArrayList<String> pending = new ArrayList<>();

    private AnalyticsQueue() {
    }

    public static synchronized void add(String event) {
        pending.add(event);
    }

    public static synchronized void flush() {
        for (int i = 0; i < pending.size(); i++) {
            CrashDiagnostics.recordBreadcrumb("island", pending.get(i));
        }
        pending.clear();
    }
}
