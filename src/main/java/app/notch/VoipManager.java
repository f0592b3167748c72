/*
 * Runs call notifications through a chain of call handlers on the main thread, one decision at a
 * time, and tears it all down on close. notifyNext skips UNKNOWN decisions. It hands each
 * remaining decision to the scheduler with a PostTask that continues at the next index. At the end
 * of the list it may start a duplicate-probe timer for the handler. Probe tokens stay current only
 * while their sequence matches and pendingByKey still holds them. Construction, notifyNext and
 * close check that they run on the main thread.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class VoipManager implements AutoCloseable {

    /**
     * Guards pendingByKey and sequence, which isCurrent reads and cancelAll changes together.
     */
    public final Object lock = new Object();
    /**
     * Maps each token's string key to a weak reference to that token, so isCurrent can tell a
     * token apart from a newer one under the same key.
     */
    public final LinkedHashMap pendingByKey = new LinkedHashMap();
    public volatile NotchSettings settings;
    public volatile boolean closed;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor =
            Executors.newSingleThreadExecutor(new NamedDaemonThreadFactory(10));
    public final MyAccesibilityService service;
    public final Context context;
    public final CallEventHandler scheduler;
    public final ResultDispatcher2 errorHandler;
    public final StateResetRunnable onFinished;
    public final CallHandler[] stages;
    public ListenerRegistration subscription;
    /**
     * Compares handlers by identity and holds at most one DelayedRunnable3 per handler. An older
     * timer is cancelled and unposted before a newer one is stored.
     */
    public final IdentityHashMap activeTasks = new IdentityHashMap();
    public long sequence;

    public VoipManager(MyAccesibilityService service, CallEventHandler scheduler, ResultDispatcher2 errorHandler, StateResetRunnable onFinished) {
        ensureMainThread();
        this.service = Objects.requireNonNull(service);
        this.context = service.getApplicationContext();
        this.scheduler = scheduler;
        this.errorHandler = errorHandler;
        this.onFinished = onFinished;
        // Eleven stages. cancelAll resets those that are CallListeners and clears the state holder
        // of each.
        this.stages = new CallHandler[] {
                new CallNotificationParser(3), new CallNotificationDetector(2), new CallNotificationDetector(0),
                new CallNotificationHandler(), new CallNotificationDetector(4), new CallNotificationDetector(1),
                new CallNotificationHandler2(), new CallNotificationDetector(3), new CallNotificationTracker2(),
                new WhatsAppCallHandler(), new CallNotificationTracker()
        };
        // The check comes before the subscription, so a service that is not the connected one
        // never subscribes.
        if (this.service != MyAccesibilityService.activeInstance()) {
            throw new IllegalStateException("Not the actual connected accessibility service");
        }
        this.subscription = FloatingNotifService.subscribe(new ResultDispatcher2(this, 9));
    }

    public final boolean isVoipEnabled() {
        NotchSettings s = this.settings;
        return this.isActive() && s != null && s.isIslandEnabled()
                && ((SharedPreferences) s.secondary).getBoolean("key_voip_call_enable", true);
    }

    public final boolean isActive() {
        return !this.closed && this.service == MyAccesibilityService.activeInstance();
    }

    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("VoIP source requires Main");
        }
    }

    public final void notifyNext(NotifEvent n, NestedBitSet reservation, NestedBitSet probeToken, CallHandler handler, VoipState[] decisions, NotificationViews resources, int index, boolean probe) {
        ensureMainThread();
        if (!this.isActive() || !n.isValid() || !this.isCurrent(probeToken)) {
            return;
        }
        // Skips UNKNOWN decisions; e.g. decisions [UNKNOWN, UNKNOWN, X] starting at index 0 move
        // on to index 2.
        while (index < decisions.length && decisions[index] == VoipState.UNKNOWN) {
            ++index;
        }
        if (index >= decisions.length) {
            // The && chain keeps its order. tryAcquire runs only for a probe with a filter handler
            // and a reservation, and isDuplicate runs only after the reservation is acquired.
            if (probe && handler instanceof NotificationFilter4 && reservation != null && reservation.tryAcquire() && ((CallNotificationTracker) ((NotificationFilter4) handler)).isDuplicate(n.notification)) {
                DelayedRunnable3 previousTimer = (DelayedRunnable3) this.activeTasks.remove((Object) handler);
                if (previousTimer != null) {
                    previousTimer.cancelled = true;
                    previousTimer.manager.mainHandler.removeCallbacks((Runnable) previousTimer);
                }
                DelayedRunnable3 timer = new DelayedRunnable3(this, n, reservation, probeToken, handler, resources);
                this.activeTasks.put((Object) handler, (Object) timer);
                // The new timer is stored before it runs, so release or cancelAll can find and
                // cancel it.
                timer.run();
            }
            return;
        }
        CallEvent event = new CallEvent(this, n, reservation, probeToken, handler, decisions[index], resources);
        int next = index + 1;
        if (!event.isValid()) {
            return;
        }
        AtomicBoolean done = new AtomicBoolean();
        PostTask step = new PostTask(this, n, reservation, probeToken, handler, decisions, resources, next, probe);
        try {
            // Continuation is left to the callback, which gets the PostTask for index next.
            this.scheduler.accept(event, new VoipCompletionCallback(this, done, event, handler, step));
        }
        catch (Exception error) {
            // If accept throws, the shared done flag is set and any posted step is removed. The
            // error is reported only while the event is still valid.
            done.set(true);
            this.mainHandler.removeCallbacks((Runnable) step);
            if (!event.isValid()) {
                return;
            }
            this.errorHandler.accept((Object) error);
        }
    }

    @Override
    public final void close() {
        VoipManager.ensureMainThread();
        if (this.closed) {
            return;
        }
        this.closed = true;
        // Tasks and tokens are cancelled before the subscription closes. A failure while closing
        // it goes to errorHandler, and the executor is shut down in every case.
        this.cancelAll();
        ListenerRegistration registration = this.subscription;
        this.subscription = null;
        try {
            if (registration != null) {
                ResourceUtils.closeExecutorOrCloseable(registration);
            }
        }
        catch (Exception error) {
            this.errorHandler.accept((Object) error);
        }
        finally {
            this.executor.shutdownNow();
        }
    }

    public final boolean isCurrent(NestedBitSet key) {
        synchronized (this.lock) {
            Reference reference = key == null ? null : (WeakReference) this.pendingByKey.get((Object) ((String) key.next));
            // A token is current only if it is non-null, was issued under the present sequence,
            // and is still the exact object stored for its key. For example, a token with bits 5
            // is stale once cancelAll moves sequence to 6.
            return key != null && key.bits == this.sequence && reference != null && reference.get() == key;
        }
    }

    public final void checkSource(CallEvent event) {
        if (event == null || event.source != this || !event.isValid()) {
            throw new CancellationException("VoIP callback source changed");
        }
    }

    /**
     * A call of this event's handler has ended: its pending duplicate-probe timer is cancelled and
     * unposted, the same way a newer probe replaces it.
     */
    public final void release(CallEvent event) {
        DelayedRunnable3 timer = (DelayedRunnable3) this.activeTasks.remove((Object) event.handler);
        if (timer != null) {
            timer.cancelled = true;
            timer.manager.mainHandler.removeCallbacks((Runnable) timer);
        }
    }

    public final void cancelAll() {
        for (DelayedRunnable3 task : (Collection<DelayedRunnable3>) this.activeTasks.values()) {
            task.cancelled = true;
            task.manager.mainHandler.removeCallbacks((Runnable) task);
        }
        this.activeTasks.clear();
        synchronized (this.lock) {
            // Bumping the sequence invalidates every token issued so far, and clearing the map
            // drops their weak references.
            ++this.sequence;
            this.pendingByKey.clear();
        }
        CallHandoff.requireMainThread();
        synchronized (CallHandoff.lock) {
            // Iterates over a copy, since matching entries are removed from the registry during
            // the loop. Only entries owned by this manager are deactivated, advanced a generation
            // and removed.
            for (LockedState entry : new ArrayList<LockedState>(CallHandoff.registry.values())) {
                if (entry.controller != this) continue;
                entry.active = false;
                ++entry.generation;
                CallHandoff.registry.remove(entry.key);
            }
        }
        CallHandoff.postMainTick();
        for (CallHandler stage : this.stages) {
            if (!(stage instanceof CallListener)) continue;
            ((CallListener) stage).reset();
        }
        CallHandler[] stages = this.stages;
        for (CallHandler stage : stages) {
            ((StateHolder) stage.descriptor().stateHolder).clear();
        }
        // onFinished runs last, after every stage has been reset.
        this.onFinished.run();
    }
}
