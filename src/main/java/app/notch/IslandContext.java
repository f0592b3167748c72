package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * What every island feature shares: the accessibility service, its window owner with the views,
 * visibility slots and preferences, the main handler, one background executor, the notification
 * session and the feature controllers that NativeScene builds. Used on the main thread.
 */
public class IslandContext {
    public static final String TAG = "CookIsland";

    public final MyAccesibilityService service;
    public final Context context;
    /** The window owner; windowOwner is the same object. */
    public final NativeWindowOwner config;
    public final NativeWindowOwner windowOwner;
    public final NotchViews views;
    /** The root of the big (expanded) island window, which the expanded pages draw in. */
    public final View rootView;
    public final ViewVisibilityOwner state;
    /** Whether the notch may show, expand or scroll for the slots showing now. */
    public final NotchBinding lockGate;
    /** State shared by the notification pages and the motion sessions (notifState of the session). */
    public final DataSourceHolder shortcutOwner;
    public final NotchSettings prefs;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Answers a callback on the main looper after the work queued there (z4's TaskScheduler). */
    public final TaskScheduler scheduler = new TaskScheduler(mainHandler);

    /** A flag set once a part of the island is ready; read through isReady(). */
    public static final class ReadyFlag {
        public boolean ready;

        public boolean isReady() {
            return ready;
        }
    }

    /** Set once the big view has its final size; until then the custom width setting applies. */
    public final ReadyFlag sizing = new ReadyFlag();
    /** Background work of the features, one task at a time. */
    public final ExecutorService singleExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "CookIslandWork");
        thread.setDaemon(true);
        return thread;
    });
    public NotificationSession session;
    /** The last foreground app package found by the window scan. */
    public String lastForegroundPkg;
    /** Set while an island page limits what the small island may show. */
    public boolean restricted;
    public boolean closed;
    /** Set once the auto-extend mode was applied for the current notification. */
    public boolean modeApplied;
    /** Progress notification: the highest percent seen (-1 when none) and whether it completed. */
    public int peakProgress = -1;
    public boolean progressDone;
    /** A download popup waiting on mainHandler; a store progress reading removes it. */
    public Runnable popupRequest;
    /** Visibility of the small round notification layout, which starts hidden. */
    public int pendingCount = View.GONE;
    public AudioManager audioManager;
    /** Held a few seconds after the user opens something from the island; see acquireWakeLock. */
    public PowerManager.WakeLock wakeLock;
    /** Number of the latest restoreNotifications request; older requests stop at their next step. */
    public long notificationRequest;
    /** Time of the last music icon rotation update. */
    public static long lastTimestamp;
    /** Set while the voice level (RMS) motion of the island is paused (a stopwatch page subscribes). */
    public boolean pausedRms;
    /** Set once a music controller's loader starts (TaskRunner kind 27). */
    public boolean starting;

    /** Running state of a motion the island starts once its windows are attached (LifecycleTask). */
    public static final class Motion {
        public boolean running;

        public void start() {
            running = true;
        }

        public void stop() {
            running = false;
        }

        public void cancel() {
            running = false;
        }
    }

    /** The island's drawing of its background, started with the windows. */
    public final Motion renderer = new Motion();
    /** The island's idle motion, started with the windows; an expanded notch cancels it. */
    public final Motion animator = new Motion();

    /** How often each notice page showed since its panel last opened (the panel resets its type to 0). */
    public final class NoticeCounts {
        public final EnumMap<LayoutType, Integer> counts = new EnumMap<>(LayoutType.class);

        public void setCount(LayoutType type, int count) {
            counts.put(type, count);
        }
    }

    public final NoticeCounts registry = new NoticeCounts();

    /** A flag a loader step sets and then hands on to its callback. */
    public static final class ValueStore {
        public boolean value;

        public void update(boolean value, ResultCallback12 done) {
            this.value = value;
            done.onResult(Boolean.valueOf(value), null);
        }
    }

    public final ValueStore valueStore = new ValueStore();

    /** The island surface's token; a music scene's step is stale once it no longer matches. */
    public static final class SurfaceToken {
        public long token;
    }

    public final SurfaceToken surface = new SurfaceToken();

    // Feature controllers, built by NativeScene in this order.
    public MembershipPromptController calendarOwner;
    /** The membership offer icon, shown only without an active membership (z3's DisplayController). */
    public DisplayController iconOwner;
    public RingerOverlay stopwatchOwner;
    public SpecialClockManager clockSource;
    public ChargingAlertController sourceOwner;
    /** Keeps the charging alert in step with its setting. */
    public ChargingController chargingOwner;
    public MusicController welcomeSlots;
    public MusicController screenOwner;
    public MusicScene musicScene;
    public TorchController flashSession;
    public ExpandedWeatherOwner weatherCard;
    public CallOverlayController contentOwner;
    public SceneSession standbySession;
    public ScreenLifecycle screenLifecycle;
    public IslandTouchController touchController;
    public NotchBorderController transitions;
    /**
     * The primary presentation (AuthorityNode kind 13 on the owner and transition): refreshIsland
     * re-applies the small island's visibility and size after a feature hides or collapses.
     */
    public AuthorityNode layoutOwner;
    /** Sizes the notch window to the mode a feature asks for. */
    public NotchResizer transition;
    /** Hides the idle notch after its timeout. */
    public IdleHideController idleTimer;
    /** The active media session and its controller. */
    public MediaSessionTracker2 mediaCtl;
    /** Readiness and track of the media session the music island shows. */
    public MediaSessionTracker touchOwner;
    public MusicPresenter musicOwner;
    public MusicIslandController musicSession;
    public BluetoothSession sceneOwner;
    public SmallWeatherController weatherLifecycle;
    public DownloadIslandController actionOwner;
    /** The personal hotspot small page; LifecycleTask starts it once the windows are attached. */
    public HotspotController hotspotSource;
    /** The navigation (map) island fed by navigation notifications; LifecycleTask subscribes it. */
    public NavigationIsland serviceWatcher;
    /** Runs presentation requests once the island is current. */
    public NotchPresentGate transportOwner;
    public NativeReturnOwner scrollOwner;
    /** The entering owner (NotchBinder kind 3): slides the music and notification return views in. */
    public NotchBinder gestureOwner;
    /** Positions and sizes the resident (small) notch windows. */
    public ResidentWindowPresenter panelController;
    // Owners whose collaborators are not written yet (the face-unlock one needs a CameraMonitor);
    // null until the scene builds them.
    public NativeCallSession callOwner;
    /** The camera and microphone use behind the privacy dots (started by LifecycleTask). */
    public CameraMonitor privacySource;
    public FaceUnlockController timerOwner;
    public ResidentViewController residentController;
    /** The small round notification layout and the rotation of its music icon. */
    public RoundNotifPresenter hotspotOwner;
    /** Entry bookkeeping of the small pages: the notification page's first entry, the weather page's last. */
    public SceneManager notifOwner;
    /** Camera and microphone privacy dots; its constructor needs the camera and microphone sources. */
    public PrivacyIndicatorPresenter clockOwner;
    /** Taps on the music pages, started through musicScene. */
    public MusicInputSession pagerOwner;
    /** Screen and voice recording pages; downloads and clock pages through its delegate. */
    public RecordingBindings childSource;
    /** The quick (control) panel: its small page and the expanded QUICK page. */
    public QuickViewController volumeSession;
    /** The island's shared geometry (big width, fold scale, the title font of the notification page). */
    public NotchGeometryOwner flashOwner;
    /**
     * The padlock's unlock animation in the small island's face-unlock Lottie slot
     * (startUnlock / release); NativeScene builds it.
     */
    public UnlockSession resumeOwner;
    /** Keeps the quick content page bound to the media sessions (started by LifecycleTask). */
    public QuickContentSource quickContentSource;
    /** The active media sessions as last reported, and the subscriptions that follow them. */
    public final MediaSessions mediaSessions = new MediaSessions();
    /** Feeds mediaSessions from the system's active-session list once started. */
    public SessionMonitor sessionMonitor;
    /** Switches the notification listener component the media sessions are read through. */
    public final ListenerSwitch listenerRegistry = new ListenerSwitch();
    /** Follows the call settings (started by LifecycleTask). */
    public CallSource callSource;
    /** Content observers registered once the island shows; unregistered when the scene closes. */
    public final ArrayList<ContentObserver> observers = new ArrayList<>();
    public LayoutObserver layoutObserver;
    /** The weather snapshot and the drawable frame the weather return content shows for it. */
    public final WeatherState weatherState = new WeatherState();
    /** Subscribers of the clock pages (alarm, timer, stopwatch) still waiting for their page. */
    public final HashSet<MainThreadSubscriber> clockOwners = new HashSet<>();
    public SettingsObserver settingsObserver;

    protected IslandContext(NativeWindowOwner owner) {
        this.config = owner;
        this.windowOwner = owner;
        this.service = owner.service;
        this.context = owner.service;
        this.views = owner.views;
        this.rootView = owner.views.bigLayout;
        this.state = owner.visibilityOwner;
        this.prefs = owner.preferences;
        this.lockGate = new NotchBinding(owner, 1, owner.visibilityOwner);
        this.shortcutOwner = new DataSourceHolder(this);
    }

    public void setPausedRms(boolean paused) {
        this.pausedRms = paused;
    }

    /** A feature action failed; the island goes on without it. */
    public void logActionFailure(Throwable error) {
        Log.w(TAG, "island action failed", error);
    }

    /** Hears the end of a step chain started without a caller: a failure other than a cancellation is logged. */
    public final ResultCallback12 failureLog = (value, error) -> {
        if (error != null && !(error instanceof CancellationException)) {
            logActionFailure(error);
        }
    };

    public void reportError(Throwable error) {
        Log.e(TAG, "island feature error", error);
    }

    public void handleError(Throwable error) {
        reportError(error);
    }

    public void logEvent(String event) {
        Log.i(TAG, event);
    }

    /** A key_* setting of the island (time_pref_key); the default when missing or of another type. */
    public boolean getPrefBoolean(String key, boolean defaultValue) {
        try {
            return ((SharedPreferences) prefs.secondary).getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /** True while this context belongs to the connected service and is not closed. */
    public boolean isActiveService(AccessibilityService candidate) {
        return !closed && !config.released && candidate == service
                && MyAccesibilityService.activeInstance() == service;
    }

    public boolean isKeyguardLocked() {
        KeyguardManager keyguard = service.getSystemService(KeyguardManager.class);
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    public boolean isDeviceLocked() {
        KeyguardManager keyguard = service.getSystemService(KeyguardManager.class);
        return keyguard != null && keyguard.isDeviceLocked();
    }

    /** The return view of a playback source in the rounded window: the music or the notification back. */
    public static View pickView(IslandContext host, PlaybackSource source) {
        return source == PlaybackSource.MUSIC ? host.state.getMusicReturnView()
                : host.state.getNotificationReturnView();
    }

    /**
     * Hides the small page of the type and records it GONE in its slot; the scroller pages it out
     * (as QuickViewController.hide does for the quick page).
     */
    public void hideSmallPage(NotchLayoutType type) {
        View page = state.smallSlot(type).view;
        state.setSmallVisibility(type, View.GONE);
        if (page != null) {
            page.setVisibility(View.GONE);
        }
        if (page instanceof FlexibleRelativeLayout) {
            views.smallScroller.applyPageChange(1, (FlexibleRelativeLayout) page, null, true);
        }
    }

    /** Shows or hides every view of the slot in the island windows. */
    public void setComponentVisibility(NotchIconSlot slot, int visibility) {
        for (View root : new View[]{views.realSmallLayout, views.roundedSmallLayout,
                views.emptySmallLayout, views.bigLayout}) {
            View view = root.findViewById(slot.viewId);
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Charging began: with the screen off and the lock screen up, the standby clock opens if it is
     * switched on (the touch controller's task set, PendingTaskSet.openStandby).
     */
    public void openStandbyWhileLocked() {
        PowerManager power = service.getSystemService(PowerManager.class);
        PendingTaskSet tasks = touchController == null ? null : touchController.chargingAuthority;
        if (tasks != null && power != null && !power.isInteractive() && isKeyguardLocked()) {
            tasks.openStandby(failureLog);
        }
    }

    /**
     * Takes the unlock animation (UnlockSession's FACE_UNLOCK_ANIMATION slot) out when it shows,
     * and ends a face-unlock episode that still shows (FaceUnlockController.finish without force).
     */
    public void hideFaceUnlock() {
        ViewSlot unlock = state.smallSlot(NotchLayoutType.FACE_UNLOCK_ANIMATION);
        if (unlock.visibility == View.VISIBLE) {
            unlock.visibility = View.GONE;
            if (unlock.view != null) {
                unlock.view.setVisibility(View.GONE);
            }
            layoutOwner.refreshIsland(false);
        }
        FaceUnlockController faceUnlock = timerOwner;
        if (faceUnlock != null) {
            faceUnlock.finish(false);
        }
    }

    /** Gives a small page the island's fold state, scale and notch style before it shows. */
    public void applyFlexibleLayout(FlexibleRelativeLayout layout) {
        flashOwner.applyLayoutTo(layout);
    }

    /** The weather the small weather page shows now; null while it has none or is not active. */
    public CurrentWeather getWeatherModel() {
        SmallWeatherController weather = weatherLifecycle;
        return weather != null && weather.isActive() ? weather.currentModel : null;
    }

    /** Whether this context's window owner is the one registered for the accessibility service. */
    public boolean hasAccessibilityFlag() {
        return config.isResidentServiceInstalled();
    }

    /**
     * Whether the weather feature may show: this context's service is the connected one, the
     * weather entitlement (feature 0) is allowed and the install passes the integrity check.
     */
    public boolean isWeatherAdmitted() {
        return isActiveService(service) && SettingsHelper.checkAllowed(service, 0)
                && !SiriSettings.isRecentlyInstalled(service);
    }

    /**
     * Starts a step while its condition holds and this context is open: returns what start gives
     * (the started step's Cancelable). Otherwise nothing starts and an inert handle is returned.
     */
    public Object submit(BooleanSupplier condition, Supplier start) {
        if (closed || !condition.getAsBoolean()) {
            return new ResourceReleaser(0);
        }
        return start.get();
    }

    /**
     * Shows (show) or hides the small page of a call type, then lets the call owner follow
     * (ActionTask3 kind 4); callback hears the end. The returned state cancels the steps.
     */
    public ActionState startCall(NotchLayoutType type, boolean show, ResultCallback12 callback) {
        ActionState state = new ActionState(this, false, callback);
        state.start(new ActionTask3(4, (Object) this, type, state, show));
        return state;
    }

    /**
     * Shows the small page of a feature that starts (flashlight, map, bluetooth, member offer):
     * with the island on and the notch allowed in this rotation, the page is laid out, recorded
     * VISIBLE and brought in (a page already showing is only re-animated); then task completes.
     */
    public void showPanel(RecordingTask task, NotchLayoutType type, boolean modeAllowed, boolean islandEnabled) {
        showSmallPage(type, modeAllowed, islandEnabled);
        task.complete(null);
    }

    /**
     * As showPanel, for the alarm, stopwatch and timer pages (DispatchTask7 kind 14); the
     * subscriber completes with no failure.
     */
    public void showTimerPanel(MainThreadSubscriber subscriber, NotchLayoutType type, boolean modeAllowed,
            boolean islandEnabled) {
        showSmallPage(type, modeAllowed, islandEnabled);
        subscriber.onError(null);
    }

    /**
     * The device is locked with key_show_padlock_on_notch on (DispatchConsumer kind 15): the
     * padlock (SCREEN_LOCK) small page shows, in any rotation mode, while the island is on.
     */
    public void showLockNotch() {
        // The padlock is an image beside the scroller's pages, not a page: it is recorded VISIBLE
        // and shown as UnlockSession shows the unlock animation, and the island is laid out again
        // (its width counts the padlock).
        View padlock = state.smallSlot(NotchLayoutType.SCREEN_LOCK).view;
        if (padlock != null && prefs.isIslandEnabled()) {
            state.setSmallVisibility(NotchLayoutType.SCREEN_LOCK, View.VISIBLE);
            padlock.setAlpha(1.0f);
            padlock.setVisibility(View.VISIBLE);
            layoutOwner.refreshIsland(false);
        }
        idleTimer.requestHideCheck();
    }

    void showSmallPage(NotchLayoutType type, boolean modeAllowed, boolean islandEnabled) {
        View page = state.smallSlot(type).view;
        if (modeAllowed && islandEnabled && page instanceof FlexibleRelativeLayout) {
            FlexibleRelativeLayout layout = (FlexibleRelativeLayout) page;
            if (state.smallSlot(type).visibility == View.VISIBLE && layout.getVisibility() == View.VISIBLE) {
                views.smallScroller.applyPageChange(2, layout, null, false);
            } else {
                applyFlexibleLayout(layout);
                state.setSmallVisibility(type, View.VISIBLE);
                if (!restricted && !lockGate.isFeatureActive(false)) {
                    transition.showTarget(service, 2, layout, true, null);
                } else {
                    layout.setAlpha(1.0f);
                    layout.setVisibility(View.VISIBLE);
                    views.smallScroller.applyPageChange(1, layout, null, false);
                }
            }
        }
    }

    /**
     * Takes the small page of a feature that ended or gives way (recording, map, bluetooth) out
     * of the island while condition holds (TaskRunnable3 kind 2), then runs afterHide (the
     * panel's reset) if given; callback hears the end. The returned task cancels it.
     */
    public RecordingTask startRecording(NotchLayoutType type, BooleanSupplier condition, Runnable afterHide,
            ResultCallback12 callback) {
        NativeScene scene = (NativeScene) this;
        RecordingTask task = new RecordingTask(scene, mainHandler, condition, callback);
        task.runSafely(new TaskRunnable3(scene, type, task, condition, afterHide, 2));
        return task;
    }

    /**
     * Shows the small page of a screen or voice recording while condition holds (DispatchTask7
     * kind 13: the island setting, then showPanel); callback hears the end.
     */
    public RecordingTask showRecording(NotchLayoutType type, BooleanSupplier condition, ResultCallback12 callback) {
        NativeScene scene = (NativeScene) this;
        RecordingTask task = new RecordingTask(scene, mainHandler, condition, callback);
        task.runSafely(new DispatchTask7(scene, type, task, 13));
        return task;
    }

    /**
     * As startRecording, for the alarm, stopwatch and timer pages (DispatchTask5 kind 19, which
     * also resets the stopwatch text).
     */
    public MainThreadSubscriber startClock(NotchLayoutType type, BooleanSupplier condition, ResultCallback12 callback) {
        NativeScene scene = (NativeScene) this;
        MainThreadSubscriber subscriber = new MainThreadSubscriber(scene, mainHandler, condition, callback);
        subscriber.runSafely(new DispatchTask5(scene, type, subscriber, condition, 19));
        return subscriber;
    }

    /**
     * Binds the small music page to the music notification's source (CallbackDispatcher4 kind 10);
     * state completes once the binding has answered.
     */
    public void bindMusicSource(ActionState state) {
        state.then(new CallbackDispatcher4(this, 10), new UnitConsumer(state, 3));
    }

    /**
     * Reads a setting condition on the background executor and hands the Boolean to callback on
     * the main thread while this context's service is still the active one (DelayedReadTask);
     * the returned handle drops the read and its pending post.
     */
    public ListenerCanceler submitAsync(BooleanSupplier readyCheck, ResultCallback12 callback) {
        Object lock = new Object();
        boolean[] completed = {false};
        FutureTask<Object> task = new FutureTask<>(new DelayedReadTask((NativeScene) this,
                () -> isActiveService(service), readyCheck, lock, completed, callback));
        singleExecutor.execute(task);
        return new ListenerCanceler(this, lock, completed, task, 2);
    }

    /** As submitAsync above, with a producer whose value (a Boolean) is the ready check. */
    public ListenerCanceler submitAsync(Producer read, ResultCallback12 callback) {
        return submitAsync(() -> Boolean.TRUE.equals(read.acquire()), callback);
    }

    /**
     * Screen on while locked: reads key_show_padlock_on_notch and, with the device or keyguard
     * locked, shows the lock notch (DispatchTask7 kind 15, DispatchConsumer kind 15); otherwise
     * the notifications come back. callback hears whether the padlock is shown.
     */
    public ActionState newMusicOwner(ResultCallback12 callback) {
        Boolean[] shown = new Boolean[1];
        ActionState state = new ActionState(this, false, new TaskCompletionCallback(callback, 21, shown));
        state.start(new DispatchTask7(this, state, shown, 15));
        return state;
    }

    /**
     * Brings the music small page back when music plays and the page is not showing
     * (ScheduledAction kind 1); done hears the end. The step after the weather page in the
     * chains that bring pages back once another page hid.
     */
    public ActionState newMusicScope(ResultCallback12 done) {
        ActionState job = new ActionState(this, false, done);
        job.start(new ScheduledAction((NativeScene) this, job, 1));
        return job;
    }

    /** The lock screen came up: the scene re-reads its screen state; a failure goes to the lifecycle's host. */
    public void onLockScreenShown(ScreenLifecycle lifecycle) {
        mainHandler.post(new RunnableTask(this, 26, lifecycle));
    }

    /**
     * After another page changed, brings the small weather page back if weather should show now
     * (SmallWeatherController.showWeather through PageStepTask); callback hears the end, with a
     * null failure when weather stays hidden.
     */
    public ScopedContinuation newWeatherLifecycle(ResultCallback12 callback) {
        SmallWeatherController weather = weatherLifecycle;
        ScopedContinuation continuation = new ScopedContinuation(weather, callback);
        continuation.runSafely(new PageStepTask(weather, continuation, 3));
        return continuation;
    }

    /**
     * Brings the small notification page back once another page or the lock screen gave way
     * (DelayedTask3 kind 1); locked tells that the lock screen is up. A newer request supersedes
     * this one.
     */
    public void restoreNotifications(boolean locked) {
        long request = ++notificationRequest;
        ActionState job = new ActionState(this, false, failureLog);
        job.start(new DelayedTask3((NativeScene) this, request, job, locked, 1));
    }

    /**
     * Brings the small notification page back after another page gave way: with the page built,
     * notifications in the island and the notch position known, it reads whether small
     * notifications may show on the lock screen and whether the device is locked
     * (ConditionalStepConsumer kinds 0 and 1), then shows the page as restoreNotifications does.
     * done hears the end; a newer restore request supersedes this one.
     */
    public ActionState newSourceScope(ResultCallback12 done) {
        long request = ++notificationRequest;
        ActionState job = new ActionState(this, false, done);
        job.start(() -> {
            long step = ++job.generation;
            Cancelable read = submitAsync(new SettingsCondition((NativeScene) this, 8),
                    new ResultDispatcher(job, step, new ConditionalStepConsumer(this, request, job, 0), 10));
            if (!job.cancelled && job.generation == step) {
                job.pending = read;
            }
        });
        return job;
    }

    /**
     * Brings the small page of a call that is still going on back after another page gave way:
     * with the call setting (isCallEnabled, whose switching off hides both call pages) on, the
     * system call page while the call monitor's call is ongoing, else the VoIP call page while its
     * current call is ongoing and may show (as the outside-touch and call-view returns do, through
     * startCall). done hears the end, at once when no call page should come back.
     */
    public ActionState newCallOwner(ResultCallback12 done) {
        if (((SharedPreferences) prefs.primary).getBoolean("isCallEnabled", false)) {
            NativeCallSession call = callOwner;
            if (call != null && call.isActive()
                    && (call.callState == CallState.ONGOING || call.callState == CallState.ACTIVE)) {
                return startCall(NotchLayoutType.ONGOING_SYSTEM_CALL, true, done);
            }
            CallOverlayController voip = contentOwner;
            CallEvent voipCall = voip != null ? voip.activeCall : null;
            if (voipCall != null && voip.isCurrent(voipCall) && voip.shouldShowCall(voipCall)
                    && (voip.phase == VoipState.ONGOING || voip.phase == VoipState.ACTIVE)) {
                return startCall(NotchLayoutType.ONGOING_OTHER_CALL, true, done);
            }
        }
        ActionState job = new ActionState(this, false, done);
        job.complete(null);
        return job;
    }

    /**
     * Takes the small flashlight page out (the torch went off, or turnOn shows it afresh) and lets
     * the pages it covered come back (ScheduledAction kind 0); done hears the end, at once when the
     * page is not showing.
     */
    public ActionState newTaskScope(ResultCallback12 done) {
        ActionState job = new ActionState(this, false, done);
        job.start(new ScheduledAction((NativeScene) this, job, 0));
        return job;
    }

    /**
     * The small music page starts or its music ended: the music return view of the rounded window
     * slides out (NativeReturnOwner.transitionTo), as nothing is left for it to return to.
     */
    public void onMainReturn() {
        NativeReturnOwner returns = scrollOwner;
        if (returns != null && returns.isValid()) {
            returns.transitionTo(PlaybackSource.MUSIC, null);
        }
    }

    /** The plain small pages a feature leaves up while it is on (torch, bluetooth, hotspot, download, charging, scores). */
    private static final NotchLayoutType[] SIMPLE_PAGES = {NotchLayoutType.FLASHLIGHT, NotchLayoutType.BLUETOOTH,
            NotchLayoutType.HOTSPOT, NotchLayoutType.DOWNLOAD_UPLOAD, NotchLayoutType.CHARGING_ANIMATION,
            NotchLayoutType.CRICKET_SCORE, NotchLayoutType.FOOTBALL_SCORE};
    /** The small pages of ongoing features (recordings, alarm, timer, stopwatch, navigation). */
    private static final NotchLayoutType[] LOOP_PAGES = {NotchLayoutType.SCREEN_RECORDING,
            NotchLayoutType.VOICE_RECORDING, NotchLayoutType.ALARM, NotchLayoutType.TIMER, NotchLayoutType.STOPWATCH,
            NotchLayoutType.MAP};

    /**
     * Restore-chain step after the call pages: the plain small pages whose feature still holds its
     * slot (recorded VISIBLE) but whose view was taken out by the page that covered them come back;
     * done hears the end.
     */
    public ActionState newSimpleOwner(ResultCallback12 done) {
        return restorePages(SIMPLE_PAGES, done);
    }

    /**
     * Restore-chain step for the ongoing pages (recording, alarm, timer, stopwatch, map), run before
     * the final redraw or after an auto-hide: as newSimpleOwner, for those pages.
     */
    public ActionState newLoopOwner(ResultCallback12 done) {
        return restorePages(LOOP_PAGES, done);
    }

    private ActionState restorePages(NotchLayoutType[] types, ResultCallback12 done) {
        ActionState job = new ActionState(this, false, done);
        job.start(() -> {
            boolean modeAllowed = config.isModeAllowed(false);
            boolean islandEnabled = prefs.isIslandEnabled();
            for (NotchLayoutType type : types) {
                View page = state.smallSlot(type).view;
                if (state.smallSlot(type).visibility == View.VISIBLE && page != null
                        && page.getVisibility() != View.VISIBLE) {
                    showSmallPage(type, modeAllowed, islandEnabled);
                }
            }
            job.complete(null);
        });
        return job;
    }

    /**
     * Waits for the small notification page: brings it back as restoreNotifications(locked) does
     * (DelayedTask3 kind 1) and lets done hear the end.
     */
    public ActionState newModeOwner(boolean locked, ResultCallback12 done) {
        long request = ++notificationRequest;
        ActionState job = new ActionState(this, false, done);
        job.start(new DelayedTask3((NativeScene) this, request, job, locked, 1));
        return job;
    }

    /**
     * Tail of the voice recording's hide chain (after call, simple and weather steps): the music
     * page, then the notification page, then the idle check and presentation (CallbackDispatcher5
     * kinds 11, 1, 16).
     */
    public ActionState prepareTask(ResultCallback12 done) {
        return startChain(11, done);
    }

    /** Tail of the screen recording's hide chain: music, notifications, present (CallbackDispatcher5 24, 13, 22). */
    public ActionState queryTask(ResultCallback12 done) {
        return startChain(24, done);
    }

    /** Presents the island, then brings the notification page back and checks idleness (CallbackDispatcher5 10, 8, 15). */
    public ActionState clearTask(ResultCallback12 done) {
        return startChain(10, done);
    }

    ActionState startChain(int kind, ResultCallback12 done) {
        ActionState job = new ActionState(this, false, done);
        job.start(() -> new CallbackDispatcher5(this, job, kind).accept(null));
        return job;
    }

    /**
     * The weather page showed after waiting for the lock screen, or failed: the notification page
     * comes back as the lock state now allows.
     */
    public void restoreBaseScene() {
        restoreNotifications(isKeyguardLocked());
    }

    /**
     * A weather request starts, ends or the small weather page hides: a pending notification
     * restore request is released (it stops at its next step); the weather flow brings pages back.
     */
    public void releaseOwners() {
        notificationRequest++;
    }

    /**
     * The device was unlocked: the pager leaves lock mode and the pages the lock screen covered come
     * back through the restore chain (simple, weather and music steps, then redraw and present).
     */
    public void onResume() {
        applyLockState(false);
        ActionState job = new ActionState(this, false, failureLog);
        job.start(() -> new ActionTask(this, job, true, 0).accept(null));
    }

    /**
     * Schedules the expanded music page's appearance load (a MusicSourceTask of the music
     * controller, screenOwner) that runs while gate holds; callback hears its end.
     */
    public MusicSourceTask scheduleTimedTask(BooleanSupplier gate, ResultCallback12 callback) {
        MusicController music = screenOwner;
        MusicController.checkMainThread();
        MusicSourceTask task = new MusicSourceTask(music, gate, callback);
        ((HashSet) music.activeSet).add(task);
        task.load();
        return task;
    }

    /** Throws a cancellation once this context's service is no longer the connected one. */
    public void checkService() {
        if (!isActiveService(service)) {
            throw new CancellationException("Island service retired");
        }
    }

    /**
     * After the island's sources started: the primary presentation re-applies the small island's
     * visibility and size to what they now hold.
     */
    public void refreshState() {
        AuthorityNode layout = layoutOwner;
        if (!closed && layout != null) {
            layout.refreshIsland(false);
        }
    }

    /**
     * Before a feature checks what it may show: this scene must still belong to the connected
     * service, else the step stops with a cancellation.
     */
    public void syncState() {
        checkService();
    }

    /** A feature's settings were applied: the idle timer checks whether the notch is idle now. */
    public void finishSettingsUpdate() {
        idleTimer.requestHideCheck();
    }

    /** Whether the view is attached to a window (the island windows are up). */
    public boolean isAttached(View view) {
        return view != null && view.isAttachedToWindow();
    }

    /** The island's page animation time: 300 ms scaled by the system animator duration scale. */
    public long animationDuration() {
        float scale = android.provider.Settings.Global.getFloat(service.getContentResolver(),
                android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
        return (long) (300L * scale);
    }

    /** Whether the notch is hidden now by the idle hide. */
    public boolean isDismissed() {
        return idleTimer.isHidden();
    }

    /** Whether an expanded (content) page shows now. */
    public boolean hasActiveContent() {
        return !state.isExpandedHidden();
    }

    /** Whether request is still the latest restoreNotifications request of this open context. */
    public boolean isTimeoutElapsed(long request) {
        return !closed && request == notificationRequest;
    }

    /**
     * Records on the small island's pager whether the lock screen is up: while it is, a page that
     * hides leaves the pager's page choice as it is (DynamicNotchScroller.applyPageChange).
     */
    public void applyLockState(boolean locked) {
        NotchState2 pager = NotchPageManager.getOrCreateState(views.smallScroller);
        if (pager != null) {
            pager.locked = locked;
        }
    }

    /** Whether an island page limits the notch or the notch is hidden for a feature now. */
    public boolean isOverlaySuppressed() {
        return restricted || lockGate.isFeatureActive(false);
    }

    /** Shows or hides the notification icon on the right of the small island. */
    public void setNotifIconVisibility(int visibility) {
        setComponentVisibility(NotchIconSlot.RIGHT_PARENT, visibility);
    }

    /** Writes a time text (timer, stopwatch, alarm) into the small page of the type. */
    public void setSmallText(NotchLayoutType type, String text) {
        TextView label = findTextView(state.smallSlot(type).view);
        if (label != null) {
            label.setText(text);
        }
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Keeps the screen on for 5 s after the user opens something from the island, waking it when
     * wakeUp is set. A lock still held is released first, so at most one is held.
     */
    public void acquireWakeLock(boolean wakeUp) {
        PowerManager power = service.getSystemService(PowerManager.class);
        if (power == null) {
            return;
        }
        PowerManager.WakeLock held = wakeLock;
        if (held != null && held.isHeld()) {
            held.release();
        }
        int flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | (wakeUp ? PowerManager.ACQUIRE_CAUSES_WAKEUP : 0);
        wakeLock = power.newWakeLock(flags, "zenteNix:UserClickWakeLock");
        wakeLock.acquire(5000L);
    }

    /** Opens the app of the active media session: its session activity, else its launch intent. */
    public void launchMusicApp() {
        MediaSessionTracker2 tracker = mediaCtl;
        MediaController controller = tracker != null ? tracker.activeController : null;
        if (controller == null) {
            return;
        }
        PendingIntent sessionActivity = controller.getSessionActivity();
        if (sessionActivity != null) {
            try {
                sessionActivity.send();
                return;
            } catch (PendingIntent.CanceledException e) {
                logActionFailure(e);
            }
        }
        Intent launch = service.getPackageManager().getLaunchIntentForPackage(controller.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(launch);
        }
    }

    public boolean isDeviceSecure() {
        KeyguardManager keyguard = service.getSystemService(KeyguardManager.class);
        return keyguard != null && keyguard.isDeviceSecure();
    }
}
