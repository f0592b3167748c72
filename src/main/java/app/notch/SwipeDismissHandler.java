/*
 * Interprets touches on the notification RecyclerView as a tap, a vertical swipe or a horizontal
 * swipe. The first move beyond 10 px on either axis fixes the direction for that gesture. While
 * moving, either the notification panel or the current page's rootLayout follows the finger. On
 * release, a distance over 150 px or a speed over 1000 px/s chooses between dismissing, clearing
 * the page item and animating back. Swipe-to-remove applies only with exactly one configured
 * notification window and the preference on. Views are added to the owner's animatingViews set
 * before their animations start.
 */
package app.notch;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.LinkedHashSet;
import java.util.List;

public final class SwipeDismissHandler {

    public final NativeNotificationProducer owner;

    /**
     * Raw screen coordinates at ACTION_DOWN; every later delta is measured from here.
     */
    public float downX;
    public float downY;

    /**
     * Becomes true once movement passes 10 px; cleared on DOWN, after a swiping release and on
     * CANCEL.
     */
    public boolean swiping;
    /**
     * Fixed when a swipe starts; only CANCEL clears it, and a new swipe recomputes it.
     */
    public boolean horizontalSwipe;

    /**
     * Obtained on each DOWN and recycled after UP or CANCEL.
     */
    public VelocityTracker velocityTracker;

    /**
     * Last RecyclerView handed to handleTouch.
     */
    public RecyclerView recyclerView;

    public SwipeDismissHandler(
            NativeNotificationProducer owner
    ) {
        this.owner = owner;
    }

    // =========================================================
    // TOUCH
    // =========================================================

