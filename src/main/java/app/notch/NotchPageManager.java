/*
 * Keeps the notch's page-selection state for the current scroller in one static NotchState2, and
 * decides when and where that scroller may move between its pages. getOrCreateState ties that
 * state to the installed accessibility service and to the scroller that getCurrentScroller
 * reports. It rebuilds or partly resets the state when either changes, and returns null off the
 * main thread. setTargetPage, refreshPageOrder and selectPageForState choose a target page id and
 * record each change in generation counters; tryScrollToPage and applyRequest then move the
 * scroller to that page. Registered entries and builds started by startBuild hold these moves
 * back, together with the idle checks, and resetState clears everything when the environment goes
 * away.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract only as a holder of static members: every field and method here is static, and the
 * class is never instantiated through them.
 */
public abstract class NotchPageManager {

    /**
     * The single page state. getOrCreateState replaces it when the service changes, and resetState
     * sets it to null. unregisterEntry and canAdvance read it directly, so they never create or
     * reset it.
     */
    public static NotchState2 state;
    public static long lastTimestamp;
    /**
     * Each reader copies this into a local once, so a concurrent resetState that nulls it cannot
     * slip in between the null check and the use.
     */
    public static volatile ResidentInputHandler environment;
    /**
     * getAccessibilityService returns the environment's service only when it is this very
     * instance.
     */
    public static volatile AccessibilityService accessibilityService;
    /**
     * Bumped by resetState. shouldSkipUpdate rejects a pending transition whose captured epoch
     * differs, so transitions captured before a reset go stale.
     */
    public static volatile long serviceEpoch;
    /**
     * Used by startBuild to run build steps on the main thread when it is called from another
     * thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True only when a state exists, which needs the main thread, the current scroller and a
     * service, and when that state is ready, unlocked, and neither scrolling nor gesturing. Unlike
     * isIdleForUpdate, it ignores settling, overlays and call pages.
     */
    public static boolean isStable(DynamicNotchScroller view) {
        NotchState2 current = getOrCreateState(view);
        return current != null
                && current.ready
                && current.lockCount == 0
                && !current.scrolling
                && !current.gesturing;
    }

    public static boolean isIdleForUpdate(NotchState2 current, DynamicNotchScroller view) {
        if (current == null) {
            return false;
        }

        // requireEnvironment throws IllegalStateException when no environment or service is
        // installed, so this method can throw rather than return false.
        ResidentInputHandler resident = requireEnvironment();
        NativeWindowOwner owner = ((IslandTouchController) resident.target).environment;
        if (!owner.isNotchReady()) {
            return false;
        }
        ArrayList<FlexibleRelativeLayout> list = getVisiblePages(view);
        int size = list.size();
        int index = 0;
        // Scans every visible page for a call page first, and only runs the final state checks
        // after the scan finishes; an empty page list goes straight to those checks.
        while (true) {
            if (index >= size) {
                return current.ready
                        && current.lockCount == 0
                        && !current.scrolling
                        && !current.gesturing
                        && !current.settling
                        && !isDeviceBusy()
                        && !isCallPage(view.getCurrentPageView())
                        && !IslandOverlayController.overlayAttached
                        && !IslandOverlayController.isOverlayActive()
                        && !IslandSuppressor.suppressed
                        && !NotchViewRegistry.isAttached(view)
                        && view.isAttachedToWindow();
            }
            if (isCallPage(list.get(index))) {
                return false;
            }
            index++;
        }
    }

    /**
     * current must not be null. isDeviceBusy and isOverlayShown both go through requireEnvironment
     * and throw when the environment is gone.
     */
    public static boolean hasPendingWork(NotchState2 current) {
        return !current.entries.isEmpty()
                || isDeviceBusy()
                || isOverlayShown();
    }

    public static boolean canUpdatePages(DynamicNotchScroller view) {
        NotchState2 current = getOrCreateState(view);
        // isIdleForUpdate returns false for a null state before hasPendingWork runs, so
        // hasPendingWork never receives null from here.
        return isIdleForUpdate(current, view)
                && !hasPendingWork(current);
    }

    public static void setTargetPage(NotchState2 current, int pageId, boolean bump, boolean syncImmediately) {
        // While pinned, only a syncImmediately call can move the pin. A non-sync call for any page
        // other than the pinned one is ignored completely, so the pinned page keeps priority.
        if (current.pinned) {
            if (syncImmediately) {
                current.pinnedPageId = pageId;
            } else if (pageId != current.pinnedPageId) {
                return;
            }
        }
        // A new page id, or the first target, advances targetGeneration and clears
        // failedGeneration, which lets tryScrollToPage retry even after a failed scroll. Example:
        // target 5 with hasTarget set and a call with 5 and bump false changes nothing here.
        if (current.targetPageId != pageId || !current.hasTarget) {
            current.targetPageId = pageId;
            current.hasTarget = true;
            current.targetGeneration++;
            current.failedGeneration = -1L;
        }
        // bump also advances commitGeneration, which makes getValidTransition drop any existing
        // tracker. Example: from commitGeneration 2 and targetGeneration 7, a bump gives 3 and 8
        // (9 if the id also changed above). autoSelect is switched off, so refreshPageOrder stops
        // choosing pages.
        if (bump) {
            current.commitGeneration++;
            current.targetGeneration++;
            current.failedGeneration = -1L;
            current.lastPageId = pageId;
            current.tracker = null;
            current.autoSelect = false;
        }
        // Hands the new page id to NotchFocusController on the main thread right away, instead of
        // waiting for a later scroll.
        if (syncImmediately) {
            NotchFocusController.runOnMain(new ValueEvent(pageId, 0));
        }
    }

