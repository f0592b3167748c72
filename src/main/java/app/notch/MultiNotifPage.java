/*
 * Drives a pager of notifications inside a layout. It tints the page's views, wires a ViewPager2
 * with its adapter, dot indicator, arrows and touch listeners, and starts per-item work when a
 * page is shown. Each async piece it starts is kept in one of its lists so close can cancel it.
 * close runs once: it cancels tracked work and fails waiting listeners through dismiss with a
 * CancellationException. release then detaches listeners and the root and nulls the view
 * references. All of this is expected on the main thread.
 */
package app.notch;

import androidx.core.graphics.ColorUtils;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CancellationException;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

public final class MultiNotifPage implements AutoCloseable {
    public final NotificationController host;
    /**
     * Callers waiting for the page. dismiss hands each one that is not cancelled either the root
     * or an error, then empties the list.
     */
    public final ArrayList<TaskGroupCancellable> listeners = new ArrayList<>();
    /**
     * Work started by showItem that had not completed when it returned; close cancels each entry.
     */
    public final ArrayList<Cancelable> activeActions = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public RelativeLayout rootLayout;
    /**
     * When true, release also unregisters the root from the session's action handler and may clear
     * the expanded notification slot.
     */
    public boolean ownsRoot;
    public MotionLayout motionLayout;
    public RelativeLayout previewLayout;
    public ViewPager2 pager;
    public ImageView iconView;
    public ScrollingPagerIndicator dotIndicator;
    public IntPair2 colors;
    public MultiNotifAdapter adapter;
    public RecyclerView recycler;
    public PagerTask pageRunnable;
    /**
     * -1 means nothing is selected; showItem then reports an empty result without starting work.
     */
    public int selectedIndex = -1;
    /**
     * Set while listeners wait for a result. dismiss does nothing unless it is true, so each
     * waiting period is answered at most once.
     */
    public boolean pending;
    public boolean closed;
    public boolean visible;
    public final ArrayList<RefreshContinuation> cancellables = new ArrayList<>();
    public final ArrayList<MultiAppearanceCancellable> pendingBinds = new ArrayList<>();
    public final ArrayList<SafeRunnable> scheduledPosts = new ArrayList<>();

    public boolean attached;
    /**
     * Built once per page so release can unregister the same instances that setUp registered.
     */
    public final SwipeDismissTouchHandler pageChangeListener = new SwipeDismissTouchHandler(this);
    public final PageChangeCallback pageCallback = new PageChangeCallback(this, 3);
    public final TouchRouter scrollListener = new TouchRouter(this, 0);

    public MultiNotifPage(NotificationController receiver) {
        this.host = receiver;
    }

    /**
     * The runnable is recorded before posting so close can remove it from the view's queue. If
     * postDelayed returns false, the record is taken back out and the call throws.
     */
    public static void postTracked(MultiNotifPage owner, View view, Runnable action, long delayMillis) {
        SafeRunnable tracked = new SafeRunnable(owner, view, action);
        owner.scheduledPosts.add(tracked);
        if (!view.postDelayed(tracked, delayMillis)) {
            owner.scheduledPosts.remove(tracked);
            throw new IllegalStateException("Multi source post rejected");
        }
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Main thread required");
    }

