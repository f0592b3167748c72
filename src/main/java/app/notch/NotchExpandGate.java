/*
 * Decides whether the notch should auto-expand onto a function page (Weather, Quick or Duo) and,
 * if so, asks owner.transition for a resize. scheduleExpand first snapshots the notch geometry
 * into fields. It then runs a chain of gates: enabled, not requested, canShowExpanded, at least
 * two visible function pages, snapshot still matching, icon size checks, auto-expand and lock, and
 * hasBlockingContent. It stops at the first gate that fails. close increments version, clears the
 * flags and leaves pending set. The request passes the version taken at call time to ShowCondition
 * and CallbackConsumer.
 */
package app.notch;

import android.content.SharedPreferences;
import android.view.View;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.util.ArrayList;

public final class NotchExpandGate implements AutoCloseable {
    public final NativeScene owner;
    public final NativeWindowOwner state;
    /**
     * Incremented by close. scheduleExpand copies it into the objects it hands to the transition.
     */
    public long version;
    public boolean requested;
    public boolean enabled;
    /**
     * Set by the first scheduleExpand call that gets past the opening check, and by close. While
     * it is true, scheduleExpand returns immediately. Nothing here clears it.
     */
    public boolean pending;
    public boolean scheduled;
    /**
     * This field and the five below are the snapshot taken by scheduleExpand and compared again by
     * isStateUnchanged.
     */
    public long snapshotStamp;
    public int width;
    public int maxWidth;
    public int height;
    public boolean wasRotationAllowed;
    public int rotation;

    public NotchExpandGate(NativeScene windowController, NativeWindowOwner state) {
        this.state = state;
        this.owner = windowController;
    }

    public final int getSavedNotchWidth() {
        // Uses the "notchWidth" entry in the primary preferences, falling back to the width from
        // config when it is absent.
        return ((SharedPreferences) this.owner.prefs.primary).getInt("notchWidth", state.getNotchWidthFromConfig());
    }

    @Override
    public final void close() {
        this.version++;
        this.scheduled = false;
        this.enabled = false;
        this.requested = false;
        this.pending = true;
    }

    /**
     * With triple island active, the width comes from CompatHelper using the ongoing system-call
     * and other-call visibilities. Otherwise it is state.computeMinWidth(). The result is never
     * below baseWidth: for example, base 200 and calculated 180 give 200, while base 200 and
     * calculated 260 give 260.
     */
    public final int computeWidth(int baseWidth) {
        int calculated = CookUtils.isTripleIslandActive((SharedPreferences) this.owner.prefs.secondary)
                ? CompatHelper.computeNotchWidth(
                state.preferences,
                state.getNotchWidthFromConfig(),
                state.visibilityOwner.getOngoingSystemCallVisibility(),
                state.visibilityOwner.getOngoingOtherCallVisibility(),
                true
        ) : state.computeMinWidth();

        return Math.max(baseWidth, calculated);
    }

    /**
     * Re-reads every snapshotted value and returns false if any differs, for example when the
     * display rotation or the transition version has changed. maxWidth is recomputed from the
     * stored width, not from a fresh one.
     */
    public final boolean isStateUnchanged() {
        return this.snapshotStamp == NotchOrientation.transitionState.version
                && this.width == getSavedNotchWidth()
                && this.maxWidth == computeWidth(this.width)
                && this.height == state.computeDensityHeight()
                && this.wasRotationAllowed == isRotationAllowed()
                && this.rotation == state.windowManager.getDefaultDisplay().getRotation();
    }

    /**
     * True when the current rotation is an eligible mode, or whenever the notch mode is anything
     * but Fixed.
     */
    public final boolean isRotationAllowed() {
        return CompatHelper.isEligibleMode(state.windowManager.getDefaultDisplay().getRotation())
                || state.notchMode != VisibilityMode.Fixed;
    }

    /**
     * All conditions must hold: the service is active, the keyguard is unlocked, the resident
     * state is 1, the island is enabled, the mode is allowed, and the layout is non-null, visible
     * and listed in visiblePages.
     */
    public final boolean canShowExpanded(FlexibleRelativeLayout layout) {
        return this.owner.isActiveService(state.service)
                && !this.owner.isKeyguardLocked()
                && state.getResidentState() == 1
                && this.owner.prefs.isIslandEnabled()
                && state.isModeAllowed(false)
                && layout != null
                && layout.getVisibility() == View.VISIBLE
                && state.views.smallScroller.visiblePages.contains(layout);
    }

