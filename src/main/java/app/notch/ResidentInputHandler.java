/*
 * Bundles many small callback behaviours behind one type: each instance holds a target object and
 * a kind code, and most methods cast target to the one type their behaviour expects, so a method
 * only works on an instance built with a matching target. Methods that switch on kind (the
 * transition callbacks, execute and toString) choose between several target types by that code,
 * with everything unlisted falling to the default branch. The behaviours served include diffing
 * DiffTask item lists, parsing Lottie network responses with optional cache-file writing and
 * renaming, spotting incoming-call notifications, MotionLayout transition handling for notch
 * views, building and checking weather model snapshots, and launching system settings screens.
 * Constructors either set the target/kind pair directly, derive it from a host or a ContentInfo
 * (kind 10), or create an LruMap target for kind 14.
 */
package app.notch;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;
import com.airbnb.lottie.network.FileExtension;
import com.airbnb.lottie.utils.Logger;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Notification;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.telrevia.cook.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.SubMenuBuilder;
import kotlin.reflect.KClass;

public final class ResidentInputHandler
        implements
            MenuCallback,
            WindowInsetsListener,
            ResourceLoader2,
            TypefaceLoader,
            ContentPayload,
            IslandListener,
            Lifecycle,
            Action,
            PolicyContinuation,
            ValueProvider {
    /**
     * Shared instance with kind 1 and a null target, so only members that never dereference target
     * (load, logSelection, rethrow) can run on it without a NullPointerException; kind-switched
     * methods would take their default branches.
     */
    public static final ResidentInputHandler INSTANCE = new ResidentInputHandler(1);

    // The object each behaviour works on, and which behaviour this instance carries.
    public Object target;
    /**
     * Fixed at construction, while target is public and may be replaced later, so a method's cast
     * can fail if target is reassigned to a different type.
     */
    public final int kind;

    public ResidentInputHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Keeps only host as target with kind 0; req is not stored anywhere.
     */
    public ResidentInputHandler(NotifController host, ViewSpec req) {
        this(host, 0);
    }

    /**
     * Only kind 14 gets a target here, an LruMap created with arguments 64, 0.75f and true; every
     * other kind leaves target null until it is assigned.
     */
    public ResidentInputHandler(int kind) {
        this.kind = kind;
        switch (kind) {
            case 14:
                target = new LruMap(64, 0.75f, true);
                return;
            default:
                return;
        }
    }

    /**
     * Kind 10 is what makes toString print the ContentInfoCompat wrapper form; a null payload
     * throws NullPointerException before any field is set.
     */
    public ResidentInputHandler(ContentInfo payload) {
        this(Objects.requireNonNull(payload), 10);
    }

    public static void logSelection(String action, boolean selected) {
        Log.d("CookResidentInput", action + " selected=" + selected);
    }

    /**
     * Ignores target entirely, which is why it is usable on INSTANCE; each call returns a new
     * AssetFileFetcher for the given asset path with mode 0.
     */
    @Override
    public Job load(AssetManager assets, String path) {
        return new AssetFileFetcher(assets, path, 0);
    }

    /**
     * Needs a DisablePopups target and opens the Bluetooth settings screen through it.
     */
    @Override
    public void onShow() {
        // 603979776 = FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP
        Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS").setFlags(603979776);
        // A missing settings screen surfaces as a RuntimeException, which launchSettings logs
        // rather than throws.
        ((DisablePopups) target).launchSettings(intent);
    }

    /**
     * Item identity check for list diffing: both entries are fetched by position from the old and
     * new lists and compared by their key field, so two different objects with equal keys count as
     * the same item.
     */
    public boolean isSameItem(int oldItemPosition, int newItemPosition) {
        DiffTask dl = (DiffTask) target;
        Object o = dl.oldItems.get(oldItemPosition);
        Object n = dl.newItems.get(newItemPosition);
        // Null entries are the same item only when both are null; for example, old null and new
        // non-null gives false rather than an error.
        if (o == null || n == null) return o == null && n == null;
        ((PlatformAdapter) dl.differ.executorHolder.secondary).getClass();
        NotificationItem oldEntry = (NotificationItem) o;
        NotificationItem newEntry = (NotificationItem) n;
        return Objects.equals(oldEntry.key, newEntry.key);
    }

    /**
     * Registers a window layout listener through reflection: target must be a ClassLoader, a
     * dynamic proxy implementing that loader's Consumer forwards each callback to ConsumerHandler,
     * and the returned ListenerInvoker holds the remove method, tracker and proxy so the caller
     * can unregister the same listener later.
     */
    public ListenerInvoker registerWindowLayoutListener(
            Object windowInfoTracker,
            KClass executor,
            Activity activity,
            ReflectiveCallback callback) {
        try {
            Preconditions.checkParameterNonNull(activity, "activity");
            ConsumerHandler handler = new ConsumerHandler(executor, callback);
            Object listener =
                    Proxy.newProxyInstance(
                            (ClassLoader) target,
                            new Class[] {getWindowLayoutConsumerClass()},
                            handler);
            Preconditions.requireNotNullLabel(listener, "newProxyInstance(...)");
            // The tracker method is looked up by exact parameter types (Activity and the Consumer
            // class from target), so it resolves only when the tracker's class declares that
            // signature with the same Consumer class.
            windowInfoTracker
                    .getClass()
                    .getMethod(
                            "addWindowLayoutInfoListener",
                            Activity.class,
                            getWindowLayoutConsumerClass())
                    .invoke(windowInfoTracker, activity, listener);
            Method remover =
                    windowInfoTracker
                            .getClass()
                            .getMethod("removeWindowLayoutInfoListener", getWindowLayoutConsumerClass());
            return new ListenerInvoker(remover, windowInfoTracker, listener);
        } catch (Throwable t) {
            // Any throwable, checked reflection exceptions included, leaves this method unchanged
            // and unwrapped.
            throw ResidentInputHandler.rethrow(t);
        }
    }

    /**
     * Tells whether a ModelHolder from buildWeatherState is still current: it is only when the
     * controller is active, has no error, is enabled, and the holder's snapshot and model are the
     * very same objects the controller now holds.
     */
    public boolean isWeatherActive(ModelHolder source) {
        SmallWeatherController o = (SmallWeatherController) target;
        // Throws NullPointerException when target is null, before the main-thread check runs.
        o.getClass();
        SmallWeatherController.checkMainThread();
        if (o.isActive() && o.error == null) {
            AccessibilityService svc = o.host.service;
            if (o.isEnabled()) {
                SizedLruCache snapshot = o.currentSnapshot;
                // Reference equality is tested first, so two null snapshots compare equal, and the
                // null check right after turns that case into false.
                if (source.source == snapshot
                        && snapshot != null
                        && snapshot.sameAs(o.captureState())
                        && (CurrentWeather) source.model == o.currentModel) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Picks the Lottie format from the content type or from the URL path with any query string
     * removed: zip types or a .lottie path win first, then gzip types or a .tgs path, and
     * everything else is parsed as JSON. For example, "a.tgs?v=2" with a text/plain type splits to
     * "a.tgs" and is handled as gzip.
     */
    public LottieResult<LottieComposition> parseAnimation(
            Context context,
            String url,
            InputStream is,
            String contentType,
            String urlEncodedCacheKey) throws IOException {
        // A missing content type is treated as JSON, so without a matching file suffix a null type
        // always ends in the JSON branch.
        if (contentType == null) {
            contentType = "application/json";
        }
        NotifController host = (NotifController) target;
        FileExtension extension;

        LottieResult<LottieComposition> result;
        if (!contentType.contains("application/zip")
                && !contentType.contains("application/x-zip")
                && !contentType.contains("application/x-zip-compressed")
                && !url.split("\\?")[0].endsWith(".lottie")) {
            if (contentType.contains("application/gzip")
                    || contentType.contains("application/x-gzip")
                    || url.split("\\?")[0].endsWith(".tgs")) {
                Logger.debug("Handling gzip response.");
                extension = FileExtension.GZIP;
                // With a cache key the response is first written to a cache file and parsed from
                // that file using url as the composition cache key; without one the stream is
                // parsed directly and nothing is cached.
                if (urlEncodedCacheKey != null) {
                    File file = host.writeCacheFile(url, is, extension);
                    result =
                            LottieCompositionFactory.fromJsonInputStreamSync(new GZIPInputStream(new FileInputStream(file)), url);
                } else {
                    result = LottieCompositionFactory.fromJsonInputStreamSync(new GZIPInputStream(is), null);
                }
            } else {
                Logger.debug("Received json response.");
                extension = FileExtension.JSON;
                if (urlEncodedCacheKey != null) {
                    File file = host.writeCacheFile(url, is, extension);
                    result =
                            LottieCompositionFactory.fromJsonInputStreamSync(
                                    new FileInputStream(file.getAbsolutePath()), url);
                } else {
                    result = LottieCompositionFactory.fromJsonInputStreamSync(is, null);
                }
            }
        } else {
            Logger.debug("Handling zip response.");
            extension = FileExtension.ZIP;
            if (urlEncodedCacheKey != null) {
                File file = host.writeCacheFile(url, is, extension);
                result =
                        LottieCompositionFactory.fromZipStreamSync(context, new ZipInputStream(new FileInputStream(file)), url);
            } else {
                result = LottieCompositionFactory.fromZipStreamSync(context, new ZipInputStream(is), null);
            }
        }

        // Only a successful parse promotes the cache file: its path is rebuilt from cacheFileName
        // with the temp flag set, ".temp" is removed from the full path, and the file is renamed
        // to that name. After a failed parse the temp file is left where it is.
        if (urlEncodedCacheKey != null && result.getValue() != null) {
            String fileName = NotifController.cacheFileName(url, extension, true);
            File file = new File(host.getNetworkCacheDir(), fileName);
            String outPath = file.getAbsolutePath();
            String normalizedPath = outPath.replace(".temp", "");
            File destination = new File(normalizedPath);
            boolean renamed = file.renameTo(destination);
            Logger.debug("Copying temp file to real file (" + destination + ")");
            // A failed rename is only logged; the parsed result is still returned and the
            // composition stays usable.
            if (!renamed) {
                Logger.warning(
                        "Unable to rename cache file "
                                + file.getAbsolutePath()
                                + " to "
                                + destination.getAbsolutePath()
                                + ".");
            }
        }

        return result;
    }

    /**
     * Content check variant that only asserts both positions hold non-null entries, throwing
     * AssertionError when either is null and otherwise returning without comparing them.
     */
    public void checkPairNonNull(int oldItemPosition, int newItemPosition) {
        DiffTask dl = (DiffTask) target;
        Object o = dl.oldItems.get(oldItemPosition);
        Object n = dl.newItems.get(newItemPosition);
        if (o == null || n == null) {
            throw new AssertionError();
        }
        Object icb = dl.differ.executorHolder.secondary;
    }

    /**
     * Decides whether a notification is an incoming call using only notifications with exactly two
     * actions and the title of the second action. Every accepted path also requires the
     * notification category to be "call"; hasKnownMatchedPackage widens which titles are accepted.
     */
    public boolean isCallNotification(StatusBarNotification sbn, boolean hasKnownMatchedPackage) {
        Notification notification = sbn.getNotification();
        Notification.Action[] actions =
                notification == null ? null : notification.actions;
        if (actions != null && actions.length == 2) {
            CallMatcher n = (CallMatcher) target;
            // For the one hard-coded package, when it is not already a known match, the second
            // action's title must contain an answer word (ignoring case) and the category must be
            // "call".
            if (!hasKnownMatchedPackage && Objects.equals(sbn.getPackageName(), "com.snapchat.android")) {
                CharSequence answerText = actions[1].title;
                if (answerText == null || !CallLabels.containsAnyIgnoreCase(answerText.toString(), CallLabels.answerWords)) {
                    return false;
                }

                Notification notification2 = sbn.getNotification();
                String category = notification2 != null ? notification2.category : null;
                if (!Objects.equals(category, "call")) {
                    return false;
                }
            } else {
                CharSequence titleSeq = actions[1].title;
                if (titleSeq == null) {
                    return false;
                }

                String actionText = titleSeq.toString();
                boolean recognized = false;
                // For known-matched packages, a title that has a join word but none of the
                // keywords is accepted without looking for answer words; the lowercase copy uses
                // Locale.ROOT so matching does not shift with the device language.
                if (hasKnownMatchedPackage) {
                    if (actionText != null) {
                        String lower = actionText.toLowerCase(Locale.ROOT);
                        if (!CallMatcher.containsAnyLowerTerm(lower, CallLabels.keywords)
                                && CallMatcher.containsAnyLowerTerm(lower, CallLabels.joinWords)) {
                            recognized = true;
                        }
                    }
                }

                // Otherwise an answer word is required, except that known-matched packages may
                // pass with a decline word instead; any other package without an answer word is
                // rejected here.
                if (!recognized) {
                    if (!CallLabels.containsAnyIgnoreCase(actionText, CallLabels.answerWords)) {
                        if (!hasKnownMatchedPackage) {
                            return false;
                        }

                        if (!CallMatcher.containsAnyTerm(actionText, CallLabels.declineWords, true)) {
                            return false;
                        }
                    }
                }

                Notification notification2 = sbn.getNotification();
                String category = notification2 != null ? notification2.category : null;
                if (!Objects.equals(category, "call")) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs an IslandPanel target; it asks its renderer to redraw.
     */
    public void refresh() {
        ((IslandPanel) target).renderer.invalidate();
    }

    /**
     * Forwards a posted notification to the session's NotificationProcessor only when the session
     * is active and skip returns true; skip is evaluated only for an active session.
     */
    public void handleNotificationRanking(StatusBarNotification sbn, NotificationListenerService.RankingMap rankingMap, ConditionCheck skip) {
        IslandSession e = (IslandSession) target;
        if (e.isActive() && skip.getAsBoolean()) {
            ((ThreadLocal) e.settings).set(skip);

            try {
                ((NotificationProcessor) e.service).onNotificationPosted(sbn, rankingMap);
                // Errors are read from the processor's error field after the call rather than
                // caught; they are logged unless the session became inactive meanwhile or the
                // error is a CancellationException.
                Throwable thrown = ((NotificationProcessor) e.service).error;
                if (thrown != null && e.isActive() && !(thrown instanceof CancellationException)) {
                    NotifIntake.logFailure("parser", thrown);
                }
            } finally {
                ((ThreadLocal) e.settings).remove();
            }
        }
    }

    /**
     * Returns the environment's accessibility service only while the island context reports it as
     * the active service, and null otherwise, so callers must handle null.
     */
    public AccessibilityService getAccessibilityService() {
        IslandTouchController tc = (IslandTouchController) target;
        IslandContext context = tc.context;
        NativeWindowOwner wm = tc.environment;
        AccessibilityService svc = wm.service;
        if (context.isActiveService(svc)) {
            return wm.service;
        }

        return null;
    }

    /**
     * Builds a ModelHolder for the current weather state, or returns null when the controller is
     * inactive, has an error, is disabled, or its snapshot no longer matches freshly captured
     * state; the holder keeps the snapshot and model references that isWeatherActive later
     * compares by identity.
     */
    public ModelHolder buildWeatherState() {
        SmallWeatherController o = (SmallWeatherController) target;
        o.getClass();
        SmallWeatherController.checkMainThread();
        if (o.isActive() && o.error == null) {
            AccessibilityService svc = o.host.service;
            if (o.isEnabled()
                    && o.currentSnapshot != null
                    && o.currentSnapshot.sameAs(o.captureState())) {
                CurrentWeather expired = o.currentModel;
                TimedSessionState data = null;
                // The display data is made only when a model exists and the "key_weather_in_notch"
                // preference is on (default false), with the activity, error, model and snapshot
                // conditions checked again; otherwise data stays null while the holder is still
                // returned.
                if (expired != null) {
                    SmallWeatherController.checkMainThread();
                    if (o.isActive()
                            && o.error == null
                            && expired == o.currentModel
                            && o.currentSnapshot != null
                            && o.currentSnapshot.sameAs(o.captureState())
                            && o.prefs.getBoolean("key_weather_in_notch", false)) {
                        long age = o.failureCount;
                        boolean showDefault = o.loaded;
                        // The loading flag is set while a request is in flight, after an error, or
                        // when the city name is missing or blank; for example a city name of "  "
                        // trims to empty and counts as loading.
                        boolean isLoading = o.activeRequest != null
                                || o.lastError != null
                                || expired.cityName == null
                                || expired.cityName.trim().isEmpty();
                        data = new TimedSessionState();
                        Objects.requireNonNull(expired);
                        data.owner = expired;
                        data.timestamp = age;
                        data.active = showDefault;
                        data.bound = isLoading;
                    }
                }

                boolean authLoading = o.activeRequest != null;
                boolean unknownLocation = o.loader.hasUnknownLocation();
                return new ModelHolder(
                        expired, data, authLoading, unknownLocation, o.currentSnapshot);
            }
        }

        return null;
    }

    /**
     * Loads Consumer through the target ClassLoader so the proxy interface and the reflective
     * method lookups use the same Class object; throws ClassNotFoundException if that loader
     * cannot find it.
     */
    public Class getWindowLayoutConsumerClass() throws ClassNotFoundException {
        Class<?> consumerClass = ((ClassLoader) target).loadClass("java.util.function.Consumer");
        Preconditions.requireNotNullLabel(consumerClass, "loadClass(...)");
        return consumerClass;
    }

    /**
     * The Lifecycle methods here read QuickViewController fields directly with no conversion, so
     * the values carry whatever units those fields hold.
     */
    @Override
    public boolean isActive() {
        return ((QuickViewController) target).isOwnerAlive();
    }

    @Override
    public long getTimeout() {
        return ((QuickViewController) target).pendingCount;
    }

    /**
     * When a submenu reports a change, its whole root menu is closed first with close(false); the
     * event then goes to the presenter's callback, and is dropped when no callback is set.
     */
    @Override
    public void propagateVisibility(MenuBuilder menu, boolean allow) {
        if (menu instanceof SubMenuBuilder) {
            ((SubMenuBuilder) menu).getRootMenu().close(false);
        }
        MenuPresenter mp = (MenuPresenter) target;
        MenuCallback c = mp.callback;
        if (c != null) {
            c.propagateVisibility(menu, allow);
        }
    }

    @Override
    public long getDuration() {
        return ((QuickViewController) target).collapsedAt;
    }

    /**
     * Needs a DisablePopups target and opens the location source settings screen with the same
     * flags as onShow.
     */
    @Override
    public void onHide() {
        // 603979776 = FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS").setFlags(603979776);
        ((DisablePopups) target).launchSettings(intent);
    }

    /**
     * The ContentInfo accessors below need a kind 10 instance whose target is a ContentInfo; any
     * other target makes the cast throw.
     */
    @Override
    public ClipData getClipData() {
        return ((ContentInfo) target).getClip();
    }

    /**
     * The dialog was closed: ends the reminder and cancels both the reminder poll and the start
     * timer poll.
     */
    @Override
    public void onClick() {
        DisablePopups popups = (DisablePopups) target;
        popups.reminderShown = false;
        Handler h = popups.mainHandler;
        // Both pending tasks are removed from the main handler, so neither poll can fire after the
        // dialog has closed.
        h.removeCallbacks(popups.retryTask);
        h.removeCallbacks(popups.timeoutTask);
        // Cleared along with removing timeoutTask so the flag does not report a start timer that
        // has just been cancelled.
        popups.startTimerArmed = false;
    }

    @Override
    public long getStartTime() {
        return ((QuickViewController) target).openedAt;
    }

    /**
     * Kind 12 handles the Bluetooth view, kind 16 the notification expander, and every other kind
     * a NotchTransitionController target.
     */
    @Override
    public void onTransitionCompleted(int stateId, MotionLayout motionLayout) {
        switch (kind) {
            case 12: {
                BluetoothMotionController ownerRef = (BluetoothMotionController) target;
                if (!ownerRef.isCurrent() || !ownerRef.isAttached()) {
                    return;
                }

                boolean expanded = ownerRef.fullscreen;
                // The end task runs only when the controller is collapsed and the transition
                // completed at start; for example, fullscreen false gives target start, so
                // completing at start posts a TransitionEndTask with code 1, while completing
                // anywhere while fullscreen does nothing.
                int targetState = expanded ? R.id.end : R.id.start;
                if (stateId == targetState && !expanded) {
                    ownerRef.runIfCurrent(new TransitionEndTask(this, motionLayout, stateId, 1));
                }
                break;
            }
            case 16: {
                NotificationExpander exp = (NotificationExpander) target;
                // Only completion at the end state of an expandable notification counts; it is
                // marked completed with END_REACHED before any view work, so the result is set
                // even if that work throws.
                if (exp.canExpand() && stateId == R.id.end) {
                    exp.completed = true;
                    exp.result = AutoScrollState.END_REACHED;

                    try {
                        // With notification data and stateFlag 0, the expansion time is stamped on
                        // the animation controller, the background fades in, and the icon fades to
                        // transparent over 100 ms.
                        if (exp.notifData != null && exp.stateFlag == 0) {
                            IslandAnimationController animator = (IslandAnimationController) exp.context.source;
                            long expandedAt = SystemClock.elapsedRealtime();
                            animator.expandedAt = expandedAt;
                            exp.fadeInBackground();
                            if (exp.iconView != null) {
                                exp.iconView.animate().alpha(0.0F).setDuration(100L).start();
                            }
                        }

                        // `secondaryFlag` makes `displayHelper` run at most once.
                        if (exp.stateFlag == 0
                                && exp.displayHelper != null
                                && !exp.secondaryFlag) {
                            exp.secondaryFlag = true;
                            exp.displayHelper.run();
                        }
                        break;
                    } catch (Exception e) {
                        exp.failWith(e);
                        break;
                    } finally {
                        exp.notifyListeners();
                    }
                }
                break;
            }
            default: {
                NotchTransitionController c = (NotchTransitionController) target;
                if (!c.isCurrent() || !c.isAttached()) {
                    return;
                }

                boolean expanded = c.useMotion;
                int targetState = expanded ? R.id.end : R.id.start;
                // Same rule as the Bluetooth case, using useMotion as the expanded flag and
                // posting the end task with code 10.
                if (stateId == targetState && !expanded) {
                    c.runIfCurrent(new TransitionEndTask(this, motionLayout, stateId, 10));
                }
                break;
            }
        }
    }

    @Override
    public void onTransitionChange(MotionLayout motionLayout, int startId, int endId) {
        switch (kind) {
            case 12: {
                BluetoothMotionController o = (BluetoothMotionController) target;
                if (!o.isCurrent() || !o.isAttached()) {
                    return;
                }

                // Layer type 0 (View.LAYER_TYPE_NONE) drops any hardware layer on the layout once
                // a transition changes.
                motionLayout.setLayerType(0, null);
                boolean expanded = o.fullscreen;
                ArtworkMotionController fsc = o.host;
                // When expanding away from start, the small icon is made visible and fully opaque;
                // when collapsing toward start it is removed from layout with GONE.
                if (expanded && startId == R.id.start) {
                    ((BluetoothNotchView) fsc.source).smallIcon.setVisibility(View.VISIBLE);
                    ((BluetoothNotchView) fsc.source).smallIcon.setAlpha(1);
                }

                if (!expanded && endId == R.id.start) {
                    ((BluetoothNotchView) fsc.source).smallIcon.setVisibility(View.GONE);
                }

                // Every collapsed transition stamps the shortcut owner's last collapse time with
                // the elapsed-realtime clock, which keeps counting through deep sleep.
                if (!expanded) {
                    IslandContext s = (IslandContext) fsc.viewRequests;
                    s.shortcutOwner.lastCollapsedAt = SystemClock.elapsedRealtime();
                }
                break;
            }
            case 16: {
                NotificationExpander exp = (NotificationExpander) target;
                if (exp.canExpand()) {
                    motionLayout.setLayerType(0, null);
                }
                break;
            }
            default: {
                NotchTransitionController q = (NotchTransitionController) target;
                if (!q.isCurrent() || !q.isAttached()) {
                    return;
                }

                motionLayout.setLayerType(0, null);
                if (!q.useMotion) {
                    IslandContext s = (IslandContext) q.context.viewRequests;
                    s.shortcutOwner.lastCollapsedAt = SystemClock.elapsedRealtime();
                }
            }
        }
    }

    /**
     * The presenter's own root menu returns false with nothing recorded; any other menu must be a
     * SubMenuBuilder (another type makes the cast throw ClassCastException), whose item id is
     * stored as the open submenu before the event is forwarded.
     */
    @Override
    public boolean dispatchTransition(MenuBuilder menu) {
        MenuPresenter mp = (MenuPresenter) target;
        if (menu == mp.menu) {
            return false;
        } else {
            mp.openSubMenuId = ((SubMenuBuilder) menu).getItem().getItemId();
            MenuCallback c = mp.callback;
            return c != null ? c.dispatchTransition(menu) : false;
        }
    }

    @Override
    public int getFlags2() {
        return ((ContentInfo) target).getFlags();
    }

    /**
     * True only when the given view is the very handle the controller holds; an equal but distinct
     * object gives false.
     */
    @Override
    public boolean onChargingResult(IslandPresentation playerView) {
        QuickViewController player = (QuickViewController) target;
        return player.activeHandle == playerView;
    }

    @Override
    public ContentInfo toContentInfo() {
        return (ContentInfo) target;
    }

    @Override
    public int getSource2() {
        return ((ContentInfo) target).getSource();
    }

    /**
     * Ignores the message; it only throws NullPointerException if target is null.
     */
    @Override
    public void onError(String message) {
        QuickViewController player = (QuickViewController) target;
        player.getClass();
    }

    /**
     * Kind 18 runs an ActivityActionRunnable target; every other kind needs a plain Runnable
     * target.
     */
    @Override
    public void execute() {
        switch (kind) {
            case 18:
                ((ActivityActionRunnable) target).run();
                return;
            default:
                ((Runnable) target).run();
                return;
        }
    }

    /**
     * Only kind 10 gets the ContentInfoCompat form, which embeds the wrapped ContentInfo's own
     * string; other kinds use the default identity string.
     */
    @Override
    public String toString() {
        switch (kind) {
            case 10:
                return "ContentInfoCompat{" + ((ContentInfo) target) + '}';
            default:
                return super.toString();
        }
    }

    /**
     * Location and Bluetooth are both on: cancels only the reminder poll (the start timer stays
     * scheduled) and goes on with the association request.
     */
    @Override
    public void onDismiss() {
        DisablePopups popups = (DisablePopups) target;
        popups.reminderShown = false;
        popups.mainHandler.removeCallbacks(popups.retryTask);
        // The association request is made only after the reminder flag and retry poll are cleared,
        // so the reminder cannot reappear while the request is under way.
        popups.requestAssociation();
    }

    /**
     * Progress updates come in repeatedly, so once a threshold is passed each further update can
     * call fadeIn, fadeOut or the resize again.
     */
    @Override
    public void onTransitionProgress(int stateId, float progress) {
        switch (kind) {
            case 12:
                if (((BluetoothMotionController) target).isCurrent()
                        && ((BluetoothMotionController) target).isAttached()) {
                    BluetoothMotionController ownerRef = (BluetoothMotionController) target;
                    // Expanding from start fades in the expanded content once progress reaches
                    // 0.4, and only if the Bluetooth expanded slot is visible; for example 0.5
                    // fades in, while 0.3 does nothing.
                    if (ownerRef.fullscreen
                            && stateId == R.id.start
                            && progress >= 0.4F) {
                        ViewVisibilityOwner old = ((IslandContext) ownerRef.host.viewRequests).state;
                        ownerRef.type.getClass();
                        if (old.expandedSlot(LayoutType.BLUETOOTH).visibility == View.VISIBLE) {
                            ((BluetoothMotionController) target).fadeIn();
                        }
                    }

                    ownerRef = (BluetoothMotionController) target;
                    // Collapsing toward end fades out quickly (10 ms) once progress reaches 0.8,
                    // later than the 0.4 fade-in threshold.
                    if (!ownerRef.fullscreen
                            && stateId == R.id.end
                            && progress >= 0.8F) {
                        ownerRef.fadeOut(10L);
                    }
                }
                break;
            case 16: {
                NotificationExpander exp = (NotificationExpander) target;
                if (exp.canExpand() && stateId == R.id.start && exp.stateFlag == 0) {
                    double prog = progress;
                    ScopedResources resources = exp.context;
                    // From 0.4 on, the icon is resized to the _40sdp dimension scaled by the
                    // animation geometry, with width and height set to the same value.
                    if (prog >= 0.4 && exp.iconView != null) {
                        IslandAnimationController animator = (IslandAnimationController) resources.source;
                        int offpx = exp.iconView.getResources().getDimensionPixelSize(R.dimen._40sdp);
                        int px = animator.geometry.scaleRounded(offpx);
                        ViewGroup.LayoutParams lp = exp.iconView.getLayoutParams();
                        lp.height = px;
                        lp.width = px;
                        exp.iconView.setLayoutParams(lp);
                    }

                    // Without notification data, the expansion time and background fade happen
                    // here at 0.9 progress; with data they wait for the completion callback.
                    if (exp.notifData == null && prog >= 0.9) {
                        IslandAnimationController animator = (IslandAnimationController) resources.source;
                        long expandedAt = SystemClock.elapsedRealtime();
                        animator.expandedAt = expandedAt;
                        exp.fadeInBackground();
                    }
                }
                break;
            }
            default:
                if (((NotchTransitionController) target).isCurrent()
                        && ((NotchTransitionController) target).isAttached()) {
                    NotchTransitionController o = (NotchTransitionController) target;
                    // Mirrors the Bluetooth case with useMotion as the expanded flag and the FLASH
                    // slot's visibility as the fade-in condition.
                    if (o.useMotion
                            && stateId == R.id.start
                            && progress >= 0.4F) {
                        ViewVisibilityOwner bx = ((IslandContext) o.context.viewRequests).state;
                        o.mode.getClass();
                        if (bx.expandedSlot(LayoutType.FLASH).visibility == View.VISIBLE) {
                            ((NotchTransitionController) target).fadeIn();
                        }
                    }

                    o = (NotchTransitionController) target;
                    if (!o.useMotion
                            && stateId == R.id.end
                            && progress >= 0.8F) {
                        o.fadeOut(10L);
                    }
                }
        }
    }

    /**
     * Returns a new NotificationParser on each call, built from the builder's current four specs,
     * two groups and matcher, so later builder changes affect only later parsers.
     */
    @Override
    public Object get() {
        ParserBuilder builder = (ParserBuilder) target;
        return new NotificationParser(
                builder.firstSpec,
                builder.secondSpec,
                builder.thirdSpec,
                builder.fourthSpec,
                builder.firstGroup,
                builder.secondGroup,
                builder.matcher);
    }

    /**
     * Content equality for diffing: two non-null entries are compared with
     * NotificationItem.equals, two nulls count as equal, and exactly one null throws
     * AssertionError, unlike isSameItem, which returns false there.
     */
    public boolean isContentSame(int oldItemPosition, int newItemPosition) {
        DiffTask dl = (DiffTask) target;
        Object o = dl.oldItems.get(oldItemPosition);
        Object n = dl.newItems.get(newItemPosition);
        if (o != null && n != null) {
            ((PlatformAdapter) dl.differ.executorHolder.secondary).getClass();

            return ((NotificationItem) o).equals((NotificationItem) n);
        }
        if (o != null || n != null) {
            throw new AssertionError();
        }
        return true;
    }

    @Override
    public WindowInsetsCompat onApplyInsets(View v, WindowInsetsCompat insets) {
        AppBarLayout appBarLayout = (AppBarLayout) target;
        WeakHashMap weakHashMap = ViewTagCache.tags;
        // The bar keeps the insets (when it fits system windows) and redraws through its own
        // insets listener, which the dispatch runs.
        ViewCompat.dispatchApplyWindowInsets(appBarLayout, insets);

        // The same insets are returned unconsumed, so views later in the dispatch still receive
        // them.
        return insets;
    }

    @Override
    public ModelLoader build(NotchSettings config) {
        // Needs an AssetManager target and passes this instance as the loader's third argument
        // together with mode 0.
        return new AssetModelLoader((AssetManager) target, 0, this);
    }

    /**
     * Rethrows any throwable without wrapping: at the call site T is inferred as an unchecked type
     * and the cast is erased at run time, so checked exceptions pass Java's checks undeclared, and
     * the RuntimeException return type lets callers write "throw rethrow(t)" to end that path.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
