/*
 * Runs one of three independent jobs, picked by which constructor is called and stored in mode,
 * and reuses the same thirteen untyped fields with a different meaning in each. In mode 0 it posts
 * notification-panel work to a main-thread Handler, refreshes feature layouts with a 100 ms
 * throttle and a 600 ms wait after expiry, and tracks posted runnables, interactions and started
 * tasks. In mode 1 it binds a music settings page: switch states and a two-row rotation choice
 * read from and write to SharedPreferences. In mode 2 it hides the small notification content and
 * drives a scroller page change, tracking launches and once-runnables. close() branches on mode to
 * undo whatever that mode set up.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.RequestManager;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

/**
 * Implements AutoCloseable; close() must be matched to the mode chosen at construction, because
 * each branch casts the shared fields to that mode's types.
 */
public final class NotchMusicController implements AutoCloseable {
    /**
     * refreshAll walks this array with a literal bound of 8, so the loop covers all entries only
     * while the array keeps exactly eight elements.
     */
    public static final LayoutType[] monitoredTypes = new LayoutType[]{
        LayoutType.MUSIC,
        LayoutType.WEATHER,
        LayoutType.ANALOG_STANDBY,
        LayoutType.DIGITAL_STANDBY,
        LayoutType.CRICKET_SCORE,
        LayoutType.FOOTBALL_SCORE,
        LayoutType.ASK_AI,
        LayoutType.DOWNLOAD_UPLOAD
    };
    /**
     * Set by close() in every mode; isActive, verifyServiceOwner, pushSettings and
     * setRotationEnabled check it, and each close branch returns at once when it is already true.
     */
    public boolean closed;
    // 0 = notification panel interactions, 1 = music settings page, 2 = notification visibility launcher.
    // Each field below is named after its role in mode 0, 1 and 2.
    public final int mode;
    /**
     * Mode 0 and 2: a Handler on the main looper; mode 1: the MusicSettingsPreview.
     */
    public Object handlerOrPreview;
    /**
     * Mode 0: ArrayList of QueuedCancellable from startTask; mode 1: the rotation-on tick
     * ImageView; mode 2: HashSet of MainThreadTask launches.
     */
    public Object startsOrOnIconOrLaunches;
    /**
     * Mode 0: the pending throttled DispatchTask3 or null; mode 1: the rotation-off tick
     * ImageView; mode 2: HashSet of registered OnceRunnable tasks.
     */
    public Object refreshOrOffIconOrTasks;
    /**
     * NotificationPanelView in mode 0, the Activity in mode 1, the AccessibilityService in mode 2.
     */
    public Object host;
    /**
     * ViewVisibilityOwner in modes 0 and 2, FeatureRoute in mode 1.
     */
    public Object visibilityOrRoute;
    /**
     * NotifQueue in mode 0, the page root View in mode 1, NotchSettings in mode 2.
     */
    public Object queueOrRootOrSettings;
    /**
     * NotificationDismissController in mode 0, the hidden waveform View in mode 1, NotchBinding in
     * mode 2.
     */
    public Object dismissOrWaveformOrBinding;
    /**
     * NotchPresenter2 in mode 0, MusicSwitchPanel in mode 1, NotchResizer in mode 2.
     */
    public Object presenterOrPanelOrResizer;
    /**
     * Mode 0: the shared DataSourceHolder; mode 1: the last MusicSwitchState stored by
     * pushSettings; mode 2: IdleHideController.
     */
    public Object stateOrIdleHide;
    /**
     * Mode 1: the ViewAttachListener added to the root; mode 2: the AnimationPair whose config
     * verifyServiceOwner reads; mode 0 leaves it unset.
     */
    public Object attachListenerOrScene;
    /**
     * NotchFeatureHelper in mode 0, the AuthorityNode holding preference files in mode 1,
     * DynamicNotchScroller in mode 2.
     */
    public Object helperOrPrefsOrScroller;
    /**
     * Mode 0: ArrayList of every TaskRunnable4 posted by postTask; mode 1: the rotation-on row;
     * mode 2: the REAL collapsed layout.
     */
    public Object postedOrRotationOnOrContent;
    /**
     * Mode 0: ArrayList of CancelableTask interactions; mode 1: the rotation-off row; mode 2: the
     * FlexibleRelativeLayout notification slot view.
     */
    public Object interactionsOrRotationOffOrNotification;
    /** Mode 0: the show token that last claimed a pager or single-notification run (ActionTask3 kind 3). */
    public ShowSuccessTask listener;

