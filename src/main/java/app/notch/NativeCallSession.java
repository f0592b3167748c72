/*
 * Tracks one phone call for the notch overlay: it follows telephony and screening updates, finds
 * the caller through contacts and call notifications, shows the caller's name, photo and a running
 * timer on the incoming and ongoing call pages, and writes finished calls to a history log on a
 * background thread. Session state lives in plain fields, and most entry points check with
 * ensureMainThread that they run on the main thread. attachPhoneListener wires the telephony,
 * screening and notification listeners once after construction. resetCallState starts a fresh call
 * by bumping generation, and close tears everything down once and bumps ownerSerial. Multi-step
 * work goes through WeatherCallTask chains built with this session, and snapshotState captures the
 * counters that later checks compare against.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.service.CallHistoryScreen;
import com.zentenix.notchscreenview.service.FloatingCallScreeningService;
import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.utils.AppSettings;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

public final class NativeCallSession implements AutoCloseable {
    /**
     * An optional single leading plus, then one or more digits. "+15550100" matches, and "1+2" and
     * the empty string do not.
     */
    public static final Pattern plainNumberPattern = Pattern.compile("^[+]?[0-9]+$");
    /**
     * Plus signs and digits in any order with at least one character, so "1+2" matches here but
     * not plainNumberPattern.
     */
    public static final Pattern phonePattern = Pattern.compile("^[+0-9]+$");
    /**
     * Used with matches(), so the whole trimmed text must be two digits, a colon and two digits:
     * "04:37" matches, but "4:37" and "04:37 PM" do not.
     */
    public static final Pattern timePattern = Pattern.compile("\\d{2}:\\d{2}");

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Live call tasks. cancelAllTasks and cancelPendingTasks walk a copy of this set.
     */
    public final HashSet<WeatherCallTask> pendingTasks = new HashSet<>();
    /**
     * A single worker thread, so CallRecord jobs queued by endCurrentCall run one at a time in
     * submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedDaemonThreadFactory(9));
    /**
     * Call records handed to the executor, read and changed only under this set's own lock because
     * the executor thread also runs them. close cancels each record's signal.
     */
    public final HashSet<CallRecord> savedRecords = new HashSet<>();

    public final IslandContext host;
    public final CallHistoryStore services;
    public final PlatformAdapter callFilter;
    public final CallStore callStore;
    public final ErrorForwarder2 errorSink;
    public final ResultDispatcher2 metrics;
    public final NativeCallViews views;
    public final ArtworkMotionController callSync;
    public final TaggedHolder telecom;
    public final NotificationDismissController alerts;
    /**
     * A session starts with no call, so checks that require an unfinished call fail until the
     * state changes.
     */
    public CallState callState = CallState.CALL_ENDED;
    public boolean incomingCall;
    public boolean outgoingCall;
    public boolean declined;
    public boolean endRequested;
    public boolean timerEnabled;
    public boolean timerActive;
    public boolean connected;
    public boolean screeningActive;
    public boolean pendingEnd;
    public boolean interrupted;
    public boolean hintShown;
    public boolean closed;
    public boolean telephonyAttached;
    public boolean prepareSuppressed;
    public boolean inCallBusy;
    /**
     * Bumped by resetCallState for each fresh call. createValidatedTask rejects snapshots whose
     * recorded generation differs.
     */
    public long generation;
    /**
     * Starts at 1 and only close increments it, so any snapshot taken before close no longer
     * matches.
     */
    public long ownerSerial = 1;
    /**
     * -1 lets the first screening replay through, because any screening generation of 0 or more
     * passes the >= check in attachPhoneListener.
     */
    public long lastSyncGeneration = -1;
    /**
     * Holds the generation that already produced a history record, so endCurrentCall writes at
     * most one record per generation. Starting at -1 allows the first one.
     */
    public long lastRecordedGeneration = -1;
    public long durationSeconds;
    public long timerStartTime;
    public long lastEndRequestTime;
    public long revision;
    public String callerNumber = "";
    public String callerName = "";
    public String displayName = "";
    public String displaySubtitle = "";
    public Bitmap callerPhoto;
    public StatusBarNotification notification;
    public FloatingNotifService notifService;
    public TelephonyManager telephonyManager;
    public CallStateListener phoneListener;
    public AsyncResource listenerHandle;
    public ListenerRegistration notifSubscription;
    public WeatherCallTask pendingTask;
    /**
     * -1 marks that no call notification is tracked. resetCallState, endCurrentCall(last) and
     * close restore it.
     */
    public long notificationId;
    public NotifDelayedRunnable hideRunnable;
    public NotifDelayedRunnable timeoutRunnable;

    /**
     * These four delayed runnables are distinguished by their index. cancelScheduledTasks removes
     * all four from mainHandler.
     */
    public final CallTimeout retryTask = new CallTimeout(this, 0);

    public final CallTimeout hideTaskHolder = new CallTimeout(this, 1);

    public final CallTimeout endTask = new CallTimeout(this, 2);

    public final CallTimeout timerTask = new CallTimeout(this, 3);

    public NativeCallSession(
            IslandContext host,
            CallHistoryStore services,
            PlatformAdapter callFilter,
            CallStore callStore,
            ErrorForwarder2 errorSink,
            ResultDispatcher2 metrics) {
        // Construction must happen on the main thread like the rest of the session. host must also
        // be a NativeScene, or the cast below throws ClassCastException.
        ensureMainThread();
        this.host = Objects.requireNonNull(host);
        this.services = services;
        this.callFilter = callFilter;
        this.callStore = callStore;
        this.errorSink = errorSink;
        this.metrics = metrics;
        this.views = new NativeCallViews((NativeScene) host);
        this.callSync = new ArtworkMotionController(host, this.views, this);
        CallBooleanSupplier telecomGuard = new CallBooleanSupplier(this, 0);
        AccessibilityService service = host.service;
        // Both controllers work against the host's AccessibilityService, and each gets its own
        // guard built on this session.
        this.telecom = new TaggedHolder(service, telecomGuard);
        CallBooleanSupplier alertGuard = new CallBooleanSupplier(this, 1);
        NotificationEventHandler alertHandler = new NotificationEventHandler(this, 2);
        this.alerts = new NotificationDismissController(service, alertGuard, alertHandler);
    }

    public final void startCallSession() {
        // Runs at most once per call. hintShown stays set until resetCallState or endCurrentCall
        // clears it.
        if (!isActive() || hintShown) {
            return;
        }
        hintShown = true;
        endRequested = true;
        WeatherCallTask task = new WeatherCallTask(this);
        task.runGuarded(new CallStateRunner(this, task, 6));
    }

    /**
     * The foreground app changed while charging updated: a visible, unfinished call re-runs the
     * caller lookup, as the screening replay on attach does.
     */
    public final void onForegroundChanged() {
        ensureMainThread();
        if (isActive() && callState != CallState.CALL_ENDED && isCallVisible()) {
            WeatherCallTask task = new WeatherCallTask(this);
            task.runGuarded(new CallStateRunner(this, task, 4));
        }
    }

    public final void attachPhoneListener() {
        ensureMainThread();
        // Attaching is allowed once: a second call, a closed session or detached windows all throw
        // before anything is registered.
        if (telephonyAttached || closed || !host.config.areWindowsAttached()) {
            throw new IllegalStateException("Actual attached call owner required");
        }
        if (!hasPermission(android.Manifest.permission.READ_PHONE_STATE)) {
            throw new SecurityException("READ_PHONE_STATE required for actual native input");
        }
        TelephonyManager manager = host.service.getSystemService(TelephonyManager.class);
        telephonyManager = Objects.requireNonNull(manager, "Actual TelephonyManager");
        // This flag is set before any registration, so a failure below goes to close(), which
        // unregisters whatever was already added and leaves the session closed.
        telephonyAttached = true;
        try {
            NotificationEventHandler syncHandler = new NotificationEventHandler(this, 0);
            callFilter.getClass();
            CallbackDispatcher dispatcher = new CallbackDispatcher(syncHandler, 24);
            FloatingCallScreeningService.ensureListeners();
            ArrayList listeners = FloatingCallScreeningService.listeners;
            // The dispatcher is added before the replay, so a screening change that arrives during
            // attach is not missed. If the replay throws, the dispatcher is removed again.
            listeners.add(dispatcher);
            try {
                long screeningGeneration = FloatingCallScreeningService.generation;
                int captureKind = EnumNames.parseCaptureKind("SYNC");
                if (captureKind == 0) {
                    throw null;
                }
                NativeCallSession owner = syncHandler.owner;
                ensureMainThread();
                // Replays the current screening state once right after attaching
                if (owner.isActive() && screeningGeneration >= owner.lastSyncGeneration) {
                    // An equal generation also passes. For example, lastSyncGeneration -1 and
                    // screening generation 0 replays, after which 0 is stored and only generation
                    // 0 or higher replays later.
                    owner.lastSyncGeneration = screeningGeneration;
                    if (captureKind == 2 && owner.callState != CallState.CALL_ENDED && owner.isCallVisible()) {
                        WeatherCallTask task = new WeatherCallTask(owner);
                        task.runGuarded(new CallStateRunner(owner, task, 4));
                    }
                }
            } catch (RuntimeException e) {
                listeners.remove(dispatcher);
                throw e;
            }
            listenerHandle = new AsyncResource(dispatcher, 7);
            notifSubscription = FloatingNotifService.subscribe(new NotificationEventHandler(this, 1));
            CallStateListener listener = new CallStateListener(this);
            phoneListener = listener;
            // Telephony call-state callbacks arrive through this listener until close calls listen
            // again with an empty event mask.
            telephonyManager.listen(listener, 32);
        } catch (RuntimeException e) {
            close();
            throw e;
        }
    }

    public final boolean isActive() {
        // False once close has run, or once the host no longer reports its service as active. Most
        // work paths bail out on false.
        return !closed && host.isActiveService(host.service);
    }

    public final void cancelRoutedCall() {
        // Cancels the routed lookup, if any, and bumps revision so anything holding an older
        // revision sees that the routing changed.
        WeatherCallTask task = pendingTask;
        if (task != null) {
            task.cancel();
        }
        pendingTask = null;
        revision++;
    }

    public final void routeNotification(
            WeatherCallTask task,
            StatusBarNotification candidate,
            ArrayList notifications,
            int index,
            NotificationRunnable2 callback) {
        // Walks the notifications list one index at a time and submits a contact lookup for the
        // entry at index. The consumer receives the list and the index to carry on. Once index
        // reaches the end, the candidate goes to handleCallNotification. When screening is active,
        // the callback runs at once.
        if (!screeningActive && index < notifications.size()) {
            callFilter.getClass();
            String number = FloatingCallScreeningService.phoneNumber;
            task.submit(new ContactLookupTask(this, (String) notifications.get(index), task, 6),
                    new ScreeningResultConsumer(this, number, callback, task, candidate, notifications, index));
            return;
        }
        if (!screeningActive) {
            handleCallNotification(task, candidate, callback);
            return;
        }
        callback.run();
    }

    public final void handleCallNotification(
            WeatherCallTask task,
            StatusBarNotification candidate,
            NotificationRunnable2 next) {
        Notification content = candidate.getNotification();
        // Only untimed calls from apps in the manual list are taken, and only when the
        // notification category is "call" or its channel id contains "call", ignoring case. A null
        // channel id fails containsIgnoreCase.
        if (!timerActive && AppPrefs.manualApps.contains(candidate.getPackageName()) && ("call".equals(content.category) || containsIgnoreCase(content.getChannelId(), "call"))) {
            String packageName = candidate.getPackageName();
            String[] packages = ActivityPolicy.MESSENGER_PACKAGES;
            boolean excluded = false;
            // Checks the package against the first 15 entries of the messenger list by
            // case-insensitive substring, so a package containing any listed name counts as
            // excluded.
            for (int i = 0; i < 15; i++) {
                if (containsIgnoreCase(packageName, packages[i])) {
                    excluded = true;
                    break;
                }
            }
            // Listed packages skip the title lookup
            if (!excluded) {
                String title = notificationExtra(candidate, Notification.EXTRA_TITLE);
                String text = notificationExtra(candidate, Notification.EXTRA_TEXT);
                // The notification title is looked up as a contact name. The title, text and
                // notification go to the consumer, and next is the fallback.
                task.submit(new ContactLookupTask(this, title, task, 3),
                        new NotificationDispatchConsumer(this, task, title, candidate, text, next, 0));
                return;
            }
        }
        next.run();
    }

    public final void processNotification(
            WeatherCallTask task,
            StatusBarNotification candidate,
            String title,
            String text,
            NotificationRunnable2 fallback) {
        // When screening already owns the call, the notification is not processed and the fallback
        // runs.
        if (screeningActive) {
            fallback.run();
            return;
        }
        task.submit(new BackgroundCallable(this, 9, candidate),
                new ResultDispatcher3(this, task, title, text, fallback, 11));
    }

    public final void resetCallState() {
        // Bumping generation first makes tasks and snapshots from the previous call stale before
        // anything is cancelled.
        generation++;
        cancelAllTasks();
        cancelScheduledTasks();
        NotchLayoutType2 notchLayoutType = NotchLayoutType2.INCOMING;
        // Cancels pending motion for both the incoming and the ongoing layout, since the old call
        // may have reached either one.
        callSync.cancelCallMotion(notchLayoutType);
        callSync.cancelCallMotion(NotchLayoutType2.ONGOING);
        alerts.clearPendingState();
        incomingCall = false;
        outgoingCall = false;
        declined = false;
        endRequested = false;
        timerEnabled = false;
        timerActive = false;
        connected = false;
        screeningActive = false;
        interrupted = false;
        pendingEnd = false;
        hintShown = false;
        lastEndRequestTime = 0;
        timerStartTime = 0;
        durationSeconds = 0;
        callerNumber = "";
        callerName = "";
        displayName = "";
        displaySubtitle = "";
        notification = null;
        notifService = null;
        notificationId = -1;
        // Sets the default avatar on every page and clears callerPhoto, so bindClickListeners will
        // not put the old photo back.
        updateAvatar();
        views.smallIncomingTitle.setText("");
        views.smallIncomingText.setText("");
        views.checkNotClosed();
        CallNotchViews incomingPage = views.incomingPage;
        if (incomingPage != null) {
            incomingPage.secondaryText.setText("");
            incomingPage.primaryText.setText("");
        }
        views.checkNotClosed();
        CallLayoutHolder ongoingPage = views.ongoingPage;
        if (ongoingPage != null) {
            ((TextView) ongoingPage.titleView).setText("");
        }
    }

    public final ParsedRecord snapshotState() {
        // Captures the call state, number, name, ownerSerial, generation, notification, revision
        // and notification service. Async steps later compare it with live fields, as
        // createValidatedTask does.
        ensureMainThread();
        return new ParsedRecord(callState, callerNumber, callerName, ownerSerial, generation,
                this, notification, revision, notifService);
    }

    public final void setCallerLabel(String name, String subtitle) {
        // A null or empty name is ignored, so the current label stays. The subtitle is applied
        // only with a non-empty name.
        if (name == null || name.isEmpty()) {
            return;
        }
        displayName = name;
        views.smallIncomingTitle.setText(name);
        views.checkNotClosed();
        CallNotchViews incomingPage = views.incomingPage;
        if (incomingPage != null) {
            incomingPage.secondaryText.setText(name);
        }
        views.checkNotClosed();
        CallLayoutHolder ongoingPage = views.ongoingPage;
        if (ongoingPage != null) {
            ((TextView) ongoingPage.titleView).setText(name);
        }
        // An empty subtitle keeps the previous one. The ongoing page has no subtitle field, so
        // only the small and incoming views get it.
        if (subtitle != null && !subtitle.isEmpty()) {
            displaySubtitle = subtitle;
            views.smallIncomingText.setText(subtitle);
            if (incomingPage != null) {
                incomingPage.primaryText.setText(subtitle);
            }
        }
    }

    public final void setCallerPhoto(Bitmap bitmap) {
        // The bitmap is cached so bindClickListeners can reapply it to pages inflated later. A
        // null bitmap clears the icons.
        callerPhoto = bitmap;
        views.smallIncomingIcon.setImageBitmap(bitmap);
        views.checkNotClosed();
        CallNotchViews incomingPage = views.incomingPage;
        if (incomingPage != null) {
            incomingPage.contactIcon.setImageBitmap(bitmap);
        }
        views.checkNotClosed();
        CallLayoutHolder ongoingPage = views.ongoingPage;
        if (ongoingPage != null) {
            ((ImageView) ongoingPage.contactIcon).setImageBitmap(bitmap);
        }
    }

    public final void updateAvatar() {
        // getNotchTextColor returns only Color.BLACK (int value -16777216) or Color.WHITE, so
        // black text on a light notch gets the light profile icon and white text gets the other
        // one.
        int resource = getNotchTextColor() == -16777216
                ? com.telrevia.cook.R.drawable.icon_user_profile_light
                : com.telrevia.cook.R.drawable.user_profile_call;
        views.smallIncomingIcon.setImageResource(resource);
        views.checkNotClosed();
        CallNotchViews incomingPage = views.incomingPage;
        if (incomingPage != null) {
            incomingPage.contactIcon.setImageResource(resource);
        }
        views.checkNotClosed();
        CallLayoutHolder ongoingPage = views.ongoingPage;
        if (ongoingPage != null) {
            ((ImageView) ongoingPage.contactIcon).setImageResource(resource);
        }
        callerPhoto = null;
    }

    public final void bindClickListeners() {
        // The incoming and ongoing pages can be null when not inflated, so each is checked.
        // checkNotClosed runs before each page is read.
        views.checkNotClosed();
        CallNotchViews incomingPage = views.incomingPage;
        if (incomingPage != null) {
            incomingPage.actionButton.setOnClickListener(new ClickHandler4(this, 0));
            incomingPage.extraView.setOnClickListener(new ClickHandler4(this, 1));
            incomingPage.background.setOnClickListener(new ClickHandler4(this, 2));
        }
        views.checkNotClosed();
        CallLayoutHolder ongoingPage = views.ongoingPage;
        if (ongoingPage != null) {
            ((View) ongoingPage.secondaryButton).setOnClickListener(new ClickHandler4(this, 3));
            View primary = (View) ongoingPage.primaryButton;
            primary.setOnClickListener(new ClickHandler4(this, 4));
            ((View) ongoingPage.background).setOnClickListener(new ClickHandler4(this, 5));
            // The ongoing primary button is shown only while the dismiss controller has a pending
            // dismissal. INVISIBLE keeps its layout space.
            primary.setVisibility(alerts.hasPendingDismiss() ? View.VISIBLE : View.INVISIBLE);
        }
        // The small cut-call card is shown only when the secondary prefs enable it, and is hidden
        // otherwise. The default is off.
        views.ongoingCutCard.setVisibility(((SharedPreferences) host.prefs.secondary).getBoolean("key_show_cutcall_small_ongoing", false) ? View.VISIBLE : View.GONE);
        views.ongoingCutCard.setOnClickListener(new ClickHandler4(this, 6));
        views.ongoingCutIcon.setOnClickListener(new ClickHandler4(this, 7));
        // Freshly bound pages get the cached label and photo back, so a page inflated mid-call
        // shows the current caller.
        if (!displayName.isEmpty()) setCallerLabel(displayName, displaySubtitle);
        if (callerPhoto != null) setCallerPhoto(callerPhoto);
    }

    public final int getNotchTextColor() {
        // Color.parseColor throws IllegalArgumentException if the stored value is not a valid
        // colour string. The default "#000000" is black.
        int color = Color.parseColor(((SharedPreferences) host.prefs.primary).getString("NotchColor", "#000000"));
        // Pure black always gets white text. Any other colour gets black text when its weighted
        // brightness is above half. "#FFFFFF" gives 1 - 255/255 = 0 < 0.5, so black; "#808080"
        // gives 1 - 128/255 ≈ 0.498, so black; "#404040" gives about 0.75, so white.
        return color != Color.BLACK && (1 - (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114) / 255) < 0.5 ? Color.BLACK : Color.WHITE;
    }

    public final boolean isCallVisible() {
        boolean enabled = ((SharedPreferences) host.prefs.primary).getBoolean("isCallEnabled", false);
        boolean ongoingSystem = hasOngoingSystemCall();
        boolean ongoingOther = isCallTypeActive(LayoutType.ONGOING_OTHER_CALL, NotchLayoutType.ONGOING_OTHER_CALL);
        boolean incomingSystem = hasIncomingSystemCall();
        boolean incomingOther = isCallTypeActive(LayoutType.INCOMING_OTHER_CALL, NotchLayoutType.INCOMING_OTHER_CALL);
        // On API 29 and below, any state other than INCOMING switches call screening on. This side
        // effect happens before the checks below, even when the method then returns false.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && callState != CallState.INCOMING) {
            callFilter.getClass();
            PlatformAdapter.setCallScreening(true);
        }
        // False when the session is inactive, the island is off, or the call setting is off and no
        // system or other call slot is visible.
        if (!isActive() || !host.prefs.isIslandEnabled() || (!enabled && !ongoingSystem && !ongoingOther && !incomingSystem && !incomingOther)) {
            return false;
        }
        // A visible system slot whose matching other-call slot is hidden means true. Otherwise the
        // screening service's flag decides. For example, incoming system visible with incoming
        // other hidden returns true, while no system slot visible returns the screening flag.
        if ((!ongoingSystem || ongoingOther) && (!incomingSystem || incomingOther)) {
            callFilter.getClass();
            return FloatingCallScreeningService.isScreening;
        }
        return true;
    }

    public final boolean isCallTypeActive(LayoutType layout, NotchLayoutType notchLayout) {
        // A layout type counts as active when either its expanded or its small slot has visibility
        // 0, which is View.VISIBLE.
        return host.state.expandedSlot(layout).visibility == 0 || host.state.smallSlot(notchLayout).visibility == 0;
    }

    public final boolean hasIncomingSystemCall() {
        return isCallTypeActive(LayoutType.INCOMING_SYSTEM_CALL, NotchLayoutType.INCOMING_SYSTEM_CALL);
    }

    public final boolean hasOngoingSystemCall() {
        return isCallTypeActive(LayoutType.ONGOING_SYSTEM_CALL, NotchLayoutType.ONGOING_SYSTEM_CALL);
    }

    public final boolean hasContactMatch(String query, CancellationSignal signal) {
        if (!hasPermission(android.Manifest.permission.READ_CONTACTS)) {
            return false;
        }
        // The space-free text chooses the query kind, but the phone lookup encodes the original
        // query. "+1 555 0100" becomes "+15550100", matches, and goes to PhoneLookup; "Ann Lee" is
        // matched exactly against display_name.
        String cleaned = query.replace(" ", "");
        boolean number = plainNumberPattern.matcher(cleaned).matches();
        Uri uri = number ? Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(query)) : ContactsContract.Contacts.CONTENT_URI;
        String selection = number ? null : "display_name = ?";
        String[] selectionArgs = number ? null : new String[]{query};
        // try-with-resources skips closing a null cursor, and a null or empty cursor gives false.
        // Without READ_CONTACTS, false is returned without any query.
        try (Cursor cursor = getResolver().query(uri, new String[]{"_id"}, selection, selectionArgs, null, signal)) {
            return cursor != null && cursor.moveToFirst();
        }
    }

    public final String lookupContactName(String query, CancellationSignal signal) {
        if (!hasPermission(android.Manifest.permission.READ_CONTACTS)) return null;
        try (Cursor cursor = getResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(query)), new String[]{"display_name", "photo_uri"}, null, null, null, signal)) {
            // Returns the first match's display name, or null when there is no permission, no
            // cursor or no row. getColumnIndexOrThrow throws if the column is missing.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("display_name")) : null;
        }
    }

    public final void prepareCall() {
        // Nothing is prepared when inactive, when suppressed, or when a call is already visible.
        // Otherwise pending dismiss state is cleared before the task starts.
        if (!isActive() || prepareSuppressed || isCallVisible()) return;
        alerts.clearPendingState();
        WeatherCallTask task = new WeatherCallTask(this);
        task.runGuarded(new CallStateRunner(this, task, 3));
    }

    public final void evaluateCallAccess(WeatherCallTask task, boolean force, Runnable next) {
        NotificationConsumer3 handler = new NotificationConsumer3(this, task, force, next, 7);
        // Each evaluation takes a new request number on the task. The cancelable is stored at the
        // end only if no later evaluation replaced this request.
        long request = task.generation + 1L;
        task.generation = request;
        ResultDispatcher result = new ResultDispatcher(task, request, handler, 13);
        ParsedRecord state = snapshotState();
        CallStore store = this.callStore;
        ensureMainThread();
        Cancelable access;
        // A finished call is answered with false at once, and a snapshot that no longer matches
        // the store gets a CancellationException. Both return a no-op releaser.
        if ((CallState) state.state == CallState.CALL_ENDED) {
            result.onResult(Boolean.FALSE, null);
            access = new ResourceReleaser(0);
        } else {
            SessionState2 check = new SessionState2(store, state);
            if (!check.isValid()) {
                result.onResult(null, new CancellationException("Actual call owner changed"));
                access = new ResourceReleaser(0);
            } else {
                IslandContext storeHost = store.scene;
                // The store's preference listener is registered on both preference files only the
                // first time an evaluation gets this far.
                if (!store.listenersRegistered) {
                    PrefsChangeListener2 listener = store.prefsListener;
                    ((SharedPreferences) storeHost.prefs.primary).registerOnSharedPreferenceChangeListener(listener);
                    ((SharedPreferences) storeHost.prefs.secondary).registerOnSharedPreferenceChangeListener(listener);
                    store.listenersRegistered = true;
                }
                boolean sameCall = CallStore.isSameCall(store.lastState, state);
                long sequence = check.sequence;
                long checkedGeneration = check.generation;
                long serial = check.epochB;
                // A new call or owner restarts the access window
                if (!sameCall || store.serial != serial || store.generation != checkedGeneration || store.sequence != sequence || store.deadline == 0L) {
                    store.lastState = state;
                    store.serial = serial;
                    store.generation = checkedGeneration;
                    store.sequence = sequence;
                    // The access window lasts 8000 ms from the time the call or owner changed.
                    // Later evaluations of the same call keep the same deadline.
                    store.deadline = SystemClock.elapsedRealtime() + 8000L;
                }
                // If the feature check passes, the answer is given at once, combining validity,
                // the store's allow flag and the feature check again. If the store does not allow
                // the call, the answer is false.
                if (SettingsHelper.checkFeature(storeHost.service, 2)) {
                    result.onResult(check.isValid() && store.isAllowed() && SettingsHelper.checkFeature(storeHost.service, 2), null);
                    access = new ResourceReleaser(0);
                } else if (!store.isAllowed()) {
                    result.onResult(Boolean.FALSE, null);
                    access = new ResourceReleaser(0);
                } else {
                    // Otherwise a check task is queued in the store's pending list and posted to
                    // its handler with the current deadline. The check task is the cancelable
                    // handed back.
                    CallPresentationTask checkTask = new CallPresentationTask(store, check, store.deadline, result);
                    store.pending.add(checkTask);
                    store.handler.post(new DelegatingRunnable(checkTask, 0));
                    access = checkTask;
                }
            }
        }
        if (task.canRun() && request == task.generation) {
            task.pendingCall = access;
        }
    }

    public final void resolveCallerNumber(WeatherCallTask task, String query, Runnable next) {
        // Without a visible system call slot, no lookup is done and the chain continues.
        if (!hasIncomingSystemCall() && !hasOngoingSystemCall()) {
            next.run();
            return;
        }
        String cleaned = query.replace(" ", "");
        // Phone-like text, once spaces are removed, is looked up as a number. Any other text is
        // looked up as a name, and its consumer also gets the number reported by the screening
        // service.
        if (phonePattern.matcher(cleaned).matches()) {
            task.submit(new ContactLookupTask(this, query, task, 0), new DispatchConsumer(this, query, next, 25));
            return;
        }
        callFilter.getClass();
        String number = FloatingCallScreeningService.phoneNumber;
        task.submit(new ContactLookupTask(this, query, task, 1), new CallerIdConsumer(this, number, next, task));
    }

    public final void beginNumberLookup(WeatherCallTask task, Runnable next) {
        callFilter.getClass();
        String number = FloatingCallScreeningService.phoneNumber;
        // A null or empty screening number skips the lookup. Otherwise the number becomes
        // callerNumber and the store is synced before the lookup is submitted.
        if (number != null && !number.isEmpty()) {
            callerNumber = number;
            callStore.sync();
            task.submit(new ContactLookupTask(this, number, task, 2), new CallerIdConsumer(this, number, task, next, 1));
            return;
        }
        next.run();
    }

    public final void screenCall(WeatherCallTask task, String query, Runnable next) {
        String cleaned = query.replace(" ", "");
        // Sets screeningActive, so routeNotification and processNotification skip notification
        // matching for this call until endCurrentCall or resetCallState clears it.
        screeningActive = true;
        callFilter.getClass();
        PlatformAdapter.setCallScreening(true);
        // Phone-like text is passed with spaces removed: "+1 555 0100" becomes "+15550100". Other
        // text passes unchanged.
        String number = phonePattern.matcher(cleaned).matches() ? cleaned : query;
        resolveCallerNumber(task, number, next);
    }

    public final void openIncomingCall(Runnable next) {
        endRequested = false;
        connected = true;
        // The shown duration restarts at 0:00, while an already set timerStartTime is kept, so
        // re-entering does not restart the running timer.
        durationSeconds = 0;
        String text = formatDuration(0);
        views.ongoingDuration.setText(text);
        views.checkNotClosed();
        CallLayoutHolder ongoingPage = views.ongoingPage;
        if (ongoingPage != null) {
            ((TextView) ongoingPage.textView).setText(text);
        }
        views.ongoingAnimation.playAnimation();
        if (timerEnabled) {
            timerActive = true;
            if (timerStartTime == 0) timerStartTime = SystemClock.elapsedRealtime();
            // Removing timerTask before posting leaves at most one pending tick on the handler,
            // with the first one a second later.
            mainHandler.removeCallbacks(timerTask);
            postTask(timerTask, 1000);
        }
        next.run();
    }

    public final Cancelable endCurrentCall(boolean compensated, boolean last, ResultCallback12 callback) {
        // An inactive session fails the callback with a CancellationException, which reportError
        // would not forward, and returns a releaser without touching call state.
        if (!isActive()) {
            callback.onResult(null, new CancellationException("Actual call owner replaced"));
            return new ResourceReleaser(3);
        }
        if (compensated) declined = true;
        // A history record is written at most once per generation, only while a system call slot
        // is visible and only when a caller number and a non-null name are known.
        if (lastRecordedGeneration != generation && (hasIncomingSystemCall() || hasOngoingSystemCall())) {
            String number = callerNumber;
            if (number != null && !number.isEmpty()) {
                String name = callerName;
                if (name != null) {
                    String type = null;
                    // Both flags give "Incoming". Incoming alone gives "Declined Call" when
                    // declined, else "Missed Call". Outgoing alone gives "Outgoing". Neither flag
                    // writes no record. endCall passes compensated true, which sets declined, so
                    // an incoming-only call ended that way becomes "Declined Call".
                    if (incomingCall) {
                        if (outgoingCall) {
                            type = "Incoming";
                        } else {
                            if (declined) {
                                type = "Declined Call";
                            } else {
                                type = "Missed Call";
                            }
                        }
                    } else if (outgoingCall) {
                        type = "Outgoing";
                    }
                    if (incomingCall && !outgoingCall) {
                        if (declined) {
                            declined = false;
                        }
                    }
                    if (type != null) {
                        lastRecordedGeneration = generation;
                        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
                        CallRecord record = new CallRecord(this, type, callerNumber, name,
                                time, formatDuration(durationSeconds * 1000));
                        // The record is added before it is queued, so close can cancel it even
                        // while it waits on the executor. If execution is rejected, the record is
                        // removed and the error reported.
                        synchronized (savedRecords) {
                            savedRecords.add(record);
                        }
                        try {
                            executor.execute(record);
                        } catch (RuntimeException e) {
                            synchronized (savedRecords) {
                                savedRecords.remove(record);
                            }
                            reportError(e);
                        }
                        // The after-call summary opens once the call is recorded, where its
                        // setting asks for it.
                        if (AppSettings.isCallSummaryEnabled(host.service)) {
                            host.service.startActivity(new Intent(host.service, CallHistoryScreen.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                    incomingCall = false;
                    outgoingCall = false;
                }
            }
        }
        // In-flight tasks, dismiss state and scheduled runnables are cleared whether or not a
        // record was written.
        cancelAllTasks();
        alerts.clearPendingState();
        cancelScheduledTasks();
        screeningActive = false;
        interrupted = false;
        pendingEnd = false;
        hintShown = false;
        // Only the last end forgets the tracked notification and bumps revision. Otherwise the
        // notification stays attached for a later end.
        if (last) {
            notification = null;
            notifService = null;
            notificationId = -1;
            revision++;
        }
        WeatherCallTask task = new WeatherCallTask(this, callback);
        task.requiresCallCheck = last;
        // The returned task carries the callback, and requiresCallCheck mirrors last, so the end
        // step knows whether this is the final end.
        task.runGuarded(new CallEndStep(this, task, last));
        return task;
    }

    public final void reportError(Exception error) {
        // Cancellations are expected while tasks are torn down, so only other errors reach the
        // error sink.
        if (!(error instanceof CancellationException)) {
            errorSink.accept(error);
        }
    }

    public final void endCall() {
        ensureMainThread();
        // The request time is stamped before the platform call, whether or not it succeeds.
        lastEndRequestTime = SystemClock.elapsedRealtime();
        TaggedHolder telecom = this.telecom;
        LaunchResult result = telecom.checkCallPermission();
        if (result == null) {
            // When checkCallPermission gives no result, API levels below P get code 4 without
            // asking TelecomManager, since TelecomManager.endCall exists only from API 28.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                result = new LaunchResult(4, null);
            } else {
                try {
                    TelecomManager manager = ((Context) telecom.primary).getSystemService(TelecomManager.class);
                    if (manager == null) {
                        result = new LaunchResult(5, null);
                    } else {
                        // A true return from endCall gives code 1, false gives 6, a missing
                        // manager gives 5 and an exception gives 7.
                        int code = manager.endCall() ? 1 : 6;
                        result = new LaunchResult(code, null);
                    }
                } catch (Exception error) {
                    result = new LaunchResult(7, error);
                }
            }
        }
        Exception error = result.error;
        if (error != null) {
            reportError(error);
        }
        int code = result.code;
        // Codes 1, 6 and 4 finish the session's side of the call as declined but not last. Any
        // other code leaves the session state as is.
        if (code == 1 || code == 6 || code == 4) {
            endCurrentCall(true, false, new CompletionCallback4(this, 1));
        }
    }

    public final void postTask(Runnable task, long delayMillis) {
        // Handler.postDelayed returns false when the main looper is quitting. That is reported
        // rather than thrown.
        if (!mainHandler.postDelayed(task, delayMillis)) {
            reportError(new IllegalStateException("Actual call Handler rejected post"));
        }
    }

    public final void cancelHideTasks() {
        if (hideRunnable != null) {
            mainHandler.removeCallbacks(hideRunnable);
        }
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
        }
        timeoutRunnable = null;
        hideRunnable = null;
    }

    public final void cancelAllTasks() {
        Exception error = null;
        // Iterates over a copy so the loop is unaffected if cancel changes the set. Every task is
        // tried, and the first failure gathers the rest as suppressed.
        for (WeatherCallTask task : new ArrayList<>(pendingTasks)) {
            try {
                task.cancel();
            } catch (Exception cleanupError) {
                error = mergeExceptions(error, cleanupError);
            }
        }
        pendingTask = null;
        if (error != null) {
            throw new IllegalStateException("Native call task release failed", error);
        }
    }

    public final void cancelScheduledTasks() {
        // Removes all four CallTimeout runnables plus the hide and timeout runnables. Removing one
        // that is not queued does nothing.
        mainHandler.removeCallbacks(hideTaskHolder);
        mainHandler.removeCallbacks(endTask);
        mainHandler.removeCallbacks(timerTask);
        mainHandler.removeCallbacks(retryTask);
        cancelHideTasks();
    }

    public final ContentResolver getResolver() {
        return host.service.getContentResolver();
    }

    public final boolean hasPermission(String permission) {
        return host.service.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void ensureMainThread() {
        // Compares loopers, so any thread without the main looper, including one with no looper,
        // throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Native call Session requires Main");
        }
    }

    public static String formatDuration(long milliseconds) {
        // Sub-second remainders are dropped. 65000 ms gives "1:05", 3725000 ms gives 3725 s = 1 h,
        // 2 min, 5 s, so "1:02:05", and 0 gives "0:00".
        long total = milliseconds / 1000;
        long hours = total / 3600;
        long minutes = (total % 3600) / 60;
        return hours > 0
            ? String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, total % 60)
            : String.format(Locale.ENGLISH, "%d:%02d", minutes, total % 60);
    }

    public static String notificationExtra(StatusBarNotification notification, String key) {
        Notification content = notification.getNotification();
        if (content != null && content.extras != null) {
            // Tries a String extra first, then a CharSequence extra, which covers styled titles. A
            // missing value or extras bundle gives "" rather than null.
            String value = content.extras.getString(key);
            if (value != null && !value.isEmpty()) {
                return value;
            }
            CharSequence extra = content.extras.getCharSequence(key);
            if (extra != null) {
                return extra.toString();
            }
        }
        return "";
    }

    public static String extractTimeText(NativeCallSession owner, Notification notification) {
        ArrayList<String> candidates = new ArrayList<>();
        // Prefers the expanded view, then the normal one. With neither, nothing is inflated and
        // null is returned.
        RemoteViews remoteViews = notification.bigContentView != null
                ? notification.bigContentView
                : notification.contentView;
        View view = remoteViews == null ? null : remoteViews.apply(
                owner.host.service, new FrameLayout(owner.host.service));
        collectTextViews(view, candidates, false);
        // Returns the first text, in traversal order, that is exactly a two-digit time after
        // trimming, such as "12:05".
        for (String candidate : candidates) {
            String trimmed = candidate.trim();
            if (timePattern.matcher(trimmed).matches()) {
                return trimmed;
            }
        }
        return null;
    }

    public static Exception mergeExceptions(Exception first, Exception suppressed) {
        // The result keeps one primary exception. A cancellation is demoted behind a real failure:
        // first CancellationException and second IOException returns the IOException with the
        // cancellation suppressed. The same instance is never added to itself, which addSuppressed
        // would reject.
        if (first == null) {
            return suppressed;
        }
        if (first instanceof CancellationException && !(suppressed instanceof CancellationException)) {
            suppressed.addSuppressed(first);
            return suppressed;
        }
        if (first != suppressed) {
            first.addSuppressed(suppressed);
        }
        return first;
    }

    public static void collectTextViews(View view, ArrayList<String> values, boolean nameOnly) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited before the view itself, so nested text comes out depth-first.
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTextViews(group.getChildAt(i), values, nameOnly);
            }
        }
        if (!(view instanceof TextView)) {
            return;
        }
        if (nameOnly) {
            String resource = "no_id";
            // Views without an id make getResourceEntryName throw. They keep "no_id", which does
            // not contain "name", so nameOnly skips them.
            try {
                resource = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
            }
            if (!containsIgnoreCase(resource, "name")) {
                return;
            }
        }
        CharSequence text = ((TextView) view).getText();
        // Empty texts are skipped, so only non-empty strings reach the list.
        if (text != null && text.length() > 0) {
            values.add(text.toString());
        }
    }

    public static boolean containsIgnoreCase(String value, String query) {
        // A null value gives false. A null query would throw.
        return value != null && value.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    @Override
    public final void close() {
        ensureMainThread();
        // A second close does nothing. ownerSerial is bumped and closed is set before cleanup, so
        // concurrent checks see the session as gone at once.
        if (closed) {
            return;
        }
        ownerSerial++;
        closed = true;
        Exception error = null;
        // Each release step runs in its own try, so one failure does not skip the rest. All errors
        // are merged and thrown together at the end.
        try {
            cancelScheduledTasks();
        } catch (Exception cleanupError) {
            error = cleanupError;
        }
        try {
            cancelAllTasks();
        } catch (Exception cleanupError) {
            error = mergeExceptions(error, cleanupError);
        }
        try {
            if (telephonyManager != null && phoneListener != null) {
                // An empty event mask stops telephony callbacks. The references are dropped even
                // if this throws.
                telephonyManager.listen(phoneListener, 0);
            }
        } catch (Exception cleanupError) {
            error = mergeExceptions(error, cleanupError);
        } finally {
            phoneListener = null;
            telephonyManager = null;
        }
        try {
            if (listenerHandle != null) {
                EnumNames.closeAsyncResource(listenerHandle);
            }
        } catch (Exception cleanupError) {
            error = mergeExceptions(error, cleanupError);
        } finally {
            listenerHandle = null;
        }
        try {
            if (notifSubscription != null) {
                ResourceUtils.closeExecutorOrCloseable(notifSubscription);
            }
        } catch (Exception cleanupError) {
            error = mergeExceptions(error, cleanupError);
        } finally {
            notifSubscription = null;
        }
        try {
            callStore.close();
        } catch (Exception cleanupError) {
            error = mergeExceptions(error, cleanupError);
        }
        try {
            alerts.close();
        } catch (Exception cleanupError) {
            error = mergeExceptions(error, cleanupError);
        }
        try {
            callSync.close();
        } catch (Exception cleanupError) {
            error = mergeExceptions(error, cleanupError);
        }
        // The system call layouts are closed through the host only while its service is still
        // active.
        if (host.isActiveService(host.service)) {
            for (NotchLayoutType notchLayoutType : new NotchLayoutType[]{NotchLayoutType.INCOMING_SYSTEM_CALL, NotchLayoutType.ONGOING_SYSTEM_CALL}) {
                try {
                    host.startCall(notchLayoutType, false, new CompletionCallback4(this, 0));
                } catch (Exception cleanupError) {
                    error = mergeExceptions(error, cleanupError);
                }
            }
        }
        try {
            views.smallIncomingIcon.setImageDrawable(null);
            views.checkNotClosed();
            CallNotchViews incomingPage = views.incomingPage;
            if (incomingPage != null) {
                incomingPage.contactIcon.setImageDrawable(null);
            }
            views.checkNotClosed();
            CallLayoutHolder ongoingPage = views.ongoingPage;
            if (ongoingPage != null) {
                ((ImageView) ongoingPage.contactIcon).setImageDrawable(null);
            }
            callerPhoto = null;
        } catch (Exception cleanupError) {
            error = mergeExceptions(error, cleanupError);
        }
        try {
            views.close();
        } catch (Exception cleanupError) {
            error = mergeExceptions(error, cleanupError);
        } finally {
            notification = null;
            notifService = null;
            notificationId = -1;
            callerPhoto = null;
        }
        synchronized (savedRecords) {
            for (CallRecord savedRecord : savedRecords) {
                try {
                    // Cancels each queued or running record through its signal before the executor
                    // is shut down.
                    savedRecord.signal.cancel();
                } catch (Exception cleanupError) {
                    error = mergeExceptions(error, cleanupError);
                }
            }
        }
        try {
            // shutdown lets work already queued run but accepts nothing new, so later
            // endCurrentCall submissions are rejected and reported.
            executor.shutdown();
        } catch (Exception cleanupError) {
            error = mergeExceptions(error, cleanupError);
        }
        if (error != null) {
            throw new IllegalStateException("Native call owner release failed", error);
        }
    }

    public final NotchSettings createCallView(int type) {
        ensureMainThread();
        switch (type) {
            // Only the two system call page types are accepted. 26 maps to the incoming page and
            // 29 to the ongoing page, with null views when that page is not inflated. Any other
            // type throws.
            case 26:
                views.checkNotClosed();
                CallNotchViews incoming = views.incomingPage;
                return new NotchSettings(
                    incoming == null ? null : incoming.layout,
                    incoming == null ? null : incoming.motionLayout,
                    new CallCountSupplier(this, 0), new CallStateRunnable2(this, 0));
            case 29:
                views.checkNotClosed();
                CallLayoutHolder ongoing = views.ongoingPage;
                return new NotchSettings(
                    ongoing == null ? null : (FlexibleRelativeLayout) ongoing.root,
                    ongoing == null ? null : (MotionLayout) ongoing.motionLayout,
                    new CallCountSupplier(this, 1), new CallStateRunnable2(this, 1));
            default:
                throw new IllegalArgumentException("System call page required");
        }
    }

    public final WeatherCallTask createSystemCallPage(LayoutType type, boolean incoming, ResultCallback12 callback) {
        ensureMainThread();
        // Only the two system call layout types are accepted. The returned task can be cancelled
        // by the caller.
        if (type != LayoutType.INCOMING_SYSTEM_CALL && type != LayoutType.ONGOING_SYSTEM_CALL) {
            throw new IllegalArgumentException("Actual system call page only");
        }
        WeatherCallTask task = new WeatherCallTask(this, callback);
        task.runGuarded(new ActionTask3(9, this, type, task, incoming));
        return task;
    }

    public final WeatherCallTask createValidatedTask(
            ParsedRecord state,
            BooleanSupplier condition,
            CallbackDispatcher2 callback) {
        WeatherCallTask task = new WeatherCallTask(this, callback);
        task.enabledCondition = condition;
        task.requiredState = (CallState) Objects.requireNonNull(state).state;
        // Instead of returning null, the task is cancelled at once if the session is inactive, the
        // snapshot's owner serial or generation is stale, the call state has moved on or ended, or
        // the task cannot run.
        if (!isActive()
                || state.startTime != ownerSerial
                || state.endTime != generation
                || task.requiredState != callState
                || callState == CallState.CALL_ENDED
                || !task.canRun()) {
            task.cancel();
        }
        return task;
    }

    public final void cancelPendingTasks() {
        for (WeatherCallTask task : new ArrayList<>(pendingTasks)) {
            // Only tasks that have an enable condition and can no longer run are cancelled. Tasks
            // without a condition are left alone.
            if (task.enabledCondition != null && !task.canRun()) {
                task.cancel();
            }
        }
    }

}
