/*
 * Holds the mutable state of one notch overlay tied to an accessibility service: layout position,
 * visibility flags, queued work, view bookkeeping and page-selection tracking. It has no behaviour
 * beyond construction, and every field except the service is public and freely writable. Any code
 * holding the instance reads and updates it directly, with no locking.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.view.View;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.WeakHashMap;

public final class NotchState2 {
    public final AccessibilityService service;
    public NotchCounter tracker;
    public NotchScrollerState session;
    public FlexibleRelativeLayout notchView;
    /**
     * Starts empty, so get() returns null until a new reference replaces it.
     */
    public WeakReference activityRef = new WeakReference(null);

    public NotchState2(AccessibilityService accessibilityService) {
        this.service = accessibilityService;
    }

    public boolean animating;
    public boolean visible;
    public boolean expanded;
    public boolean expandPending;
    public boolean sleeping;
    public boolean touchExplored;

    public boolean serviceConnected;
    public long startTime;
    public long endTime;
    public String packageName;
    /**
     * -1 marks a position or size not yet recorded, which no real width or height takes.
     */
    public int lastX = -1;
    public int lastY = -1;
    public int lastWidth = -1;
    public int lastHeight = -1;
    public int displayMode;
    public boolean feedbackEnabled;
    public long lastEventTime = -1;
    /**
     * Starts true, unlike the other flags, which default to false.
     */
    public boolean enabled = true;
    public boolean locked;
    public final ArrayList pendingActions = new ArrayList();
    /**
     * Keeps insertion order and drops a package added twice.
     */
    public final LinkedHashSet pendingPackages = new LinkedHashSet();
    /**
     * Keys by reference, so two views that are equal but distinct get separate tags.
     */
    public final IdentityHashMap viewTags = new IdentityHashMap();

    /**
     * An entry drops once its view key is no longer strongly reachable elsewhere, so listeners do
     * not hold views alive.
     */
    public final WeakHashMap viewListeners = new WeakHashMap();

    /**
     * Page selection state kept by NotchPageManager. Page ids are -1 while unset; a generation
     * moves each time the target or a commit changes, so older work can tell it is stale.
     */
    public int targetPageId = -1;
    public int lastPageId = -1;
    public int pinnedPageId = -1;
    public int pendingIndex = -1;
    public boolean hasTarget;
    public boolean pinned;
    public boolean autoSelect;
    public boolean ready;
    public boolean scrolling;
    public boolean gesturing;
    public boolean settling;
    public int lockCount;
    public boolean lockOverride;
    public long targetGeneration;
    /**
     * Starts at -1 while the target and commit generations start at 0, so a fresh state never
     * matches a failed generation.
     */
    public long failedGeneration = -1L;
    public long commitGeneration;
    public String lastFingerprint;
    public WeakReference scrollerRef = new WeakReference(null);
    public NotchScrollerState build;
    public Object pendingScroll;
    public Object pendingAction;
    public Object transientTracker;
    /**
     * Scroller sessions by their source.
     */
    public final IdentityHashMap<Object, ScrollerSession> entries = new IdentityHashMap<>();
    /**
     * A set ignores repeated dismissals, while the visible list keeps order and can hold the same
     * id twice.
     */
    public final HashSet<Integer> dismissedIds = new HashSet<>();
    public final ArrayList<Integer> visibleIds = new ArrayList<>();
    public final HashSet trackedKeys = new HashSet();
    /** The island view placed on the scroller, and the views currently attached to it. */
    public View islandView;
    /**
     * Compares attached views by equals, unlike the identity-keyed maps above.
     */
    public final HashSet attachedViews = new HashSet();
}