    // True for a missing scroller or one that holds visible pages, as its callers read it.
    public static boolean hasNoVisiblePages(DynamicNotchScroller view) {
        return view == null || !getVisiblePages(view).isEmpty();
    }

    public static void refreshPageOrder(NotchState2 current, DynamicNotchScroller view) {
        // Auto-selection runs only while autoSelect is set, a target exists, the state is ready
        // and not pinned, and nothing is locked, scrolling, gesturing or settling.
        if (current.autoSelect && current.hasTarget && current.ready && !current.pinned) {
            if (current.lockCount == 0 && !current.scrolling && !current.gesturing && !current.settling) {
                ArrayList<FlexibleRelativeLayout> list = getVisiblePages(view);
                // Page types in visible order. Their toString is compared with lastFingerprint, so
                // an unchanged set of pages in the same order is acted on only once.
                ArrayList<IslandType> fingerprint = new ArrayList<>();
                int size = list.size();
                int pageIndex = 0;
                while (pageIndex < size) {
                    fingerprint.add(list.get(pageIndex).getTheDynamicFunction());
                    pageIndex++;
                }

                // Pick the highest-ranked page; any unranked page cancels the selection.
                int selectedIndex = -1;
                int maxRank = 0;
                int index = 0;
                while (index < fingerprint.size()) {
                    IslandType type = fingerprint.get(index);
                    int rank;
                    if (type == null) {
                        rank = 0;
                    } else {
                        // Ordinals 1, 2, 22 and 23 map to ranks 3, 4, 2 and 1. Example: pages with
                        // ordinals [22, 2, 1] rank 2, 4, 3, and index 1 is selected. Only a
                        // strictly greater rank replaces the choice, so on a tie the earliest page
                        // wins.
                        switch (type.ordinal()) {
                            case 1: {
                                rank = 3;
                                break;
                            }
                            case 2: {
                                rank = 4;
                                break;
                            }
                            case 22: {
                                rank = 2;
                                break;
                            }
                            case 23: {
                                rank = 1;
                                break;
                            }
                            default: {
                                rank = 0;
                                break;
                            }
                        }
                    }
                    // Returns before lastFingerprint is updated, so the same pages are examined
                    // again on the next call.
                    if (rank == 0) {
                        return;
                    }
                    if (rank > maxRank) {
                        maxRank = rank;
                        selectedIndex = index;
                    }
                    index++;
                }

                String nextFingerprint = fingerprint.toString();
                // Since every page that reaches the end of the loop has rank 1 or more, the first
                // page always sets selectedIndex; a negative index here therefore means the
                // visible list was empty.
                if (selectedIndex < 0 || nextFingerprint.equals(current.lastFingerprint)) {
                    return;
                }

                boolean enforced;
                try {
                    // Before the user unlocks the device, credential-protected storage is
                    // unavailable, so preferences are then read from device-protected storage.
                    // That also happens when UserManager is absent.
                    Context context = view.getContext();
                    if (context == null) {
                        throw new IllegalArgumentException("context is required");
                    }
                    UserManager userManager = context.getSystemService(UserManager.class);
                    if (userManager == null || !userManager.isUserUnlocked()) {
                        context = context.createDeviceProtectedStorageContext();
                    }
                    context.getSharedPreferences(
                            "mySmartPreference",
                            4
                    );
                    SharedPreferences timePreferences = context.getSharedPreferences(
                            "time_pref_key",
                            0
                    );
                    context.getSharedPreferences(
                            "cook_privacy_indicator_preferences",
                            0
                    );
                    // Any RuntimeException, including the missing-context one thrown above, counts
                    // as not enforced, and the method then returns without change.
                    enforced = CookUtils.isTripleIslandActive(timePreferences);
                } catch (RuntimeException exception) {
                    enforced = false;
                }
                // Nothing changes unless the setting is enforced and no focus ticket is valid.
                // lastFingerprint stays as it was, so the same order is reconsidered on a later
                // call.
                if (!enforced || NotchFocusController.isTicketValid(view)) {
                    return;
                }

                // The fingerprint is recorded only once a page is actually chosen.
                current.lastFingerprint = nextFingerprint;
                FlexibleRelativeLayout page = list.get(selectedIndex);
                int pageId = getPageId(page);
                // Unlike setTargetPage, this path leaves commitGeneration alone. Any tracker
                // therefore survives only if its pageId still equals the new target, because
                // getValidTransition compares the two.
                if (current.targetPageId != pageId) {
                    current.targetPageId = pageId;
                    current.targetGeneration++;
                    current.failedGeneration = -1L;
                }
                current.lastPageId = pageId;
                current.dismissedIds.remove(pageId);
                updateVisibleIndexes(current, list);
                // A new tracker is attached only when the scroller is not already showing the
                // chosen page.
                if (view.getCurrentPageView() != page) {
                    attachTransition(current, view);
                }
            }
        }
    }

    /**
     * Matches on the type's enum name containing "Call", case-sensitively, so every type whose
     * name holds that substring counts.
     */
    public static boolean isCallPage(FlexibleRelativeLayout page) {
        return page != null
                && page.getTheDynamicFunction() != null
                && page.getTheDynamicFunction().name().contains("Call");
    }

