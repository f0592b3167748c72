package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.telrevia.cook.R;

import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

/**
 * The notification side of one island: the service, window owner, views and preferences the
 * notification presenters work with, and the main-thread rule they share. It stays bound while its
 * scene is open and its service is the connected one.
 */
public class NotificationSession implements InputAuthority {
    private static final String TAG = "CookNotificationSession";

    /**
     * Expanded pages that a notification swipe moves together with the notification popup while it
     * shows: the call, welcome and expiry alerts.
     */
    public static final LayoutType[] alertTypes = {LayoutType.EXPIRY, LayoutType.WELCOME,
            LayoutType.INCOMING_SYSTEM_CALL, LayoutType.INCOMING_OTHER_CALL,
            LayoutType.ONGOING_SYSTEM_CALL, LayoutType.ONGOING_OTHER_CALL};
    /** Expanded content pages a swipe moves only while no notification popup shows. */
    public static final LayoutType[] widgetTypes = {LayoutType.FIND_DIRECTION, LayoutType.UNASSIGNED,
            LayoutType.CRICKET_SCORE, LayoutType.FOOTBALL_SCORE, LayoutType.ASK_AI, LayoutType.MUSIC,
            LayoutType.QUICK, LayoutType.WEATHER, LayoutType.DOWNLOAD_UPLOAD,
            LayoutType.ANALOG_STANDBY, LayoutType.DIGITAL_STANDBY};

    public final NativeScene scene;
    public final MyAccesibilityService service;
    /** The window owner of the scene. */
    public final NativeWindowOwner host;
    public final NotchViews views;
    public final NotchSettings prefs;
    public final ViewVisibilityOwner visibilityState;
    /** The scene's shared page and motion state. */
    public final DataSourceHolder notifState;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean closed;
    /** Background work of the session still running; each task removes itself when it ends. */
    public final LinkedHashSet<CancellableNativeTask> tasks = new LinkedHashSet<>();
    /** Views of the single-notification panel; its root stays null until the panel is attached. */
    public final NotificationPanelView viewRegistry = new NotificationPanelView();
    /** Shows the single-notification panel and holds the setup (SingleNotifTask) still running on it. */
    public final NotchHost singlePage = new NotchHost();
    /** Produces the scene's native notification pages; built by the scene right after the session. */
    public NativeNotificationProducer nativeOwner;
    /** Runs notifications of a special kind through their source stages (the mode-1 producer). */
    public NativeNotificationProducer sourceOwner;
    // Parts of the notification pipeline whose collaborators are not written yet; null until they
    // are built.
    public NotificationPresenter notifCoordinator;
    public NotificationAppearance windowHelper;
    public MultiNotifPage multiPage;
    public NotificationPlatform timeFormatter;
    /** The multi page's pictures: the tasks bound to its pager's items (ScopedResources kind 1). */
    public ScopedResources transitionHolder;
    /** Takes removed notifications off the multi page's pager (ScopedResources kind 4). */
    public ScopedResources removals;
    /** Holds the running expansion of the notification page (ScopedResources kind 2); built on the first tap. */
    public ScopedResources expansions;
    /** Takes a notification removed from the status bar off the island list (ScopedResources kind 3). */
    public ScopedResources removalSync;
    public NotificationPageManager actionHandler;
    public NotchTouchHandler touchHandler;
    public NotchMusicController motionOwner;
    public NotifQueue dispatchQueue;
    public NotifIntake stateGate;
    public SingleNotifController pageLayer;
    public NotchBinder notchBinder;
    /** Swipe flags of the notification pager, cleared when a swipe ends. */
    public final AnimState swipeState = new AnimState();
    /** Set once a page view of the producer has started sliding off screen. */
    public final AtomicBoolean animationLock = new AtomicBoolean();
    /**
     * The appearance reload the window helper started last (app colours changed); a newer reload
     * cancels it first.
     */
    public NotificationAppearanceTask musicSession;
    /** The right-icon load still pending; a newer load cancels it first. */
    public IconLoadRequest pendingTask;
    /** The session's presenter facade (its windows, enabled state and dispatch queue). */
    public final NotchPresenter2 sessionRef;
    /** The clear-all sound; its on/off setting is the island's key_play_clearall_sound. */
    public final SoundPlayer soundPlayer;
    /** Runs the notification page motions; bound once the notification panel is built. */
    public IslandAnimationController animationController;
    /**
     * Removes acted-on notifications (a sent reply or action, an opened one) from the island list
     * and the status bar, and swiped ones by key.
     */
    public final MainThreadNotificationRemover pendingDismissals;
    /** Sends inline replies and posts the follow-up steps of a notification tap. */
    public final NotificationReplyHelper handlerHolder;
    /**
     * Watches the island settings (time_pref_key) for the popup duration, flashy border, app
     * colour and right-icon keys. Held here because SharedPreferences keeps listeners weakly.
     */
    public final PrefsChangeListener3 appearanceListener = new PrefsChangeListener3(this, 0);
    /** Watches the island, notification and music switches (mySmartPreference). */
    public final PrefsChangeListener3 switchListener = new PrefsChangeListener3(this, 1);

