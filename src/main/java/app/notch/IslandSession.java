/*
 * Keeps the state of one notch session in one of two modes, fixed by the constructor used. Mode 0
 * tracks the deferred dispatch tasks of one notification intake and checks that the intake still
 * owns the overlay. Mode 1 sizes the small music icon and its card to the notch, using two
 * preference stores. The untyped fields hold different objects in each mode, and the methods cast
 * them to one mode's types; close picks its branch by mode. Mode 0 guards its task set and map
 * with the intake's lock and cancels tasks only after copying them out. Mode 1 must be built,
 * resized and closed on the main thread.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

/**
 * Mode 0 tracks the pending work of one notification source; mode 1 keeps the
 * small music controls sized to the notch.
 */
public final class IslandSession implements AutoCloseable {
    /**
     * mode is 0 or 1 and decides what each field below holds; calling a method meant for the other
     * mode fails at its first cast.
     */
    public final int mode;
    public final Object host;
    public final Object worker;
    /**
     * Mode 0: the NotifIntake whose lock guards items and cache. Mode 1: the listener registered
     * on both preference stores and unregistered in close.
     */
    public final Object owner;
    public Object service;
    public Object items;
    public Object prefs;
    /**
     * Mode 0: a ThreadLocal holding each thread's BooleanSupplier for requireNotCancelled. Mode 1:
     * the secondary preferences that hold key_rotation_enable.
     */
    public Object settings;
    public Object cache;
    public Object cardView;
    /**
     * Volatile so isActive sees a close made on another thread without taking the lock.
     */
    public volatile boolean closed;

    /**
     * Throws NullPointerException if the intake's owner is null. The processor and the queue both
     * receive this session, and they are created last, after the other fields are set.
     */
    public IslandSession(NotifIntake record, FloatingNotifService overlay) {
        this.mode = 0;
        this.owner = record;
        this.settings = new ThreadLocal();
        this.items = new HashSet();
        this.cache = new HashMap();
        this.cardView = new SyncedStringList(this);
        this.host = overlay;
        NotchPresenter2 measurements = record.owner;
        TextBinding bindings = new TextBinding();
        Objects.requireNonNull(measurements, "actual notification measurement bindings");
        bindings.model = measurements;
        this.worker = bindings;
        NotchBinding lease = new NotchBinding(record, this, false, 26);
        this.service = new NotificationProcessor(lease);
        ResidentInputHandler queue = new ResidentInputHandler(this, 17);
        SerialExecutor executor = record.ioExecutor;
        this.prefs = new NotificationQueue(executor, queue);
    }