    /**
     * Returns -1 when blocked or when the scroll fails, 0 when the page is already shown, and 1
     * after a successful scroll.
     */
    public static int tryScrollToPage(NotchState2 current, DynamicNotchScroller view) {
        // Guards against re-entry: a scroll callback that calls back in while the flag below is
        // set gets -1.
        if (current.scrolling) {
            return -1;
        }
        if (current.lockCount != 0 && !current.lockOverride) {
            return -1;
        }
        // The scroller already has its own scroll pending, so starting another would compete with
        // it.
        if (view.pendingTargetPosition != -1 || view.pendingCallback != null) {
            return -1;
        }

        FlexibleRelativeLayout page = selectPageForState(current, view);
        if (page == null) {
            return -1;
        }
        if (view.getCurrentPageView() == page) {
            current.lastPageId = getPageId(page);
            return 0;
        }
        // The last attempt for this same target generation failed, so it is not retried until
        // setTargetPage, applyRequest or refreshPageOrder advances targetGeneration.
        if (current.failedGeneration == current.targetGeneration) {
            return -1;
        }

        // The finally block clears this flag on every exit, including the early returns and any
        // exception.
        current.scrolling = true;
        try {
            getPageId(page);
            // Scrolls without animation. The check that follows confirms the scroller really
            // landed on the page before the attempt counts as a success.
            if (!view.scrollToPosition(page.getThePosition(), false)) {
                current.failedGeneration = current.targetGeneration;
                return -1;
            }
            if (view.getCurrentPageView() != page) {
                current.failedGeneration = current.targetGeneration;
                return -1;
            }
            current.lastPageId = getPageId(page);
            return 1;
        } finally {
            current.scrolling = false;
            // Runs after every attempt, successful or not, so a valid focus ticket always leads to
            // the overlay being cleared.
            if (NotchFocusController.isTicketValid(view)) {
                NotchFocusController.dispatchClearOverlay();
            }
        }
    }

    public static FlexibleRelativeLayout selectPageForState(NotchState2 current, DynamicNotchScroller view) {
        ArrayList<FlexibleRelativeLayout> list = getVisiblePages(view);
        // With no target yet, the page already on screen is adopted as the target, but only once
        // the state is ready and that page is among the visible pages.
        if (!current.hasTarget) {
            FlexibleRelativeLayout currentPage = view.getCurrentPageView();
            if (current.ready && list.contains(currentPage)) {
                setTargetPage(current, getPageId(currentPage), false, false);
                current.lastPageId = getPageId(currentPage);
                updateVisibleIndexes(current, list);
                return currentPage;
            }
            return null;
        }

        // A visible target page wins. Its id is cleared from dismissedIds, and the visible order
        // is saved for later fallbacks.
        FlexibleRelativeLayout page = findPageById(list, current.targetPageId);
        if (page != null) {
            current.dismissedIds.remove(current.targetPageId);
            updateVisibleIndexes(current, list);
            return page;
        }
        if (!current.ready) {
            return null;
        }
        if (current.lockCount != 0 && !current.lockOverride) {
            return null;
        }
        // A non-negative target that has not been dismissed is treated as temporarily absent, so
        // null keeps waiting for it rather than moving elsewhere.
        if (!current.dismissedIds.contains(current.targetPageId) && current.targetPageId >= 0) {
            return null;
        }

        // Fall back to the last page, then to the next page after the target in the previous order.
        FlexibleRelativeLayout last = findPageById(list, current.lastPageId);
        // Example: visibleIds [3, 7, 9] with target 7 gives cursor 1. If the list holds 3 and 9
        // but not lastPageId, attempt 1 reads index 2 and picks 9. A target missing from
        // visibleIds gives cursor -1, so the walk starts at index 0. An empty cycle skips the loop
        // and falls back to list.get(0).
        if (last == null && !list.isEmpty()) {
            ArrayList<Integer> cycle = current.visibleIds;
            int cursor = cycle.indexOf(current.targetPageId);
            int attempts = 1;
            while (attempts <= cycle.size()) {
                Integer id = cycle.get((Math.max(-1, cursor) + attempts) % cycle.size());
                FlexibleRelativeLayout candidate = findPageById(list, id);
                if (candidate != null) {
                    last = candidate;
                    break;
                }
                attempts++;
            }
            if (last == null) {
                last = list.get(0);
            }
        }
        current.dismissedIds.remove(current.targetPageId);
        // With an empty list and no last page the target becomes -1. If the state is pinned to
        // another page, setTargetPage ignores this, and lastPageId then takes the unchanged
        // target.
        setTargetPage(
                current,
                last != null ? getPageId(last) : -1,
                false,
                false
        );
        updateVisibleIndexes(current, list);
        current.lastPageId = current.targetPageId;
        return last;
    }

    /**
     * Binds a quick content source to the content root, which carries the source as its tag.
     * Returns the bound root (null when no root is attached yet).
     */
    public static View bindContent(View root, Context context, QuickContentSource source) {
        if (root != null) {
            // The tag is replaced outright; a null source clears it.
            root.setTag(source);
        }
        return root;
    }

    /** Takes the island view off the scroller and out of the attached views. */
    public static void detachIsland(NotchState2 current, DynamicNotchScroller view) {
        // Removing from attachedViews happens even for a null island. The scroller removal is
        // limited to the island's actual parent, so a repeated call finds no parent and only
        // repeats the first step.
        View island = current.islandView;
        current.attachedViews.remove(island);
        if (island != null && island.getParent() == view) {
            view.removeView(island);
        }
    }

    /**
     * Replaces any previous tracker. getValidTransition later accepts the new one only while its
     * service, scroller, generation and page id equal the state's current values.
     */
    public static void attachTransition(NotchState2 current, DynamicNotchScroller view) {
        if (current == null
                || !current.hasTarget
                || view == null) {
            return;
        }
        current.tracker = new NotchCounter(current, view);
    }

