/*
 * Caches the latest window layout snapshot and passes it to listeners under one lock. accept
 * translates each WindowLayoutInfo into a LayoutSnapshot, stores it, then calls every registered
 * listener in registration order. addListener first replays the cached snapshot to a new listener
 * and then registers it, so late listeners still get the current value. Listeners run while the
 * lock is held.
 */
package app.notch;

import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutInfo;
import androidx.window.reflection.Consumer2;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.locks.ReentrantLock;

public final class LayoutInfoDispatcher implements ValueListener, Consumer2 {
    public LayoutSnapshot latestValue;
    public final Context context;
    public final ReentrantLock lock;
    /**
     * LinkedHashSet keeps registration order and ignores a duplicate add, though a second add
     * still replays the cached snapshot to that listener.
     */
    public final LinkedHashSet listeners;

    public LayoutInfoDispatcher(Context context) {
        Preconditions.requireNonNullParam(context, "context");
        this.context = context;
        lock = new ReentrantLock();
        listeners = new LinkedHashSet<>();
    }

    public final void addListener(LayoutInfoListener listener) {
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            LayoutSnapshot latestValue = this.latestValue;
            if (latestValue != null) {
                listener.accept(latestValue);
            }
            listeners.add(listener);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final void accept(Object value) {
        WindowLayoutInfo info = (WindowLayoutInfo) value;
        Preconditions.requireNonNullParam(info, "value");
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            LayoutSnapshot snapshot = latestValue = LayoutInfoAdapter.translate(context, info);
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                ((ValueListener) iterator.next()).accept(snapshot);
            }
        } finally {
            lock.unlock();
        }
    }
}
