/*
 * Decides which dynamic-function page the notch scroller shows when notification, fallback and
 * other pages compete, using static state shared by the methods. refreshServiceState resets almost
 * all of that state when the accessibility service instance changes, and several entry points call
 * it first. Page requests go from postPage, applyPage or the dispatch helpers into applyPageNow,
 * which drops any request whose captured service, generation or epoch no longer matches. pickPage
 * and pageRank let a higher-ranked page block lower ones. Notification focus lives in activeFocus,
 * and a ticket (activeTicket, ticketScroller, ticketRoot, ticketView) keeps a failed page-6
 * attempt so onViewAlphaChanged can retry it; delayed hide and reveal tasks run on mainHandler.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserManager;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import cook.display.CookOrientationRootLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

public abstract class NotchFocusController {
    /**
     * Fallback for the shown notification in tryFocusNotification when activeFocus is null;
     * cleared by resetFocusState and on a service change.
     */
    public static StatusBarNotification focusedNotification;
    public static NotificationSession host;
    public static NotchFeatureHelper session;
    /**
     * Current pending notification arrival; isPendingValid and isPendingOwned only accept the
     * instance still held here, so replacing it invalidates the older one.
     */
    public static PendingArrival pendingArrival;
    public static ScrollSnapshot pendingTicket;
    /**
     * Fence recorded by tryFocusNotification when the page could not be applied; null means no
     * ticket, and clearTicketView resets it together with ticketScroller, attachListener,
     * ticketRoot and ticketView.
     */
    public static ScrollSnapshot activeTicket;
    public static DynamicNotchScroller ticketScroller;
    public static CookOrientationRootLayout ticketRoot;
    public static View ticketView;
    public static ViewAttachListener attachListener;
    /**
     * Delayed task armed by applyPageNow when skipAnimation is set; while it is pending, pickPage
     * still treats page 7 as held once currentPage is 7.
     */
    public static FrameCallbackB pendingHideTask;
    public static long spareCounter;
    /**
     * Task posted by revealQueued 3000 ms after a reveal; cancelReveal removes it and frees
     * revealingPage.
     */
    public static FrameCallbackB pendingRevealTask;
    public static NotchScrollState2 pendingTransition;
    public static NotchScrollState2 pendingTransitionAlt;
    public static long revealEpoch;
    public static boolean revealPending;
    public static boolean ticketFlagT;
    public static boolean ticketFlagU;
    public static boolean ticketFlagV;
    /** A ticket pass (ShowSuccessTask 14) is posted and has not started yet. */
    public static boolean ticketPosted;
    /** A ticket pass is running; requests made meanwhile set ticketRerun. */
    public static boolean ticketRunning;
    public static boolean ticketRerun;
    public static long pendingStamp;
    /**
     * Tracker returned by acquireFocus; retireFocus detaches its listeners before another one
     * replaces it.
     */
    public static NotificationFocusTracker activeFocus;
    /**
     * ensureFocusVisible prefers this layout over a page-6 target while it is still a visible
     * child of the scroller.
     */
    public static FlexibleRelativeLayout focusedLayout;
    /**
     * True only during the applyPage call inside tryFocusNotification, so applyPageNow can take
     * page 6 without isStateCurrent.
     */
    public static boolean forcingPage6;
    public static AccessibilityService service;
    /**
     * Bumped for each new page request or invalidation; applyPageNow and the delayed tasks carry
     * the value they were created with, so an older request fails the comparison.
     */
    public static long generation;
    /**
     * Bumped by refreshServiceState on a service change; fences, tickets and page requests
     * captured under an older value fail their epoch checks.
     */
    public static long epoch;
    public static long ticketEpochAlt;
    /**
     * Generation of the last request that applyPageNow actually selected; tryFocusNotification
     * compares it with generation to tell whether its own request won.
     */
    public static long lastGeneration;
    public static boolean spareFlagI;
    /**
     * When set, pickPage and the page choice in tryFocusNotification and pendingPageState favour
     * fallback page 7.
     */
    public static boolean notifActive;
    public static boolean spareFlagK;
    /**
     * The slot flags feed pickPage's priority order: 17, 13, 11, then 7, then 4.
     */
    public static boolean slot4Flag;
    public static boolean slot13Flag;
    public static boolean slot17Flag;
    public static boolean slot11Flag;
    /**
     * Set by dispatchIdleCheck before it posts page 7, cleared once page 7 is selected or a higher
     * page wins.
     */
    public static boolean fallbackArmed;
    /** Cleared with fallbackArmed when the media session changes (ShowSuccessTask 13). */
    public static boolean hideArmed;
    public static boolean lastNotifActive;
    public static long ticketStamp;
    /**
     * With ticketEpoch equal to epoch, a current isStateCurrent and a visible page 6, this makes
     * pickPage hold page 6.
     */
    public static boolean armed;
    public static boolean revealLatched;
    public static boolean page6Latched;
    /**
     * Must equal epoch for armed to count in pickPage, so a latch from before a service change has
     * no effect.
     */
    public static long ticketEpoch;
    /**
     * stateRef and stateFunc together form the check in isStateCurrent; both are cleared by
     * resetFocusState and on a service change.
     */
    public static Object stateRef;
    public static ConditionCheck stateFunc;
    /**
     * Bound to the main looper, so every delayed task posted here runs on the UI thread whichever
     * thread posts it.
     */
    public static final Handler mainHandler;
    public static final HashSet suppressedKeys;
    /**
     * Dynamic function of the page this controller last selected, or -1 when none.
     */
    public static int currentPage;
    /**
     * Replaced with a fresh Object when notifActive toggles or the service changes, so anything
     * comparing against an older token by identity sees a mismatch.
     */
    public static Object pageToken;
    /**
     * acquireFocus accepts only this exact object as its token; isStateCurrent compares stateRef
     * with it.
     */
    public static volatile Object lockToken;
    /**
     * Page waiting for revealQueued; -1 or lower means nothing is queued.
     */
    public static int pendingPage;
    /**
     * Page revealQueued is revealing; while it is above zero, ensureFocusVisible does nothing.
     */
    public static int revealingPage;
    /**
     * Weak references let acquireFocus recognise a repeat call for the same record and
     * notification without keeping them reachable.
     */
    public static WeakReference lastRecord;
    public static WeakReference lastNotification;

    static {
        // Posting through a handler on the main looper lets callers on other threads reach the
        // view state, which must only be touched on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        suppressedKeys = new HashSet<>();
        // -1 is the "no page" value used across this class; the -1 in pendingPage and
        // revealingPage means nothing is queued or revealing.
        currentPage = -1;
        pageToken = new Object();
        NotchFocusController.lockToken = new Object();
        pendingPage = -1;
        revealingPage = -1;
        lastRecord = new WeakReference(null);
        lastNotification = new WeakReference(null);
    }

    /**
     * runOnMain runs the action at once on the main thread and otherwise posts it, so callers on
     * any thread can use this.
     */
    public static void dispatchClearOverlay() {
        runOnMain(new DeferredFocusAction(1));
    }

    public static void dispatchPage(int dynamicFunction, boolean userDragging) {
        runOnMain(new DeferredPageAction(dynamicFunction, userDragging));
    }

    /**
     * The scroller's current page as an anchor: index is the page's dynamic function (-1 without a
     * scroller or page); it has a target while such a page is still shown.
     */
    public static ScrollAnchor resolveTarget(DynamicNotchScroller scroller) {
        // Yields -1 for a null scroller, no current page, or a page with no dynamic function, as
        // dynamicFunctionOf maps these to -1.
        int current = scroller == null ? -1 : dynamicFunctionOf(scroller.getCurrentPageView());
        return new ScrollAnchor(scroller, current);
    }

    /**
     * Returns the first page with the requested dynamic function that is still a direct, VISIBLE
     * child of the scroller, or null.
     */
    public static FlexibleRelativeLayout findVisiblePage(DynamicNotchScroller scroller, int dynamicFunction) {
        Iterator iterator;
        if(scroller != null) {
            // Iterates over a copy, so changes to visiblePages during the scan cannot break the
            // iterator.
            iterator = new ArrayList(scroller.visiblePages).iterator();
            while(iterator.hasNext()) {
                Object page = iterator.next();
                if(page instanceof FlexibleRelativeLayout && (((View)page).getParent() == scroller && ((View)page).getVisibility() == View.VISIBLE) && NotchFocusController.dynamicFunctionOf(((FlexibleRelativeLayout)page)) == dynamicFunction) {
                    return (FlexibleRelativeLayout)page;
                }
            }
        }

        return null;
    }

    /**
     * Returns null when there is no ticket or the ticket still holds; otherwise the first reason
     * found, checked in order: invalid ticket, busy scroller, then a stale head notification.
     */
    public static String explainRejection(DynamicNotchScroller scroller) {
        String reason = null;
        if(NotchFocusController.activeTicket == null) {
            return reason;
        }

        if(!NotchFocusController.isTicketValid(scroller)) {
            return "invalid-ticket";
        }

        if(NotchFocusController.isBusy(scroller)) {
            return "superseded-owner";
        }

        NotificationItem record = NotchFocusController.currentRecord();
        // A head notification that NotchSessionState reports as stale for the active ticket fence
        // means a newer arrival replaced the one the ticket waited for.
        if(record != null && record.notification != null && NotchSessionState.INSTANCE.isStale(NotchFocusController.activeTicket, record.notification.getKey(), record.notification)) {
            reason = "ordinary-arrival";
        }

        return reason;
    }

    /**
     * Main-thread only. Returns an existing tracker for a repeat request, a new tracker that
     * replaces activeFocus, or null when the request is rejected.
     */
    public static NotificationFocusTracker acquireFocus(StatusBarNotification notification, NotificationItem record, Object token, ConditionSupplier2 readiness, GuardedCondition isReady, ConditionCheck3 isStale, TimeoutSupplier delay, ScrollSnapshot fence) {
        if(Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Notification lease requires Main");
        }

        // Rejects a missing service or scroller, a token that is not lockToken, a notification
        // without key, package or Notification, one from this app's own package, an ongoing one,
        // one with flag bit 2 set, a null record, and a readiness check that is false or throws.
        if(!NotchFocusController.refreshServiceState() || NotchPageManager.getCurrentScroller() == null || token != NotchFocusController.lockToken || (notification == null || (notification.getKey() == null) || (notification.getPackageName() == null) || (notification.getPackageName().equals(NotchPageManager.getCurrentScroller().getContext().getPackageName())) || (notification.isOngoing()) || (notification.getNotification() == null) || (notification.getNotification().flags & 2) != 0) || record == null || !NotchFocusController.safeCheck(readiness)) {
            return null;
        }

        if(fence != null) {
            // With a fence, an identical notification and record whose tracker is still valid keep
            // the current tracker without touching the session entry.
            if(NotchFocusController.activeFocus != null && NotchFocusController.activeFocus.statusNotification == notification && NotchFocusController.activeFocus.notificationHolder == record && NotchFocusController.activeFocus.isFocusValid()) {
                return NotchFocusController.activeFocus;
            }

            NotchSessionState sessionState = NotchSessionState.INSTANCE;
            String key = notification.getKey();
            if(!sessionState.isReady(fence, key, notification)) {
                return null;
            }

            NotificationRecord4 entry = sessionState.findEntry(notification, key);
            // entry.duration keeps the last fence sequence granted for this entry: with sequence 5
            // stored, a fence with sequence 5 gets null, while sequence 6 stores 6 and builds a
            // tracker.
            if(entry.duration == fence.sequence) {
                return null;
            }

            entry.duration = fence.sequence;
        }
        else {
            // Without a fence the weak references decide repeats: the same pair returns
            // activeFocus only if it still holds this record, and never builds a new tracker.
            if(NotchFocusController.lastRecord.get() == record && NotchFocusController.lastNotification.get() == notification) {
                return (NotchFocusController.activeFocus == null || NotchFocusController.activeFocus.notificationHolder != record ? null : NotchFocusController.activeFocus);
            }

            // resetFocusState retires the old tracker, so its listeners are removed before the
            // reference is replaced.
            NotchFocusController.resetFocusState();
            NotchFocusController.lastRecord = new WeakReference(record);
            NotchFocusController.lastNotification = new WeakReference(notification);
            NotchFocusController.activeFocus = new NotificationFocusTracker(notification, record, token, readiness, isReady, isStale, delay);
            return NotchFocusController.activeFocus;
        }

        NotchFocusController.resetFocusState();
        NotchFocusController.lastRecord = new WeakReference(record);
        NotchFocusController.lastNotification = new WeakReference(notification);
        NotchFocusController.activeFocus = new NotificationFocusTracker(notification, record, token, readiness, isReady, isStale, delay);
        return NotchFocusController.activeFocus;
    }

    /**
     * A null condition counts as satisfied; one that throws a RuntimeException counts as not
     * satisfied.
     */
    public static boolean safeCheck(BooleanSupplier condition) {
        if(condition != null) {
            try {
                if(condition.getAsBoolean()) {
                    return true;
                }
            }
            catch(RuntimeException ignored) {
            }

            return false;
        }

        return true;
    }

    /**
     * Higher rank wins in pickPage comparisons; unknown codes, including -1, rank 0. Codes 23 and
     * 11 both rank 5, and 24 and 6 both rank 4, so neither of a tied pair blocks the other.
     */
    public static int pageRank(int dynamicFunction) {
        if(dynamicFunction == 3) {
            return 8;
        }

        if(dynamicFunction == 17) {
            return 7;
        }

        if (dynamicFunction == 13) {
            return 6;
        }

        if (dynamicFunction == 23) {
            return 5;
        }

        if (dynamicFunction == 11) {
            return 5;
        }

        if (dynamicFunction == 24) {
            return 4;
        }

        if (dynamicFunction == 7) {
            return 3;
        }

        if (dynamicFunction == 6) {
            return 4;
        }

        if (dynamicFunction == 4) {
            return 1;
        }
        return 0;
    }

    /**
     * Scrolls, with animation, to the page that should hold focus and reports whether it is now
     * shown; it gives up while a reveal is running or when pages cannot be updated.
     */
    public static boolean ensureFocusVisible() {
        if(!NotchFocusController.refreshServiceState() || NotchFocusController.revealingPage > 0) {
            return false;
        }

        DynamicNotchScroller scroller = NotchPageManager.getCurrentScroller();
        if(!NotchFocusController.hasLiveService(scroller) || !NotchPageManager.canUpdatePages(scroller)) {
            return false;
        }

        int page = NotchFocusController.pickPage(scroller);
        // Only picked pages ranked at least as page 7 (rank 3) are looked up directly: a pick of
        // 17 looks for page 17, while a pick of 4 or -1 uses NotchPageManager's target page.
        FlexibleRelativeLayout layout = pageRank(page) >= pageRank(7) ? NotchFocusController.findVisiblePage(scroller, page) : null;
        if(layout == null) {
            layout = NotchPageManager.getTargetPage(scroller);
        }

        // A page-6 target is swapped for focusedLayout while that layout is still a visible child
        // of this scroller.
        if(NotchFocusController.dynamicFunctionOf(layout) == 6 && NotchFocusController.focusedLayout != null && NotchFocusController.focusedLayout.getParent() == scroller && NotchFocusController.focusedLayout.getVisibility() == View.VISIBLE) {
            layout = NotchFocusController.focusedLayout;
        }

        if(layout == null) {
            // For a pick of -1 this can match a page with no dynamic function, since
            // dynamicFunctionOf maps such pages to -1.
            layout = NotchFocusController.findVisiblePage(scroller, page);
        }

        // scrollToPosition is called only when the layout is not already current.
        boolean shown = layout != null ? scroller.getCurrentPageView() == layout || scroller.scrollToPosition(layout.getThePosition(), true) : false;
        if(layout == null) {
            // With no layout at all, the environment is required and the orientation generation
            // bumped, and the call reports success.
            NotchPageManager.requireEnvironment();
            NotchOrientation.bumpGeneration();
            shown = true;
        }

        return shown;
    }

    /**
     * Runs a page request synchronously with freshly bumped generation and the current epoch and
     * service, so applyPageNow's staleness checks pass for it; no hide timer or retry is armed.
     * Returns whether currentPage now equals the request.
     */
    public static boolean applyPage(DynamicNotchScroller scroller, int dynamicFunction, View fence) {
        if(dynamicFunction != 1) {
            NotchUtils.dismissIsland(scroller, null);
        }

        NotchFocusController.generation = NotchFocusController.generation + 1;
        NotchFocusController.applyPageNow(scroller, dynamicFunction, false, NotchFocusController.generation, NotchFocusController.epoch, NotchFocusController.service, false, fence);
        return NotchFocusController.currentPage == dynamicFunction;
    }

    /**
     * Moves to page 24 without animation unless a picked page outranks it: a pick of 13 (rank 6)
     * blocks, a pick of 6 (rank 4, tied) does not.
     */
    public static void focusOnFallbackPage() {
        if(!NotchFocusController.refreshServiceState()) {
            return;
        }

        DynamicNotchScroller scroller = NotchPageManager.getCurrentScroller();
        if(!NotchFocusController.hasLiveService(scroller)) {
            return;
        }

        int page = NotchFocusController.pickPage(scroller);
        if(page > 0 && NotchFocusController.pageRank(page) > NotchFocusController.pageRank(24)) {
            return;
        }

        FlexibleRelativeLayout layout = NotchFocusController.findVisiblePage(scroller, 24);
        if(layout == null) {
            return;
        }

        if(scroller.getCurrentPageView() == layout) {
            return;
        }

        scroller.scrollToPosition(layout.getThePosition(), false);
    }

    /**
     * False only when there is no service. When the service instance differs from the stored one,
     * focus, tickets, flags and timers are torn down and generation and epoch are bumped, so work
     * scheduled for the old service fails its checks.
     */
    public static boolean refreshServiceState() {
        AccessibilityService current = NotchPageManager.getAccessibilityService();
        if(current == null) {
            return false;
        }

        if(current != NotchFocusController.service) {
            // Retire first so the old tracker's pre-draw and attach listeners come off before the
            // references are dropped.
            NotchFocusController.retireFocus();
            NotchFocusController.focusedLayout = null;
            NotchFocusController.lastRecord.clear();
            NotchFocusController.lastNotification.clear();
            NotchFocusController.generation = NotchFocusController.generation + 1;
            NotchFocusController.epoch = NotchFocusController.epoch + 1;
            NotchFocusController.service = current;
            NotchFocusController.currentPage = -1;
            NotchFocusController.focusedNotification = null;
            NotchFocusController.notifActive = false;
            NotchFocusController.spareFlagI = false;
            NotchFocusController.slot4Flag = false;
            NotchFocusController.spareFlagK = false;
            NotchFocusController.slot13Flag = false;
            NotchFocusController.slot17Flag = false;
            NotchFocusController.slot11Flag = false;
            NotchFocusController.lastNotifActive = false;
            NotchFocusController.pageToken = new Object();
            NotchFocusController.fallbackArmed = false;
            NotchFocusController.ticketStamp = 0;
            NotchFocusController.suppressedKeys.clear();
            NotchFocusController.cancelHide();
            NotchFocusController.armed = false;
            NotchFocusController.revealLatched = false;
            NotchFocusController.page6Latched = false;
            NotchFocusController.stateRef = null;
            NotchFocusController.stateFunc = null;
            // Sets ticketEpochAlt 1500 ms ahead of the elapsedRealtime clock at the moment of the
            // service change.
            NotchFocusController.ticketEpochAlt = SystemClock.elapsedRealtime() + 1500;
            NotchFocusController.pendingPage = -1;
            NotchFocusController.ticketFlagT = false;
            NotchFocusController.cancelReveal();
        }

        return true;
    }

    /**
     * Returns the page the scroller should show for the pending notification state, or -1 when the
     * scroller is stale, busy, lacks a live service, or the pending arrival belongs to this
     * scroller but is no longer valid.
     */
    public static PageSelection pendingPageState(DynamicNotchScroller scroller) {
        if(scroller != null && scroller == NotchPageManager.getCurrentScroller() && NotchFocusController.service != null && NotchFocusController.service == NotchPageManager.getAccessibilityService() && NotchFocusController.hasLiveService(scroller) && !NotchFocusController.isBusy(scroller) && (!NotchFocusController.isPendingOwned(NotchFocusController.pendingArrival) || NotchFocusController.isPendingValid(NotchFocusController.pendingArrival))) {
            // A valid pending arrival lends its snapshot; otherwise a new snapshot is taken at the
            // current epoch.
            ScrollSnapshot snapshot = NotchFocusController.isPendingValid(NotchFocusController.pendingArrival) ? NotchFocusController.pendingArrival.snapshot : new ScrollSnapshot(NotchSessionState.INSTANCE, NotchFocusController.epoch);
            NotificationItem record = NotchFocusController.currentRecord();
            boolean presentable = record != null && record.notification != null && (NotchFocusController.session != null && NotchFocusController.session.controller.isBound()) && NotchFocusController.session.controller.notifCoordinator.shouldPresent(NotchFocusController.session.controller.currentService(), record) && NotchSessionState.INSTANCE.isReady(snapshot, record.notification.getKey(), record.notification);
            boolean hasFallback = NotchFocusController.findVisiblePage(scroller, 7) != null;
            boolean notifEnabled = NotchFocusController.isNotifEnabled();
            boolean hasNotifPage = notifEnabled && NotchFocusController.findVisiblePage(scroller, 6) != null;
            // With notifActive and page 7 visible, it is 6 only if page 6 is visible and the
            // record presentable, else 7; otherwise 6 if page 6 is visible, else -1. Example:
            // active, fallback and page 6 present but not presentable gives 7.
            int page = NotchFocusController.notifActive && hasFallback ? (!hasNotifPage || !presentable ? 7 : 6) : (!hasNotifPage ? -1 : 6);

            // A valid pending arrival with notifications on but no page 6 yet still asks for 6,
            // unless the fallback should win because the record is not presentable.
            if(notifEnabled && !hasNotifPage && NotchFocusController.isPendingValid(NotchFocusController.pendingArrival) && (presentable || !NotchFocusController.notifActive || !hasFallback)) {
                page = 6;
            }

            // A non-positive choice falls back to the index of the page already displayed.
            return new PageSelection(scroller, page <= 0 ? NotchPageManager.getDisplayedPageIndex(scroller) : page);
        }

        return new PageSelection(scroller, -1);
    }

    public static boolean isPendingValid(PendingArrival event) {
        // Also reads the notification preference on every call and requires the arrival's snapshot
        // to match the current scroller and epoch.
        return event != null && !event.cancelled && event == NotchFocusController.pendingArrival && NotchFocusController.isNotifEnabled() && NotchSessionState.INSTANCE.matchesSession(event.snapshot, NotchPageManager.getCurrentScroller(), NotchFocusController.epoch);
    }

    /**
     * The first entry of the bound session's list is the notification the controller presents;
     * null when there is no session, it is unbound, or the list is empty.
     */
    public static NotificationItem currentRecord() {
        NotchFeatureHelper current = NotchFocusController.session;
        if(current == null) {
            return null;
        }

        List notifications = current.getNotifications();
        return (!current.controller.isBound() || notifications == null || notifications.isEmpty() ? null : (NotificationItem) notifications.get(0));
    }

    public static boolean isPendingOwned(PendingArrival event) {
        return event != null && event == NotchFocusController.pendingArrival && NotchSessionState.INSTANCE.isSameScroller(event.snapshot, NotchPageManager.getCurrentScroller());
    }

    /**
     * Any doubt counts as busy: no live service or the slot13 flag returns true first. Then any
     * scroller session entry not closed, or any visible call page, makes it busy.
     */
    public static boolean isBusy(DynamicNotchScroller scroller) {
        if(!NotchFocusController.hasLiveService(scroller)) {
            return true;
        }

        if(NotchFocusController.slot13Flag) {
            return true;
        }

        // The ticket root matters only while the ticket is still valid for this scroller.
        CookOrientationRootLayout root = NotchFocusController.isTicketValid(scroller) ? NotchFocusController.ticketRoot : null;
        NotchState2 state = NotchPageManager.getOrCreateState(scroller);
        // With no scroller state the call-page and animation checks below are skipped and the
        // scroller counts as idle.
        if(state == null) {
            return false;
        }

        boolean anyClosed = false;
        for(ScrollerSession tag : state.entries.values()) {
            if(!tag.closed) {
                return true;
            }

            anyClosed = true;
        }

        Iterator pages = NotchPageManager.getVisiblePages(scroller).iterator();
        while(pages.hasNext()) {
            if(NotchPageManager.isCallPage((FlexibleRelativeLayout) pages.next())) {
                return true;
            }
        }

        // A shown overlay counts only when no entry is closed and the ticket root is not the empty
        // small layout; animation, expansion, touch, a current call page, island overlays,
        // suppression or a registry attachment also count.
        return state.animating || state.expanded || scroller.isTouching || (NotchPageManager.isOverlayShown() && !anyClosed && root != ((IslandTouchController) NotchPageManager.requireEnvironment().target).views.emptySmallLayout) || (NotchPageManager.isCallPage(scroller.getCurrentPageView())) || IslandOverlayController.overlayAttached || (IslandOverlayController.isOverlayActive()) || IslandSuppressor.suppressed || (NotchViewRegistry.isAttached(scroller));
    }

    /**
     * True only when the view is attached, shown, sized, has no pending layout, and every ancestor
     * up to the first non-View parent is VISIBLE with alpha and window-params alpha above 0.01.
     */
    public static boolean isTicketView(View v) {
        if(v == null || (!v.isAttachedToWindow()) || (!v.isShown()) || v.getWidth() <= 0 || v.getHeight() <= 0) {
            return false;
        }

        if(v.isLayoutRequested()) {
            return false;
        }

        View current = v;
        while(current != null) {
            if(current.getVisibility() != View.VISIBLE || current.getAlpha() <= 0.01f) {
                return false;
            }

            if(current.getLayoutParams() instanceof WindowManager.LayoutParams && ((WindowManager.LayoutParams)current.getLayoutParams()).alpha <= 0.01f) {
                return false;
            }

            if(current.getParent() instanceof View) {
                current = (View)current.getParent();
                continue;
            }

            current = null;
        }

        return true;
    }

    /**
     * Tries to reveal pendingPage on its visible page. stillPending is re-evaluated after each
     * step, so a change in stamp, epoch or service epoch during the scroll aborts the reveal; only
     * a full success clears pendingPage.
     */
    public static void revealQueued(DynamicNotchScroller scroller) {
        int page = NotchFocusController.pendingPage;
        if(page > 0 && !NotchState.isCurrentHost()) {
            FlexibleRelativeLayout layout = NotchFocusController.findVisiblePage(scroller, page);
            if(layout == null) {
                return;
            }

            BooleanSupplierBase stillPending = new BooleanSupplierBase(NotchFocusController.pendingStamp, NotchFocusController.epoch, NotchPageManager.serviceEpoch, scroller, page, layout);
            NotchState2 state = NotchPageManager.getOrCreateState(scroller);
            NotchScrollState2 transition = null;
            if(state != null && NotchPageManager.canUpdatePages(scroller) && (stillPending.getAsBoolean())) {
                FlexibleRelativeLayout target = NotchPageManager.findPageById(NotchPageManager.getVisiblePages(scroller), page);
                if(target != null) {
                    FlexibleRelativeLayout current = scroller.getCurrentPageView();
                    // -1 means nothing is current or the target is already current, so there is no
                    // earlier page to record.
                    int previousPage = current != null && current != target ? NotchPageManager.getPageId(current) : -1;
                    transition = new NotchScrollState2(scroller, target, previousPage, state.targetPageId, state.lastPageId);
                    BooleanCheck stillCurrent = new BooleanCheck(state, NotchPageManager.serviceEpoch, scroller, state.startTime, page, target, stillPending);
                    boolean blocked = false;
                    // When the target is the only visible page and of a supported type, a guarded
                    // evaluation on the small scroller decides; outcome 3, also given off the main
                    // thread or when stillCurrent fails, blocks the reveal.
                    if(NotchPageManager.getSingleVisiblePage(scroller) == target && (SiriSettings.isSupportedType(page))) {
                        IslandTouchController controller = (IslandTouchController) NotchPageManager.requireEnvironment().target;
                        EvaluationResult result;
                        if(scroller == controller.views.smallScroller && controller.context.isActiveService(controller.environment.service) && AppHolder.getService() == controller.environment.service) {
                            result = Looper.myLooper() != Looper.getMainLooper() ? new EvaluationResult(3)
                                    : !stillCurrent.getAsBoolean() ? new EvaluationResult(3) : NotchOrientation.evaluateGuarded(scroller, target, stillCurrent);
                        }
                        else {
                            result = new EvaluationResult(3);
                        }

                        if(result.outcome == 3) {
                            blocked = true;
                        }
                    }

                    if(blocked) {
                        transition = null;
                    }
                    else if(stillCurrent.getAsBoolean() && NotchPageManager.canUpdatePages(scroller) && (scroller.getCurrentPageView() == target || scroller.scrollToPosition(target.getThePosition(), true)) && stillCurrent.getAsBoolean()) {
                        NotchPageManager.setTargetPage(state, page, false, false);
                        state.transientTracker = null;
                    }
                    else {
                        transition = null;
                    }
                }
            }

            // On success the page becomes both revealing and current, generation is bumped, and a
            // reset task keyed to that page and generation is posted 3000 ms later; a later
            // request bumping generation makes it mismatch.
            if(transition != null && (stillPending.getAsBoolean())) {
                NotchFocusController.pendingPage = -1;
                NotchFocusController.pendingTransition = transition;
                NotchFocusController.revealEpoch = NotchFocusController.epoch;
                NotchFocusController.pendingTransitionAlt = null;
                NotchFocusController.revealingPage = page;
                NotchFocusController.currentPage = page;
                NotchFocusController.generation = NotchFocusController.generation + 1;
                DelayedResetTask resetTask = new DelayedResetTask(page, NotchFocusController.generation);
                NotchFocusController.pendingRevealTask = new FrameCallbackB(0, NotchPageManager.serviceEpoch, resetTask);
                NotchFocusController.mainHandler.postDelayed(NotchFocusController.pendingRevealTask, 3000);
            }
        }
    }

    /**
     * Replaces pageToken only when notifActive changed since the last sync, then cancels the
     * tracker's timeout when notifications went inactive and redraws the scroller while focus is
     * valid.
     */
    public static void syncFocusFlag() {
        if(NotchFocusController.lastNotifActive != NotchFocusController.notifActive) {
            NotchFocusController.lastNotifActive = NotchFocusController.notifActive;
            NotchFocusController.pageToken = new Object();
        }

        if(NotchFocusController.activeFocus == null) {
            return;
        }

        if(!NotchFocusController.notifActive) {
            NotchFocusController.activeFocus.cancelPendingTimeout();
        }

        if(NotchFocusController.activeFocus.isFocusValid()) {
            NotchFocusController.activeFocus.notchScroller.invalidate();
        }
    }

    /**
     * If the picked page outranks page 7, the fallback is disarmed; otherwise it is armed, stamped
     * with epoch and page 7 is posted. Example: a pick of 6 (rank 4 > 3) disarms; a pick of -1
     * posts 7.
     */
    public static void dispatchIdleCheck() {
        int page = NotchFocusController.pickPage(NotchPageManager.getCurrentScroller());
        if(page > 0 && NotchFocusController.pageRank(page) > NotchFocusController.pageRank(7)) {
            NotchFocusController.fallbackArmed = false;
            return;
        }

        NotchFocusController.fallbackArmed = true;
        NotchFocusController.ticketStamp = NotchFocusController.epoch;
        NotchFocusController.postPage(7, false);
    }

    /**
     * Returns true when the page was applied, a pending arrival was marked active, or a ticket now
     * waits; runIfCurrent is the retry path from onViewAlphaChanged, which applies only if that
     * view is clear and never records a ticket.
     */
    public static boolean tryFocusNotification(DynamicNotchScroller scroller, ScrollSnapshot fence, boolean visible, View runIfCurrent) {
        NotchSessionState sessionState = NotchSessionState.INSTANCE;
        NotificationItem record = NotchFocusController.currentRecord();
        boolean presentable = record != null && record.notification != null && (NotchFocusController.session != null && NotchFocusController.session.controller.isBound()) && NotchFocusController.session.controller.notifCoordinator.shouldPresent(NotchFocusController.session.controller.currentService(), record) && sessionState.isReady(fence, record.notification.getKey(), record.notification);
        boolean hasFallback = NotchFocusController.findVisiblePage(scroller, 7) != null;
        boolean notifEnabled = NotchFocusController.isNotifEnabled();
        boolean hasNotifPage = notifEnabled && NotchFocusController.findVisiblePage(scroller, 6) != null;

        int page = NotchFocusController.notifActive && hasFallback ? (!hasNotifPage || !presentable ? 7 : 6) : (!hasNotifPage ? -1 : 6);

        // Page 7 held only by its hide timer while notifications are inactive is dropped, with
        // generation bumped so the timer's work is stale.
        if(!NotchFocusController.notifActive && NotchFocusController.currentPage == 7 && NotchFocusController.pendingHideTask != null) {
            NotchFocusController.cancelHide();
            NotchFocusController.currentPage = -1;
            NotchFocusController.generation = NotchFocusController.generation + 1;
        }

        StatusBarNotification shown = NotchFocusController.activeFocus != null ? NotchFocusController.activeFocus.statusNotification : NotchFocusController.focusedNotification;
        // When the fallback must stand in and the shown notification is neither ready nor stale
        // under this fence, focus is reset.
        if(NotchFocusController.notifActive && (hasFallback) && !presentable && (shown != null) && (!sessionState.isReady(fence, shown.getKey(), shown)) && (!sessionState.isStale(fence, shown.getKey(), shown))) {
            NotchFocusController.resetFocusState();
        }

        // A pending arrival still waiting for page 6 is marked active and reported as success
        // without applying any page.
        if(visible && (notifEnabled) && (!hasNotifPage) && (NotchFocusController.isPendingValid(NotchFocusController.pendingArrival)) && (presentable || !NotchFocusController.notifActive || !hasFallback)) {
            NotchFocusController.pendingArrival.active = true;
            return true;
        }

        if(page < 0) {
            NotchFocusController.clearTicketView();
            return false;
        }

        // A busy scroller drops the ticket, forgets pendingTicket and deactivates the pending
        // arrival.
        if(NotchFocusController.isBusy(scroller)) {
            NotchFocusController.releaseFocus();
            return false;
        }

        View tagView = null;
        // Only on the first attempt for presentable page 6: the presenter builds a tracker for its
        // head record and, if that tracker is activeFocus, it is marked attached and hooked to
        // pre-draw.
        if(runIfCurrent == null && (NotchPageManager.canUpdatePages(scroller)) && page == 6 && presentable && (NotchFocusController.session != null) && (NotchFocusController.session.controller.isBound())) {
            NotificationPresenter presenter = NotchFocusController.session.controller.notifCoordinator;
            AccessibilityService currentService = NotchFocusController.session.controller.currentService();
            NotificationPresenter.checkMainThread();
            if(presenter.host != null && (presenter.host.controller.isBound())) {
                List notifications = presenter.host.getNotifications();
                NotificationItem first = NotificationPresenter.isNullOrEmpty(notifications) ? null : (NotificationItem) notifications.get(0);
                if(presenter.shouldPresent(currentService, first)) {
                    NotificationFocusTracker tracker = presenter.buildPresentation(first, currentService, NotchFocusController.lockToken, fence);
                    if(tracker != null) {
                        presenter.popupShown = true;
                        if(tracker == NotchFocusController.activeFocus && NotchFocusController.activeFocus != null) {
                            NotchFocusController.activeFocus.attached = true;
                            NotchFocusController.activeFocus.attachPreDraw();
                        }

                        presenter.schedulePreDraw();
                        if(!presenter.stateOwner.isCurrent(first)) {
                            presenter.stateOwner.present(null, null, new TaskCompletionCallback(presenter, 16, tracker));
                        }
                    }
                }
            }
        }

        // Cancelling the reveal keeps a queued reveal from overriding the page chosen here.
        NotchFocusController.cancelReveal();
        NotchFocusController.forcingPage6 = page == 6;
        boolean applied;
        try {
            // Success needs applyPageNow to have selected the page under the generation applyPage
            // just set; the finally block resets forcingPage6 even if apply throws.
            applied = NotchFocusController.applyPage(scroller, page, runIfCurrent) && NotchFocusController.lastGeneration == NotchFocusController.generation;
        }
        finally {
            NotchFocusController.forcingPage6 = false;
        }

        if(applied) {
            if(runIfCurrent == null) {
                NotchFocusController.clearTicketView();
            }

            return true;
        }

        if(runIfCurrent != null) {
            return false;
        }

        // The ticket is kept only while the fence still matches the session and the scroller is
        // idle; the same fence counts as already recorded.
        if(sessionState.matchesSession(fence, scroller, NotchFocusController.epoch) && !NotchFocusController.isBusy(scroller)) {
            if(NotchFocusController.activeTicket == fence) {
                return true;
            }

            NotchFocusController.clearTicketView();
            NotchFocusController.activeTicket = fence;
            NotchFocusController.ticketScroller = scroller;
            NotchState2 rootState = NotchPageManager.getOrCreateState(scroller);
            // The root becomes the empty small layout if any closed session entry exists; the
            // ticket view is the first closed entry's tag that is a View.
            CookOrientationRootLayout root = null;
            if(rootState != null) {
                for(ScrollerSession tag : rootState.entries.values()) {
                    if(tag.closed) {
                        root = ((IslandTouchController) NotchPageManager.requireEnvironment().target).views.emptySmallLayout;
                        break;
                    }
                }
            }

            NotchFocusController.ticketRoot = root;
            NotchState2 tagState = NotchPageManager.getOrCreateState(scroller);
            if(tagState != null) {
                for(ScrollerSession tag : tagState.entries.values()) {
                    if(tag.closed) {
                        Object tagged = tag.tag;
                        if(tagged instanceof View) {
                            tagView = (View)tagged;
                            break;
                        }
                    }
                }
            }

            NotchFocusController.ticketView = tagView;
            NotchFocusController.attachListener = new ViewAttachListener(scroller, 1);
            scroller.addOnAttachStateChangeListener(NotchFocusController.attachListener);
            return true;
        }

        NotchFocusController.clearTicketView();
        return false;
    }

    /**
     * Applies a captured request only while service, generation, epoch and scroller are all still
     * current and the service is live; the normal path needs updatable pages, the retry path a
     * clear focused view.
     */
    public static void applyPageNow(DynamicNotchScroller scroller, int dynamicFunction, boolean skipAnimation, long generation, long scrollEpoch, AccessibilityService requestDigest, boolean userDragging, View runIfCurrent) {
        boolean selected = false;
        if(requestDigest == NotchFocusController.service && generation == NotchFocusController.generation && scrollEpoch == NotchFocusController.epoch && scroller == NotchPageManager.getCurrentScroller() && NotchFocusController.hasLiveService(scroller) && (runIfCurrent == null ? NotchPageManager.canUpdatePages(scroller) : NotchFocusController.isFocusedViewClear(scroller, runIfCurrent))) {
            // Page 6 needs forcingPage6 or a current state check; otherwise the page-6 latch is
            // cleared and nothing changes.
            if(dynamicFunction == 6 && !NotchFocusController.forcingPage6 && !NotchFocusController.isStateCurrent()) {
                NotchFocusController.page6Latched = false;
                return;
            }

            int page = NotchFocusController.pickPage(scroller);
            if(page > 0 && NotchFocusController.pageRank(page) > NotchFocusController.pageRank(dynamicFunction)) {
                return;
            }

            FlexibleRelativeLayout layout = NotchFocusController.findVisiblePage(scroller, dynamicFunction);
            if(layout == null) {
                if(userDragging) {
                    // A missing page during a drag is retried 120 ms later with the same
                    // generation, so any newer request in between makes the retry fail.
                    DynamicNotchScrollTask retry = new DynamicNotchScrollTask(scroller, dynamicFunction, skipAnimation, generation, scrollEpoch, requestDigest, 1);
                    NotchFocusController.mainHandler.postDelayed(new FrameCallbackB(0, NotchPageManager.serviceEpoch, retry), 120);
                }

                return;
            }

            if(scroller.getCurrentPageView() == layout) {
                selected = true;
            }
            else if(scroller.scrollToPosition(layout.getThePosition(), runIfCurrent == null)) {
                selected = true;
            }

            if(!selected) {
                return;
            }

            NotchFocusController.currentPage = dynamicFunction;
            NotchFocusController.lastGeneration = generation;
            if(dynamicFunction == 7) {
                NotchFocusController.fallbackArmed = false;
            }

            if(dynamicFunction == 6) {
                NotchFocusController.page6Latched = false;
            }

            // Any older hide timer is cancelled; with skipAnimation a new one carrying this
            // generation runs 3000 ms later.
            NotchFocusController.cancelHide();
            if(skipAnimation) {
                NotchFocusController.pendingHideTask = new FrameCallbackB(0, NotchPageManager.serviceEpoch, new TransitionAction(1, generation));
                NotchFocusController.mainHandler.postDelayed(NotchFocusController.pendingHideTask, 3000);
            }
        }
    }

    /**
     * First drops the ticket when explainRejection gives a reason; otherwise, once the covering
     * view is transparent or not visible and the notification view is clear, page 6 is retried
     * through tryFocusNotification.
     */
    public static void onViewAlphaChanged(View notificationView, View coveringView) {
        DynamicNotchScroller scroller = NotchPageManager.getCurrentScroller();
        if(NotchFocusController.explainRejection(scroller) != null) {
            NotchFocusController.releaseFocus();
            return;
        }

        if(NotchFocusController.activeTicket != null && (coveringView != null) && (!(coveringView.getAlpha() > 0.01f) || (coveringView.getVisibility() != View.VISIBLE)) && NotchFocusController.isFocusedViewClear(scroller, notificationView)) {
            NotchFocusController.tryFocusNotification(scroller, NotchFocusController.activeTicket, false, notificationView);
        }
    }

    /**
     * True only for the ticket view on the ticket scroller with a valid ticket, an idle,
     * untouched, non-animating scroller, the empty small layout as root, and one of two motion
     * layout ids.
     */
    public static boolean isFocusedViewClear(DynamicNotchScroller scroller, View notification) {
        if(scroller != NotchFocusController.ticketScroller || !NotchFocusController.isTicketValid(scroller) || (NotchFocusController.slot13Flag) || (notification != NotchFocusController.ticketView)) {
            return false;
        }

        CookOrientationRootLayout root = NotchFocusController.ticketRoot;
        NotchState2 state = NotchPageManager.getOrCreateState(scroller);
        if((!NotchPageManager.isIdleForUpdate(state, scroller)) || (scroller.isTouching) || (scroller.isScrollAnimating)) {
            return false;
        }

        if(notification == null || (root == null) || (root != ((IslandTouchController) NotchPageManager.requireEnvironment().target).views.emptySmallLayout)) {
            return false;
        }

        if(notification.getId() != NotchPageManager.lookupViewId(notification, "singleNotifMotionLayout") && notification.getId() != NotchPageManager.lookupViewId(notification, "layoutNotifMotionLayout")) {
            return false;
        }

        // Every session entry must be closed, tag this view, and belong to the current service and
        // scroller; an empty entry map passes.
        for(ScrollerSession tag : state.entries.values()) {
            if((tag.closed) && tag.tag == notification && tag.service == NotchPageManager.getAccessibilityService() && tag.scrollerRef.get() == scroller) {
                continue;
            }

            return false;
        }

        // Walking up to the root, any visible sibling with alpha above 0.01 covers the view;
        // leaving the ViewGroup chain before the root fails.
        while(notification != root) {
            if(!(notification.getParent() instanceof ViewGroup)) {
                return false;
            }

            ViewGroup parent = (ViewGroup)notification.getParent();
            int index = 0;
            while(index < parent.getChildCount()) {
                View child = parent.getChildAt(index);
                if(child != notification && child.getVisibility() == View.VISIBLE && child.getAlpha() > 0.01f) {
                    return false;
                }

                ++index;
            }

            notification = parent;
        }

        return true;
    }

    /**
     * Generation is bumped only when page-6 state is latched or current, invalidating queued
     * page-6 work before the latches are cleared.
     */
    public static void resetFocusState() {
        NotchFocusController.retireFocus();
        if((NotchFocusController.armed) || (NotchFocusController.page6Latched) || (NotchFocusController.revealLatched) || NotchFocusController.currentPage == 6) {
            NotchFocusController.generation = NotchFocusController.generation + 1;
        }

        NotchFocusController.armed = false;
        NotchFocusController.page6Latched = false;
        NotchFocusController.revealLatched = false;
        NotchFocusController.focusedLayout = null;
        NotchFocusController.stateRef = null;
        NotchFocusController.stateFunc = null;
        NotchFocusController.focusedNotification = null;
        if(NotchFocusController.currentPage == 6) {
            NotchFocusController.currentPage = -1;
        }
    }

    public static void cancelHide() {
        if(NotchFocusController.pendingHideTask == null) {
            return;
        }

        NotchFocusController.mainHandler.removeCallbacks(NotchFocusController.pendingHideTask);
        NotchFocusController.pendingHideTask = null;
    }

    /**
     * Also drops pendingTicket and marks the pending arrival inactive, so canAct no longer counts
     * it.
     */
    public static void releaseFocus() {
        NotchFocusController.clearTicketView();
        NotchFocusController.pendingTicket = null;
        if(NotchFocusController.pendingArrival != null) {
            NotchFocusController.pendingArrival.active = false;
        }
    }

    /**
     * Always resets revealingPage to -1, which lets ensureFocusVisible act again.
     */
    public static void cancelReveal() {
        if(NotchFocusController.pendingRevealTask != null) {
            NotchFocusController.mainHandler.removeCallbacks(NotchFocusController.pendingRevealTask);
        }

        NotchFocusController.pendingRevealTask = null;
        NotchFocusController.revealingPage = -1;
        NotchFocusController.revealPending = false;
    }

    public static void clearTicketView() {
        // Removes the listener from the scroller it was added to before the references are
        // dropped.
        if(NotchFocusController.ticketScroller != null && NotchFocusController.attachListener != null) {
            NotchFocusController.ticketScroller.removeOnAttachStateChangeListener(NotchFocusController.attachListener);
        }

        NotchFocusController.activeTicket = null;
        NotchFocusController.ticketScroller = null;
        NotchFocusController.attachListener = null;
        NotchFocusController.ticketRoot = null;
        NotchFocusController.ticketView = null;
    }

    /**
     * activeFocus is cleared first, so it is null even if a detach step throws; a dead observer is
     * skipped, and a RuntimeException there is logged and ignored.
     */
    public static void retireFocus() {
        NotificationFocusTracker activeFocus = NotchFocusController.activeFocus;
        NotchFocusController.activeFocus = null;
        if(activeFocus == null) {
            return;
        }

        activeFocus.cancelPendingTimeout();
        try {
            ViewTreeObserver observer = activeFocus.preDrawObserver;
            if(observer != null && (observer.isAlive())) {
                activeFocus.preDrawObserver.removeOnPreDrawListener(activeFocus);
            }
        }
        catch(RuntimeException e) {
            Log.w("CookNotificationFocus", "Retired pre-draw observer unavailable", e);
        }

        activeFocus.preDrawObserver = null;
        activeFocus.notchScroller.removeOnAttachStateChangeListener(activeFocus);
    }

    /**
     * Any RuntimeException from the environment lookup counts as no live service.
     */
    public static boolean hasLiveService(DynamicNotchScroller scroller) {
        if(scroller == null) {
            return false;
        }

        try {
            return ((IslandTouchController) NotchPageManager.requireEnvironment().target).environment.isNotchReady();
        }
        catch(RuntimeException ignored) {

        }
        return false;
    }

    public static void dispatchFlag(boolean flag) {
        runOnMain(new DeferredFlagAction(0, flag));
    }

    /**
     * Hides only the page currently selected: generation is bumped so its pending applies fail,
     * the hide timer is cancelled and a transition tagged with the new generation is posted.
     */
    public static void hidePage(int page) {
        if(NotchFocusController.currentPage != page) {
            return;
        }

        NotchFocusController.currentPage = -1;
        long nextGeneration = NotchFocusController.generation + 1;
        NotchFocusController.generation = nextGeneration;
        NotchFocusController.cancelHide();
        mainHandler.post(new FrameCallbackB(0, NotchPageManager.serviceEpoch, new TransitionAction(2, nextGeneration)));
    }

    /**
     * Queues a request for the next animation frame with captured generation, epoch and service;
     * applyPageNow drops it if any of these change first. A picked page of higher rank blocks it.
     */
    public static void postPage(int dynamicFunction, boolean userDragging) {
        if(!NotchFocusController.refreshServiceState()) {
            return;
        }

        if(dynamicFunction != 1) {
            NotchUtils.dismissIsland(null, null);
        }

        DynamicNotchScroller scroller = NotchPageManager.getCurrentScroller();
        if(!NotchFocusController.hasLiveService(scroller)) {
            return;
        }

        int page = NotchFocusController.pickPage(scroller);
        if(page > 0 && NotchFocusController.pageRank(page) > NotchFocusController.pageRank(dynamicFunction)) {
            return;
        }

        NotchFocusController.cancelReveal();
        NotchFocusController.generation = NotchFocusController.generation + 1;
        scroller.postOnAnimation(new DynamicNotchScrollTask(scroller, dynamicFunction, userDragging, NotchFocusController.generation, NotchFocusController.epoch, NotchFocusController.service, 0));
    }

    /**
     * Priority: 17, then 13, then 11, then 7 and 4, each only if flagged and visible. When page 6
     * is held, 17 and 11 give way to 6, but 13 still wins. Example: slot17 set, page 17 visible
     * and page 6 held returns 6.
     */
    public static int pickPage(DynamicNotchScroller scroller) {
        boolean notifPageHeld = (NotchFocusController.armed) && NotchFocusController.ticketEpoch == NotchFocusController.epoch && (NotchFocusController.isStateCurrent()) && NotchFocusController.findVisiblePage(scroller, 6) != null;
        if(NotchFocusController.slot17Flag && NotchFocusController.findVisiblePage(scroller, 17) != null) {
            if(!notifPageHeld) {
                return 17;
            }
        }
        else {
            if(NotchFocusController.slot13Flag && NotchFocusController.findVisiblePage(scroller, 13) != null) {
                return 13;
            }

            if(NotchFocusController.slot11Flag && NotchFocusController.findVisiblePage(scroller, 11) != null) {
                if(!notifPageHeld) {
                    return 11;
                }
            }
            else if(!notifPageHeld) {
                // Page 7 wins when notifications are active, or when it is current with its hide
                // timer pending.
                if(((NotchFocusController.notifActive) || (NotchFocusController.currentPage == 7) && (NotchFocusController.pendingHideTask != null)) && (NotchFocusController.findVisiblePage(scroller, 7) != null)) {
                    return 7;
                }

                if(NotchFocusController.slot4Flag && NotchFocusController.findVisiblePage(scroller, 4) != null) {
                    return 4;
                }

                return -1;
            }
        }

        return 6;
    }

    /**
     * True when a page is selected, a ticket is valid, or an active pending arrival is valid, and
     * service and scroller are both still the current ones.
     */
    public static boolean canAct(DynamicNotchScroller scroller) {
        return ((NotchFocusController.currentPage > 0) || (NotchFocusController.isTicketValid(scroller)) || (NotchFocusController.isPendingValid(NotchFocusController.pendingArrival) && (NotchFocusController.pendingArrival.active)))
                && NotchFocusController.service == NotchPageManager.getAccessibilityService()
                && scroller == NotchPageManager.getCurrentScroller();
    }

    public static boolean isTicketValid(DynamicNotchScroller scroller) {
        boolean valid = true;
        if(scroller == null || scroller != NotchPageManager.getCurrentScroller() || !NotchSessionState.INSTANCE.matchesSession(NotchFocusController.activeTicket, scroller, NotchFocusController.epoch)) {
            valid = false;
        }

        return valid;
    }

    public static int dynamicFunctionOf(FlexibleRelativeLayout flexibleRelativeLayout) {
        return flexibleRelativeLayout == null || flexibleRelativeLayout.getTheDynamicFunction() == null ? -1 : flexibleRelativeLayout.getTheDynamicFunction().code;
    }

    /**
     * Before the user unlocks, the device-protected storage context is used, as
     * credential-protected storage is not yet readable; a null context throws.
     */
    public static boolean isNotifEnabled() {
        DynamicNotchScroller scroller = NotchPageManager.getCurrentScroller();
        if(scroller != null) {
            Context context = scroller.getContext();
            if(context == null) {
                throw new IllegalArgumentException("context is required");
            }

            UserManager userManager = context.getSystemService(UserManager.class);
            if(userManager == null || !userManager.isUserUnlocked()) {
                context = context.createDeviceProtectedStorageContext();
            }

            SharedPreferences preferences = context.getSharedPreferences("mySmartPreference", 4);
            context.getSharedPreferences("time_pref_key", 0);
            context.getSharedPreferences("cook_privacy_indicator_preferences", 0);
            if(preferences.getBoolean("isNotifEnabled", false)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isStateCurrent() {
        // lockToken is compared before and after running stateFunc, so a change during the check
        // makes the result false.
        return NotchFocusController.stateRef == NotchFocusController.lockToken && NotchFocusController.safeCheck(NotchFocusController.stateFunc) && NotchFocusController.stateRef == NotchFocusController.lockToken;
    }

    /**
     * True only for a page-6 current page that, with the scroller and root, passes isTicketView
     * and exactly fills the scroller, while nothing scrolls, touches or animates in size.
     */
    public static boolean isFullscreenPage6() {
        DynamicNotchScroller scroller = NotchPageManager.getCurrentScroller();
        if(NotchFocusController.hasLiveService(scroller) && (NotchPageManager.canUpdatePages(scroller)) && !scroller.isScrollAnimating && !scroller.isTouching && !SizeAnimator.hasActiveAnimation()) {
            View currentPageView = scroller.getCurrentPageView();
            return NotchFocusController.dynamicFunctionOf(scroller.getCurrentPageView()) == 6 && NotchFocusController.isTicketView(scroller) && NotchFocusController.isTicketView(currentPageView) && NotchFocusController.isTicketView(scroller.getRootView()) && currentPageView.getWidth() == scroller.getWidth() && currentPageView.getHeight() == scroller.getHeight();
        }

        return false;
    }

    /**
     * Posted actions are wrapped with the service epoch current at posting time.
     */
    public static void runOnMain(Runnable action) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
            return;
        }

        mainHandler.post(new FrameCallbackB(0, NotchPageManager.serviceEpoch, action));
    }

    /**
     * Hiding always reports true and only changes state when page 24 is current. Showing posts
     * page 24 unless the pick is 6 or ranks above 24: a pick of 7 (rank 3) posts, a pick of 13
     * returns false.
     */
    public static boolean requestHide(boolean visible) {
        if(!NotchFocusController.refreshServiceState()) {
            return false;
        }

        if(!visible) {
            NotchFocusController.hidePage(24);
            return true;
        }
        else {
            DynamicNotchScroller scroller = NotchPageManager.getCurrentScroller();
            if(!NotchFocusController.hasLiveService(scroller)) {
                return false;
            }

            FlexibleRelativeLayout layout = NotchFocusController.findVisiblePage(scroller, 24);
            if(layout == null) {
                return false;
            }

            int page = NotchFocusController.pickPage(scroller);
            if(page != 6 && (page <= 0 || NotchFocusController.pageRank(page) <= NotchFocusController.pageRank(24))) {
                NotchFocusController.releaseFocus();
                NotchFocusController.postPage(24, false);
                return true;
            }
        }

        return false;
    }
}
