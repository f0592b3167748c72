/*
 * Drives the music layout of the notch island: it follows the active media controller, builds
 * BindingHost sources that load metadata and artwork, and publishes titles, icons and Lottie
 * animations into the host's views. The constructor reads the current controller from the host's
 * media tracker, finds the views and binds a controller-selection observer and a
 * floating-notification subscription. Controller changes go through onControllerChanged into
 * startSource, while publishWithArt stamps each publish with a MediaSessionHolder that isCurrent
 * and completeAll use to order or reject results. Most entry points demand the main thread; reset
 * clears sources and pending work so the controller can start again, while close sets closed for
 * good, after which startSource, onControllerChanged and postToMain do nothing.
 */
package app.notch;

import android.content.ComponentName;
import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.telrevia.cook.R;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.value.LottieValueCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

public final class MusicIslandController implements AutoCloseable {
    public final NativeScene host;
    public final AudioManager audioManager;
    public final NotchSettings state = new NotchSettings();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Iterated only through snapshotSources, which copies it under its own lock, so close and
     * reset can cancel and release sources while other threads change the set.
     */
    public final Set<BindingHost> activeSources = Collections.synchronizedSet(new HashSet<>());
    /**
     * Handler tokens for callbacks posted with postAtTime; reset and close remove the callbacks
     * for each token and then clear the set.
     */
    public final HashSet<Object> pendingTokens = new HashSet<>();
    /**
     * Each listener is handed to runOnMain with completeImmediately true on reset and close, then
     * the set is cleared.
     */
    public final HashSet<Cancelable> pendingListeners = new HashSet<>();
    public final PlaybackCallback audioPlaybackCallback = new PlaybackCallback(this);

    /**
     * actualSource is the notification source reused by startSource while isReusable holds,
     * uiSource is the BindingHost that startSource started, and currentSource is the holder of the
     * latest publishWithArt.
     */
    public volatile MusicNotificationSource actualSource;
    public volatile BindingHost uiSource;
    public volatile MediaSessionHolder currentSource;
    public volatile boolean closed;
    /**
     * Set by onControllerChanged and required by startSource; close clears it.
     */
    public volatile boolean controllerPending;
    public ListenerRegistration floatingSubscription;
    public LottieAnimationView smallAnimation;
    public LottieAnimationView bigAnimation;
    public ArtworkMotionController iconController;
    public ExecutorResource mediaCallback;
    public ExecutorResource artCallback;
    public boolean audioCallbackRegistered;
    /**
     * pendingUpdate is set only when a controller change arrives while the started UI source has
     * already reported done.
     */
    public volatile boolean pendingUpdate;
    public volatile boolean uiSourceDone;
    public volatile MediaController currentController;
    public MediaSession.Token currentToken;
    public String currentPackage;
    /** The running media load and its jobs; a controller change keeps them (same session) or drops them. */
    public MediaLoadRequest mediaLoadRequest;
    public boolean loadRebound;
    public ScheduledJob metadataJob;
    public ScheduledJob progressJob;
    /** Which music layout the island shows. */
    public final IslandCore core;
    /** Watches the active media sessions; restarted under a new generation when it lost its service. */
    public SessionWatcher sessionWatcher;
    public boolean autoRestart = true;
    public long watchGeneration;
    public AsyncTaskHolder pendingTimer;
    public volatile boolean released = false;
    public boolean active = false;
    /**
     * showNow and close set 1; showNow sets 3 when the small music slot has visibility 0 and the
     * call asks for large with both idle.
     */
    public volatile int stage = 1;
    /** Artwork render of the music island (BlurBitmapSupplier): renders on every update when set. */
    public volatile boolean alwaysRender;
    public final ArtworkRenderer renderer = new ArtworkRenderer();
    /** Size of the rendered artwork; 0 renders at the target view's size. */
    public volatile int renderWidth;
    public volatile int renderHeight;

    public AsyncTaskHolder pendingSwitch;