    /**
     * A page counts only if it is a function page, is VISIBLE, and is still a direct child of
     * smallScroller. Listed pages that are hidden or detached do not count.
     */
    public final int countVisibleFunctionPages() {
        NotchViews v = state.views;
        ArrayList<FlexibleRelativeLayout> pages = v.smallScroller.visiblePages;
        int count = 0;

        for (int i = 0, size = pages.size(); i < size; i++) {
            FlexibleRelativeLayout page = pages.get(i);
            if (isFunctionPage(page)
                    && page.getVisibility() == View.VISIBLE
                    && page.getParent() == v.smallScroller) {
                count++;
            }
        }

        return count;
    }

    /**
     * The scroller's current page wins if it is a function page listed in visiblePages, and its
     * visibility is not checked. Otherwise the first VISIBLE function page in list order is
     * returned, or null if there is none.
     */
    public final FlexibleRelativeLayout findVisibleFunctionPage() {
        NotchViews v = state.views;
        FlexibleRelativeLayout current = v.smallScroller.getCurrentPageView();

        if (isFunctionPage(current)
                && v.smallScroller.visiblePages.contains(current)) {
            return current;
        }

        ArrayList<FlexibleRelativeLayout> pages = v.smallScroller.visiblePages;

        for (int i = 0, size = pages.size(); i < size; i++) {
            FlexibleRelativeLayout page = pages.get(i);

            if (isFunctionPage(page) && page.getVisibility() == View.VISIBLE) {
                return page;
            }
        }

        return null;
    }

    /**
     * Returns true when anything on screen should prevent the expand. The checks run in a fixed
     * order: restriction and lock gate, global overlay and suppression flags, active helpers on
     * the icons, animations (only when strictContent is set), small slots, expanded slots,
     * non-function pages, and finally the rounded backgrounds.
     */
    public final boolean hasBlockingContent(
            boolean strictContent,
            FlexibleRelativeLayout requestedPage,
            boolean allowSystemActivity) {
        if (this.owner.restricted || this.owner.lockGate.isFeatureActive(false)) {
            return true;
        }
        if (state.notchState < 0 || this.owner.shortcutOwner.paused || IslandOverlayController.overlayAttached
                || IslandOverlayController.isOverlayActive() || IslandSuppressor.suppressed
                || state.hasPrivacyIndicator() || state.isRingerVisible()
                || NotchPageManager.shouldSkipUpdate(state.views.smallScroller, requestedPage)
                || NotchViewRegistry.isAttached(state.views.smallScroller)) {
            return true;
        }

        if (ViewHelperCache.isActive(state.views.realIcon)
                || ViewHelperCache.isActive(state.views.emptyIcon)
                || ViewHelperCache.isActive(state.views.realCollapsedLayout)) {
            return true;
        }

        if (strictContent) {
            if (NotchOrientation.isTicketView(state.views.realSmallLayout)
                    || SizeAnimator.findFor(state.views.realIcon) != null
                    || SizeAnimator.findFor(state.views.emptyIcon) != null) {
                return true;
            }
        }

        ViewVisibilityOwner visibilityOwner = state.visibilityOwner;

        // WEATHER and QUICK small slots never block. MUSIC, NOTIFICATION and HOTSPOT are skipped
        // only when allowSystemActivity is true. A slot blocks if its recorded visibility is 0
        // (View.VISIBLE), or if its view is shown with alpha above 0.01.
        for (NotchLayoutType type : NotchLayoutType.values()) {
            if (type == NotchLayoutType.WEATHER
                    || type == NotchLayoutType.QUICK) {
                continue;
            }
            if (allowSystemActivity
                    && (type == NotchLayoutType.MUSIC
                    || type == NotchLayoutType.NOTIFICATION
                    || type == NotchLayoutType.HOTSPOT)) {
                continue;
            }
            View view = visibilityOwner.smallSlot(type).view;
            if (visibilityOwner.smallSlot(type).visibility == 0
                    || view != null && view.isShown() && view.getAlpha() > 0.01F) {
                return true;
            }
        }

        // Every expanded slot type is checked by the same rule, with no exemptions.
        for (LayoutType type : LayoutType.values()) {
            View view = visibilityOwner.expandedSlot(type).view;
            if (visibilityOwner.expandedSlot(type).visibility == 0
                    || view != null && view.isShown() && view.getAlpha() > 0.01F) {
                return true;
            }
        }

        ArrayList<FlexibleRelativeLayout> pages = state.views.smallScroller.visiblePages;

        for (int i = 0, size = pages.size(); i < size; i++) {
            FlexibleRelativeLayout page = pages.get(i);
            IslandType type = page.getTheDynamicFunction();
            boolean systemPage = type == IslandType.Music
                    || type == IslandType.Notification
                    || type == IslandType.HotSpot;

            // A non-function page blocks unless allowSystemActivity is set and it is a Music,
            // Notification or HotSpot page. scheduleExpand passes false, so any such page stops
            // the expand.
            if (!isFunctionPage(page) && (!allowSystemActivity || !systemPage)) {
                return true;
            }
        }

        return state.views.roundedNotifBack.isShown()
                || state.views.roundedMusicBack.isShown();
    }

