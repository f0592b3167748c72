/*
 * Hosts the assistant's island overlay: a full-size FrameLayout stacking a MorphView pill under a
 * LiquidSurfaceView placed in a padded frame, plus a separate blurred dialog window driven by
 * BlurPanelAnimator whenever the liquid renderer is off. The constructor works out all geometry
 * once in screen pixels, from the shell bounds, an optional start rect and an optional display
 * cutout that the island is grown to enclose. start(), collapse() and stop() cancel the frame
 * scheduler, bump generation and remove every pending step before acting, while reopen() removes
 * only the exit-related steps. The lifecycle then proceeds through step tasks posted on this view
 * or on the pill, each step checking exiting and compactMode before it acts. stop() tears down the
 * GL surface and the frost dialog.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SiriIslandView extends FrameLayout implements FeedbackView {
    /**
     * Sizes in dp for computeIslandRect. At progress 0 the shape is SHAPE_START_WIDTH_DP wide,
     * capped at TARGET_MAX_SCREEN_FRACTION of the screen, and BASE_HEIGHT_DP tall. At progress 1
     * both sides reach TARGET_WIDTH_DP, since the height loses 22dp per unit of progress (116 - 22
     * = 94).
     */
    private static final float SHAPE_START_WIDTH_DP = 153.0f;
    private static final float TARGET_WIDTH_DP = 94.0f;
    private static final float BASE_HEIGHT_DP = 116.0f;
    private static final float MIN_COVER_TOP_DP = 3.0f;
    private static final float TARGET_MAX_SCREEN_FRACTION = 0.640f;
    /**
     * Upper bound on the width the cutout-fitting loop may grow the island to, as a fraction of
     * screen width; e.g. 864px on a 1080px screen.
     */
    private static final float MAX_SCREEN_FRACTION = 0.800f;
    /**
     * Serves two purposes: it is the progress threshold above which the constructor fits against
     * the full-size rect, and it is the factor 0.5 for halves and centers in the fitting math.
     */
    private static final float ON_SCREEN_SETTLE_FRACTION = 0.500f;
    /**
     * Exponent p of the superellipse |dx/a|^p + |dy/b|^p <= 1 that tests whether a cutout point
     * lies inside the island; any p above 1 keeps the shape convex.
     */
    private static final float SUPERELLIPSE_POWER = 2.300f;
    /**
     * Length of the visible collapse; reopen() repeats 260 as literals when it judges how far a
     * collapse has run.
     */
    private static final long COLLAPSE_VISUAL_MS = 260L;
    /**
     * ENTRY_MORPH_MS is the length of the pill's entry and exit morph. frameStep() posts the
     * first-frame task ENTRY_MORPH_RENDER_DELAY_MS before that morph ends, and entryPrepMillis
     * adds the two together.
     */
    private static final long ENTRY_MORPH_MS = 240L;
    private static final long ENTRY_MORPH_RENDER_DELAY_MS = 40L;

    /**
     * Display metrics captured once at construction; hasDisplayChanged() compares the live metrics
     * against screenWidth, screenHeight and screenDensityDpi.
     */
    public final float density;
    public final int width;
    public final int screenWidth;
    public final int screenHeight;
    public final int screenDensityDpi;
    /**
     * When true, no frost window is built and frostWindow is null.
     */
    public final boolean liquidEnabled;
    /**
     * Taken from the constructor's useLiquidGl flag. When false, start() and reopen() begin
     * amplitude capture and setTarget() does nothing.
     */
    public boolean islandEnabled;
    public final boolean longIsland;
    /**
     * Top at which the full-size island is anchored: 3dp for the long island, otherwise the larger
     * of 3dp and the shell's top.
     */
    public final float minCoverHeight;
    public final LiquidSurfaceView glView;
    public final IslandMorpher morpher;
    public final MorphView islandView;
    public final BlurPanelAnimator frostWindow;
    public final AmplitudeMeter config;
    /**
     * True when the cutout-fitting loop found a size that encloses the cutout. Such an island
     * ignores setTarget() and starts its renderer with coverGate 1.
     */
    public final boolean morphed;
    public final float progressOffset;
    public boolean morphStarted;

    /**
     * Null unless a fit was found. In that case it is the cutout widened by 12dp on each side and
     * downward, reaching up to the screen top.
     */
    public final RectF coverBounds;
    /**
     * Holds the fitted island rect when a fit was found, and stays empty otherwise.
     */
    public final RectF cutoutRect = new RectF();
    /**
     * A centered 94dp square at the island's initial top, set in the constructor.
     */
    public final RectF targetBounds = new RectF();
    public final RectF entryRect = new RectF();
    public final RectF returnRect = new RectF();
    /**
     * The island's current rect in screen pixels. setTarget() replaces it, and the frost window
     * animates to and from it.
     */
    public final RectF islandRect = new RectF();
    public final Rect hitBounds = new Rect();

    /**
     * Chooses between the pill-only paths and the liquid/frost paths in collapse(), reopen(),
     * restoreStep() and settleStep(); start() and idleStep() clear it.
     */
    public boolean compactMode;
    public final boolean restoreMorph;
    public final boolean directIsland;
    public final boolean entryMorph;
    public final long entryPrepMillis;
    /**
     * Set by collapse() and cleared by start() and reopen(). Entry steps return early while it is
     * set; collapseFinishStep() and hideStep() return early while it is clear.
     */
    public boolean exiting;
    public boolean firstFrameReady;
    /**
     * Makes isHolding() true for the normal island; start(), reopen() and idleStep() clear it.
     */
    public boolean holdOpen;
    public long collapseStartMillis;
    public long frameStartMillis;
    public int frameCount;

    /**
     * Incremented by start(), collapse() and stop() together with glView.bumpGeneration(),
     * skipping 0 on wraparound.
     */
    public int generation;
    public int retryCount;

    public final FrameScheduler frameScheduler = new FrameScheduler(new Handler(Looper.getMainLooper()));
    /**
     * Screen-pixel origin of the GL child. Subtracting these values from a screen rect gives the
     * frame-local rect the renderer uses.
     */
    public final int frameLeft;
    public final int frameTop;

    public final DeferredTask4 firstFrameTask;
    public final SiriViewTask compactTask;
    public final SiriViewTask restoreTask;
    public final SiriViewTask handoffTask;
    public final SiriViewTask collapseFinishTask;
    public final SiriViewTask hideTask;
    public final SiriViewTask settleTask;
    public final SiriViewTask idleTask;
    public final SiriViewTask frameTask;
    public final TaskRunnable2 relayoutTask =
            new TaskRunnable2(this, 0);
    /**
     * 1.14 when the keyboard moved, otherwise 1. setTarget() multiplies it by the window scale and
     * caps the result at 1.2, as the constructor does.
     */
    public final float expandScale;

    /**
     * Computes every rect in screen pixels up front, in this order: island rect, cutout fit, entry
     * and return rects, GL frame and touch bounds. It then builds the frost window if needed,
     * followed by the pill, the GL view and the step tasks.
     */
    public SiriIslandView(
            AccessibilityService service,
            boolean useLiquidGl,
            RectF startBounds,
            RectF shellBounds,
            boolean keyboardMoved,
            float initialProgress,
            boolean longIsland,
            RectF cutoutBounds,
            SessionOptions sessionOptions) {
        super(service);
        this.islandEnabled = useLiquidGl;
        this.longIsland = longIsland;
        float density = service.getResources().getDisplayMetrics().density;
        int width = service.getResources().getDisplayMetrics().widthPixels;
        int height = service.getResources().getDisplayMetrics().heightPixels;
        this.screenWidth = width;
        this.screenHeight = height;
        this.screenDensityDpi = service.getResources().getDisplayMetrics().densityDpi;
        // keyboardMoved enlarges the island by 14%. Multiplied with the window scale, the product
        // is capped at 1.2; e.g. 1.1 × 1.14 = 1.254 becomes 1.2.
        float keyboardScale = keyboardMoved ? 1.14f : 1.0f;
        float heightScale =
                Math.min(1.2f, PreferenceUtils.getWindowScale(service) * keyboardScale);
        float minCoverHeight = longIsland ? MIN_COVER_TOP_DP * density
                : Math.max(MIN_COVER_TOP_DP * density, shellBounds.top);
        float expandYOffsetPx = SiriSettings.getSiriYOffsetDp(service) * density;
        // Island rect at the caller's initial progress; the cutout fit below may replace it.
        RectF currentRect = computeIslandRect(
                density,
                width,
                minCoverHeight,
                initialProgress,
                heightScale,
                SiriSettings.getSiriYOffsetDp(service));
        float islandHeight = currentRect.height();
        float islandWidth = currentRect.width();
        float islandLeft = currentRect.left;
        float islandTop = currentRect.top;
        this.density = density;
        this.width = width;
        this.minCoverHeight = minCoverHeight;
        this.expandScale = keyboardMoved ? 1.14f : 1.0f;
        // targetCompactTop shifts the shell into compactRect. It is 0 for the long island,
        // otherwise the larger of the negated positive shell top and the y offset in pixels. E.g.
        // with shell top 40px and an offset of -20dp at density 2.75 (-55px), it is max(-40, -55)
        // = -40.
        float targetCompactTop;
        float dp;
        if (longIsland) {
            targetCompactTop = 0.0f;
            dp = density;
        } else {
            dp = density;
            targetCompactTop = Math.max(-Math.max(0.0f, shellBounds.top), expandYOffsetPx);
        }
        Log.d("CookSiriAI", "siri target scale=" + heightScale + " expandedCoverNeeded=" + keyboardMoved);
        // A 94dp side length: targetBounds becomes a square of this size, centered horizontally at
        // islandTop.
        float targetCompactHeight = dp * TARGET_WIDTH_DP;
        targetBounds.set(
                (this.width - targetCompactHeight) / 2.0f,
                islandTop,
                (this.width + targetCompactHeight) / 2.0f,
                islandTop + targetCompactHeight);
        RectF scaledLiveRect;
        // Past half progress, the fit starts from the full-size (progress 0) rect, so the island
        // grows from its largest shape; below half progress it grows from the current rect.
        if (initialProgress >= ON_SCREEN_SETTLE_FRACTION) {
            scaledLiveRect = computeIslandRect(
                    dp,
                    this.width,
                    minCoverHeight,
                    0.0f,
                    heightScale,
                    SiriSettings.getSiriYOffsetDp(service));
        } else {
            scaledLiveRect = new RectF(islandLeft, islandTop, islandLeft + islandWidth, islandTop + islandHeight);
        }
        // Grow the island in 1% steps until its superellipse encloses the padded cutout capsule.
        RectF bestCoverRect = null;
        if (cutoutBounds != null) {
            // The cutout is padded by 6dp on every side before testing. Growth stops once the
            // island would exceed 80% of the screen width.
            float fitPadPx = 6.0f * dp;
            float maxFittedWidth = MAX_SCREEN_FRACTION * this.width;
            if (!scaledLiveRect.isEmpty() && !cutoutBounds.isEmpty()) {
                RectF paddedCutout = new RectF(cutoutBounds);
                paddedCutout.inset(-fitPadPx, -fitPadPx);
                // The cap radius is half the padded cutout's shorter side, so both ends of the
                // capsule are semicircles; the two center X values mark each cap's center.
                float paddedRadius = Math.min(paddedCutout.width(), paddedCutout.height()) * ON_SCREEN_SETTLE_FRACTION;
                float leftCenterX = paddedCutout.left + paddedRadius;
                float rightCenterX = paddedCutout.right - paddedRadius;
                float centerY = paddedCutout.centerY();
                // Takes 25 angles from 90° to 270° in equal steps. Each angle gives one point on
                // the left cap and its mirror on the right cap, 50 points in all, tracing the cap
                // arcs from bottom through the outer side to top.
                int capsulePointCount = 25;
                float[][] capsulePoints = new float[capsulePointCount * 2][];
                for (int i = 0; i < capsulePointCount; i++) {
                    double degrees = ((double) i / (capsulePointCount - 1) + 0.5) * Math.PI;
                    float dx = (float) Math.cos(degrees) * paddedRadius;
                    float dy = (float) Math.sin(degrees) * paddedRadius;
                    capsulePoints[i] = new float[]{leftCenterX + dx, centerY + dy};
                    capsulePoints[i + capsulePointCount] = new float[]{rightCenterX - dx, centerY + dy};
                }
                float cutoutCenterX = scaledLiveRect.centerX();
                // Scales from 1.00 to 2.50 in 0.01 steps, keeping the top edge and horizontal
                // center fixed, so the island grows downward and to both sides. Because the
                // superellipse is convex, the straight capsule edges between the sampled cap ends
                // are enclosed whenever those ends are. E.g. a 420×319px rect at scale 1.10 is
                // tested as 462×350.9px, with half-axes 231 and 175.45.
                for (int scaleSteps = 0; scaleSteps <= 150; scaleSteps++) {
                    float scale = 1.0f + scaleSteps * 0.01f;
                    float scaledWidth = scaledLiveRect.width() * scale;
                    float scaledHeight = scaledLiveRect.height() * scale;
                    if (scaledWidth > maxFittedWidth) {
                        break;
                    }
                    float x = cutoutCenterX;
                    float y = scaledLiveRect.top + scaledHeight * ON_SCREEN_SETTLE_FRACTION;
                    float halfWidth = scaledWidth * ON_SCREEN_SETTLE_FRACTION;
                    float halfHeight = scaledHeight * ON_SCREEN_SETTLE_FRACTION;
                    boolean insideAllCaps = true;
                    for (float[] capsulePoint : capsulePoints) {
                        // Distances from the center normalised by the half-axes; a sum of their
                        // 2.3th powers above 1 puts the point outside the island.
                        float dx = Math.abs(capsulePoint[0] - x) / halfWidth;
                        float dy = Math.abs(capsulePoint[1] - y) / halfHeight;
                        double inside = Math.pow(dx, SUPERELLIPSE_POWER) + Math.pow(dy, SUPERELLIPSE_POWER);
                        if (inside > 1.0d) {
                            insideAllCaps = false;
                            break;
                        }
                    }
                    // The first and smallest passing scale wins. If none passes before the width
                    // cap or step 150, bestCoverRect stays null and the unfitted rect is kept.
                    if (insideAllCaps) {
                        bestCoverRect = new RectF(cutoutCenterX - halfWidth, scaledLiveRect.top, cutoutCenterX + halfWidth, scaledLiveRect.top + scaledHeight);
                        break;
                    }
                }
            }
        }
        if (bestCoverRect != null) {
            islandLeft = bestCoverRect.left;
            islandTop = bestCoverRect.top;
            islandWidth = bestCoverRect.width();
            islandHeight = bestCoverRect.height();
        }
        // A fit puts the island in morphed mode: morphStarted starts true, and the renderer gets a
        // progress offset of 0 instead of the initial progress.
        this.morphed = bestCoverRect != null;
        this.progressOffset = this.morphed ? 0 : initialProgress;
        this.morphStarted = this.morphed;
        if (bestCoverRect != null) {
            cutoutRect.set(bestCoverRect);
        }
        this.coverBounds = bestCoverRect == null ? null : new RectF(
                cutoutBounds.left - dp * 12.0f,
                0,
                cutoutBounds.right + dp * 12.0f,
                cutoutBounds.bottom + dp * 12.0f);
        // compactRect is the shell shifted by targetCompactTop, while targetRect, the return rect,
        // is the shell exactly as given.
        RectF compactRect = new RectF(shellBounds);
        compactRect.offset(0.0f, targetCompactTop);
        RectF targetRect = new RectF(shellBounds);
        // A missing or empty start rect falls back to the shell. A start rect whose width and
        // height are both within 14dp of the shell's is snapped onto the shell, position included,
        // which makes needsRestoreMorph false. E.g. a start rect 10dp narrower and 30px lower is
        // still snapped.
        RectF sourceBounds = startBounds != null && !startBounds.isEmpty() ? new RectF(startBounds)
                : new RectF(shellBounds);
        float visibleBoundsToleranceDp = 14.0f;
        if (Math.abs(sourceBounds.width() - shellBounds.width()) <= dp * visibleBoundsToleranceDp
                && Math.abs(sourceBounds.height() - shellBounds.height()) <= dp * visibleBoundsToleranceDp) {
            sourceBounds.set(shellBounds);
        }
        // Any edge more than 1px away from the return rect requires the restore morph. That
        // lengthens restoreStep()'s fade and transitionDuration().
        boolean needsRestoreMorph = Math.abs(sourceBounds.left - targetRect.left) > 1.0f
                || Math.abs(sourceBounds.top - targetRect.top) > 1.0f
                || Math.abs(sourceBounds.right - targetRect.right) > 1.0f
                || Math.abs(sourceBounds.bottom - targetRect.bottom) > 1.0f;
        this.restoreMorph = needsRestoreMorph;
        Log.d("CookSiriAI", "source restore morph " + (needsRestoreMorph ? "required" : "skipped")
                + " source=" + sourceBounds + " return=" + targetRect
                + " tolerance=1px");
        // For the normal island the entry target equals the start, so entryMorph is false. Only
        // the long island can get an entry morph, and since its compactRect equals the shell,
        // entryMorph then matches needsRestoreMorph.
        this.directIsland = !longIsland;
        RectF visibleStartBounds = new RectF(sourceBounds);
        RectF visibleTargetBounds = !longIsland ? new RectF(visibleStartBounds) : new RectF(compactRect);
        this.entryMorph = Math.abs(visibleStartBounds.left - visibleTargetBounds.left) > 1.0f
                || Math.abs(visibleStartBounds.top - visibleTargetBounds.top) > 1.0f
                || Math.abs(visibleStartBounds.right - visibleTargetBounds.right) > 1.0f
                || Math.abs(visibleStartBounds.bottom - visibleTargetBounds.bottom) > 1.0f;
        // E.g. 240 + 40 = 280ms with an entry morph, and 40ms without one.
        this.entryPrepMillis = (this.entryMorph ? ENTRY_MORPH_MS : 0L)
                + ENTRY_MORPH_RENDER_DELAY_MS;
        Log.d("CookSiriAI", "morph geometry shell=" + sourceBounds
                + " visibleSource=" + visibleStartBounds
                + " compact=" + compactRect
                + " entryStart=" + visibleTargetBounds
                + " directIsland=" + directIsland
                + " entryPreparation=" + entryPrepMillis + "ms");
        entryRect.set(visibleTargetBounds);
        returnRect.set(targetRect);
        islandRect.set(islandLeft, islandTop, islandLeft + islandWidth, islandTop + islandHeight);
        // With the liquid renderer, the GL bounds also take in the full-size rect at the 1.2 scale
        // cap, shifted 12dp up and 12dp down, so the surface has room for those shapes.
        RectF glBounds = new RectF(islandRect);
        if (useLiquidGl) {
            glBounds.union(computeIslandRect(
                    dp,
                    this.width,
                    minCoverHeight,
                    0.0f,
                    1.2f,
                    -12.0f));
            glBounds.union(computeIslandRect(
                    dp,
                    this.width,
                    minCoverHeight,
                    0.0f,
                    1.2f,
                    12.0f));
        }
        // Padding around the GL bounds is at least 28dp horizontally and 52dp vertically. It grows
        // when the scaled half-width or half-height plus 4dp is larger.
        float resolvedShapeRadius = glBounds.width() * 0.5f * 0.52088785f;
        int horizontalPad = Math.max(Math.round(28.0f * dp), (int) Math.ceil(resolvedShapeRadius + (4.0f * dp)));
        float maxResolvedRadius = glBounds.height() * 0.5f * 0.8893441f;
        int verticalPad = Math.max(Math.round(dp * 52.0f), (int) Math.ceil(maxResolvedRadius + (4.0f * dp)));
        // The GL frame is the union of the GL bounds, the entry rect and the return rect, padded
        // and then clamped to the screen. The bottom gets the vertical pad; the left, top and
        // right get the horizontal one.
        int frameLeftPx = Math.max(0, (int) Math.floor(Math.min(glBounds.left, Math.min(visibleTargetBounds.left, targetRect.left))) - horizontalPad);
        int frameTopPx = Math.max(0, (int) Math.floor(Math.min(glBounds.top, Math.min(visibleTargetBounds.top, targetRect.top))) - horizontalPad);
        int frameRightPx = Math.min(this.width, (int) Math.ceil(Math.max(glBounds.right, Math.max(visibleTargetBounds.right, targetRect.right))) + horizontalPad);
        int frameBottomPx = Math.min(height, (int) Math.ceil(Math.max(glBounds.bottom, Math.max(visibleTargetBounds.bottom, targetRect.bottom))) + verticalPad);
        // Entry, return and island rects are translated into frame-local coordinates for the GL
        // view, which is laid out at frameLeftPx, frameTopPx.
        RectF localEntry = new RectF();
        localEntry.set(visibleTargetBounds.left - frameLeftPx, visibleTargetBounds.top - frameTopPx, visibleTargetBounds.right - frameLeftPx, visibleTargetBounds.bottom - frameTopPx);
        RectF localReturn = new RectF();
        localReturn.set(targetRect.left - frameLeftPx, targetRect.top - frameTopPx, targetRect.right - frameLeftPx, targetRect.bottom - frameTopPx);
        RectF localTarget = new RectF(islandRect.left - frameLeftPx, islandRect.top - frameTopPx, islandRect.right - frameLeftPx, islandRect.bottom - frameTopPx);
        Log.d("CookSiriAI", "dynamic GL frame=" + new Rect(frameLeftPx, frameTopPx, frameRightPx, frameBottomPx) + " localEntry=" + localEntry + " localTarget=" + localTarget);
        // The container draws nothing itself, does not clip its children and stays out of the
        // accessibility tree.
        setClipChildren(false);
        setClipToPadding(false);
        setBackgroundColor(0);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        boolean liquidEnabled;
        // A fitted island uses the liquid renderer on API 33 (TIRAMISU) and up regardless of
        // settings. Otherwise the setting must be on and the capability must be active and not
        // restricted; the capability is recorded as observed before it is checked.
        if (morphed) {
            liquidEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        } else if (!CookUtils.isLiquidGlassEnabled(service)) {
            liquidEnabled = false;
        } else {
            CookUtils.recordCapabilityObservation(service, "render.liquid_agsl");
            liquidEnabled = !CookLauncherUtils.isRestricted(service)
                    && CookUtils.isCapabilityActive(service, "render.liquid_agsl");
        }
        this.liquidEnabled = liquidEnabled;
        this.frameLeft = frameLeftPx;
        this.frameTop = frameTopPx;
        // Touch bounds: each island edge is pushed out from the frame center by 3% horizontally
        // and 0.8% vertically, and the outer of the original and pushed edge is kept. A 76dp
        // outset is then added, plus 0.75dp vertically. E.g. islandLeft 329.6 with center 540 at
        // density 2.75 gives (329.6 - 540) × 1.03 + 540 ≈ 323.3; minus 209 that floors to 114.
        float touchCenterX = (frameLeft + frameRightPx) * 0.5f;
        float touchCenterY = (frameTop + frameBottomPx) * 0.5f;
        float touchOutsetPx = 76.0f * dp;
        float touchTopBiasPx = 0.75f * dp;
        hitBounds.set(
                (int) Math.floor(Math.min(
                        islandLeft,
                        (islandLeft - touchCenterX) * 1.030f + touchCenterX) - touchOutsetPx),
                (int) Math.floor(Math.min(
                        islandTop,
                        (islandTop - touchCenterY) * 1.008f + touchCenterY) - touchTopBiasPx - touchOutsetPx),
                (int) Math.ceil(Math.max(
                        islandLeft + islandWidth,
                        (islandLeft + islandWidth - touchCenterX) * 1.030f + touchCenterX) + touchOutsetPx),
                (int) Math.ceil(Math.max(
                        islandTop + islandHeight,
                        (islandTop + islandHeight - touchCenterY) * 1.008f + touchCenterY) + touchTopBiasPx + touchOutsetPx));
        // The blurred dialog window exists only when the liquid renderer is off, and it is built
        // only when the animator has no dialog yet.
        this.frostWindow = liquidEnabled ? null : new BlurPanelAnimator(service);
        if (frostWindow != null) {
            Context context = frostWindow.service;
            if (frostWindow.dialog == null) {
                Dialog dialog = null;
                try {
                    // Uses the named dialog style when the package defines it. Otherwise
                    // getIdentifier returns 0 and a default dialog is built.
                    int identifier = context.getResources()
                            .getIdentifier("CookAndroid14IslandBlurDialog", "style", context.getPackageName());
                    if (identifier == 0) {
                        dialog = new Dialog(context);
                    } else {
                        dialog = new Dialog(context, identifier);
                    }
                    // The dialog has no title, cannot be cancelled and holds an empty full-size
                    // view hidden from accessibility, so the window shows only its blurred
                    // background.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    View contentView = new View(context);
                    contentView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    dialog.setContentView(contentView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    Window window = dialog.getWindow();
                    if (window != null) {
                        // TYPE_ACCESSIBILITY_OVERLAY
                        window.setType(2032);
                        // A transparent, square-cornered background that BlurPanelAnimator keeps a
                        // reference to.
                        GradientDrawable drawable = new GradientDrawable();
                        frostWindow.background = drawable;
                        drawable.setShape(GradientDrawable.RECTANGLE);
                        frostWindow.background.setColor(0);
                        frostWindow.background.setCornerRadius(0.0f);
                        window.setBackgroundDrawable(frostWindow.background);
                        // Park the window off-screen until the first real bounds arrive.
                        frostWindow.applyWindowLayout(window, -10000, -10000, 1, 1);
                        // The off-screen layout is applied again after show() and after the decor
                        // padding is cleared, so the shown window stays parked at 1×1.
                        dialog.show();
                        window.getDecorView().setPadding(0, 0, 0, 0);
                        frostWindow.applyWindowLayout(window, -10000, -10000, 1, 1);
                        // The blur radius in pixels is DeviceInfo2.getSize(context) scaled by the
                        // animator's density. The dialog and window are stored only after every
                        // step has succeeded.
                        int blurRadius = Math.round(DeviceInfo2.getSize(context) * frostWindow.density);
                        BlurPanelAnimator.applyBackgroundBlur(window, blurRadius);
                        frostWindow.dialog = dialog;
                        frostWindow.window = window;
                        Log.d("CookSiriFrost", "local transparent frosted window attached, blur=" + blurRadius + "px");
                    }
                } catch (Throwable e) {
                    // On any failure, the partly built dialog is dismissed and the animator's
                    // fields are cleared, leaving a frost animator without a window. start() and
                    // hideStep() check frost.window for null before laying it out.
                    Log.w("CookSiriFrost", "unable to attach local frosted window", e);
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Throwable ignored) {
                        }
                    }
                    frostWindow.dialog = null;
                    frostWindow.window = null;
                    frostWindow.background = null;
                }
            }
        }
        // The pill is added first, so the GL view added after it draws on top. The pill gets the
        // start, entry-target and return rects in screen coordinates; the GL view gets the
        // frame-local ones.
        islandView = new MorphView(service, visibleStartBounds, visibleTargetBounds, targetRect);
        addView(islandView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The meter's hammingAlpha follows the glass intensity clamped to 0.15–1.5; setTarget()
        // keeps it updated the same way.
        config = new AmplitudeMeter(service);
        config.hammingAlpha =
                Math.max(0.15f, Math.min(1.5f, SiriSettings.buildGlassParams(service).intensity));
        glView = new LiquidSurfaceView(service, localEntry, localReturn, localTarget, config, progressOffset);
        // A fitted island starts with the renderer's coverGate fully on.
        if (morphed) {
            glView.renderer.coverGate = Math.max(0.0f, Math.min(1.0f, 1.0f));
        }
        // The morpher receives the frame origin and the frost animator along with the GL view.
        this.morpher = new IslandMorpher(service, glView);
        morpher.frostPanel = frostWindow;
        morpher.frameOffsetX = (float) frameLeftPx;
        morpher.frameOffsetY = (float) frameTopPx;
        // The GL view is sized to the clamped frame, at least 1×1, and placed by margins at the
        // frame's top-left corner.
        LayoutParams glParams = new LayoutParams(Math.max(1, frameRightPx - frameLeft), Math.max(1, frameBottomPx - frameTop));
        glParams.gravity = Gravity.START | Gravity.TOP;
        glParams.leftMargin = frameLeft;
        glParams.topMargin = frameTop;
        addView(glView, glParams);
        // Task ids 0–7 select what each SiriViewTask runs. Every path that resets the view removes
        // all of them.
        firstFrameTask = new DeferredTask4(this, useLiquidGl, sessionOptions);
        compactTask = new SiriViewTask(this, 0);
        restoreTask = new SiriViewTask(this, 1);
        handoffTask = new SiriViewTask(this, 2);
        collapseFinishTask = new SiriViewTask(this, 3);
        hideTask = new SiriViewTask(this, 4);
        settleTask = new SiriViewTask(this, 5);
        idleTask = new SiriViewTask(this, 6);
        frameTask = new SiriViewTask(this, 7);
    }

    /**
     * Returns the island rect for a given progress, in pixels. Height goes from 116dp at progress
     * 0 to 94dp at 1, and width from min(64% of screen, 153dp) to 94dp; both are then multiplied
     * by scale. The rect is centered horizontally. Its top sits at minCoverHeight plus yOffset (in
     * dp), less half the height added by scaling, and never above 0. E.g. at density 2.75, width
     * 1080, progress 0 and scale 1 it is 420.75×319px with left 329.625; at scale 1.2 the height
     * becomes 382.8 and the top moves up 31.9px.
     */
    public static RectF computeIslandRect(
            float density,
            int screenWidth,
            float minCoverHeight,
            float progress,
            float scale,
            float yOffset) {
        float baseHeight = (-22.0f * progress + BASE_HEIGHT_DP) * density;
        float baseWidth = Math.min(
                screenWidth * TARGET_MAX_SCREEN_FRACTION,
                SHAPE_START_WIDTH_DP * density);
        float height = baseHeight * scale;
        float width = ((TARGET_WIDTH_DP * density - baseWidth) * progress + baseWidth) * scale;
        float targetLeft = (screenWidth - width) / 2.0f;
        float targetTop = density * yOffset + (minCoverHeight - (height - baseHeight) / 2.0f);
        targetTop = Math.max(0.0f, targetTop);
        return new RectF(targetLeft, targetTop, width + targetLeft, height + targetTop);
    }

    @Override
    public final void start() {
        frameScheduler.cancelAll();
        generation++;
        // After int overflow the counter would be 0, so it is advanced once more; a bumped
        // generation is therefore never 0.
        if (generation == 0) {
            generation++;
        }
        retryCount = 0;
        glView.bumpGeneration();
        if (!islandEnabled) {
            config.startCapture();
        }
        compactMode = false;
        exiting = false;
        firstFrameReady = false;
        holdOpen = false;
        collapseStartMillis = 0L;
        frameStartMillis = 0L;
        frameCount = 0;
        removeCallbacks(firstFrameTask);
        islandView.removeCallbacks(frameTask);
        removeCallbacks(compactTask);
        removeCallbacks(restoreTask);
        removeCallbacks(handoffTask);
        removeCallbacks(collapseFinishTask);
        removeCallbacks(hideTask);
        removeCallbacks(settleTask);
        removeCallbacks(idleTask);
        glView.setVisibility(VISIBLE);
        glView.setAlpha(0.0f);
        // The frost window is kept but parked off screen with no bounds until new bounds are
        // applied.
        BlurPanelAnimator frost = frostWindow;
        if (frost != null) {
            frost.cancelFrame();
            frost.duration = 0L;
            frost.hasBounds = false;
            Window window = frost.window;
            if (window != null) {
                frost.applyWindowLayout(window, -10000, -10000, 1, 1);
            }
        }
        Log.d("CookSiriAI", "compact preparation start duration=" + entryPrepMillis + "ms");
        if (directIsland) {
            islandView.animate().cancel();
            islandView.setAlpha(1.0f);
            islandView.setVisibility(VISIBLE);
            islandView.state = 1;
            islandView.invalidate();
            postOnAnimation(firstFrameTask);
            Log.d("CookSiriAI",
                    "direct long-island bridged until liquid first frame");
            return;
        }
        islandView.animate().cancel();
        islandView.setAlpha(1.0f);
        islandView.setVisibility(VISIBLE);
        islandView.state = 1;
        islandView.invalidate();
        islandView.postOnAnimation(frameTask);
    }

    @Override
    public final void collapse() {
        frameScheduler.cancelAll();
        generation++;
        if (generation == 0) {
            generation++;
        }
        retryCount = 0;
        glView.bumpGeneration();
        exiting = true;
        morpher.cancelMorph();
        // Recorded so that reopen() can tell how far the collapse got.
        collapseStartMillis = SystemClock.uptimeMillis();
        config.stop();
        removeCallbacks(firstFrameTask);
        islandView.removeCallbacks(frameTask);
        removeCallbacks(compactTask);
        removeCallbacks(restoreTask);
        removeCallbacks(handoffTask);
        removeCallbacks(collapseFinishTask);
        removeCallbacks(hideTask);
        removeCallbacks(settleTask);
        removeCallbacks(idleTask);
        // IslandSuppressor is called with its camera variant for the long island and its default
        // one otherwise.
        if (!compactMode) {
            if (longIsland) {
                IslandSuppressor.suppressForCamera(getContext());
            } else {
                IslandSuppressor.suppressDefault(getContext());
            }
            if (entryMorph) {
                islandView.animate().cancel();
                islandView.setAlpha(1.0f);
                islandView.setVisibility(VISIBLE);
                islandView.startTime = SystemClock.uptimeMillis();
                islandView.state = 2;
                islandView.invalidate();
                postDelayed(hideTask, ENTRY_MORPH_MS);
                return;
            }
            islandView.showInstantly();
            if (!longIsland) {
                IslandSuppressor.reapplySuppression();
            }
            postDelayed(idleTask, 16L);
            return;
        }
        islandView.state = 0;
        islandView.setVisibility(INVISIBLE);
        Log.d("CookSiriAI", "siri collapse start duration=" + COLLAPSE_VISUAL_MS + "ms");
        BlurPanelAnimator frost = frostWindow;
        if (frost != null) {
            frost.animateBetween(islandRect, returnRect,
                    COLLAPSE_VISUAL_MS, true, false);
        }
        LiquidSurfaceView surface = glView;
        if (!surface.released.get()) {
            surface.bumpGeneration();
            if (surface.hasIslandState) {
                LiquidGlassRenderer renderer = surface.renderer;
                // The collapse starts from the renderer's current progress and shape values, and
                // only when the renderer is running and not already collapsing, so a second
                // collapse() does not restart one already under way.
                if (renderer.running && !renderer.collapsing) {
                    renderer.collapseFromProgress = LiquidGlassRenderer.clamp(renderer.currentProgress);
                    renderer.collapseFromBroad = renderer.currentBroad;
                    renderer.collapseFromTransverse = renderer.currentTransverse;
                    renderer.reversing = false;
                    renderer.collapsing = true;
                    renderer.collapseStartMillis = SystemClock.uptimeMillis();
                }
                // The frame callback is removed before being reposted, so only one is ever
                // pending.
                surface.removeCallbacks(surface.frameCallback);
                surface.postOnAnimation(surface.frameCallback);
            }
        }
        // Both steps check exiting, and reopen() also removes them, so an exit cancelled in
        // between leaves nothing to run.
        postDelayed(collapseFinishTask, Math.max(0L, 140L));
        postDelayed(hideTask, COLLAPSE_VISUAL_MS);
    }

    @Override
    public final void reopen() {
        boolean wasExiting = exiting;
        // Milliseconds since collapse() began, or 0 when not exiting or when no start was
        // recorded. E.g. reopening 130ms after collapse gives 130, which is under the 260ms that
        // counts as finished.
        long completedExitElapsedMs =
                wasExiting && collapseStartMillis > 0L
                        ? Math.max(
                        0L,
                        SystemClock.uptimeMillis() - collapseStartMillis)
                        : 0L;
        exiting = false;
        if (!islandEnabled) {
            config.startCapture();
        }
        removeCallbacks(restoreTask);
        removeCallbacks(collapseFinishTask);
        removeCallbacks(hideTask);
        removeCallbacks(settleTask);
        removeCallbacks(idleTask);
        holdOpen = false;
        if (!compactMode) {
            if (!wasExiting) {
                return;
            }
            start();
            return;
        }
        if (directIsland && !firstFrameReady) {
            if (wasExiting) {
                start();
            }
            Log.d("CookSiriAI",
                    "assistant keepAlive retained pending direct first-frame handoff");
            return;
        }
        removeCallbacks(handoffTask);
        if (wasExiting
                && completedExitElapsedMs >= 260L) {
            start();
            Log.d("CookSiriAI",
                    "assistant reopened from completed compact handoff");
            return;
        }
        removeCallbacks(compactTask);
        if (longIsland) {
            IslandSuppressor.suppressForCamera(getContext());
        } else {
            IslandSuppressor.suppressDefault(getContext());
        }
        islandView.state = 0;
        islandView.setVisibility(INVISIBLE);
        glView.setVisibility(VISIBLE);
        glView.setAlpha(1.0f);
        LiquidSurfaceView surface = glView;
        long reopenDurationMs;
        if (surface.released.get() || !surface.hasIslandState) {
            reopenDurationMs = 0L;
        } else {
            LiquidGlassRenderer renderer = surface.renderer;
            if (renderer.collapsing) {
                // Reverse the running collapse from wherever it currently is.
                long now = SystemClock.uptimeMillis();
                // Each reverse value is where the collapse curve has reached: progress eases over
                // the whole 260ms, the broad value over its first 72%, and the transverse value
                // from 22% on. Each is scaled by the value the collapse started from. The
                // remaining time is the unfinished share of 420ms; e.g. reverseProgress 0.4 leaves
                // max(1, round(0.6 × 420)) = 252ms.
                float collapseProgress = LiquidGlassRenderer.clamp((now - renderer.collapseStartMillis) / 260.0f);
                renderer.reverseProgress = LiquidGlassRenderer.clamp(
                        (1.0f - LiquidGlassRenderer.ease(collapseProgress)) * renderer.collapseFromProgress);
                renderer.reverseBroad = LiquidGlassRenderer.clamp(
                        (1.0f - LiquidGlassRenderer.ease(LiquidGlassRenderer.clamp(collapseProgress / 0.72f))) * renderer.collapseFromBroad);
                renderer.reverseTransverse = LiquidGlassRenderer.clamp(
                        (1.0f - LiquidGlassRenderer.ease(LiquidGlassRenderer.clamp((collapseProgress - 0.22f) / 0.78f))) * renderer.collapseFromTransverse);
                renderer.reverseStartMillis = now;
                renderer.reverseDurationMillis = Math.max(1L, Math.round((1.0f - renderer.reverseProgress) * 420.0f));
                renderer.reversing = true;
                // The expand clock is backdated by 420ms and the collapse timing is cleared, so
                // the renderer resumes as running and reversing rather than collapsing.
                renderer.expandStartMillis = now - 420L;
                renderer.lastFrameMillis = now;
                renderer.resumed = true;
                renderer.collapseStartMillis = 0L;
                renderer.collapsing = false;
                renderer.running = true;
                reopenDurationMs = renderer.reverseDurationMillis;
            } else {
                reopenDurationMs = 0L;
            }
            surface.removeCallbacks(surface.frameCallback);
            surface.postOnAnimation(surface.frameCallback);
        }
        // While a reverse is under way, the frost window animates back to the island over the same
        // time. Otherwise it snaps onto the island rect at full progress.
        if (reopenDurationMs > 0L) {
            BlurPanelAnimator frost = frostWindow;
            if (frost != null) {
                frost.animateTo(
                        islandRect,
                        reopenDurationMs);
            }
        } else {
            BlurPanelAnimator frost = frostWindow;
            if (frost != null) {
                RectF bounds = islandRect;
                frost.cancelFrame();
                frost.reversed = false;
                if (bounds != null) {
                    frost.progress = 1.0f;
                    frost.updateBounds(bounds.left, bounds.top, bounds.right, bounds.bottom, 1.0f);
                }
            }
        }
        // Only an interrupted exit reverses the morpher, using the reverse time, or 420ms when
        // there is none.
        if (wasExiting) {
            long morphDurationMs = reopenDurationMs > 0L
                    ? reopenDurationMs
                    : 420L;
            morpher.reverseMorph(morphDurationMs);
            Log.d(
                    "CookSiriAI",
                    "assistant reopening reversed active exit duration="
                            + reopenDurationMs
                            + "ms");
        }
    }

    /** Compact step: the morph pill rests on the compact rect unless an exit is under way. */
    public final void compactStep() {
        // Once collapse() has run, the exit path owns the pill.
        if (exiting) {
            return;
        }
        islandView.animate().cancel();
        islandView.setAlpha(1.0f);
        islandView.setVisibility(VISIBLE);
        islandView.state = 1;
        islandView.invalidate();
    }

    /**
     * Restore step, after the liquid first frame: the morph pill fades out under the GL island,
     * over 280ms with a restore morph, 16ms without.
     */
    public final void restoreStep() {
        if (exiting || !compactMode) {
            return;
        }
        islandView.fadeOut(restoreMorph ? 280L : 16L);
    }

    /** Handoff step, once the direct island's liquid surface has presented a frame. */
    public final void handoffStep() {
        if (exiting) {
            return;
        }
        // firstFrameReady lets reopen() take the normal compact path instead of waiting for this
        // handoff.
        firstFrameReady = true;
        islandView.animate().cancel();
        islandView.state = 0;
        islandView.setVisibility(INVISIBLE);
        Log.d("CookSiriAI", "direct long-island handed off to liquid surface");
    }

    /**
     * Collapse finish step, 140ms into the collapse: the pill is shown over the cutout again and
     * the normal island's suppression is re-applied, as the instant exit does.
     */
    public final void collapseFinishStep() {
        if (!exiting) {
            return;
        }
        islandView.showInstantly();
        if (!longIsland) {
            IslandSuppressor.reapplySuppression();
        }
    }

    /** Hide step, at the end of an exit: idles the view and moves the frost window off screen. */
    public final void hideStep() {
        if (!exiting) {
            return;
        }
        // The frost window is parked at 1×1 off screen rather than dismissed; it stays attached
        // until stop() dismisses it.
        idleStep();
        BlurPanelAnimator frost = frostWindow;
        if (frost != null) {
            frost.cancelFrame();
            frost.duration = 0L;
            frost.hasBounds = false;
            Window window = frost.window;
            if (window != null) {
                frost.applyWindowLayout(window, -10000, -10000, 1, 1);
            }
        }
    }

    /** Settle step: the frost window snaps onto the island rect at full opacity. */
    public final void settleStep() {
        // Guarded like restoreStep(): it runs only in compact mode with no exit under way.
        if (exiting || !compactMode) {
            return;
        }
        BlurPanelAnimator frost = frostWindow;
        if (frost != null) {
            frost.cancelFrame();
            frost.reversed = false;
            frost.progress = 1.0f;
            frost.updateBounds(islandRect.left, islandRect.top, islandRect.right, islandRect.bottom, 1.0f);
        }
    }

    /** Idle step: the pill and the GL view are hidden and compact mode ends. */
    public final void idleStep() {
        // Has no exiting guard, because collapse() posts it after 16ms for the instant exit and
        // hideStep() calls it directly.
        islandView.animate().cancel();
        islandView.state = 0;
        islandView.setVisibility(INVISIBLE);
        glView.setVisibility(INVISIBLE);
        compactMode = false;
        holdOpen = false;
    }

    /**
     * Entry-morph frame pump, posted on the morph view. With an entry morph the pill morphs
     * compact to expanded (MorphView state 2) for 240ms; the first-frame task is posted 40ms before
     * the morph ends, or at once without an entry morph.
     */
    public final void frameStep() {
        if (exiting) {
            return;
        }
        if (!entryMorph) {
            postOnAnimation(firstFrameTask);
            return;
        }
        long now = SystemClock.uptimeMillis();
        // start() leaves the pill compact (state 1); the first frame starts the morph.
        if (islandView.state == 1) {
            islandView.startTime = now;
            islandView.state = 2;
        }
        // frameCount counts pump iterations; start() resets it.
        frameCount++;
        islandView.invalidate();
        long elapsed = now - islandView.startTime;
        // E.g. with frames every 16ms, the pump stops on the first frame at or past 200ms and
        // hands over to the first-frame task.
        if (elapsed >= ENTRY_MORPH_MS - ENTRY_MORPH_RENDER_DELAY_MS) {
            postOnAnimation(firstFrameTask);
            return;
        }
        islandView.postOnAnimation(frameTask);
    }

    @Override
    public final boolean isHolding() {
        // The long island always holds; the normal island holds only while holdOpen is set.
        return longIsland || holdOpen;
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final void release() {
        // Stops amplitude capture only; the GL surface and the frost window are torn down by
        // stop().
        config.stop();
    }

    @Override
    public final void setTarget(AccessibilityService service) {
        // Only a live, unfitted liquid island follows style changes. The style's strength serves
        // as computeIslandRect's progress; e.g. strength 0.5 at density 2.75 on a 1080px screen
        // gives a width halfway between 420.75 and 258.5, about 339.6px before scaling.
        if (!islandEnabled || morphed || exiting) {
            return;
        }
        DisplayState style = SiriSettings.buildSiriStyle(service);
        float heightScale = expandScale;
        heightScale = Math.min(1.2f, PreferenceUtils.getWindowScale(service) * heightScale);
        RectF target = computeIslandRect(
                density,
                width,
                minCoverHeight,
                style.strength,
                heightScale,
                SiriSettings.getSiriYOffsetDp(service));
        islandRect.set(target);
        glView.renderer.applyStyle(style);
        RectF localTarget = new RectF(
                target.left - frameLeft,
                target.top - frameTop,
                target.right - frameLeft,
                target.bottom - frameTop);
        float strength = style.strength;
        LiquidGlassRenderer renderer = glView.renderer;
        float clampedStrength = Math.max(0.0f, Math.min(1.0f, strength));
        // The renderer's target is written under the renderer's monitor, the same lock stop()
        // takes when reading the GL handles. The strength is clamped to 0–1 here, although
        // computeIslandRect received it unclamped.
        synchronized (renderer) {
            renderer.targetBounds = new RectF(localTarget);
            renderer.targetStrength = clampedStrength;
        }
        float intensity = style.glassParams.intensity;
        config.hammingAlpha = Math.max(0.15f, Math.min(1.5f, intensity));
        // In compact mode the frost window follows the new rect within 60ms.
        if (compactMode) {
            BlurPanelAnimator frost = frostWindow;
            if (frost != null) {
                frost.animateTo(islandRect, 60L);
            }
        }
    }

    public final boolean hasDisplayChanged() {
        // True when width, height or density differ from the values captured at construction, from
        // which all of the geometry was built.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return displayMetrics.widthPixels != screenWidth
                || displayMetrics.heightPixels != screenHeight
                || displayMetrics.densityDpi != screenDensityDpi;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (hasDisplayChanged()) {
            // Pending relayouts are removed before posting, so several changes coalesce into one.
            removeCallbacks(relayoutTask);
            post(relayoutTask);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Detaching runs the full stop(), so the GL surface and the frost dialog are released as
        // the view goes.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old size 0) triggers a relayout only if the display metrics changed.
        if ((oldw > 0 && oldh > 0 && (w != oldw || h != oldh))
                || hasDisplayChanged()) {
            removeCallbacks(relayoutTask);
            post(relayoutTask);
        }
    }

    @Override
    public final long transitionDuration() {
        // 404ms for the long island. For the normal island it is the restore fade plus 388ms:
        // 668ms with a restore morph, 404ms without.
        return longIsland ? 404L
                : (restoreMorph ? 280L : 16L) + 388L;
    }

    @Override
    public final View asView() {
        return this;
    }

    @Override
    public final void stop() {
        frameScheduler.cancelAll();
        removeCallbacks(relayoutTask);
        generation++;
        if (generation == 0) {
            generation++;
        }
        retryCount = 0;
        glView.bumpGeneration();
        removeCallbacks(firstFrameTask);
        islandView.removeCallbacks(frameTask);
        removeCallbacks(compactTask);
        removeCallbacks(restoreTask);
        removeCallbacks(handoffTask);
        removeCallbacks(collapseFinishTask);
        removeCallbacks(hideTask);
        removeCallbacks(settleTask);
        removeCallbacks(idleTask);
        islandView.state = 0;
        islandView.setVisibility(INVISIBLE);
        morpher.cancelMorph();
        LiquidSurfaceView surface = glView;
        if (surface.released.compareAndSet(false, true)) {
            surface.bumpGeneration();
            surface.drawing = false;
            surface.removeCallbacks(surface.frameCallback);
            LiquidGlassRenderer renderer = surface.renderer;
            renderer.running = false;
            renderer.collapsing = false;
            renderer.reversing = false;
            renderer.pendingSnapshot = null;
            surface.renderer.resetAnimation();
            surface.framePresented = false;
            // An attached surface always gets render-thread cleanup. A detached one gets it only
            // while it still holds a program, buffer or texture handle; otherwise releaseGl() runs
            // directly on this thread.
            boolean needsGlCleanup = true;
            if (!surface.isAttachedToWindow()) {
                LiquidGlassRenderer detachedRenderer = surface.renderer;
                synchronized (detachedRenderer) {
                    needsGlCleanup = detachedRenderer.programHandle != 0
                            || detachedRenderer.bufferHandle != 0
                            || detachedRenderer.textureHandle != 0;
                }
            }
            if (!needsGlCleanup) {
                surface.renderer.releaseGl();
            } else {
                // Release GL resources on the render thread, waiting briefly for it.
                CountDownLatch latch = new CountDownLatch(1);
                AtomicBoolean cleanupPending = new AtomicBoolean(true);
                boolean queued = false;
                boolean completed;
                try {
                    // The cleanup event receives the latch and the cleanupPending flag, and this
                    // thread waits up to 450ms for it. requestRender() gives the render thread a
                    // pass in which to run the queued event.
                    surface.queueEvent(new MultiTaskRunnable2(5, surface, cleanupPending, latch, false));
                    surface.requestRender();
                    queued = true;
                    completed = latch.await(450L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // An interrupted wait restores the thread's interrupt flag and counts as not
                    // completed.
                    Thread.currentThread().interrupt();
                    completed = false;
                } catch (Throwable e) {
                    Log.w("CookSiriGL", "GL cleanup could not be queued", e);
                    completed = false;
                }
                // On timeout or failure, the flag shared with the queued event is cleared before
                // the surface is paused.
                if (!completed) {
                    cleanupPending.set(false);
                }
                try {
                    // The surface is paused without keeping its EGL context. If the event was
                    // never queued or did not finish in time, releaseGl() runs on this thread in
                    // finally, even if onPause() throws.
                    surface.setPreserveEGLContextOnPause(false);
                    surface.onPause();
                } finally {
                    if (!queued || !completed) {
                        surface.renderer.releaseGl();
                    }
                }
            }
        }
        config.stop();
        BlurPanelAnimator frost = frostWindow;
        if (frost != null) {
            frost.cancelFrame();
            frost.duration = 0L;
            frost.hasBounds = false;
            // The animator's references are cleared before dismissing, so they end up null even if
            // dismiss() throws.
            Dialog dialog = frost.dialog;
            frost.dialog = null;
            frost.window = null;
            frost.background = null;
            frost.attachedWindow = null;
            if (dialog != null) {
                try {
                    dialog.dismiss();
                } catch (Throwable e) {
                    Log.w("CookSiriFrost", "unable to dismiss local frosted window", e);
                }
            }
        }
    }
}