    /**
     * Mode 1 setup: throws IllegalArgumentException for a null activity or root and
     * IllegalStateException when the waveform view can't be found; the rotation row views are
     * required through requireNonNull.
     */
    public NotchMusicController(Activity activity, View view, FeatureRoute featureRoute) {
        mode = 1;
        ViewAttachListener attachListener = new ViewAttachListener(this, 13);
        attachListenerOrScene = attachListener;
        if(activity == null) {
            throw new IllegalArgumentException("Music Activity is required");
        } else if(view == null) {
            throw new IllegalArgumentException("Music page root is required");
        } else {
            host = activity;
            queueOrRootOrSettings = view;
            visibilityOrRoute = featureRoute;
            // Must be set before readSettings below, which casts this field to AuthorityNode and
            // reads its preference files; host, set above, supplies the Activity readSettings
            // checks.
            helperOrPrefsOrScroller = new AuthorityNode(activity, 9);
            // getIdentifier returns 0 when no resource of that name exists, which is why 0 is
            // treated as missing.
            int lottieId = activity.getResources().getIdentifier("lottieBigMusic", "id", activity.getPackageName());
            if(lottieId == 0) {
                throw new IllegalStateException("Missing Music waveform id: lottieBigMusic");
            }
            View waveformView = view.findViewById(lottieId);
            if(waveformView == null) {
                throw new IllegalStateException("Missing Music waveform: lottieBigMusic");
            } else {
                dismissOrWaveformOrBinding = waveformView;
                // The waveform starts GONE on this page; nothing else in this class makes it
                // visible.
                waveformView.setVisibility(View.GONE);
                view.addOnAttachStateChangeListener(attachListener);
                // Reads current switches so the panel opens showing stored values rather than
                // defaults.
                MusicSwitchState state = this.readSettings();
                ActionRef callback = new ActionRef(this, 14);
                presenterOrPanelOrResizer = new MusicSwitchPanel(view, state, callback);
                MusicSettingsPreview preview = new MusicSettingsPreview(activity, view);
                handlerOrPreview = preview;
                // The preview background follows the stored album-as-background flag at the moment
                // the page is built.
                preview.updateBackground(readSettings().albumArt);
                // requireNonNull turns a missing row or icon into a NullPointerException during
                // setup rather than a later failure on click.
                postedOrRotationOnOrContent = Objects.requireNonNull(view.findViewById(R.id.layoutStyleRotationOn));
                interactionsOrRotationOffOrNotification = Objects.requireNonNull(view.findViewById(R.id.layoutStyleRotationOff));
                startsOrOnIconOrLaunches = Objects.requireNonNull((ImageView) view.findViewById(R.id.imgSelectRotationOn));
                refreshOrOffIconOrTasks = Objects.requireNonNull((ImageView) view.findViewById(R.id.imgSelectRotationOff));
                ((View) postedOrRotationOnOrContent).setOnClickListener(new ToggleClickListener5(this, 0));
                ((View) interactionsOrRotationOffOrNotification).setOnClickListener(new ToggleClickListener5(this, 1));
                // Ticks one of the two icons from key_rotation_enable, which reads as true when
                // absent.
                this.updateRotationIcons();
            }
        }
    }

    /**
     * Mode 2 setup: the Handler and both sets are made first, then the main-thread check runs, so
     * construction off the main thread throws before any argument is stored.
     */
    public NotchMusicController(AccessibilityService accessibilityService, NotchViews notchViews, ViewVisibilityOwner viewVisibilityOwner, NotchSettings notchSettings, NotchBinding notchBinding, NotchResizer notchResizer, IdleHideController idleHideController, AnimationPair animationPair) {
        mode = 2;
        handlerOrPreview = new Handler(Looper.getMainLooper());
        startsOrOnIconOrLaunches = new HashSet();
        refreshOrOffIconOrTasks = new HashSet();
        checkMainThread();
        host = Objects.requireNonNull(accessibilityService, "actual service");
        visibilityOrRoute = Objects.requireNonNull(viewVisibilityOwner, "actual visibility caches");
        queueOrRootOrSettings = Objects.requireNonNull(notchSettings, "actual preferences");
        dismissOrWaveformOrBinding = notchBinding;
        presenterOrPanelOrResizer = notchResizer;
        stateOrIdleHide = idleHideController;
        attachListenerOrScene = animationPair;
        // notchViews is required here before its scroller field is read; the scroller itself must
        // also be non-null.
        DynamicNotchScroller scroller = Objects.requireNonNull(notchViews, "actual View tree").smallScroller;
        helperOrPrefsOrScroller = Objects.requireNonNull(scroller, "actual resident scroller");
        postedOrRotationOnOrContent = Objects.requireNonNull(notchViews.realCollapsedLayout, "actual REAL content");
        View notifView = viewVisibilityOwner.smallSlot(NotchLayoutType.NOTIFICATION).view;
        viewVisibilityOwner.checkInstalled();
        // Rejects the setup unless the visibility owner is bound to this same service instance and
        // its notification small slot is a FlexibleRelativeLayout that is the very view found
        // under relSmallNotifLayout.
        if(viewVisibilityOwner.service != accessibilityService || !(notifView instanceof FlexibleRelativeLayout) || notchViews.realSmallLayout.findViewById(R.id.relSmallNotifLayout) != notifView) {
            throw new IllegalArgumentException("Notification visibility owner mismatch");
        } else {
            interactionsOrRotationOffOrNotification = (FlexibleRelativeLayout) notifView;
        }
    }

    /**
     * Mode 0 setup: three empty lists for posted tasks, interactions and started tasks, then the
     * main-thread check.
     */
    public NotchMusicController(NotificationPanelView panelView, NotifQueue notifQueue, NotificationDismissController dismissController, ViewVisibilityOwner viewVisibilityOwner, NotchPresenter2 presenter, NotchFeatureHelper featureHelper) {
        mode = 0;
        handlerOrPreview = new Handler(Looper.getMainLooper());
        postedOrRotationOnOrContent = new ArrayList();
        interactionsOrRotationOffOrNotification = new ArrayList();
        startsOrOnIconOrLaunches = new ArrayList();
        requireMainThread();
        host = panelView;
        queueOrRootOrSettings = notifQueue;
        dismissOrWaveformOrBinding = dismissController;
        visibilityOrRoute = Objects.requireNonNull(viewVisibilityOwner, "actual shared na caches");
        presenterOrPanelOrResizer = presenter;
        // presenter is dereferenced without a check, so a null presenter throws
        // NullPointerException here; its host's notifState becomes the shared touch and refresh
        // state.
        DataSourceHolder sharedState = presenter.host.notifState;
        stateOrIdleHide = Objects.requireNonNull(sharedState, "actual shared jb state");
        helperOrPrefsOrScroller = featureHelper;
    }

    /**
     * Same test as requireMainThread with a different message; mode 2 code calls this one, mode 0
     * code calls requireMainThread.
     */
    public static void checkMainThread() {
        if(Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Notification visibility belongs to Main");
        }
    }