    public static ScrollerSession findValidEntry(
            NotchState2 current,
            DynamicNotchScroller view,
            Object source,
            long entryId
    ) {
        // Entries are keyed by identity, because registerEntry fills an IdentityHashMap. An equal
        // but different source object therefore finds nothing.
        ScrollerSession entry = current == null ? null : current.entries.get(source);
        // A serial mismatch means the source has been registered again since this id was issued,
        // so the old id is rejected.
        if (entry != null
                && entry.serial == entryId
                && entry.service == current.service
                && entry.scrollerRef.get() == view) {
            return entry;
        }
        return null;
    }

    public static NotchCounter getValidTransition(
            NotchState2 current,
            DynamicNotchScroller view
    ) {
        NotchCounter transition = current.tracker;
        if (transition == null) {
            return null;
        }
        if (transition.service == current.service
                && transition.scrollerRef.get() == view
                && transition.generation == current.commitGeneration
                && transition.pageId == current.targetPageId) {
            return transition;
        }
        // A stale tracker is cleared as a side effect, so later callers see null without repeating
        // these checks.
        current.tracker = null;
        return null;
    }

    public static boolean shouldSkipUpdate(DynamicNotchScroller view, FlexibleRelativeLayout page) {
        NotchState2 current = getOrCreateState(view);
        // A true result means skip. Any registered entry, or no state at all, forces a skip.
        if (current == null || !current.entries.isEmpty()) {
            return true;
        }
        // When the focus controller cannot act, the result is false (do not skip), and the page is
        // never examined.
        if (!NotchFocusController.canAct(view)) {
            return false;
        }
        if (page == null || page.getTheDynamicFunction() == null) {
            return true;
        }

        int pageId = page.getTheDynamicFunction().code;
        // The page type must be supported, and the focus controller must be revealing and showing
        // this very page, under the same service, the current scroller and an unchanged epoch.
        if (!SiriSettings.isSupportedType(pageId)
                || NotchFocusController.service != getAccessibilityService()
                || view != getCurrentScroller()
                || NotchFocusController.revealingPage != pageId
                || NotchFocusController.currentPage != pageId
                || NotchFocusController.revealEpoch != NotchFocusController.epoch) {
            return true;
        }

        // The pending transition must have been captured for this scroller, page, state, service
        // epoch and service. The page must also still be the one found by id and the one on
        // screen; any mismatch means skip.
        NotchScrollState2 exit = NotchFocusController.pendingTransition;
        return exit == null
                || exit.scrollerRef.get() != view
                || exit.pageRef.get() != page
                || exit.stateRef.get() != getOrCreateState(view)
                || exit.serviceEpoch != serviceEpoch
                || exit.serviceRef.get() != getAccessibilityService()
                || NotchFocusController.findVisiblePage(view, pageId) != page
                || view.getCurrentPageView() != page;
    }

    public static NotchScrollerState startBuild(
            DynamicNotchScroller host,
            Object service,
            NotchBinder task
    ) {
        Objects.requireNonNull(host, "host");
        Objects.requireNonNull(service, "captured service identity");
        Objects.requireNonNull(task, "build completion");
        // The caller must pass the service it captured, and that service must still be the one
        // installed, compared by identity.
        if (requireEnvironment().getAccessibilityService() != service) {
            throw new IllegalArgumentException("Build service does not match the installed owner");
        }

        NotchScrollerState build = new NotchScrollerState(host, service);
        Runnable begin = new NotchUpdateRunnable(build, 0);
        // Step 0 begins the build: inline on the main thread, otherwise posted to it.
        if (isMainThread()) {
            begin.run();
        } else {
            mainHandler.post(begin);
        }

        try {
            // task.host must be a CompletableFuture; anything else throws ClassCastException,
            // which is handled by the catch below. The completion runs step 2 through
            // BuildCompletion, sharing the AtomicBoolean that cancelBuild sets through the
            // ActionRef.
            Runnable adapter = new NotchUpdateRunnable(build, 2);
            AtomicBoolean once = new AtomicBoolean();
            ((CompletableFuture) task.host).whenComplete(new BuildCompletion(once, adapter));
            ActionRef cancel = new ActionRef(once, 28);
            boolean flagged;
            // Holds the same lock as cancelBuild. If the build was already flagged, no callback is
            // stored and the flag is set here instead; otherwise cancelBuild will find the stored
            // callback. This way a cancel that races with registration is not lost.
            synchronized (build) {
                flagged = build.flagged;
                if (!flagged) {
                    build.callback = cancel;
                }
            }
            if (flagged) {
                once.set(true);
            }
        } catch (RuntimeException exception) {
            build.cancelled = true;
            mainHandler.post(new NotchUpdateRunnable(build, 1));
            throw exception;
        }
        return build;
    }

    /**
     * The scroller detached while its build ran: the build is cancelled and dropped from its page
     * state, as a scroller change does.
     */
    public static void handleDetached(NotchScrollerState build) {
        build.cancelled = true;
        cancelBuild(build);
        // getOrCreateState returns null off the main thread, or when this scroller is no longer
        // current; in that case only the build itself is cancelled.
        NotchState2 state = getOrCreateState(build.scroller);
        if (state != null && state.build == build) {
            state.build = null;
        }
    }

    public static void cancelBuild(NotchScrollerState build) {
        ActionRef cancellation;
        // The callback is swapped out under the lock, so only one caller receives it. A second
        // cancelBuild finds both the callback and the animator null and does nothing more.
        synchronized (build) {
            build.flagged = true;
            cancellation = build.callback;
            build.callback = null;
        }
        try {
            if (cancellation != null) {
                ((AtomicBoolean) cancellation.target).set(true);
            }
        } finally {
            // Runs even if setting the flag throws, so the attach-state listener is always removed
            // from the scroller.
            if (build.animator != null) {
                build.scroller.removeOnAttachStateChangeListener(build.animator);
                build.animator = null;
            }
        }
    }

