/*
 * Owns the notification subscription made through the accessibility service and tears it down in
 * one place. The constructor, subscribe and close must run on the main looper. The enabled flag is
 * read from the "isNotifEnabled" preference, and isCurrent re-reads it, so work started under an
 * older generation, or after close, can tell that it no longer counts. close and a failing
 * subscribe both take the lease out under the lock and close it outside the lock.
 */
package app.notch;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executor;

public final class NotifIntake implements AutoCloseable {
    private static final String TAG = "CookNotificationIntake";
    public final NotchPresenter2 owner;
    public final MyAccesibilityService service;

    public final SharedPreferences prefs;
    public final ChannelState resourceCache;
    public final ClassifierRegistry classifierRegistry;
    public final SerialExecutor ioExecutor;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Object lock = new Object();
    public final AuthorityNode notifChain;
    public volatile boolean enabled;
    public volatile boolean closed;
    public volatile IslandSession lease;
    /**
     * Compared by isCurrent; a mismatch with the caller's generation marks that caller's work as
     * stale.
     */
    public volatile long generation = 1L;
    public ListenerRegistration subscription;

    /**
     * Static, so it is shared by every instance and close does not clear it.
     */
    public static final ArrayList pendingNotifs = new ArrayList<>();
    public static volatile String lastTag;

    public NotifIntake(Executor executor, NotchSettings settings, NotchPresenter2 owner) {
        checkMainThread();
        this.owner = owner;
        MyAccesibilityService accessibilityService = owner.host.host.service;
        this.service = Objects.requireNonNull(accessibilityService, "actual accessibility service");
        Objects.requireNonNull(settings, "actual service preferences");
        this.prefs = (SharedPreferences) settings.primary;
        // Read once here; isCurrent also checks the live value, so turning the preference off
        // takes effect without rebuilding this object.
        this.enabled = this.prefs.getBoolean("isNotifEnabled", false);
        this.resourceCache = new ChannelState(this.service.getResources());
        ClassifierRegistry controller = new ClassifierRegistry();
        CallMatcher matcher = AppPrefs.manualApps;
        Objects.requireNonNull(matcher, "actual shared call classification");
        controller.target = matcher;
        this.classifierRegistry = controller;
        this.ioExecutor = new SerialExecutor(Objects.requireNonNull(executor, "shared IO executor"));
        this.notifChain = new AuthorityNode(new ClassifierRegistry(owner), null, null, 0);
    }

    public final boolean isCurrent(long generation) {
        // Example: with generation 1, enabled true and the preference still true, isCurrent(1) is
        // true; after close, or with the preference switched off, it returns false for any
        // argument.
        return !this.closed && this.enabled && generation == this.generation && this.prefs.getBoolean("isNotifEnabled", false);
    }

    public static void logFailure(String operation, Throwable error) {
        // Only the operation name and the exception's simple class name are logged, not its
        // message.
        Log.w(TAG, StringFormatter.newBuilder(operation, ":")
                .append(error.getClass().getSimpleName())
                .toString());
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Notification intake subscription requires Main");
        }
    }

    @Override
    public final void close() {
        checkMainThread();
        IslandSession closingLease;
        // Setting closed and taking the lease under the lock makes a second close return early, so
        // the lease is closed at most once.
        synchronized (this.lock) {
            if (this.closed) {
                return;
            }

            this.closed = true;
            closingLease = this.lease;
            this.lease = null;
        }

        try {
            ListenerRegistration currentSubscription = this.subscription;
            if (currentSubscription != null) {
                ResourceUtils.closeExecutorOrCloseable(currentSubscription);
            }
        } catch (Exception error) {
            logFailure("unsubscribe", error);
        } finally {
            this.subscription = null;
            this.handler.removeCallbacksAndMessages(null);
            this.ioExecutor.close();
            if (closingLease != null) {
                closingLease.close();
            }
        }
    }

    public final void subscribe() {
        checkMainThread();
        if (this.closed) {
            throw new IllegalStateException("Notification intake is closed");
        }
        // An existing subscription makes a repeated call do nothing.
        if (this.subscription != null) {
            return;
        }
        if (!this.owner.isOwnService(this.service)) {
            throw new IllegalStateException("Native owner was replaced");
        }

        try {
            this.subscription = FloatingNotifService.subscribe(new CallbackDispatcher(this, 15));
        } catch (RuntimeException error) {
            IslandSession ownedLease;
            synchronized (this.lock) {
                ownedLease = this.lease;
                this.lease = null;
            }
            if (ownedLease != null) {
                ownedLease.close();
            }
            throw error;
        }
    }

}
