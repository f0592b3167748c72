package app.notch;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.telrevia.cook.R;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.zentenix.notchscreenview.service.FloatingNotifService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * The island scene of one window owner: builds the notification session and the feature
 * controllers on the owner's views, and closes them again in reverse order. Built and closed on the
 * main thread by NativeWindowOwner.
 */
public final class NativeScene extends IslandContext implements AutoCloseable {
    /** Key of the notification the music island was opened for, or null. */
    public static String currentLabel;
    /** True while the music island shows for currentLabel. */
    public static boolean active;

    /** The notification icon slots of the small and rounded layouts (count, avatar, app icon...). */
    public NotificationPresenter2 presenter;

    /**
     * Registered on both setting stores while prefsRegistered: a changed key drops its cached
     * value and refreshes the owners that follow it (RunnableTask kind 25).
     */
    public final PreferenceChangeListener prefsListener = new PreferenceChangeListener(this, 23);
    public boolean prefsRegistered;
    /** Setting values cached by key; guarded by itself. */
    public final HashMap<String, Object> prefCache = new HashMap<>();

    /** The member offer popup (it only points at the offer; the membership check stays in DisplayController). */
    public final OfferPopup offerPopup = new OfferPopup(this);
    /** Set when a notification page swipe asked the island to dismiss its notification page. */
    public boolean dismissRequested;
    /** Lock, full-screen and rotation reads of the screen. */
    public final ScreenState screen = new ScreenState(this);
    /** A pre-draw wait on the island or its container window, removed again when the scene ends. */
    public ViewTreeObserver.OnPreDrawListener preDrawListener;

    /** The current music of the session touchOwner follows, for the music snapshot. */
    public MusicSource musicSource;
    /** Looks for a playing media session when the music page has no music notification. */
    public MusicConnector musicConnector;
    /** Set while the small weather Lottie waits to be restored; cleared once the weather card collapsed. */
    public boolean restoreWeatherLottie;

    /** Whether the system animator scale is 0 (animations off): small pages then show without motion. */
    public final boolean animationsDisabled;

    /** Whether the resident small music and weather animations run (residentController's state). */
    public boolean residentAnimating;

    /** The current music artwork the blurred music background is rendered from, or null. */
    public Bitmap source;
    /** Counts changes of source, so the blurred background is rendered again only after one. */
    public final ChangeTracker tracker = new ChangeTracker();

    /**
     * The lock of the small island (set while a page holds it, e.g. the expiry prompt): each change
     * lays the island out again and then answers its callback with the new state.
     */
    public final class LockOwner {
        public boolean locked;

        public void setLocked(boolean locked, ResultCallback12 done) {
            this.locked = locked;
            layoutOwner.refreshIsland(false);
            done.onResult(Boolean.valueOf(locked), null);
        }

        /** Set while the current page may resize the island although it is locked. */
        public boolean exempt;

        public boolean isLocked() {
            return locked;
        }

        public boolean isExempt() {
            return exempt;
        }

        public boolean isAllowed() {
            return !locked || exempt;
        }

        public void notifyChanged(boolean locked, ResultCallback12 done) {
            setLocked(locked, done);
        }

        /** Sets the lock on the main thread's next turn, then runs then. */
        public void enqueue(boolean locked, Runnable then) {
            mainHandler.post(() -> setLocked(locked, (value, error) -> then.run()));
        }

        /** Sets the lock on the main thread's next turn if the condition still holds then. */
        public void enqueue(boolean locked, BooleanSupplier condition) {
            mainHandler.post(() -> {
                if (condition.getAsBoolean()) {
                    setLocked(locked, (value, error) -> { });
                }
            });
        }
    }

    public final LockOwner lockOwner = new LockOwner();
    /** The resize steps read the island lock under this name. */
    public final LockOwner configGate = lockOwner;

    /** A key_* setting of the island read on each call. */
    public final class PrefFlag {
        public final String key;
        public final boolean defaultValue;