    /**
     * sourceCounter is incremented on each new actualSource and on each publish; lastSequence
     * keeps the value of the latest publish, and isCurrent requires a holder's duration field to
     * equal sequence.
     */
    public long lastSequence = 0;
    public long sourceCounter;
    public volatile long sequence = 1;
    public volatile Notification notification;
    public volatile String currentKey;

    public static volatile String cachedTitle;
    public static volatile String cachedArtist;
    public static volatile String cachedAlbum;
    /**
     * Written by updateText through String.valueOf, so it is never null.
     */
    public static volatile String currentText = "";

    
    public MusicIslandController(NativeScene host) {
        state.tertiary = new ViewRef2(2);
        ensureMainThread();
        // host must be set before IslandCore and the tracker reads below use it.
        this.host = Objects.requireNonNull(host);
        this.core = new IslandCore(this.host, LayoutType.MUSIC);
        MediaSessionTracker2 tracker = this.host.mediaCtl;
        tracker.checkOwnership();
        this.audioManager = tracker.audioManager;
        state.tertiary = new ViewRef2(this.host, 4);
        MediaSessionTracker2 controllerTracker = this.host.mediaCtl;
        // checkOwnership is called before each read of the tracker's fields.
        controllerTracker.checkOwnership();
        currentController = controllerTracker.activeController;
        if (currentController != null) {
            try {
                currentToken = currentController.getSessionToken();
                currentPackage = currentController.getPackageName();
            } catch (Exception error) {
                currentToken = null;
                currentPackage = null;
                host.logActionFailure(error);
            }
        }
        // findViewOfType yields null for a missing parent, a missing id or a view of another type,
        // so any of these fields may be null and close checks them.
        this.smallAnimation = (LottieAnimationView) findViewOfType(this.host.views.realSmallLayout, R.id.lottieSmallMusic, LottieAnimationView.class);
        this.bigAnimation = (LottieAnimationView) findViewOfType(this.host.views.bigLayout, R.id.lottieBigMusic, LottieAnimationView.class);

        ImageView bigIcon = (ImageView) findViewOfType(this.host.views.bigLayout, R.id.imgLeftBigIconMusic, ImageView.class);
        ImageView smallIcon = (ImageView) findViewOfType(this.host.views.realSmallLayout, R.id.imgLeftSmallIconMusic, ImageView.class);
        ImageView miniIcon = (ImageView) findViewOfType(this.host.views.roundedSmallLayout, R.id.imgMusic3RoundSmall, ImageView.class);
        ImageView compactIcon = (ImageView) findViewOfType(this.host.views.bigLayout, R.id.imgMusicBackThumb, ImageView.class);
        
        this.iconController = new ArtworkMotionController(
                this.host.service,
                this.host.singleExecutor,
                new ArtworkViews(bigIcon, smallIcon, miniIcon, compactIcon, new IslandEventConsumer(this, 0)),
                new MediaSessionSupplier(this, 2)
        );
        
        MediaSessionTracker2 selection = this.host.mediaCtl;
        IslandEventConsumer observer = new IslandEventConsumer(this, 1);
        MediaSessionTracker2.requireMainThread();
        selection.checkOwnership();
        // Only one controller-selection observer may be bound to a tracker, so a second controller
        // on the same host throws here.
        if (selection.controllerListener != null) {
            throw new IllegalStateException("Actual controller selection observer already bound");
        }
        selection.controllerListener = observer;
        // Wraps the tracker and observer; close hands it to EnumNames.closeExecutorResource.
        this.artCallback = new ExecutorResource(selection, observer, 1);
        this.floatingSubscription = FloatingNotifService.subscribe(new IslandEventConsumer(this, 2));
    }

