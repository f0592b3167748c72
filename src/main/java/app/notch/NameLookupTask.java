package app.notch;

import java.util.ArrayList;

/**
 * The step after a caller lookup of one entry of a notification's number list: once a caller was
 * found (screening active) or the list is used up, the fallback continues; otherwise the next
 * entry is looked up with a step like this one.
 */
public final class NameLookupTask implements Runnable {
    public final NativeCallSession session;
    public final String number;
    public final WeatherCallTask task;
    public final ArrayList entries;
    public final int index;
    public final Runnable fallback;

    public NameLookupTask(NativeCallSession session, String number, WeatherCallTask task, ArrayList entries, int index, Runnable fallback) {
        this.session = session;
        this.number = number;
        this.task = task;
        this.entries = entries;
        this.index = index;
        this.fallback = fallback;
    }

    @Override
    public void run() {
        int next = index + 1;
        if (session.screeningActive || next >= entries.size()) {
            fallback.run();
            return;
        }
        String nextNumber = (String) entries.get(next);
        session.resolveCallerNumber(task, nextNumber, new NameLookupTask(session, nextNumber, task, entries, next, fallback));
    }
}
