/*
 * Each instance binds a target object to a task id; run switches on that id, casts the target to
 * the type that branch needs and acts on it, mostly on Android views and on static state held by
 * classes such as NotchFocusController, PreferenceCache and SettingsHelper. Many branches repost
 * this same instance through a View, Handler or animation callback, forming a loop that ends when
 * its own check fails, such as a view detaching or an activity finishing. Cases 25 and 27 delegate
 * to the private helpers above run, and case 28 wraps itself in a new task 27, so
 * invalidateBlurViews reaches its list through two target hops. Branches that guard against stale
 * work compare this instance, or a stored counter, token or epoch, against the current one before
 * acting.
 */
package app.notch;

import com.airbnb.lottie.LottieDrawable;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.zentenix.notchscreenview.customviews.CircularProgressView;
import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.telrevia.cook.R;
import com.telrevia.cook.feature.home.MainActivity;

import cook.display.CookOrientationRootLayout;
import cook.duo.CookDuoView;
import cook.feature.account.ui.CookAccountActivity;
import cook.feature.charging.ui.CookChargingFeatureDemoView;
import cook.navigation.CookJellySliderView;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * Runs one of several small UI and service tasks, selected by {@code taskId}.
 */
public final class ShowSuccessTask implements Runnable {

    /**
     * Values 0 through 28 have their own case in run; any other value falls to the default branch,
     * which treats the target as a NotificationPresenter.
     */
    public final int taskId;
    /**
     * Cast in run to whatever type the selected branch expects, so an id paired with a target of
     * the wrong type fails with a ClassCastException only when run executes; several branches also
     * compare this task by identity or repost it, relying on the target staying the same object.
     */
    public final Object target;

    /**
     * Arguments come as target first, then id, the reverse of the field order; nothing is checked
     * here.
     */
    public ShowSuccessTask(Object obj, int i) {
        this.taskId = i;
        this.target = obj;
    }

    /**
     * Used by case 25, whose target is a MultiTaskRunnable2 holding the Activity in its first
     * slot. The activity is registered as active before it is resolved, and a resolved activity
     * gets an ActivityAction with code 0 on its UI thread. The finally block sets
     * PaymentCoordinator.lock to false on every exit, including when resolving or posting throws.
     */
    private final void refreshActivity() {
        try {
            Activity activity = (Activity) ((MultiTaskRunnable2) this.target).first;
            ActivityDialogs.setActiveActivity(activity);
            Activity activity2 = ActivityDialogs.resolveActivity(activity);
            if (activity2 != null) {
                CookLauncherUtils.requireNonNull(activity2);
                // runOnUiThread runs the action at once when already on the UI thread and
                // otherwise queues it, so the lock may be cleared before the action has run.
                activity2.runOnUiThread(new ActivityAction(activity2, 0));
            }
        } finally {
            PaymentCoordinator.lock.set(false);
        }
    }

