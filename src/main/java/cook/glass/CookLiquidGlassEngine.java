/*
 * Adds a translucent glass layer to island layouts and keeps overlay window parameters and live
 * glass views in step with the current settings. decorateIsland maps a layout's resource entry
 * name to a role, finds a target ViewGroup by id names, inserts a CookGlassView there and records
 * it weakly in LIVE_VIEWS. prepareOverlay adjusts a window's LayoutParams and records the window
 * in LIVE_OVERLAYS. refreshAll walks both lists, drops entries whose objects were collected, and
 * re-applies profiles built by resolveProfile from settings, device tier and role. RenderEffect
 * and RuntimeShader are reached only through reflection, behind API-level checks.
 */
package cook.glass;

import android.content.Context;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CookLiquidGlassEngine {
    /**
     * The shader samples content pushed outward from the centre, more strongly toward the edges
     * and scaled by refraction, with a sine wave driven by time and activity. It samples red and
     * blue apart by chroma, adds a cool tint near the top and sides scaled by highlight, darkens
     * the rim slightly, and outputs the clamped opacity as alpha; resolution is raised to at least
     * 1 so the division cannot be by zero.
     */
    private static final String AGSL = "uniform shader content;uniform float2 resolution;uniform float opacity;uniform float refraction;uniform float chroma;uniform float highlight;uniform float time;uniform float activity;half4 main(float2 p) { float2 safeRes=max(resolution,float2(1.0)); float2 uv=p/safeRes; float aspect=safeRes.x/safeRes.y; float2 q=float2((uv.x-0.5)*aspect,uv.y-0.5); float d=length(q); float edge=smoothstep(0.12,0.52,d); float wave=sin(uv.x*9.0+time*2.2)*activity*0.55; float2 n=normalize(q+float2(0.0001)); float2 shift=n*(1.2+edge*5.0+wave)*refraction; half4 base=content.eval(p+shift); float3 rgb=float3(  content.eval(p+shift+n*chroma*4.0).r,  base.g,  content.eval(p+shift-n*chroma*4.0).b); float top=smoothstep(0.62,0.0,uv.y)*(1.0-smoothstep(0.0,0.72,d)); float side=smoothstep(0.58,0.18,abs(uv.x-0.5))*edge; rgb+=float3(0.10,0.13,0.18)*(top+side*0.45)*highlight; rgb*=0.90+0.15*(1.0-edge); return half4(half3(rgb),half(clamp(opacity,0.0,1.0)));}";
    private static final String TAG = "CookLiquidGlass";
    private static final String LAYER_TAG = "cook_liquid_glass_layer";
    /**
     * Weak references keep this registry from holding detached views alive; cleared references are
     * pruned during refreshAll.
     */
    private static final List<WeakReference<CookGlassView>> LIVE_VIEWS = new ArrayList<>();
    /**
     * Bindings leave this list only when their refresh returns false, that is, once the manager or
     * the view has been collected.
     */
    private static final List<OverlayBinding> LIVE_OVERLAYS = new ArrayList<>();
    /**
     * Used to run overlay refreshes on the main thread, where updateViewLayout is called.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private CookLiquidGlassEngine() {}

    public static void prepareOverlay(WindowManager manager, View view, WindowManager.LayoutParams params) {
        if (manager == null || view == null || params == null) return;
        // Overlays always use the role 0 profile.
        CookGlassBackdropController.prepareOverlayParams(
                view.getContext(),
                view,
                params,
                resolveProfile(view.getContext(), 0)
        );
        synchronized (LIVE_OVERLAYS) {
            // Each call appends a new binding, even for a view already recorded, so refreshAll
            // then refreshes that window once per binding.
            LIVE_OVERLAYS.add(new OverlayBinding(manager, view, params));
        }
    }

    public static void decorateIsland(View root, int layoutRes) {
        if (root == null) return;
        // An unresolvable resource gives an empty name, which matches no keyword, so the role is
        // -1 and nothing is installed.
        int role = roleForLayout(resourceEntryName(root.getContext(), layoutRes));
        if (role < 0) return;
        String[] targetIds = targetIdsForRole(role);
        View target = findTarget(root, targetIds);
        // When no known id exists in this layout, the layer goes on the root itself.
        if (target == null) {
            target = root;
        }
        installLayer(target, root, role);
    }

    public static void refreshAll(Context context) {
        // Glass views are refreshed on the calling thread, while overlays are refreshed later on
        // the main thread through the posted task.
        synchronized (LIVE_VIEWS) {
            Iterator<WeakReference<CookGlassView>> it = LIVE_VIEWS.iterator();
            while (it.hasNext()) {
                CookGlassView view = it.next().get();
                if (view == null) {
                    it.remove();
                    continue;
                }
                view.refreshProfile();
            }
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LIVE_OVERLAYS) {
                    Iterator<OverlayBinding> it = LIVE_OVERLAYS.iterator();
                    while (it.hasNext()) {
                        // A false result means the window manager or view is gone, so the binding
                        // is discarded.
                        if (!it.next().refresh()) {
                            it.remove();
                        }
                    }
                }
            }
        });
    }

    private static void installLayer(View target, View root, int role) {
        // A layer can only be added as a child, so non-container targets are skipped.
        if (!(target instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) target;
        if (role == 2) {
            // For the music role the layer goes into the first nested container holding an image,
            // so it can sit beside the album art rather than under the whole island.
            View container = firstContainerWithBackdrop(group);
            if (container instanceof ViewGroup) group = (ViewGroup) container;
        }
        // Searching the whole subtree for the tag makes repeated decoration of the same root
        // install only one layer.
        if (findTagged(group, LAYER_TAG) != null) return;

        CookGlassView layer = new CookGlassView(group.getContext());
        layer.setTag(LAYER_TAG);
        layer.setRole(role);
        // The background comes from the original target, which can differ from the group that
        // receives the layer in the music case.
        layer.bindBackgroundTarget(target, target.getBackground());
        View backdrop = findTarget(root, backdropIdsForRole(role));
        if (backdrop != null) layer.setBackdropView(backdrop);
        // Place the layer right above the backdrop image when it shares the container, otherwise at the bottom.
        int insertAt = backdrop != null && backdrop.getParent() == group
                ? Math.min(group.getChildCount(), group.indexOfChild(backdrop) + 1)
                : 0;
        // The layer is registered only after addView succeeds; on failure it is logged and
        // dropped.
        try {
            group.addView(layer, insertAt, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            register(layer);
            Log.d(TAG, "glass layer installed layout=" + role + " target=" + target.getClass().getSimpleName());
        } catch (Throwable t) {
            Log.w(TAG, "glass layer install skipped", t);
        }
    }

    private static void register(CookGlassView view) {
        synchronized (LIVE_VIEWS) {
            LIVE_VIEWS.add(new WeakReference<>(view));
        }
    }

    /**
     * Mode 0 means glass is switched off.
     */
    public static boolean isEnabled(Context context) {
        return context != null && CookGlassSettings.getMode(context) != 0;
    }

    public static CookGlassProfile resolveProfile(Context context, int role) {
        // Started on every profile request, including when glass is off.
        CookGlassRuntimeMonitor.ensure(context);
        int mode = CookGlassSettings.getMode(context);
        // With mode 0 the profile has tier 0 and zero blur, so prepareRenderBlur clears any render
        // effect for it.
        if (mode == 0) {
            return new CookGlassProfile(0, role, 0, 0, 0, 0, 0,
                    false, true, true);
        }
        int tier = CookGlassCapability.bestTier(context);
        // Mode 1 caps the tier at 2; for example, bestTier 4 becomes 2, which also keeps depth at
        // 0 below.
        boolean lite = mode == 1;
        if (lite) tier = Math.min(tier, 2);

        float opacity = CookGlassSettings.getOpacity(context);
        float blur = CookGlassSettings.getBlur(context);
        float refraction = CookGlassSettings.getRefraction(context);
        float highlight = CookGlassSettings.getHighlight(context);
        float depth = tier >= 3 ? 0.045f : 0f;

        // Role tweaks apply to the user values without clamping: opacity 0.80 and refraction 1.00
        // in role 2 become 0.70 and 1.18, with depth 0.045 becoming 0.054. The shader clamps
        // opacity to 0..1 itself.
        if (role == 1) {
            opacity += 0.05f;
            refraction *= 0.76f;
        } else if (role == 2) {
            opacity -= 0.10f;
            refraction *= 1.18f;
            depth *= 1.20f;
        } else if (role == 3) {
            blur *= 1.08f;
            opacity -= 0.08f;
        } else if (role == 4) {
            refraction *= 0.62f;
            opacity += 0.08f;
        } else if (role == 5) {
            refraction *= 1.24f;
            highlight *= 1.08f;
        }

        boolean dark = (context.getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES;
        return new CookGlassProfile(
                tier,
                role,
                opacity,
                blur,
                refraction,
                highlight,
                depth,
                CookGlassSettings.dynamicColor(context),
                CookGlassSettings.reduceMotion(context),
                dark
        );
    }

    /**
     * A passed-in effect is reused as is when it is already a RenderEffect, so a new radius takes
     * hold only when the caller passes null or another object.
     */
    static Object prepareRenderBlur(View view, Object effect, CookGlassProfile profile) throws Exception {
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return null;
        Class<?> cls = Class.forName("android.graphics.RenderEffect");
        // Blur needs tier 2 or more and a radius above 0.5; otherwise the view's effect is cleared
        // and null returned.
        if (profile != null && profile.qualityTier >= 2
                && !(profile.blurRadius <= 0.5f)) {
            if (effect == null || !cls.isInstance(effect)) {
                // Example: blur 20 gives radius 9.6 for music and 6.0 for other roles; blur 2
                // outside music gives 0.6, raised to 1.
                float scale = profile.role == 2 ? 0.48f : 0.30f;
                float radius = Math.max(1f, profile.blurRadius * scale);
                android.graphics.Shader.TileMode clamp = android.graphics.Shader.TileMode.CLAMP;
                effect = cls.getMethod("createBlurEffect", Float.TYPE, Float.TYPE,
                        android.graphics.Shader.TileMode.class).invoke(null, radius, radius, clamp);
            }
            View.class.getMethod("setRenderEffect", cls).invoke(view, effect);
            return effect;
        }
        // Wrapping null in an array passes one null argument; a bare null would be read as no
        // arguments and the reflective call would fail.
        View.class.getMethod("setRenderEffect", cls).invoke(view, new Object[]{null});
        return null;
    }

    /**
     * A RuntimeShader is compiled from AGSL only when none is passed in; each call rebinds content
     * and all seven uniforms. Returns null below Android 13 or without content, and profile must
     * be non-null.
     */
    static Object prepareRuntimeShader(Object shader,
                                       android.graphics.Shader content,
                                       int width,
                                       int height,
                                       CookGlassProfile profile,
                                       float time,
                                       float activity) throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || content == null) return null;
        Class<?> cls = Class.forName("android.graphics.RuntimeShader");
        if (shader == null || !cls.isInstance(shader)) {
            shader = cls.getConstructor(String.class).newInstance(AGSL);
        }
        // These names must match the uniform declarations in AGSL, or the reflective call throws.
        cls.getMethod("setInputShader", String.class, android.graphics.Shader.class)
                .invoke(shader, "content", content);
        setUniform(cls, shader, "resolution", new float[]{width, height});
        setUniform(cls, shader, "opacity", new float[]{profile.opacity});
        setUniform(cls, shader, "refraction", new float[]{profile.refraction});
        setUniform(cls, shader, "chroma", new float[]{profile.chromaticAberration});
        setUniform(cls, shader, "highlight", new float[]{profile.highlight});
        setUniform(cls, shader, "time", new float[]{time});
        setUniform(cls, shader, "activity", new float[]{activity});
        return shader;
    }

    private static void setUniform(Class<?> cls, Object shader, String name, float[] values) throws Exception {
        cls.getMethod("setFloatUniform", String.class, float[].class).invoke(shader, name, values);
    }

    /**
     * Ids are looked up by name in the context's package at run time; the first id present in the
     * layout wins, in array order.
     */
    private static View findTarget(View root, String[] ids) {
        Context context = root.getContext();
        for (String id : ids) {
            int res = context.getResources().getIdentifier(id, "id", context.getPackageName());
            // getIdentifier returns 0 when the name is not defined, so that name is skipped.
            if (res == 0) continue;
            View found = root.findViewById(res);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Depth-first search that also tests the starting view itself.
     */
    private static View findTagged(View view, Object tag) {
        if (tag.equals(view.getTag())) return view;
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = findTagged(group.getChildAt(i), tag);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Returns the first descendant container with a direct ImageView child, searching depth-first,
     * or the group itself when none exists.
     */
    private static View firstContainerWithBackdrop(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (!(child instanceof ViewGroup)) continue;
            ViewGroup candidate = (ViewGroup) child;
            for (int j = 0; j < candidate.getChildCount(); j++) {
                if (candidate.getChildAt(j) instanceof ImageView) return candidate;
            }
            View nested = firstContainerWithBackdrop(candidate);
            // The recursion returns its own argument when it finds nothing, so a different result
            // means a match deeper down.
            if (nested != candidate) return nested;
        }
        return group;
    }

    /**
     * Only the music and weather roles have backdrops; other roles get an empty list, so
     * findTarget returns null.
     */
    private static String[] backdropIdsForRole(int role) {
        if (role == 2) {
            return new String[]{"imgMusicBackThumb"};
        }
        if (role == 3) {
            return new String[]{
                    "bigWeatherLottie",
                    "imgWeatherBackground",
                    "weatherBackImage",
                    "weatherBgImage"
            };
        }
        return new String[0];
    }

    private static String resourceEntryName(Context context, int layoutRes) {
        try {
            return context.getResources().getResourceEntryName(layoutRes);
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Checks run in order and the first keyword wins, so a name containing both notification and
     * music maps to 1. Role 0 groups the smaller status islands and -1 means no glass.
     */
    private static int roleForLayout(String name) {
        if (name == null) return -1;
        if (name.contains("notification")) return 1;
        if (name.contains("music")) return 2;
        if (name.contains("weather")) return 3;
        if (name.contains("charging")) return 4;
        if (name.contains("bluetooth") || name.contains("recording") || name.contains("timer")
                || name.contains("stopwatch") || name.contains("alarm") || name.contains("call")
                || name.contains("volume") || name.contains("flash") || name.contains("download")) {
            return 0;
        }
        return -1;
    }

    private static String[] targetIdsForRole(int role) {
        if (role == 1) {
            return new String[]{
                    "notifSingleSizeLayout",
                    "notifSizeLayout",
                    "notifBigSizeLayout",
                    "layoutNotif",
                    "layoutSingleNotif"
            };
        }
        if (role == 2) return new String[]{"bgMusicNotch", "layoutMusic"};
        if (role == 3) return new String[]{"bgWeatherLayout", "visibleWeatherLayout", "layoutWeather"};
        if (role == 4) return new String[]{"bgChargingNotch", "layoutCharging"};
        // Role 0 and any role not listed above fall through to these status-island ids.
        return new String[]{
                "bgBluetoothNotch", "bgVoiceRecord", "bgTimerNotch",
                "bgStopWatchNotch", "bgAlarmNotch", "bgScreenRecording",
                "bgIncomingSystemCallNotch", "bgIncomingOtherCallLayout",
                "bgOngoingSystemCallLayout", "bgOngoingOtherCallLayout",
                "bgSilentLayout", "bgFlashLight", "bgDownloadUploadNotch"
        };
    }

    /**
     * Holds the window manager and view weakly but keeps the params object strongly, so refresh
     * mutates the same params the window was added with.
     */
    private static final class OverlayBinding {
        private final WeakReference<WindowManager> manager;
        private final WeakReference<View> view;
        private final WindowManager.LayoutParams params;

        OverlayBinding(WindowManager manager,
                       View view,
                       WindowManager.LayoutParams params) {
            this.manager = new WeakReference<>(manager);
            this.view = new WeakReference<>(view);
            this.params = params;
        }

        /**
         * Returns false only when the manager or view has been collected. Params are still updated
         * for a detached view, but the window is not relaid out until it is attached.
         */
        boolean refresh() {
            WindowManager wm = manager.get();
            View target = view.get();
            if (wm == null || target == null) return false;
            CookGlassBackdropController.prepareOverlayParams(
                    target.getContext(),
                    target,
                    params,
                    resolveProfile(target.getContext(), 0)
            );
            if (!target.isAttachedToWindow()) return true;
            try {
                wm.updateViewLayout(target, params);
            } catch (Throwable t) {
                Log.w(TAG, "overlay blur refresh skipped", t);
            }
            return true;
        }
    }
}
