/*
 * Wraps a WindowManager in a dynamic proxy on API 34 and later, so that adding, updating and
 * removing one anchor window also drives a separate blur window. When an anchor is added with
 * liquid glass on, a Dialog window of accessibility-overlay type is created off-screen.
 * updateBlurWindow later moves it over the largest visible blurTargets entry inside the anchor and
 * sets its background blur radius by reflection. Updates are posted to the main thread through
 * scheduleUpdate, and the chosen bounds are shared with ViewBoundsRegistry. All other calls go
 * straight to the wrapped manager, although params for adds and layout updates first get
 * refresh-rate preparation.
 */
package app.notch;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class WindowBlurBridge implements InvocationHandler, SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "CookWindowBlur";
    // Off-screen position used while the blur window has nothing to cover.
    private static final int HIDDEN_POSITION = -10000;

    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final WindowManager windowManager;

    /**
     * The single window root being bridged; a new capture in addView replaces it, and removing it
     * clears it along with anchorParams.
     */
    public View anchorView;
    /**
     * Non-null only while the blur dialog exists: showBlurWindow sets it last after a successful
     * setup, and hideBlurWindow clears it before dismissing.
     */
    public BlurWindowState state;
    /**
     * Latest params given for the anchor in addView or updateViewLayout; applyBlurWindowLayout
     * copies them into the blur window.
     */
    public WindowManager.LayoutParams anchorParams;
    // Whether the anchor view has been handed to the wrapped WindowManager.
    public boolean bridgeAttached;
    /**
     * Set when building the blur window throws; it blocks showBlurWindow until a new anchor is
     * captured or a preference change finds liquid glass disabled.
     */
    public boolean attachFailed;
    public boolean updatePending;
    /**
     * Guards scheduleUpdate: while true, further requests post nothing.
     */
    public boolean updateScheduled;
    public PreDrawListener preDrawListener;

    /**
     * Candidate views the blur window may cover. Weak keys let collected views drop out, and each
     * Float value is passed with the chosen bounds into MotionCurve2. Access is guarded by
     * synchronizing on the map.
     */
    public static final WeakHashMap<View, Float> blurTargets = new WeakHashMap<>();
    /**
     * Views that are captured as anchors whatever their content; only key presence is checked.
     */
    public static final WeakHashMap<View, Boolean> bridgedViews = new WeakHashMap<>();
    public static Method setBackgroundBlurMethod;
    /**
     * Once true, setWindowBlurRadius does nothing for the rest of the process.
     */
    public static boolean blurUnavailable;

    /**
     * Returns base itself when context is null, below API 34, or when creating the handler or
     * proxy throws; otherwise every WindowManager call on the result goes through invoke.
     */
    public static WindowManager installBridge(Context context, WindowManager base) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return base;
        }
        try {
            WindowBlurBridge handler = new WindowBlurBridge(context, base);
            return (WindowManager) Proxy.newProxyInstance(
                    context.getClassLoader(),
                    new Class[]{WindowManager.class},
                    handler);
        } catch (Throwable throwable) {
            Log.w(TAG, "Unable to install Android 14 window bridge", throwable);
            return base;
        }
    }

    /**
     * Registers for preference changes and adds a DeferredAction to SettingsHelper.listeners under
     * that set's own lock. SharedPreferences holds its listeners weakly, so this registration
     * lasts only while something, such as the proxy, references the handler.
     */
    public WindowBlurBridge(Context context, WindowManager windowManager) {
        DeferredAction observer = new DeferredAction(this, 1);
        this.context = context;
        this.windowManager = windowManager;
        context.getSharedPreferences("cook_ios27_liquid_glass", 0).registerOnSharedPreferenceChangeListener(this);
        Set observers = SettingsHelper.listeners;
        synchronized (observers) {
            observers.add(observer);
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        // A proxy routes only toString, hashCode and equals of Object to invoke, so each is
        // answered here without touching the wrapped manager; equals is identity with the proxy
        // itself.
        if (method.getDeclaringClass() == Object.class) {
            if ("toString".equals(name)) {
                return "Android14WindowBlurBridge(" + windowManager + ")";
            }
            if ("hashCode".equals(name)) {
                return System.identityHashCode(proxy);
            }
            if ("equals".equals(name)) {
                return args != null && args.length == 1 && proxy == args[0];
            }
        }

        if ("addView".equals(name) && args != null && args.length >= 2
                && args[0] instanceof View && args[1] instanceof WindowManager.LayoutParams) {
            View view = (View) args[0];
            WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) args[1];
            // Runs for every added window's params, anchor or not, before the call is forwarded.
            RefreshRateManager.prepareWindowStrategy(windowParams);
            // On API 35 and later each added view gets the resolved refresh limit as its requested
            // frame rate and is kept in the shared weak tracking list.
            if (context != null && view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                view.setRequestedFrameRate(RefreshRateManager.resolveRefreshInfo(context, false).limit);
                ArrayList trackedViews = RefreshRateManager.trackedViews;
                synchronized (trackedViews) {
                    // Drop cleared references and track the view once.
                    boolean tracked = false;
                    Iterator iterator = trackedViews.iterator();
                    // Cleared entries are pruned only up to the first match, because the loop
                    // stops there. For example, a list of [cleared, view, cleared] keeps its last
                    // entry and adds nothing.
                    while (iterator.hasNext()) {
                        View trackedView = (View) ((WeakReference) iterator.next()).get();
                        if (trackedView == null) {
                            iterator.remove();
                            continue;
                        }
                        if (trackedView == view) {
                            tracked = true;
                            break;
                        }
                    }
                    if (!tracked) {
                        trackedViews.add(new WeakReference<>(view));
                    }
                }
            }
            if (shouldCaptureAnchor(view)) {
                // Capturing replaces any earlier anchor and resets both flags, so a failure on a
                // previous anchor does not stop a new blur window.
                anchorView = view;
                anchorParams = windowParams;
                bridgeAttached = false;
                attachFailed = false;
                // The blur window is made before the real addView, parked off-screen at 1x1 by
                // showBlurWindow, and skipped when glass is off or the radius is 0.
                if (CookUtils.isLiquidGlassEnabled(context)
                        && Preconditions.getBlurRadius(context) > 0) {
                    showBlurWindow(windowParams);
                }
                Object result;
                try {
                    result = invokeOriginal(method, args);
                } catch (Throwable throwable) {
                    hideBlurWindow();
                    anchorView = null;
                    anchorParams = null;
                    throw throwable;
                }
                // This is set only after the original call returns. If addView throws, the blur
                // window is dismissed and the anchor is released.
                bridgeAttached = true;
                registerPreDrawListener();
                scheduleUpdate();
                return result;
            }
        }

        if ("updateViewLayout".equals(name) && args != null && args.length >= 2
                && args[0] instanceof View && args[1] instanceof WindowManager.LayoutParams) {
            View view = (View) args[0];
            WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) args[1];
            RefreshRateManager.prepareWindowStrategy(windowParams);
            // Only the anchor's updates refresh anchorParams and schedule an update; other views
            // fall through to the plain forward at the end, with their params already prepared.
            if (view == anchorView) {
                anchorParams = windowParams;
                Object result = invokeOriginal(method, args);
                bridgeAttached = true;
                scheduleUpdate();
                return result;
            }
        }

        if (("removeView".equals(name) || "removeViewImmediate".equals(name))
                && args != null && args.length > 0 && args[0] == anchorView) {
            // Teardown runs before anchorView is cleared, since unregisterPreDrawListener reaches
            // the observer through anchorView and hideBlurWindow forgets its bounds through it.
            unregisterPreDrawListener();
            hideBlurWindow();
            // If the anchor was never marked attached, the remove is not forwarded and the call
            // returns null.
            Object result = bridgeAttached ? invokeOriginal(method, args) : null;
            bridgeAttached = false;
            anchorView = null;
            anchorParams = null;
            return result;
        }

        return invokeOriginal(method, args);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // A null key is also accepted, which Android sends when the preferences are cleared; other
        // keys are ignored.
        if (key == null
                || "expanded_popup_liquid_glass".equals(key)
                || "expanded_popup_blur_radius_dp".equals(key)) {
            // Turning glass off clears a past creation failure, so the next showBlurWindow call
            // may try again.
            if (!CookUtils.isLiquidGlassEnabled(context)) {
                attachFailed = false;
            }
            scheduleUpdate();
        }
    }

    private boolean shouldCaptureAnchor(View view) {
        synchronized (bridgedViews) {
            if (bridgedViews.containsKey(view)) {
                return true;
            }
        }
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        // The id is looked up by name in the app package; 0 means no such resource, so nothing is
        // captured that way.
        int id = context.getResources().getIdentifier("containerBig", "id", context.getPackageName());
        return id != 0 && view.findViewById(id) != null;
    }

    public void scheduleUpdate() {
        if (updateScheduled) {
            return;
        }
        updateScheduled = true;
        mainHandler.post(new ShowSuccessTask(this, 2));
    }

    public void registerPreDrawListener() {
        // Removing first keeps at most one listener from this bridge on the tree; if the observer
        // is not alive, the new listener is kept in the field but never added.
        unregisterPreDrawListener();
        if (anchorView == null) {
            return;
        }
        preDrawListener = new PreDrawListener(this, anchorView);
        ViewTreeObserver observer = anchorView.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnPreDrawListener(preDrawListener);
        }
    }

    public void unregisterPreDrawListener() {
        if (anchorView == null || preDrawListener == null) {
            preDrawListener = null;
            return;
        }
        ViewTreeObserver observer = anchorView.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(preDrawListener);
        }
        preDrawListener = null;
    }

    public void updateBlurWindow() {
        BlurWindowState current = state;
        // With no blur window, no anchor params, or glass disabled, the anchor's stored bounds are
        // dropped and the blur window is left as it is.
        if (current == null || anchorParams == null || !CookUtils.isLiquidGlassEnabled(context)) {
            ViewBoundsRegistry.forgetView(anchorView);
            return;
        }

        // Before a target is chosen, notif layouts under the anchor are registered, and the
        // anchor's registry entry loses its bounds and target so values from an earlier pass are
        // not reused.
        View root = anchorView;
        if (root != null) {
            View notifLayout = ViewUtils.findViewByName(root, "layoutNotif");
            View singleNotifLayout = ViewUtils.findViewByName(root, "layoutSingleNotif");
            if (notifLayout != null) {
                ViewUtils.trackNotifLayout(notifLayout);
            }
            if (singleNotifLayout != null) {
                ViewUtils.trackNotifLayout(singleNotifLayout);
            }
            Map<View, WeakWindowRefs> owners = ViewBoundsRegistry.boundsByView;
            synchronized (owners) {
                WeakWindowRefs refs = owners.get(root);
                if (refs != null) {
                    refs.bounds = null;
                    refs.anchorRef = null;
                }
            }
        }

        // When no visible target lies inside the anchor, the window is parked off-screen with no
        // blur.
        MotionCurve2 selected = selectNearestBlurTarget(root);
        if (selected == null) {
            resetBlurWindow(current);
            return;
        }

        int width = ((Rect) selected.interpolator).width();
        int height = ((Rect) selected.interpolator).height();
        // Targets shorter than 52 dp count as collapsed. At density 2.75 the limit is round(143.0)
        // = 143 px, so a 120 px tall target parks the window.
        int minExpandedHeight = Math.max(1, Math.round(52.0f * context.getResources().getDisplayMetrics().density));
        if (width <= 0 || height <= 0 || height < minExpandedHeight) {
            resetBlurWindow(current);
            return;
        }

        // The radius is clamped between 0 and half the shorter side: a 300x150 target with value
        // 100 gives min(100, 75) = 75.
        float radius = Math.max(0.0f, Math.min(selected.lastProgress, Math.min(width, height) / 2.0f));
        // The window is moved or resized only when the cached bounds differ, and the cache updates
        // even if applyBlurWindowLayout defers the change.
        if (current.left != ((Rect) selected.interpolator).left || current.top != ((Rect) selected.interpolator).top
                || current.width != width || current.height != height) {
            applyBlurWindowLayout(current.window, anchorParams,
                    ((Rect) selected.interpolator).left, ((Rect) selected.interpolator).top, width, height);
            current.left = ((Rect) selected.interpolator).left;
            current.top = ((Rect) selected.interpolator).top;
            current.width = width;
            current.height = height;
        }
        if (current.cornerRadius != radius) {
            current.cornerRadius = radius;
            current.background.setCornerRadius(radius);
        }

        // The blur preference is scaled by display density and floored at 1 px: 20 at density 3
        // gives 60, while 0.1 gives round(0.3) = 0, which is raised to 1.
        int targetBlur = Math.max(1, Math.round(Preconditions.getBlurRadius(context) * context.getResources().getDisplayMetrics().density));
        if (current.blurRadius != targetBlur) {
            current.blurRadius = targetBlur;
            setWindowBlurRadius(current.window, targetBlur);
        }

        // The rest checks the registry record left for the anchor and invalidates its target when
        // the record still matches this blur window's current bounds.
        View anchor = anchorView;
        Window blurWindow = state.window;
        if (anchor == null) {
            return;
        }
        Map<View, WeakWindowRefs> owners = ViewBoundsRegistry.boundsByView;
        View staleTarget;
        synchronized (owners) {
            WeakWindowRefs refs = owners.get(anchor);
            if (refs == null || refs.clipBounds == null || refs.windowRef == null) {
                return;
            }
            staleTarget = refs.anchorRef == null ? null : (View) refs.anchorRef.get();
            // A target that is no longer a notif-size layout drops the anchor's whole record.
            if (!ViewBoundsRegistry.isNotifSizeLayout(staleTarget)) {
                owners.remove(anchor);
                return;
            }
            // A record made for another window, or one whose clip bounds no longer match the
            // window's current bounds, loses its clip data.
            if (refs.windowRef.get() != blurWindow) {
                refs.clipBounds = null;
                refs.viewRef = null;
                refs.windowRef = null;
                return;
            }
            Rect windowBounds = ViewBoundsRegistry.boundsOf(blurWindow.getAttributes());
            if (windowBounds == null || !windowBounds.equals(refs.clipBounds)) {
                refs.clipBounds = null;
                refs.viewRef = null;
                refs.windowRef = null;
                return;
            }
            // The target is invalidated only when its selected bounds equal the clip bounds, it is
            // still a notif-size descendant of the anchor, and viewRef did not already point to
            // it, so a settled state causes no repeated redraws.
            if (refs.bounds != null && refs.bounds.equals(refs.clipBounds)
                    && ViewBoundsRegistry.isNotifSizeLayout(staleTarget)
                    && ViewBoundsRegistry.isDescendantOf(staleTarget, anchor)) {
                if (refs.viewRef == null || refs.viewRef.get() != staleTarget) {
                    refs.viewRef = new WeakReference<>(staleTarget);
                } else {
                    staleTarget = null;
                }
            } else {
                staleTarget = null;
            }
        }
        if (staleTarget != null) {
            staleTarget.invalidate();
        }
    }

    /**
     * Picks the qualifying target with the largest on-screen area. A target must be visible, shown
     * and non-empty, must lie inside root, and must keep a combined alpha over 0.01 along its
     * ancestor chain.
     */
    private MotionCurve2 selectNearestBlurTarget(View root) {
        if (root == null) {
            return null;
        }
        int[] rootLocation = new int[2];
        root.getLocationOnScreen(rootLocation);
        MotionCurve2 selected = null;
        long bestArea = -1L;

        synchronized (blurTargets) {
            for (Map.Entry<View, Float> entry : blurTargets.entrySet()) {
                View target = entry.getKey();
                if (target == null
                        || target.getVisibility() != View.VISIBLE
                        || !target.isShown()
                        || !(target.getAlpha() > 0.01f)
                        || target.getWidth() <= 0
                        || target.getHeight() <= 0) {
                    continue;
                }

                boolean descendant = false;
                for (View current = target; current != null; ) {
                    if (current == root) {
                        descendant = true;
                        break;
                    }
                    ViewParent parent = current.getParent();
                    current = parent instanceof View ? (View) parent : null;
                }
                if (!descendant) {
                    continue;
                }

                float alpha = 1.0f;
                // Alpha multiplies up the parent chain: a 0.5 target under a 0.5 parent and a 0.03
                // grandparent gives 0.0075, so it is skipped even though each view alone passes.
                for (View current = target; current != null; ) {
                    alpha *= current.getAlpha();
                    if (alpha <= 0.01f) {
                        break;
                    }
                    ViewParent parent = current.getParent();
                    current = parent instanceof View ? (View) parent : null;
                }
                if (!(alpha > 0.01f)) {
                    continue;
                }

                Rect screenBounds = new Rect();
                if (!target.getGlobalVisibleRect(screenBounds) || screenBounds.isEmpty()) {
                    continue;
                }
                // The visible rect is shifted by root's on-screen position so it lines up with the
                // blur window's absolute x and y.
                screenBounds.offset(rootLocation[0], rootLocation[1]);
                // Each side shrinks by 1.25 dp, at least 1 px: at density 3 that is 4 px, so a
                // 400x200 rect becomes 392x192.
                int antiAliasInset = Math.max(1, Math.round(1.25f * context.getResources().getDisplayMetrics().density));
                screenBounds.inset(antiAliasInset, antiAliasInset);
                if (screenBounds.isEmpty()) {
                    continue;
                }

                long area = (long) screenBounds.width() * screenBounds.height();
                // The strict comparison keeps the first of equal areas, and map order is
                // unspecified, so ties have no fixed winner.
                if (area > bestArea) {
                    bestArea = area;
                    selected = new MotionCurve2(screenBounds, entry.getValue());
                    // The registry override is written for every new best, so the last call
                    // concerns the target returned.
                    ViewBoundsRegistry.setOverrideBounds(root, entry.getKey(), screenBounds);
                }
            }
        }
        return selected;
    }

    public void showBlurWindow(WindowManager.LayoutParams anchorAttrs) {
        if (state != null || anchorAttrs == null || attachFailed) {
            return;
        }

        Dialog dialog = null;
        try {
            int themeId = context.getResources().getIdentifier(
                    "CookAndroid14IslandBlurDialog", "style", context.getPackageName());
            dialog = themeId != 0 ? new Dialog(context, themeId) : new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            View content = new View(context);
            content.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            dialog.setContentView(content, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            Window blurWindow = dialog.getWindow();
            if (blurWindow == null) {
                return;
            }

            blurWindow.setType(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY);
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            background.setColor(0x01000000);
            background.setCornerRadius(0.0f);
            blurWindow.setBackgroundDrawable(background);
            // Both layout calls park the window off-screen at 1x1, and with size 1 the deferral
            // path in applyBlurWindowLayout is skipped, so they apply at once; the second follows
            // show and the decor padding reset.
            applyBlurWindowLayout(blurWindow, anchorAttrs,
                    HIDDEN_POSITION, HIDDEN_POSITION, 1, 1);
            dialog.show();
            blurWindow.getDecorView().setPadding(0, 0, 0, 0);
            applyBlurWindowLayout(blurWindow, anchorAttrs,
                    HIDDEN_POSITION, HIDDEN_POSITION, 1, 1);
            // Blur starts at 0, and state is published last, so a throw leaves state null.
            setWindowBlurRadius(blurWindow, 0);

            state = new BlurWindowState(dialog, blurWindow, background);
            Log.i(TAG, "Android 14 background-bound blur Window attached");
        } catch (Throwable throwable) {
            attachFailed = true;
            Log.w(TAG, "Unable to create the background blur Window", throwable);
            if (dialog != null) {
                try {
                    dialog.dismiss();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Parks the window off-screen at 1x1 with blur 0 and drops the anchor's stored bounds; the
     * layout step is skipped when the cache already holds the parked values.
     */
    public void resetBlurWindow(BlurWindowState current) {
        ViewBoundsRegistry.forgetView(anchorView);
        if (current.blurRadius != 0) {
            current.blurRadius = 0;
            setWindowBlurRadius(current.window, 0);
        }
        if (current.left == HIDDEN_POSITION && current.top == HIDDEN_POSITION
                && current.width == 1 && current.height == 1) {
            return;
        }
        applyBlurWindowLayout(current.window, anchorParams,
                HIDDEN_POSITION, HIDDEN_POSITION, 1, 1);
        current.left = HIDDEN_POSITION;
        current.top = HIDDEN_POSITION;
        current.width = 1;
        current.height = 1;
    }

    public void hideBlurWindow() {
        ViewBoundsRegistry.forgetView(anchorView);
        BlurWindowState current = state;
        state = null;
        if (current != null) {
            setWindowBlurRadius(current.window, 1);
            try {
                current.dialog.dismiss();
            } catch (Throwable throwable) {
                Log.w(TAG, "Unable to dismiss the background blur Window", throwable);
            }
        }
    }

    /**
     * Decides whether to apply now, then copies the anchor's params with overrides into the blur
     * window and records the result in the registry.
     */
    public void applyBlurWindowLayout(Window blurWindow, WindowManager.LayoutParams anchorAttrs,
                                      int x, int y, int width, int height) {
        if (anchorAttrs == null) {
            return;
        }

        View currentAnchor = anchorView;
        Map<View, WeakWindowRefs> owners = ViewBoundsRegistry.boundsByView;
        // A visible tracked blur target lets the new layout apply at once.
        boolean targetTracked = false;
        // A tracked target that is a shown, attached, non-transparent notif-size descendant of the
        // anchor with non-empty bounds skips deferral.
        if (currentAnchor != null) {
            synchronized (owners) {
                WeakWindowRefs refs = owners.get(currentAnchor);
                View target = refs != null && refs.anchorRef != null ? (View) refs.anchorRef.get() : null;
                if (ViewBoundsRegistry.isNotifSizeLayout(target)
                        && ViewBoundsRegistry.isDescendantOf(target, currentAnchor)
                        && target.isAttachedToWindow()
                        && target.isShown()
                        && !(target.getAlpha() <= 0.01f)
                        && refs.bounds != null
                        && !refs.bounds.isEmpty()) {
                    targetTracked = true;
                }
            }
        }
        RefreshRateManager.prepareWindowStrategy(anchorAttrs);
        RefreshRateManager.prepareWindowStrategy(blurWindow.getAttributes());

        if (!targetTracked) {
            boolean apply;
            // Real bounds have a size over 1 and a position above -9000; parking at -10000 or at
            // 1x1 always applies at once.
            if (width > 1 && height > 1 && x > -9000 && y > -9000) {
                Map layouts = DeferredLayouts.pending;
                DeferredLayout pending;
                synchronized (layouts) {
                    // There is one DeferredLayout per bridge, created on first need under the
                    // shared map's lock.
                    pending = (DeferredLayout) layouts.get(this);
                    if (pending == null) {
                        pending = new DeferredLayout(this);
                        layouts.put(this, pending);
                    }
                }
                // While firstLayout is set, the bounds apply at once and are marked settled;
                // repeated bounds apply only if not settled; new bounds are stored and wait for a
                // single posted frame task. For example, after 100x50 applies, a call with 120x50
                // returns without applying.
                if (pending.firstLayout) {
                    pending.firstLayout = false;
                    pending.x = x;
                    pending.y = y;
                    pending.width = width;
                    pending.height = height;
                    pending.settled = true;
                    apply = true;
                } else if (pending.x == x && pending.y == y && pending.width == width && pending.height == height) {
                    apply = !pending.settled;
                } else {
                    // The bounds changed: remember them and apply on the next animation frame.
                    pending.x = x;
                    pending.y = y;
                    pending.width = width;
                    pending.height = height;
                    if (!pending.frameScheduled) {
                        pending.frameScheduled = true;
                        blurWindow.getDecorView().postOnAnimation(new ShowSuccessTask(pending, 24));
                    }
                    apply = false;
                }
            } else {
                apply = true;
            }
            if (!apply) {
                return;
            }
        }

        // Starts from the anchor's attributes, then forces an absolute top-left position, the
        // given size, no dimming or blur-behind, and flags that keep the window from taking focus
        // or touches, so touches pass to windows below.
        WindowManager.LayoutParams params = blurWindow.getAttributes();
        params.copyFrom(anchorAttrs);
        params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = x;
        params.y = y;
        params.width = width;
        params.height = height;
        params.flags = (params.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
                & ~(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        params.dimAmount = 0.0f;
        params.alpha = 1.0f;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = 0;
        blurWindow.setAttributes(params);

        // Afterwards the anchor's record is updated. When the target is still valid and the
        // window's bounds equal the selected bounds, the window, target and bounds become the clip
        // record; otherwise the clip data is cleared.
        View trackedAnchor = anchorView;
        if (trackedAnchor == null) {
            return;
        }
        View staleTarget = null;
        synchronized (owners) {
            WeakWindowRefs refs = owners.get(trackedAnchor);
            if (refs == null || refs.anchorRef == null || refs.bounds == null) {
                return;
            }
            View target = (View) refs.anchorRef.get();
            Rect windowBounds = ViewBoundsRegistry.boundsOf(blurWindow.getAttributes());
            if (!ViewBoundsRegistry.isNotifSizeLayout(target)
                    || !ViewBoundsRegistry.isDescendantOf(target, trackedAnchor)
                    || windowBounds == null
                    || !windowBounds.equals(refs.bounds)) {
                refs.clipBounds = null;
                refs.viewRef = null;
                refs.windowRef = null;
                return;
            }
            boolean unchanged = refs.windowRef != null && refs.windowRef.get() == blurWindow
                    && refs.viewRef != null && refs.viewRef.get() == target
                    && windowBounds.equals(refs.clipBounds);
            refs.windowRef = new WeakReference<>(blurWindow);
            refs.viewRef = new WeakReference<>(target);
            refs.clipBounds = new Rect(windowBounds);
            // The target is invalidated only when the stored record changed, which avoids a redraw
            // on every identical layout.
            if (!unchanged) {
                staleTarget = target;
            }
        }
        if (staleTarget != null) {
            staleTarget.invalidate();
        }
    }

    public Object invokeOriginal(Method method, Object[] args) throws Throwable {
        // Forwards to the wrapped manager and rethrows the underlying cause, so callers see the
        // same exception as from a direct call.
        try {
            return method.invoke(windowManager, args);
        } catch (InvocationTargetException exception) {
            throw exception.getCause();
        }
    }

    public static void setWindowBlurRadius(Window window, int radius) {
        // Below API 34, or after a failure, nothing happens. The method is looked up once and
        // cached, and any error sets blurUnavailable, which turns blur off for every window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || blurUnavailable) {
            return;
        }
        try {
            Method method = setBackgroundBlurMethod;
            if (method == null) {
                method = Window.class.getMethod("setBackgroundBlurRadius", Integer.TYPE);
                setBackgroundBlurMethod = method;
            }
            method.invoke(window, radius);
        } catch (Throwable throwable) {
            blurUnavailable = true;
            Log.w(TAG, "setBackgroundBlurRadius is unavailable", throwable);
        }
    }
}