    /** A child chain handed to the session; while null, children start on the scene's clock pages. */
    public TaskLauncher chain;
    /** Flags of the single-notification panel the page controllers set and read. */
    public final PanelState panelState = new PanelState();
    /** Content views of the expanded feature pages, read when a page is cleared. */
    public final Features features = new Features();

    /** Whether the session handles notification events (cleared when it closes). */
    public boolean observing = true;
    /** Cleared when a page's feature is not granted to the user; the session then shows no feature page. */
    public boolean active = true;
    /** The token of the current show pass; beginShow starts a new one, so older steps see they are stale. */
    public final Current current = new Current();
    /** Times of the last notification post and show, and the item on screen. */
    public final PostTracker tracker = new PostTracker();
    /** Background work of the session still running (tasks), and whether it is closing. */
    public final Counter counter = new Counter();
    /** Notifications handed to the session that are still to be shown. */
    public final PendingState state = new PendingState();
    /** How many notifications the island list holds now; 0 turns the unread indicator off. */
    public final Status status = new Status();
    /** Set while the notification panel must not change (a drag holds it). */
    public final FrozenState frozenState = new FrozenState();
    /** Flags of the multi-notification page: forceRecolor makes it take the app colours again. */
    public final PageSettings settings = new PageSettings();
    /** The expansion of the notification panel and the small notch's unread indicator. */
    public final Switch expansion = new Switch();
    public final Switch indicator = new Switch();
    /** Whether the notification recorder (the panel's reading) runs; paused while a presentation pauses. */
    public final Switch recorder = new Switch();
    /** The running page motion; cancelled when a newer presentation takes the panel. */
    public final AnimatorSet animator = new AnimatorSet();
    /**
     * Layout refreshes of the notification panel: each re-fits the panel to the newest item on a
     * later main-thread turn (refreshLayout).
     */
    public final LayoutRefresh layoutScheduler = new LayoutRefresh();
    public final LayoutRefresh layoutUpdater = layoutScheduler;
    public final LayoutRefresh pageSwitcher = layoutScheduler;
    public final LayoutRefresh updater = layoutScheduler;
    public final LayoutRefresh panel = layoutScheduler;
    public final LayoutRefresh notchWindow = layoutScheduler;
    public final LayoutRefresh eventRouter = layoutScheduler;
    /** The big window's overlays and its renderer (a layout refresh). */
    public final WindowHost windowHost = new WindowHost();
    /** Attaches expanded page views (download) to the big container and takes them off again. */
    public final Geometry geometry = new Geometry();
    /** Steps queued behind the current main-thread turn (text styling, panel tasks). */
    public final StepQueue textStyler = new StepQueue();
    public final PanelHost panelHost = new PanelHost();
    /** Builds the actions of the notification motions, each ending through its callback. */
    public final TaskFactory taskFactory = new TaskFactory();
    /** The notch position on screen, for presentations placed next to it. */
    public final OrientationOwner orientationOwner = new OrientationOwner();
    /** Closes the single-notification page when another page preempts it. */
    public final PageOwner pageOwner = new PageOwner();
    /** Shows a list of notifications on the island. */
    public final ItemPresenter presenter = new ItemPresenter();

    /** When the panel was last cleared, whether it shows expanded, whether its reply actions are bound. */
    public static final class PanelState {
        public long clearedAt;
        public boolean notificationExpanded;
        public boolean replyBound;
    }

    /** The session's feature pages: flashlight, recordings, clocks, silent alert, weather and standby clocks. */
    public static final class Features {
        public final FlashFeature flash = new FlashFeature();
        public final RecordingFeatures recordings = new RecordingFeatures();
        public final ClockFeatures clocks = new ClockFeatures();
        public final ContentSlot silentAlert = new ContentSlot();
        public final WeatherFeature weather = new WeatherFeature();
        public final StandbyFeatures standby = new StandbyFeatures();
    }