    /**
     * CancellationException is skipped; for any other exception the body reads the mode 0
     * NotchFeatureHelper's controller, so it assumes a mode 0 controller.
     */
    public static void reportError(NotchMusicController notchMusicController, Exception exception) {
        if(!(exception instanceof CancellationException)) {
            ((NotchFeatureHelper) notchMusicController.helperOrPrefsOrScroller).controller.getClass();
            if(exception != null) {
                boolean cancelled = exception instanceof CancellationException;
            }
        }

    }

    /**
     * Used by mode 0 entry points and the mode 0 close branch.
     */
    public static void requireMainThread() {
        if(Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Main thread required");
        }
    }

    /**
     * Mode 0: a touch on a notification page stamps the shared state's last touch
     * (elapsedRealtime); hide steps wait until 1.5 s after it.
     */
    public void onUserTouch() {
        // Touch stamps are taken on main only, matching the other mode 0 writes to the shared
        // state.
        requireMainThread();
        ((DataSourceHolder) stateOrIdleHide).lastTouchTime = SystemClock.elapsedRealtime();
    }

    /**
     * Mode 0 gate for createInteraction, refreshAll and throttleRefresh: false once closed or once
     * the helper's controller reports it is not bound.
     */
    public boolean isActive() {
        return !closed && ((NotchFeatureHelper) helperOrPrefsOrScroller).controller.isBound();
    }

    /**
     * Mode 2 check: returns only when not closed, the scene reports this service as active,
     * AppHolder holds this same service, the visibility owner is installed for it and AppHolder's
     * scroller is this controller's scroller; any other case throws.
     */
    public void verifyServiceOwner() {
        if(!closed) {
            NativeScene scene = ((AnimationPair) attachListenerOrScene).config;
            AccessibilityService service = (AccessibilityService) host;
            if(scene.isActiveService(service) && AppHolder.getService() == service) {
                ViewVisibilityOwner viewVisibilityOwner = (ViewVisibilityOwner) visibilityOrRoute;
                viewVisibilityOwner.checkInstalled();
                if(viewVisibilityOwner.service == service && AppHolder.getScroller() == (DynamicNotchScroller) helperOrPrefsOrScroller) {
                    return;
                }
            }
        }

        throw new IllegalStateException("Notification visibility service was replaced");
    }

    /**
     * Wraps the runnable in TaskRunnable4 kind 18 and records the wrapper, so close can remove
     * each posted wrapper from the handler; callers get the wrapper, not their runnable, back.
     */
    public TaskRunnable4 postTask(Runnable runnable) {
        TaskRunnable4 task = new TaskRunnable4(this, 18, runnable);
        ((ArrayList) postedOrRotationOnOrContent).add(task);
        ((Handler) handlerOrPreview).post(task);
        return task;
    }

    /**
     * Clears the task's inner action, drops it from the tracked set, and clears the scroller's
     * pendingCallback only when it is this same object, so a newer callback on the scroller is
     * left in place; null is ignored.
     */
    public void unregister(OnceRunnable notchTask) {
        if(notchTask != null) {
            notchTask.task = null;
            ((HashSet) refreshOrOffIconOrTasks).remove(notchTask);
            DynamicNotchScroller scroller = (DynamicNotchScroller) helperOrPrefsOrScroller;
            if(scroller.pendingCallback == notchTask) {
                scroller.pendingCallback = null;
            }

        }
    }

    /**
     * Mode 2: cancels every launch, then unregisters every task, iterating copies because
     * unregister removes from the set being walked; unlike close it leaves closed false.
     */
    public void cancelAll() {
        checkMainThread();
        Iterator launchIterator = (new HashSet((HashSet) startsOrOnIconOrLaunches)).iterator();

        while(launchIterator.hasNext()) {
            MainThreadTask launch = (MainThreadTask) launchIterator.next();
            launch.cancel();
        }

        Iterator taskIterator = (new HashSet((HashSet) refreshOrOffIconOrTasks)).iterator();

        while(taskIterator.hasNext()) {
            OnceRunnable notchTask = (OnceRunnable) taskIterator.next();
            this.unregister(notchTask);
        }

    }

    /**
     * Mode 0: refuses once inactive; the interaction is recorded for close, then either scheduled
     * at once when the panel has no root layout or deferred through postTask, with the posted
     * wrapper kept in pendingRunnable.
     */
    public CancelableTask createInteraction(Runnable runnable, BooleanSupplier booleanSupplier) {
        requireMainThread();
        if(!this.isActive()) {
            throw new IllegalStateException("Notification interaction owner is released");
        } else {
            CancelableTask interaction = new CancelableTask(this, runnable, booleanSupplier);
            ((ArrayList) interactionsOrRotationOffOrNotification).add(interaction);
            if(((NotificationPanelView) host).rootLayout == null) {
                interaction.schedule();
            } else {
                interaction.pendingRunnable = this.postTask(new UpdateTask(interaction, 0));
            }

            return interaction;
        }
    }

    /**
     * Acts only when isHidden reports the slot's visibility field as 0. Animated updates are
     * posted as PresentationRunnable kind 0 and run later; non-animated ones close the feature at
     * once through the helper.
     */
    public void updateFeature(LayoutType layoutType, boolean animate) {
        if(!this.isHidden(layoutType)) {
            return;
        }
        if(animate) {
            this.postTask(new PresentationRunnable(this, layoutType, 0));
        } else {
            ((NotchFeatureHelper) helperOrPrefsOrScroller).closeFeature(layoutType);
        }

    }

