/*
 * Answers layout questions for the notch island from a NativeScene host and a NativeWindowOwner
 * config. It reports whether a layout may show, the notch width, whether any condition forces a
 * relayout, and whether a Duo layout is the only visible page. close resets the embedded
 * AccessibilityWindowState.
 */
package app.notch;

import android.content.SharedPreferences;
import android.view.View;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

public final class NotchLayoutGate implements AutoCloseable {
    /**
     * Incremented on each close and never reset, so it changes with every reset of state.
     */
    public long generation;
    public final AccessibilityWindowState state = new AccessibilityWindowState();
    public final NativeWindowOwner config;
    public final NativeScene host;

    public NotchLayoutGate(NativeScene host, NativeWindowOwner config) {
        this.config = config;
        this.host = host;
    }

    public final boolean canShowLayout(FlexibleRelativeLayout layout) {
        NativeWindowOwner config = this.config;
        NativeScene host = this.host;
        // Every condition must hold: the config's service is active, the keyguard is not locked,
        // the island pref is on, the mode is allowed, and the layout is non-null and VISIBLE. A
        // null layout gives false.
        return host.isActiveService(config.service) && !host.isKeyguardLocked() && host.prefs.isIslandEnabled()
                && config.isModeAllowed(false) && layout != null && layout.getVisibility() == View.VISIBLE;
    }

    public final int getNotchWidth() {
        // The stored notchWidth preference wins; the config's width is used only when that key is
        // absent.
        return ((SharedPreferences) this.host.prefs.primary).getInt("notchWidth", this.config.getNotchWidthFromConfig());
    }

    @Override
    public final void close() {
        this.generation++;
        AccessibilityWindowState state = this.state;
        state.service = null;
        state.active = false;
        state.flagged = false;
        state.count = 0;
    }

    public final boolean needsRelayout(boolean checkAnimations, FlexibleRelativeLayout layout) {
        // Non-short-circuit | is used throughout, so every check and call runs. The result is true
        // if any single condition is true, including a negative notchState.
        boolean needsUpdate = this.host.restricted || this.host.lockGate.isFeatureActive(false);
        NativeWindowOwner config = this.config;

        needsUpdate = needsUpdate | config.notchState < 0 | this.host.shortcutOwner.paused
                | (IslandOverlayController.overlayAttached || IslandOverlayController.isOverlayActive()
                        || IslandSuppressor.suppressed)
                | (config.hasPrivacyIndicator() || config.isRingerVisible());
        needsUpdate = NotchPageManager.shouldSkipUpdate(config.views.smallScroller, layout) | needsUpdate
                | NotchViewRegistry.isAttached(config.views.smallScroller)
                | (ViewHelperCache.isActive(config.views.realIcon) || ViewHelperCache.isActive(config.views.emptyIcon)
                        || ViewHelperCache.isActive(config.views.realCollapsedLayout));

        // Only when asked do running animations count: a busy orientation, or a SizeAnimator on
        // either icon.
        if (checkAnimations) {
            needsUpdate = NotchOrientation.isBusy() | needsUpdate;
            needsUpdate = (SizeAnimator.findFor(config.views.realIcon) != null
                    || SizeAnimator.findFor(config.views.emptyIcon) != null) | needsUpdate;
        }

        // A small slot counts if its visibility is 0 (VISIBLE), or if its view is shown with alpha
        // above 0.01. The expanded slots below use the same test.
        for (NotchLayoutType type : NotchLayoutType.values()) {
            View view = config.visibilityOwner.smallSlot(type).view;
            needsUpdate |= config.visibilityOwner.smallSlot(type).visibility == 0
                    || view != null && view.isShown() && view.getAlpha() > 0.01f;
        }

        for (LayoutType type : LayoutType.values()) {
            View view = config.visibilityOwner.expandedSlot(type).view;
            needsUpdate |= config.visibilityOwner.expandedSlot(type).visibility == 0
                    || view != null && view.isShown() && view.getAlpha() > 0.01f;
        }

        // Finally, either rounded background being shown also counts.
        return needsUpdate | (config.views.roundedNotifBack.isShown() || config.views.roundedMusicBack.isShown());
    }

    public final boolean isDuoLayoutOnly(FlexibleRelativeLayout layout) {
        // True only when the layout is a visible Duo island, is the single entry in visiblePages,
        // and is also what getSingleVisiblePage returns.
        return layout != null && layout.getTheDynamicFunction() == IslandType.Duo && layout.getVisibility() == View.VISIBLE
                && this.config.views.smallScroller.visiblePages.size() == 1
                && this.config.views.smallScroller.visiblePages.contains(layout)
                && NotchPageManager.getSingleVisiblePage(this.config.views.smallScroller) == layout;
    }
}