    public final boolean handleTouch(
            RecyclerView rv,
            MotionEvent event
    ) {

        // Returns false for DOWN, for moves below the threshold, for taps and for unknown actions,
        // and true once a swipe is handled or on CANCEL.
        recyclerView = rv;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {

                downX =
                        event.getRawX();

                downY =
                        event.getRawY();

                swiping =
                        false;

                // A tracker left from an unfinished gesture is recycled before a new one is
                // obtained, so it is not leaked.
                recycleVelocityTracker();

                velocityTracker =
                        VelocityTracker.obtain();

                velocityTracker.addMovement(
                        event
                );

                return false;
            }

            case MotionEvent.ACTION_MOVE: {

                float dx =
                        event.getRawX()
                                - downX;

                float dy =
                        event.getRawY()
                                - downY;

                if (velocityTracker != null) {

                    velocityTracker.addMovement(
                            event
                    );
                }

                // =================================================
                // DETECT SWIPE
                // =================================================

                if (!swiping
                        && (Math.abs(dx) > 10f
                        || Math.abs(dy) > 10f)) {

                    // The direction is decided once: dx=14 and dy=-6 give a horizontal swipe, and
                    // that stays even if dy later grows.
                    swiping =
                            true;

                    horizontalSwipe =
                            Math.abs(dx)
                                    > Math.abs(dy);
                }

                if (!swiping) {
                    return false;
                }

                View notifView =
                        owner.getNotificationPanel().rootLayout;

                // =================================================
                // VERTICAL
                // =================================================

                if (!horizontalSwipe) {

                    if (isSwipeToRemoveEnabled()
                            && notifView != null
                            && notifView.getVisibility()
                            == View.VISIBLE) {

                        // The panel only moves up: dy=-40 gives -40, while dy=+30 gives 0,
                        // snapping it back.
                        float ty =
                                (Math.abs(dy) > 10
                                        && dy < 0)
                                        ? dy
                                        : 0f;

                        notifView.setTranslationY(
                                ty
                        );

                        return true;
                    }

                    // Vertical moves are consumed even when swipe-to-remove is off.
                    return true;
                }

                // =================================================
                // HORIZONTAL
                // =================================================

                if (Math.abs(dx) <= 10) {
                    // A horizontal swipe whose dx fell back to 10 px or less is consumed without
                    // moving anything.
                    return true;
                }

                // =================================================
                // SWIPE TO REMOVE
                // =================================================

                if (isSwipeToRemoveEnabled()
                        && notifView != null
                        && notifView.getVisibility()
                        == View.VISIBLE) {

                    // With swipe-to-remove on, the whole panel follows the finger and the page
                    // item is left alone.
                    notifView.setTranslationX(dx);

                    return true;
                }

                // =================================================
                // RECYCLER VIEWPAGER ROOT
                // =================================================

                ViewPager2 vp =
                        owner.getNotificationPanel().pager;

                // A missing pager gives -1, which the clamp turns into position 0.
                int pos =
                        (vp != null)
                                ? vp.getCurrentItem()
                                : -1;

                pos = Math.max(
                        0,
                        pos
                );

                View rootLayout = null;

                // Only a MultiItemHolder provides a rootLayout; any other holder, or none, leaves
                // it null so nothing moves.
                ViewHolderBase holder =
                        (ViewHolderBase) rv.findViewHolderForAdapterPosition(pos);

                if (holder instanceof MultiItemHolder) {

                    rootLayout =
                            ((MultiItemHolder) holder)
                                    .findChildById(
                                            "rootLayout"
                                    );
                }

                if (rootLayout != null) {

                    // A width of 0 is replaced by 1 so that the division below cannot divide by
                    // zero.
                    float width =
                            rootLayout.getWidth()
                                    > 0

                                    ? rootLayout.getWidth()
                                    : 1f;

                    // Example with width 400 and dx 100: progress 0.25, scale 0.95, translation
                    // 60, rotation 3.75° and alpha 0.875. progress is not clamped, so alpha
                    // reaches 0 at twice the width.
                    float progress =
                            dx / width;

                    rootLayout.setScaleX(
                            1f
                                    - Math.abs(progress) * 0.2f
                    );

                    // Y scale copies X, so the item shrinks uniformly.
                    rootLayout.setScaleY(
                            rootLayout.getScaleX()
                    );

                    rootLayout.setTranslationX(
                            dx * 0.6f
                    );

                    rootLayout.setRotation(
                            15f * progress
                    );

                    rootLayout.setAlpha(
                            1f
                                    - Math.abs(progress) * 0.5f
                    );
                }

                return true;
            }

            case MotionEvent.ACTION_UP: {

                float dx =
                        event.getRawX()
                                - downX;

                float dy =
                        event.getRawY()
                                - downY;

                // Velocities stay 0 without a tracker, leaving distance as the only trigger.
                float vx = 0f;
                float vy = 0f;

                if (velocityTracker != null) {

                    velocityTracker.addMovement(
                            event
                    );

                    // A units argument of 1000 gives pixels per second.
                    velocityTracker
                            .computeCurrentVelocity(
                                    1000
                            );
                }

                if (velocityTracker != null) {

                    vx =
                            velocityTracker
                                    .getXVelocity();

                    vy =
                            velocityTracker
                                    .getYVelocity();
                }

                // =================================================
                // CLICK
                // =================================================

                if (!swiping) {

                    // Without a swipe, a release within 10 px on both axes clicks the
                    // RecyclerView; in both cases the tracker is freed and the event is not
                    // consumed.
                    if (Math.abs(dx) < 10f
                            && Math.abs(dy) < 10f) {

                        rv.performClick();

                        recycleVelocityTracker();

                        return false;
                    }

                    recycleVelocityTracker();

                    return false;
                }

                // =================================================
                // VERTICAL
                // =================================================

                if (!horizontalSwipe) {

                    // Dismisses only upwards: dy=-60 at vy=-1500 dismisses, while dy=+200 snaps
                    // back.
                    if ((Math.abs(dy) > 150
                            || Math.abs(vy) > 1000)
                            && dy < 0) {

                        if (isSwipeToRemoveEnabled()) {

                            // dismiss=false keeps the expanded slot and slides the panel out with
                            // duration 300.
                            dismissNotification(
                                    false,
                                    false
                            );
                        }

                    } else {

                        if (isSwipeToRemoveEnabled()) {

                            resetPosition();
                        }
                    }

                    // The indicator is refreshed after every vertical release, whether or not it
                    // dismissed.
                    owner.updatePageIndicator();

                    swiping = false;

                    recycleVelocityTracker();

                    return true;
                }

                // =================================================
                // HORIZONTAL
                // =================================================

                View rootLayout = null;

                // The page is looked up again, so the release acts on whichever page is current
                // now.
                ViewPager2 vp =
                        owner.getNotificationPanel().pager;

                int pos =
                        (vp != null)
                                ? vp.getCurrentItem()
                                : -1;

                pos = Math.max(
                        0,
                        pos
                );

                ViewHolderBase holder =
                        (ViewHolderBase) rv.findViewHolderForAdapterPosition(pos);

                if (holder instanceof MultiItemHolder) {

                    rootLayout =
                            ((MultiItemHolder) holder)
                                    .findChildById(
                                            "rootLayout"
                                    );
                }

                // =================================================
                // RESET
                // =================================================

                if (Math.abs(dx) <= 150
                        && Math.abs(vx) <= 1000) {

                    // A short, slow release (at most 150 px and 1000 px/s) resets the item
                    // instantly and animates the panel back.
                    if (rootLayout != null) {

                        resetViewState(
                                rootLayout
                        );
                    }

                    if (isSwipeToRemoveEnabled()) {

                        resetPosition();
                    }

                    owner.updatePageIndicator();
                }

                // =================================================
                // SWIPE REMOVE
                // =================================================

                else if (isSwipeToRemoveEnabled()
                        && rootLayout != null) {

                    // A long or fast release with swipe-to-remove on resets the item instantly
                    // before the panel slides out and the page's clear view is clicked.
                    resetViewState(
                            rootLayout
                    );

                    // dx > 0 means a right swipe; dismiss=true also hides the expanded
                    // NOTIFICATION slot.
                    dismissNotification(
                            true,
                            dx > 0
                    );

                    ViewPager2 clearPager =
                            owner.getNotificationPanel().pager;

                    // The current page is resolved again after dismissNotification, before its
                    // layoutClearMultiNotif view is clicked.
                    ViewHolderBase clearHolder =
                            (ViewHolderBase) rv.findViewHolderForAdapterPosition(Math.max(
                                    0,
                                    (clearPager != null)
                                            ? clearPager.getCurrentItem()
                                            : -1
                            ));

                    if (clearHolder instanceof MultiItemHolder) {

                        ((MultiItemHolder) clearHolder)
                                .findChildById(
                                        "layoutClearMultiNotif"
                                )
                                .performClick();
                    }

                    owner.updatePageIndicator();
                }

                // =================================================
                // ROOT ANIMATION
                // =================================================

                else if (rootLayout != null) {

                    ((LinkedHashSet) owner.animatingViews).add(
                            rootLayout
                    );

                    // Without swipe-to-remove, the item flies half the root view's width to the
                    // swipe side over 250 ms, tilting 15°, fading out and shrinking to 0.8, and
                    // then DispatchTask7 kind 8 runs.
                    rootLayout.animate()

                            .translationX(
                                    (dx > 0 ? 1f : -1f)
                                            * rootLayout.getRootView()
                                            .getWidth()
                                            * 0.5f
                            )

                            .rotation(
                                    dx > 0
                                            ? 15f
                                            : -15f
                            )

                            .alpha(0f)
                            .scaleX(0.8f)
                            .scaleY(0.8f)

                            .setDuration(250)

                            .setInterpolator(
                                    new AccelerateInterpolator(
                                            1.5f
                                    )
                            )

                            .withEndAction(
                                    new DispatchTask7(
                                            this,
                                            rootLayout,
                                            rv,
                                            8
                                    )
                            )

                            .start();
                }

                // Gesture state is cleared after every swiping release, even when no rootLayout
                // was found.
                swiping = false;

                recycleVelocityTracker();

                return true;
            }

            // Cancel animates the item back instead of resetting it instantly, and it re-centres
            // the panel without checking the preference.
            case MotionEvent.ACTION_CANCEL: {

                View rootLayout = null;

                ViewPager2 vp =
                        owner.getNotificationPanel().pager;

                int pos =
                        (vp != null)
                                ? vp.getCurrentItem()
                                : -1;

                pos = Math.max(
                        0,
                        pos
                );

                ViewHolderBase holder =
                        (ViewHolderBase) rv.findViewHolderForAdapterPosition(pos);

                if (holder instanceof MultiItemHolder) {

                    rootLayout =
                            ((MultiItemHolder) holder)
                                    .findChildById(
                                            "rootLayout"
                                    );
                }

                if (rootLayout != null) {

                    restoreView(
                            rootLayout
                    );
                }

                // resetPosition itself returns unless the panel exists and is VISIBLE.
                resetPosition();

                swiping =
                        false;

                horizontalSwipe =
                        false;

                recycleVelocityTracker();

                return true;
            }

            default:
                return false;
        }
    }

    // =========================================================
    // VELOCITY
    // =========================================================

    public final void recycleVelocityTracker() {

        // The field is nulled after recycle, so repeated calls do nothing.
        if (velocityTracker != null) {

            velocityTracker.recycle();

            velocityTracker = null;
        }
    }

    // =========================================================
    // RESET VIEW
    // =========================================================

    public static void resetViewState(View view) {

        // translationY is left untouched; the page-item drag never sets it.
        view.setAlpha(1f);

        view.setScaleX(1f);
        view.setScaleY(1f);

        view.setRotation(0f);

        view.setTranslationX(0f);
    }

    // =========================================================
    // RESTORE VIEW
    // =========================================================

    public final void restoreView(View view) {

        ((LinkedHashSet) owner.animatingViews).add(view);

        // Animated form of resetViewState: it lasts 150 ms with a slight overshoot, and
        // setListener(null) drops any earlier listener before DeferredViewAction kind 1 ends it.
        view.animate()

                .translationX(0)
                .rotation(0)
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)

                .setDuration(150)

                .setInterpolator(
                        new OvershootInterpolator(
                                1.5f
                        )
                )

                .setListener(null)

                .withEndAction(
                        new DeferredViewAction(
                                this,
                                view,
                                1
                        )
                )

                .start();
    }

    // =========================================================
    // SWIPE TO REMOVE OPTION
    // =========================================================

    public final boolean isSwipeToRemoveEnabled() {

        // A null list or any size other than 1 disables the feature whatever the preference says;
        // the preference defaults to false.
        List list =
                owner.host.config.notificationWindows;

        if (list == null
                || list.size() != 1) {
            return false;
        }

        return ((SharedPreferences)
                owner.host.prefs.secondary)
                .getBoolean(
                        "key_swipe_to_remove_notif",
                        false
                );
    }

    // =========================================================
    // DISMISS
    // =========================================================

    public final void dismissNotification(
            boolean dismiss,
            boolean rightSwipe
    ) {

        View notifView =
                owner.getNotificationPanel().rootLayout;

        if (notifView == null) {
            return;
        }

        // Skips only a panel that is not VISIBLE and has not moved on the relevant axis (X for
        // dismiss, Y otherwise), so a hidden but offset panel still slides out.
        if (notifView.getVisibility() != View.VISIBLE
                && (dismiss
                ? notifView.getTranslationX()
                : notifView.getTranslationY())
                == 0f) {

            return;
        }

        NativeScene scene =
                owner.host;

        if (dismiss) {

            // Only a side dismissal marks the expanded NOTIFICATION slot GONE before sliding.
            scene.state.setExpandedVisibility(
                    LayoutType.NOTIFICATION,
                    View.GONE
            );
        }

        MultiActionRunnable lisOut =

                new MultiActionRunnable(

                        this,

                        notifView,

                        dismiss,

                        6
                );

        // Side dismissals use 200 and vertical ones 300; MultiActionRunnable kind 6 is passed as
        // the completion callback.
        long duration =
                dismiss ? 200 : 300;

        owner.slideOutView(
                notifView,
                dismiss,
                rightSwipe,
                duration,
                lisOut
        );

        if (dismiss) {

            // After a side dismissal the island is refreshed and music restarted; a vertical one
            // leaves both alone.
            scene.layoutOwner.refreshIsland(false);

            scene.restartMusic();
        }
    }

    // =========================================================
    // RESET POSITION
    // =========================================================

    public final void resetPosition() {

        View notifLayout =
                owner.getNotificationPanel().rootLayout;

        if (notifLayout == null
                || notifLayout.getVisibility()
                != View.VISIBLE) {

            return;
        }

        ((LinkedHashSet) owner.animatingViews).add(
                notifLayout
        );

        // Cancelling first stops an in-flight slide, so the 200-long return to (0, 0) starts from
        // the current offset.
        notifLayout.animate().cancel();

        notifLayout.animate()

                .translationX(0)
                .translationY(0)

                .setDuration(200)

                .withEndAction(
                        new RunnableTask(
                                this,
                                7,
                                notifLayout
                        )
                )

                .start();
    }
}
