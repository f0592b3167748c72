/*
 * Bundles many unrelated single-method adapters into one class. Each interface method casts the
 * shared target to the one type it works on, so an instance is only usable through the methods
 * that match what it was built with. It covers press-animation state, ProfileInstaller result
 * logging, big-endian byte reads and skips over an InputStream, and vertical bounds for a
 * RecyclerView layout manager. It also covers CoordinatorLayout inset dispatch, Toolbar menu
 * preparation, MotionLayout island transitions, swipe-dismiss and page-advance actions, system
 * settings shortcuts and pool object creation. The kind field picks the constructor setup and the
 * branch taken in perform.
 */
package app.notch;

import androidx.core.view.WindowInsetsCompat;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MenuHostHelper;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.telrevia.cook.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import androidx.appcompat.view.menu.MenuBuilder;
import com.bumptech.glide.util.pool.FactoryPools;

public final class HostBridge implements LifecycleListener2, WindowInsetsListener, ProfileDiagnostics, IslandListener, BinaryReader, RunStep, ResourceLoader2, FactoryPools.Factory, ChildBoundsCallback, MenuBuilder.Callback {
    public static HostBridge instance;
    /**
     * Holds whatever object the chosen behavior needs. Each method casts it, so calling a method
     * whose type does not match the target throws ClassCastException.
     */
    public Object target;
    /**
     * Chooses the target built by the int constructor and the branch taken by perform; the other
     * methods ignore it.
     */
    public final int kind;

    public HostBridge(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Builds a default target for each kind. Kind 12 gets an empty HashSet, and kind 21 a plain
     * Object plus a main-looper Handler using MainHandlerCallback kind 1. Kind 26 leaves target
     * null, and every other kind gets a kind-27 PlatformAdapter, which build later wraps.
     */
    public HostBridge(int kind) {
        this.kind = kind;
        switch (kind) {
            case 12:
                this.target = new HashSet();
                return;
            case 21:
                this.target = new Object();
                new Handler(Looper.getMainLooper(), new MainHandlerCallback(this, 1));
                return;
            case 26:
                return;
            default:
                this.target = new PlatformAdapter(27);
                return;
        }
    }

    public HostBridge(EditText editText) {
        this.kind = 7;
        this.target = new TaggedHolder(editText);
    }

    public HostBridge(TextView textView) {
        this.kind = 8;
        this.target = new TextViewEmojiHelper(textView);
    }

    /**
     * Acts as a cached pool: no core threads, no upper bound, and idle threads end after 60
     * seconds. The SynchronousQueue holds no tasks, so each submission either reuses an idle
     * thread or starts a new one from the factory.
     */
    public HostBridge(ThreadFactoryImpl threadFactoryImpl) {
        this.kind = 24;
        this.target = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<>(), threadFactoryImpl);
    }

    @Override
    public final void update() {
        // The elastic press animation started.
        ((ClickScaleAnimation) this.target).running = true;
    }

    @Override
    public final void reset() {
        // A cancelled press animation leaves the running flag as it is.
    }

    /**
     * Passes the standard Bluetooth settings action to
     * NotificationDismissController.openSystemSettings for the target controller.
     */
    public final void openBluetoothSettings() {
        NotificationDismissController.openSystemSettings((NotificationDismissController) this.target, "android.settings.BLUETOOTH_SETTINGS");
    }

    @Override
    public final int readUInt16() throws IOException {
        // Java evaluates the left operand first, so the first byte becomes the high byte: bytes
        // 0x12 then 0x34 give 0x1234. End of stream at either read throws through readUInt8.
        return readUInt8() << 8 | readUInt8();
    }

    @Override
    public final void invalidate() {
        // The elastic press animation ended.
        ClickScaleAnimation animator = (ClickScaleAnimation) this.target;
        // The listener runs before running is cleared, so while it handles completion it still
        // sees the animation as running.
        FinishCallback listener = animator.finishListener;
        if (listener != null) {
            listener.onDone();
        }
        animator.running = false;
    }

    @Override
    public final void onStart() {
    }

