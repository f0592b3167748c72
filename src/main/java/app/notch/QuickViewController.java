/*
 * Drives the notch's quick panel on the main thread. The panel has a small page in the QUICK small
 * slot and an expanded layout inflated once into the expanded container and bound to the QUICK
 * expanded slot. bindContent attaches the content owner once, and open refuses to run without it.
 * open and collapse each replace the active IslandPresentation with a new page from the
 * corner-radius controller and run an ExpandTask on it. refresh, hide and refreshLockState show or
 * hide the small page from preferences and keyguard state. checkOwner guards most entry points and
 * throws off the main thread or once the owner is gone.
 */
package app.notch;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import java.util.Objects;

public final class QuickViewController implements AutoCloseable {
    /**
     * Main-looper handler. close removes all of its callbacks and messages at once.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final NativeWindowOwner host;
    public final NativeScene owner;
    public final SharedPreferences lockPrefs;
    public final SharedPreferences appPrefs;
    public final CornerRadiusController group;
    /**
     * hide and close clear this tracker. refreshLockState fills it with the service, the last open
     * time and active set to true after it hides the small page on the lock screen.
     */
    public final AccessibilityWindowState hideTracker = new AccessibilityWindowState();
    /**
     * One listener instance serves both preference stores. It is registered in the constructor and
     * unregistered in close.
     */
    public final PreferenceChangeListener prefListener = new PreferenceChangeListener(this, 21);
    public RelativeLayout quickLayout;
    public RelativeLayout expandLayout;
    public MotionLayout motionLayout;
    public DragTouchListener quickPanel;
    public final IslandAnimationController gate;
    public int lastSize = -1;
    /**
     * Holds the presentation from the latest open or collapse, and cancelPending nulls and cancels
     * it. canShow treats any non-null handle without a reported failure as a blocker; collapse and
     * setExpanded also require liveSource.
     */
    public IslandPresentation activeHandle;
    public boolean enabled;
    /**
     * Goes up by one on every cancelPending call.
     */
    public long pendingCount;
    /**
     * Set once by close. After that isOwnerAlive is false and checkOwner throws.
     */
    public boolean released;
    public long openedAt;
    public long collapsedAt;
    public long lastOpenTime;
    public int lastState;
    /**
     * Set only after a successful attach in bindContent and cleared in close. open throws while it
     * is null.
     */
    public QuickContentController content;

    /**
     * Must run on the main thread. The animation controller comes from the parent's session. The
     * listener ends up on both preference stores, and only close removes it.
     */
    public QuickViewController(NativeScene parent, NativeWindowOwner notch) {
        QuickViewController.ensureMainThread();
        this.host = notch;
        this.owner = Objects.requireNonNull(parent);
        this.gate = parent.session.getAnimationController();
        this.group = new CornerRadiusController(notch, parent, this.gate, this.handler, Defaults.QUICK, new ResidentInputHandler(this, 21));
        this.lockPrefs = (SharedPreferences) parent.prefs.primary;
        this.appPrefs = (SharedPreferences) parent.prefs.secondary;
        this.appPrefs.registerOnSharedPreferenceChangeListener(this.prefListener);
        this.lockPrefs.registerOnSharedPreferenceChangeListener(this.prefListener);
    }

    /**
     * Looks up a view by its resource-name id in the app's own package. An unknown name gives id 0
     * and therefore a null view, and isInstance(null) is false. So a missing view and a view of
     * the wrong type both throw IllegalStateException; this method never returns null.
     */
    public static View findViewByName(View root, String name, Class type) {
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        Object view = id == 0 ? null : root.findViewById(id);
        if (!type.isInstance(view)) {
            throw new IllegalStateException("Missing original Quick View ".concat(name));
        }
        return (View) type.cast(view);
    }