    /**
     * False when there is no AudioManager or the query throws.
     */
    public boolean isMusicActive() {
        try {
            return audioManager != null && audioManager.isMusicActive();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * True when the active controller reports STATE_PLAYING, otherwise when the tracker finds a
     * matching session; any exception gives false.
     */
    public boolean isPlaying() {
        try {
            MediaSessionTracker2 tracker = host.mediaCtl;
            tracker.checkOwnership();
            MediaController controller = tracker.activeController;
            PlaybackState state = controller == null ? null : controller.getPlaybackState();
            if (state != null && state.getState() == PlaybackState.STATE_PLAYING) {
                return true;
            }
            if (host.mediaCtl.findMatchingSession() != null) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * When active is true, the static NativeScene.active flag is cleared before the host returns
     * to its main state and the deferred action is chained.
     */
    public void startSmallMusic(BindingHost expected, boolean active) {
        if (active) {
            NativeScene.active = false;
        }
        host.onMainReturn();

        expected.chain(new DeferredMusicAction(8, expected, this), true, true, new FlagSetter(expected, 1));
    }

    @Override
    public void close() {
        ensureMainThread();
        // Makes close idempotent; a second call returns here.
        if (closed) {
            return;
        }
        closed = true;
        controllerPending = false;
        currentSource = null;
        actualSource = null;
        // Removes the callbacks posted by postToMain, which use this controller as their token,
        // before the sources are cancelled and released.
        handler.removeCallbacksAndMessages(this);
        for (BindingHost source : snapshotSources()) {
            source.cancel();
            source.release();
        }
        // A null token removes every remaining callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        // Unregisters only if audioCallbackRegistered says it was registered; each teardown step
        // below has its own try so one failure is logged and the rest still run.
        if (audioCallbackRegistered && audioManager != null) {
            try {
                audioManager.unregisterAudioPlaybackCallback(audioPlaybackCallback);
            } catch (Exception error) {
                host.logActionFailure(error);
            }
        }
        audioCallbackRegistered = false;
        stopWatching();
        try {
            if (floatingSubscription != null) {
                ResourceUtils.closeExecutorOrCloseable(floatingSubscription);
            }
        } catch (Exception error) {
            host.logActionFailure(error);
        }
        floatingSubscription = null;
        try {
            if (mediaCallback != null) {
                EnumNames.closeExecutorResource(mediaCallback);
            }
        } catch (Exception error) {
            host.logActionFailure(error);
        }
        mediaCallback = null;
        stage = 1;
        try {
            if (artCallback != null) {
                EnumNames.closeExecutorResource(artCallback);
            }
        } catch (Exception error) {
            host.logActionFailure(error);
        }
        artCallback = null;
        for (Object token : pendingTokens) {
            handler.removeCallbacksAndMessages(token);
        }
        pendingTokens.clear();
        for (Cancelable listener : pendingListeners) {
            // close runs on the main thread, so runOnMain runs each listener inline.
            runOnMain(listener, true);
        }
        pendingListeners.clear();
        if (iconController != null) {
            iconController.close();
        }
        iconController = null;
        pendingSwitch = null;
        pendingTimer = null;
        currentController = null;
        currentToken = null;
        currentPackage = null;
        released = false;
        try {
            if (smallAnimation != null) {
                smallAnimation.pauseAnimation();
                // The "**" key path matches every layer, so the colour filter is removed from the
                // whole animation.
                smallAnimation.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, (LottieValueCallback) null);
            }
        } catch (Exception error) {
            host.logActionFailure(error);
        }
        try {
            if (bigAnimation != null) bigAnimation.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, (LottieValueCallback) null);
        } catch (Exception error) {
            host.logActionFailure(error);
        }
        bigAnimation = null;
        smallAnimation = null;
        uiSource = null;
        pendingUpdate = false;
        uiSourceDone = false;
        notification = null;
        currentKey = null;
        state.secondary = null;
        state.primary = null;
        state.holder = null;
    }

    
    /**
     * With noProgress (set by createSource when no progress listener was given) the text goes into
     * an ActionTask3 submitted with a no-op second action; otherwise the mode is posted instead
     * and text is not passed on.
     */
    public void bindText(BindingHost expected, String text, boolean seekable, ContinueMode mode) {
        if (expected.noProgress) {
            ActionTask3 k = new ActionTask3(7, this, expected, text, seekable);
            expected.submit(new MultiActionAdapter(k, 4), new NoOpAction(11));
        } else {
            expected.post(new ActionTask3(6, this, expected, mode, seekable));
        }
    }

    public void applyIcons(BindingHost expected, MusicInfo metadata, DispatchTask7 callback) {
        MediaSessionHolder current = currentSource;
        // A previous publish whose holder is not yet active is awaited first; ActionConsumer5 then
        // carries the same arguments into the continuation.
        if (current != null && !current.isActive) {
            expected.chain(new SourceWaiter(this, current, 1), true, false, new ActionConsumer5(this, expected, metadata, callback, 9));
            return;
        }
        ArtworkMotionController icons = iconController;
        // Artwork counts only when the metadata came from the session or the notification.
        boolean noArtwork = !metadata.fromSession && !metadata.fromNotification;
        ArtworkMotionController.requireMainForArtwork();
        // Throws CancellationException when the icon controller is closed or the binding is no
        // longer valid.
        if (icons.closed || !expected.isValid()) {
            throw new CancellationException();
        }
        // Without artwork, move the small icon's image into the big icon once
        if (noArtwork && !ArtworkMotionController.iconsSwapped) {
            ImageView[] views = new ImageView[4];
            ArtworkViews holder = (ArtworkViews) icons.targets;
            views[0] = holder.first;
            views[1] = holder.second;
            views[2] = holder.third;
            views[3] = holder.fourth;
            // Each target is validated before targets is read again, and the re-read views are the
            // ones used below.
            for (int index = 0; index < 4; index++) {
                icons.validateViewTarget(views[index]);
            }
            ArtworkViews refreshed = (ArtworkViews) icons.targets;
            ImageView bigIcon = refreshed.first;
            ImageView smallIcon = refreshed.second;
            if (bigIcon != null) {
                Drawable drawable = bigIcon.getDrawable();
                Drawable fallback = AppCompatResources.getDrawable(bigIcon.getContext(), R.drawable.i_music_default_icon);
                // The big icon counts as empty when it has no drawable or shares the constant
                // state of the default music icon.
                if (drawable == null || fallback != null
                        && Objects.equals(drawable.getConstantState(), fallback.getConstantState())) {
                    Drawable smallDrawable = smallIcon == null ? null : smallIcon.getDrawable();
                    if (smallDrawable != null) {
                        // The current artwork task is retired, the small icon's request gets its
                        // retryCount raised and becomes pending, and the big icon's request is
                        // released before the small drawable is set on the big icon.
                        AsyncTaskHolder task = (AsyncTaskHolder) icons.current;
                        if (task != null) {
                            task.retire(false);
                        }
                        IdentityHashMap states = (IdentityHashMap) icons.viewRequests;
                        ImageRequestTarget smallState = (ImageRequestTarget) states.get(smallIcon);
                        if (smallState != null) {
                            smallState.retryCount++;
                            icons.pending = smallState;
                        }
                        ImageRequestTarget bigState = (ImageRequestTarget) states.get(bigIcon);
                        if (bigState != null) {
                            icons.releaseArtworkRequest(bigState);
                        }
                        bigIcon.setImageDrawable(smallDrawable);
                    }
                }
            }
            // iconsSwapped is static, so this block runs at most once while the flag stays true,
            // even with no drawable to copy.
            ArtworkMotionController.iconsSwapped = true;
        }
        Bitmap artwork = metadata.artwork;
        // With real artwork the publish goes straight to publishWithArt with seekable false;
        // otherwise a session lookup through DispatchConsumer kind 18 takes over.
        if (artwork != null && (metadata.fromSession || metadata.fromNotification)) {
            publishWithArt(expected, artwork, metadata.appIcon, false, callback);
            return;
        }
        expected.submit(new MediaSessionSupplier(this, 1), new DispatchConsumer(this, expected, callback, 18));
    }

    
    public void updateText(BindingHost expected, MusicSnapshot snapshot, SessionRunnable callback) {
        currentText = String.valueOf(snapshot.title);
        String title = currentText;
        boolean titleChanged;
        // Example: lastTitle "A" and a new title "B" reaches the presenter; with "A" shown
        // titleChanged is true, with "B" already shown it is false.
        if (!title.equals(MusicPresenter.lastTitle)) {
            String latest = currentText;
            MusicPresenter presenter = host.musicOwner;
            MusicPresenter.checkMainThread();
            TextView titleView;
            // titleChanged is measured against the view's text before refreshTexts runs. It stays
            // false when no title is shown.
            if (presenter.isActive() && (titleView = presenter.titleView) != null) {
                titleChanged = !String.valueOf(titleView.getText()).equals(latest);
                presenter.refreshTexts();
            } else {
                titleChanged = false;
            }
        } else {
            titleChanged = false;
        }
        ActionTask3 k = new ActionTask3(5, (Object) this, (Object) expected, (Object) callback, titleChanged);
        // BlurBitmapSupplier receives titleChanged; its result goes to DispatchConsumer kind 22,
        // which continues with the ActionTask3 built above.
        expected.submit(new BlurBitmapSupplier(this, titleChanged, expected), new DispatchConsumer(this, expected, k, 22));
    }

    public void showNow(BindingHost expected, boolean large, boolean bothIdle, Runnable runnable) {
        ScheduledTaskRunnable k = new ScheduledTaskRunnable(this, expected, runnable, 1);
        stage = 1;
        // With small-slot visibility v: v nonzero runs k at once; v 0 with large and bothIdle sets
        // stage 3, runs k and posts a follow-up; v 0 otherwise waits for a session lookup first.
        if (host.state.smallSlot(NotchLayoutType.MUSIC).visibility != 0 || (large && bothIdle)) {
            
            if (host.state.smallSlot(NotchLayoutType.MUSIC).visibility == 0) {
                stage = 3;
                k.run();
                postToMain(new TaskRunnable5(this, 3));
            } else {
                k.run();
            }
        } else {
            expected.submit(new MediaSessionSupplier(this, 6), new DispatchConsumer(this, k, expected, 20));
        }
    }

    public void showWhenIdle(BindingHost expected, boolean large, Runnable runnable) {
        // A nonzero visibility goes to showNow with large false, which runs the task at once.
        if (host.state.smallSlot(NotchLayoutType.MUSIC).visibility != 0) {
            showNow(expected, false, large, runnable);
            return;
        }
        NotificationConsumer3 callback = new NotificationConsumer3(this, expected, large, runnable, 5);
        // With visibility 0 the show waits for the session lookup; ToggleConsumer holds the
        // consumer that carries large and the runnable.
        expected.submit(new MediaSessionSupplier(this, 7), new ToggleConsumer(this, callback, expected, 1)
        );
    }

    public void scheduleShow(BindingHost expected, boolean bothIdle, SessionRunnable callback) {
        // The binding is marked scheduled and the follow-up task is posted before the timing
        // check.
        expected.scheduled = true;
        expected.post(new TaskRunnable5(this, 4));
        long now = System.currentTimeMillis();
        host.touchOwner.refresh();
        // Wall-clock gap to the tracker's last event: 400 ms posts the scheduled runnable, 1000 ms
        // goes to showWhenIdle.
        if (now - MediaSessionTracker.lastEventTime < 600) {
            expected.post(new ScheduledTaskRunnable(this, expected, callback, 0));
        } else {
            showWhenIdle(expected, bothIdle, callback);
        }
    }

    public void reset() {
        ensureMainThread();
        // actualSource and uiSource are captured before the fields are cleared so the old ones can
        // still be cancelled.
        MusicNotificationSource source = actualSource;
        actualSource = null;
        currentSource = null;
        released = true;
        BindingHost ui = uiSource;
        uiSource = null;
        uiSourceDone = false;
        pendingUpdate = false;
        for (BindingHost live : snapshotSources()) {
            // Only live sources bound to the old actualSource are cancelled; others keep running.
            if (source != null && live.source == source) {
                live.cancel();
            }
        }
        if (ui != null) {
            ui.cancel();
        }
        notification = null;
        currentKey = null;
        state.secondary = null;
        state.primary = null;
        state.holder = null;
        // The presenter's track cache is cleared only when a source existed and the host service
        // is active.
        if (source != null && host.isActiveService(host.service)) {
            host.musicOwner.trackCache.clear();
        }
        if (host.isActiveService(host.service)) {
            stopPlayback();
        }
        boolean inIdleMode = host.state.smallSlot(NotchLayoutType.MUSIC).visibility == 0;
        
        
        // The pending timer and switch are cancelled only when the small slot's visibility is
        // nonzero; with visibility 0 they are dropped without cancel.
        if (pendingTimer != null && !inIdleMode) {
            pendingTimer.cancel();
        }
        pendingTimer = null;
        if (pendingSwitch != null && !inIdleMode) {
            pendingSwitch.cancel();
        }
        pendingSwitch = null;
        for (Object token : pendingTokens) {
            handler.removeCallbacksAndMessages(token);
        }
        pendingTokens.clear();

        for (Cancelable listener : pendingListeners) {
            runOnMain(listener, true);
        }
        pendingListeners.clear();
    }

    /**
     * null is ignored.
     */
    public void runOnMain(Cancelable callback, boolean completeImmediately) {
        if (callback == null) {
            return;
        }
        DeferredViewTask task = new DeferredViewTask(this, 11, callback);
        // Runs inline when completeImmediately is false or the caller is already on the main
        // thread; otherwise posts, and a rejected post, as when the looper is quitting, is logged
        // as a cancellation.
        if (!completeImmediately || Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else if (!handler.post(task)) {
            CancellationException cancellation = new CancellationException("Music Main cancellation rejected");
            host.logActionFailure(cancellation);
        }
    }

    public void onControllerChanged() {
        ensureMainThread();
        // Ignored while inactive, after close or when the host service is not active.
        if (!active || closed || !host.isActiveService(host.service)) {
            return;
        }
        controllerPending = true;
        // A started UI source is not replaced: if it has already reported done, pendingUpdate
        // records the change; if it is still running, nothing more happens here.
        if (uiSource != null && uiSource.started.get()) {
            if (uiSourceDone) {
                pendingUpdate = true;
            }
        } else {
            startSource();
        }
    }

    /** Hands the watcher's current top session on as a controller change (IslandEventConsumer kind 1). */
    public void startWatching() {
        ensureMainThread();
        SessionWatcher watcher = sessionWatcher;
        // Does nothing without an active watcher; a null or empty session list is passed on as
        // null.
        if (watcher == null || !watcher.isActive()) {
            return;
        }
        try {
            List<MediaController> controllers = watcher.manager.getActiveSessions(
                    new ComponentName(watcher.service, FloatingNotifService.class));
            new IslandEventConsumer(this, 1).accept(controllers == null || controllers.isEmpty() ? null : controllers.get(0));
        } catch (Exception e) {
            host.logActionFailure(e);
        }
    }

    public void stopWatching() {
        SessionWatcher watcher = sessionWatcher;
        // The field is cleared before cancel, so a second call finds null and cancels nothing.
        sessionWatcher = null;
        if (watcher != null) {
            watcher.cancel();
        }
    }

    public void startSource() {
        ensureMainThread();
        // Requires a pending controller change besides the same gates as onControllerChanged.
        if (!controllerPending || !active || closed || !host.isActiveService(host.service)) {
            return;
        }
        if (uiSource != null && uiSource.started.get()) {
            return;
        }
        // The existing notification source is kept while isReusable holds; a new one raises
        // sourceCounter.
        if (actualSource == null || !actualSource.isReusable()) {
            sourceCounter++;
            actualSource = new MusicNotificationSource(this, null, FloatingNotifService.instance);
        }
        MusicNotificationSource source = actualSource;
        FlagSupplier permit = new FlagSupplier(0);
        // The final false is the uiOnly flag that chained bindings copy and publishWithArt checks.
        BindingHost expected = new BindingHost(this, source, permit, null, false);
        // The completion callback is set before start.
        expected.completion.set(new TaskCompletionCallback(this, 26, expected));
        expected.start();
        uiSource = expected;
        uiSourceDone = false;
        // The source is recorded as the UI source, with done cleared, before the session lookup
        // starts the timer update with a 0 ms delay.
        expected.submit(new MediaSessionSupplier(this, 3), new TimerUpdateConsumer(this, 0L, expected));
    }

    public void hideSmallMusic(BindingHost expected, boolean force) {
        host.touchOwner.refresh();

        
        // Until the tracker is ready, a callback is posted under a fresh token on the binding
        // owner's handler and recorded in pendingTokens; if the post fails the token is dropped
        // and the binding cancelled.
        if (!MediaSessionTracker.ready) {
            TaskRunnable5 k = new TaskRunnable5(this, 0);
            Object token = new Object();
            MusicIslandController present = expected.owner;
            present.pendingTokens.add(token);
            if (!present.handler.postAtTime(new DispatchTask7(expected, token, k, 26), token, SystemClock.uptimeMillis())) {
                present.pendingTokens.remove(token);
                expected.cancel();
            }
        }

        // force chains the hide to a MusicRequest continuation; otherwise the hotspot is hidden
        // without one.
        if (force) {
            host.hotspotOwner.hideAndThen(false, new MusicRequest(expected, 1));
        } else {
            host.hotspotOwner.hide(false);
        }
    }

    public void stopPlayback() {
        // Each of the three steps has its own try, so a failing stop still lets hide and setShown
        // run.
        try {
            host.hotspotOwner.stop();
        } catch (Exception ex) {
            host.logActionFailure(ex);
        }
        try {
            host.hotspotOwner.hide(false);
        } catch (Exception ex) {
            host.logActionFailure(ex);
        }
        try {
            host.residentController.setShown(false);
        } catch (Exception ex) {
            host.logActionFailure(ex);
        }
    }

    /**
     * Copied under the set's lock, so callers can cancel or release sources while the set changes.
     */
    public BindingHost[] snapshotSources() {
        synchronized (activeSources) {
            return activeSources.toArray(new BindingHost[0]);
        }
    }

    public BindingHost createSource(NotificationRecord5 file, BooleanSupplier permit, FutureResultListener consumer, ProgressListener2 callback) {
        // file must not be null; the new binding has no notification source.
        Objects.requireNonNull(file);
        BindingHost expected = new BindingHost(this, null, permit, consumer, false);
        // A null progress listener marks the binding noProgress, which bindText checks.
        expected.noProgress = callback == null;
        expected.progress.set(callback);
        expected.start(new DispatchTask5(this, permit, file, expected, 22));
        return expected;
    }

    public BindingHost chainCallback(BindingHost expected, ResultCallback12 callback) {
        // The child shares the parent's source and uiOnly flag, is permitted through a
        // MusicRequest on the parent and forwards errors to the callback.
        BindingHost chained = new BindingHost(this, expected.source, new MusicRequest(expected, 2), new ErrorForwarder(callback, 3), expected.uiOnly);
        chained.parent = expected;
        chained.start();
        // chainCallback and chainSource differ only in the ActionTask4 kind posted (4 here, 10
        // there) and the ErrorForwarder kind (3 here, 1 there).
        chained.post(new ActionTask4(4, chained, this));
        return chained;
    }

    public BindingHost chainSource(BindingHost expected, ResultCallback12 callback) {
        BindingHost chained = new BindingHost(this, expected.source, new MusicRequest(expected, 2), new ErrorForwarder(callback, 1), expected.uiOnly);
        chained.parent = expected;
        chained.start();
        chained.post(new ActionTask4(10, chained, this));
        return chained;
    }

    /**
     * Throws IllegalStateException on any thread other than the main looper's.
     */
    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Small music requires Main");
        }
    }

    /**
     * The key must be tracked, and then the same object must be in the service's list; an equal
     * but distinct notification gives false.
     */
    public static boolean isActiveNotification(StatusBarNotification sbn) {
        if (!FloatingNotifService.isTracked(sbn.getKey())) {
            return false;
        }
        for (StatusBarNotification active : FloatingNotifService.state.notifications) {
            if (active == sbn) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses this controller as the token so close can remove these posts; after close nothing is
     * posted.
     */
    public void postToMain(Runnable task) {
        if (!closed) {
            handler.postAtTime(new DeferredViewTask(this, 12, task), this, SystemClock.uptimeMillis());
        }
    }

    public static CancellationException replacedCancellation() {
        return new CancellationException("Actual Small music source/controller replaced");
    }

    /**
     * True only when the controller is open, the holder's source is still reusable, its duration
     * equals sequence and its controller is both currentController and the tracker's active
     * controller, compared by identity.
     */
    public boolean isCurrent(MediaSessionHolder result) {
        if (!closed
                && result.owner.isReusable()
                && result.duration == sequence
                && result.controller == currentController) {
            MediaSessionTracker2 tracker = host.mediaCtl;
            tracker.checkOwnership();
            if (tracker.activeController == currentController) {
                return true;
            }
        }
        return false;
    }

    public void publishBitmap(BindingHost expected, Bitmap art, boolean seekable, Runnable runnable) {
        expected.submit(new MediaSessionSupplier(this, 11), new ResultConsumer4(this, expected, art, seekable, runnable)
        );
    }

    public void publishWithArt(BindingHost expected, Bitmap art, Drawable appIcon, boolean seekable, Runnable runnable) {
        // Bindings created as uiOnly may not publish.
        if (expected.uiOnly) {
            throw new IllegalStateException("UI source cannot publish without actual C Input");
        }
        // An invalid binding is cancelled and nothing is published.
        if (!expected.isValid()) {
            expected.cancel();
            return;
        }
        MediaSessionHolder result = currentSource;
        // While the previous holder is inactive, the publish waits for it and ResultCallback6
        // retries with the same arguments.
        if (result != null && !result.isActive) {
            expected.chain(new SourceWaiter(this, result, 0), true, false, new ResultCallback6(this, expected, art, appIcon, seekable, runnable));
            return;
        }
        // Example: a counter at 4 becomes 5 and lastSequence is 5; the holder is stored in
        // currentSource before chaining, so later publishes wait on it.
        long source = ++sourceCounter;
        lastSequence = source;
        MediaSessionHolder pending = new MediaSessionHolder(expected.source, expected.controller, lastSequence, sequence);
        currentSource = pending;
        expected.chain(new ArtworkPublisher(this, expected, art, appIcon, seekable, pending), true, false, new RunnableConsumer2(1, runnable));
    }

    public static void completeAll(MediaSessionHolder result) {
        ArrayList<Object> callbacks;
        // isActive flips once under the pendingCommands lock; a second call returns early, and the
        // copied callbacks run after the lock is released, each with null arguments.
        synchronized (result.pendingCommands) {
            if (result.isActive) {
                return;
            }
            result.isActive = true;
            callbacks = new ArrayList<>(result.pendingCommands);
            result.pendingCommands.clear();
        }
        for (Object callback : callbacks) {
            ((ResultCallback12) callback).onResult(null, null);
        }
    }

    public static CancelAction2 addCompletionListener(MediaSessionHolder result, ResultCallback12 callback) {
        // Checked under the same lock as completeAll, so a callback is either queued before the
        // copy or run at once with null arguments; either way a cancel action is returned.
        synchronized (result.pendingCommands) {
            if (result.isActive) {
                callback.onResult(null, null);
            } else {
                result.pendingCommands.add(callback);
            }
        }
        return new CancelAction2(result, 3, callback);
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * isInstance is false for null, so a null parent, missing id or other type yields null.
     */
    public static Object findViewOfType(View parent, int id, Class<?> type) {
        View view = parent == null ? null : parent.findViewById(id);
        return type.isInstance(view) ? type.cast(view) : null;
    }
}