    public static boolean applyRequest(
            DynamicNotchScroller view,
            NotchScrollState2 scroll
    ) {
        NotchState2 current = getOrCreateState(view);
        // The request must have been made for this very scroller.
        if (current == null || scroll == null || scroll.scrollerRef.get() != view) {
            return false;
        }

        FlexibleRelativeLayout target = scroll.hasPage
                ? findPageById(getVisiblePages(view), scroll.pageId)
                : null;
        // 0: nothing to scroll to, 1: page found, 2: requested page missing
        int action = ResourceUtils.toZeroBased(!scroll.hasPage
                ? 1
                : target != null ? 2 : 3);
        if (action == 0) {
            return true;
        }
        if (action == 2) {
            return false;
        }
        // Unlike tryScrollToPage, this scroll is animated and is not followed by a check that the
        // page actually arrived.
        if (view.getCurrentPageView() != target
                && !view.scrollToPosition(target.getThePosition(), true)) {
            return false;
        }

        // A negative targetPageId in the request falls back to its pageId. Advancing
        // targetGeneration and clearing failedGeneration lets tryScrollToPage retry a target that
        // previously failed.
        current.targetPageId = scroll.targetPageId >= 0 ? scroll.targetPageId : scroll.pageId;
        current.lastPageId = scroll.lastPageId;
        current.hasTarget = true;
        current.targetGeneration++;
        current.failedGeneration = -1L;
        updateVisibleIndexes(current, getVisiblePages(view));
        return true;
    }

    public static DynamicNotchScroller getCurrentScroller() {
        ResidentInputHandler resident = environment;
        // The scroller is the environment's IslandTouchController smallScroller; when no
        // environment is installed the result is null.
        return resident == null ? null : ((IslandTouchController) resident.target).views.smallScroller;
    }

    public static AccessibilityService getAccessibilityService() {
        ResidentInputHandler resident = environment;
        if (resident == null) {
            return null;
        }
        AccessibilityService service = resident.getAccessibilityService();
        // When the environment's service is not the same instance as accessibilityService, the
        // result is null, which makes getOrCreateState return null and requireEnvironment throw.
        return service == accessibilityService ? service : null;
    }

    /**
     * Recursive. A view needs visibility VISIBLE, alpha above 0.01 and a non-zero size. A
     * ViewGroup counts only if some descendant does, so a group with no children is treated as
     * invisible.
     */
    public static boolean hasVisibleContent(View root) {
        if (root == null
                || root.getVisibility() != View.VISIBLE
                || root.getAlpha() <= 0.01f
                || root.getWidth() <= 0
                || root.getHeight() <= 0) {
            return false;
        }
        if (!(root instanceof ViewGroup)) {
            return root.getWidth() > 0 && root.getHeight() > 0;
        }
        ViewGroup group = (ViewGroup) root;
        boolean visible = false;
        for (int index = 0; index < group.getChildCount(); index++) {
            if (hasVisibleContent(group.getChildAt(index))) {
                visible = true;
                break;
            }
        }
        return visible;
    }

    public static ResidentInputHandler requireEnvironment() {
        ResidentInputHandler resident = environment;
        if (resident == null || getAccessibilityService() == null) {
            throw new IllegalStateException("A current CookResidentEnvironment is required");
        }
        return resident;
    }

    public static void disposeState(NotchState2 current) {
        if (current == null) {
            return;
        }
        // The build is cleared from the state before it is cancelled, so nothing else can reach it
        // during cancellation.
        NotchScrollerState build = current.build;
        current.build = null;
        try {
            if (build != null) {
                build.cancelled = true;
                cancelBuild(build);
            }
        } finally {
            // Iterates over a copy, so map changes made while waiters finish cannot disturb the
            // loop. This cleanup runs even if cancelling the build throws.
            ArrayList<ScrollerSession> entries = new ArrayList<>(current.entries.values());
            for (int index = 0; index < entries.size(); index++) {
                PreDrawWaiter preDraw = entries.get(index).listener;
                if (preDraw != null) {
                    preDraw.finish(false);
                }
            }
            current.entries.clear();
            current.trackedKeys.clear();
            current.tracker = null;
            current.pendingAction = null;
        }
    }

    /**
     * Returns null off the main thread, for a scroller other than the current one, or when no
     * service is installed. Every caller must handle null.
     */
    public static NotchState2 getOrCreateState(DynamicNotchScroller view) {
        if (!isMainThread() || view == null) {
            return null;
        }
        DynamicNotchScroller current = getCurrentScroller();
        if (view != current) {
            return null;
        }
        AccessibilityService service = getAccessibilityService();
        if (service == null) {
            return null;
        }

        NotchState2 oldState = state;
        // A new service gets a fresh state. The old state is disposed only after the replacement
        // is stored, so `state` already points at the new one while disposal runs.
        if (oldState == null || oldState.service != service) {
            state = new NotchState2(service);
            disposeState(oldState);
        }
        // On a scroller change, readiness, locks, tracker and per-scroller flags are reset, and
        // autoSelect is turned back on. targetPageId, hasTarget, pinned, dismissedIds and
        // visibleIds are left as they were.
        if (state.scrollerRef.get() != view) {
            NotchScrollerState buildToCancel = state.build;
            if (buildToCancel != null) {
                buildToCancel.cancelled = true;
                cancelBuild(state.build);
                state.build = null;
            }

            state.scrollerRef = new WeakReference<>(view);
            state.ready = false;
            state.gesturing = false;
            state.settling = false;
            state.tracker = null;
            state.pendingIndex = -1;
            state.lockCount = 0;
            state.failedGeneration = -1L;
            state.pendingAction = null;
            state.autoSelect = true;
            state.lastFingerprint = null;

            // Drop entries that belong to a previous scroller.
            ArrayList<ScrollerSession> entries = new ArrayList<>(state.entries.values());
            for (int index = 0; index < entries.size(); index++) {
                ScrollerSession entry = entries.get(index);
                if (entry.scrollerRef.get() != view) {
                    state.entries.remove(entry.tag);
                    PreDrawWaiter preDraw = entry.listener;
                    if (preDraw != null) {
                        preDraw.finish(false);
                    }
                }
            }
        }
        return state;
    }