    /**
     * colors.first tints the size layout's background. colors.second tints both arrow images and
     * the selected dot, and, at lower alpha, the other dots and the arrow backgrounds. Without a
     * root, the callback gets null, null at once and a ResourceReleaser is returned. Otherwise the
     * returned tracker stays in pendingBinds.
     */
    public final Cancelable bind(IntPair2 colorPair2, ResultCallback12 callback) {
        checkMainThread();
        checkMainThread();
        this.colors = colorPair2;
        if (rootLayout != null) {
            findView("notifSizeLayout", View.class).setBackgroundTintList(ColorStateList.valueOf(colorPair2.first));
            String[] ids = new String[]{"imgPreviousMultiNotif", "imgNextMultiNotif"};
            for (String id : ids) ((ImageView) findView(id, ImageView.class)).setImageTintList(ColorStateList.valueOf(colorPair2.second));
            dotIndicator.setSelectedDotColor(colorPair2.second);
            // Alpha 76 of 255 is about 30% opacity; the arrow backgrounds below use 38, about 15%.
            dotIndicator.setDotColor(ColorUtils.setAlphaComponent(colorPair2.second, 76));
            String[] parents = new String[]{"multiNotifNextParent", "multiNotifPrevParent"};
            for (String id : parents) findView(id, View.class).setBackgroundTintList(ColorStateList.valueOf(ColorUtils.setAlphaComponent(colorPair2.second, 38)));
        }
        if (rootLayout == null) {
            callback.onResult(null, null);
            return new ResourceReleaser(0);
        }
        MultiAppearanceCancellable[] tracked = new MultiAppearanceCancellable[1];
        tracked[0] = new MultiAppearanceCancellable(this, callback);
        pendingBinds.add(tracked[0]);
        // Shared with the completion callback so this method can tell whether the task already
        // finished inside submitTask.
        boolean[] completed = new boolean[]{false};
        TaskCompletionCallback complete = new TaskCompletionCallback(tracked[0], 10, completed);
        NotificationController ctrl = host;
        NotchDataLoader work = new NotchDataLoader(ctrl, colors, 0);
        CancellableNativeTask task = NotificationSession.submitTask(ctrl.host, work, complete);
        // The task may already have finished synchronously; only keep its subscription while still pending.
        if (!(completed[0] || tracked[0].cancelled)) {
            tracked[0].subscription = task;
        }
        return tracked[0];
    }

    /**
     * Tracked work is cancelled first, over copies of the lists so a cancel that edits a live list
     * does not disturb the loop. Then dismiss fails waiting listeners. release runs last, possibly
     * a second time after dismiss, which its null checks and ownsRoot reset allow.
     */
    @Override
    public final void close() {
        checkMainThread();
        if (closed) {
            return;
        }
        closed = true;
        ArrayList<RefreshContinuation> snapshot = new ArrayList<>(cancellables);
        for (RefreshContinuation runner : snapshot) {
            runner.cancel();
        }
        ArrayList<MultiAppearanceCancellable> binds = new ArrayList<>(pendingBinds);
        for (MultiAppearanceCancellable bind : binds) {
            bind.cancel();
        }
        ArrayList<SafeRunnable> posts = new ArrayList<>(scheduledPosts);
        for (SafeRunnable tracked : posts) {
            tracked.view.removeCallbacks(tracked);
            tracked.owner.scheduledPosts.remove(tracked);
        }
        ArrayList<Cancelable> actions = new ArrayList<>(activeActions);
        for (Cancelable action : actions) action.cancel();
        activeActions.clear();
        dismiss(new CancellationException("Multi page closed"));
        release();
    }

    /**
     * Needs pager and rootLayout already set. The page callback is registered before the first
     * page task is posted, and the adapter's items are submitted only after every listener is in
     * place.
     */
    public final void setUp() {
        NotificationController c = host;
        adapter = new MultiNotifAdapter(c);
        pager.setAdapter(adapter);
        pager.registerOnPageChangeCallback(pageCallback);
        pageRunnable = new PagerTask(this, 0);
        pager.post(pageRunnable);
        // 0 is View.VISIBLE and 8 is View.GONE, so the arrows show only when swipe-to-remove is
        // enabled.
        findView("multiNotifArrowLayout", View.class).setVisibility(c.isSwipeToRemoveEnabled() ? 0 : 8);
        // ViewPager2 keeps its pages in a RecyclerView that is its first child; the touch listener
        // goes on that inner view, and any other child type stops setup.
        View first = pager.getChildAt(0);
        if (!(first instanceof RecyclerView)) throw new IllegalStateException("Actual ViewPager RecyclerView unavailable");
        RecyclerView rv = (RecyclerView) first;
        recycler = rv;
        rv.addOnItemTouchListener(scrollListener);
        // Tag 0 moves to the next page and tag 1 to the previous one.
        findView("multiNotifNextParent", View.class).setOnClickListener(new DirectionClickListener(this, 0));
        findView("multiNotifPrevParent", View.class).setOnClickListener(new DirectionClickListener(this, 1));
        findView("viewNotifExtra", View.class).setOnTouchListener(new TouchHandler(this, 4));
        adapter.submitAll(new PagerTask(this, 1));
    }