    /**
     * A null page has no type, so it is never a function page.
     */
    public static boolean isFunctionPage(FlexibleRelativeLayout page) {
        IslandType type = page == null ? null : page.getTheDynamicFunction();

        return type == IslandType.Weather
                || type == IslandType.Quick
                || type == IslandType.Duo;
    }

    public final void scheduleExpand(boolean force) {
        // A forced request is recorded even when this call returns at the pending check. Once set,
        // requested stays true until close.
        this.requested |= force;

        if (this.pending || this.owner.hasActiveContent()) {
            return;
        }

        // pending is set before any gate runs, so a call that stops at a later check still keeps
        // later calls out.
        this.pending = true;
        this.snapshotStamp = NotchOrientation.transitionState.version;
        this.width = getSavedNotchWidth();
        this.maxWidth = computeWidth(this.width);
        this.height = state.computeDensityHeight();
        this.wasRotationAllowed = isRotationAllowed();
        this.rotation = state.windowManager.getDefaultDisplay().getRotation();

        // The page is found once and reused by canShowExpanded, hasBlockingContent and the
        // transition request.
        FlexibleRelativeLayout requestedPage = findVisibleFunctionPage();

        if (!this.enabled) {
            return;
        }

        if (this.requested) {
            return;
        }

        if (!canShowExpanded(requestedPage)) {
            return;
        }

        // Expanding needs at least two function pages; one page or none stops here.
        if (countVisibleFunctionPages() < 2) {
            return;
        }

        // The snapshot was taken just above, so this fails only when a value changes between the
        // two readings, such as a new transition version.
        if (!isStateUnchanged()) {
            return;
        }

        if (TimedSessionState.isViewSized(state.views.realIcon, this.width, this.height, this.wasRotationAllowed)) {
            return;
        }

        if (!AccessibilityWindowState.isMatchingSize(
                state.views.realIcon,
                this.width,
                this.maxWidth,
                this.height,
                this.wasRotationAllowed)) {
            return;
        }

        // When the state wants auto-expand and the lock gate wants the notch shown, that path
        // takes precedence and this request stops.
        if (state.shouldAutoExpand() && this.owner.lockGate.shouldShowNotch()) {
            return;
        }

        // Strict content checks are on and system activity gets no exemption.
        if (hasBlockingContent(true, requestedPage, false)) {
            return;
        }

        // The version is captured before scheduling, so a later close makes this.version differ
        // from the one the callbacks hold.
        long requestVersion = this.version;
        DynamicNotchScroller scroller = state.views.smallScroller;
        NotchFocusController.refreshServiceState();
        DynamicState refresh = new DynamicState(scroller, requestedPage);
        // scheduled is set just before the resize is requested, and close clears it again.
        this.scheduled = true;
        this.owner.transition.requestSize(
                new ShowCondition(this, requestVersion, refresh, requestedPage),
                new CallbackConsumer(this, requestVersion, 2));
    }
}