    public static long registerEntry(DynamicNotchScroller view, Object source) {
        NotchState2 current = getOrCreateState(view);
        // 0L signals that the entry was refused: no state, no source, or a scroller not attached
        // to a window.
        if (current == null || source == null || !view.isAttachedToWindow()) {
            return 0L;
        }

        // Registering an entry releases focus, dismisses the island and stops any tracked
        // transition or gesture, because pages stay frozen while entries exist (see
        // hasPendingWork).
        NotchFocusController.releaseFocus();
        NotchUtils.dismissIsland(view, null);
        current.tracker = null;
        current.gesturing = false;
        current.settling = false;
        current.pendingIndex = -1;
        IdentityHashMap<Object, ScrollerSession> entries = current.entries;
        ScrollerSession previous = entries.get(source);
        // A source registered again finishes its old waiter. The old serial no longer matches, so
        // findValidEntry and unregisterEntry ignore it.
        if (previous != null) {
            PreDrawWaiter preDraw = previous.listener;
            if (preDraw != null) {
                preDraw.finish(false);
            }
        }
        ScrollerSession entry = new ScrollerSession(current, view, source);
        entries.put(source, entry);
        return entry.serial;
    }

    public static void unregisterEntry(long entryId, Object source) {
        // Reads the static state directly, so there is no scroller or service check here; the
        // serial alone decides whether the caller still owns the entry.
        if (!isMainThread()
                || state == null
                || state.entries.get(source) == null) {
            return;
        }

        ScrollerSession entry = state.entries.get(source);
        if (entry.serial != entryId) {
            return;
        }
        state.entries.remove(source);
        PreDrawWaiter preDraw = entry.listener;
        if (preDraw != null) {
            preDraw.finish(false);
        }
        // When the last entry goes, a transition is attached unless a focus ticket is valid, and
        // the orientation generation is bumped.
        if (state.entries.isEmpty()) {
            if (!NotchFocusController.isTicketValid((DynamicNotchScroller) state.scrollerRef.get())) {
                attachTransition(state, (DynamicNotchScroller) state.scrollerRef.get());
            }
            // Throws IllegalStateException when the environment or service is gone, which stops
            // the method before bumpGeneration and the invalidate below.
            requireEnvironment();
            NotchOrientation.bumpGeneration();
        }
        invalidateView((DynamicNotchScroller) state.scrollerRef.get());
        if (NotchFocusController.isTicketValid((DynamicNotchScroller) state.scrollerRef.get())) {
            NotchFocusController.dispatchClearOverlay();
        }
    }

    public static void invalidateView(DynamicNotchScroller current) {
        if (current != null) {
            current.invalidate();
        }
    }

