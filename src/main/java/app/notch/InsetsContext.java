package app.notch;

import android.app.Activity;

import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

/**
 * Hands an activity's window layout (its display features) to listeners on their executor, one
 * collection of the tracker's flow per listener until it is removed.
 */
public final class InsetsContext {
    public final WindowInfoTracker tracker;
    public final ReentrantLock lock = new ReentrantLock();
    public final HashMap<EventSink, Job> jobs = new HashMap<>();

    public InsetsContext(WindowInfoTracker tracker) {
        this.tracker = tracker;
    }

    /** A listener already registered keeps its running collection. */
    public void addLayoutListener(Activity activity, Executor executor, EventSink listener) {
        lock.lock();
        try {
            if (jobs.get(listener) == null) {
                Flow<WindowLayoutInfo> layouts = FlowKt.onEach(tracker.windowLayoutInfo(activity), (info, continuation) -> {
                    listener.accept(new WindowLayoutInfoWrapper(info.getDisplayFeatures()));
                    return Unit.INSTANCE;
                });
                jobs.put(listener, FlowKt.launchIn(layouts, CoroutineScopeKt.CoroutineScope(ExecutorsKt.from(executor))));
            }
        } finally {
            lock.unlock();
        }
    }

    public void removeLayoutListener(EventSink listener) {
        lock.lock();
        try {
            Job job = jobs.remove(listener);
            if (job != null) {
                job.cancel(null);
            }
        } finally {
            lock.unlock();
        }
    }
}