    /**
     * Can run more than once, since each step checks for null or ownsRoot and every view reference
     * is nulled at the end. The expanded slot is cleared only while it still holds this root, so a
     * view bound there by someone else stays.
     */
    public final void release() {
        if (pager != null) {
            if (pageRunnable != null) {
                pager.removeCallbacks(pageRunnable);
            }
            if (dotIndicator != null) {
                dotIndicator.detachFromPager();
            }
            pager.unregisterOnPageChangeCallback(pageCallback);
            pager.setAdapter(null);
        }
        pageRunnable = null;
        if (recycler != null) {
            // Also drops it as the intercepting listener if it was one.
            recycler.removeOnItemTouchListener(scrollListener);
        }
        if (adapter != null) {
            adapter.close();
        }
        if (ownsRoot) {
            NotificationController c = host;
            NotificationSession s = c.host;
            RelativeLayout root = rootLayout;
            s.actionHandler.unregisterAppearance(root);
            ViewVisibilityOwner vv = c.host.visibilityState;
            LayoutType lt = LayoutType.NOTIFICATION;
            if (vv.expandedSlot(lt).view == root) {
                c.host.visibilityState.bindExpandedView(lt, null);
            }
            ownsRoot = false;
        }
        if (rootLayout != null && rootLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
        }
        attached = false;
        rootLayout = null;
        motionLayout = null;
        previewLayout = null;
        pager = null;
        iconView = null;
        dotIndicator = null;
        recycler = null;
        adapter = null;
    }

    /**
     * Resolves the id by name in the root's package. It throws NullPointerException naming the id
     * when the view is absent, and ClassCastException when the view is not of expectedType.
     */
    public final View findView(String name, Class<? extends View> expectedType) {
        int id = rootLayout.getResources().getIdentifier(name, "id", rootLayout.getContext().getPackageName());
        View v = rootLayout.findViewById(id);
        Objects.requireNonNull(v, "Missing original multi page: " + name);
        return (View) expectedType.cast(v);
    }

    /**
     * A null error delivers the root to each listener. A non-null error releases the page first,
     * then delivers null with the error. Cancelled listeners are skipped, and the list is cleared
     * either way.
     */
    public final void dismiss(Exception error) {
        if (!pending) {
            return;
        }
        pending = false;
        if (error != null) {
            release();
        }
        ArrayList<TaskGroupCancellable> snapshot = new ArrayList<>(listeners);
        for (TaskGroupCancellable callback : snapshot) {
            if (callback.cancelled) continue;
            RelativeLayout result = error == null ? rootLayout : null;
            callback.callback.onResult(result, error);
        }
        listeners.clear();
    }

    public final void updateDots(int count, int currentPosition) {
        ScrollingPagerIndicator dots = dotIndicator;
        if (dots != null) {
            dots.setDotCount(count);
            if (count > 0) {
                // Clamps into the dot range: with 3 dots, 5 becomes 2 and -1 becomes 0. With no
                // dots, only the count is set.
                int pos = Math.max(0, Math.min(currentPosition, count - 1));
                dotIndicator.setCurrentPosition(pos);
            }
        }
    }

    public final boolean canShow() {
        return !closed && host.host.isBound();
    }