    public static boolean isMainThread() {
        // A thread without a Looper gets null from myLooper and so counts as not the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** NotchLayoutHelper's slots are read and written on the main thread only. */
    public static void prepareLayoutHelper() {
        // Only asserts the thread; nothing is prepared here.
        if (!isMainThread()) {
            throw new IllegalStateException("Notch layout helper requires the main thread");
        }
    }

    public static int getPageId(FlexibleRelativeLayout page) {
        // Gives -1 for a missing page or type. getVisiblePages keeps only ids above 0, so 0 and
        // negative ids never appear among visible pages.
        return page == null || page.getTheDynamicFunction() == null
                ? -1
                : page.getTheDynamicFunction().code;
    }

    public static int lookupViewId(View view, String name) {
        // getIdentifier returns 0 when no id resource with that name exists in the app's package.
        return view.getResources().getIdentifier(
                name,
                "id",
                view.getContext().getPackageName()
        );
    }

    /**
     * Linear scan that returns the first match. Every caller passes the result of getVisiblePages,
     * so an id of -1 or 0 never matches.
     */
    public static FlexibleRelativeLayout findPageById(ArrayList<FlexibleRelativeLayout> list, int id) {
        int index = 0;
        while (index < list.size()) {
            FlexibleRelativeLayout page = list.get(index);
            if (getPageId(page) == id) {
                return page;
            }
            index++;
        }
        return null;
    }

    public static void updateVisibleIndexes(NotchState2 current, ArrayList<FlexibleRelativeLayout> list) {
        // Rebuilt in list order. selectPageForState's fallback later walks it as the previous
        // order once pages have disappeared.
        current.visibleIds.clear();
        int size = list.size();
        int index = 0;
        while (index < size) {
            FlexibleRelativeLayout page = list.get(index);
            current.visibleIds.add(Integer.valueOf(getPageId(page)));
            index++;
        }
    }

    /**
     * Returns a page only when exactly one is visible; zero or several give null.
     */
    public static FlexibleRelativeLayout getSingleVisiblePage(DynamicNotchScroller view) {
        if (view == null) {
            return null;
        }
        ArrayList<FlexibleRelativeLayout> list = getVisiblePages(view);
        if (list.size() == 1) {
            return list.get(0);
        }
        return null;
    }

    public static boolean isDeviceBusy() {
        // Goes through requireEnvironment, so it throws when the environment is gone.
        return NotchState.shouldSuppress(
                ((IslandTouchController) requireEnvironment().target).environment.service
        );
    }

    public static boolean isOverlayShown() {
        View overlay = ((IslandTouchController) requireEnvironment().target).views.bigLayout;
        // The overlay must be shown on a visible window. When its params are
        // WindowManager.LayoutParams, their window alpha must also exceed 0.01, and at least one
        // visible descendant is required.
        if (overlay == null || !overlay.isShown() || overlay.getWindowVisibility() != View.VISIBLE) {
            return false;
        }
        ViewGroup.LayoutParams params = overlay.getLayoutParams();
        return (!(params instanceof WindowManager.LayoutParams)
                || ((WindowManager.LayoutParams) params).alpha > 0.01f)
                && hasVisibleContent(overlay);
    }

    public static boolean isIdle(DynamicNotchScroller view) {
        NotchState2 current = getOrCreateState(view);
        // True when no state exists, when any entry is registered, or when the focus controller
        // can act.
        return current == null
                || !current.entries.isEmpty()
                || NotchFocusController.canAct(view);
    }

    public static boolean canAdvance(View view) {
        // Reads the static state rather than calling getOrCreateState, so this check never creates
        // or resets state.
        NotchState2 current = state;
        if (!(view instanceof DynamicNotchScroller)
                || current == null
                || current.service != getAccessibilityService()
                || current.scrollerRef.get() != view
                || view != getCurrentScroller()
                || !view.isAttachedToWindow()
                || !current.hasTarget
                || current.targetPageId < 0
                || current.dismissedIds.contains(current.targetPageId)
                || current.ready) {
            // Requires a valid, undismissed target while the state is not yet ready.
            return false;
        }

        DynamicNotchScroller scroller = (DynamicNotchScroller) view;
        NotchScrollerState build = current.build;
        // A live, uncancelled build for the same scroller and service must exist. There must also
        // be no entries, no busy device, no overlay, and a shown page that differs from the
        // target.
        return build != null
                && build.scroller == scroller
                && build.lock == current.service
                && !build.cancelled
                && current.entries.isEmpty()
                && getPageId(scroller.getCurrentPageView()) != current.targetPageId
                && !isDeviceBusy()
                && !NotchPageManager.isOverlayShown();
    }

    public static int getDisplayedPageIndex(DynamicNotchScroller view) {
        NotchState2 current = getOrCreateState(view);
        if (current == null || !current.hasTarget) {
            return -1;
        }
        // Returns a page id rather than a position. The pinned id wins only when it is above 0;
        // otherwise the target id is returned.
        if (current.pinned && current.pinnedPageId > 0) {
            return current.pinnedPageId;
        }
        return current.targetPageId;
    }

    public static boolean isEntryCurrent(
            DynamicNotchScroller view,
            Object source,
            long entryId
    ) {
        NotchState2 current = getOrCreateState(view);
        ScrollerSession entry = findValidEntry(current, view, source, entryId);
        // True only when this is the single registered entry, it is dirty, its time equals the
        // current targetGeneration, and the scroller already shows the target page.
        return entry != null
                && current.entries.size() == 1
                && !isOverlayShown()
                && entry.dirty
                && entry.lastTime == current.targetGeneration
                && view.isAttachedToWindow()
                && !isDeviceBusy()
                && getPageId(view.getCurrentPageView()) == current.targetPageId;
    }

    public static boolean isNotchMotionLayout(View view) {
        if (!(view instanceof MotionLayout)) {
            return false;
        }
        // Each name is resolved through lookupViewId at call time; a name with no id resource
        // resolves to 0.
        String[] names = {
                "musicMotionLayout",
                "weatherMotionLayout",
                "expandMotionLayout",
                "singleNotifMotionLayout",
                "layoutNotifMotionLayout",
                "incomingSystemCallMotionLayout",
                "ongoingSystemCallMotionLayout",
                "incomingOtherCallMotionLayout",
                "ongoingOtherCallMotionLayout"
        };
        for (int index = 0; index < names.length; index++) {
            String name = names[index];
            if (view.getId() == lookupViewId(view, name)) {
                return true;
            }
        }
        return false;
    }

    public static void applyManualGeometry(boolean screensVisible, boolean releaseLayout) {
        // Acts only when the screens are hidden, releaseLayout is set, and the call is on the main
        // thread.
        if (screensVisible || !releaseLayout || !isMainThread()) {
            return;
        }

        DynamicNotchScroller view = getCurrentScroller();
        // canUpdatePages is false for a null or non-current scroller. hasNoVisiblePages is true
        // when pages are visible, so geometry is applied only to a scroller that currently has no
        // visible pages.
        if (!canUpdatePages(view) || hasNoVisiblePages(view)) {
            return;
        }
        IslandTouchController target = (IslandTouchController) requireEnvironment().target;
        if (view != target.views.smallScroller) {
            return;
        }

        NativeWindowOwner owner = target.environment;
        MyAccesibilityService service = owner.service;
        if (!target.context.isActiveService(service)
                || !owner.isResidentServiceInstalled()
                || !owner.hasAttachedWindows()
                || owner.hasPrivacyIndicator()
                || !owner.visibilityOwner.isAvailable()) {
            return;
        }
        NotchViews views = owner.views;
        // While the collapsed layout is visible above the 0.01 alpha threshold, its geometry is
        // left alone.
        if (views.realCollapsedLayout.getAlpha() > 0.01f) {
            return;
        }

        int defaultWidth = owner.configuration.width;
        int width = owner.preferences.getNotchWidth(defaultWidth);
        int height = owner.computeDensityHeight();
        int expandSize = owner.service.getResources()
                .getDimensionPixelSize(R.dimen._4sdp);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Manual geometry requires Main");
        }

        View content = views.realIcon;
        View background = views.realCollapsedLayout;
        View probe = views.emptyIcon;
        if (content == null || background == null || probe == null) {
            return;
        }
        // Any running SizeAnimator, or active ViewHelperCache entry, on the content or the probe
        // leaves the geometry untouched.
        if (SizeAnimator.findFor(content) != null
                || SizeAnimator.findFor(probe) != null
                || ViewHelperCache.isActive(content)
                || ViewHelperCache.isActive(probe)) {
            return;
        }

        // Prefer the measured size of the probe view over the computed defaults.
        if (probe.getWidth() > 0) {
            width = probe.getWidth();
        }
        if (probe.getHeight() > 0) {
            height = probe.getHeight();
        }

        ViewGroup.LayoutParams contentParams = content.getLayoutParams();
        ViewGroup.LayoutParams backgroundParams = background.getLayoutParams();
        if (contentParams == null
                || backgroundParams == null
                || width <= 0
                || height <= 0) {
            return;
        }

        // Layout params are written only on a real change, so an unchanged size triggers no new
        // layout request.
        boolean resized = contentParams.width != width
                || contentParams.height != height;
        if (resized) {
            contentParams.width = width;
            contentParams.height = height;
            content.setLayoutParams(contentParams);
        }
        // Lays the content out directly at its current left and top, so the new size applies
        // before the next layout pass.
        if (content.getWidth() != width
                || content.getHeight() != height) {
            content.layout(
                    content.getLeft(),
                    content.getTop(),
                    content.getLeft() + width,
                    content.getTop() + height
            );
        }

        // The background is larger by expandSize in both directions. Example: width 100, height 30
        // and expandSize 8 give a 108 by 38 background.
        int backgroundWidth = width + expandSize;
        if (backgroundParams.width != backgroundWidth
                || backgroundParams.height != height + expandSize) {
            backgroundParams.width = backgroundWidth;
            backgroundParams.height = height + expandSize;
            background.setLayoutParams(backgroundParams);
        }
    }

