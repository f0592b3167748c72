/*
 * Wraps a WindowManager in a dynamic proxy that tracks one view, the island root (a ViewGroup
 * containing the view with id containerBig), and pairs it with a separate blur Window built from a
 * Dialog. Calls to addView, updateViewLayout and removeView for that view are intercepted, and all
 * other calls go straight to the delegate. Views join through a static weak map of liquid
 * backgrounds. A pre-draw listener on the island, plus syncs posted to the main looper, resize the
 * blur Window to the largest visible registered background inside the island. A SharedPreferences
 * flag turns the blur on or off at runtime, which creates, reorders or dismisses the blur Window.
 */
package cook.ios27;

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

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * WindowManager proxy for Android 14+. When the island Window is added, a
 * separate Dialog Window carrying a background-blur radius is created and the
 * island is re-added above it. On every frame the blur Window is moved and
 * sized to the largest registered liquid background inside the island.
 */
public final class Android14WindowBlurBridge implements InvocationHandler,
        SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "CookWindowBlur";
    private static final String PREFS = "cook_ios27_liquid_glass";
    private static final String KEY_ENABLED = "expanded_popup_liquid_glass";
    /**
     * Position used together with a 1×1 size to park the blur Window out of view when no
     * background qualifies; the holder compares against it to skip redundant updates.
     */
    private static final int OFFSCREEN = -10_000;
    /**
     * updateBlurWindow multiplies this by 3 before converting to pixels, so at density 2.75 the
     * blur radius is round(8.25) = 8 px.
     */
    private static final int BLUR_RADIUS_DP = 1;

    /**
     * Keys are weak, so registered views need no unregistering. The map is static and shared by
     * every bridge, and it is guarded by synchronizing on the map itself because registration and
     * the per-frame scan may run on different threads.
     */
    private static final Map<View, Float> LIQUID_BACKGROUNDS = new WeakHashMap<>();
    /**
     * Reflection cache shared process-wide; once the lookup or call throws, blurMethodLookupFailed
     * stops every later attempt.
     */
    private static Method setBackgroundBlurRadiusMethod;
    private static boolean blurMethodLookupFailed;

    private final Context context;
    private final WindowManager delegate;
    private final SharedPreferences preferences;
    private final Handler mainHandler;

    /**
     * The tracked island and its latest params; each blur Window attribute set is copied from
     * lastParams.
     */
    private View islandRoot;
    private WindowManager.LayoutParams lastParams;
    private BlurWindowHolder blurHolder;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Coalesces posted syncs so at most one is waiting on the main looper.
     */
    private boolean syncPosted;
    /**
     * True while placeBlurWindowBehindIsland removes and re-adds the island, so syncBlurWindow
     * does nothing in between.
     */
    private boolean switchingOrder;
    /**
     * Whether the delegate currently holds the island; removeView is forwarded only when this is
     * true.
     */
    private boolean directlyAttached;
    /**
     * Stops retrying blur Window creation until a new island addView or disabling the preference
     * clears it.
     */
    private boolean blurWindowFailed;

    private Android14WindowBlurBridge(Context context, WindowManager delegate) {
        this.context = context;
        this.delegate = delegate;
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mainHandler = new Handler(Looper.getMainLooper());
        // Preference changes reach onSharedPreferenceChanged, which schedules a sync so toggling
        // takes effect without re-adding the island.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Returns the delegate unchanged when either argument is null, below API 34, or if building
     * the bridge throws; otherwise returns a proxy that implements only WindowManager.
     */
    public static WindowManager wrap(Context context, WindowManager delegate) {
        if (context == null || delegate == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return delegate;
        try {
            Android14WindowBlurBridge bridge =
                    new Android14WindowBlurBridge(context, delegate);
            return (WindowManager) Proxy.newProxyInstance(
                    context.getClassLoader(),
                    new Class<?>[]{WindowManager.class},
                    bridge);
        } catch (Throwable t) {
            Log.w(TAG, "Unable to install Android 14 window bridge", t);
            return delegate;
        }
    }

    public static void registerLiquidBackground(View background, float cornerRadius) {
        if (background == null) return;
        synchronized (LIQUID_BACKGROUNDS) {
            // Negative radii are clamped to 0; registering the same view again replaces its
            // radius.
            LIQUID_BACKGROUNDS.put(background, Math.max(0f, cornerRadius));
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();
        // Object methods are answered against the proxy's own identity instead of being forwarded
        // to the delegate.
        if (method.getDeclaringClass() == Object.class) {
            if ("toString".equals(methodName)) {
                return "Android14WindowBlurBridge(" + delegate + ")";
            }
            if ("hashCode".equals(methodName)) return System.identityHashCode(proxy);
            if ("equals".equals(methodName)) {
                return args != null && args.length == 1 && proxy == args[0];
            }
        }

        // The blur Window is created before the island is forwarded, so the island added
        // afterwards stacks above it. directlyAttached becomes true only after the delegate
        // returns. If the delegate throws, the blur Window is dismissed here, since a later
        // removeView for this view is not forwarded.
        if ("addView".equals(methodName) && hasViewAndParams(args)) {
            View view = (View) args[0];
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) args[1];
            // Each addView of an island restarts tracking: params are recorded and the
            // creation-failure flag is cleared so a new blur Window may be tried.
            if (isIslandRoot(view)) {
                islandRoot = view;
                lastParams = params;
                directlyAttached = false;
                blurWindowFailed = false;
                // When disabled, no blur Window is made here; if the preference is enabled later,
                // syncBlurWindow reorders the windows instead.
                if (isLiquidGlassEnabled()) {
                    createBlurWindow(params);
                }
                Object result;
                try {
                    result = invokeDelegate(method, args);
                } catch (Throwable error) {
                    dismissBlurWindow();
                    throw error;
                }
                directlyAttached = true;
                attachFrameListener();
                scheduleSync();
                return result;
            }
        }

        if ("updateViewLayout".equals(methodName) && hasViewAndParams(args)) {
            View view = (View) args[0];
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) args[1];
            // Only the tracked island is intercepted; the sync that follows lets the blur Window's
            // copied attributes catch up with the new params.
            if (view == islandRoot) {
                lastParams = params;
                Object result = invokeDelegate(method, args);
                directlyAttached = true;
                scheduleSync();
                return result;
            }
        }

        // The frame listener is removed before islandRoot is cleared, because removeFrameListener
        // finds the observer through islandRoot. If the delegate no longer holds the island (for
        // example after a failed re-add), the call is not forwarded and returns null.
        if (("removeView".equals(methodName)
                || "removeViewImmediate".equals(methodName))
                && args != null && args.length > 0 && args[0] == islandRoot) {
            removeFrameListener();
            dismissBlurWindow();
            Object result = directlyAttached ? invokeDelegate(method, args) : null;
            directlyAttached = false;
            islandRoot = null;
            lastParams = null;
            return result;
        }

        return invokeDelegate(method, args);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // A null key is what the platform reports when the preferences are cleared. Disabling
        // resets the failure flag so that re-enabling can try to create the window again.
        if (key == null || KEY_ENABLED.equals(key)) {
            if (!isLiquidGlassEnabled()) blurWindowFailed = false;
            scheduleSync();
        }
    }

    private Object invokeDelegate(Method method, Object[] args) throws Throwable {
        try {
            // Unwraps reflection's wrapper so callers see the delegate's own exception.
            return method.invoke(delegate, args);
        } catch (InvocationTargetException error) {
            throw error.getCause();
        }
    }

    private boolean hasViewAndParams(Object[] args) {
        return args != null && args.length >= 2
                && args[0] instanceof View
                && args[1] instanceof WindowManager.LayoutParams;
    }

    private boolean isIslandRoot(View view) {
        if (!(view instanceof ViewGroup)) return false;
        // The id is resolved by name on each call; a result of 0 means the resource is absent, and
        // then no view counts as the island.
        int containerBig = context.getResources().getIdentifier(
                "containerBig", "id", context.getPackageName());
        return containerBig != 0 && view.findViewById(containerBig) != null;
    }

    private boolean createBlurWindow(WindowManager.LayoutParams baseParams) {
        // Repeated calls return true once a window exists; a recorded failure blocks new attempts.
        if (blurHolder != null) return true;
        if (baseParams == null || blurWindowFailed) return false;
        Dialog dialog = null;
        try {
            int theme = context.getResources().getIdentifier(
                    "CookAndroid14IslandBlurDialog",
                    "style",
                    context.getPackageName());
            // Falls back to the default dialog theme when the named style is not found.
            dialog = theme != 0 ? new Dialog(context, theme) : new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            View blurShell = new View(context);
            // A blank shell hidden from accessibility; it only gives the Dialog a content view
            // that fills its window.
            blurShell.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            dialog.setContentView(blurShell, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            Window window = dialog.getWindow();
            if (window == null) return false;
            window.setType(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            // Nearly transparent black fill (alpha 1 of 255) whose corner radius updateBlurWindow
            // later sets to round the blurred area.
            shape.setColor(0x01000000);
            shape.setCornerRadius(0f);
            window.setBackgroundDrawable(shape);
            // Applied both before show() and again after it, with the decor padding zeroed, so the
            // shown window starts as a 1×1 window off screen.
            applyBlurWindowParams(window, baseParams, OFFSCREEN, OFFSCREEN, 1, 1);
            dialog.show();
            window.getDecorView().setPadding(0, 0, 0, 0);
            applyBlurWindowParams(window, baseParams, OFFSCREEN, OFFSCREEN, 1, 1);
            // Blur starts at zero; updateBlurWindow raises it only once a usable background is
            // found.
            setBackgroundBlurRadius(window, 0);
            blurHolder = new BlurWindowHolder(dialog, window, shape);
            Log.i(TAG, "Android 14 background-bound blur Window attached");
            return true;
        } catch (Throwable error) {
            // Any failure sets the flag that stops retries, and a partly built dialog is
            // dismissed.
            blurWindowFailed = true;
            Log.w(TAG, "Unable to create the background blur Window", error);
            if (dialog != null) {
                try { dialog.dismiss(); } catch (Throwable ignored) {}
            }
            return false;
        }
    }

    private void applyBlurWindowParams(
            Window window,
            WindowManager.LayoutParams baseParams,
            int left,
            int top,
            int width,
            int height) {
        if (window == null || baseParams == null) return;
        WindowManager.LayoutParams blurParams = window.getAttributes();
        // The island's params are copied first, and then type, gravity, position and size are
        // overridden to match the chosen background.
        blurParams.copyFrom(baseParams);
        blurParams.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        blurParams.gravity = Gravity.TOP | Gravity.LEFT;
        blurParams.x = left;
        blurParams.y = top;
        blurParams.width = width;
        blurParams.height = height;
        // The blur Window never takes focus or touches, so input reaches the island and the
        // windows below.
        blurParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Legacy blur-behind and dim flags copied from the island are cleared, so the background
        // blur radius is the only effect.
        blurParams.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        blurParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        blurParams.dimAmount = 0f;
        blurParams.alpha = 1f;
        blurParams.format = PixelFormat.TRANSLUCENT;
        blurParams.windowAnimations = 0;
        window.setAttributes(blurParams);
    }

    private void attachFrameListener() {
        removeFrameListener();
        View root = islandRoot;
        if (root == null) return;
        // The listener captures root and ignores frames once islandRoot points elsewhere; it
        // returns true so drawing always proceeds.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (root == islandRoot && isLiquidGlassEnabled()) updateBlurWindow();
                return true;
            }
        };
        ViewTreeObserver observer = root.getViewTreeObserver();
        // A dead observer gets no listener, so no frame updates happen until attachFrameListener
        // runs again.
        if (observer.isAlive()) observer.addOnPreDrawListener(preDrawListener);
    }

    private void removeFrameListener() {
        View root = islandRoot;
        if (root == null || preDrawListener == null) {
            preDrawListener = null;
            return;
        }
        ViewTreeObserver observer = root.getViewTreeObserver();
        if (observer.isAlive()) observer.removeOnPreDrawListener(preDrawListener);
        preDrawListener = null;
    }

    private void scheduleSync() {
        if (syncPosted) return;
        syncPosted = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before syncing so that work inside the sync can schedule
                // another one.
                syncPosted = false;
                syncBlurWindow();
            }
        });
    }

    private void syncBlurWindow() {
        if (switchingOrder) return;
        if (islandRoot == null || lastParams == null) return;
        if (!isLiquidGlassEnabled()) {
            dismissBlurWindow();
            return;
        }
        // The island is attached but has no blur Window, either because it was added while
        // disabled or because creation was retried. A new window would stack above the island, so
        // the windows are reordered.
        if (blurHolder == null && directlyAttached && !blurWindowFailed) {
            placeBlurWindowBehindIsland();
        }
        updateBlurWindow();
    }

    /**
     * Removes the island through the delegate directly, bypassing this proxy, then creates the
     * blur Window and re-adds the island so it stacks on top. If removal throws, the listener is
     * restored and nothing else changes. If re-adding throws, directlyAttached stays false, so a
     * later removeView is not forwarded.
     */
    private void placeBlurWindowBehindIsland() {
        View island = islandRoot;
        WindowManager.LayoutParams params = lastParams;
        if (island == null || params == null || !directlyAttached) return;
        switchingOrder = true;
        removeFrameListener();
        try {
            delegate.removeViewImmediate(island);
            directlyAttached = false;
        } catch (Throwable error) {
            Log.w(TAG, "Unable to reorder the island above its blur Window", error);
            switchingOrder = false;
            attachFrameListener();
            return;
        }
        createBlurWindow(params);
        try {
            delegate.addView(island, params);
            directlyAttached = true;
        } catch (Throwable error) {
            Log.e(TAG, "Unable to restore the original island Window", error);
        }
        attachFrameListener();
        switchingOrder = false;
    }

    private void updateBlurWindow() {
        BlurWindowHolder holder = blurHolder;
        if (holder == null || lastParams == null || !isLiquidGlassEnabled()) return;

        // With no qualifying background, or bounds with zero size, the window is parked off screen
        // with no blur instead of being dismissed.
        BoundBackground active = findActiveBoundBackground();
        if (active == null) {
            hideBlurWindow(holder);
            return;
        }

        int width = active.bounds.width();
        int height = active.bounds.height();
        if (width <= 0 || height <= 0) {
            hideBlurWindow(holder);
            return;
        }
        // The radius is capped at half the shorter side: with a 40 px radius and 200×60 bounds,
        // the corner becomes min(40, 30) = 30.
        float corner = Math.max(
                0f,
                Math.min(active.cornerRadius,
                        Math.min(width, height) / 2f));

        // Values cached in the holder skip setAttributes when the bounds have not moved since the
        // last frame.
        boolean layoutChanged = holder.left != active.bounds.left
                || holder.top != active.bounds.top
                || holder.width != width
                || holder.height != height;
        if (layoutChanged) {
            applyBlurWindowParams(
                    holder.window,
                    lastParams,
                    active.bounds.left,
                    active.bounds.top,
                    width,
                    height);
            holder.left = active.bounds.left;
            holder.top = active.bounds.top;
            holder.width = width;
            holder.height = height;
        }

        if (holder.cornerRadius != corner) {
            holder.cornerRadius = corner;
            holder.shape.setCornerRadius(corner);
        }
        int radius = dp(BLUR_RADIUS_DP * 3);
        if (holder.blurRadius != radius) {
            holder.blurRadius = radius;
            setBackgroundBlurRadius(holder.window, radius);
        }
    }

    private void hideBlurWindow(BlurWindowHolder holder) {
        // Hiding first zeroes the blur and then parks the window, each step only when the cached
        // state differs.
        if (holder.blurRadius != 0) {
            holder.blurRadius = 0;
            setBackgroundBlurRadius(holder.window, 0);
        }
        if (holder.left != OFFSCREEN || holder.top != OFFSCREEN
                || holder.width != 1 || holder.height != 1) {
            applyBlurWindowParams(holder.window, lastParams, OFFSCREEN, OFFSCREEN, 1, 1);
            holder.left = OFFSCREEN;
            holder.top = OFFSCREEN;
            holder.width = 1;
            holder.height = 1;
        }
    }

    private void dismissBlurWindow() {
        BlurWindowHolder holder = blurHolder;
        // The field is cleared before dismissing, so a second call finds nothing to dismiss.
        blurHolder = null;
        if (holder == null) return;
        setBackgroundBlurRadius(holder.window, 1);
        try {
            holder.dialog.dismiss();
        } catch (Throwable error) {
            Log.w(TAG, "Unable to dismiss the background blur Window", error);
        }
    }

    @SuppressWarnings("deprecation")
    private void setBackgroundBlurRadius(Window window, int radius) {
        // Does nothing below API 34 or after any earlier lookup or call failure.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || blurMethodLookupFailed) return;
        try {
            Method method = setBackgroundBlurRadiusMethod;
            if (method == null) {
                method = Window.class.getMethod("setBackgroundBlurRadius", int.class);
                setBackgroundBlurRadiusMethod = method;
            }
            method.invoke(window, radius);
        } catch (Throwable error) {
            blurMethodLookupFailed = true;
            Log.w(TAG, "setBackgroundBlurRadius is unavailable", error);
        }
    }

    private boolean isLiquidGlassEnabled() {
        // A missing key counts as enabled.
        return preferences.getBoolean(KEY_ENABLED, true);
    }

    private BoundBackground findActiveBoundBackground() {
        View root = islandRoot;
        if (root == null) return null;
        int[] rootOrigin = new int[2];
        root.getLocationOnScreen(rootOrigin);
        BoundBackground best = null;
        // Starting at -1 lets the first non-empty candidate win; on equal areas, the entry met
        // first in map iteration order is kept.
        long largestArea = -1L;
        synchronized (LIQUID_BACKGROUNDS) {
            for (Map.Entry<View, Float> entry : LIQUID_BACKGROUNDS.entrySet()) {
                View background = entry.getKey();
                if (!isUsableBackground(background, root)) continue;
                Rect visibleBounds = new Rect();
                if (!background.getGlobalVisibleRect(visibleBounds)
                        || visibleBounds.isEmpty()) continue;

                // Convert to screen coordinates and keep the blur shell
                // slightly inside the background's edge.
                visibleBounds.offset(rootOrigin[0], rootOrigin[1]);
                // At density 2, round(2.5) = 3 px is taken from each side, so a 200×100 rect
                // becomes 194×94.
                int inset = dpFloat(1.25f);
                visibleBounds.inset(inset, inset);
                if (visibleBounds.isEmpty()) continue;
                // Computed as long so that large rects cannot overflow int.
                long area = (long) visibleBounds.width() * visibleBounds.height();
                if (area > largestArea) {
                    largestArea = area;
                    best = new BoundBackground(
                            visibleBounds,
                            entry.getValue().floatValue());
                }
            }
        }
        return best;
    }

    private boolean isUsableBackground(View background, View root) {
        // A candidate must be visible, shown, have alpha above 0.01, have a laid-out size, and sit
        // inside the island's view hierarchy.
        return background != null
                && background.getVisibility() == View.VISIBLE
                && background.isShown()
                && background.getAlpha() > 0.01f
                && background.getWidth() > 0
                && background.getHeight() > 0
                && isDescendantOf(background, root);
    }

    /**
     * Walks the parent chain, stopping at the first non-View parent; the child itself also counts
     * as a match.
     */
    private boolean isDescendantOf(View child, View ancestor) {
        View current = child;
        while (current != null) {
            if (current == ancestor) return true;
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return false;
    }

    private int dp(int value) {
        // Never less than 1 px, so tiny values still give a non-zero size.
        return Math.max(1, Math.round(value * context.getResources().getDisplayMetrics().density));
    }

    private int dpFloat(float value) {
        return Math.max(1, Math.round(value * context.getResources().getDisplayMetrics().density));
    }

    /**
     * Caches the last applied geometry, corner and blur so each frame pushes only the changes. The
     * initial values match the 1×1 off-screen params and the zero blur set at creation, and
     * cornerRadius -1 forces the first corner update.
     */
    private static final class BlurWindowHolder {
        final Dialog dialog;
        final Window window;
        final GradientDrawable shape;
        int left = OFFSCREEN;
        int top = OFFSCREEN;
        int width = 1;
        int height = 1;
        float cornerRadius = -1f;
        int blurRadius;

        BlurWindowHolder(Dialog dialog, Window window, GradientDrawable shape) {
            this.dialog = dialog;
            this.window = window;
            this.shape = shape;
        }
    }

    /**
     * The chosen background's inset screen-space rect together with its registered corner radius.
     */
    private static final class BoundBackground {
        final Rect bounds;
        final float cornerRadius;

        BoundBackground(Rect bounds, float cornerRadius) {
            this.bounds = bounds;
            this.cornerRadius = cornerRadius;
        }
    }
}
