/*
 * Turns a value delivered to a Consumer into one of eight notch-scene actions chosen by kind. The
 * actions are a timer or stopwatch notification filter over a list of strings, theme colours for
 * the multi-notification adapter, two panel-show calls, a screen and keyguard reaction, the music
 * island's show and artwork steps, and the ongoing-call start. The constructors differ only in
 * parameter order and store their arguments in five final fields, which accept() casts back to the
 * types its kind expects. Several branches raise a generation counter and keep a pending request
 * only while that generation is still current.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Bitmap;
import android.service.notification.StatusBarNotification;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLongArray;
import java.util.function.Consumer;
import java.util.regex.Pattern;

public final class NotificationConsumer3 implements Consumer {
    public final int kind;
    public final Object callback;
    public final Object owner;
    public final Object payload;
    /**
     * Its meaning depends on kind, e.g. timer versus stopwatch in case 0 and whether to redraw in
     * case 1.
     */
    public final boolean value;

    /**
     * Argument order is owner, payload, callback, value, kind.
     */
    public NotificationConsumer3(AutoCloseable autoCloseable, Object consumerPayload, Object obj, boolean z, int i) {
        this.kind = i;
        this.owner = autoCloseable;
        this.payload = consumerPayload;
        this.callback = obj;
        this.value = z;
    }

    /**
     * Argument order is kind, owner, payload, callback, value.
     */
    public NotificationConsumer3(int i, AutoCloseable autoCloseable, Object obj, Object obj2, boolean z) {
        this.kind = i;
        this.owner = autoCloseable;
        this.value = z;
        this.payload = obj;
        this.callback = obj2;
    }

    /**
     * Argument order is owner, payload, value, callback, kind; the callback is a Runnable.
     */
    public NotificationConsumer3(Object obj, Object obj2, boolean z, Runnable runnable, int i) {
        this.kind = i;
        this.owner = obj;
        this.payload = obj2;
        this.value = z;
        this.callback = runnable;
    }

    /**
     * Always kind 3; the subscriber becomes the callback and the layout type the payload, which is
     * how case 3 reads them.
     */
    public NotificationConsumer3(NativeScene nativeScene, MainThreadSubscriber mainThreadSubscriber, NotchLayoutType notchLayoutType, boolean z) {
        this.kind = 3;
        this.owner = nativeScene;
        this.callback = mainThreadSubscriber;
        this.payload = notchLayoutType;
        this.value = z;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        boolean z = false;
        switch (this.kind) {
            case 0:
                // Kind 0 receives a list of strings that is checked along with the notification's
                // own texts. The payload is the notification and the callback is the subscriber
                // told the outcome.
                List list = (List) obj;
                SpecialClockManager specialClockManagerHelper = (SpecialClockManager) this.owner;
                ModelHolder lock = specialClockManagerHelper.lock;
                StatusNotification statusNotification2 = (StatusNotification) this.payload;
                boolean z2 = this.value;
                // With value true the timer rule decides, comparing against the notification held
                // in lock.source.
                if (z2) {
                    z = NotificationFilter3.shouldKeepNotification(statusNotification2, ((NotificationRecord2) lock.source).statusNotification, list);
                } else {
                    NotificationHolder snapshot = (NotificationHolder) lock.snapshot;
                    Pattern digits = NotificationFilter2.DIGITS;
                    String str = statusNotification2.channelId;
                    // channelId must be non-null, or Objects.requireNonNull throws.
                    Objects.requireNonNull(str);
                    String str3 = statusNotification2.packageName;
                    // A leading package name plus a dot is stripped, e.g. package a.b and channel
                    // a.b.stopwatch give stopwatch; a channel that starts with the package but has
                    // no dot after it stays whole.
                    if (str.startsWith(str3)) {
                        String prefix = str3 + ".";
                        if (str.startsWith(prefix)) {
                            str = str.substring(prefix.length());
                        }
                    }
                    // A channel naming a stopwatch or count (but not a timer) is accepted without further checks
                    z = true;
                    if ((!StatusNotification.containsIgnoreCase(str, "stopwatch") && !StatusNotification.containsIgnoreCase(str, "count")) || StatusNotification.containsIgnoreCase(str, "timer")) {
                        StatusBarNotification sbn = snapshot.statusBarNotification;
                        // The title comes from the snapshot's notification extras; String.valueOf
                        // turns a missing title into the text null before matching.
                        String title = String.valueOf(sbn != null && sbn.getNotification() != null && snapshot.statusBarNotification.getNotification().extras != null ? snapshot.statusBarNotification.getNotification().extras.getString("android.title") : null);
                        String[] stopwatchLabels = AppHolder.stopwatchLabels;
                        if (!AppHolder.containsAnyIgnoreCase(title, stopwatchLabels) && !AppHolder.containsAnyIgnoreCase(String.valueOf(statusNotification2.title), stopwatchLabels)) {
                            String text = statusNotification2.text;
                            if (!AppHolder.containsAnyIgnoreCase(String.valueOf(text), stopwatchLabels)) {
                                String[] lapLabels = AppHolder.lapLabels;
                                if (!AppHolder.containsAnyIgnoreCase(String.valueOf(text), lapLabels)) {
                                    boolean listMatches = false;
                                    // Any list entry holding a stopwatch or lap label keeps the
                                    // notification.
                                    for (String str5 : (List<String>) list) {
                                        if (AppHolder.containsAnyIgnoreCase(str5, stopwatchLabels) || AppHolder.containsAnyIgnoreCase(str5, lapLabels)) {
                                            listMatches = true;
                                            break;
                                        }
                                    }
                                    // Otherwise the notification is rejected, except for one fixed
                                    // package paired with the channel defaultNotif.
                                    if (!listMatches && (!str3.equals("com.transsion.deskclock") || !str.equals("defaultNotif"))) {
                                        z = false;
                                    }
                                }
                            }
                        }
                    }
                }
                MainThreadSubscriber mainThreadSubscriber = (MainThreadSubscriber) this.callback;
                // A rejected notification reports onError with null and starts nothing.
                if (!z) {
                    mainThreadSubscriber.onError(null);
                    return;
                }
                // Timer path: resets the expanded slot, then attaches a completion built from an
                // InitTask that wraps a TimerCompletionTask.
                if (z2) {
                    TimerController timerSlotHelper = specialClockManagerHelper.expandedSlotHolder;
                    timerSlotHelper.reset();
                    TimerCompletionTask timerTaskRunnable = new TimerCompletionTask(timerSlotHelper, mainThreadSubscriber, 5);
                    timerSlotHelper.attachCompletion(mainThreadSubscriber, new InitTask(timerSlotHelper, mainThreadSubscriber, timerTaskRunnable, 9));
                    return;
                }
                // Stopwatch path: pauses the host's RMS, then subscribes a step and a reset
                // consumer.
                StopwatchController stopwatchSlotHelper = specialClockManagerHelper.stopwatchSlot;
                stopwatchSlotHelper.host.setPausedRms(true);
                mainThreadSubscriber.subscribeActual(new StopwatchStep(stopwatchSlotHelper, mainThreadSubscriber, 5), new ResetConsumer(stopwatchSlotHelper, mainThreadSubscriber, 3));
                return;
            case 1:
                // Kind 1 applies theme colours. The payload must be a non-null ThemeColors, and
                // the current page is redrawn only when value is true.
                Void unused = (Void) obj;
                PagedContinuation multiNotifUiHelper = (PagedContinuation) this.owner;
                ScopedResources multiNotifContext = multiNotifUiHelper.owner;
                MultiNotifAdapter multiNotifControllerHelper = multiNotifContext.currentAdapter();
                // Colours reach only a live, bound adapter, but the callback still runs through
                // runGuarded when there is no adapter or it is released.
                if (multiNotifControllerHelper != null) {
                    int currentPage = multiNotifContext.getCurrentIndex();
                    if (!multiNotifControllerHelper.released && multiNotifControllerHelper.host.host.isBound()) {
                        ThemeColors themeColors = (ThemeColors) Objects.requireNonNull((ThemeColors) this.payload);
                        multiNotifControllerHelper.style = themeColors;
                        multiNotifControllerHelper.accentColor = themeColors.primaryColor;
                        if (this.value) {
                            multiNotifControllerHelper.refreshItem(currentPage);
                        }
                    }
                }
                multiNotifUiHelper.runGuarded((Runnable) this.callback);
                return;
            case 2:
                // Kinds 2 and 3 pass the delivered Boolean on to the scene; payload and callback
                // swap roles between the two.
                Boolean bool = (Boolean) obj;
                NativeScene nativeControllerHelper = (NativeScene) this.owner;
                nativeControllerHelper.showPanel((RecordingTask) this.payload, (NotchLayoutType) this.callback, this.value, bool.booleanValue());
                return;
            case 3:
                Boolean bool2 = (Boolean) obj;
                NativeScene nativeControllerHelper2 = (NativeScene) this.owner;
                nativeControllerHelper2.showTimerPanel((MainThreadSubscriber) this.callback, (NotchLayoutType) this.payload, this.value, bool2.booleanValue());
                return;
            case 4:
                NativeScene nativeControllerHelper3 = (NativeScene) this.owner;
                boolean z3 = this.value;
                ScreenLifecycle screenLifecycleHelper = (ScreenLifecycle) this.payload;
                ActionState actionStateHelper = (ActionState) this.callback;
                Boolean bool3 = (Boolean) obj;
                // Visibility 0 is View.VISIBLE: when the notification slot is visible and the
                // incoming value is false, the lock owner is locked with an ActionCallback3.
                if (nativeControllerHelper3.state.smallSlot(NotchLayoutType.NOTIFICATION).visibility == 0 && !bool3.booleanValue()) {
                    nativeControllerHelper3.lockOwner.setLocked(true, new ActionCallback3(nativeControllerHelper3, 5));
                }
                boolean z4 = nativeControllerHelper3.screenLifecycle == screenLifecycleHelper;
                boolean isKeyguardLocked = nativeControllerHelper3.isKeyguardLocked();
                // With value false, the same screen lifecycle still current and the keyguard
                // locked, the volume session is hidden at once.
                if (!z3 && z4 && isKeyguardLocked) {
                    nativeControllerHelper3.logEvent("screen-hide-quick");
                    nativeControllerHelper3.volumeSession.hide();
                }
                DispatchTask7 dispatchTaskHelperVar = new DispatchTask7(nativeControllerHelper3, bool3, actionStateHelper, 17);
                // When both the incoming value and value are true the dispatch task runs right
                // away; otherwise it is scheduled through the transport owner.
                if (bool3.booleanValue() && z3) {
                    dispatchTaskHelperVar.run();
                    return;
                }
                NotchPresentGate transportOwner = nativeControllerHelper3.transportOwner;
                CallbackDispatcher callbackDispatcher = new CallbackDispatcher(dispatchTaskHelperVar, 22);
                // A cancelled action state schedules nothing. The generation rises first, e.g.
                // from 4 to 5, and the new task is kept as pending only if the state is still not
                // cancelled and still at 5 after newTask returns, so a bump during that call
                // leaves the newer request in place.
                if (!actionStateHelper.cancelled) {
                    long j5 = actionStateHelper.generation + 1;
                    actionStateHelper.generation = j5;
                    ScheduledTask3 transportRequest = transportOwner.newTask(new ResultDispatcher(actionStateHelper, j5, callbackDispatcher, 10));
                    if (!actionStateHelper.cancelled && actionStateHelper.generation == j5) {
                        actionStateHelper.pending = transportRequest;
                    }
                }
                return;
            case 5:
                // Kind 5 hands the Boolean, value and Runnable callback to the music island's
                // showNow.
                Boolean bool4 = (Boolean) obj;
                MusicIslandController musicIslandControllerHelper = (MusicIslandController) this.owner;
                musicIslandControllerHelper.showNow((BindingHost) this.payload, bool4.booleanValue(), this.value, (Runnable) this.callback);
                return;
            case 6:
                MusicIslandController musicIslandControllerHelper2 = (MusicIslandController) this.owner;
                BindingHost bindingHost = (BindingHost) this.payload;
                NotificationRecord5 notificationRecordHelper = (NotificationRecord5) this.callback;
                boolean z5 = this.value;
                // Kind 6 receives loaded artwork as a Bitmap; an invalid binding host aborts with
                // the controller's cancellation exception.
                Bitmap bitmap = (Bitmap) obj;
                if (!bindingHost.isValid()) {
                    throw MusicIslandController.replacedCancellation();
                }
                MediaSessionTracker trackStateHelper = musicIslandControllerHelper2.host.touchOwner;
                String packageName = ((StatusBarNotification) notificationRecordHelper.notification).getPackageName();
                String str6 = (String) notificationRecordHelper.packageName;
                // Only a current owner's track state changes. A new package first clears the old
                // artwork and track id, then the new bitmap and the record's packageName string
                // are stored.
                if (trackStateHelper.isOwnerCurrent()) {
                    if (!Objects.equals(trackStateHelper.sessionKey, packageName)) {
                        trackStateHelper.artwork = null;
                        trackStateHelper.trackId = null;
                        trackStateHelper.sessionKey = packageName;
                    }
                    trackStateHelper.artwork = bitmap;
                    trackStateHelper.active = true;
                    trackStateHelper.trackId = str6;
                }
                NativeScene nativeControllerHelper4 = musicIslandControllerHelper2.host;
                String packageName2 = ((StatusBarNotification) notificationRecordHelper.notification).getPackageName();
                String str7 = (String) notificationRecordHelper.packageName;
                MusicPresenter musicOwner = nativeControllerHelper4.musicOwner;
                // When the music presenter is active and the package changed, the fallback title
                // is reset and the shared track cache is cleared under its lock, unless the cache
                // already belongs to this package.
                if (musicOwner.isActive()) {
                    if (!Objects.equals(musicOwner.lastPackage, packageName2)) {
                        musicOwner.fallbackTitle = null;
                        musicOwner.lastPackage = packageName2;
                        CallInfo metadataCache = musicOwner.trackCache;
                        synchronized (metadataCache) {
                            if (!Objects.equals(packageName2, metadataCache.detail)) {
                                metadataCache.clear();
                            }
                        }
                    }
                    musicOwner.fallbackTitle = str7;
                }
                // Text binding runs last, whether or not either owner was current.
                musicIslandControllerHelper2.bindText(bindingHost, ((StatusBarNotification) notificationRecordHelper.notification).getPackageName(), z5, ContinueMode.CONTINUE_PARENT);
                return;
            default:
                Boolean bool5 = (Boolean) obj;
                // The default kind starts the ongoing system call island; the incoming Boolean and
                // value choose among four starts.
                NotchLayoutType notchLayoutType = NotchLayoutType.ONGOING_SYSTEM_CALL;
                NativeCallSession callControllerHelper = (NativeCallSession) this.owner;
                NativeScene nativeControllerHelper5 = (NativeScene) callControllerHelper.host;
                WeatherCallTask weatherCallTaskHelper = (WeatherCallTask) this.payload;
                Runnable runnable = (Runnable) this.callback;
                // Unless both value and the incoming value are true, startCall gets false and an
                // OngoingStartTask of kind 1.
                if (!this.value || !bool5.booleanValue()) {
                    OngoingStartTask ongoingStartTask = new OngoingStartTask(callControllerHelper, weatherCallTaskHelper, runnable, 1);
                    // Each start raises the task's generation and passes the new number with the
                    // dispatcher. The returned request is stored as pendingCall only if the task
                    // can still run and no later bump happened; e.g. generation 7 becomes 8, and
                    // the request is kept only while it stays 8.
                    long j = weatherCallTaskHelper.generation;
                    weatherCallTaskHelper.generation = 1 + j;
                    ActionState actionState = nativeControllerHelper5.startCall(notchLayoutType, false, new ResultDispatcher(weatherCallTaskHelper, j + 1, ongoingStartTask, 14));
                    if (weatherCallTaskHelper.canRun() && j + 1 == weatherCallTaskHelper.generation) {
                        weatherCallTaskHelper.pendingCall = actionState;
                        return;
                    }
                    return;
                }
                WeatherCallTask weatherCallTaskHelper2 = weatherCallTaskHelper;
                AtomicLongArray counters = SettingsHelper.counters;
                // Records the commit counter, the third settings counter and the call store
                // revision in the task before any start.
                weatherCallTaskHelper2.lastCommitCount = EditorCommit.COMMIT_COUNTER.get();
                weatherCallTaskHelper2.lastCounter = SettingsHelper.counters.get(2);
                weatherCallTaskHelper2.lastVersion = callControllerHelper.callStore.revision;
                AccessibilityService accessibilityService = nativeControllerHelper5.service;
                // A requested end comes first and runs the call motion loop with ONGOING and true.
                if (callControllerHelper.endRequested) {
                    DeferredRunnable5 deferredRunnableHelper = new DeferredRunnable5(callControllerHelper, weatherCallTaskHelper2, runnable, 0);
                    long j2 = weatherCallTaskHelper2.generation;
                    weatherCallTaskHelper2.generation = 1 + j2;
                    TransitionSession request = callControllerHelper.callSync.startCallMotionLoop(NotchLayoutType2.ONGOING, true, new ResultDispatcher(weatherCallTaskHelper2, j2 + 1, deferredRunnableHelper, 14));
                    if (weatherCallTaskHelper2.canRun() && j2 + 1 == weatherCallTaskHelper2.generation) {
                        weatherCallTaskHelper2.pendingCall = request;
                        return;
                    }
                    return;
                }
                // A call that has not ended starts with true and an OngoingStartTask of kind 0; an
                // ended call starts with false and a DeferredRunnable5 of kind 1.
                if (callControllerHelper.callState != CallState.CALL_ENDED) {
                    OngoingStartTask ongoingStartTask2 = new OngoingStartTask(callControllerHelper, weatherCallTaskHelper2, runnable, 0);
                    long j3 = weatherCallTaskHelper2.generation;
                    weatherCallTaskHelper2.generation = 1 + j3;
                    ActionState actionState2 = nativeControllerHelper5.startCall(notchLayoutType, true, new ResultDispatcher(weatherCallTaskHelper2, j3 + 1, ongoingStartTask2, 14));
                    if (weatherCallTaskHelper2.canRun() && j3 + 1 == weatherCallTaskHelper2.generation) {
                        weatherCallTaskHelper2.pendingCall = actionState2;
                        return;
                    }
                    return;
                }
                DeferredRunnable5 deferredRunnableHelper2 = new DeferredRunnable5(callControllerHelper, weatherCallTaskHelper2, runnable, 1);
                long j4 = weatherCallTaskHelper2.generation;
                weatherCallTaskHelper2.generation = 1 + j4;
                ActionState actionState3 = nativeControllerHelper5.startCall(notchLayoutType, false, new ResultDispatcher(weatherCallTaskHelper2, j4 + 1, deferredRunnableHelper2, 14));
                if (weatherCallTaskHelper2.canRun() && j4 + 1 == weatherCallTaskHelper2.generation) {
                    weatherCallTaskHelper2.pendingCall = actionState3;
                    return;
                }
                return;
        }
    }
}