    public static final class ContentSlot {
        public View contentView;
    }

    public static final class StandbyFeatures {
        public final EnumMap<StandbyStyles, StandbyClock> clocksByStyle = new EnumMap<>(StandbyStyles.class);
    }

    public static final class Current {
        public long token;
    }

    public static final class PostTracker {
        public long lastPostTime;
        public long lastShownTime;
        public NotificationItem current;
        public final ArrayDeque<NotificationItem> pending = new ArrayDeque<>();

        public int pendingCount() {
            return pending.size();
        }
    }

    public final class Counter {
        public boolean closing;

        public int size() {
            return tasks.size();
        }
    }

    public static final class PendingState {
        public final ArrayList pending = new ArrayList();
    }

    public final class Status {
        public int current() {
            ArrayList list = host.notificationWindows;
            return list == null ? 0 : list.size();
        }
    }

    public static final class FrozenState {
        public boolean frozen;
    }

    public static final class PageSettings {
        public boolean forceRecolor;
    }

    public static final class Switch {
        public boolean active;

        public void setActive(boolean active) {
            this.active = active;
        }

        public void pause() {
            this.active = false;
        }
    }

    public final class LayoutRefresh {
        public void request() {
            refreshLayout();
        }

        public void requestUpdate() {
            refreshLayout();
        }

        public void update() {
            refreshLayout();
        }

        public void update(boolean animate) {
            refreshLayout();
        }

        /** Refreshes when the condition holds; the source is not used. */
        public void update(Object source, java.util.function.BooleanSupplier condition) {
            if (condition.getAsBoolean()) {
                refreshLayout();
            }
        }

        public void refresh() {
            refreshLayout();
        }

        public void refresh(boolean animate) {
            refreshLayout();
        }

        /** Refreshes for the given service; nothing while another service is connected. */
        public void refresh(AccessibilityService current) {
            if (current != null && current == service) {
                refreshLayout();
            }
        }

        public void dispatchUpdate() {
            refreshLayout();
        }
    }

    public final class WindowHost {
        public final LayoutRefresh renderer = layoutScheduler;

        /** Takes an overlay page out of the island container it was added to, if it is still in one. */
        public void removeOverlay(View overlay) {
            if (overlay != null && overlay.getParent() instanceof ViewGroup) {
                ((ViewGroup) overlay.getParent()).removeView(overlay);
            }
        }
    }

    public final class Geometry {
        /** Adds the page view to the big container (with params when given), unless it already has a parent. */
        public void attach(View page, ViewGroup.LayoutParams params) {
            requireMainThread();
            if (page.getParent() != null) {
                return;
            }
            if (params != null) {
                views.expandedContainer.addView(page, params);
            } else {
                views.expandedContainer.addView(page);
            }
        }

        public void attach(View page) {
            attach(page, null);
        }

        /** Lays the attached page out again, with new params when given. */
        public void update(View page, ViewGroup.LayoutParams params) {
            requireMainThread();
            if (params != null) {
                page.setLayoutParams(params);
            }
            page.requestLayout();
        }

        public void detach(View page) {
            requireMainThread();
            if (page != null && page.getParent() instanceof ViewGroup) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
        }
    }

    public final class StepQueue {
        public Cancelable schedule(ResultCallback12 callback) {
            return post(callback);
        }

        public Cancelable enqueue(ResultCallback12 callback) {
            return post(callback);
        }
    }

    public final class PanelHost {
        public final StepQueue taskQueue = textStyler;
    }

    public final class TaskFactory {
        public ActionState create(ResultCallback12 callback) {
            return new ActionState(scene, false, callback);
        }
    }

    public final class PageOwner {
        /** Closes the single-notification page (the page manager's own single-page hide). */
        public void close() {
            requireMainThread();
            actionHandler.hideSingleNotification();
        }
    }

    public final class OrientationOwner {
        /** Left and top of the notch as the window owner places it now. */
        public IntPair2 query(Object unused) {
            ViewBounds bounds = host.computeNotchGeometry();
            return new IntPair2(bounds.left, bounds.top);
        }
    }

    public final class ItemPresenter {
        /** Puts the items in the island list (as a new list) and renders the notch icons from them. */
        public void showItems(java.util.List items, boolean animate) {
            requireMainThread();
            if (!isBound()) {
                return;
            }
            host.notificationWindows = new ArrayList(items);
            load(new LogCallback("show items"));
        }
    }