        public PrefFlag(String key, boolean defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public boolean isEnabled() {
            return getPrefBoolean(key, defaultValue);
        }
    }

    /** The notch grows wider with a notification ("auto extend" setting). */
    public final PrefFlag enlargeWidth = new PrefFlag("auto_extend_notch_with_notification", false);

    /** Set once the notification poster is ready to post. */
    public final ReadyFlag notifier = new ReadyFlag();

    /** The result the notification producers wait on; its value is null until one is set. */
    public final Target target = new Target();

    /** The entitlement of a premium page: status 1 when held, 0 when not. */
    public static final class Entitlement {
        public final int status;

        public Entitlement(int status) {
            this.status = status;
        }
    }

    /**
     * Entitlements of the premium pages. A page is held only while the server-verified membership
     * of this device is active; otherwise its status is 0 and the page is refused.
     */
    public final class Entitlements {
        public Entitlement stateFor(NotchLayoutType type) {
            return new Entitlement(DeviceIdentity.isMembershipActive(service) ? 1 : 0);
        }
    }

    public final Entitlements entitlements = new Entitlements();

    /** A state the resize steps set back after they re-apply the layout: the changes counted since. */
    public static final class ChangeCount {
        public int count;

        public void increment() {
            count++;
        }

        public void reset() {
            count = 0;
        }
    }

    /** Layout changes since the orientation owner last re-applied the layout. */
    public final ChangeCount layoutTracker = new ChangeCount();
    /** Pending size changes of the small island, dropped when it leaves camera mode. */
    public final ChangeCount pendingState = new ChangeCount();
    /** Resizes that finished with a notch state shown. */
    public final ChangeCount counter = new ChangeCount();

    /** Whether the small island is to show; the resize steps set it before they fade the root. */
    public static final class Visibility {
        public boolean visible;

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    public final Visibility visibilityController = new Visibility();

    /** Loads the media session owner once: starts following the system's active sessions. */
    public final class SessionLoader {
        public SessionMonitor owner;

        public void load() {
            sessionMonitor.start();
            owner = sessionMonitor;
        }
    }

    /** The media session owner the music play/pause step loads on first use, or null. */
    public SessionMonitor mediaSessionOwner;
    public final SessionLoader mediaSessionLoader = new SessionLoader();

    /** Whether touches on the big island pass through to the app below (off again once a page settles). */
    public static final class TouchOverlay {
        public boolean passthrough;

        public void setPassthrough(boolean passthrough) {
            this.passthrough = passthrough;
        }
    }

    public final TouchOverlay touchOverlay = new TouchOverlay();

    /** Scene options the page motions read. */
    public static final class Options {
        /** Set while popups keep their translation (frozen) instead of being reset. */
        public boolean freezeEnabled;
    }

    public final Options options = new Options();

    /** Shows an expanded page by its type: records it visible and lays the session's pages out again. */
    public final class Switcher {
        public void show(LayoutType type) {
            state.setExpandedVisibility(type, View.VISIBLE);
            session.refreshLayout();
        }
    }

    public final Switcher switcher = new Switcher();

    /** Everything built here, in construction order; closed in reverse. */
    private final ArrayList<AutoCloseable> built = new ArrayList<>();