    /**
     * Returns whether the action was handled. Kind 23 handles swipe dismissal, and every other
     * kind advances a pager.
     */
    public final boolean perform(View view) {
        boolean handled = true;
        switch (this.kind) {
            case 23: {
                SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) this.target;
                boolean canDismiss = swipeDismissBehavior.canSwipeDismissView(view);
                int rtl = 0;
                if (canDismiss) {
                    WeakHashMap weakHashMap = ViewTagCache.tags;
                    // Layout direction 1 is right-to-left.
                    if (view.getLayoutDirection() == 1) {
                        rtl = 1;
                    }
                    // The library keeps the swipe direction private, so it is read reflectively; a
                    // missing field throws IllegalStateException.
                    int direction = (Integer) libraryField(SwipeDismissBehavior.class, swipeDismissBehavior, "swipeDirection");
                    // Direction 0 in RTL, or direction 1 in LTR, slides the view left by its
                    // width; any other case slides it right. Example: width 300, LTR, direction 1
                    // gives an offset of -300.
                    view.offsetLeftAndRight(direction == 0 && rtl != 0 || direction == 1 && rtl == 0 ? -view.getWidth()
                            : view.getWidth());
                    view.setAlpha(0.0f);
                } else {
                    // A view the behavior refuses to dismiss is left untouched, and the action
                    // reports that it was not handled.
                    handled = false;
                }
                return handled;
            }
            default: {
                // The next index comes from the pager passed in, but the scroll is applied to the
                // pager in the target's tertiary field. When user input is disabled nothing moves,
                // yet true is still returned.
                int currentItem = ((ViewPager2) view).getCurrentItem() + 1;
                ViewPager2 viewPager2 = (ViewPager2) ((NotchSettings) this.target).tertiary;
                if (viewPager2.isUserInputEnabled()) {
                    viewPager2.setCurrentItem(currentItem, true);
                }
                return true;
            }
        }
    }

    public final void openLocationSettings() {
        NotificationDismissController.openSystemSettings((NotificationDismissController) this.target, "android.settings.LOCATION_SOURCE_SETTINGS");
    }

    @Override
    public final void onResultReceived(int resultCode, Serializable info) {
        String resultName;
        // Unknown codes, such as 9, map to an empty name but are still logged and forwarded to the
        // receiver.
        switch (resultCode) {
            case 1 -> resultName = "RESULT_INSTALL_SUCCESS";
            case 2 -> resultName = "RESULT_ALREADY_INSTALLED";
            case 3 -> resultName = "RESULT_UNSUPPORTED_ART_VERSION";
            case 10 -> resultName = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
            case 6 -> resultName = "RESULT_BASELINE_PROFILE_NOT_FOUND";
            case 5 -> resultName = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
            case 7 -> resultName = "RESULT_IO_EXCEPTION";
            case 4 -> resultName = "RESULT_NOT_WRITABLE";
            case 8 -> resultName = "RESULT_PARSE_EXCEPTION";
            case 11 -> resultName = "RESULT_DELETE_SKIP_FILE_SUCCESS";
            default -> resultName = "";
        }
        // Only results 6, 7 and 8 log as errors, with info cast to the throwable, so for those
        // codes info must be a Throwable or null. Every other code logs at debug level.
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", resultName, (Throwable) info);
        } else {
            Log.d("ProfileInstaller", resultName);
        }
        ((ProfileInstallReceiver) this.target).setResultCode(resultCode);
    }

    @Override
    public final void onDestroy() {
    }

    /**
     * Returns how many bytes were actually skipped, at most count; a negative count skips nothing.
     */
    @Override
    public final long skip(long count) throws IOException {
        if (count < 0L) {
            return 0L;
        }
        long remaining = count;
        while (remaining > 0L) {
            InputStream stream = (InputStream) this.target;
            long skipped = stream.skip(remaining);
            if (skipped > 0L) {
                remaining -= skipped;
                continue;
            }
            // skip() made no progress; fall back to reading single bytes until end of stream
            if (stream.read() == -1) {
                break;
            }
            remaining -= 1L;
        }
        // Example: count 10 with 4 bytes left skips 4, then the single-byte read hits end of
        // stream. That leaves remaining at 6 and returns 4.
        return count - remaining;
    }

    /**
     * Does nothing unless the session is current and its layout is bound.
     */
    @Override
    public final void onTransitionCompleted(int i, MotionLayout motionLayout) {
        IslandTransitionSession controller = (IslandTransitionSession) this.target;
        if (controller.isSessionCurrent() && controller.isLayoutBound()) {
            boolean expanded = controller.expanded;
            // Since the check also requires !expanded, the ternary always resolves to R.id.start
            // here. Only a collapsed session finishing at start hands SwitchTask kind 12 to
            // runIfCurrent.
            if (i == (expanded ? R.id.end : R.id.start) && !expanded) {
                controller.runIfCurrent(new SwitchTask(this, motionLayout, i, 12));
            }
        }
    }

    @Override
    public final void onDiagnosticReceived() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public final void onTransitionChange(MotionLayout motionLayout, int startId, int endId) {
        IslandTransitionSession controller = (IslandTransitionSession) this.target;
        if (controller.isSessionCurrent() && controller.isLayoutBound()) {
            motionLayout.setLayerType(View.LAYER_TYPE_NONE, null);
            // While collapsed, stamps the shortcut owner's lastCollapsedAt with elapsedRealtime, a
            // monotonic clock that keeps counting through deep sleep.
            if (!controller.expanded) {
                ((IslandContext) controller.host.viewRequests).shortcutOwner.lastCollapsedAt = SystemClock.elapsedRealtime();
            }
        }
    }

    @Override
    public final boolean onMenuItemSelected(MenuBuilder menuModel, MenuItem menuItem) {
        // Returning false leaves every item selection unhandled by this callback.
        return false;
    }

    @Override
    public final View getChildAt(int i) {
        return ((RecyclerView.LayoutManager) this.target).getChildAt(i);
    }

    /**
     * These bounds are measured along the vertical axis. Parent start is the top padding edge, and
     * parent end is height minus bottom padding: 800 tall with 16 bottom padding gives 784.
     */
    @Override
    public final int getParentEnd() {
        RecyclerView.LayoutManager layoutManager = (RecyclerView.LayoutManager) this.target;
        return layoutManager.getHeight() - layoutManager.getPaddingBottom();
    }

    @Override
    public final int getParentStart() {
        return ((RecyclerView.LayoutManager) this.target).getPaddingTop();
    }

    /**
     * Fills buffer from offset 0 until length bytes arrive or the stream ends, so 8 requested with
     * 5 left returns 5. It throws only when the stream was already exhausted, and a length of 0
     * returns 0 without reading.
     */
    @Override
    public final int read(byte[] buffer, int length) throws IOException {
        int total = 0;
        int read = 0;
        for (; total < length; total += read) {
            read = ((InputStream) this.target).read(buffer, total, length - total);
            if (read == -1) {
                break;
            }
        }
        if (total == 0 && read == -1) {
            throw new UnexpectedEndOfFileException();
        }
        return total;
    }

    @Override
    public final short readUInt8() throws IOException {
        // InputStream.read yields 0 to 255 or -1, so the returned short always holds an unsigned
        // byte value.
        int read = ((InputStream) this.target).read();
        if (read == -1) {
            throw new UnexpectedEndOfFileException();
        }
        return (short) read;
    }

    /**
     * Child edges include decorations plus margins: end adds the bottom margin to the decorated
     * bottom, and start subtracts the top margin from the decorated top. Children must carry
     * RecyclerView.LayoutParams.
     */
    @Override
    public final int getChildEnd(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        return ((RecyclerView.LayoutManager) this.target).getDecoratedBottom(view) + layoutParams.bottomMargin;
    }

    @Override
    public final int getChildStart(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        return ((RecyclerView.LayoutManager) this.target).getDecoratedTop(view) - layoutParams.topMargin;
    }

    public final void runStep() {
        ((DeferredTask) this.target).run();
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onTransitionProgress(int i, float progress) {
        if (((IslandTransitionSession) this.target).isSessionCurrent() && ((IslandTransitionSession) this.target).isLayoutBound()) {
            IslandTransitionSession controller = (IslandTransitionSession) this.target;
            // While expanded, fade the content in once the transition back to start passes 40%
            // and the call page is recorded visible (0).
            if (controller.expanded && i == R.id.start && progress >= 0.4f
                    && ((IslandContext) controller.host.viewRequests).state.expandedSlot(controller.direction.notice).visibility == 0) {
                ((IslandTransitionSession) this.target).fadeIn();
            }
            IslandTransitionSession controller2 = (IslandTransitionSession) this.target;
            // While collapsing, past 80% toward end, fade the page out and reveal the small call
            // view if it is showing and savedOffset is 0.
            if (!controller2.expanded && i == R.id.end && progress >= 0.8f) {
                // The page is faded first. Then the small call view has its running animation
                // cancelled and its end action cleared, and is forced visible at full alpha.
                controller2.fadeOut(10L);
                IslandTransitionSession controller3 = (IslandTransitionSession) this.target;
                View view = ((IslandContext) controller3.host.viewRequests).state.smallSlot(controller3.direction.label).view;
                if (view != null && ((IslandTransitionSession) this.target).savedOffset == 0 && view.getVisibility() == View.VISIBLE) {
                    IslandTransitionSession controller4 = (IslandTransitionSession) this.target;
                    view.animate().withEndAction(null).cancel();
                    view.setAlpha(1.0f);
                    view.setVisibility(View.VISIBLE);
                    // On API level S and later, a 200 ms animator runs from 10 to 0 with each
                    // frame handled by AnimationUpdater kind 5. It is recorded in cancelables,
                    // wrapped in a ViewAnimationCanceller, before it starts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        ValueAnimator ofFloat = ValueAnimator.ofFloat(10.0f, 0.0f);
                        ofFloat.setDuration(200L);
                        ofFloat.addUpdateListener(new AnimationUpdater(controller4, 5, view));
                        controller4.cancelables.add(new ViewAnimationCanceller(ofFloat, view, 1));
                        ofFloat.start();
                    }
                }
            }
        }
    }

    @Override
    public final Object create() {
        // Each call builds a fresh ThemedValue for the pool from the ComplexColor target's target
        // and data fields.
        ComplexColor factory = (ComplexColor) this.target;
        return new ThemedValue((ThemeSource) factory.target, (AuthorityNode) factory.data);
    }

    @Override
    public final void onMenuModeChange(MenuBuilder menuModel) {
        Toolbar toolbar = (Toolbar) this.target;
        // Nothing is prepared while the overflow menu is showing. Otherwise the Toolbar's private
        // MenuHostHelper is fetched reflectively and asked to prepare the current menu.
        if (toolbar.isOverflowMenuShowing()) {
            return;
        }
        ((MenuHostHelper) libraryField(Toolbar.class, toolbar, "mMenuHostHelper")).onPrepareMenu(toolbar.getMenu());
    }

    @Override
    public final WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat insets) {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.target;
        // Objects.equals makes a repeat of the stored insets, including null against null, a no-op
        // that returns the insets unchanged.
        if (!Objects.equals(coordinatorLayout.getLastWindowInsets(), insets)) {
            setLibraryField(CoordinatorLayout.class, coordinatorLayout, "mLastInsets", insets);
            int top = insets.getSystemWindowInsetTop();
            int i = 0;
            boolean z;
            // A positive top system inset turns on the status bar background. willNotDraw is set
            // only when neither that background nor a view background needs drawing; for example,
            // a top inset of 0 with no background skips onDraw.
            if (top > 0) {
                z = true;
            } else {
                z = false;
            }
            setLibraryField(CoordinatorLayout.class, coordinatorLayout, "mDrawStatusBarBackground", z);
            coordinatorLayout.setWillNotDraw(!z && coordinatorLayout.getBackground() == null);
            // Children get the insets in child order: each fitting child with a Behavior receives
            // what the previous one returned. Dispatch stops at the first consumption, and the
            // consumed insets are what this method returns.
            if (!insets.isConsumed()) {
                int childCount = coordinatorLayout.getChildCount();
                for (; i < childCount; i++) {
                    View childAt = coordinatorLayout.getChildAt(i);
                    WeakHashMap weakHashMap = ViewTagCache.tags;
                    CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) childAt.getLayoutParams()).getBehavior();
                    if (childAt.getFitsSystemWindows() && behavior != null) {
                        insets = behavior.onApplyWindowInsets(coordinatorLayout, childAt, insets);
                        if (insets.isConsumed()) {
                            break;
                        }
                    }
                }
            }
            // Layout is requested on every change of insets, even when a child consumed them.
            coordinatorLayout.requestLayout();
        }
        return insets;
    }

    @Override
    public final ModelLoader build(NotchSettings notchSettings) {
        // Wraps the PlatformAdapter target in a kind-1 PlatformModelLoader.
        return new PlatformModelLoader((PlatformAdapter) this.target, 1);
    }

    /** A field the library keeps to itself (these branches copy the library's own listeners). */
    static Object libraryField(Class owner, Object instance, String name) {
        // getDeclaredField looks only at fields declared by owner itself, not inherited ones. A
        // missing or inaccessible field surfaces as an IllegalStateException wrapping the cause.
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(instance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Field.set unboxes wrapper values for primitive fields, which is how the boolean status-bar
     * flag gets written. Reflective failures are wrapped as in libraryField.
     */
    private static void setLibraryField(Class owner, Object instance, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(instance, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