    /**
     * Throws IllegalStateException if called off the main thread or if any of the three views is
     * missing. The listeners are registered only after the first sizing succeeds, so a failed
     * construction leaves nothing registered.
     */
    public IslandSession(AccessibilityService service, NotchViews controls, NotchSettings storage, NotchInfo state, int notchHeightPx) {
        this.mode = 1;
        this.host = new Handler(Looper.getMainLooper());
        this.worker = new TaskRunnable2(this, 3);
        this.owner = new PreferenceChangeListener(this, 27);
        ensureMainThread();
        this.service = service;
        this.items = state;
        this.prefs = (SharedPreferences) storage.primary;
        this.settings = (SharedPreferences) storage.secondary;
        this.cache = (RelativeLayout) controls.realSmallLayout.findViewById(R.id.relLeftSmallIconParentMusic);
        this.cardView = (CardView) controls.realSmallLayout.findViewById(R.id.cardLeftSmallIconParentMusic);
        LottieAnimationView animation = (LottieAnimationView) controls.realSmallLayout.findViewById(R.id.lottieSmallMusic);
        if (this.cache != null && this.cardView != null && animation != null) {
            animation.setRenderMode(com.airbnb.lottie.RenderMode.HARDWARE);
            applyLayoutWidth(notchHeightPx);
            ((SharedPreferences) this.prefs).registerOnSharedPreferenceChangeListener((SharedPreferences.OnSharedPreferenceChangeListener) this.owner);
            ((SharedPreferences) this.settings).registerOnSharedPreferenceChangeListener((SharedPreferences.OnSharedPreferenceChangeListener) this.owner);
            return;
        }
        throw new IllegalStateException("Missing original Small music controls");
    }

    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Small music layout requires the main thread");
        }
    }

    /**
     * Does nothing unless both views use margin layout params. With key_rotation_enable true (its
     * default) the card gets _3sdp margins and a _30sdp radius, and the icon gets no start margin.
     * With it false the card gets _5sdp margins and a _6sdp radius, and the icon gets a _2sdp
     * start margin.
     */
    public void applyLayoutWidth(int notchHeightPx) {
        ViewGroup.LayoutParams layoutParams = ((RelativeLayout) this.cache).getLayoutParams();
        ViewGroup.LayoutParams layoutParams2 = ((CardView) this.cardView).getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            if (layoutParams2 instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams iconParams = (ViewGroup.MarginLayoutParams) layoutParams;
                ViewGroup.MarginLayoutParams cardParams = (ViewGroup.MarginLayoutParams) layoutParams2;
                boolean rotationEnabled = ((SharedPreferences) this.settings).getBoolean("key_rotation_enable", true);
                int spaceResId = rotationEnabled ? R.dimen._3sdp : R.dimen._5sdp;
                int space = ((AccessibilityService) this.service).getResources().getDimensionPixelSize(spaceResId);
                // A height of 0 keeps the icon's current width and height, while the margins and
                // radius still update.
                if (notchHeightPx != 0) {
                    iconParams.width = notchHeightPx;
                    iconParams.height = notchHeightPx;
                }
                cardParams.setMargins(space, space, space, space);
                iconParams.setMarginStart(rotationEnabled ? 0 : ((AccessibilityService) this.service).getResources().getDimensionPixelSize(R.dimen._2sdp));
                ((RelativeLayout) this.cache).setLayoutParams(iconParams);
                ((CardView) this.cardView).setLayoutParams(cardParams);
                ((CardView) this.cardView).setRadius(((AccessibilityService) this.service).getResources().getDimensionPixelSize(rotationEnabled ? R.dimen._30sdp : R.dimen._6sdp));
            }
        }
    }

    /**
     * Cancels deferred tasks whose entryKey equals key, where null matches null. Tasks are
     * collected under the intake lock and cancelled after it is released, so cancel runs without
     * the lock held and the loop is unaffected if cancel changes the set.
     */
    public void dismissByKey(String key) {
        ArrayList<SourceDispatchTask> related = new ArrayList<>();
        synchronized (((NotifIntake) this.owner).lock) {
            for (SourceDispatchTask addTask : (HashSet<SourceDispatchTask>) this.items) {
                if (addTask.deferred && Objects.equals(addTask.entryKey, key)) {
                    related.add(addTask);
                }
            }
        }
        for (SourceDispatchTask task : related) {
            task.cancel();
        }
    }

    @Override
    public final void close() {
        switch (this.mode) {
            case 0:
                // Releases the shared session slot only if this session holds it, and bumps
                // sessionId so it differs from any id read while this session was active.
                NotchSessionState state = NotchSessionState.INSTANCE;
                Object token = state.activeToken;
                if (token == this && state.session != null && token != null) {
                    state.activeToken = null;
                    state.sessionId += 1L;
                    state.entries.clear();
                }
                ArrayList<SourceDispatchTask> queued = new ArrayList<>();
                // Marks the session closed and empties the set and map in one locked step, so
                // isActive is already false before any task is cancelled.
                synchronized (((NotifIntake) this.owner).lock) {
                    this.closed = true;
                    queued.addAll((HashSet<SourceDispatchTask>) this.items);
                    ((HashSet) this.items).clear();
                    ((HashMap) this.cache).clear();
                }
                for (SourceDispatchTask qTask : queued) {
                    qTask.cancel();
                }
                ((NotificationQueue) this.prefs).close();
                // The break sits inside try, so the binding is closed even if the processor's
                // close throws, and control never falls into the mode-1 branch.
                try {
                    ((NotificationProcessor) this.service).close();
                    break;
                } finally {
                    ((TextBinding) this.worker).close();
                }
            default:
                // Mode 1 close must run on the main thread, and a second call returns at once. It
                // drops the view and preference references only after unregistering the listener.
                ensureMainThread();
                if (this.closed) {
                    return;
                }
                this.closed = true;
                ((SharedPreferences) this.prefs).unregisterOnSharedPreferenceChangeListener((SharedPreferences.OnSharedPreferenceChangeListener) this.owner);
                ((SharedPreferences) this.settings).unregisterOnSharedPreferenceChangeListener((SharedPreferences.OnSharedPreferenceChangeListener) this.owner);
                ((Handler) this.host).removeCallbacks((Runnable) this.worker);
                this.cache = null;
                this.cardView = null;
                this.prefs = null;
                this.settings = null;
                this.items = null;
                this.service = null;
                return;
        }
    }

    public boolean isActive() {
        // Each check must pass, in this order: intake open, session open, session still the
        // intake's lease, static overlay instance equal to the one given at construction, state
        // connected, owner accepting the intake's service.
        return !((NotifIntake) this.owner).closed && !this.closed && ((NotifIntake) this.owner).lease == this && FloatingNotifService.instance == ((FloatingNotifService) this.host) && FloatingNotifService.state.connected && ((NotifIntake) this.owner).owner.isOwnService(((NotifIntake) this.owner).service);
    }

    public void refreshNotchSize() {
        ensureMainThread();
        if (this.closed) {
            return;
        }
        // The default notch height is 34dp in pixels: at density 2.75, 34 × 2.75 = 93.5 rounds to
        // 94. When the device is folded and wide it is scaled by 1.45, so 94 becomes 136.
        float density = ((AccessibilityService) this.service).getResources().getDisplayMetrics().density;
        int height = ((SharedPreferences) this.prefs).getInt("notchHeight", Math.round(34.0f * density));
        applyLayoutWidth(Math.round(height * ((((NotchInfo) this.items).isFolded && ((NotchInfo) this.items).isWide) ? 1.45f : 1.0f)));
    }

    public void requireActive() {
        if (!isActive()) {
            throw new java.util.concurrent.CancellationException("Notification source replaced");
        }
    }

    public void requireNotCancelled() {
        requireActive();
        // The calling thread must have set a supplier in this session's thread-local, and that
        // supplier must return true; otherwise a CancellationException is thrown.
        BooleanSupplier stillValid = (BooleanSupplier) ((ThreadLocal) this.settings).get();
        if (stillValid == null) {
            throw new java.util.concurrent.CancellationException("Ordinary input retired");
        }
        if (!stillValid.getAsBoolean()) {
            throw new java.util.concurrent.CancellationException("Ordinary input retired");
        }
    }

    /**
     * Unlike close, this leaves the closed flag and non-deferred tasks alone and does not clear
     * the set itself.
     */
    public void dismissAll() {
        ArrayList<SourceDispatchTask> pending = new ArrayList<>();
        synchronized (((NotifIntake) this.owner).lock) {
            ((HashMap) this.cache).clear();
            for (SourceDispatchTask addTask : (HashSet<SourceDispatchTask>) this.items) {
                if (addTask.deferred) {
                    pending.add(addTask);
                }
            }
        }
        for (SourceDispatchTask task : pending) {
            task.cancel();
        }
    }
}