    public NativeScene(NativeWindowOwner owner) {
        super(owner);
        animationsDisabled = Settings.Global.getFloat(owner.service.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Native scene requires Main");
        }
        try {
            session = new NotificationSession(this);
            notifOwner = add(new SceneManager(this));
            // The island geometry, then the page motions that the features ask the session for.
            flashOwner = add(new NotchGeometryOwner(owner, this::singleNotifTitle));
            session.animationController = add(new IslandAnimationController(owner, this, session.viewRegistry,
                    session.handlerHolder.feature));
            session.nativeOwner = add(new NativeNotificationProducer(this, session));
            transition = add(new NotchResizer(owner));
            layoutOwner = new AuthorityNode(owner, transition);
            idleTimer = add(new IdleHideController(owner));
            // Auto-expand follows hide_the_small_notch_on_camera; the result lands in owner.flagA.
            panelController = add(new ResidentWindowPresenter(views, owner, owner,
                    new NotchSettingSupplier(owner, 0), new CallbackDispatcher(owner, 21)));
            presenter = add(new NotificationPresenter2(service, views, state, prefs,
                    new AnimationPair(this, owner), singleExecutor));
            touchOwner = add(new MediaSessionTracker());
            touchOwner.host = new AnimationController(this);
            touchOwner.accessibilityService = service;
            mediaCtl = add(newMediaTracker());
            musicSource = new MusicSource(this);
            musicConnector = new MusicConnector(mediaCtl);
            scrollOwner = add(new NativeReturnOwner(service, touchOwner.host));
            // The size-animation runtime: the resizer's animations, a resize under a return view
            // handed to the return owner first.
            add(new FeatureRoute(service, transition, null, null, scrollOwner::transitionTo)).bindOrientationOwner();
            gestureOwner = add(new NotchBinder(service, touchOwner.host));
            // The small round notification and its rotating music icon.
            hotspotOwner = add(new RoundNotifPresenter(service, views.roundedSmallLayout, prefs, state, mediaCtl,
                    gestureOwner, new OwnerHolder(this), singleExecutor));
            // The resident small music and weather animations; hideIfIdle pauses them while the
            // media tracker follows a session (ConditionCheck kind 28).
            residentController = add(new ResidentViewController(service, views, state, prefs,
                    new ConditionCheck(touchOwner, 28), value -> residentAnimating = Boolean.TRUE.equals(value)));
            transportOwner = add(new NotchPresentGate(service, prefs, state, new ViewStateWrapper(this), singleExecutor));
            musicOwner = add(new MusicPresenter(service, views, mediaCtl, prefs, singleExecutor, new SettingsCondition(this, 2)));
            musicSession = add(new MusicIslandController(this));
            sceneOwner = add(new BluetoothSession(this));
            weatherLifecycle = add(new SmallWeatherController(this));
            actionOwner = add(new DownloadIslandController(this));
            calendarOwner = add(new MembershipPromptController(this));
            iconOwner = add(new DisplayController(this));
            stopwatchOwner = add(new RingerOverlay(this));
            clockSource = add(new SpecialClockManager(this, mainHandler));
            // Recordings, then downloads, then the clock pages start the children of a notification.
            childSource = add(new RecordingBindings(this, mainHandler, new DownloadRouter(actionOwner, clockSource)));
            // Notifications of a special kind (download, call, media, clock, recording) run their
            // source stages on the mode-1 producer; its children start on childSource.
            session.chain = childSource;
            session.sourceOwner = add(new NativeNotificationProducer(this, new ConditionCheck(session, 22),
                    new ValueSupplier3(session, 0), new ValueSupplier3(session, 1)));
            target.value = session.sourceOwner;
            sourceOwner = add(new ChargingAlertController(this));
            chargingOwner = add(new ChargingController(this));
            welcomeSlots = add(new MusicController(this, 1));
            screenOwner = add(new MusicController(this, 0));
            musicScene = add(new MusicScene(this));
            // The music page's appearance loads on this scene (MusicScene.begin, AppearanceProvider).
            musicScene.source = new OwnerHolder(this);
            // Taps on the music pages start through the music scene.
            pagerOwner = add(new MusicInputSession(this, new AnimationBuilder(session.animationController)));
            flashSession = add(new TorchController(this));
            weatherCard = add(new ExpandedWeatherOwner(this));
            contentOwner = add(new CallOverlayController(this));
            hotspotSource = add(new HotspotController(this));
            serviceWatcher = add(new NavigationIsland(this, mainHandler));
            standbySession = add(new SceneSession(this, owner));
            // The standby faces' content (clock, calendar, weather, steps); the session closes it.
            standbySession.contentCallback = new ContentStateManager(this, standbySession);
            volumeSession = add(new QuickViewController(this, owner));
            resumeOwner = add(new UnlockSession(this));
            privacySource = add(new CameraMonitor(this));
            // The privacy dots show the monitor's committed camera and microphone states.
            SettingsCondition locked = new SettingsCondition(this, 3);
            clockOwner = add(new PrivacyIndicatorPresenter(owner, lockGate, transition, layoutOwner,
                    () -> privacySource.committedFrame, () -> privacySource.ready, locked, locked,
                    new SettingsSupplier(owner, 1)));
            quickContentSource = add(new QuickContentSource(this));
            sessionMonitor = add(new SessionMonitor(service, mediaSessions));
            // The system call island; its phone listener is attached when the windows show.
            callOwner = add(new NativeCallSession(this, new CallHistoryStore(service), PlatformAdapter.DEFAULT,
                    new CallStore(this), new ErrorForwarder2(this, 0), null));
            callSource = add(new CallSource(this));
            // A camera in use while locked starts the face-unlock episode bound to the monitor.
            timerOwner = add(new FaceUnlockController(this, privacySource));
            screenLifecycle = add(new ScreenLifecycle(this));
            touchController = add(new IslandTouchController(this, owner));
            // Its task set: the tap restore chain (touch code 7) and the standby opened on charging.
            touchController.chargingAuthority = add(new PendingTaskSet(this));
            // Notification taps (touch code 2) open the notification page through the session.
            touchController.inputAuthority = session;
            // Every other tap goes to the gesture router (NotchBinding kind 20: the map, torch and
            // recordings; then kind 19: downloads, then the authority of VoIP calls (AuthorityNode
            // kind 15) over that of system calls, clocks, music and weather (kind 14)).
            touchController.hub = new AuthorityNodeHolder(this);
            touchController.session = new NotchBinding(new TaggedHolder(this, new NotchSettings(this, childSource,
                    new NotchBinding(this, new AuthorityNode(this, new AuthorityNode(this, touchController.hub))), null),
                    false, 12), 20, serviceWatcher);
            transitions = add(new NotchBorderController(owner, this, new StateSync(session, owner)));
            // The notification pipeline: the intake takes the listener's posts, the queue hands
            // admitted ones to the presenter.
            NotificationController notifController = new NotificationController(session);
            session.notifCoordinator = add(new NotificationPresenter(session.viewRegistry, state, presenter,
                    transportOwner, session.handlerHolder.feature));
            // The notification page motions find the presenter (its popup timer) in the shared state.
            shortcutOwner.timerOwner = session.notifCoordinator;
            session.dispatchQueue = add(new NotifQueue(notifController));
            // The page manager's native pages: the island's touch overlay and the page its small
            // island shows, the expanded page shown now, and the island's dismissal of its small
            // notification page as the collapse after the single page hides.
            NativeOwner nativePages = new NativeOwner(this::beginDismissal, new NativeOwner.Island(
                    touchOverlay::setPassthrough, views.smallScroller::getCurrentPageView), state::current);
            session.actionHandler = add(new NotificationPageManager(session.viewRegistry, shortcutOwner, nativePages,
                    session.notifCoordinator, session.dispatchQueue, prefs, prefs, new HashMap(), singleExecutor,
                    notifController));
            // The single and multi notification pages' controllers, on the page views the page
            // manager owns; they share the session's one notification state (shortcutOwner).
            NotificationDismissController dismissal = add(new NotificationDismissController(session.viewRegistry,
                    session.dispatchQueue, new AnimationBuilder(session.animationController), shortcutOwner,
                    session.animationController));
            session.pageLayer = add(new SingleNotifController(session.viewRegistry,
                    add(new SingleNotifPresenter(session.viewRegistry, session.sessionRef)), session.sessionRef,
                    dismissal, shortcutOwner, session.notifCoordinator, session.dispatchQueue, notifController));
            session.windowHelper = add(new NotificationAppearance(service, prefs, session.viewRegistry, notifController));
            session.multiPage = add(new MultiNotifPage(notifController));
            // The multi page's picture tasks (ScopedResources kind 1, on the page's controller).
            session.transitionHolder = add(new ScopedResources(notifController));
            // The notification times, touch vibration and wake requests of the pages (nothing built
            // it; the multi page's items read their arrival time through it). Its licence predicate
            // and constants are not used by it: none is handed on.
            session.timeFormatter = add(new NotificationPlatform(prefs, new ValueSupplier3(session, 2),
                    new ConditionCheck(session, 22), new SettingsSupplier(owner, 0), null, null, singleExecutor));
            session.touchHandler = add(new NotchTouchHandler(service, prefs, session.viewRegistry, shortcutOwner,
                    shortcutOwner, notifController));
            session.motionOwner = add(new NotchMusicController(session.viewRegistry, session.dispatchQueue, dismissal,
                    state, session.sessionRef, session.handlerHolder.feature));
            session.notchBinder = add(new NotchBinder(session.notifCoordinator, session.motionOwner,
                    session.handlerHolder.feature, notifController));
            session.stateGate = add(new NotifIntake(singleExecutor, prefs, session.sessionRef));
            session.stateGate.subscribe();
            notifier.ready = true;
            // Status-bar removals leave the island list (NotificationEventConsumer kind 0).
            session.removalSync = add(new ScopedResources(new StateSync(session, owner)));
            add(FloatingNotifService.subscribe(new NotificationEventConsumer(session, 0)));
            ((SharedPreferences) prefs.primary).registerOnSharedPreferenceChangeListener(prefsListener);
            ((SharedPreferences) prefs.secondary).registerOnSharedPreferenceChangeListener(prefsListener);
            prefsRegistered = true;
        } catch (RuntimeException setupFailure) {
            try {
                close();
            } catch (RuntimeException cleanupFailure) {
                setupFailure.addSuppressed(cleanupFailure);
            }
            throw setupFailure;
        }
    }