    /**
     * Finds the content view shown for the type and posts PresentationRunnable kind 1 only when
     * that view exists and is VISIBLE. Flash, recording and clock types use their feature slots
     * when the feature object exists; otherwise, or for other types, an expanded slot view is
     * required first. For example FLASH with no flash feature but an expanded slot view falls
     * through every branch to requireOwner's content view.
     */
    public void clearFeature(LayoutType layoutType) {
        if(this.isHidden(layoutType)) {
            NotchFeatureHelper helper = (NotchFeatureHelper) helperOrPrefsOrScroller;
            View visibleView = null;
            FlashFeature flash;
            if(layoutType == LayoutType.FLASH && (flash = helper.controller.features.flash) != null) {
                FlashPanel panel = flash.panel;
                if(panel != null) {
                    visibleView = panel.contentView;
                }
            } else {
                RecordingFeatures recordings;
                if((layoutType == LayoutType.SCREEN_RECORDING || layoutType == LayoutType.VOICE_RECORDING) && (recordings = helper.controller.features.recordings) != null) {
                    visibleView = recordings.slotFor(layoutType).contentView;
                } else {
                    ClockFeatures clocks;
                    if((layoutType == LayoutType.ALARM || layoutType == LayoutType.STOPWATCH || layoutType == LayoutType.TIMER) && (clocks = helper.controller.features.clocks) != null) {
                        visibleView = clocks.slotFor(layoutType).contentView;
                    } else if(helper.controller.visibilityState.expandedSlot(layoutType).view != null) {
                        if(layoutType == LayoutType.SILENT_ALERT) {
                            visibleView = helper.controller.features.silentAlert.contentView;
                        } else if(layoutType == LayoutType.WEATHER) {
                            WeatherFeature weather = helper.controller.features.weather;
                            if(!weather.disabled) {
                                visibleView = weather.contentView;
                            }
                        } else if(layoutType == LayoutType.QUICK) {
                            View slotView = helper.controller.visibilityState.expandedSlot(layoutType).view;
                            if(slotView != null) {
                                // A page without a view named visibleExpandView yields 0 here,
                                // visibleView stays null and nothing is posted.
                                int expandId = slotView.getResources().getIdentifier("visibleExpandView", "id", slotView.getContext().getPackageName());
                                if(expandId != 0) {
                                    visibleView = slotView.findViewById(expandId);
                                }
                            }
                        } else if(layoutType != LayoutType.ANALOG_STANDBY && layoutType != LayoutType.DIGITAL_STANDBY) {
                            visibleView = helper.controller.requireOwner("na actual feature content " + layoutType).getContentView(layoutType);
                        } else {
                            // EnumMap.get returns null for a style with no clock, leaving
                            // visibleView null.
                            StandbyClock clock = (StandbyClock) ((EnumMap) helper.controller.features.standby.clocksByStyle).get(StandbyStyles.fromLayoutType(layoutType));
                            if(clock != null) {
                                visibleView = clock.contentView;
                            }
                        }
                    }
                }
            }
            if(visibleView != null && visibleView.getVisibility() == View.VISIBLE) {
                this.postTask(new PresentationRunnable(this, layoutType, 1));
            }
        }
    }

