/*
 * Tracks which notch scroller views currently have a qualifying overlay window attached. Entries
 * live in a WeakHashMap keyed by scroller, so a scroller that is collected drops out on its own.
 * The volatile hasEntries flag lets isTouchable return false without taking the lock. The flag is
 * rewritten under the map's lock after every put and remove. attachNotch adds entries, detach and
 * stale pruning in isTouchable remove them, and the query methods read the entries to decide
 * visibility and touch handling.
 */
package app.notch;

import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.service.MyAccesibilityService;

import cook.display.CookOrientationRootLayout;

import java.util.WeakHashMap;

public abstract class NotchViewRegistry {
    public static volatile boolean hasEntries;
    public static long revision;
    /**
     * Guarded by synchronizing on the map itself; every read and write below follows that rule.
     */
    public static final WeakHashMap scrollers = new WeakHashMap();

    public static AttachResult attachNotch(DynamicNotchScroller dynamicNotchScroller, View view) {
        // Rejects any scroller that is not laid out and on screen, so entries are only made for
        // visible scrollers.
        if (dynamicNotchScroller == null || view == null || !dynamicNotchScroller.isAttachedToWindow() || dynamicNotchScroller.getWidth() <= 0 || dynamicNotchScroller.getHeight() <= 0) {
            return null;
        }
        // The scroller must carry the id resource named smallViewScroller; a missing resource
        // gives 0 and is rejected.
        int identifier = dynamicNotchScroller.getResources().getIdentifier("smallViewScroller", "id", dynamicNotchScroller.getContext().getPackageName());
        if (identifier == 0 || dynamicNotchScroller.getId() != identifier || !(view.getLayoutParams() instanceof WindowManager.LayoutParams)) {
            return null;
        }
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
        CharSequence title = layoutParams.getTitle();
        // Only a window of type 2032 with exactly this title qualifies; any other overlay window
        // returns null.
        if (layoutParams.type != 2032 || title == null || !"CookDuoEventReminder".contentEquals(title)) {
            return null;
        }
        if (view.getParent() == null && !view.isAttachedToWindow()) {
            return null;
        }
        Handler handler = NotchOrientation.mainHandler;
        // Any island and popups shown for this scroller are dismissed before the new entry is
        // stored, so they do not stay shown over the attached window.
        NotchUtils.dismissIsland(dynamicNotchScroller, null);
        ViewRef viewRef = new ViewRef(view);
        PopupRegistry.dismiss(dynamicNotchScroller, null, true);
        WeakHashMap weakHashMap = scrollers;
        synchronized (weakHashMap) {
            weakHashMap.put(dynamicNotchScroller, viewRef);
            hasEntries = true;
        }
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
        // The active owner's scroller is only reset when it is the same instance being attached.
        if (owner != null && owner.views.smallScroller == dynamicNotchScroller) {
            owner.resetScroller();
        }
        invalidateView(dynamicNotchScroller);
        return new AttachResult(dynamicNotchScroller, viewRef);
    }

    public static void invalidateView(View view) {
        // Revision is bumped outside the lock and is not atomic.
        long j = revision + 1;
        revision = j;
        // postInvalidate can be called from a non-UI thread.
        view.postInvalidate();
        NotchFocusController.dispatchClearOverlay();
        // The resident scroller's companion views, the collapsed layout and the small scroller of
        // the active owner, are redrawn as well; each one is skipped when there is no owner or the
        // view is null.
        if (view == Preconditions.getResidentScroller()) {
            ResidentInputHandler activeOwner = Preconditions.activeOwner;
            View strip = activeOwner == null ? null : ((NativeWindowOwner) activeOwner.target).views.realCollapsedLayout;
            if (strip != null) {
                strip.postInvalidate();
            }
            ResidentInputHandler activeOwner2 = Preconditions.activeOwner;
            View scroller = activeOwner2 == null ? null : ((NativeWindowOwner) activeOwner2.target).views.smallScroller;
            if (scroller != null) {
                scroller.postInvalidate();
            }
        }
    }

    public static void detach(View view) {
        PopupRegistry.dismiss(view, null, true);
        WeakHashMap weakHashMap = scrollers;
        synchronized (weakHashMap) {
            weakHashMap.remove(view);
            // Clears the flag once the last entry goes, so later isTouchable calls take the fast
            // exit.
            hasEntries = !weakHashMap.isEmpty();
        }
    }

    public static boolean isTouchable(View view) {
        if (!hasEntries) {
            return false;
        }
        WeakHashMap weakHashMap = scrollers;
        synchronized (weakHashMap) {
            ViewRef viewRef = (ViewRef) weakHashMap.get(view);
            if (viewRef == null) {
                return false;
            }
            View tracked = (View) viewRef.view.get();
            // A window counts as live when it is attached to a window or still has a parent.
            if (tracked == null || (!tracked.isAttachedToWindow() && tracked.getParent() == null)) {
                // The referenced window is gone, so the entry is stale
                scrollers.remove(view);
                hasEntries = !scrollers.isEmpty();
                return false;
            }
            // A live entry is touchable only while its detached flag is false.
            return !viewRef.detached;
        }
    }

    public static boolean isAttached(View view) {
        boolean z;
        synchronized (scrollers) {
            ViewRef viewRef = (ViewRef) scrollers.get(view);
            View tracked = viewRef == null ? null : (View) viewRef.view.get();
            // Ignores the detached flag and reports only whether the tracked window is live.
            z = tracked != null && (tracked.isAttachedToWindow() || tracked.getParent() != null);
        }
        return z;
    }

    public static boolean isFullyShown(View view) {
        boolean z;
        synchronized (scrollers) {
            ViewRef viewRef = (ViewRef) scrollers.get(view);
            View tracked = viewRef == null ? null : (View) viewRef.view.get();
            // Unlike isTouchable, this requires the detached flag to be set, as well as a live
            // window.
            z = (viewRef == null || !viewRef.detached || tracked == null || (!tracked.isAttachedToWindow() && tracked.getParent() == null)) ? false : true;
        }
        return z;
    }

    /**
     * True on any of three routes: the view is the scroller in its root layout's panel config; it
     * is the resident scroller while this is the current host; or it is touchable or can advance a
     * page while an owner is active.
     */
    public static boolean isOverlayVisible(View view) {
        if (Preconditions.activeOwner != null) {
            CookOrientationRootLayout findRootLayout = NotchLayoutHelper.findRootLayout(view);
            PanelState2 panelState2 = (PanelState2) NotchLayoutHelper.stateMap.get(findRootLayout);
            if (panelState2 != null) {
                NotchScrollState notchScrollState = panelState2.config;
                if (notchScrollState != null && notchScrollState.scroller == view) {
                    return true;
                }
            }
        }
        Handler handler = NotchState.mainHandler;
        if (view != null && view == Preconditions.getResidentScroller() && NotchState.isCurrentHost()) {
            return true;
        }
        return isTouchable(view) || (Preconditions.activeOwner != null && NotchPageManager.canAdvance(view));
    }

    public static boolean shouldSkip(View view) {
        // True only for a non-null view whose context is not suppressed and which is touchable.
        return (view == null || NotchState.shouldSuppress(view.getContext()) || !isTouchable(view)) ? false : true;
    }
}