    /**
     * The single-notification page's title, whose font measures notification text (the geometry's
     * title view); null until the page is attached.
     */
    private TextView singleNotifTitle() {
        NotificationPanelView panel = session.viewRegistry;
        return panel.rootLayout == null ? null : (TextView) panel.findView(R.id.txtSingleNotifTitle, TextView.class);
    }

    /**
     * The media sessions seen through the app's notification listener. The music package last
     * seen by touchOwner names the paused session to look for; playback state and active
     * controller changes go to touchOwner.
     */
    private MediaSessionTracker2 newMediaTracker() {
        try {
            return new MediaSessionTracker2(service, new ComponentName(service, FloatingNotifService.class),
                    prefs, singleExecutor, new SettingsCondition(this, 1), new DeferredValue(touchOwner, 0),
                    state -> onPlaybackChanged(mediaCtl.activeController, (PlaybackState) state),
                    controller -> onPlaybackChanged((MediaController) controller, controller == null
                            ? null : ((MediaController) controller).getPlaybackState()));
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException("Notification listener is not declared", e);
        }
    }

    private void onPlaybackChanged(MediaController controller, PlaybackState playbackState) {
        MediaSessionTracker tracker = touchOwner;
        if (tracker != null && tracker.isOwnerCurrent()) {
            tracker.onPlaybackChanged(controller, playbackState);
        }
    }