    /** Logs a failed step by its name. */
    public final class LogCallback implements ResultCallback12 {
        private final String stage;

        public LogCallback(String stage) {
            this.stage = stage;
        }

        @Override
        public void onResult(Object value, Exception error) {
            if (error != null) {
                reportState(NotificationSession.this, stage, error.getClass().getName());
            }
        }
    }

    public NotificationSession(NativeScene scene) {
        requireMainThread();
        this.scene = scene;
        this.service = scene.service;
        this.host = scene.config;
        this.views = scene.views;
        this.prefs = scene.prefs;
        this.visibilityState = scene.state;
        this.notifState = scene.shortcutOwner;
        this.soundPlayer = new SoundPlayer((SharedPreferences) scene.prefs.secondary);
        this.sessionRef = new NotchPresenter2(this);
        this.pendingDismissals = new MainThreadNotificationRemover(new StateSync(this, host));
        this.handlerHolder = new NotificationReplyHelper(new NotchFeatureHelper(this));
        // The multi-notification removals (ScopedResources kind 4).
        this.removals = new ScopedResources(new NotchFeatureHelper(this));
        ((SharedPreferences) prefs.secondary).registerOnSharedPreferenceChangeListener(appearanceListener);
        ((SharedPreferences) prefs.primary).registerOnSharedPreferenceChangeListener(switchListener);
    }

