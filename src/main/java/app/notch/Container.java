package app.notch;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import com.zentenix.notchscreenview.service.FloatingNotifService;

/**
 * The scope one posted notification is admitted in: the notification intake and island session
 * it came through, the intake generation and whether notifications were enabled when it
 * arrived. It stays available only while all of them are still current.
 */
public final class Container {
    public final NotifIntake intake;
    public final IslandSession session;
    public final long generation;
    public final boolean active;

    public Container(NotifIntake intake, IslandSession session, long generation, boolean active) {
        this.intake = intake;
        this.session = session;
        this.generation = generation;
        this.active = active;
    }

    public boolean isAvailable() {
        return session.isActive() && active && intake.isCurrent(generation);
    }

    public Context getContext() {
        return intake.service;
    }

    /** A setting of the intake's preferences (the notch file). */
    public boolean getBoolean(String key, boolean defaultValue) {
        return intake.prefs.getBoolean(key, defaultValue);
    }

    /** Removes the notification from the shade through the notification listener. */
    public void cancelByKey(String key) {
        ((FloatingNotifService) session.host).cancelNotification(key);
    }

    /** Queues the notification for the island; it is shown only while this scope is still available. */
    public void postToIsland(StatusBarNotification notification, NotificationListenerService.RankingMap rankingMap) {
        ((NotificationQueue) session.prefs).enqueue(notification, rankingMap, new ConditionCheck(this, 19));
    }

    /** The island kinds the notification is detected as, by the intake's classifier. */
    public NotificationKinds detectKinds(StatusBarNotification notification) {
        return intake.classifierRegistry.detect(notification);
    }

    /** Whether the system ranks the notification as suspended or ambient (silent, minimized). */
    public boolean isSuppressed(NotificationRecord5 record) {
        NotificationListenerService.RankingMap rankingMap = (NotificationListenerService.RankingMap) record.ranking;
        StatusBarNotification notification = (StatusBarNotification) record.notification;
        if (rankingMap == null || notification == null) {
            return false;
        }
        NotificationListenerService.Ranking ranking = new NotificationListenerService.Ranking();
        return rankingMap.getRanking(notification.getKey(), ranking) && (ranking.isSuspended() || ranking.isAmbient());
    }

    /** Records the package as being admitted, in the intake's shared pending list. */
    public void notePackage(String packageName) {
        synchronized (intake.lock) {
            if (!NotifIntake.pendingNotifs.contains(packageName)) {
                NotifIntake.pendingNotifs.add(packageName);
            }
        }
    }

    /**
     * Records the application label looked up for a package being admitted, in the intake's
     * shared pending list (the package itself when no label was found).
     */
    public void post(String packageName, String label) {
        String entry = label != null ? label : packageName;
        synchronized (intake.lock) {
            if (entry != null && !NotifIntake.pendingNotifs.contains(entry)) {
                NotifIntake.pendingNotifs.add(entry);
            }
        }
    }

    /**
     * Starts a deferred admission: the record takes the ordinary processing path on the intake's
     * IO executor, and its report goes to resultSink. Cancelling before it runs drops it and
     * hands a cancellation to finisher.
     */
    public Cancelable startAdmission(NotifController source, NotificationRecord5 record, Context context,
            BooleanSupplier condition, BiConsumer<FailureReport, Exception> finisher,
            BiConsumer<FailureReport, Exception> resultSink) {
        AtomicBoolean cancelled = new AtomicBoolean(false);
        intake.ioExecutor.execute(() -> {
            if (!cancelled.compareAndSet(false, true)) {
                return;
            }
            FailureReport report;
            try {
                report = source.processNotification(record, context, condition, true);
            } catch (Exception e) {
                resultSink.accept(null, e);
                return;
            }
            resultSink.accept(report, null);
        });
        return () -> {
            if (cancelled.compareAndSet(false, true)) {
                finisher.accept(null, new CancellationException("Source admission cancelled"));
            }
        };
    }

    /** Removes an entry noted by notePackage once its admission has ended. */
    public void releaseSource(String packageName, String key) {
        synchronized (intake.lock) {
            NotifIntake.pendingNotifs.remove(key != null ? key : packageName);
        }
    }

    /** Do Not Disturb is on and the island is not set to show during it. */
    public boolean isMuted() {
        NotificationManager manager = intake.service.getSystemService(NotificationManager.class);
        return manager != null
                && manager.getCurrentInterruptionFilter() > NotificationManager.INTERRUPTION_FILTER_ALL
                && !AppPrefs.isShowWhenDnd(intake.service);
    }

    /** The scene's music controller that admits media notifications, or null without a scene. */
    public MusicIslandController mediaController() {
        NativeScene scene = intake.owner.host.host.featureController;
        return scene == null ? null : scene.musicSession;
    }

    /**
     * The dispatcher that admits other notifications through the session's native notification
     * producer, or null without one. Only submitRequest is used on it.
     */
    public ActionDispatcher actionDispatcher() {
        NativeNotificationProducer producer = intake.owner.host.sourceOwner;
        return producer == null ? null : new ActionDispatcher(this, 0, producer);
    }
}