    /** The music page's next (true) and previous (false) buttons: a media key to the active session. */
    public void skipTrack(boolean next) {
        MusicPresenter music = musicOwner;
        MusicPresenter.checkMainThread();
        if (music.isActive()) {
            music.sendMediaKey(next ? KeyEvent.KEYCODE_MEDIA_NEXT : KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        }
    }

    /**
     * The music page's skip-10-seconds buttons: seeks the active session 10 s forward or back,
     * not before the start or past a known duration, and moves the seek bar and times with it.
     */
    public void seekTenSeconds(boolean forward) {
        MusicPresenter music = musicOwner;
        MusicPresenter.checkMainThread();
        if (!music.isActive()) {
            return;
        }
        MediaSessionTracker2 tracker = music.session;
        tracker.checkOwnership();
        MediaController controller = tracker.activeController;
        if (controller == null) {
            return;
        }
        long target = Math.max(0L, music.getPosition() + (forward ? 10000L : -10000L));
        long duration = music.getDuration();
        if (duration > 0L) {
            target = Math.min(target, duration);
        }
        controller.getTransportControls().seekTo(target);
        if (music.songProgress != null) {
            music.songProgress.setProgress((int) (target / 1000L));
        }
        music.seekPreview((int) (target / 1000L));
    }

    /**
     * Hides the small page of the type if it shows and lets the island settle after it
     * (DispatchTask7 kind 16); done hears the end.
     */
    public ActionState newTypedOwner(NotchLayoutType type, ResultDispatcher done) {
        ActionState job = new ActionState(this, false, done);
        job.start(new DispatchTask7(this, type, job, 16));
        return job;
    }

    /**
     * Dismisses the small notification page: it hides if it shows and the island settles after it
     * (as newTypedOwner for NOTIFICATION); done hears the end.
     */
    public ActionState beginDismissal(ResultCallback12 done) {
        ActionState job = new ActionState(this, false, done);
        job.start(new DispatchTask7(this, NotchLayoutType.NOTIFICATION, job, 16));
        return job;
    }

    /**
     * After a notification page collapsed or was dismissed: the music small page comes back if
     * music plays (as newMusicScope); a failure is only logged.
     */
    public void restartMusic() {
        startScheduled(failureLog, 1);
    }

    /** The music setting was switched on: the music small page shows now if music plays. */
    public ActionState scheduleNow(ErrorDispatcher done) {
        return startScheduled(done, 1);
    }

    /**
     * The call setting was switched off: the ongoing system and app call pages hide now once the
     * call monitor answers (ScheduledAction kind 2).
     */
    public ActionState scheduleCallNow(ErrorDispatcher done) {
        return startScheduled(done, 2);
    }

    /**
     * A music display option changed (launchMusicSetting(true)): the small music page binds its
     * source again so the option shows (CallbackDispatcher4 kind 10).
     */
    public ActionState schedule(ErrorDispatcher done) {
        ActionState job = new ActionState(this, false, done);
        job.start(() -> bindMusicSource(job));
        return job;
    }

    /**
     * The album-art setting changed: the small music page binds its source again, which loads its
     * artwork under the new setting.
     */
    public ActionState loadAlbumArtwork(ErrorDispatcher done) {
        return schedule(done);
    }

    /**
     * Music work keyed to a request: while the request is still live the small music page binds its
     * source again; done hears the end.
     */
    public ActionState schedule(MusicRequest request, ResultCallback12 done) {
        ActionState job = new ActionState(this, false, done);
        job.start(() -> {
            if (!request.getAsBoolean()) {
                job.cancel();
                return;
            }
            bindMusicSource(job);
        });
        return job;
    }

    /** Lays the island out again for the page of the type on the main thread, then runs then. */
    public void requestUpdate(NotchLayoutType type, Runnable then) {
        mainHandler.post(() -> {
            if (closed) {
                return;
            }
            layoutOwner.refreshIsland(false);
            then.run();
        });
    }

    /**
     * The ongoing-call notch setting was switched off: the ongoing system and app call pages hide
     * and the island settles (CallbackDispatcher5 kinds 2, 17, 20, 26).
     */
    public ActionState scheduleCall(ErrorDispatcher done) {
        return startChain(2, done);
    }

    /** A presentation failed and was released: the island is laid out again and presented. */
    public void retryPresentation() {
        layoutOwner.refreshIsland(false);
        startChain(10, failureLog);
    }

    /**
     * An expanded page's motion starts (false) or ended (true): the small island windows draw
     * through a hardware layer while the motion runs and without one again afterwards.
     */
    public void restoreLayers(boolean restore) {
        int layerType = restore ? View.LAYER_TYPE_NONE : View.LAYER_TYPE_HARDWARE;
        for (View layout : new View[]{views.realSmallLayout, views.roundedSmallLayout, views.emptySmallLayout}) {
            if (layout != null && layout.getLayerType() != layerType) {
                layout.setLayerType(layerType, null);
            }
        }
    }

    /** Whether the scene still runs on the connected service, so a step may touch its views. */
    public boolean isAvailable(Context context) {
        return context != null && session != null && session.isBound();
    }

    /** A step of a feature page failed; the island goes on without it. */
    public void onError(Exception error) {
        logActionFailure(error);
    }

    /** Shows a return view of the island (makes it visible). */
    public void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /** Whether an expanded page shows or an island page or feature limits the notch now. */
    public boolean isBusy() {
        return hasActiveContent() || isOverlaySuppressed();
    }

    /** Logs the scene's state on a drawn frame. */
    public void logState() {
        logEvent("scene closed=" + closed + " restricted=" + restricted + " locked=" + isKeyguardLocked()
                + " content=" + hasActiveContent());
    }

    private ActionState startScheduled(ResultCallback12 done, int action) {
        ActionState job = new ActionState(this, false, done);
        job.start(new ScheduledAction(this, job, action));
        return job;
    }

    /**
     * The screen went off with the lock screen up (ScreenLifecycle, after applyLockState(true)):
     * the face-unlock episode is armed now if it may start, else it ends.
     */
    public void refreshScreenState() {
        FaceUnlockController faceUnlock = timerOwner;
        if (faceUnlock != null) {
            faceUnlock.tryStart();
        }
    }

    /**
     * Opens the system page behind a small page: the hotspot (tethering) settings, the music app,
     * or the app notification settings.
     */
    public void openSetting(ProviderKind kind) {
        Intent intent;
        switch (kind) {
            case MUSIC:
                launchMusicApp();
                return;
            case NOTIFICATION:
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, service.getPackageName());
                break;
            default:
                intent = new Intent().setClassName("com.android.settings", "com.android.settings.TetherSettings");
                if (intent.resolveActivity(service.getPackageManager()) == null) {
                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                }
                break;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            service.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logActionFailure(e);
        }
    }