    public static void requireMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Notification session belongs to the main thread");
        }
    }

    /** True while the scene is open and its service is still the connected one. */
    public boolean isBound() {
        return !closed && !scene.closed && !host.released
                && MyAccesibilityService.activeInstance() == service;
    }

    /** The service while bound, otherwise null. */
    public AccessibilityService currentService() {
        return isBound() ? service : null;
    }

    /** The page producer while the session is bound; what names the caller in the failure. */
    public NativeNotificationProducer requireOwner(String what) {
        requireMainThread();
        if (!isBound() || nativeOwner == null) {
            throw new IllegalStateException("Notification session is not current: " + what);
        }
        return nativeOwner;
    }

    public IslandAnimationController getAnimationController() {
        requireMainThread();
        if (animationController == null) {
            throw new IllegalStateException("Notification animation controller is not bound");
        }
        return animationController;
    }

    /**
     * The producer of the page registered under name: loading it once (ensureLoaded) lays the
     * session's pages out again, so a page its owner released is taken off.
     */
    public PageProducer getProducer(String name) {
        requireMainThread();
        return new PageProducer(getAnimationController(), this::refreshLayout);
    }

    /**
     * The swipe handler of the notification pages, which the backgrounds of the other expanded
     * pages (music, download, weather) share, so a swipe on them moves them as widgetTypes says.
     */
    public View.OnTouchListener touchListener() {
        requireMainThread();
        return touchHandler;
    }

    /**
     * The touch vibration of a tap on the island (key_vibrate_on_touch), on the connected
     * service. Main thread only.
     */
    public void vibrateTouch() {
        requireMainThread();
        timeFormatter.vibrateTouch(host.service);
    }

    public Context getContext() {
        return service;
    }

    /**
     * Runs the work on the scene's executor and hands its result or failure to the callback on the
     * main thread (DispatchTask7 kind 5), unless the task was cancelled or the session unbound
     * first. The task stays in tasks until it is delivered or cancelled. Main thread only.
     */
    public static CancellableNativeTask submitTask(NotificationSession session, Callable work, ResultCallback12 callback) {
        requireMainThread();
        final CancellableNativeTask task = new CancellableNativeTask(session, work, callback);
        session.tasks.add(task);
        final FutureTask<Object> future = new FutureTask<Object>(work) {
            @Override
            protected void done() {
                if (isCancelled()) {
                    return;
                }
                Object value = null;
                Exception failure = null;
                try {
                    value = get();
                } catch (ExecutionException e) {
                    failure = e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                } catch (InterruptedException | CancellationException e) {
                    return;
                }
                DispatchTask7 delivery = new DispatchTask7(task, value, failure, 5);
                task.pending = delivery;
                session.mainHandler.post(delivery);
            }
        };
        task.future = future;
        try {
            session.scene.singleExecutor.execute(future);
        } catch (RejectedExecutionException e) {
            // The executor is shut down with the scene; the callback gets the cancellation.
            task.cancel();
        }
        return task;
    }

    /** Removes the notification from the status bar through the connected listener. */
    public static void removeFromSystem(NotificationItem item) {
        FloatingNotifService listener = FloatingNotifService.instance;
        if (item == null || item.notification == null || listener == null) {
            return;
        }
        try {
            listener.cancelNotification(item.notification.getKey());
        } catch (RuntimeException e) {
            // The listener may have been disconnected in between.
            Log.w(TAG, "notification could not be removed", e);
        }
    }

    /**
     * The item the island list holds now under the same key as the one sent (it may be a newer
     * post of it), or null when the list has no such item.
     */
    public NotificationItem findMatching(NotificationItem sent) {
        ArrayList list = host.notificationWindows;
        if (sent == null || sent.key == null || list == null) {
            return null;
        }
        for (Object each : list) {
            NotificationItem item = (NotificationItem) each;
            if (sent.key.equals(item.key)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Clears one notification from the island list and the status bar, as its clear button does
     * (also after a reply to it is sent). An item without a notification matches by a null key.
     */
    public static void refreshNotification(NotificationSession session, NotificationItem item) {
        StatusBarNotification sbn = item.notification;
        session.pendingDismissals.dismissByKey(sbn == null ? null : sbn.getKey());
    }

    /** Whether island colours follow each app's icon ("key_auto_color_app_wise"). */
    public static boolean isAutoColorEnabled(NotificationSession session, AccessibilityService service) {
        if (session == null || service == null || !session.isBound()) {
            return false;
        }
        return ((SharedPreferences) session.prefs.secondary).getBoolean("key_auto_color_app_wise", false);
    }

    /** Logs a failed notification step by its stage and the failure's class name. */
    public static void reportState(NotificationSession session, String stage, String failure) {
        if (session != null) {
            Log.w(TAG, stage + " failed: " + failure);
        }
    }

    /**
     * Gives up the input focus NotchPresenter2.updateWindowFlags took: the big window is made
     * not focusable again, as it was created, so an activity started from the island gets input.
     */
    public void reapplyWindowFlags() {
        WindowManager.LayoutParams params = host.bigParams;
        notifState.focusRequested = false;
        if ((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            if (host.hasAttachedWindows()) {
                host.windowManager.updateViewLayout(views.bigLayout, params);
            }
        }
    }

    /**
     * Renders the small notch's notification icons again from the newest notification (after a
     * removal, or when the right-icon setting changes); the callback gets the end of the load.
     */
    public IconLoadRequest load(ResultCallback12 callback) {
        requireMainThread();
        return notifCoordinator.stateOwner.present(null, null, callback);
    }

    /**
     * Re-arms the popup deadline of the notification on screen, in the mode it was last armed
     * with, so a changed "key_expanded_popup_duration" or a closed reply field takes effect.
     */
    public void refreshState() {
        requireMainThread();
        notifCoordinator.startPopupTimeout(notifCoordinator.expanded);
    }

    /**
     * Fits the single-notification panel to the newest item's text once no motion owns the page
     * (PanelTask kind 1), on a later main-thread turn.
     */
    public void refreshLayout() {
        mainHandler.post(new PanelTask(this, 1));
    }

    /**
     * Starts the dismissal of the notification page when the island list has emptied (PanelTask
     * kind 0), on a later main-thread turn.
     */
    public void syncNotifList() {
        mainHandler.post(new PanelTask(this, 0));
    }

    /**
     * Hides the expanded page of a feature whose owner the scene holds (NativeNotificationProducer
     * checked that it is built): each owner's own hide, without forcing a page that is not shown.
     */
    public void hideType(LayoutType type) {
        requireMainThread();
        switch (type) {
            case INCOMING_SYSTEM_CALL:
                ((Runnable) scene.callOwner.createCallView(26).tertiary).run();
                break;
            case ONGOING_SYSTEM_CALL:
                ((Runnable) scene.callOwner.createCallView(29).tertiary).run();
                break;
            case BLUETOOTH:
                scene.sceneOwner.hideBluetoothPage();
                break;
            case ALARM:
            case STOPWATCH:
            case TIMER:
                scene.clockSource.expandedSlot(type).hidePage(false);
                break;
            case FLASH:
                scene.flashSession.hide();
                break;
            case QUICK:
                scene.volumeSession.collapse(scene.failureLog);
                break;
            case SILENT_ALERT:
                scene.stopwatchOwner.hideAlert(false);
                break;
            case SCREEN_RECORDING:
            case VOICE_RECORDING:
                scene.childSource.slotFor(type).hideViews(false);
                break;
            case WEATHER:
                scene.weatherCard.dismiss(false);
                break;
            case FACE_UNLOCK:
                scene.timerOwner.finish(false);
                break;
            case ANALOG_STANDBY:
            case DIGITAL_STANDBY:
                scene.standbySession.dismissAttempt(SceneSession.slotToDisplay(type), scene.failureLog);
                break;
            case DOWNLOAD_UPLOAD:
                scene.actionOwner.hideIfIdle(false);
                break;
            default:
                throw new IllegalArgumentException("No hide route for " + type);
        }
    }

    /**
     * Marks the single-notification page collapsed (clearManual also drops a manual expansion): its
     * arrow turns up and the reply row hides.
     */
    public void collapseNotif(boolean clearManual) {
        requireMainThread();
        SingleNotifController page = pageLayer;
        if (page != null) {
            NotificationDismissController.collapseSingleNotif(page.settings, clearManual);
        }
    }

    /** A copy of the island's notification list as it is now (empty when it has none). */
    public ArrayList snapshot() {
        ArrayList list = host.notificationWindows;
        return list == null ? new ArrayList() : new ArrayList(list);
    }

    /** The user acted on an island page: its time is stamped as the page motions stamp theirs. */
    public void markUsed() {
        notifState.lastUpdate = SystemClock.elapsedRealtime();
    }

    /**
     * Runs work (when given) on a later main-thread turn and then hands the end to the callback;
     * the handle cancels it while it waits. A failing step hands its failure on.
     */
    private ActionState runStep(ResultCallback12 callback, Runnable work) {
        requireMainThread();
        final ActionState step = new ActionState(scene, false, callback);
        step.setAction(() -> {
            if (work != null) {
                work.run();
            }
            step.complete(null);
        });
        if (!mainHandler.post(step::start)) {
            step.fail(new IllegalStateException("Notification step rejected"));
        }
        return step;
    }

    /** Calls back on a later main-thread turn. */
    public Cancelable post(ResultCallback12 callback) {
        return runStep(callback, null);
    }

    /**
     * The single page's clear (its clear button, clear all, and the steps after them): on a later
     * main-thread turn the notification the page shows leaves the island list and the status bar,
     * as the multi page's clear does (refreshNotification), then the callback hears the end.
     */
    public Cancelable schedule(ResultCallback12 callback) {
        NotificationItem item = notifState.currentItem;
        return runStep(callback, item == null ? null : () -> refreshNotification(this, item));
    }

    public static Cancelable postAction(NotificationSession session, ResultCallback12 callback) {
        return session.runStep(callback, null);
    }

    /**
     * The refresh of the open multi-notification page (RequestSource kind 0, while the page shows):
     * on a later main-thread turn its pager takes the island's list again, as a tap on the island
     * does (bindMultiPage), then the callback hears the end.
     */
    public Cancelable openRequest(ResultCallback12 callback) {
        return runStep(callback, () -> {
            if (multiPage.adapter != null) {
                multiPage.adapter.submitAll(new PagerTask(multiPage, 1));
            }
        });
    }

    public Cancelable submit(ResultCallback12 callback) {
        return runStep(callback, null);
    }

    /** Hides the notification pages (single and list), then calls back. */
    public Cancelable hideNotifications(ResultCallback12 callback) {
        return runStep(callback, this::hideNotificationPages);
    }

    /** Starts the dismissal of the notification page: it hides, then the callback hears the end. */
    public Cancelable beginDismissal(ResultCallback12 callback) {
        return runStep(callback, this::hideNotificationPages);
    }

    /** Empties the island list (the list is replaced as a whole), then calls back. */
    public static Cancelable drainWindows(NotificationSession session, ResultCallback12 callback) {
        return session.runStep(callback, () -> session.host.notificationWindows = new ArrayList());
    }

    private void hideNotificationPages() {
        collapseNotif(false);
        for (LayoutType type : new LayoutType[]{LayoutType.NOTIFICATION, LayoutType.SINGLE_NOTIFICATION}) {
            ViewSlot slot = visibilityState.expandedSlot(type);
            View page = slot.view;
            if (page != null) {
                page.setVisibility(View.GONE);
            }
            slot.visibility = View.GONE;
        }
    }

    /** A feature page action that the named caller starts on this session. */
    public FeatureAction beginFeature(String reason) {
        requireMainThread();
        return new FeatureAction(this, reason);
    }

    /** A page begins to show: a new show pass starts, so steps of the older one see they are stale. */
    public void beginShow() {
        requireMainThread();
        current.token++;
        markUsed();
    }

    /** True while the session is bound and the token is the current show pass's. */
    public boolean isCurrent(long token) {
        return isBound() && current.token == token;
    }

    /** Bound, with its page producer built. */
    public boolean isStarted() {
        return isBound() && nativeOwner != null;
    }

    /** Whether a notification page (list or single) shows now. */
    public boolean isShowing() {
        return visibilityState.expandedSlot(LayoutType.NOTIFICATION).visibility == View.VISIBLE
                || visibilityState.expandedSlot(LayoutType.SINGLE_NOTIFICATION).visibility == View.VISIBLE;
    }

    public void setActive(boolean active) {
        requireMainThread();
        this.active = active;
    }

    /** The notification panel shows expanded or collapsed; its popup deadline is re-armed in that mode. */
    public void setExpanded(boolean expanded) {
        requireMainThread();
        panelState.notificationExpanded = expanded;
        if (notifCoordinator != null) {
            notifCoordinator.startPopupTimeout(expanded);
        }
    }

    /** The windows must be attached before their sizes are read. */
    public void ensureAttached() {
        if (!host.hasAttachedWindows()) {
            throw new IllegalStateException("Notification windows are not attached");
        }
    }

    /** Bound, and the window owner in its plain resident state (1: not locked, no padlock or standby). */
    public boolean getResidentState() {
        return isBound() && host.getResidentState() == 1;
    }

    /** Drops the session's background work still running. */
    public void cancelPending() {
        requireMainThread();
        for (CancellableNativeTask task : new ArrayList<>(tasks)) {
            task.cancel();
        }
    }

    /** Drops the background work and every step still posted on the main thread. */
    public void cancelAll() {
        cancelPending();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The app colours changed (named by reason): the appearance is reloaded, the newer reload
     * cancelling the older, and the list page takes the colours again.
     */
    public void refreshColors(String reason) {
        requireMainThread();
        NotificationAppearanceTask previous = musicSession;
        if (previous != null) {
            previous.cancel();
        }
        settings.forceRecolor = true;
        if (windowHelper != null) {
            musicSession = windowHelper.startTask(new LogCallback(reason));
        }
    }

    /** Fits the panel again and re-arms the popup deadline (after an expiry prompt). */
    public void refreshSession() {
        requireMainThread();
        refreshLayout();
        if (notifCoordinator != null) {
            refreshState();
        }
    }

    /** The last screenshot notification stays no longer: the panel state's clear time is now. */
    public void expireScreenshot() {
        requireMainThread();
        panelState.clearedAt = SystemClock.elapsedRealtime();
    }

    /**
     * Shows the item on the island: it replaces the list's item of the same key, or comes first,
     * and the notch icons are rendered again.
     */
    public static void showNotification(NotificationSession session, String key, NotificationItem item) {
        requireMainThread();
        if (!session.isBound() || item == null) {
            return;
        }
        ArrayList list = session.snapshot();
        for (int i = list.size() - 1; i >= 0; i--) {
            NotificationItem each = (NotificationItem) list.get(i);
            // key is the status bar key; an item's own key is its formatted post time (findMatching's match).
            if (each == item || (item.key != null && item.key.equals(each.key))) {
                list.remove(i);
            }
        }
        list.add(0, item);
        session.tracker.current = item;
        session.tracker.lastShownTime = System.currentTimeMillis();
        session.host.notificationWindows = list;
        session.load(session.new LogCallback("show notification"));
        // The small notification page comes up for it (or is brought up to date).
        session.scene.restoreNotifications(session.scene.isKeyguardLocked());
    }

    public static void showEntry(NotificationSession session, String key, NotificationItem item) {
        showNotification(session, key, item);
    }

    /**
     * A tap on the island's notification (touch code 2): the newest notification is bound to the
     * single-notification page, which the expander then opens. The expander is the handle.
     */
    @Override
    public Cancelable dispatchEvent(MotionEvent event, CallCallback callback) {
        requireMainThread();
        ArrayList list = host.notificationWindows;
        if (!isBound() || list == null || list.isEmpty()) {
            return post(callback);
        }
        NotificationItem item = (NotificationItem) list.get(0);
        notifState.currentItem = item;
        // Two or more notifications open the multi-notification page, whose pager holds them all.
        MultiNotifPage page = list.size() > 1 ? multiPage : null;
        if (page == null) {
            bindSinglePage(item);
        } else {
            bindMultiPage(page);
        }
        return expand(page, item, null, callback);
    }

    /**
     * Opens the bound notification page (the multi page when page is set) through a new expander,
     * cancelling a running one; displayHelper runs once the page shows (the popup's next step).
     */
    NotificationExpander expand(MultiNotifPage page, NotificationItem item, PresentTask displayHelper, ResultCallback12 callback) {
        if (expansions == null) {
            expansions = new ScopedResources(getAnimationController());
        }
        NotificationExpander previous = (NotificationExpander) expansions.pending;
        if (previous != null) {
            previous.cancel();
        }
        NotificationExpander expander = new NotificationExpander(expansions, viewRegistry, page, item, displayHelper, callback);
        expansions.pending = expander;
        expander.continueExpansion();
        return expander;
    }

    /** A notification page's layout, inflated for the big container under the app theme. */
    private RelativeLayout inflatePage(int layout) {
        return (RelativeLayout) LayoutInflater.from(new ContextThemeWrapper(service, R.style.Theme_ZenteNix))
                .inflate(layout, views.expandedContainer, false);
    }

    /**
     * Puts the item on the single-notification page: app name, title and text, then the
     * presenter's buttons. On first use the page is set up through SingleNotifTask: inflated into
     * the big container at once, its appearance, text style and listeners on later steps.
     */
    void bindSinglePage(NotificationItem item) {
        if (viewRegistry.rootLayout == null && singlePage.pendingGate == null) {
            QuickPermissionGate gate = new QuickPermissionGate(singlePage, viewRegistry, actionHandler.session);
            singlePage.currentScreen = viewRegistry;
            singlePage.pendingGate = gate;
            gate.runIfCurrent(new SingleNotifTask(gate, 0));
        }
        RelativeLayout root = viewRegistry.rootLayout;
        root.setVisibility(View.VISIBLE);
        viewRegistry.findView(R.id.visibleSingleNotifLayout, View.class).setVisibility(View.VISIBLE);
        ((TextView) viewRegistry.findView(R.id.txtSingleNotifAppName, TextView.class)).setText(item.appLabel);
        ((TextView) viewRegistry.findView(R.id.txtSingleNotifTitle, TextView.class)).setText(item.title);
        ((TextView) viewRegistry.findView(R.id.txtSingleNotifText, TextView.class)).setText(item.text);
        if (pageLayer != null) {
            pageLayer.binder.showNotification(service, item);
        }
    }

    /**
     * Puts the island's notifications on the multi-notification page. On first use the page is
     * inflated into the big container and its views handed to the page; its appearance bind then
     * sets up the pager (MultiNotifPage.setUp). Later, the pager takes the current list again.
     */
    private void bindMultiPage(MultiNotifPage page) {
        if (page.rootLayout == null) {
            RelativeLayout root = inflatePage(R.layout.layout_notch_big_multi_notification);
            page.rootLayout = root;
            page.motionLayout = (MotionLayout) page.findView("layoutNotifMotionLayout", MotionLayout.class);
            page.pager = (ViewPager2) page.findView("viewPagerNotification", ViewPager2.class);
            page.dotIndicator = (ScrollingPagerIndicator) page.findView("dotsIndicator", ScrollingPagerIndicator.class);
            actionHandler.attachPage(root);
            visibilityState.bindExpandedView(LayoutType.NOTIFICATION, root);
            page.ownsRoot = true;
            page.attached = true;
            page.pending = true;
            NotchColor colors = windowHelper.getColors(null);
            page.bind(new IntPair2(colors.backgroundColor, colors.textColor), new ErrorDispatcher(page, 5));
        } else if (page.adapter != null) {
            page.adapter.submitAll(new PagerTask(page, 1));
        }
        page.rootLayout.setVisibility(View.VISIBLE);
    }

    public void close() {
        requireMainThread();
        closed = true;
        singlePage.retired = true;
        if (expansions != null) {
            expansions.close();
        }
        observing = false;
        counter.closing = true;
        mainHandler.removeCallbacksAndMessages(null);
        // Each cancel removes its task from the set, so a copy is walked.
        for (CancellableNativeTask task : new ArrayList<>(tasks)) {
            task.cancel();
        }
        tasks.clear();
        ((SharedPreferences) prefs.secondary).unregisterOnSharedPreferenceChangeListener(appearanceListener);
        ((SharedPreferences) prefs.primary).unregisterOnSharedPreferenceChangeListener(switchListener);
        pendingDismissals.close();
        soundPlayer.close();
    }
}
