/*
 * Undoes the registrations made for one UI tracking session, or stops one background task,
 * depending on kind. Kinds 0 and 1 remove each stored pre-draw listener, clear both listener maps,
 * and detach the attach-state listener from the views. Kind 0 always touches the first three
 * views, while kind 1 walks the whole array and skips nulls. Any other kind treats its fields as a
 * context, a lock, a one-element completion flag and a FutureTask, and stops that task.
 */
package app.notch;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.FutureTask;

public final class ListenerCanceler implements Cancelable {
    public final int kind;
    public final Object preDrawListeners;
    public final Object otherListeners;
    public final Object views;
    public final Object attachListener;
    public ListenerCanceler(Object preDrawListeners, Object otherListeners, Object views, Object attachListener, int kind) {
        this.kind = kind;
        this.preDrawListeners = preDrawListeners;
        this.otherListeners = otherListeners;
        this.views = views;
        this.attachListener = attachListener;
    }

    @Override
    public final void cancel() {
        switch (kind) {
            case 0:
                IdentityHashMap<ViewTreeObserver, ViewTreeObserver.OnPreDrawListener> map = (IdentityHashMap<ViewTreeObserver, ViewTreeObserver.OnPreDrawListener>) preDrawListeners;
                Iterator<Map.Entry<ViewTreeObserver, ViewTreeObserver.OnPreDrawListener>> observerItr = map.entrySet().iterator();
                while (observerItr.hasNext()) {
                    Map.Entry<ViewTreeObserver, ViewTreeObserver.OnPreDrawListener> entry = observerItr.next();
                    // ViewTreeObserver throws IllegalStateException when used after it is no
                    // longer alive, so dead observers are skipped.
                    if (entry.getKey().isAlive()) {
                        entry.getKey().removeOnPreDrawListener(entry.getValue());
                    }
                }
                // The maps are cleared after the loop rather than during it, so the iterator is
                // never invalidated by removal.
                map.clear();
                ((IdentityHashMap<?, ?>) otherListeners).clear();
                View[] targetViews = (View[]) views;
                // this kind always registers exactly three views
                for (int i = 0; i < 3; i++) {
                    targetViews[i].removeOnAttachStateChangeListener((ViewAttachListener) attachListener);
                }
                break;
            case 1: 
                IdentityHashMap<ViewTreeObserver, ViewTreeObserver.OnPreDrawListener> map2 = (IdentityHashMap<ViewTreeObserver, ViewTreeObserver.OnPreDrawListener>) preDrawListeners;
                Iterator<Map.Entry<ViewTreeObserver, ViewTreeObserver.OnPreDrawListener>> observerItr2 = map2.entrySet().iterator();
                while (observerItr2.hasNext()) {
                    Map.Entry<ViewTreeObserver, ViewTreeObserver.OnPreDrawListener> entry2 = observerItr2.next();
                    if (entry2.getKey().isAlive()) {
                        entry2.getKey().removeOnPreDrawListener(entry2.getValue());
                    }
                }
                map2.clear();
                ((IdentityHashMap<?, ?>) otherListeners)
                        .clear();
                for (View view : (View[]) views) {
                    // Views that were never set are null here and are skipped.
                    if (view != null) {
                        view.removeOnAttachStateChangeListener((ViewAttachListener) attachListener);
                    }
                }
                break;
            default:
                IslandContext context = (IslandContext) preDrawListeners;
                Object lock = otherListeners;
                // A one-element array lets this shared completion flag be changed in place.
                boolean[] completed = (boolean[]) views;
                FutureTask task = (FutureTask) attachListener;
                // The completion flag, the removal of main-handler posts tokened with lock, and
                // the interrupting cancel all happen while holding lock. Code that synchronizes on
                // the same lock therefore sees them as one step.
                synchronized (lock) {
                    completed[0] = true;
                    context.mainHandler.removeCallbacksAndMessages(lock);
                    task.cancel(true);
                }
                break;
        }
    }
}