    /**
     * Whether the personal hotspot page may show: this scene's service is the connected one and
     * SettingsHelper.shouldShowHotspot (the setting with its lease check) allows it.
     */
    public boolean isHotspotAllowed() {
        return isActiveService(service) && SettingsHelper.shouldShowHotspot(service);
    }

    /** Whether the hotspot page is switched on (key_show_hotspot). */
    public boolean isHotspotShown() {
        return SettingsHelper.readBoolean(service, "key_show_hotspot", false);
    }

    /**
     * The hotspot went on (true) or off (false): when off, its small page hides if it shows and the
     * idle timer checks the notch; when on, the page shows through hideHotspot once the island is
     * ready (computeHotspotState).
     */
    public void updateHotspot(boolean on) {
        if (!on && state.smallSlot(NotchLayoutType.HOTSPOT).visibility == View.VISIBLE) {
            hideSmallPage(NotchLayoutType.HOTSPOT);
            idleTimer.requestHideCheck();
        }
    }

    /**
     * Where the hotspot page stands: 2 it cannot show (not allowed, or its page is not built),
     * 1 it shows already, 0 the island windows are not attached yet (try again later), 3 ready.
     */
    public int computeHotspotState() {
        if (closed || !isHotspotAllowed() || state.smallSlot(NotchLayoutType.HOTSPOT).view == null) {
            return 2;
        }
        if (state.smallSlot(NotchLayoutType.HOTSPOT).visibility == View.VISIBLE) {
            return 1;
        }
        return config.areWindowsAttached() ? 3 : 0;
    }