    /**
     * Compares loopers, so any other thread throws, including one with no looper, where myLooper
     * is null.
     */
    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Quick requires Main");
        }
    }

    public final boolean isAvailable() {
        // True only when every condition holds: owner alive, enabled, keyguard unlocked, island
        // on, mode allowed, key_show_control_panel true (default false), and the small QUICK slot
        // recorded as VISIBLE.
        return this.isOwnerAlive() && this.enabled && !this.owner.isKeyguardLocked() && this.owner.prefs.isIslandEnabled() && this.host.isModeAllowed(false) && this.appPrefs.getBoolean("key_show_control_panel", false) && this.host.visibilityOwner.smallSlot(NotchLayoutType.QUICK).visibility == View.VISIBLE;
    }

    /**
     * Returns true at the first check that hits and false only when none does. inputBusy adds
     * three more checks: NotchOrientation.isBusy, and a SizeAnimator found for either the real or
     * the empty icon.
     */
    public final boolean canShow(boolean inputBusy) {
        NativeWindowOwner notch = this.host;
        NativeScene owner = this.owner;
        if (owner.restricted || owner.lockGate.isFeatureActive(false)) {
            return true;
        }
        IslandPresentation handle = this.activeHandle;
        // A handle blocks here even without liveSource, as long as it has not reported a failure.
        if (handle != null && !handle.failureReported) {
            return true;
        }
        if (notch.notchState < 0) {
            return true;
        }
        if (notch.featureController.shortcutOwner.paused || IslandOverlayController.overlayAttached) {
            return true;
        }
        if (IslandOverlayController.isOverlayActive() || notch.hasPrivacyIndicator() || notch.isRingerVisible() || IslandSuppressor.suppressed) {
            return true;
        }
        DynamicNotchScroller scroller = notch.views.smallScroller;
        // getQuickLayout throws if the small QUICK slot has no view, so this point needs that slot
        // bound.
        FlexibleRelativeLayout view = this.getQuickLayout();
        Handler pageHandler = NotchPageManager.mainHandler;
        boolean refresh = view.getTheDynamicFunction() == IslandType.Quick;
        // When the small quick page's dynamic function is anything other than IslandType.Quick,
        // the result is already true.
        if (!refresh) {
            return true;
        }
        boolean skip = NotchPageManager.shouldSkipUpdate(scroller, view);
        if (skip) {
            return true;
        }
        boolean cancel = NotchViewRegistry.isAttached(notch.views.smallScroller);
        if (cancel) {
            return true;
        }
        boolean reject = ViewHelperCache.isActive(notch.views.realIcon);
        if (reject) {
            return true;
        }
        boolean checkKeyguard = ViewHelperCache.isActive(notch.views.emptyIcon);
        if (checkKeyguard) {
            return true;
        }
        boolean isAppRunning = ViewHelperCache.isActive(notch.views.realCollapsedLayout);
        if (isAppRunning) {
            return true;
        }
        if (inputBusy) {
            cancel = NotchOrientation.isBusy();
            if (cancel) {
                return true;
            }
            Object tag = SizeAnimator.findFor(notch.views.realIcon);
            if (tag != null) {
                return true;
            }
            Object transform = SizeAnimator.findFor(notch.views.emptyIcon);
            if (transform != null) {
                return true;
            }
        }
        // Any other visible slot keeps the quick panel from showing.
        for (NotchLayoutType state : NotchLayoutType.values()) {
            if (state == NotchLayoutType.QUICK) continue;
            View slotView = notch.visibilityOwner.smallSlot(state).view;
            // A slot counts as showing if its recorded visibility is VISIBLE. Failing that, it
            // counts if its view exists, is shown and has alpha above 0.01, so a view faded to
            // 0.005 is ignored.
            if (notch.visibilityOwner.smallSlot(state).visibility != View.VISIBLE) {
                if (slotView == null || !slotView.isShown() || !(slotView.getAlpha() > 0.01f)) continue;
            }
            return true;
        }
        // Unlike the small-slot loop, this one does not skip QUICK, so the quick panel's own
        // visible expanded slot also gives true.
        for (LayoutType state : LayoutType.values()) {
            View slotView = notch.visibilityOwner.expandedSlot(state).view;
            if (notch.visibilityOwner.expandedSlot(state).visibility != View.VISIBLE) {
                if (slotView == null || !slotView.isShown() || !(slotView.getAlpha() > 0.01f)) continue;
            }
            return true;
        }
        // The last check: true if either rounded background is shown, otherwise false.
        return !notch.views.roundedNotifBack.isShown() && !notch.views.roundedMusicBack.isShown() ? false : true;
    }

    /**
     * Binds a content owner at most once. The expanded layout is inflated before attach and stays
     * inflated even if attach fails.
     */
    public final void bindContent(QuickContentController contentOwner) {
        this.checkOwner();
        if (this.content != null) {
            throw new IllegalStateException("Quick content already bound");
        }
        this.inflateLayout();
        try {
            contentOwner.attach(this.host.service, this.quickLayout);
            this.content = contentOwner;
        }
        catch (RuntimeException failure) {
            // On attach failure the owner is closed and content stays null, so bindContent may be
            // called again. A failure from close is attached as suppressed to the attach failure,
            // which is then rethrown.
            try {
                contentOwner.close();
            }
            catch (RuntimeException closeFailure) {
                failure.addSuppressed(closeFailure);
            }
            throw failure;
        }
    }

    /**
     * The field is cleared before cancel runs, so anything reached from handle.cancel() already
     * sees no active handle. A call with no handle still bumps pendingCount.
     */
    public final void cancelPending() {
        ++this.pendingCount;
        IslandPresentation handle = this.activeHandle;
        this.activeHandle = null;
        if (handle != null) {
            handle.cancel();
        }
    }

    @Override
    public final void close() {
        QuickViewController.ensureMainThread();
        // A second close returns here and does nothing.
        if (this.released) {
            return;
        }
        this.owner.logEvent("quick-close");
        this.hideTracker.reset();
        if (this.quickPanel != null) {
            this.quickPanel.close();
            this.quickPanel = null;
        }
        this.cancelPending();
        this.group.close();
        // released is set only after the drag panel, the pending handle and the group are shut
        // down. From here on isOwnerAlive is false.
        this.released = true;
        this.appPrefs.unregisterOnSharedPreferenceChangeListener(this.prefListener);
        this.lockPrefs.unregisterOnSharedPreferenceChangeListener(this.prefListener);
        this.handler.removeCallbacksAndMessages(null);
        // A content close failure is held until the views are torn down and only rethrown at the
        // end, so layout cleanup still happens.
        RuntimeException failure = null;
        if (this.content != null) {
            try {
                this.content.close();
            }
            catch (RuntimeException runtimeException) {
                failure = runtimeException;
            }
            finally {
                this.content = null;
            }
        }
        if (this.quickLayout != null) {
            QuickViewController.findViewByName(this.quickLayout, "viewexpandExtra", View.class).setOnClickListener(null);
            QuickViewController.findViewByName(this.quickLayout, "bgExpandedNotch", View.class).setOnClickListener(null);
            this.quickLayout.setVisibility(View.GONE);
            this.expandLayout.setVisibility(View.GONE);
            // The expanded slot is reset only if it still holds this layout, so a different view
            // bound there is left alone.
            if (this.host.visibilityOwner.expandedSlot(LayoutType.QUICK).view == this.quickLayout) {
                this.host.visibilityOwner.setExpandedVisibility(LayoutType.QUICK, 8);
                this.host.visibilityOwner.bindExpandedView(LayoutType.QUICK, null);
            }
            if (this.quickLayout.getParent() == this.host.views.expandedContainer) {
                this.host.views.expandedContainer.removeView((View)this.quickLayout);
            }
        }
        // The small slot is marked GONE (8) and its page hidden, whether or not the expanded
        // layout was ever inflated.
        this.host.visibilityOwner.setSmallVisibility(NotchLayoutType.QUICK, 8);
        this.getQuickLayout().setVisibility(View.GONE);
        // A released window owner is no longer the primary presentation: its windows go away.
        if (!this.host.released) {
            this.gate.hideIsland();
        }
        if (failure != null) {
            throw failure;
        }
    }

    /**
     * If the expanded QUICK slot is not VISIBLE, there is nothing to collapse. A still-live handle
     * is torn down through setExpanded(true), the callback gets (null, null) at once, and a
     * ResourceReleaser(0) is returned. Otherwise the previous handle is cancelled and a collapse
     * page from newPageFor(false) is run with ExpandTask kind 3 and returned.
     */
    public final Cancelable collapse(ResultCallback12 callback) {
        this.checkOwner();
        this.owner.logEvent("quick-collapse");
        if (this.host.visibilityOwner.expandedSlot(LayoutType.QUICK).visibility != View.VISIBLE) {
            if (this.activeHandle != null && this.activeHandle.liveSource && !this.activeHandle.failureReported) {
                this.setExpanded(true);
            }
            callback.onResult(null, null);
            return new ResourceReleaser(0);
        }
        this.cancelPending();
        IslandPresentation collapsedHandle = this.group.newPageFor(false, callback);
        this.activeHandle = collapsedHandle;
        // Uses the elapsedRealtime clock, which keeps counting through deep sleep.
        this.collapsedAt = SystemClock.elapsedRealtime();
        // The slot and the island are hidden before runSafely is called on the new page.
        this.host.visibilityOwner.setExpandedVisibility(LayoutType.QUICK, 8);
        this.gate.hideIsland();
        collapsedHandle.runSafely(new ExpandTask(this, collapsedHandle, 3));
        return collapsedHandle;
    }

    /**
     * Alive means not closed and the owner still reports this host's service as active. If either
     * fails, checkOwner throws.
     */
    public final boolean isOwnerAlive() {
        return !this.released && this.owner.isActiveService(this.host.service);
    }

    /**
     * Hides the expanded quick panel at once, with no animation, and returns early after close.
     * force skips the guard. Without force, the call does nothing unless the expanded slot is
     * VISIBLE or a handle with liveSource and no reported failure exists.
     */
    public final void setExpanded(boolean force) {
        QuickViewController.ensureMainThread();
        if (this.released) {
            return;
        }
        boolean modeClosing = this.activeHandle != null && this.activeHandle.liveSource && !this.activeHandle.failureReported;
        if (!force && !modeClosing && this.host.visibilityOwner.expandedSlot(LayoutType.QUICK).visibility != View.VISIBLE) {
            return;
        }
        this.cancelPending();
        if (this.quickLayout != null) {
            // Running layout animations are cancelled before GONE is set. Alpha goes back to 1 so
            // the layout is fully opaque when it is next made visible.
            ResourceUtils.cancelLayoutAnimation(this.quickLayout, null);
            this.quickLayout.setVisibility(View.GONE);
            this.quickLayout.setAlpha(1.0f);
        }
        if (this.expandLayout != null) {
            ResourceUtils.cancelLayoutAnimation(this.expandLayout, null);
            this.expandLayout.setVisibility(View.GONE);
        }
        this.host.visibilityOwner.setExpandedVisibility(LayoutType.QUICK, 8);
        this.gate.hideIsland();
    }

    public final void hide() {
        this.checkOwner();
        // hideTracker is cleared even when the slot is already hidden.
        this.hideTracker.reset();
        if (this.host.visibilityOwner.smallSlot(NotchLayoutType.QUICK).visibility != View.VISIBLE) {
            return;
        }
        this.host.visibilityOwner.setSmallVisibility(NotchLayoutType.QUICK, 8);
        FlexibleRelativeLayout view = this.getQuickLayout();
        view.setVisibility(View.GONE);
        // The scroller gets mode 1 with true here; refresh uses mode 3 with false when it shows
        // the page.
        this.host.views.smallScroller.applyPageChange(1, view, null, true);
    }

    /**
     * Acts only when the keyguard is locked and key_controlpanel_in_lock_screen is false (default
     * true). It hides the small page only if its slot is VISIBLE, the layout is VISIBLE and the
     * scroller lists it as visible. hide resets hideTracker, so the tracker is filled afterwards,
     * and only when the panel feature is on.
     */
    public final void refreshLockState() {
        this.checkOwner();
        if (this.owner.isKeyguardLocked() && !this.appPrefs.getBoolean("key_controlpanel_in_lock_screen", true)) {
            RelativeLayout layout = this.getQuickLayout();
            if (this.host.visibilityOwner.smallSlot(NotchLayoutType.QUICK).visibility == View.VISIBLE && layout.getVisibility() == View.VISIBLE && this.host.views.smallScroller.visiblePages.contains(layout)) {
                this.hide();
                if (this.appPrefs.getBoolean("key_show_control_panel", false)) {
                    AccessibilityWindowState tracker = this.hideTracker;
                    tracker.service = this.host.service;
                    tracker.timestamp = this.lastOpenTime;
                    tracker.active = true;
                    tracker.flagged = false;
                }
            }
        }
    }

    /**
     * Inflates the expanded layout once; later calls return at once. All four views are looked up
     * before the layout is added anywhere, so a missing view throws without leaving a half-added
     * page.
     */
    public final void inflateLayout() {
        if (this.quickLayout != null) {
            return;
        }
        RelativeLayout expanded = (RelativeLayout) LayoutInflater.from(this.host.views.bigLayout.getContext()).inflate(R.layout.layout_notch_big_expanded, this.host.views.expandedContainer, false);
        RelativeLayout expand = (RelativeLayout)QuickViewController.findViewByName(expanded, "visibleExpandView", RelativeLayout.class);
        MotionLayout motion = (MotionLayout)QuickViewController.findViewByName(expanded, "expandMotionLayout", MotionLayout.class);
        View button = QuickViewController.findViewByName(expanded, "viewexpandExtra", View.class);
        View background = QuickViewController.findViewByName(expanded, "bgExpandedNotch", View.class);
        this.host.views.addExpandedPage(expanded);
        this.quickLayout = expanded;
        this.expandLayout = expand;
        this.motionLayout = motion;
        this.group.bindExpandedViews(expanded, expand, motion, new DimenSupplier2(this, 4));
        this.host.visibilityOwner.bindExpandedView(LayoutType.QUICK, expanded);
        // Both views lose any click and long-click handling they carried from the layout file, and
        // any pending long press is cancelled.
        View[] clearViews = new View[]{background, button};
        for (View clearView : clearViews) {
            clearView.setOnClickListener(null);
            clearView.setOnLongClickListener(null);
            clearView.setClickable(false);
            clearView.setLongClickable(false);
            clearView.cancelLongPress();
        }
        this.quickPanel = new DragTouchListener(expanded, motion, background, expand, new GuardedCondition(this, expanded, motion, 3), new TimeoutSupplier(this, 1), new DeferredStarter(this, 0));
    }

    /**
     * Throws IllegalStateException if the island or the mode gate is off, no content is bound, or
     * an overlay is attached. These checks run before cancelPending, so a refused open leaves the
     * current handle in place.
     */
    public final IslandPresentation open(ResultCallback12 callback) {
        this.checkOwner();
        this.owner.logEvent("quick-open");
        if (!this.owner.prefs.isIslandEnabled() || !this.host.isModeAllowed(false)) {
            throw new IllegalStateException("Quick source master/orientation gate denied");
        }
        if (this.content == null) {
            throw new IllegalStateException("UNBOUND ek.v real Quick ContentOwner");
        }
        if (IslandOverlayController.overlayAttached) {
            throw new IllegalStateException("Quick g4.t0 suppressed by active assistant");
        }
        this.cancelPending();
        this.inflateLayout();
        // newPageFor(true) builds the page that becomes activeHandle; ExpandTask kind 1 runs on
        // it, and the same handle is returned.
        IslandPresentation streamingHandle = this.group.newPageFor(true, callback);
        this.activeHandle = streamingHandle;
        streamingHandle.runSafely(new ExpandTask(this, streamingHandle, 1));
        return streamingHandle;
    }

    /**
     * Brings the small quick page into line with current state. Does nothing while enabled is
     * false.
     */
    public final void refresh() {
        this.checkOwner();
        if (!this.enabled) {
            return;
        }
        boolean modeAllowed = this.host.isModeAllowed(false);
        boolean gate = this.owner.prefs.isIslandEnabled();
        boolean quickFeatureEnabled = this.appPrefs.getBoolean("key_show_control_panel", false);
        boolean keyguard = this.owner.isKeyguardLocked();
        boolean overlayAllowed = this.appPrefs.getBoolean("key_controlpanel_in_lock_screen", true);
        // The page is blocked when the mode is not allowed, the island is off, the panel feature
        // is off, or the keyguard is locked while the lock-screen preference is false.
        if (!modeAllowed || !gate || !quickFeatureEnabled || !overlayAllowed && keyguard) {
            // If the lock screen is the only blocker, refreshLockState decides. For example: mode
            // allowed, island on, feature on, keyguard locked and lock-screen preference off. Any
            // other blocker hides the page, and in both cases the expanded panel is torn down.
            if (modeAllowed && gate && quickFeatureEnabled && keyguard && !overlayAllowed) {
                this.refreshLockState();
            } else {
                this.hide();
            }
            this.setExpanded(true);
            return;
        }
        // Vibrates on every unblocked refresh, before checking whether anything will change.
        Haptics.vibrateOnTap(this.host.service);
        // If the slot is hidden, it is marked VISIBLE (0), the page is shown, and the page is
        // handed to the scroller with mode 3.
        if (this.host.visibilityOwner.smallSlot(NotchLayoutType.QUICK).visibility != View.VISIBLE) {
            FlexibleRelativeLayout view = this.getQuickLayout();
            this.host.visibilityOwner.setSmallVisibility(NotchLayoutType.QUICK, 0);
            view.setVisibility(View.VISIBLE);
            this.host.views.smallScroller.applyPageChange(3, view, null, false);
            return;
        }
        // If the slot is already VISIBLE but its view is missing from the scroller's visible
        // pages, the view is shown and added again. If it is already listed, nothing more happens.
        View alreadyVisible = this.host.visibilityOwner.smallSlot(NotchLayoutType.QUICK).view;
        if (alreadyVisible instanceof FlexibleRelativeLayout && !this.host.views.smallScroller.visiblePages.contains(alreadyVisible)) {
            alreadyVisible.setVisibility(View.VISIBLE);
            this.host.views.smallScroller.applyPageChange(3, (FlexibleRelativeLayout) alreadyVisible, null, false);
        }
    }

    public final void checkOwner() {
        QuickViewController.ensureMainThread();
        if (!this.isOwnerAlive()) {
            throw new IllegalStateException("Quick owner released");
        }
    }

    /**
     * True only when every layer agrees: owner alive, host windows attached, expanded slot
     * VISIBLE, both layouts inflated, the main layout attached with window visibility VISIBLE (0),
     * both layouts shown, and both with alpha above zero.
     */
    public final boolean isVisibleNow() {
        QuickViewController.ensureMainThread();
        if (!this.isOwnerAlive() || !this.host.hasAttachedWindows() || this.host.visibilityOwner.expandedSlot(LayoutType.QUICK).visibility != View.VISIBLE) {
            return false;
        }
        RelativeLayout layout = this.quickLayout;
        RelativeLayout panel = this.expandLayout;
        return layout != null && panel != null && layout.isAttachedToWindow() && layout.getWindowVisibility() == 0 && layout.isShown() && panel.isShown() && layout.getAlpha() > 0.0f && panel.getAlpha() > 0.0f;
    }

    /**
     * Throws NullPointerException when the small QUICK slot has no view, and ClassCastException
     * when that view is not a FlexibleRelativeLayout.
     */
    public final FlexibleRelativeLayout getQuickLayout() {
        View view = this.host.visibilityOwner.smallSlot(NotchLayoutType.QUICK).view;
        Objects.requireNonNull(view);
        return (FlexibleRelativeLayout)view;
    }

    /**
     * True when the quick page is VISIBLE, it is the one and only entry in the scroller's visible
     * pages, and NotchPageManager also reports it as the single visible page.
     */
    public final boolean isOnlyQuickShown() {
        FlexibleRelativeLayout layout = this.getQuickLayout();
        return layout.getVisibility() == View.VISIBLE && this.host.views.smallScroller.visiblePages.size() == 1 && this.host.views.smallScroller.visiblePages.contains((Object)layout) && NotchPageManager.getSingleVisiblePage(this.host.views.smallScroller) == layout;
    }

    /**
     * Needs the expanded layout inflated and both recycler views given adapters, otherwise it
     * throws.
     */
    public final int computeHeight() {
        Resources resources = this.quickLayout.getResources();
        RecyclerView apps = (RecyclerView) QuickViewController.findViewByName(this.quickLayout, "rvQuickApps", RecyclerView.class);
        RecyclerView tools = (RecyclerView) QuickViewController.findViewByName(this.quickLayout, "recyclerShortcutTool", RecyclerView.class);
        if (apps.getAdapter() == null || tools.getAdapter() == null) {
            throw new IllegalStateException("Quick refresh did not publish real app/tool adapters");
        }
        // Each visible section sets one bit of the index into the height table.
        int spec = (Preconditions.getAdapterSelection(apps) != 0 ? 8 : 0) | ((QuickViewController.findViewByName(this.quickLayout, "clBrightness", View.class).getVisibility() == View.VISIBLE ? 4 : 0) | ((QuickViewController.findViewByName(this.quickLayout, "rvContacts", View.class).getVisibility() == View.VISIBLE ? 2 : 0) | (Preconditions.getAdapterSelection(tools) != 0 ? 1 : 0)));
        // Sixteen entries, one for each combination of the four bits. For example, apps selection
        // non-zero (8) plus brightness visible (4), with contacts hidden and tools zero, gives 12,
        // which picks _168sdp. With all four set the index is 15, which picks _293sdp.
        int[] heightIds = new int[]{R.dimen._110sdp, R.dimen._145sdp, R.dimen._150sdp, R.dimen._210sdp, R.dimen._140sdp, R.dimen._180sdp, R.dimen._185sdp, R.dimen._245sdp, R.dimen._130sdp, R.dimen._190sdp, R.dimen._195sdp, R.dimen._255sdp, R.dimen._168sdp, R.dimen._230sdp, R.dimen._230sdp, R.dimen._293sdp};
        // The pixel size is then scaled and rounded by the animation controller's geometry.
        return this.gate.geometry.scaleRounded(resources.getDimensionPixelSize(heightIds[spec]));
    }
}