    /**
     * holder and completed are shared with the wrapping callback. Kind 12 starts a page task on
     * the target controller's registered multi page; any other kind treats the target as a
     * PageChangeCallback and prepares the selected item. The new work is cancelled at once if the
     * page can no longer show, and it is kept in activeActions only while completed is still
     * false.
     */
    public final void showItem(ActionRef ref, ResultCallback12 callback) {
        Cancelable[] holder = new Cancelable[]{null};
        boolean[] completed = new boolean[]{false};
        ResultCallback12 wrapped = new TaskCallback4(this, completed, holder, callback, 0);
        Cancelable c;
        switch (ref.kind) {
            case 12: {
                NotificationController controller = (NotificationController) ref.target;
                NotificationSession session = controller.host;
                NotificationPageManager mgr = session.actionHandler;
                RelativeLayout layout = session.multiPage.rootLayout;
                mgr.ensureActive();
                // The session's multi page root must have id layoutNotif, be registered in the
                // manager's appearances and sit in the expanded container; otherwise this throws.
                if (layout == null || layout.getId() != R.id.layoutNotif || !mgr.appearances.containsKey(layout) || layout.getParent() != mgr.session.host.views.expandedContainer) {
                    throw new IllegalStateException("Appearance requires the registered actual multi page");
                }
                PageLifecycle task = mgr.createTask(wrapped);
                c = task;
                // With no active root, the task ends at once with a null error instead of starting
                // I/O.
                if (mgr.viewFactory.owner.activeRoot() == null) {
                    task.completeWithError(null);
                } else {
                    task.startIo();
                }
                break;
            }
            default: {
                MultiNotifPage page = (MultiNotifPage) ((PageChangeCallback) ref.target).owner;
                NotificationController controller = page.host;
                int idx = page.selectedIndex;
                ScopedResources scoped = controller.host.transitionHolder;
                ScopedResources.requireMultiPictureThread();
                if (!scoped.isActive()) throw new IllegalStateException("Multi picture owner released");
                if (idx == -1) {
                    wrapped.onResult(null, null);
                    c = new ResourceReleaser(0);
                    break;
                }
                NotificationItem item = scoped.getNotificationAt(idx);
                NotificationItem left = scoped.getNotificationAt(idx - 1);
                NotificationItem right = scoped.getNotificationAt(idx + 1);
                // If the item or either neighbour has a large icon, largeIconVisible is raised.
                // While it is set, it is then narrowed to the current item alone. For example, if
                // only the left neighbour has an icon, the flag goes true then false, and
                // workCached is cleared when resetOnIcon is set.
                boolean large = item != null && item.largeIcon != null;
                boolean front = true;
                boolean back = true;
                if (left == null || left.largeIcon == null) {
                    front = false;
                }
                if (right == null || right.largeIcon == null) {
                    back = false;
                }
                NotificationController itemController = (NotificationController) scoped.source;
                if (large || front || back) {
                    itemController.host.notifState.largeIconVisible = true;
                }
                NotificationSession session = itemController.host;
                DataSourceHolder state = session.notifState;
                if (state.largeIconVisible) {
                    state.largeIconVisible = item != null && item.largeIcon != null;
                    if (state.resetOnIcon) {
                        state.workCached = false;
                    }
                }
                // Cached or retained work posts a TaskRunner and clears workCached. Otherwise auto
                // colour posts ActionRunnable4, and if that is off, a TaskDispatcher is posted.
                // Each is posted with no delay, and the callback then gets null, null.
                boolean workCached = state.workCached || state.workRetained;
                boolean autoColor = false;
                if (!workCached) {
                    autoColor = NotificationSession.isAutoColorEnabled(session, session.currentService());
                }
                PagedContinuation runner = new PagedContinuation(scoped, item, null);
                c = runner;
                if (workCached) {
                    NotificationItem activeItem = item;
                    runner.postWithDelay(new TaskRunner(scoped, activeItem, runner, 21), 0L);
                    session.notifState.workCached = false;
                } else if (autoColor) {
                    runner.postWithDelay(new ActionRunnable4(runner, 4), 0L);
                } else {
                    runner.postWithDelay(new TaskDispatcher(scoped, 12, runner), 0L);
                }
                wrapped.onResult(null, null);
                break;
            }
        }
        holder[0] = c;
        if (!canShow()) {
            c.cancel();
            return;
        }
        if (!completed[0]) {
            activeActions.add(c);
        }
    }

    public final void updateArrows(int idx, int total) {
        if (rootLayout == null) return;
        if (!host.isSwipeToRemoveEnabled()) return;
        ImageView prev = (ImageView) findView("imgPreviousMultiNotif", ImageView.class);
        // At index 0 of 3, the previous arrow dims to 0.3 and the next stays at 1. At the last
        // index, the next arrow dims. With one item, both dim.
        float prevAlpha = (idx != 0 && total > 1) ? 1f : 0.3f;
        prev.setAlpha(prevAlpha);
        ImageView next = (ImageView) findView("imgNextMultiNotif", ImageView.class);
        float nextAlpha = (idx < total - 1) ? 1f : 0.3f;
        next.setAlpha(nextAlpha);
    }

    public final void scrollBy(int delta) {
        if (!canShow() || adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int curr = pager.getCurrentItem();
        // Kept within valid pages, so from page 0 a delta of -1 stays at 0, and from the last page
        // +1 stays put; the move is animated.
        int target = Math.max(0, Math.min(curr + delta, adapter.getItemCount() - 1));
        pager.setCurrentItem(target, true);
    }
}