    /**
     * The one dispatch of a hotspot binding (HotspotController.setVisible, state ready): the small
     * hotspot page is laid out and brought in as showPanel does; true once it is recorded VISIBLE.
     */
    public boolean hideHotspot() {
        showSmallPage(NotchLayoutType.HOTSPOT, config.isModeAllowed(false), prefs.isIslandEnabled());
        return state.smallSlot(NotchLayoutType.HOTSPOT).visibility == View.VISIBLE;
    }

    /**
     * Takes the small hotspot page out when it shows: recorded GONE, then paged out, after which
     * afterHide runs; false when the page was not showing.
     */
    public boolean hideHotspotLayout(FlexibleRelativeLayout layout, Runnable afterHide) {
        if (state.smallSlot(NotchLayoutType.HOTSPOT).visibility != View.VISIBLE) {
            return false;
        }
        layout.setVisibility(View.GONE);
        state.setSmallVisibility(NotchLayoutType.HOTSPOT, View.GONE);
        views.smallScroller.applyPageChange(1, layout, afterHide, true);
        return true;
    }

    /**
     * Presents the hotspot page of an appearance request (PageRunnable mode 0) while the request is
     * still valid and the page allowed; the job ends there. A failure goes to onError.
     */
    public void presentHotspot(ActionState job, boolean modeAllowed, Boolean islandEnabled, ValidityCheck valid,
            CallbackDispatcher onPending, CallbackDispatcher onError) {
        try {
            if (valid.getAsBoolean() && isHotspotAllowed()) {
                showSmallPage(NotchLayoutType.HOTSPOT, modeAllowed, Boolean.TRUE.equals(islandEnabled));
            }
            job.complete(null);
        } catch (RuntimeException e) {
            onError.accept(e);
            job.fail(e);
        }
    }

