/*
 * Drives the notification part of the notch's small layout on the main thread. The constructor
 * binds a fixed view per NotchIconSlot and keeps a cached visibility for each, which the show and
 * hide helpers compare against. present and update start IconLoadRequest tasks tracked in
 * activeTasks; render draws the newest notification into the slots. update stores its completion
 * in pendingRefresh while any task runs, and drainPendingRefresh later replays or completes it.
 * renderBitmap and its helpers rasterize a drawable into a bitmap of at most 256 px per side and
 * restore the drawable's state on every exit.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevia.cook.R;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

public final class NotificationPresenter2 implements AutoCloseable {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AccessibilityService service;
    public final ViewVisibilityOwner visibilityOwner;
    public final NotchSettings preferences;
    public final Executor ioExecutor;
    public final ImageView smallIconView;
    public final ImageView appIconView;
    public final ImageView roundIconView;
    /**
     * Slot views come from roundedSmallLayout for ROUND_AVATAR_PARENT and ROUND_COUNT, and from
     * realSmallLayout for every other slot.
     */
    public final EnumMap<NotchIconSlot, View> views = new EnumMap<>(NotchIconSlot.class);
    /**
     * Cached visibility per slot, seeded from slot.visibility rather than read from the view, so a
     * view changed outside applyVisibility is not noticed by ensureVisible or hideIfVisible.
     */
    public final EnumMap<NotchIconSlot, Integer> visibilities =
            new EnumMap<>(NotchIconSlot.class);
    /**
     * While this set is non-empty, update parks its completion in pendingRefresh instead of
     * starting a second task.
     */
    public final HashSet<IconLoadRequest> activeTasks = new HashSet<>();
    // 主线程单调序号。
    public long sequence;
    /**
     * Set to null by close; checkServiceOwner tests closed first, so it is never dereferenced
     * after closing.
     */
    public AnimationPair hostState;
    /**
     * Notification last rendered; render clears it when a task shows a different arrival, and
     * isCurrent matches callers' items against it.
     */
    public NotificationItem lastItem;
    /**
     * Holds at most one queued refresh; a newer update completes the older one with (null, null)
     * and takes its place.
     */
    public CompletionHandler pendingRefresh;
    public boolean closed;

    public NotificationPresenter2(
            AccessibilityService service,
            NotchViews notchViews,
            ViewVisibilityOwner visibilityOwner,
            NotchSettings preferences,
            AnimationPair hostState,
            Executor ioExecutor) {
        // Construction is allowed only on the main looper, like every other state change here.
        checkMainThread();
        this.service = Objects.requireNonNull(service, "actual service");
        this.visibilityOwner = Objects.requireNonNull(
                visibilityOwner, "actual visibility owner");
        this.preferences = Objects.requireNonNull(preferences, "actual preferences");
        this.hostState = hostState;
        this.ioExecutor = Objects.requireNonNull(ioExecutor, "actual IO executor");
        Objects.requireNonNull(notchViews, "actual native View tree");
        // checkInstalled runs before owner.service is read, as in every later ownership check.
        visibilityOwner.checkInstalled();
        // 通知视图只接受服务实例绑定集合里的同一组实际对象。
        if (visibilityOwner.service != service
                || visibilityOwner.smallSlot(
                        NotchLayoutType.NOTIFICATION).view
                != notchViews.realSmallLayout.findViewById(R.id.relSmallNotifLayout)
                || visibilityOwner.getNotificationReturnView()
                != notchViews.roundedNotifBack) {
            throw new IllegalArgumentException("Notification View owner mismatch");
        }
        // A slot whose view id is missing from its layout throws NullPointerException, so a
        // presenter never exists with a partial map.
        for (NotchIconSlot slot : NotchIconSlot.values()) {
            View owner = slot == NotchIconSlot.ROUND_AVATAR_PARENT
                    || slot == NotchIconSlot.ROUND_COUNT
                    ? notchViews.roundedSmallLayout
                    : notchViews.realSmallLayout;
            views.put(
                    slot,
                    Objects.requireNonNull(
                            owner.findViewById(slot.viewId),
                            "original notification View " + slot));
            visibilities.put(slot, slot.visibility);
        }
        // The three image targets are looked up separately; roundIconView comes from the rounded
        // layout, the other two from the real one.
        smallIconView = (ImageView) Objects.requireNonNull(
                notchViews.realSmallLayout.findViewById(R.id.imgLeftSmallIconNotif), "service.b1");
        appIconView = (ImageView) Objects.requireNonNull(
                notchViews.realSmallLayout.findViewById(R.id.imgAppIconNotif), "service.o0");
        roundIconView = (ImageView) Objects.requireNonNull(
                notchViews.roundedSmallLayout.findViewById(R.id.imgDpNotif2Round), "service.u0");
    }

    // 没有进行中的任务时，处理暂存的刷新请求；服务已失效则直接结束它。
    public static void drainPendingRefresh(NotificationPresenter2 presenter) {
        CompletionHandler pending = presenter.pendingRefresh;
        // Nothing happens while a task is still active; the stored completion waits for a later
        // call with an empty task set.
        if (pending != null && presenter.activeTasks.isEmpty()) {
            presenter.pendingRefresh = null;
            if (!presenter.closed) {
                AnimationPair host = presenter.hostState;
                if (host != null) {
                    AccessibilityService service = presenter.service;
                    if (host.config.isActiveService(service)
                            && AppHolder.getService() == service) {
                        ViewVisibilityOwner owner = presenter.visibilityOwner;
                        owner.checkInstalled();
                        if (owner.service == service) {
                            // update runs its own checks again; with no active task it either
                            // starts a code-3 task or completes at once.
                            presenter.update(pending);
                            return;
                        }
                    }
                }
            }
            // Every path that cannot refresh (closed, no host, replaced service or owner) ends the
            // stored completion with (null, null).
            pending.onResult(null, null);
        }
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Notification presentation belongs to Main");
        }
    }

    /**
     * Throws IllegalStateException after close or replacement instead of returning a stale view.
     */
    public View view(NotchIconSlot slot) {
        checkMainThread();
        checkServiceOwner();
        return views.get(slot);
    }

    // 返回槽位记录的可见性值
    public int visibility(NotchIconSlot slot) {
        checkMainThread();
        checkServiceOwner();
        return visibilities.get(slot);
    }

    /**
     * Starts a non-refresh task (requiresNotification false) and returns it so the caller holds
     * the handle; the task is registered before runOnMain so a concurrent update sees it.
     */
    public IconLoadRequest present(Boolean fromState, Boolean toState, ResultCallback12 completion) {
        checkMainThread();
        checkServiceOwner();
        Objects.requireNonNull(completion, "actual completion");
        IconLoadRequest task = new IconLoadRequest(this, fromState, toState, completion, false);
        activeTasks.add(task);
        task.runOnMain(new ControllerTask(this, task, 0));
        return task;
    }

    public void update(CompletionHandler completion) {
        checkMainThread();
        checkServiceOwner();
        Objects.requireNonNull(completion, "content refresh completion");
        List<NotificationItem> records = hostState.service.notificationWindows;
        // Early completion with (null, null) when there are no notification records, when
        // isNotifEnabled is off (default false), or when the notification small slot is not
        // VISIBLE.
        if (records == null || records.isEmpty()
                || !((SharedPreferences) preferences.primary)
                        .getBoolean("isNotifEnabled", false)
                || visibilityOwner.smallSlot(
                        NotchLayoutType.NOTIFICATION).visibility
                        != View.VISIBLE) {
            completion.onResult(null, null);
            return;
        }
        // A refresh during an active task is coalesced: only the newest completion is kept.
        if (!activeTasks.isEmpty()) {
            CompletionHandler previous = pendingRefresh;
            pendingRefresh = completion;
            if (previous != null) {
                previous.onResult(null, null);
            }
            return;
        }
        // Refresh tasks are built with requiresNotification true, so render finishes them with
        // null when no record exists.
        IconLoadRequest task = new IconLoadRequest(this, null, null, completion, true);
        activeTasks.add(task);
        task.runOnMain(new ControllerTask(this, task, 3));
    }

    /**
     * Unlike the other entry points this reports replacement by returning false rather than
     * throwing; true needs a live presenter, the same active service and owner, and an item
     * matching both lastItem and the head of notificationWindows.
     */
    public boolean isCurrent(NotificationItem item) {
        checkMainThread();
        if (item == null || closed || hostState == null
                || !NotificationItem.sameArrival(lastItem, item)) {
            return false;
        }
        if (!hostState.config.isActiveService(service)
                || AppHolder.getService() != service) {
            return false;
        }
        visibilityOwner.checkInstalled();
        if (visibilityOwner.service != service) {
            return false;
        }
        List<NotificationItem> records = hostState.service.notificationWindows;
        return records != null && !records.isEmpty()
                && NotificationItem.sameArrival(records.get(0), item);
    }

    @Override
    public void close() {
        // Close is idempotent; the pending refresh is completed before tasks are cancelled.
        checkMainThread();
        if (closed) {
            return;
        }
        CompletionHandler pending = pendingRefresh;
        pendingRefresh = null;
        if (pending != null) {
            pending.onResult(null, null);
        }
        // Iterates a copy because cancelling a task may change activeTasks while the loop runs.
        for (IconLoadRequest task : new HashSet<>(
                activeTasks)) {
            task.cancel();
        }
        closed = true;
        lastItem = null;
        hostState = null;
        views.clear();
        visibilities.clear();
    }

    /**
     * Runs without the thread or owner checks; callers reach it through the tasks started by
     * present and update.
     */
    public void render(IconLoadRequest task) {
        List<NotificationItem> records = hostState.service.notificationWindows;
        NotificationItem item = records == null || records.isEmpty()
                ? null
                : records.get(0);
        // Each render stamps the task with the next sequence value, so a later render always
        // carries a larger version.
        task.version = ++sequence;
        task.item = item;
        // lastItem survives only for a refresh task showing the same arrival; any present task or
        // new arrival clears it.
        if (!task.requiresNotification
                || !NotificationItem.sameArrival(lastItem, item)) {
            lastItem = null;
        }
        if (item == null && task.requiresNotification) {
            task.finish(null);
            return;
        }
        // With no record, a present task notifies the lock owner, hides both round slots, hides
        // the collapsed count when notifications are disabled, and then loads.
        if (item == null) {
            AnimationPair host = hostState;
            host.config.lockOwner.notifyChanged(
                    true, new ErrorDispatcher(host, 20));
            refreshVisibility(NotchIconSlot.ROUND_COUNT);
            refreshVisibility(
                    NotchIconSlot.ROUND_AVATAR_PARENT);
            if (!((SharedPreferences) preferences.primary)
                    .getBoolean("isNotifEnabled", false)) {
                refreshVisibility(NotchIconSlot.COLLAPSED_COUNT);
            }
            task.load();
            return;
        }
        // The right-side mode is read from the secondary preferences: 0 picture or round count, 1
        // collapsed count, 2 arrow, 3 or more no right parent.
        int direction = ((SharedPreferences) preferences.secondary).getInt(
                "key_small_notch_right_icon", 0);
        task.iconIndex = direction;
        // ensureValid and applyImage returning false stop the render without further view changes.
        if (!task.ensureValid()) {
            return;
        }
        Bitmap rightBitmap = item.picture;
        Drawable largeBitmap = item.icon;
        if (!task.applyImage(smallIconView, rightBitmap, largeBitmap)) {
            return;
        }
        // The app icon card is shown only when the mode is non-zero and the notification carries a
        // picture.
        boolean showIcon = direction != 0 && rightBitmap != null;
        if (showIcon) {
            if (visibilities.get(NotchIconSlot.APP_ICON_CARD) != View.VISIBLE) {
                applyVisibility(NotchIconSlot.APP_ICON_CARD, View.VISIBLE);
                // 立即规范图标卡的尺寸和起始边距。
                SharedPreferences preferences =
                        (SharedPreferences) this.preferences.primary;
                int notchHeight = preferences.getInt("notchHeight", 111);
                Context context = service;
                // Checked again after applyVisibility, so the sizing below runs only once the
                // cache says VISIBLE.
                if (visibilities.get(NotchIconSlot.APP_ICON_CARD)
                        == View.VISIBLE) {
                    try {
                        View appIconCard = views.get(NotchIconSlot.APP_ICON_CARD);
                        ViewGroup.LayoutParams layout = appIconCard.getLayoutParams();
                        if (layout instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams margins =
                                    (ViewGroup.MarginLayoutParams) layout;
                            int size = context.getResources().getDimensionPixelSize(R.dimen._10sdp);
                            int marginEnd = context.getResources().getDimensionPixelSize(R.dimen._3sdp);
                            // With notchHeight 111 (the default), size is 37 and the start margin
                            // is 111 - (18 + marginEnd); a notchHeight of 0 keeps the _10sdp size.
                            if (notchHeight != 0) {
                                size = notchHeight / 3;// 动态计算
                            }
                            // Layout params are rewritten only when the size differs, so repeated
                            // renders with the same height cause no relayout.
                            if (margins.width != size || margins.height != size) {
                                margins.height = size;
                                margins.width = size;
                                margins.setMarginStart(
                                        notchHeight - (size / 2 + marginEnd));
                                appIconCard.setLayoutParams(margins);
                                appIconCard.requestLayout();
                                appIconCard.invalidate();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        } else {
            hideIfVisible(NotchIconSlot.APP_ICON_CARD);
        }
        // The app icon view receives only the drawable, with no bitmap.
        if (showIcon && !task.applyImage(appIconView, null, largeBitmap)) {
            return;
        }
        // Modes above 3 first make RIGHT_PARENT visible here, then the default branch sets it GONE
        // unconditionally.
        if (direction == 3) {
            hideIfVisible(NotchIconSlot.RIGHT_PARENT);
        } else {
            ensureVisible(NotchIconSlot.RIGHT_PARENT);
        }
        switch (direction) {
            case 0:
                hideIfVisible(NotchIconSlot.ARROW);
                // With a picture, mode 0 shows the large image and queues DispatchTask5 under
                // ROUND_AVATAR_PARENT; without one it hides both and queues a code-1
                // ControllerTask under ROUND_COUNT.
                if (rightBitmap != null) {
                    ensureVisible(NotchIconSlot.LARGE_IMAGE);
                    hideIfVisible(NotchIconSlot.COLLAPSED_COUNT);
                    task.runWhenLoaded(
                            NotchIconSlot.ROUND_AVATAR_PARENT,
                            new DispatchTask5(this, rightBitmap, task, largeBitmap));
                } else {
                    hideIfVisible(NotchIconSlot.LARGE_IMAGE);
                    hideIfVisible(NotchIconSlot.ROUND_AVATAR_PARENT);
                    task.runWhenLoaded(
                            NotchIconSlot.ROUND_COUNT,
                            new ControllerTask(this, task, 1));
                }
                break;
            case 1:
                // Mode 1 shows the collapsed count, e.g. "3" for three records, and queues a
                // code-2 ControllerTask under ROUND_COUNT.
                ensureVisible(NotchIconSlot.COLLAPSED_COUNT);
                updateCount(NotchIconSlot.COLLAPSED_COUNT);
                hideIfVisible(NotchIconSlot.ARROW);
                hideIfVisible(NotchIconSlot.LARGE_IMAGE);
                hideIfVisible(NotchIconSlot.ROUND_AVATAR_PARENT);
                task.runWhenLoaded(
                        NotchIconSlot.ROUND_COUNT,
                        new ControllerTask(this, task, 2));
                break;
            case 2:
                hideIfVisible(NotchIconSlot.COLLAPSED_COUNT);
                hideIfVisible(NotchIconSlot.LARGE_IMAGE);
                hideIfVisible(
                        NotchIconSlot.ROUND_AVATAR_PARENT);
                hideIfVisible(NotchIconSlot.ROUND_COUNT);
                ensureVisible(NotchIconSlot.ARROW);
                task.requestLoad();
                break;
            default:
                applyVisibility(NotchIconSlot.RIGHT_PARENT, View.GONE);
                task.requestLoad();
                break;
        }
    }

    /**
     * The view is touched only when the cached value differs, avoiding redundant setVisibility
     * calls.
     */
    public void ensureVisible(NotchIconSlot slot) {
        if (visibilities.get(slot) != View.VISIBLE) {
            applyVisibility(slot, View.VISIBLE);
        }
    }

    public void hideIfVisible(NotchIconSlot slot) {
        if (visibilities.get(slot) == View.VISIBLE) {
            applyVisibility(slot, View.GONE);
        }
    }

    /**
     * When notifications are disabled the view is forced GONE and the cache updated even if the
     * cache already said GONE; otherwise it hides only a slot cached as VISIBLE.
     */
    public void refreshVisibility(NotchIconSlot slot) {
        if (!((SharedPreferences) preferences.primary)
                .getBoolean("isNotifEnabled", false)) {
            View view = view(slot);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            setVisibilityState(slot, View.GONE);
        } else {
            hideIfVisible(slot);
        }
    }

    /**
     * Writes the record count as text; the slot's view must be a TextView or the cast fails.
     */
    public void updateCount(NotchIconSlot slot) {
        List<NotificationItem> records = hostState.service.notificationWindows;
        TextView view = (TextView) views.get(slot);
        view.setText(String.valueOf(records == null ? null : records.size()));
    }

    /**
     * Updates the view and the cache together without thread or owner checks.
     */
    public void applyVisibility(NotchIconSlot slot, int visibility) {
        views.get(slot).setVisibility(visibility);
        visibilities.put(slot, visibility);
    }

    /**
     * Changes only the cache, for cases where the view was already set directly.
     */
    public void setVisibilityState(NotchIconSlot slot, int visibility) {
        checkMainThread();
        checkServiceOwner();
        visibilities.put(slot, visibility);
    }

    /**
     * Throws IllegalStateException when closed, when the host config no longer treats this service
     * as active, when AppHolder holds another service, or when the visibility owner belongs to
     * another service.
     */
    public void checkServiceOwner() {
        if (closed || !hostState.config.isActiveService(service)
                || AppHolder.getService() != service) {
            throw new IllegalStateException("Notification presentation service was replaced");
        }
        visibilityOwner.checkInstalled();
        if (visibilityOwner.service != service) {
            throw new IllegalStateException("Notification presentation service was replaced");
        }
    }

    /**
     * A null icon yields null; otherwise current is checked before sizing, after sizing, after
     * copying and before the fallback draw, throwing ProcessingException on false.
     */
    public static Bitmap renderBitmap(
            Drawable icon, ImageView sourceView, ConditionCheck current) {
        if (icon == null) {
            return null;
        }
        if (!current.getAsBoolean()) {
            throw new ProcessingException();
        }
        DrawableState state = new DrawableState(icon);
        Bitmap result;
        try {
            int sourceWidth = measureSide(sourceView, true);
            int sourceHeight = measureSide(sourceView, false);
            // The view's longer side is capped at 256: a 512x300 view gives scale 0.5 and a
            // 256x150 target, a 100x80 view keeps scale 1.
            double scale = Math.min(
                    1d, 256.0
                            / Math.max(sourceWidth,
                                    sourceHeight)); // 从最大边计算缩放比例，保证图标不被裁剪
            int width = Math.max(1, (int) Math.round(sourceWidth * scale));
            int height = Math.max(1, (int) Math.round(sourceHeight * scale)); // 计算目标宽高，并确保至少为 1 像素以避免创建位图失败
            int intrinsicWidth = 0;
            int intrinsicHeight = 0;
            try {
                intrinsicWidth = icon.getIntrinsicWidth();
                intrinsicHeight = icon.getIntrinsicHeight();
            } catch (Exception ignored) {
            }

            // A recycled or missing bitmap is rejected; a BitmapDrawable without an intrinsic size
            // borrows the bitmap's size.
            if (icon instanceof BitmapDrawable) {
                Bitmap source = ((BitmapDrawable) icon).getBitmap();
                if (source == null || source.isRecycled()) {
                    throw new IllegalArgumentException("bitmap unavailable");
                }
                if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
                    intrinsicWidth = source.getWidth();
                    intrinsicHeight = source.getHeight();
                }
            }

            // The target is refitted to the icon's own aspect and never enlarged: target 256x150
            // with intrinsic 1024x512 gives scale 0.25 and 256x128, intrinsic 48x48 stays 48x48.
            if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                double intrinsicScale =
                        Math.min(1d, Math.min(width / (double) intrinsicWidth,
                                height / (double) intrinsicHeight));
                width = Math.max(1,
                        (int) Math.round(intrinsicWidth * intrinsicScale));
                height = Math.max(1,
                        (int) Math.round(intrinsicHeight * intrinsicScale));// 等比例缩小以适应目标尺寸
            }
            if (!current.getAsBoolean()) {
                throw new ProcessingException();
            }
            // Drawing a distinct copy keeps the bounds changes off the drawable the view shows;
            // state is restored right after copying.
            Drawable copy = copyDrawable(icon, sourceView);
            state.restore();
            if (!current.getAsBoolean()) {
                throw new ProcessingException();
            }
            if (copy == icon) {
                result = drawToBitmap(icon, width, height);
            } else {
                try {
                    result = drawToBitmap(copy, width, height);
                } catch (Exception ignored) {
                    state.restore();
                    if (!current.getAsBoolean()) {
                        throw new ProcessingException();
                    }
                    result = drawToBitmap(icon, width, height);
                }
            } // 尝试用副本绘制，若失败则恢复并用原图绘制
        } catch (Throwable error) {
            state.restore();
            throw error;
        }
        // If the final restore throws, the new bitmap is recycled so the caller never receives it.
        try {
            state.restore();
            return result;
        } catch (RuntimeException error) {
            if (result != null) {
                result.recycle();
            }
            throw error;
        }
    }

    /**
     * Falls back from laid-out size to measured size to positive layout params, and finally to
     * 111, so the result is always positive.
     */
    public static int measureSide(ImageView view, boolean horizontal) {
        int measured = horizontal ? view.getWidth() : view.getHeight();
        if (measured <= 0) {
            measured = horizontal
                    ? view.getMeasuredWidth()
                    : view.getMeasuredHeight();
        }
        // Negative layout sizes such as MATCH_PARENT and WRAP_CONTENT fail the > 0 test and fall
        // through to 111.
        ViewGroup.LayoutParams layout = view.getLayoutParams();
        if (measured <= 0 && layout != null) {
            measured = horizontal ? layout.width : layout.height;
        }
        if (measured > 0) {
            return measured;
        } else {
            return Math.max(1, 111);
        }
    }

    /**
     * Returns the original icon whenever no distinct mutable copy can be made or any step throws.
     */
    public static Drawable copyDrawable(Drawable icon, ImageView view) {
        try {
            Drawable.ConstantState state = icon.getConstantState();
            Drawable copy = state == null
                    ? null
                    : state.newDrawable(view.getResources());
            if (copy == null || copy == icon) {
                return icon;
            }
            Drawable mutable = copy.mutate();
            if (mutable == null || mutable == icon) {
                return icon;
            }

            // The state array is cloned so later changes to the copy's state do not alias the
            // original's array.
            int[] stateArray = icon.getState();
            mutable.setState(stateArray == null ? null : stateArray.clone());
            mutable.setLevel(icon.getLevel());
            mutable.setAlpha(icon.getAlpha());
            mutable.setLayoutDirection(icon.getLayoutDirection());
            if (icon.getColorFilter() != null) {
                mutable.setColorFilter(icon.getColorFilter());
            }
            return mutable;
        } catch (Exception ignored) {
            return icon;
        }
    }

    /**
     * Bounds are set to the bitmap size only while drawing and put back afterwards; the bitmap is
     * recycled on any failure, so it is returned only on full success.
     */
    public static Bitmap drawToBitmap(Drawable icon, int width, int height) {
        Rect previousBounds = new Rect(icon.getBounds());
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            icon.setBounds(0, 0, width, height);
            Canvas canvas = new Canvas(result);
            icon.draw(canvas);
        } catch (Throwable error) {
            try {
                icon.setBounds(previousBounds.left, previousBounds.top, previousBounds.right, previousBounds.bottom);
            } finally {
                result.recycle();// 失败时回收位图
            }
            throw error;
        }
        try {
            icon.setBounds(previousBounds.left, previousBounds.top, previousBounds.right, previousBounds.bottom);
        } catch (Throwable error) {
            result.recycle();
            throw error;
        }
        return result;
    }

}