    /**
     * Used by case 27, whose target is a task-28 instance; that instance's own target is the
     * ArrayList of NotchPageState entries, hence the double cast. Each entry is either completed
     * with finish(true) when its page and bounds still match the snapshot, or falls through to
     * clearing the pressed flag and redrawing.
     */
    private final void invalidateBlurViews() {
        Iterator it = ((ArrayList) ((ShowSuccessTask) this.target).target).iterator();
        while (it.hasNext()) {
            NotchPageState notchPageState = (NotchPageState) it.next();
            AnchorState anchorState = notchPageState.holder;
            // An entry is skipped when the registry no longer maps its anchor view to this same
            // holder (compared by identity) or the holder is already attached, so a snapshot from
            // an older request has no effect.
            if (PopupRegistry.pending.get(anchorState.anchorView) != anchorState || anchorState.isAttached) {
                continue;
            }
            AnchorState anchorState2 = notchPageState.holder;
            CookOrientationRootLayout rootLayout = null;
            // Completion needs every condition in this chain: the registry allows showing, the
            // anchor hosts the entry, the collapsed view is this entry's root, and the scroller's
            // current page is the snapshot's page; an anchor that is not a DynamicNotchScroller
            // yields a null page, which matches only a null saved page.
            if (PopupRegistry.canShow(anchorState2.anchorView)) {
                View anchorView = anchorState2.anchorView;
                if (PopupRegistry.isHostedBy(notchPageState.anchor, anchorView)) {
                    View rootView = notchPageState.rootView;
                    if (NotchOrientation.findCollapsedView() == rootView) {
                        FlexibleRelativeLayout pageView = anchorView instanceof DynamicNotchScroller
                                ? ((DynamicNotchScroller) anchorView).getCurrentPageView() : null;
                        RectF bounds = new RectF();
                        // computeViewBoundsInRoot fills bounds; when it returns false the
                        // comparison is skipped and the entry goes to the redraw path.
                        if (pageView == notchPageState.pageView && CookUtils.computeViewBoundsInRoot(rootView, bounds)) {
                            RectF savedBounds = notchPageState.bounds;
                            // Nothing moved since the snapshot, so the pending state can be completed.
                            if (bounds.left == savedBounds.left && bounds.top == savedBounds.top
                                    && bounds.right == savedBounds.right && bounds.bottom == savedBounds.bottom) {
                                // The continue means the redraw below runs only for entries that
                                // were not completed.
                                PopupRegistry.finish(anchorState, true);
                                continue;
                            }
                        }
                    }
                }
            }
            // Reached by every entry that passed the first check but missed any completion
            // condition: the pressed flag is cleared and the anchor redrawn.
            anchorState.isPressed = false;
            View view = anchorState.anchorView;
            view.invalidate();
            // When the anchor is the resident scroller, the active owner's emptySmallLayout is
            // redrawn as well; with no active owner rootLayout stays null and nothing extra
            // happens.
            if (view == Preconditions.getResidentScroller()) {
                ResidentInputHandler owner = Preconditions.activeOwner;
                if (owner != null) {
                    rootLayout = ((NativeWindowOwner) owner.target).views.emptySmallLayout;
                }
                if (rootLayout != null) {
                    rootLayout.invalidate();
                }
            }
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.taskId) {
            case 0:
                // Priority 10 is Android's background level; it applies to whichever thread runs
                // this task, and the target then runs synchronously on that same thread, which
                // keeps the lowered priority afterward.
                android.os.Process.setThreadPriority(10);
                ((Runnable) this.target).run();
                return;
            case 1:
                // The holder's second slot must be the ReferenceQueue; each reference it yields is
                // cast to WeakTargetRef and handed to onEntryCleared one at a time.
                AuthorityNode taggedHolder2 = (AuthorityNode) this.target;
                // This runs until the thread is interrupted. It blocks until a reference is enqueued, so it needs a
                // thread of its own, and the queue must hold only WeakTargetRef instances.
                while (true) {
                    try {
                        taggedHolder2.onEntryCleared((WeakTargetRef) ((ReferenceQueue) taggedHolder2.second).remove());
                    } catch (InterruptedException unused) {
                        // Catching InterruptedException clears the thread's interrupt flag, so it
                        // is set again before returning; code further up the thread can still see
                        // the interrupt.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            case 2:
                WindowBlurBridge windowBlurBridge = (WindowBlurBridge) this.target;
                // Cleared on entry, before any early return, so the scheduled flag never stays set
                // after this pass.
                windowBlurBridge.updateScheduled = false;
                // Nothing happens while an update is pending or the anchor view or its params are
                // missing; updatePending is set during the reorder below, so this check stops a
                // nested pass from acting midway through it.
                if (!windowBlurBridge.updatePending && windowBlurBridge.anchorView != null && windowBlurBridge.anchorParams != null) {
                    Context context = windowBlurBridge.context;
                    // With liquid glass off, or a blur radius of zero or less, the blur window is
                    // hidden and both the reorder and the update are skipped.
                    if (!CookUtils.isLiquidGlassEnabled(context) || Preconditions.getBlurRadius(context) <= 0) {
                        windowBlurBridge.hideBlurWindow();
                        return;
                    }
                    // The reorder runs only when state is null, the bridge is attached and no
                    // earlier attach failed; in every other case control goes straight to
                    // updateBlurWindow.
                    if (windowBlurBridge.state == null) {
                        boolean z = windowBlurBridge.bridgeAttached;
                        if (z && !windowBlurBridge.attachFailed) {
                            WindowManager windowManager = windowBlurBridge.windowManager;
                            View view = windowBlurBridge.anchorView;
                            WindowManager.LayoutParams layoutParams = windowBlurBridge.anchorParams;
                            if (!(view == null || layoutParams == null || !z)) {
                                // updatePending marks the window swap as in progress, and the
                                // pre-draw listener is removed so no draw callback fires while the
                                // anchor is off screen.
                                windowBlurBridge.updatePending = true;
                                windowBlurBridge.unregisterPreDrawListener();
                                try {
                                    // removeViewImmediate detaches the anchor synchronously; the
                                    // blur window is then shown and the anchor added back after
                                    // it, which the log messages describe as putting the island
                                    // above its blur window.
                                    windowManager.removeViewImmediate(view);
                                    windowBlurBridge.bridgeAttached = false;
                                    windowBlurBridge.showBlurWindow(layoutParams);
                                    try {
                                        windowManager.addView(view, layoutParams);
                                        windowBlurBridge.bridgeAttached = true;
                                    } catch (Throwable th) {
                                        Log.e("CookWindowBlur", "Unable to restore the original island Window", th);
                                    }
                                    windowBlurBridge.registerPreDrawListener();
                                    windowBlurBridge.updatePending = false;
                                } catch (Throwable th2) {
                                    Log.w("CookWindowBlur", "Unable to reorder the island above its blur Window", th2);
                                    windowBlurBridge.updatePending = false;
                                    windowBlurBridge.registerPreDrawListener();
                                }
                            }
                        }
                    }
                    // Reached after the reorder or when none was needed; the blur window is
                    // updated either way.
                    windowBlurBridge.updateBlurWindow();
                    return;
                }
                return;
            case 3:
                // One frame of a fling. The branch reposts itself through postOnAnimation until
                // the time limit passes or shouldContinue returns false, and either stop clears
                // running so later frames do nothing.
                FlingRunnable flingRunnable = (FlingRunnable) this.target;
                if (flingRunnable.running) {
                    FlingScroller flingScroller = flingRunnable.scroller;
                    // The first frame after a start stamps startTime and lastTime with the
                    // animation clock, marks endTime as unset with -1 and sets damping to 0.5.
                    if (flingRunnable.pendingStart) {
                        flingRunnable.pendingStart = false;
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        flingScroller.startTime = currentAnimationTimeMillis;
                        flingScroller.endTime = -1L;
                        flingScroller.lastTime = currentAnimationTimeMillis;
                        flingScroller.damping = 0.5f;
                    }
                    // Once endTime holds a positive value, the fling stops after a further
                    // duration milliseconds; while endTime is -1 this check never fires.
                    if (flingScroller.endTime > 0 && AnimationUtils.currentAnimationTimeMillis() > flingScroller.endTime + flingScroller.duration) {
                        flingRunnable.running = false;
                        return;
                    } else if (!flingRunnable.shouldContinue()) {
                        flingRunnable.running = false;
                        return;
                    } else {
                        View view2 = flingRunnable.view;
                        // A pending cancel is delivered as a synthetic ACTION_CANCEL (action 3)
                        // stamped with the current uptime, so the view ends any touch gesture it
                        // was tracking before scrolling starts; the event is recycled straight
                        // after use.
                        if (flingRunnable.pendingCancel) {
                            flingRunnable.pendingCancel = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                            view2.onTouchEvent(obtain);
                            obtain.recycle();
                        }
                        // lastTime is zero only if the start step never ran, which this branch
                        // reports by throwing.
                        if (flingScroller.lastTime != 0) {
                            long currentAnimationTimeMillis2 = AnimationUtils.currentAnimationTimeMillis();
                            float progress = flingScroller.progressAt(currentAnimationTimeMillis2);
                            long elapsed = currentAnimationTimeMillis2 - flingScroller.lastTime;
                            flingScroller.lastTime = currentAnimationTimeMillis2;
                            // The factor 4p - 4p² equals 4p(1 - p): zero at progress 0 and 1 and
                            // peaking at 1 when progress is 0.5. Example: 16 ms elapsed, progress
                            // 0.5 and scale 2 give 16 × 1 × 2 = 32 pixels; the int cast truncates
                            // toward zero, so a product below 1 scrolls nothing.
                            int scrollDelta = (int) (elapsed * (progress * 4.0f + -4.0f * progress * progress) * flingScroller.scale);
                            flingRunnable.listView.scrollListBy(scrollDelta);
                            WeakHashMap weakHashMap = ViewTagCache.tags;
                            // Reposting this same instance keeps taskId 3 and the same target, so
                            // the next frame takes this branch again.
                            view2.postOnAnimation(this);
                            return;
                        }
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }
                } else {
                    return;
                }
            case 4:
                // The target pairs a bottom sheet with the state it is settling to. While the sheet
                // is still settling, it is moved to that state through the public setState, which
                // finishes the slide (or records the state when the sheet is already there).
                android.util.Pair sheetSettleTask = (android.util.Pair) this.target;
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) sheetSettleTask.first;
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING) {
                    bottomSheetBehavior.setState((Integer) sheetSettleTask.second);
                    return;
                }
                return;
            case 5:
                View view3 = (View) this.target;
                // Each run redraws the view and schedules the next one on it, about 30 redraws per
                // second since 1000 / 33 ≈ 30.3.
                view3.invalidate();
                view3.postDelayed(this, 33L);
                return;
            case 6:
                CircularProgressBar circularProgressBar = (CircularProgressBar) this.target;
                // Outside indeterminate mode nothing is restarted, so the cycle ends. Inside it,
                // the bar's own spin is restarted: it sweeps to the maximum and back, turning
                // direction every 1500 ms.
                if (circularProgressBar.getIndeterminateMode()) {
                    circularProgressBar.setIndeterminateMode(true);
                    return;
                } else {
                    return;
                }
            case 7:
                CircularProgressView circularProgressView = (CircularProgressView) this.target;
                // While indeterminate, each 100 ms tick adds 6 degrees, so a full turn takes 60
                // ticks or 6 seconds; the modulo keeps the angle in [0, 360), e.g. 357 + 6 = 363
                // becomes 3. Once indeterminate is false nothing reposts and the loop ends.
                if (circularProgressView.indeterminate) {
                    circularProgressView.spinnerAngle = (circularProgressView.spinnerAngle + 6.0f) % 360.0f;
                    circularProgressView.invalidate();
                    circularProgressView.postDelayed(this, 100L);
                    return;
                }
                return;
            case 8:
                // The back press goes through the activity's OnBackPressedDispatcher. Two
                // framework exceptions are swallowed only when their message matches exactly: an
                // IllegalStateException raised after state was saved, and a NullPointerException
                // from a missing fragment host handler; any other exception, or the same type with
                // another message, is rethrown.
                try {
                    ((androidx.activity.ComponentActivity) this.target).getOnBackPressedDispatcher().onBackPressed();
                    return;
                } catch (IllegalStateException e) {
                    if (TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        return;
                    } else {
                        throw e;
                    }
                } catch (NullPointerException e2) {
                    if (TextUtils.equals(e2.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        return;
                    } else {
                        throw e2;
                    }
                }
            case 9:
                CookAccountActivity cookAccountActivity = (CookAccountActivity) this.target;
                // While the activity is not finishing, the membership title is trimmed and this
                // task reposts on the activity's handler every 60000 ms, one minute; the first run
                // that sees the activity finishing ends the chain.
                if (!cookAccountActivity.isFinishing()) {
                    Membership.trimMembershipTitle(cookAccountActivity);
                    cookAccountActivity.handler.postDelayed(this, 60000L);
                    return;
                }
                return;
            case 10:
                ActivityAction activityHolder = (ActivityAction) this.target;
                // Cases 10 and 11 perform the same one-shot refresh and differ only in where the
                // activity is held: ActivityAction keeps it in context, ResidentInputHandler in
                // target. Neither reposts.
                if (!activityHolder.context.isFinishing()) {
                    Membership.refreshAccountStatus(activityHolder.context);
                    return;
                }
                return;
            case 11:
                ResidentInputHandler residentInputHandler = (ResidentInputHandler) this.target;
                if (!((Activity) residentInputHandler.target).isFinishing()) {
                    Membership.refreshAccountStatus((Activity) residentInputHandler.target);
                    return;
                }
                return;
            case 12:
                AppInfoTask appInfoTask = (AppInfoTask) this.target;
                // The toast appears only if the activity is alive and requestId still equals
                // manualCheckCounter; if the counter has moved since this request took its id, the
                // result is treated as stale and nothing is shown. Duration 1 is
                // Toast.LENGTH_LONG.
                if (ReleaseChecker.isActivityAlive(appInfoTask.activity) && appInfoTask.requestId == ReleaseChecker.manualCheckCounter.get()) {
                    Toast.makeText(appInfoTask.activity, "检查更新失败，请稍后重试", 1).show();
                    return;
                }
                return;
            case 13:
                // Runs only when refreshServiceState returns true. z2 records whether page 7 was
                // current and z3 whether the fallback was armed, both read before the fallback,
                // hide and notification flags are cleared and any pending hide cancelled.
                if (NotchFocusController.refreshServiceState()) {
                    boolean z2 = NotchFocusController.currentPage == 7;
                    boolean z3 = NotchFocusController.fallbackArmed;
                    NotchFocusController.fallbackArmed = false;
                    NotchFocusController.hideArmed = false;
                    NotchFocusController.notifActive = false;
                    NotchFocusController.cancelHide();
                    int pickPage = NotchFocusController.pickPage(NotchPageManager.getCurrentScroller());
                    // A picked page outranks page 7 only when pickPage returns a positive id whose
                    // pageRank is strictly higher; if it does not and the fallback had been armed,
                    // generation is bumped.
                    if (z3 && (pickPage <= 0 || NotchFocusController.pageRank(pickPage) <= NotchFocusController.pageRank(7))) {
                        NotchFocusController.generation++;
                    }
                    // If page 7 was showing, it is hidden unless a higher-ranked page was picked,
                    // in which case currentPage is set to -1 without hiding it.
                    if (z2) {
                        if (pickPage <= 0 || NotchFocusController.pageRank(pickPage) <= NotchFocusController.pageRank(7)) {
                            NotchFocusController.hidePage(7);
                        } else {
                            NotchFocusController.currentPage = -1;
                        }
                    }
                    // The target here is a nullable Integer: a value posts a ValueEvent with code
                    // 2 to the main thread, while null syncs the focus flag directly.
                    Integer num = (Integer) this.target;
                    if (num != null) {
                        NotchFocusController.runOnMain(new ValueEvent(num.intValue(), 2));
                    } else {
                        NotchFocusController.syncFocusFlag();
                    }
                    // The overlay clear is dispatched only while ticketFlagU or ticketFlagT is
                    // still set.
                    if (NotchFocusController.ticketFlagU || NotchFocusController.ticketFlagT) {
                        NotchFocusController.dispatchClearOverlay();
                        return;
                    }
                    return;
                }
                return;
            case 14:
                // ticketPosted is cleared and ticketRunning set before any work; because every
                // return below is inside the try, the finally block always clears ticketRunning
                // and runs one deferred dispatchClearOverlay if ticketRerun was set during the
                // pass.
                NotchFocusController.ticketPosted = false;
                NotchFocusController.ticketRunning = true;
                try {
                    DynamicNotchScroller currentScroller = NotchPageManager.getCurrentScroller();
                    DynamicNotchScroller dynamicNotchScroller = (DynamicNotchScroller) this.target;
                    // The pass acts only on the scroller it was posted for; if the current
                    // scroller has changed, or the scroller has no live service, it does nothing.
                    if (dynamicNotchScroller != currentScroller) {
                        return;
                    }
                    if (!NotchFocusController.hasLiveService(dynamicNotchScroller)) {
                        return;
                    }
                    // A positive pendingPage expires once elapsedRealtime passes spareCounter,
                    // which serves here as its deadline.
                    if (NotchFocusController.pendingPage > 0 && SystemClock.elapsedRealtime() > NotchFocusController.spareCounter) {
                        NotchFocusController.pendingPage = -1;
                    }
                    // With an active ticket and no rejection, focus is tried on the notification;
                    // if that fails, a transition is attached to the scroller's state and the view
                    // redrawn. A non-null rejection releases focus and falls through to the page
                    // logic below.
                    ScrollSnapshot scrollSnapshot = NotchFocusController.activeTicket;
                    if (scrollSnapshot != null) {
                        if (NotchFocusController.explainRejection(dynamicNotchScroller) == null) {
                            if (!NotchPageManager.canUpdatePages(dynamicNotchScroller)) {
                                return;
                            }
                            if (!NotchFocusController.tryFocusNotification(dynamicNotchScroller, scrollSnapshot, true, null)) {
                                NotchState2 orCreateState = NotchPageManager.getOrCreateState(dynamicNotchScroller);
                                if (orCreateState != null) {
                                    NotchPageManager.attachTransition(orCreateState, dynamicNotchScroller);
                                    NotchPageManager.invalidateView(dynamicNotchScroller);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        NotchFocusController.releaseFocus();
                    }
                    // From here requests are tried in a fixed order: a pending page that is still
                    // visible, then ticketFlagU, then ticketFlagT, then a pending reveal, then the
                    // armed fallback; a visible pending page, or no request at all, ends in
                    // revealQueued.
                    if (!NotchPageManager.canUpdatePages(dynamicNotchScroller)) {
                        return;
                    } else {
                        int i2 = NotchFocusController.pendingPage;
                        if (i2 <= 0 || NotchFocusController.findVisiblePage(dynamicNotchScroller, i2) == null) {
                            if (NotchFocusController.ticketFlagU) {
                                // The U request applies page 6 only while armed and both epoch
                                // checks hold; if page 6 is not visible the flag stays set for a
                                // later pass, whereas a failed check clears ticketFlagU.
                                if (NotchFocusController.armed && NotchFocusController.ticketEpoch == NotchFocusController.epoch && NotchFocusController.isStateCurrent()) {
                                    if (NotchFocusController.findVisiblePage(dynamicNotchScroller, 6) != null) {
                                        NotchFocusController.applyPage(dynamicNotchScroller, 6, null);
                                    }
                                    return;
                                }
                                NotchFocusController.ticketFlagU = false;
                                return;
                            } else if (NotchFocusController.ticketFlagT) {
                                // The T request tries page 17, then page 11, then the alternate
                                // transition, then page 7 or the focus fallback; ticketFlagT and
                                // focusedLayout are cleared only when one of these succeeds, so a
                                // failure leaves the request set for the next pass.
                                if (NotchFocusController.slot17Flag && NotchFocusController.findVisiblePage(dynamicNotchScroller, 17) != null) {
                                    NotchFocusController.pendingTransitionAlt = null;
                                    if (NotchFocusController.applyPage(dynamicNotchScroller, 17, null)) {
                                        NotchFocusController.ticketFlagT = false;
                                        NotchFocusController.focusedLayout = null;
                                        return;
                                    }
                                    return;
                                } else if (NotchFocusController.slot11Flag && NotchFocusController.findVisiblePage(dynamicNotchScroller, 11) != null) {
                                    NotchFocusController.pendingTransitionAlt = null;
                                    if (NotchFocusController.applyPage(dynamicNotchScroller, 11, null)) {
                                        NotchFocusController.ticketFlagT = false;
                                        NotchFocusController.focusedLayout = null;
                                        return;
                                    }
                                    return;
                                } else {
                                    NotchScrollState2 notchScrollState2 = NotchFocusController.pendingTransitionAlt;
                                    if (notchScrollState2 != null) {
                                        NotchFocusController.pendingTransitionAlt = null;
                                        // The alternate transition is set to null before it is
                                        // tried, so it is attempted at most once even if
                                        // applyRequest fails; it applies only with no active
                                        // notification and a current reveal epoch.
                                        if (!NotchFocusController.notifActive && NotchFocusController.revealEpoch == NotchFocusController.epoch && NotchPageManager.applyRequest(dynamicNotchScroller, notchScrollState2)) {
                                            NotchFocusController.ticketFlagT = false;
                                            NotchFocusController.focusedLayout = null;
                                            return;
                                        }
                                    }
                                    if (NotchFocusController.notifActive) {
                                        if (NotchFocusController.findVisiblePage(dynamicNotchScroller, 7) != null) {
                                            if (NotchFocusController.applyPage(dynamicNotchScroller, 7, null)) {
                                                NotchFocusController.ticketFlagT = false;
                                                NotchFocusController.focusedLayout = null;
                                                return;
                                            }
                                            return;
                                        }
                                        NotchFocusController.ensureFocusVisible();
                                        return;
                                    } else if (!NotchFocusController.ensureFocusVisible()) {
                                        return;
                                    } else {
                                        NotchFocusController.ticketFlagT = false;
                                        NotchFocusController.focusedLayout = null;
                                        return;
                                    }
                                }
                            } else if (NotchFocusController.revealPending) {
                                // The pending reveal is cancelled, currentPage reset and
                                // generation bumped before anything is applied; the saved
                                // transition is tried first, then the best page from pickPage,
                                // then ensureFocusVisible.
                                NotchScrollState2 notchScrollState22 = NotchFocusController.pendingTransition;
                                NotchFocusController.pendingTransition = null;
                                NotchFocusController.cancelReveal();
                                NotchFocusController.currentPage = -1;
                                NotchFocusController.generation++;
                                if (notchScrollState22 != null && NotchFocusController.revealEpoch == NotchFocusController.epoch && NotchPageManager.applyRequest(dynamicNotchScroller, notchScrollState22)) {
                                    return;
                                }
                                int pickPage2 = NotchFocusController.pickPage(dynamicNotchScroller);
                                if (pickPage2 > 0) {
                                    NotchFocusController.applyPage(dynamicNotchScroller, pickPage2, null);
                                    return;
                                } else {
                                    NotchFocusController.ensureFocusVisible();
                                    return;
                                }
                            } else if (NotchFocusController.fallbackArmed) {
                                // The fallback shows page 7 only while a notification is active,
                                // ticketStamp matches the epoch and no higher-ranked page was
                                // picked; it stays armed if page 7 is not visible or fails to
                                // apply. A higher page disarms it, and an inactive or stale state
                                // disarms it and reveals queued pages.
                                if (NotchFocusController.notifActive && NotchFocusController.ticketStamp == NotchFocusController.epoch) {
                                    int pickPage3 = NotchFocusController.pickPage(dynamicNotchScroller);
                                    if (pickPage3 <= 0 || NotchFocusController.pageRank(pickPage3) <= NotchFocusController.pageRank(7)) {
                                        if (NotchFocusController.findVisiblePage(dynamicNotchScroller, 7) != null) {
                                            if (NotchFocusController.applyPage(dynamicNotchScroller, 7, null)) {
                                                NotchFocusController.fallbackArmed = false;
                                                return;
                                            }
                                            return;
                                        }
                                        return;
                                    }
                                    NotchFocusController.fallbackArmed = false;
                                    return;
                                }
                                NotchFocusController.fallbackArmed = false;
                                NotchFocusController.revealQueued(dynamicNotchScroller);
                                return;
                            } else {
                                NotchFocusController.revealQueued(dynamicNotchScroller);
                                return;
                            }
                        } else {
                            NotchFocusController.revealQueued(dynamicNotchScroller);
                            return;
                        }
                    }
                } finally {
                    // A request that arrived while this pass was running is handled once it ends.
                    NotchFocusController.ticketRunning = false;
                    if (NotchFocusController.ticketRerun) {
                        NotchFocusController.ticketRerun = false;
                        NotchFocusController.dispatchClearOverlay();
                    }
                }
            case 15:
                NotificationFocusTracker notificationFocusTracker = (NotificationFocusTracker) this.target;
                // Only the timeout currently stored in pendingTimeout may act; a replaced or
                // cancelled instance returns at once.
                if (notificationFocusTracker.pendingTimeout == this) {
                    // An invalid focus resets the global focus state only if this tracker is still
                    // the active focus.
                    if (!notificationFocusTracker.isFocusValid()) {
                        if (NotchFocusController.activeFocus == notificationFocusTracker) {
                            NotchFocusController.resetFocusState();
                            return;
                        }
                        return;
                    } else if (!NotchFocusController.notifActive) {
                        notificationFocusTracker.cancelPendingTimeout();
                        return;
                    } else if (NotchFocusController.safeCheck(notificationFocusTracker.focusCondition)) {
                        notificationFocusTracker.cancelPendingTimeout();
                        notificationFocusTracker.hasPendingFocus = true;
                        notificationFocusTracker.focusSettled = false;
                        notificationFocusTracker.focusLocked = false;
                        return;
                    } else {
                        // Otherwise the timeout reposts itself for the time left: a deadline 1200
                        // ms away reposts with 1200. At or past the deadline, the notification is
                        // marked consumed under its key and the flag dispatched as false.
                        long elapsedRealtime = notificationFocusTracker.timeoutDeadline - SystemClock.elapsedRealtime();
                        if (elapsedRealtime > 0) {
                            NotchFocusController.mainHandler.postDelayed(this, elapsedRealtime);
                            return;
                        } else {
                            StatusBarNotification statusNotification = notificationFocusTracker.statusNotification;
                            NotchSessionState.INSTANCE.markConsumed(statusNotification, statusNotification.getKey());
                            NotchFocusController.dispatchFlag(false);
                            return;
                        }
                    }
                } else {
                    return;
                }
            case 16:
                CookChargingFeatureDemoView cookChargingFeatureDemoView = (CookChargingFeatureDemoView) this.target;
                // Animates only while attached. When the view is shown, its window is VISIBLE (0)
                // and its on-screen rect is non-empty, the Lottie drawable starts once, if its
                // composition has loaded, and frames continue through postOnAnimation; otherwise
                // the drawable is stopped and visibility is checked again every 500 ms. After
                // detaching nothing reposts.
                if (cookChargingFeatureDemoView.isAttachedToWindow()) {
                    boolean isAttachedToWindow = cookChargingFeatureDemoView.isAttachedToWindow();
                    LottieDrawable animatedDrawable = cookChargingFeatureDemoView.iconDrawable;
                    if (isAttachedToWindow && cookChargingFeatureDemoView.isShown() && cookChargingFeatureDemoView.getWindowVisibility() == 0) {
                        Rect rect = cookChargingFeatureDemoView.scratchRect;
                        if (cookChargingFeatureDemoView.getGlobalVisibleRect(rect) && rect.width() > 0 && rect.height() > 0) {
                            if (!cookChargingFeatureDemoView.animating) {
                                cookChargingFeatureDemoView.animating = true;
                                // Stamped only while negative, so pausing and resuming keeps the
                                // first start time.
                                if (cookChargingFeatureDemoView.startTimeMs < 0) {
                                    cookChargingFeatureDemoView.startTimeMs = SystemClock.uptimeMillis();
                                }
                                if (animatedDrawable.getComposition() != null) {
                                    animatedDrawable.start();
                                }
                            }
                            cookChargingFeatureDemoView.invalidate();
                            cookChargingFeatureDemoView.postOnAnimation(this);
                            return;
                        }
                    }
                    if (cookChargingFeatureDemoView.animating) {
                        cookChargingFeatureDemoView.animating = false;
                        animatedDrawable.stop();
                    }
                    cookChargingFeatureDemoView.postDelayed(this, 500L);
                    return;
                }
                return;
            case 17:
                // The flag is cleared before the identity check, so it ends false even when this
                // task is stale; the refresh runs only if the cached source and app context are
                // still the ones in the target.
                PreferenceCache.initialized.set(false);
                if (PreferenceCache.cachedSource == (PreferenceStores) this.target && PreferenceCache.appContext == ((PreferenceStores) this.target).context) {
                    ScopedKey currentKey = PreferenceCache.currentKey(((PreferenceStores) this.target).context);
                    AtomicLong atomicLong = PreferenceCache.snapshotCounter;
                    // The counter is read before resolving; if it has changed by the time the
                    // dispatcher task is submitted and the status is neither 3 nor 4, a forced
                    // refresh is requested, since the counter moved while the state was being
                    // resolved.
                    long j = atomicLong.get();
                    DialogBuilder resolveState = PreferenceCache.resolveState(currentKey);
                    RequestScheduler dispatcher = PreferenceCache.dispatcher;
                    dispatcher.executor.submit(new SimpleTask(dispatcher, 0));
                    if (!(resolveState.status == 4 || resolveState.status == 3) && atomicLong.get() != j) {
                        PreferenceCache.refreshState(((PreferenceStores) this.target).context, true);
                    }
                }
                return;
            case 18:
                ScheduledAnimationTask scheduledAnimationTask = (ScheduledAnimationTask) this.target;
                NotchPresenter.tryPresent(scheduledAnimationTask.owner, scheduledAnimationTask.expectedState);
                return;
            case 19:
                CookDuoView cookDuoView = (CookDuoView) this.target;
                // A detached view is left untouched. Anchors are looked up by resource name at
                // runtime, so either may be null when the root holds no matching id; the shared
                // layout listener is added only to anchors that were found, then the view redraws.
                if (cookDuoView.isAttachedToWindow()) {
                    CompatHelper.attachRuntime(cookDuoView);
                    View rootView = cookDuoView.getRootView();
                    cookDuoView.leftAnchor = rootView.findViewById(cookDuoView.getResources().getIdentifier("collapsed_real_iv", "id", cookDuoView.getContext().getPackageName()));
                    cookDuoView.rightAnchor = rootView.findViewById(cookDuoView.getResources().getIdentifier("backParentRealSmall", "id", cookDuoView.getContext().getPackageName()));
                    View view4 = cookDuoView.leftAnchor;
                    LayoutChangeListener layoutChangeListener = cookDuoView.layoutListener;
                    if (view4 != null) {
                        view4.addOnLayoutChangeListener(layoutChangeListener);
                    }
                    View view5 = cookDuoView.rightAnchor;
                    if (view5 != null) {
                        view5.addOnLayoutChangeListener(layoutChangeListener);
                    }
                    cookDuoView.invalidate();
                    return;
                }
                return;
            case 20:
                // The task removes itself from the owner's pendingRunnables while holding that
                // list's lock, before checking anything else; the callback is then wrapped in a
                // DeferredAction2 with code 26 and run through runSafely only if the owner is
                // active and the future was not cancelled.
                synchronized (((IslandPresentation) ((DispatchingFutureTask) this.target).owner).pendingRunnables) {
                    ((IslandPresentation) ((DispatchingFutureTask) this.target).owner).pendingRunnables.remove(this);
                }
                if (((IslandPresentation) ((DispatchingFutureTask) this.target).owner).isActive() && !((DispatchingFutureTask) this.target).isCancelled()) {
                    DispatchingFutureTask dispatchingFutureTask = (DispatchingFutureTask) this.target;
                    IslandPresentation islandPresentation = (IslandPresentation) dispatchingFutureTask.owner;
                    Consumer consumer = dispatchingFutureTask.callback;
                    islandPresentation.runSafely(new DeferredAction2(this, 26, consumer));
                    return;
                }
                return;
            case 21:
                FeatureRoute featureRoute = (FeatureRoute) this.target;
                // Runs once per second while the guide is alive. The discount container is looked
                // up on each tick; a missing or non-ViewGroup result drops the cached container
                // and bar.
                if (FeatureRoute.isGuideAlive(featureRoute)) {
                    MembershipBannerUpdater.updateTreatUsBanners((MainActivity) featureRoute.target);
                    View findViewById = ((MainActivity) featureRoute.target).findViewById(R.id.linearDiscountContainer);
                    if (!(findViewById instanceof ViewGroup)) {
                        featureRoute.owner = null;
                        featureRoute.pending = null;
                    } else {
                        // A different container instance discards the old bar so it is inflated
                        // again below.
                        if (findViewById != ((ViewGroup) featureRoute.owner)) {
                            featureRoute.owner = (ViewGroup) findViewById;
                            featureRoute.pending = null;
                        }
                        long promotionRemainingMs = AvatarCache.getPromotionRemainingMs((MainActivity) featureRoute.target);
                        // Remaining time of zero or less hides the container with GONE and empties
                        // it.
                        if (promotionRemainingMs <= 0) {
                            ((ViewGroup) featureRoute.owner).setVisibility(8);
                            ((ViewGroup) featureRoute.owner).removeAllViews();
                            featureRoute.pending = null;
                        } else {
                            View view7 = (View) featureRoute.pending;
                            // The bar is reinflated whenever it is missing or no longer a child of
                            // the current container, replacing whatever the container held.
                            if (view7 == null || view7.getParent() != ((ViewGroup) featureRoute.owner)) {
                                ((ViewGroup) featureRoute.owner).removeAllViews();
                                featureRoute.pending = LayoutInflater.from((MainActivity) featureRoute.target).inflate(R.layout.layout_cook_member_offer_bar, (ViewGroup) featureRoute.owner, false);
                                ((ViewGroup) featureRoute.owner).addView((View) featureRoute.pending);
                            }
                            View view8 = (View) featureRoute.pending;
                            Context context2 = (MainActivity) featureRoute.target;
                            WeakReference weakReference = PaymentDialog.currentDialog;
                            if (view8 != null && context2 != null) {
                                // Both text lines follow the promotion_mode preference: the value
                                // "activity" selects one label pair, and any other value,
                                // including the empty default, selects the other; a stored
                                // promotion_subtitle overrides the second line.
                                String string = context2.getApplicationContext().getSharedPreferences("cook_online_membership", 0).getString("promotion_mode", "");
                                TextView textView = (TextView) view8.findViewById(PaymentDialog.resolveId(context2, "cookPromotionLine1"));
                                TextView textView2 = (TextView) view8.findViewById(PaymentDialog.resolveId(context2, "cookPromotionLine2"));
                                if (textView != null) {
                                    textView.setText("activity".equals(string) ? "假日折扣" : "立享折扣");
                                }
                                if (textView2 != null) {
                                    textView2.setText(context2.getApplicationContext().getSharedPreferences("cook_online_membership", 0).getString("promotion_subtitle", "activity".equals(string) ? "节日优惠" : "试用优惠"));
                                }
                            }
                            String string2 = ((MainActivity) featureRoute.target).getApplicationContext().getSharedPreferences("cook_online_membership", 0).getString("promotion_mode", "");
                            // Larger units are used only in "member" or "activity" mode. From
                            // 8640000000 ms (100 days) the fields are 30-day months, days and
                            // hours; from 86400000 ms (one day) they are days, hours and minutes;
                            // below that, or in any other mode, hours, minutes and seconds with
                            // null unit labels. The first field is capped at 99.
                            boolean z4 = "member".equals(string2) || "activity".equals(string2);
                            long max2 = Math.max(0L, promotionRemainingMs);
                            NotchBinding notchBinding;
                            if (z4 && max2 >= 8640000000L) {
                                notchBinding = new NotchBinding(Math.min(99L, max2 / 2592000000L), (max2 % 2592000000L) / 86400000, (max2 % 86400000) / 3600000, new String[]{"\u6708", "\u5929", "\u65f6"});
                            } else if (z4 && max2 >= 86400000) {
                                notchBinding = new NotchBinding(Math.min(99L, max2 / 86400000), (max2 % 86400000) / 3600000, (max2 % 3600000) / 60000, new String[]{"\u5929", "\u65f6", "\u5206"});
                            } else {
                                // Example: 90061000 ms is 1 day, 1 hour, 1 minute and 1 second; in
                                // member mode it becomes 1, 1, 1 as days, hours, minutes, while in
                                // any other mode it becomes 25, 1, 1 as hours, minutes, seconds.
                                notchBinding = new NotchBinding(Math.min(99L, max2 / 3600000), (max2 % 3600000) / 60000, (max2 % 60000) / 1000, new String[]{null, null, null});
                            }
                            long[] jArr = (long[]) notchBinding.primary;
                            // Each field is split into tens and ones digits, so 25 shows as 2 and
                            // 5; the 99 cap on the first field and the modulo bounds on the others
                            // keep every value within two digits.
                            featureRoute.setNumericText(R.id.txtHoursCountdownDigit1, jArr[0] / 10);
                            featureRoute.setNumericText(R.id.txtHoursCountdownDigit2, jArr[0] % 10);
                            featureRoute.setNumericText(R.id.txtMinutesCountdownDigit1, jArr[1] / 10);
                            featureRoute.setNumericText(R.id.txtMinutesCountdownDigit2, jArr[1] % 10);
                            featureRoute.setNumericText(R.id.txtSecondsCountdownDigit1, jArr[2] / 10);
                            featureRoute.setNumericText(R.id.txtSecondsCountdownDigit2, jArr[2] % 10);
                            String[] strArr = (String[]) notchBinding.secondary;
                            featureRoute.setPromotionText(R.id.cookPromotionUnit1, strArr[0]);
                            featureRoute.setPromotionText(R.id.cookPromotionUnit2, strArr[1]);
                            featureRoute.setPromotionText(R.id.cookPromotionUnit3, strArr[2]);
                            ((ViewGroup) featureRoute.owner).setVisibility(0);
                        }
                    }
                    // The guide is checked again after the update, so the tick stops if it ended
                    // meanwhile; the repost goes through the route's host Handler.
                    if (FeatureRoute.isGuideAlive(featureRoute)) {
                        ((Handler) featureRoute.host).postDelayed(this, 1000L);
                        return;
                    }
                    return;
                }
                return;
            case 22:
                CookJellySliderView cookJellySliderView = (CookJellySliderView) this.target;
                cookJellySliderView.frameScheduled = false;
                long nanoTime = System.nanoTime();
                long j2 = cookJellySliderView.lastFrameTime;
                // The step is seconds since the last frame: 1/60 s when lastFrameTime is 0,
                // otherwise capped at 0.05 s, so a 100 ms stall advances the springs by 0.05 s
                // instead of 0.1.
                float f = j2 == 0 ? 0.016666668f : Math.min(0.05f, ((float) (nanoTime - j2)) / 1.0E9f);
                cookJellySliderView.lastFrameTime = nanoTime;
                boolean keepAnimating = true;
                // The non-short-circuit | makes every spring step on each frame; with || the
                // springs after the first moving one would be skipped and freeze.
                boolean anchorsMoving = cookJellySliderView.leftSpring.step(f) | cookJellySliderView.rightSpring.step(f);
                boolean anyMoving = cookJellySliderView.scaleXSpring.step(f) | anchorsMoving | cookJellySliderView.scaleYSpring.step(f) | cookJellySliderView.glowSpring.step(f);
                // When the anchor springs come to rest while settling, settling ends and the
                // stiffness is updated, and that frame always schedules another even if no spring
                // moved.
                if (cookJellySliderView.settling && !anchorsMoving) {
                    cookJellySliderView.settling = false;
                    cookJellySliderView.updateSpringStiffness(false);
                } else {
                    keepAnimating = anyMoving;
                }
                cookJellySliderView.invalidate();
                if (keepAnimating) {
                    cookJellySliderView.animateSprings();
                    return;
                } else {
                    // Resetting lastFrameTime to zero makes the next animation's first frame use
                    // the fixed 1/60 s step instead of the idle gap.
                    cookJellySliderView.lastFrameTime = 0;
                    return;
                }
            case 23:
                // Same pattern as case 17 for SettingsHelper, with postReset called before the
                // snapshot; the flag is cleared whether or not this task is still current.
                SettingsHelper.flagged.set(false);
                if (SettingsHelper.preferenceStore == (PreferenceStores) this.target && SettingsHelper.appContext == ((PreferenceStores) this.target).context) {
                    SettingsHelper.postReset();
                    WindowKey windowKeySnapshot = SettingsHelper.snapshot(((PreferenceStores) this.target).context);
                    AtomicLong atomicLong2 = SettingsHelper.versionCounter;
                    long j3 = atomicLong2.get();
                    DialogBuilder licenseState = SettingsHelper.resolveState(windowKeySnapshot);
                    RequestScheduler requestQueue = SettingsHelper.requestQueue;
                    requestQueue.executor.submit(new SimpleTask(requestQueue, 0));
                    if (!(licenseState.status == 4 || licenseState.status == 3) && atomicLong2.get() != j3) {
                        SettingsHelper.refresh(((PreferenceStores) this.target).context, true);
                        return;
                    }
                    return;
                }
                return;
            case 24:
                DeferredLayout weakStateHolder = (DeferredLayout) this.target;
                // Cleared before anything else, even when the owner has been collected. The owner
                // is held weakly, so a collected owner ends the task; otherwise settled is set
                // before the reflective call.
                weakStateHolder.frameScheduled = false;
                Object obj2 = weakStateHolder.ownerRef.get();
                if (obj2 != null) {
                    weakStateHolder.settled = true;
                    try {
                        // getDeclaredMethod finds only methods declared on the owner's own class,
                        // not inherited ones. If it is absent or the call fails, settled is
                        // cleared.
                        Method declaredMethod = obj2.getClass().getDeclaredMethod("updateBlurWindow", new Class[0]);
                        declaredMethod.setAccessible(true);
                        declaredMethod.invoke(obj2, new Object[0]);
                        return;
                    } catch (Throwable unused2) {
                        weakStateHolder.settled = false;
                        return;
                    }
                } else {
                    return;
                }
            case 25:
                refreshActivity();
                return;
            case 26:
                // Flushes only if the callback's token still equals ChargeIslandHelper.generation;
                // a callback from an older generation does nothing.
                if (((DismissGestureCallback) this.target).token == ChargeIslandHelper.generation) {
                    ChargeIslandHelper.flushPending();
                    return;
                }
                return;
            case 27:
                invalidateBlurViews();
                return;
            case 28:
                // Posts a new task 27 whose target is this task, so invalidateBlurViews runs later
                // on PopupRegistry's main handler and reaches this task's list through its double
                // cast.
                PopupRegistry.mainHandler.post(new ShowSuccessTask(this, 27));
                return;
            default:
                NotificationPresenter notificationPresenter = (NotificationPresenter) this.target;
                // Only the popup timeout currently stored on the presenter acts, and only while
                // the presenter has a host; the DelayedRunnable with code 1 is then run through
                // runIfAttached.
                if (notificationPresenter.popupTimeout == this && notificationPresenter.host != null) {
                    NotificationPresenter.runIfAttached(notificationPresenter, new DelayedRunnable(this, 1));
                }
                return;
        }
    }
}