    /**
     * Whether the provider's feature is switched off: notifications (isNotifEnabled), music
     * (isMusicEnabled) or the hotspot page (key_show_hotspot).
     */
    public boolean isBlocked(ProviderKind kind) {
        SharedPreferences primary = (SharedPreferences) prefs.primary;
        switch (kind) {
            case NOTIFICATION:
                return !primary.getBoolean("isNotifEnabled", false);
            case MUSIC:
                return !primary.getBoolean("isMusicEnabled", true);
            default:
                return !isHotspotShown();
        }
    }

    /**
     * After a page gave way: the small page of the provider's layout shows if its slot is still
     * recorded VISIBLE (re-shown when its view was taken out); false when it should not show.
     */
    public boolean tryShowPage(ProviderKind kind) {
        ViewSlot slot = state.smallSlot(kind.source);
        if (slot.visibility != View.VISIBLE || slot.view == null) {
            return false;
        }
        if (slot.view.getVisibility() != View.VISIBLE) {
            showSmallPage(kind.source, config.isModeAllowed(false), prefs.isIslandEnabled());
        }
        return true;
    }

    private <T extends AutoCloseable> T add(T part) {
        built.add(part);
        return part;
    }

    /** Closes every controller, the session and the executor; later calls do nothing. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        RuntimeException failure = null;
        if (prefsRegistered) {
            new IslandTask2(this, 9).run();
        }
        for (int i = built.size() - 1; i >= 0; i--) {
            try {
                built.get(i).close();
            } catch (Exception e) {
                Log.e(TAG, "island controller did not close", e);
                if (failure == null) {
                    failure = new IllegalStateException("Native scene cleanup incomplete");
                }
                failure.addSuppressed(e);
            }
        }
        built.clear();
        for (ContentObserver observer : observers) {
            if (observer instanceof AutoCloseable) {
                try {
                    ((AutoCloseable) observer).close();
                } catch (Exception e) {
                    Log.e(TAG, "island observer did not close", e);
                }
            } else {
                service.getContentResolver().unregisterContentObserver(observer);
            }
        }
        observers.clear();
        layoutObserver = null;
        settingsObserver = null;
        new IslandTask2(this, 8).run();
        if (session != null) {
            session.close();
        }
        mainHandler.removeCallbacksAndMessages(null);
        singleExecutor.shutdownNow();
        if (failure != null) {
            throw failure;
        }
    }
}
