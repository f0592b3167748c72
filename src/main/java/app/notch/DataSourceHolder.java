package app.notch;

import androidx.constraintlayout.motion.widget.MotionLayout;

import android.os.Handler;
import android.widget.TextView;

import java.util.HashMap;

/**
 * The state one island shares between its notification pages and its motion sessions: flags of
 * the notification page, tokens and times of the last show, hide, fade and touch, and the motion
 * session that currently owns each layout. Read and written on the main thread.
 */
public final class DataSourceHolder {
    public final IslandContext scene;
    public final ViewVisibilityOwner visibilityOwner;
    /** The motion session (or other owner) that currently drives each layout. */
    public final HashMap<MotionLayout, Object> ownerByLayout = new HashMap<>();
    /** The presenter whose timer hides the notification page; bound by that presenter. */
    public NotificationPresenter timerOwner;
    /** The notification the page shows, or null. */
    public NotificationItem currentItem;
    /** A value computed for the current page; cleared when the page changes. */
    public Object cached;
    /** Whether an expanding notification card first lines up with the collapsed notch view. */
    public final HandoffSettings handoff = new HandoffSettings();
    /** Size bounds of the collapsed island: the minimum size and the current offset. */
    public final LayoutBounds layout = new LayoutBounds();
    /** The pending end-of-motion callback and the handler it is posted on. */
    public Handler callbackHandler;
    public Runnable callbackRunnable;
    /** Off-screen text views that SingleNotifPresenter.measureText creates once and restyles. */
    public TextView primaryTextView;
    public TextView secondaryTextView;

    // Notification page flags.
    public boolean expanded;
    public boolean collapsed;
    public boolean pinned;
    public boolean compact;
    public boolean paused;
    public boolean hidden;
    public boolean enabled;
    public boolean active;
    public boolean preempted;
    public boolean focusRequested;
    public boolean inputFocused;
    public boolean singleNotif;
    public boolean singleExpanded;
    public boolean manualExpand;
    public boolean multiExpanded;
    public boolean multiVisible;
    public boolean expanding;
    public boolean collapsing;
    public boolean dismissing;
    /** A dismissal's MotionLayout transition runs on the notification panel. */
    public boolean animating;
    public boolean pendingDismiss;
    public boolean pendingReset;
    public boolean pendingRefresh;
    public boolean pendingUpdate;
    // A touch swipe of the page is in progress; the band and notch measure flags it keeps are
    // cleared by the touch handler when the swipe is released.
    public boolean swipeInProgress;
    public boolean bandIgnoreVersion;
    public boolean notchMeasurePending;
    public boolean toggledByUser;
    public boolean largeIconVisible;
    public boolean resetOnIcon;
    public boolean workCached;
    public boolean workRetained;
    public boolean arrowShown;
    // The page is being updated, a layout pass is pending, an inline reply is open.
    public boolean updating;
    public boolean pendingLayout;
    public boolean replyPending;
    /** Set once the page constraints were applied to the outer container and the notification layout. */
    public boolean applied;
    public boolean constraintsApplied;
    public boolean speedBoostActive;
    public boolean speedBoostLowPower;
    /** Non-zero while the small notch's notification icon is held hidden; the next popup shows it again and collapses the notch. */
    public int iconPendingFlag;
    public int maxLines;
    public int pictureVisibility;
    public int bigPictureVisibility;

    // Tokens of the posted expand and collapse checks, and of the active page.
    public long expandedToken;
    public long collapsedToken;
    public long activeToken;

    // SystemClock.elapsedRealtime() stamps.
    public long shownAt;
    public long startedAt;
    public long lockedUntil;
    public long lastShownAt;
    public long lastHiddenAt;
    public long lastCollapsedAt;
    public long lastFadeInAt;
    public long lastTouchTime;
    public long lastInteractionTime;
    public long lastTransitionTime;
    public long lastToggle;
    public long lastDismissClick;
    public long lastRefreshTime;
    public long lastExpiryRealtime;
    public long lastUpdate;
    public long timestamp;
    public long singleResetTime;
    public long pageResetTime;

    public DataSourceHolder(IslandContext scene) {
        this.scene = scene;
        this.visibilityOwner = scene.state;
    }

    /** How many layouts a motion session still owns. */
    public int activeCount() {
        return ownerByLayout.size();
    }

    /** Holds the minimum size the island may take and the offset last applied to it. */
    public static final class LayoutBounds {
        public int minimumSize;
        public int offset;

        public int getMinimumSize() {
            return minimumSize;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }
    }
}