    public static FlexibleRelativeLayout getTargetPage(DynamicNotchScroller view) {
        NotchState2 current = getOrCreateState(view);
        // Null until the first setTargetPage call with bump, because only that advances
        // commitGeneration from 0.
        return current == null || current.commitGeneration == 0
                ? null
                : findPageById(getVisiblePages(view), current.targetPageId);
    }

    // Visible pages attached to the scroller that carry a valid page id.
    public static ArrayList<FlexibleRelativeLayout> getVisiblePages(DynamicNotchScroller view) {
        ArrayList<FlexibleRelativeLayout> pages = new ArrayList<>();
        // Copies the scroller's list before filtering. A page is kept only if this scroller is its
        // parent, it is VISIBLE, and its id is above 0.
        ArrayList<View> candidates = new ArrayList<>(view.visiblePages);
        int index = 0;
        while (index < candidates.size()) {
            View candidate = candidates.get(index);
            if (candidate instanceof FlexibleRelativeLayout) {
                FlexibleRelativeLayout page = (FlexibleRelativeLayout) candidate;
                if (page.getParent() == view
                        && page.getVisibility() == View.VISIBLE
                        && getPageId(page) > 0) {
                    pages.add(page);
                }
            }
            index++;
        }
        return pages;
    }

    public static void resetState() {
        NotchState2 oldState = state;
        // The state, environment and service are cleared first, so getAccessibilityService and
        // getOrCreateState return null from here on.
        state = null;
        environment = null;
        accessibilityService = null;
        // Bumping serviceEpoch together with the focus generation and epoch makes transitions and
        // reveals captured earlier fail their comparisons.
        serviceEpoch++;
        NotchFocusController.host = null;
        NotchFocusController.session = null;
        NotchFocusController.pendingArrival = null;
        NotchFocusController.pendingTicket = null;
        NotchFocusController.clearTicketView();
        NotchSessionState.INSTANCE.reset();
        NotchFocusController.focusedNotification = null;
        NotchUtils.dismissIsland(null, null);
        NotchFocusController.retireFocus();
        NotchFocusController.focusedLayout = null;
        NotchFocusController.lastRecord.clear();
        NotchFocusController.lastNotification.clear();
        // New token objects make identity comparisons against the old tokens fail.
        NotchFocusController.lockToken = new Object();
        NotchFocusController.stateRef = null;
        NotchFocusController.stateFunc = null;
        NotchFocusController.service = null;
        NotchFocusController.generation++;
        NotchFocusController.epoch++;
        NotchFocusController.currentPage = -1;
        NotchFocusController.cancelHide();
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
        NotchFocusController.ticketStamp = 0L;
        NotchFocusController.suppressedKeys.clear();
        NotchFocusController.armed = false;
        NotchFocusController.revealLatched = false;
        NotchFocusController.page6Latched = false;
        NotchFocusController.spareCounter = 0L;
        NotchFocusController.pendingPage = -1;
        NotchFocusController.ticketFlagT = false;
        NotchFocusController.cancelReveal();
        // The old state is disposed last, after `state` is already null, so getOrCreateState
        // cannot hand it out during cleanup.
        disposeState(oldState);
    }

}