    /**
     * Mode 0 full refresh. A pending throttled refresh is removed and forgotten first, so
     * throttleRefresh can schedule a new one. Feature updates then run in a fixed order; posted
     * ones run after this method returns.
     */
    public void refreshAll() {
        if(this.isActive()) {
            DispatchTask3 task = (DispatchTask3) refreshOrOffIconOrTasks;
            if(task != null) {
                ((Handler) handlerOrPreview).removeCallbacks(task);
                refreshOrOffIconOrTasks = null;
            }

            // Read once; the later single-notification steps use this value, not a fresh read.
            boolean singleNotification = this.isHidden(LayoutType.SINGLE_NOTIFICATION);
            if(!singleNotification) {
                // Only when single notification is not in state 0: MUSIC and DOWNLOAD_UPLOAD are
                // posted animated, the other six close at once.
                this.updateFeature(LayoutType.WEATHER, false);
                this.updateFeature(LayoutType.MUSIC, true);
                this.updateFeature(LayoutType.ANALOG_STANDBY, false);
                this.updateFeature(LayoutType.DIGITAL_STANDBY, false);
                this.updateFeature(LayoutType.CRICKET_SCORE, false);
                this.updateFeature(LayoutType.FOOTBALL_SCORE, false);
                this.updateFeature(LayoutType.ASK_AI, false);
                this.updateFeature(LayoutType.DOWNLOAD_UPLOAD, true);
            }

            // When EXPIRY is not in state 0, the window layout is refreshed if the panel root is
            // VISIBLE, or else if the expanded notification view is VISIBLE; e.g. a null root with
            // a VISIBLE notification view still refreshes once.
            if(!this.isHidden(LayoutType.EXPIRY)) {
                View view = ((NotificationPanelView) host).rootLayout;
                if(view == null || view.getVisibility() != View.VISIBLE) {
                    View notificationView = ((ViewVisibilityOwner) visibilityOrRoute).expandedSlot(LayoutType.NOTIFICATION).view;
                    if(notificationView != null && notificationView.getVisibility() == View.VISIBLE) {
                        ((NotificationDismissController) dismissOrWaveformOrBinding).refreshWindowLayout(false);
                    }
                } else {
                    ((NotificationDismissController) dismissOrWaveformOrBinding).refreshWindowLayout(false);
                }
            }

            // Notification in state 0 loads the current page's artwork now and posts
            // DispatchRunnable2 kind 28 for later.
            if(this.isHidden(LayoutType.NOTIFICATION)) {
                this.loadPagerImage();
                this.postTask(new DispatchRunnable2(this, 28));
            }

            if(singleNotification) {
                NotifQueue notifQueue = (NotifQueue) queueOrRootOrSettings;
                // Posts the queue's kind 1 deferred action rather than running it inline.
                this.postTask(new DeferredRunnable4(notifQueue, 1));
            }

            this.updateFeature(LayoutType.QUICK, false);
            this.updateFeature(LayoutType.EXPIRY, true);
            this.updateFeature(LayoutType.WELCOME, true);
            this.clearFeature(LayoutType.ALARM);
            this.clearFeature(LayoutType.STOPWATCH);
            this.clearFeature(LayoutType.TIMER);
            this.updateFeature(LayoutType.FLASH, true);
            this.updateFeature(LayoutType.BLUETOOTH, true);
            this.clearFeature(LayoutType.SCREEN_RECORDING);
            this.clearFeature(LayoutType.VOICE_RECORDING);
            this.updateFeature(LayoutType.ONGOING_SYSTEM_CALL, true);
            this.updateFeature(LayoutType.ONGOING_OTHER_CALL, true);
            // In single-notification state, any of the eight monitored types in state 0 ends the
            // method here, leaving the side actions view as it is.
            if(singleNotification) {
                LayoutType[] layoutTypes = monitoredTypes;
                for(int index = 0; index < 8; index++) {
                    if(this.isHidden(layoutTypes[index])) {
                        return;
                    }
                }
            }
            View sideActionsView = ((NotchFeatureHelper) helperOrPrefsOrScroller).controller.host.sideActionsView;
            if(sideActionsView != null) {
                sideActionsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the expanded slot's visibility field and reports true only when it is 0; every feature
     * step above is gated by it.
     */
    public boolean isHidden(LayoutType layoutType) {
        return ((ViewVisibilityOwner) visibilityOrRoute).expandedSlot(layoutType).visibility == 0;
    }

    /**
     * Mode 0 throttle: calls within 100 ms of the last refresh (wall clock) do nothing. Otherwise
     * the stamp is updated and, if less than 600 ms of elapsedRealtime has passed since the last
     * expiry, the refresh is delayed for the remainder; e.g. 250 ms elapsed gives a 350 ms delay,
     * 0 ms gives 600 ms. Later delays replace the pending one.
     */
    public void throttleRefresh() {
        requireMainThread();
        if(this.isActive()) {
            long currentTime = System.currentTimeMillis();
            NotchFeatureHelper featureHelper = (NotchFeatureHelper) helperOrPrefsOrScroller;
            long throttleTimestamp = featureHelper.controller.notifState.lastRefreshTime;
            if(currentTime - throttleTimestamp >= 100L) {
                long refreshTime = System.currentTimeMillis();
                NotificationSession session = featureHelper.controller;
                session.notifState.lastRefreshTime = refreshTime;
                // max with 0 keeps a stored expiry time ahead of the clock from producing a
                // negative elapsed value.
                long elapsed = Math.max(0L, SystemClock.elapsedRealtime() - session.notifState.lastExpiryRealtime);
                if(elapsed < 600L) {
                    DispatchTask3 task = (DispatchTask3) refreshOrOffIconOrTasks;
                    Handler handler = (Handler) handlerOrPreview;
                    if(task != null) {
                        handler.removeCallbacks(task);
                    }

                    long lastExpiryTimestamp = session.notifState.lastExpiryRealtime;
                    DispatchTask3 dispatchTask = new DispatchTask3(9, lastExpiryTimestamp, this);
                    refreshOrOffIconOrTasks = dispatchTask;
                    // The delay is at least 1 ms; DispatchTask3 kind 9 carries the expiry
                    // timestamp it was scheduled for.
                    handler.postDelayed(dispatchTask, Math.max(1L, 600L - elapsed));
                } else {
                    // Past the 600 ms window the refresh runs inline.
                    this.refreshAll();
                }
            }
        }
    }

    /**
     * Mode 0: cancels any pending TaskDispatcher on the transition handler, then loads the current
     * pager item's picture into the notification icon view. Each helper read needs the expanded
     * notification view to exist; otherwise that value is taken as null.
     */
    public void loadPagerImage() {
        NotchFeatureHelper helper = (NotchFeatureHelper) helperOrPrefsOrScroller;
        ViewVisibilityOwner visibilityState = helper.controller.visibilityState;
        LayoutType expectedLayoutType = LayoutType.NOTIFICATION;

        View visibleView = visibilityState.expandedSlot(expectedLayoutType).view;
        ImageView artworkView = null;
        TaskDispatcher taskDispatcher;
        if(visibleView == null) {
            taskDispatcher = null;
        } else {
            taskDispatcher = (TaskDispatcher) helper.controller.transitionHolder.pending;
        }

        if(taskDispatcher != null) {
            NotchFeatureHelper helper1 = (NotchFeatureHelper) helperOrPrefsOrScroller;
            Handler dispatcher;
            if(helper1.controller.visibilityState.expandedSlot(expectedLayoutType).view == null) {
                dispatcher = null;
            } else {
                dispatcher = (Handler) helper1.controller.transitionHolder.extra;
            }
            if(dispatcher != null) {
                dispatcher.removeCallbacks(taskDispatcher);
            }
        }

        // Without a current service nothing is loaded.
        if(((NotchPresenter2) presenterOrPanelOrResizer).host.currentService() != null) {
            try {
                List currentAdapter = ((NotchPresenter2) presenterOrPanelOrResizer).getItems();

                NotchFeatureHelper helper1 = (NotchFeatureHelper) helperOrPrefsOrScroller;
                ViewPager2 pager;
                if(helper1.controller.visibilityState.expandedSlot(expectedLayoutType).view == null) {
                    pager = null;
                } else {
                    pager = helper1.controller.multiPage.pager;
                }

                // With no pager the first item is used.
                int currentPage;
                if(pager == null) {
                    currentPage = 0;
                } else {
                    currentPage = pager.getCurrentItem();
                }

                NotificationItem item;
                // Out-of-range pages give no item; e.g. 3 items and current page 3 loads nothing.
                if(currentAdapter != null && currentPage >= 0 && currentPage < currentAdapter.size()) {
                    item = (NotificationItem) currentAdapter.get(currentPage);
                } else {
                    item = null;
                }

                if(item != null && item.icon != null) {
                    NotchFeatureHelper helper2 = (NotchFeatureHelper) helperOrPrefsOrScroller;
                    if(helper2.controller.visibilityState.expandedSlot(expectedLayoutType).view != null) {
                        artworkView = helper2.controller.multiPage.iconView;
                    }

                    if(artworkView != null) {
                        Bitmap bitmap = item.picture;
                        RequestManager requestManager = com.bumptech.glide.Glide.with(artworkView);
                        // The item's icon shows while the picture loads, and Glide decodes the
                        // picture at 150 by 150.
                        requestManager.load(bitmap).placeholder(item.icon).override(150, 150).into(artworkView);
                        return;
                    }
                }
            } catch (Exception ex) {
                ((NotchFeatureHelper) helperOrPrefsOrScroller).controller.getClass();
                // Any failure while loading artwork is swallowed, so refreshAll continues.
                boolean cancelled = ex instanceof CancellationException;
            }
        }
    }

    /**
     * Mode 2: hides the small notification content and starts scroller page change 1. It first
     * checks the main thread and that the service owner was not replaced, both of which throw. A
     * launch that doesn't apply is completed with null and returned without hiding anything.
     */
    public MainThreadTask launchNotification(boolean isNotchResidentType, ResultCallback12 resultCallback) {
        checkMainThread();
        this.verifyServiceOwner();

        MainThreadTask launch = new MainThreadTask(this, resultCallback);

        boolean neverDisappear = false;
        boolean isSystemLaunch;

        // A resident launch with isNotifEnabled false (its default) counts as a system launch and
        // skips both checks below; e.g. resident true and the flag unset go straight to hiding.
        if (isNotchResidentType && !((SharedPreferences) ((NotchSettings) queueOrRootOrSettings).primary).getBoolean("isNotifEnabled", false)) {
            isSystemLaunch = true;
        } else {
            isSystemLaunch = false;
        }

        NotchLayoutType smallType = NotchLayoutType.NOTIFICATION;
        if (!isSystemLaunch) {
            ViewVisibilityOwner visibility = (ViewVisibilityOwner) visibilityOrRoute;
            int currentVisibility = visibility.smallSlot(smallType).visibility;

            // Anything other than 0 in the small slot's visibility completes with null.
            if (currentVisibility != 0) {
                launch.completeWith(null);
                return launch;
            }

            if (!isNotchResidentType) {
                boolean disappearAfterReading = true;
                try {
                    // A failed read keeps the default true, so only an explicit false stops a
                    // non-resident launch.
                    disappearAfterReading = ((SharedPreferences) ((NotchSettings) queueOrRootOrSettings).secondary)
                            .getBoolean("key_auto_notch_content_after_reading_disappear", true);
                } catch (Exception ignored) {
                    // keep the default
                }

                if (!disappearAfterReading) {
                    launch.completeWith(null);
                    return launch;
                }
            }
        }

        // The view is hidden and the owner's cached visibility updated together, so both agree
        // before the page change.
        FlexibleRelativeLayout notchContent = (FlexibleRelativeLayout) interactionsOrRotationOffOrNotification;
        notchContent.setVisibility(View.GONE);

        ((ViewVisibilityOwner) visibilityOrRoute).setSmallVisibility(smallType, View.GONE);

        try {
            neverDisappear = ((SharedPreferences) ((NotchSettings) queueOrRootOrSettings).secondary)
                    .getBoolean("key_never_notch_content_disappear", false);
        } catch (Exception ignored) {
            // keep the default
        }

        // The OnceRunnable is built empty and then given an action that refers back to it, so the
        // action can identify its own wrapper.
        OnceRunnable task = new OnceRunnable();
        task.task = new DeferredAction4(this, task, neverDisappear, isSystemLaunch, 0);

        launch.task = task;
        ((HashSet) refreshOrOffIconOrTasks).add(task);

        DynamicNotchScroller scroller = (DynamicNotchScroller) helperOrPrefsOrScroller;

        try {
            // If the page change throws, the task is unregistered before rethrowing, so no stale
            // task stays in the set or on the scroller.
            scroller.applyPageChange(1, (FlexibleRelativeLayout) interactionsOrRotationOffOrNotification, task, true);
        } catch (RuntimeException | Error failure) {
            this.unregister(task);
            throw failure;
        }

        ((HashSet) startsOrOnIconOrLaunches).add(launch);

        Handler handler = (Handler) handlerOrPreview;
        // Posted with the launch as token at the current uptime, so it runs on the next main loop
        // turn; postAtTime returns false when the looper is exiting, and then the launch is
        // cancelled and the call throws.
        if (!handler.postAtTime(new RefreshTask(launch, 0), launch, SystemClock.uptimeMillis())) {
            launch.cancel();
            throw new IllegalStateException("Notification Main launch was rejected");
        }
        ((IdleHideController) stateOrIdleHide).requestHideCheck();
        return launch;
    }

    /**
     * Mode 1: the two service flags are false when host is null. The master switch comes from the
     * AuthorityNode's second file (default true), the other four from its third file.
     */
    public MusicSwitchState readSettings() {
        Activity activity = (Activity) host;
        boolean accessibilityEnabled = activity != null && AppSupport.isAccessibilityEnabled(activity);
        boolean notifServiceEnabled = activity != null && AppSupport.isNotifServiceEnabled(activity);

        AuthorityNode holder = (AuthorityNode) helperOrPrefsOrScroller;

        boolean masterSwitch = ((SharedPreferences) holder.second).getBoolean("isMusicEnabled", true);

        SharedPreferences primaryPrefs = (SharedPreferences) holder.third;
        boolean pressHoldVolume = primaryPrefs.getBoolean("key_adjust_volume_press_hold", false);
        boolean albumAsBg = primaryPrefs.getBoolean("key_album_as_music_bg", false);
        boolean showFastForward = primaryPrefs.getBoolean("key_show_fast_forward_music", true);
        boolean audioOnly = primaryPrefs.getBoolean("key_music_audio_only", false);

        MusicSwitchState state = new MusicSwitchState(masterSwitch, accessibilityEnabled, notifServiceEnabled, pressHoldVolume, albumAsBg, showFastForward, audioOnly);
        return state;
    }

    /**
     * Does nothing once closed or without a panel; otherwise rereads stored values and rebinds the
     * panel, which also reverts a switch whose change was refused.
     */
    public void pushSettings() {
        if(closed) return;
        if((MusicSwitchPanel) presenterOrPanelOrResizer == null) return;

        MusicSwitchState state = readSettings();
        stateOrIdleHide = state;
        ((MusicSwitchPanel) presenterOrPanelOrResizer).bind(state);
    }

    /**
     * Mode 1 switch handler returning whether the value was stored. Geometry is applied before the
     * availability check, so it runs even when false is returned. Example: modeId 1, music
     * enabled, value false gives applyManualGeometry(true, false), a stored false and
     * dispatchPage(7, false).
     */
    public boolean setMusicSetting(int modeId, boolean value) {
        MusicSwitchState state = this.readSettings();
        boolean musicEnabled = state.musicEnabled;
        boolean previousNotificationMusic = modeId == 1 && musicEnabled;
        // Counts as a change only when the stored fifth option differs from value and music is
        // enabled.
        boolean changedHideContent5 = modeId == 5 && state.fifthOption != value;

        changedHideContent5 = changedHideContent5 && musicEnabled;

        if(modeId == 1) {
            NotchPageManager.applyManualGeometry(previousNotificationMusic, value);
        } else if(changedHideContent5 && !value) {
            NotchPageManager.applyManualGeometry(false, true);
        }

        AuthorityNode tagged = (AuthorityNode) helperOrPrefsOrScroller;
        int musicState = tagged.getMusicState();
        // Music state 1 or 2 allows writing; anything else reverts the panel, shows the
        // unavailable message and stores nothing.
        boolean thisModeAvailable = musicState == 1 || musicState == 2;

        if(!thisModeAvailable) {
            this.pushSettings();
            FeatureRoute.showMusicUnavailable((Activity) host);
            return false;
        } else {
            // The converted id picks both file and key: 0 uses the second file, 1 to 4 the third;
            // other values throw with the mode's name.
            int zeroBased = ResourceUtils.toZeroBased(modeId);
            SharedPreferences prefs;
            String key;
            if(zeroBased == 0) {
                prefs = (SharedPreferences) tagged.second;
                key = "isMusicEnabled";
            } else {
                prefs = (SharedPreferences) tagged.third;
                switch(zeroBased) {
                    case 1:
                        key = "key_adjust_volume_press_hold";
                        break;
                    case 2:
                        key = "key_album_as_music_bg";
                        break;
                    case 3:
                        key = "key_show_fast_forward_music";
                        break;
                    case 4:
                        key = "key_music_audio_only";
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown Music setting: ".concat(ResourceUtils.getMusicModeName(modeId)));
                }
            }

            StringFormatter.putBooleanPreference(prefs, key, value);
            // Page 7 follows the new value when switch 1 really changed, and the inverse of value
            // when the fifth option changed.
            if(modeId == 1 && previousNotificationMusic != value) {
                NotchFocusController.dispatchPage(7, value);
            } else if(changedHideContent5) {
                NotchFocusController.dispatchPage(7, !value);
            }

            return true;
        }
    }

    /**
     * Ignored after close or while the Activity is null, finishing or destroyed. The value is
     * stored only when music state is 1 or 2, yet the icons refresh in both cases, so a refused
     * change shows the stored value again.
     */
    public void setRotationEnabled(boolean enable) {
        if(closed) {
            return;
        } else {
            Activity activity = (Activity) host;
            if(activity != null && !activity.isFinishing()) {
                activity = (Activity) host;
                if(!activity.isDestroyed()) {
                    AuthorityNode tagged = (AuthorityNode) helperOrPrefsOrScroller;
                    int musicState = tagged.getMusicState();
                    boolean available = musicState == 1 || musicState == 2;
                    if(available) {
                        StringFormatter.putBooleanPreference((SharedPreferences) tagged.third, "key_rotation_enable", enable);
                    } else {
                        FeatureRoute.showMusicUnavailable((Activity) host);
                    }

                    this.updateRotationIcons();
                }

            }
        }
    }

    /**
     * Exactly one of the two icons is ticked; with no stored value rotation reads as enabled.
     */
    public void updateRotationIcons() {
        AuthorityNode tagged = (AuthorityNode) helperOrPrefsOrScroller;
        SharedPreferences prefs = (SharedPreferences) tagged.third;
        boolean enabled = prefs.getBoolean("key_rotation_enable", true);

        ((ImageView) startsOrOnIconOrLaunches).setImageResource(enabled ? R.drawable.tick_blue : R.drawable.untick_blue);
        ((ImageView) refreshOrOffIconOrTasks).setImageResource(enabled ? R.drawable.untick_blue : R.drawable.tick_blue);
    }

        /**
         * Each branch returns at once if already closed; modes 0 and 2 must be called on the main
         * thread.
         */
        @Override
        public final void close() {
            switch (mode) {
                case 0:
                    requireMainThread();
                    if (closed) {
                        return;
                    }
                    // closed is set before any cleanup, so re-entrant close calls return early.
                    closed = true;
                    // Dropping the pending throttled refresh reference is enough here because
                    // removeCallbacksAndMessages below removes it from the handler.
                    refreshOrOffIconOrTasks = null;
                    attachListenerOrScene = null;

                    Handler handler = (Handler) handlerOrPreview;
                    ArrayList posted = (ArrayList) postedOrRotationOnOrContent;
                    Iterator it = posted.iterator();
                    while (it.hasNext()) {
                        Object runnable = it.next();
                        handler.removeCallbacks((Runnable) runnable);
                    }
                    posted.clear();

                    // Iterates a snapshot, so the loop is unaffected by any change the cancel
                    // calls make to the list.
                    Iterator interactions = new ArrayList<>((ArrayList) interactionsOrRotationOffOrNotification).iterator();
                    // The first RuntimeException is kept and later distinct ones are added as
                    // suppressed, so one failing cancel doesn't stop the rest; it is thrown only
                    // after the handler is cleared.
                    RuntimeException lastError = null;
                    while (interactions.hasNext()) {
                        CancelableTask interaction = (CancelableTask) interactions.next();
                        try {
                            interaction.cancel();
                        } catch (RuntimeException e) {
                            if (lastError == null) {
                                lastError = e;
                            } else if (lastError != e) {
                                lastError.addSuppressed(e);
                            }
                        }
                    }

                    Iterator starts = new ArrayList<>((ArrayList) startsOrOnIconOrLaunches).iterator();
                    while (starts.hasNext()) {
                        QueuedCancellable start = (QueuedCancellable) starts.next();
                        try {
                            start.cancel();
                        } catch (RuntimeException e) {
                            if (lastError == null) {
                                lastError = e;
                            } else if (lastError != e) {
                                lastError.addSuppressed(e);
                            }
                        }
                    }

                    // A null token removes every callback and message posted through this Handler,
                    // including the launch-free deferred work not tracked in the lists.
                    handler.removeCallbacksAndMessages(null);
                    if (lastError != null) {
                        throw lastError;
                    }
                    return;

                case 1:
                    if (closed) {
                        return;
                    }

                    closed = true;

                    // Click listeners are removed before the row references are cleared.
                    View rotationOn = (View) postedOrRotationOnOrContent;
                    if (rotationOn != null) rotationOn.setOnClickListener(null);
                    View rotationOff = (View) interactionsOrRotationOffOrNotification;
                    if (rotationOff != null) rotationOff.setOnClickListener(null);

                    interactionsOrRotationOffOrNotification = null;
                    postedOrRotationOnOrContent = null;
                    refreshOrOffIconOrTasks = null;
                    startsOrOnIconOrLaunches = null;

                    // The root is read before this field is nulled below, so the attach listener
                    // can still be removed.
                    View root = (View) queueOrRootOrSettings;
                    if (root != null) root.removeOnAttachStateChangeListener((ViewAttachListener) attachListenerOrScene);

                    MusicSwitchPanel mpanel = (MusicSwitchPanel) presenterOrPanelOrResizer;
                    if (mpanel != null) mpanel.close();

                    MusicSettingsPreview mprev = (MusicSettingsPreview) handlerOrPreview;
                    if (mprev != null) mprev.close();

                    handlerOrPreview = null;
                    presenterOrPanelOrResizer = null;
                    stateOrIdleHide = null;
                    dismissOrWaveformOrBinding = null;
                    queueOrRootOrSettings = null;

                    // The route is closed only when it is AutoCloseable, and a failure is logged,
                    // not thrown, so the remaining fields are still cleared.
                    FeatureRoute route = (FeatureRoute) visibilityOrRoute;
                    if (route instanceof AutoCloseable) {
                        try {
                            ResourceUtils.closeObject(route);
                        } catch (Exception ex) {
                            Log.e("CookMusicSwitches", "Music access cleanup failed", ex);
                        }
                    }
                    visibilityOrRoute = null;
                    host = null;
                    helperOrPrefsOrScroller = null;
                    return;

                // Mode 2: the same cancel-then-unregister pass as cancelAll; closed is set only
                // after both loops, so a throwing cancel leaves closed false and close can be
                // called again.
                default:
                    checkMainThread();
                    if (closed) {
                        return;
                    }
                    Iterator launchIterator = (new HashSet<MainThreadTask>((HashSet) startsOrOnIconOrLaunches)).iterator();
                    MainThreadTask launch;
                    while (launchIterator.hasNext()) {
                        launch = (MainThreadTask) launchIterator.next();
                        launch.cancel();
                    }
                    Iterator taskIterator = (new HashSet<OnceRunnable>((HashSet) refreshOrOffIconOrTasks)).iterator();
                    OnceRunnable notchTask;
                    while (taskIterator.hasNext()) {
                        notchTask = (OnceRunnable) taskIterator.next();
                        unregister(notchTask);
                    }
                    closed = true;
                    attachListenerOrScene = null;
                    return;
            }
        }

    /**
     * Mode 0: the task is recorded before submission, so close can cancel it even while submit is
     * running.
     */
    public void startTask() {
        QueuedCancellable task = new QueuedCancellable(this);
        ((ArrayList) startsOrOnIconOrLaunches).add(task);

        try {
            NotchFeatureHelper helper = (NotchFeatureHelper) helperOrPrefsOrScroller;
            ErrorDispatcher dispatcher = new ErrorDispatcher(task, 11);
            Cancelable cancelable = helper.controller.submit(dispatcher);

            // The delegate is attached only when the task was not cancelled during submit; a
            // cancelled task keeps no delegate.
            if (!task.cancelled) {
                task.delegate = cancelable;
                return;
            }
        } catch (Exception error) {
            // On failure the task is cancelled, any cleanup error is suppressed into the original,
            // and the original goes to reportError, which skips cancellations.
            Exception primary = error;
            try {
                task.cancel();
            } catch (RuntimeException cleanupError) {
                if (primary != cleanupError) {
                    primary.addSuppressed(cleanupError);
                }
            }

            reportError(this, error);
        }
    }
}
