/*
 * Draws a small pill-shaped status bar: a black rounded rectangle holding a clock and a status
 * module. In style 0 the module is a battery ring that a NotchDrawer renders; in other styles it
 * is an outline whose stroked length follows battery level, plus a hotspot or Wi-Fi fan icon.
 * onDraw picks one of several paths: painting a mirror view's bar at that view's screen position,
 * a centred thumbnail, the live bar clipped to anchor views, or, after setMode, a presentation
 * frame that can blend from a CircleGeometry toward a FrameSnapshot recorded by captureSnapshot.
 * computeLayout derives every size from sibling weather views, and drawStatusBar and measureLayout
 * both read it. updateStatus passes battery and network state to the drawing and to a
 * NotchController, while the attach, detach, mode and visibility methods register or remove
 * preference, pre-draw and network listeners.
 */
package cook.duo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

import app.notch.AppSupport;
import app.notch.BatteryState;
import app.notch.CallLabels;
import app.notch.CircleGeometry;
import app.notch.ColorTransition;
import app.notch.CompatHelper;
import app.notch.ContextHelper;
import app.notch.CookDuoPreDrawListener;
import app.notch.ActivityPolicy;
import app.notch.CookUtils;
import notch.FrameGuard;
import app.notch.FrameSnapshot;
import app.notch.GeometryHelper;
import app.notch.IconStyle;
import app.notch.LayoutChangeListener;
import app.notch.Marker2;
import app.notch.NetworkStateMonitor;
import app.notch.NotchController;
import app.notch.NotchDrawer;
import app.notch.AppHolder;
import app.notch.NotchKeyframes;
import app.notch.NotchOrientation;
import app.notch.PreferenceChangeListener;
import app.notch.StatusBarLayout;
import app.notch.ShowSuccessTask;

import cook.display.CookOrientationRootLayout;

import java.util.ArrayList;
import java.util.Date;

/**
 * Passes itself to NetworkStateMonitor as a listener in lock-screen mode and to its helper
 * listeners as their host. All paints, paths and rects are scratch objects shared by every draw,
 * so each draw sets style, colour and size before using them.
 */
public final class CookDuoView extends View implements Marker2 {
    /**
     * Style 0 selects the ring module drawn by layerRenderer; any other style selects the
     * outline-and-icon layout.
     */
    public static final int DEFAULT_STYLE;
    /**
     * Passed as the time argument to layerRenderer.drawFrame in presentation mode only;
     * drawStatusBar passes Long.MAX_VALUE instead.
     */
    public long frameTime;
    /**
     * When non-null, onDraw paints that view's bar at that view's on-screen place instead of
     * drawing its own content; setPresentationFrame clears it.
     */
    public CookDuoView mirrorView;
    /**
     * Root view whose weather views were last looked up, so computeLayout searches the hierarchy
     * again only when getRootView returns a different view.
     */
    public View cachedRoot;
    public View weatherIconView;
    /**
     * The two anchors clip visibleBounds to their padded rectangles through updateClipRect;
     * onDetachedFromWindow removes layoutListener from them and nulls both.
     */
    public View leftAnchor;
    public View rightAnchor;
    public TextView temperatureView;
    /**
     * Receives each new state from updateStatus while it is not released; onDetachedFromWindow
     * stops it and drops the reference.
     */
    public NotchController runtime;
    /**
     * pendingFrame is where a blend starts and pendingSnapshot is where it ends; both are set
     * together by setPresentation.
     */
    public CircleGeometry pendingFrame;
    public FrameSnapshot pendingSnapshot;
    /**
     * Added to the snapshot's x and y to get the blend's target position.
     */
    public float offsetX;
    public float offsetY;
    /**
     * True makes onDraw lerp the pill's bounds from pendingFrame to the snapshot; false keeps
     * presentationFrame's rectangle and fades its content through an alpha layer.
     */
    public boolean interpolate;
    /**
     * Preferred keyframes for computeScale; when null, bigTemplateLayout is used instead.
     */
    public NotchKeyframes hotspotReference;
    /**
     * Non-null only while captureSnapshot records a frame; drawRecordedText and drawStatusBar
     * write text positions and the module position into it.
     */
    public FrameSnapshot captureTarget;
    public int style;
    /**
     * Becomes true on the first setMode call and is never reset in this class. It switches onDraw
     * to the presentation path and turns off lock-icon and cutout avoidance.
     */
    public boolean modeSet;
    /**
     * Read only together with modeSet: true shows the live time and follows network changes, false
     * shows the sample time "9:41" and a fixed state.
     */
    public boolean lockScreenMode;
    public boolean thumbnailMode;
    /**
     * Keyframes that buildTemplate scaled to this view's width; setBigTemplate clears them.
     */
    public NotchKeyframes bigTemplateLayout;
    public CircleGeometry presentationFrame;
    public GeometryHelper bigTemplate;
    /**
     * buildTemplate reads templateWidth as the reference width for its scale and the two hints as
     * the base notch width and height; each counts only when positive.
     */
    public int templateWidth;
    public int templateWidthHint;
    public int templateHeightHint;
    public ColorTransition renderState;
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final RectF scratchRect = new RectF();
    public final Rect textBounds;
    public final Path outlinePath;
    public final Path progressPath;
    public final PathMeasure pathMeasure;
    /**
     * Replaced wholesale by updateStatus, setMode and setExampleState, never changed in place by
     * this class.
     */
    public BatteryState batteryState;
    public final FrameGuard frameGuard;
    /**
     * True by default. In lock-screen mode the network listener is added only while this is true
     * and the view is attached and visible.
     */
    public boolean previewActive;
    /**
     * Scratch output for computeOffsetToRoot in updateVisibleBounds and updateClipRect. The caller
     * copies the values into locals before updateClipRect overwrites the buffer.
     */
    public final int[] offsetBuffer;
    /**
     * The drawing area in local pixels: the padded view rectangle intersected with each anchor. An
     * empty rect makes the live and mirror paths draw nothing.
     */
    public final Rect visibleBounds;
    public final LayoutChangeListener layoutListener;
    public final PreferenceChangeListener prefsListener;
    public final int[] locationBuffer;
    public final CookDuoPreDrawListener preDrawListener;
    /**
     * A negative value (initially -1) turns off the blend path in onDraw; values at or above 0 are
     * clamped to 0..1 as progress.
     */
    public float blend;
    /**
     * rootOffsets and windowOffsets are scratch arrays for computeOffsetToRoot, reused by
     * findLockIconRight, computeTripleCutout and captureSnapshot.
     */
    public final int[] rootOffsets;
    public final int[] windowOffsets;
    /**
     * Hold the bounds of the hour and minute lines when the clock is split over two lines beside a
     * cutout.
     */
    public final Rect firstLineBounds;
    public final Rect secondLineBounds;
    public float cachedPadding;
    /**
     * Both pre-draw listeners are added on attach only when setMode has not run, and are always
     * removed on detach.
     */
    public final CookDuoPreDrawListener attachPreDrawListener;
    /**
     * The same instance becomes layerRenderer's host, so the renderer sees the paint, drawable and
     * scale that setScale changes here.
     */
    public final IconStyle iconStyle;
    public final NotchDrawer layerRenderer;

    static {
        DEFAULT_STYLE = 0;
    }

    /**
     * Creates all scratch objects once so drawing allocates little per frame, then builds the icon
     * style and the renderer that shares it.
     */
    public CookDuoView(Context context, AttributeSet set) {
        super(context, set);
        new Rect();
        this.textBounds = new Rect();
        outlinePath = new Path();
        progressPath = new Path();
        pathMeasure = new PathMeasure();
        batteryState = BatteryState.initial();
        frameGuard = new FrameGuard(4);
        previewActive = true;
        offsetBuffer = new int[2];
        visibleBounds = new Rect();
        layoutListener = new LayoutChangeListener(this, 1);
        prefsListener = new PreferenceChangeListener(this, 8);
        locationBuffer = new int[2];
        preDrawListener = new CookDuoPreDrawListener(this, 0);
        // Starts negative so no blend is drawn until setPresentation supplies a progress.
        blend = -1.0F;
        new Rect();
        rootOffsets = new int[2];
        windowOffsets = new int[2];
        firstLineBounds = new Rect();
        secondLineBounds = new Rect();
        cachedPadding = Float.NaN;
        attachPreDrawListener = new CookDuoPreDrawListener(this, 1);
        // The 1.3 scale equals drawStatusBar's fixed scale and the top of computeScale's range.
        IconStyle style = new IconStyle(0);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        Paint paint = new Paint(1);
        style.paint = paint;
        style.scale = 1.3F;
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        ContextHelper.applyFont(context, paint);
        Drawable drawable;
        // A RuntimeException from loading the resource leaves the hotspot drawable null instead of
        // failing construction.
        try {
            drawable = context.getDrawable(com.telrevia.cook.R.drawable.cook_duo_hotspot_white);
            if (drawable != null) {
                // mutate gives this view its own drawable state, so changes to it do not reach
                // other users of the same resource.
                drawable = drawable.mutate();
            }
        } catch (RuntimeException ex) {
            drawable = null;
        }
        style.hotspotDrawable = drawable;
        iconStyle = style;
        // The renderer gets fresh paths and rects of its own; onDetachedFromWindow resets the two
        // paths and its boundsReady flag.
        NotchDrawer renderer = new NotchDrawer();
        renderer.view = new Paint(1);
        renderer.drawPath = new Path();
        renderer.arcPath = new Path();
        renderer.boundsRect = new RectF();
        renderer.currentState = new RectF();
        renderer.adapter = new RectF();
        renderer.host = iconStyle;
        layerRenderer = renderer;
        ContextHelper.applyFont(context, this.textPaint);
        // Value 1 is IMPORTANT_FOR_ACCESSIBILITY_YES; updateStatus supplies the spoken content
        // description.
        setImportantForAccessibility(1);
        // Round caps and joins give rounded ends to the outline, the progress path and the fan
        // arcs.
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    // Sums view offsets up to the root, skipping offsets inside the notch scroller.
    public static void computeOffsetToRoot(View view, int[] offsets) {
        // The result is the sum of getLeft/getTop for the view and each ancestor, root included,
        // ignoring scroll and translation; for example, left 10 inside a parent at 30 inside a
        // root at 0 gives 40. The array needs at least two slots and is zeroed first.
        offsets[0] = 0;
        offsets[1] = 0;
        while (view != null) {
            ViewParent parent = view.getParent();
            // A child of a DynamicNotchScroller adds no position of its own, so its offset is left
            // out.
            if (!(parent instanceof DynamicNotchScroller)) {
                offsets[0] += view.getLeft();
                offsets[1] += view.getTop();
            }
            if (parent instanceof View) {
                view = (View) parent;
                continue;
            }
            view = null;
        }
    }

    /**
     * Accepts only another attached, shown view whose visible bounds are not empty, then redraws;
     * it returns false and keeps the old mirror otherwise. onDraw computes the mirror's bounds
     * again each frame.
     */
    public final boolean attachMirror(CookDuoView mirrorView) {
        if (mirrorView != null && mirrorView != this && mirrorView.isAttachedToWindow() && mirrorView.isShown()) {
            mirrorView.updateVisibleBounds();
            if (mirrorView.visibleBounds.isEmpty()) {
                return false;
            }
            this.mirrorView = mirrorView;
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Draws the text and, while a capture is active, appends the string and its x, y and text size
     * to the snapshot. The two lists grow together, so their indexes match for the later morph in
     * onDraw.
     */
    public final void drawRecordedText(Canvas canvas, String text, float x, float y) {
        Paint textPaint = this.textPaint;
        canvas.drawText(text, x, y, textPaint);
        FrameSnapshot captureTarget = this.captureTarget;
        if (captureTarget != null) {
            captureTarget.texts.add(text);
            this.captureTarget.textPositions.add(new float[]{x, y, textPaint.getTextSize()});
        }
    }

    /**
     * Lays out and paints the whole bar in a width-by-height box whose origin is the canvas
     * origin; callers translate the canvas first.
     */
    public final void drawStatusBar(Canvas canvas, float width, float height) {
        // Resets the shared icon scale, which the presentation path may have left at a
        // computeScale value.
        iconStyle.setScale(1.3F);
        StatusBarLayout layout = computeLayout(width, height);
        // The inset used around the outline and between modules; for example, height 40 gives 2.8.
        float gap = 0.07F * height;
        Paint strokePaint = this.strokePaint;
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(Color.BLACK);
        RectF scratchRect = this.scratchRect;
        scratchRect.set(0.0F, 0.0F, width, height);
        // A corner radius of half the height makes both ends full semicircles.
        float radius = height / 2.0F;
        canvas.drawRoundRect(scratchRect, radius, radius, strokePaint);
        boolean showClock = CallLabels.shouldShowClock(CompatHelper.getStatusPrefs(getContext()));
        SharedPreferences statusPrefs = CompatHelper.getStatusPrefs(getContext());
        // swap_modules mirrors the layout so the module sits on the left and the clock on the
        // right.
        boolean swapped = statusPrefs != null && statusPrefs.getBoolean("swap_modules", false);
        float lockRight;
        // Avoiding the lock icon applies only in live mode; NaN stands for no icon to avoid.
        if (this.modeSet) {
            lockRight = Float.NaN;
        } else {
            lockRight = findLockIconRight();
        }
        // Keeps at least 2 px between the bar content and the lock icon even on very short bars.
        float minGap = Math.max(2.0F, gap);
        float iconSize = layout.iconSize;
        float strokeWidth = layout.strokeWidth;
        float ringRadius = layout.ringRadius;
        float moduleCenterX = layout.moduleCenterX;
        float clockStart = layout.clockStart;
        float clockWidth = layout.clockWidth;
        float moduleShift;
        float clockX;
        // The clock's start is pushed by avoidOffset, and its slot narrows by the same amount,
        // clamped at zero, so the right edge stays put.
        if (showClock && !swapped) {
            float shift = StatusBarLayout.avoidOffset(clockStart, lockRight, minGap);
            clockX = clockStart + shift;
            clockWidth = Math.max(0.0F, clockWidth - shift);
            moduleShift = 0.0F;
        } else if (swapped) {
            moduleShift = StatusBarLayout.avoidOffset(
                    0.0F + width - moduleCenterX - (this.style == 0 ? strokeWidth / 2.0F + ringRadius : iconSize / 2.0F),
                    lockRight, minGap);
            clockX = clockStart;
        } else {
            clockX = clockStart;
            moduleShift = 0.0F;
        }
        float[] cutoutRange = null;
        // A cutout is avoided only in live mode, outside thumbnails, and when the time preference
        // turns it on.
        if (!this.modeSet && !thumbnailMode
                && CookUtils.isTripleIslandActive(getContext().getSharedPreferences("time_pref_key", 0))) {
            cutoutRange = computeTripleCutout(width, height);
        }
        // Moves the module clear of the cutout: to the right when unswapped, to the left when
        // swapped, never the other way. For example, cutoutRight 120, gap 2.8, module centre 110
        // and half width 15 give a left edge of 95, so the shift is 122.8 - 95 = 27.8.
        if (cutoutRange != null) {
            float halfModule;
            if (this.style == 0) {
                halfModule = strokeWidth / 2.0F + ringRadius;
            } else {
                halfModule = iconSize / 2.0F;
            }
            float moduleX = (swapped ? 0.0F + width - moduleCenterX : moduleCenterX) + moduleShift;
            float cutoutLeft = cutoutRange[0];
            float cutoutRight = cutoutRange[1];
            moduleShift += !swapped ? Math.max(0.0F, cutoutRight + gap - (moduleX - halfModule))
                    : Math.min(0.0F, cutoutLeft - gap - (moduleX + halfModule));
        }
        // Each finished clock layout leaves this block early, so the single-line fallback below
        // runs only when the cutout layouts do not apply.
        drawClock: {
            if (showClock) {
                String time;
                // Preview mode without the lock screen always shows the fixed sample time.
                if (this.modeSet && !lockScreenMode) {
                    time = "9:41";
                } else {
                    time = DateFormat.format(DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "h:mm", new Date())
                            .toString();
                }
                Paint textPaint = this.textPaint;
                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(layout.textSize);
                float measureText = textPaint.measureText(time);
                // The clock may be no taller than the module: the ring's outer diameter in style
                // 0, or 73% of the icon otherwise.
                float maxTextHeight = this.style == 0 ? ringRadius * 2.0F + strokeWidth : iconSize * 0.73F;
                Rect textBounds = this.textBounds;
                // The clock's space beside the cutout runs from the clock start to the cutout
                // minus the gap, or, when swapped, from the cutout plus the gap to width minus the
                // clock start.
                if (cutoutRange != null) {
                    float cutoutLeft = cutoutRange[0];
                    float cutoutRight = cutoutRange[1];
                    float[] span = new float[2];
                    if (swapped) {
                        span[0] = cutoutRight + gap;
                        span[1] = width - clockStart;
                    } else {
                        span[0] = clockX;
                        span[1] = cutoutLeft - gap;
                    }
                    float spanWidth = span[1] - span[0];
                    // A span of 20% of the height or less is too small, and the normal clock
                    // layout is used instead.
                    if (!(spanWidth <= height * 0.2F)) {
                        float textSize = textPaint.getTextSize();
                        float centerY = height * 0.5F;
                        String[] parts = TimeTextHelper.splitTime(time);
                        // If the time cannot be split, it stays on one line, shrunk in proportion
                        // to fit: 60 px of text in a 45 px span draws at 0.75 of the size,
                        // right-aligned in the span when swapped.
                        if (parts == null) {
                            if (measureText > spanWidth) {
                                textPaint.setTextSize(textSize * spanWidth / measureText);
                            }
                            textPaint.getTextBounds(time, 0, time.length(), textBounds);
                            drawRecordedText(canvas, time, (swapped ? span[1] - textBounds.width() : span[0]) - textBounds.left,
                                    centerY - (textBounds.top + textBounds.bottom) / 2.0F);
                            break drawClock;
                        }
                        // Two-line layout: hours above minutes, fitted into the span beside the cutout.
                        String firstLine = parts[0];
                        Rect firstLineBounds = this.firstLineBounds;
                        textPaint.getTextBounds(firstLine, 0, firstLine.length(), firstLineBounds);
                        String secondLine = parts[1];
                        Rect secondLineBounds = this.secondLineBounds;
                        textPaint.getTextBounds(secondLine, 0, secondLine.length(), secondLineBounds);
                        float firstWidth = firstLineBounds.width();
                        float secondWidth = secondLineBounds.width();
                        float lineGap = 0.06F * height;
                        float firstHeight = firstLineBounds.height();
                        float secondHeight = secondLineBounds.height();
                        float maxLineWidth = Math.max(firstWidth, secondWidth);
                        float totalHeight = firstHeight + secondHeight + lineGap;
                        float fit;
                        if (!(maxLineWidth <= 0.0F) && !(totalHeight <= 0.0F) && !(spanWidth <= 0.0F)
                                && !(maxTextHeight <= 0.0F)) {
                            fit = Math.min(1.0F, Math.min(spanWidth / maxLineWidth, maxTextHeight / totalHeight));
                        } else {
                            fit = 0.0F;
                        }
                        // A fit of zero falls through to the single-line fallback with the text
                        // size unchanged.
                        if (!(fit <= 0.0F)) {
                            textPaint.setTextSize(textSize * fit);
                            String firstPart = parts[0];
                            textPaint.getTextBounds(firstPart, 0, firstPart.length(), firstLineBounds);
                            String secondPart = parts[1];
                            textPaint.getTextBounds(secondPart, 0, secondPart.length(), secondLineBounds);
                            // The line gap scales by the same factor, and the two lines are
                            // stacked around the bar's middle and each centred across the span.
                            float scaledGap = fit * lineGap;
                            float top = centerY - (firstLineBounds.height() + scaledGap + secondLineBounds.height()) / 2.0F;
                            float centerX = (span[0] + span[1]) / 2.0F;
                            drawRecordedText(canvas, parts[0], centerX - firstLineBounds.width() / 2.0F - firstLineBounds.left,
                                    top - firstLineBounds.top);
                            float secondTop = top + firstLineBounds.height() + scaledGap;
                            drawRecordedText(canvas, parts[1], centerX - secondLineBounds.width() / 2.0F - secondLineBounds.left,
                                    secondTop - secondLineBounds.top);
                            // Restores the size so a later measurement starts from the layout's
                            // text size.
                            textPaint.setTextSize(textSize);
                            break drawClock;
                        }
                    }
                }
                // The fallback shrinks the clock only when its slot has positive width and the
                // text is wider than the slot.
                if (clockWidth > 0.0F && measureText > clockWidth) {
                    textPaint.setTextSize(textPaint.getTextSize() * clockWidth / measureText);
                }
                textPaint.getTextBounds(time, 0, time.length(), textBounds);
                float textX = clockX + textBounds.left;
                float textWidth = textBounds.width();
                // Swapped mirrors the text across the bar: x becomes width - x - textWidth.
                if (swapped) {
                    textX = 0.0F + width - textX - textWidth;
                }
                // The clock is drawn only when its slot is wider than 30% of the height;
                // measureLayout reports alpha 0 by the same rule.
                if (clockWidth > 0.3F * height) {
                    drawRecordedText(canvas, time, textX - textBounds.left,
                            height * 0.5F - (textBounds.top + textBounds.bottom) / 2.0F);
                }
            }
        }
        int style = this.style;
        float moduleCenterY = layout.moduleCenterY;
        // Ring style: the renderer draws the module from a geometry that spans the whole bar, and
        // this method returns before the outline code below.
        if (style == 0) {
            float moduleWidth = ringRadius * 2.0F + strokeWidth;
            float iconY;
            CircleGeometry frame = new CircleGeometry(width / 2.0F, radius, width, height, clockX, layout.textSize,
                    moduleCenterX, iconY = moduleCenterY, moduleWidth, 1.0F, 1.0F);
            // When swapped, translating by width - 2 × moduleCenterX moves the module centre to
            // width - moduleCenterX; width 200 and centre 170 give -140, so the centre lands at
            // 30.
            float translateX = (swapped ? 0.0F + width - moduleCenterX - moduleCenterX - 0.0F : 0.0F) + moduleShift;
            FrameSnapshot captureTarget = this.captureTarget;
            // The recorded module x includes the translation, so the snapshot holds where the
            // module actually appears.
            if (captureTarget != null) {
                captureTarget.moduleX = moduleCenterX + translateX;
                captureTarget.moduleY = iconY;
                captureTarget.moduleWidth = moduleWidth;
            }
            int save = canvas.save();
            canvas.translate(translateX, 0.0F);
            Context context = getContext();
            BatteryState batteryState = this.batteryState;
            this.layerRenderer.drawFrame(canvas, context, frame, batteryState, null, Long.MAX_VALUE);
            canvas.restoreToCount(save);
            return;
        }
        // The outline is an open stadium: from the left end of a bottom-centre gap 2 × dockHalf
        // wide it runs left, up the left semicircle, along the top, down the right semicircle and
        // back to the gap's right end.
        float right = width - gap;
        float bottom = height - gap;
        float arcRadius = (bottom - gap) / 2.0F;
        // The gap's half-width is the smaller of 20% of the width and 52% of the height.
        float dockHalf = Math.min(width * 0.2F, 0.52F * height);
        float centerX = width / 2.0F;
        Path outlinePath = this.outlinePath;
        outlinePath.reset();
        outlinePath.moveTo(centerX - dockHalf, bottom);
        outlinePath.lineTo(gap + arcRadius, bottom);
        float arcDiameter = arcRadius * 2.0F;
        scratchRect.set(gap, gap, gap + arcDiameter, bottom);
        // With forceMoveTo false, arcTo joins the arc to the current point with a line; the start
        // angle 90 and sweep 180 trace the left half-circle from bottom to top.
        outlinePath.arcTo(scratchRect, 90.0F, 180.0F);
        outlinePath.lineTo(right - arcRadius, gap);
        scratchRect.set(right - arcDiameter, gap, right, bottom);
        outlinePath.arcTo(scratchRect, 270.0F, 180.0F);
        outlinePath.lineTo(centerX + dockHalf, bottom);
        Paint.Style stroke = Paint.Style.STROKE;
        strokePaint.setStyle(stroke);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(-11776948);
        canvas.drawPath(outlinePath, strokePaint);
        // Battery progress retraces the outline from its start for level/100 of its length, so 50
        // covers half the path; a level at or below zero draws no progress.
        if (this.batteryState.batteryLevel > 0) {
            PathMeasure pathMeasure = this.pathMeasure;
            pathMeasure.setPath(outlinePath, false);
            Path progressPath = this.progressPath;
            progressPath.reset();
            pathMeasure.getSegment(0.0F, pathMeasure.getLength() * this.batteryState.batteryLevel / 100.0F, progressPath, true);
            strokePaint.setColor(Color.WHITE);
            canvas.drawPath(progressPath, strokePaint);
        }
        // The icon centre follows the same mirroring and shift as the module in the clock and
        // cutout logic.
        float iconX = (swapped ? 0.0F + width - moduleCenterX : moduleCenterX) + moduleShift;
        int connectionType = this.batteryState.connectionType;
        float layoutIconSize = layout.iconSize;
        // When drawHotspot returns false, the Wi-Fi fan below is drawn in its place.
        if (!iconStyle.drawHotspot(canvas, connectionType, iconX, moduleCenterY, layoutIconSize, layoutIconSize * 0.73F)) {
            // Wi-Fi fan: three arcs lit according to the signal level.
            float barWidth = 0.88F * strokeWidth;
            float outerSpan = iconSize - barWidth;
            // The outer arc's radius is (iconSize - barWidth)/√2, and wifiY moves the fan's centre
            // down so the upward fan sits around the module's middle. With icon 20 and stroke 2:
            // barWidth 1.76, radius 12.9, inner radius 4, so the centre drops about 6.7 px.
            float dipOffset = -(outerSpan / (float) Math.sqrt(2.0));
            float halfBar = barWidth / 2.0F;
            float innerRadius = 0.2F * iconSize;
            float wifiY = moduleCenterY - (0.09F * innerRadius + (dipOffset - halfBar)) / 2.0F;
            BatteryState state = this.batteryState;
            // The signal level counts only for connection type 1 with connectivity state 2 or
            // more; otherwise -1 leaves every arc dim.
            int level = state.connectionType == 1 && state.connectivityState >= 2 ? state.signalLevel : -1;
            float outerRadius = outerSpan / (float) Math.sqrt(2.0);
            scratchRect.set(iconX - outerRadius, wifiY - outerRadius, iconX + outerRadius, wifiY + outerRadius);
            // -1 is opaque white as an ARGB int, so a lit arc is white and an unlit arc uses the
            // other colour. The 225° start with a 90° sweep draws the quarter arc that points
            // straight up.
            int outerColor = level >= 3 ? -1 : -11513776;
            strokePaint.setStyle(stroke);
            strokePaint.setStrokeWidth(barWidth);
            strokePaint.setColor(outerColor);
            canvas.drawArc(scratchRect, 225.0F, 90.0F, false, strokePaint);
            // The middle arc's radius is halfway between the outer radius and the inner radius
            // less half a bar.
            float middleRadius = (outerSpan / (float) Math.sqrt(2.0) + innerRadius - halfBar) / 2.0F;
            scratchRect.set(iconX - middleRadius, wifiY - middleRadius, iconX + middleRadius, wifiY + middleRadius);
            int middleColor = level >= 2 ? -1 : -11513776;
            strokePaint.setStyle(stroke);
            strokePaint.setStrokeWidth(barWidth);
            strokePaint.setColor(middleColor);
            canvas.drawArc(scratchRect, 225.0F, 90.0F, false, strokePaint);
            // The smallest piece is a pie wedge from the centre, filled and stroked with round
            // joins so its corners match the arcs.
            float dotStroke = 0.18F * innerRadius;
            float dotRadius = innerRadius - dotStroke / 2.0F;
            scratchRect.set(iconX - dotRadius, wifiY - dotRadius, iconX + dotRadius, wifiY + dotRadius);
            outlinePath.reset();
            outlinePath.moveTo(iconX, wifiY);
            outlinePath.arcTo(scratchRect, 225.0F, 90.0F);
            outlinePath.close();
            strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            strokePaint.setStrokeWidth(dotStroke);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setColor(level >= 1 ? -1 : -11513776);
            canvas.drawPath(outlinePath, strokePaint);
            // Connectivity state 4 adds a vertical bar and a dot to the right of the fan.
            if (this.batteryState.connectivityState == 4) {
                // No-internet mark beside the fan.
                strokePaint.setColor(Color.WHITE);
                strokePaint.setStyle(stroke);
                strokePaint.setStrokeWidth(0.7F * barWidth);
                float markX = 0.62F * iconSize + iconX;
                canvas.drawLine(markX, wifiY - 0.46F * iconSize, markX, wifiY - 0.23F * iconSize, strokePaint);
                strokePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(markX, wifiY - 0.08F * iconSize, 0.36F * barWidth, strokePaint);
            }
        }
        // Four dots sit on the bottom edge in the outline's gap at -1.5, -0.5, 0.5 and 1.5 steps
        // of dockHalf/2.2 from the centre; dockHalf 20 puts them about 13.6 and 4.5 px either
        // side, inside the gap.
        for (int dot = 0; dot < 4; dot++) {
            strokePaint.setStyle(Paint.Style.FILL);
            strokePaint.setColor(Color.WHITE);
            canvas.drawCircle((dot - 1.5F) * dockHalf / 2.2F + centerX, bottom, strokeWidth / 2.0F, strokePaint);
        }
    }

    // Returns the horizontal range of the display cutout in local coordinates, or null when it is not to be avoided.
    private float[] computeTripleCutout(float width, float height) {
        float[] range;
        // Display.getCutout needs API 29 (Q); older systems and displays without a cutout get the
        // centred fallback range below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Display display = getDisplay();
            DisplayCutout cutout;
            if (display == null) {
                cutout = null;
            } else {
                cutout = display.getCutout();
            }
            if (cutout != null) {
                View rootView = getRootView();
                // The fixed mode applies only when the root is a CookOrientationRootLayout in
                // fixed-mode layout with a rotation container.
                boolean fixedMode = rootView instanceof CookOrientationRootLayout
                        && NotchOrientation.isFixedModeLayout((CookOrientationRootLayout) rootView)
                        && ((CookOrientationRootLayout) rootView).rotationContainer != null;
                int[] offsets = windowOffsets;
                float boundsLeft = visibleBounds.left;
                float originX;
                // originX is the left edge of the drawing area in display x. In fixed mode the
                // container is centred in the portrait width and moved by insetX; otherwise the
                // window's x is used.
                if (fixedMode) {
                    computeOffsetToRoot(this, offsets);
                    View fixedRoot = getRootView();
                    originX = (NotchOrientation.portraitWidth - ((CookOrientationRootLayout) fixedRoot).containerWidth) / 2
                            + NotchOrientation.insetX + offsets[0] + boundsLeft;
                } else {
                    computeOffsetToRoot(this, offsets);
                    originX = boundsLeft + (AppSupport.getWindowX(getRootView()) + offsets[0]);
                }
                range = null;
                for (Rect rect : cutout.getBoundingRects()) {
                    if (fixedMode) {
                        // Rotate the cutout into the fixed portrait layout.
                        int rotation = NotchOrientation.lastRotation & 3;
                        int portraitWidth = NotchOrientation.portraitWidth;
                        int portraitHeight = NotchOrientation.portraitHeight;
                        if (rotation != 1) {
                            if (rotation != 2) {
                                if (rotation != 3) {
                                    rect = new Rect(rect);
                                } else {
                                    rect = new Rect(rect.top, portraitHeight - rect.right, rect.bottom, portraitHeight - rect.left);
                                }
                            } else {
                                rect = new Rect(portraitWidth - rect.right, portraitHeight - rect.bottom,
                                        portraitWidth - rect.left, portraitHeight - rect.top);
                            }
                        } else {
                            rect = new Rect(portraitWidth - rect.bottom, rect.left, portraitWidth - rect.top, rect.right);
                        }
                    }
                    // Skips empty rects and any whose top lies more than twice the bar height
                    // down; the first rect that overlaps the bar horizontally wins.
                    if (!(rect.top > height * 2.0F) && !rect.isEmpty()) {
                        float left = rect.left - originX;
                        float right = rect.right - originX;
                        if (right > 0.0F && left < width) {
                            range = new float[]{left, right};
                            break;
                        }
                    }
                }
                // A real cutout with no overlapping rect returns null here, without the centred
                // fallback.
                if (range == null) {
                    return null;
                }
            } else {
                range = null;
            }
        } else {
            range = null;
        }
        if (range == null) {
            // Fallback: a range of 20% of the height either side of the centre; width 300 and
            // height 40 give 142..158.
            float halfRange = height * 0.2F;
            float center = width / 2.0F;
            range = new float[]{center - halfRange, center + halfRange};
        }
        // Returns the range only if it overlaps 0..width at all.
        if (range[1] > 0.0F && range[0] < width) {
            return range;
        }
        return null;
    }

    /**
     * As the frame's height grows from the reference's end height to its middle height, the icon
     * scale falls linearly from 1.3 to 1.1. For example, heights 30 and 80 with a frame height of
     * 55 give 1.2. When the middle is not taller the result is 1.1, and with no reference it is
     * 1.1.
     */
    public final float computeScale(CircleGeometry frame) {
        NotchKeyframes reference = hotspotReference;
        if (reference == null) {
            reference = bigTemplateLayout;
        }
        if (reference == null) {
            return 1.1F;
        }
        float startHeight = reference.end.height;
        float endHeight = reference.middle.height;
        return (endHeight > startHeight
                ? Math.max(0.0F, Math.min(1.0F, (frame.height - startHeight) / (endHeight - startHeight)))
                : 1.0F) * -0.19999993F + 1.3F;
    }

    /**
     * Moves the anchor's padded rectangle into the coordinates whose origin is originX/originY and
     * intersects visibleBounds with it. No overlap empties the bounds; a null or zero-size anchor
     * leaves them unchanged.
     */
    public final void updateClipRect(View view, int originX, int originY) {
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            int[] offsets = offsetBuffer;
            computeOffsetToRoot(view, offsets);
            int left = offsets[0] - originX + view.getPaddingLeft();
            int top = offsets[1] - originY + view.getPaddingTop();
            int right = offsets[0] - originX + view.getWidth() - view.getPaddingRight();
            int bottom = offsets[1] - originY + view.getHeight() - view.getPaddingBottom();
            Rect rect = visibleBounds;
            if (!rect.intersect(left, top, right, bottom)) {
                rect.setEmpty();
            }
        }
    }

    /**
     * Returns the rightmost right edge of any visible lock icon, measured from the left of
     * visibleBounds, or NaN when none is shown. For example, an icon at root x 50 with width 24
     * and this view at 20 with bounds left 10 gives 44.
     */
    public final float findLockIconRight() {
        View rootView = getRootView();
        float right = Float.NaN;
        if (rootView != null && rootView != this) {
            int[] ids = {com.telrevia.cook.R.id.imgScreenLock, com.telrevia.cook.R.id.lottieLockUnlock};
            for (int index = 0; index < 2; index++) {
                View view = rootView.findViewById(ids[index]);
                // Views at or below 0.01 alpha or with zero width count as hidden.
                if (view != null && view.isShown() && !(view.getAlpha() <= 0.01F) && view.getWidth() > 0) {
                    int[] viewOffsets = rootOffsets;
                    computeOffsetToRoot(view, viewOffsets);
                    int[] ownOffsets = windowOffsets;
                    computeOffsetToRoot(this, ownOffsets);
                    float candidate = view.getWidth() + viewOffsets[0] - (ownOffsets[0] + visibleBounds.left);
                    if (!Float.isNaN(right)) {
                        candidate = Math.max(right, candidate);
                    }
                    right = candidate;
                }
            }
        }
        return right;
    }

    /**
     * Builds keyframes from bigTemplate, scales them to this view's width, stores them in
     * bigTemplateLayout and resizes the layout height to fit; a zero size or no template clears
     * the cache and returns null.
     */
    public final NotchKeyframes buildTemplate(int mode) {
        float width = getWidth();
        if (!(width <= 0.0F) && getHeight() > 0) {
            GeometryHelper template = this.bigTemplate;
            if (template != null) {
                int referenceWidth = this.templateWidth;
                int templateSpan = template.width;
                float scale;
                // scale is the template width over the reference width; 400 over 800 gives 0.5, so
                // a height hint of 60 becomes 30. Without a height hint the height is 32 ×
                // density.
                if (referenceWidth > 0) {
                    scale = (float) templateSpan / referenceWidth;
                } else {
                    scale = 1.0F;
                }
                int heightHint = this.templateHeightHint;
                float templateHeight = heightHint > 0 ? heightHint * scale : 32.0F * template.density;
                int widthHint = this.templateWidthHint;
                float baseWidth;
                // Without a width hint the base width is the template's own width at a fixed 0.34
                // scale.
                if (widthHint > 0) {
                    baseWidth = widthHint;
                } else {
                    baseWidth = templateSpan;
                    scale = 0.34F;
                }
                NotchKeyframes keyframes = template.keyframesFor(templateSpan / 2.0F, templateHeight / 2.0F,
                        baseWidth * scale, templateHeight, mode);
                NotchKeyframes scaled;
                float factor;
                // Every keyframe is multiplied by view width / template width; view 1000 over
                // template 400 gives 2.5. A factor that is not positive, NaN or infinite drops the
                // result.
                if (keyframes != null && !((factor = width / this.bigTemplate.width) <= 0.0F) && !Float.isNaN(factor)
                        && !Float.isInfinite(factor)) {
                    scaled = new NotchKeyframes(NotchKeyframes.scale(keyframes.start, factor),
                            NotchKeyframes.scale(keyframes.middle, factor),
                            NotchKeyframes.scale(keyframes.end, factor), keyframes.dismissible, false);
                } else {
                    scaled = null;
                }
                bigTemplateLayout = scaled;
                if (scaled == null) {
                    return null;
                }
                CircleGeometry expanded = scaled.middle;
                float expandedBottom = expanded.height / 2.0F + expanded.centerY;
                CircleGeometry collapsed = scaled.end;
                // The needed height is the larger bottom edge of the middle and end keyframes,
                // rounded up.
                int neededHeight = (int) Math.ceil(Math.max(expandedBottom, collapsed.height / 2.0F + collapsed.centerY));
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                // The layout params are written only when the height differs, so repeated calls do
                // not start new layout passes.
                if (layoutParams != null && layoutParams.height != neededHeight) {
                    layoutParams.height = neededHeight;
                    setLayoutParams(layoutParams);
                }
                return bigTemplateLayout;
            }
        }
        bigTemplateLayout = null;
        return null;
    }

    public final void updateStatus(BatteryState state) {
        this.batteryState = state;
        invalidate();
        NotchController runtime = this.runtime;
        if (runtime != null && !runtime.released) {
            // The runtime keeps the state before each change for its presentations, and its timer
            // decides whether the new Wi-Fi state is presented.
            runtime.currentState = state;
            runtime.styles.updateState(state);
            runtime.tick();
        }
        // The spoken description is built from fixed strings: a battery percentage or an unknown
        // marker, a network part chosen by connection type 3, 2 or otherwise Wi-Fi state -1, 0 or
        // signal level, and a suffix for type 1 with connectivity 4, the same case that draws the
        // mark.
        int connectionType = state.connectionType;
        String network;
        if (connectionType == 3) {
            network = "\u70ed\u70b9\u5df2\u5f00\u542f";
        } else if (connectionType == 2) {
            network = "\u79fb\u52a8\u6570\u636e\u53ef\u7528";
        } else {
            StringBuilder builder = new StringBuilder("Wi-Fi");
            int wifiState = state.wifiState;
            String wifiText;
            if (wifiState == -1) {
                wifiText = "\u72b6\u6001\u672a\u77e5";
            } else if (wifiState == 0) {
                wifiText = "\u672a\u8fde\u63a5";
            } else {
                int signalLevel = state.signalLevel;
                wifiText = signalLevel < 0 ? "\u5f3a\u5ea6\u672a\u77e5" : signalLevel + "\u7ea7";
            }
            network = builder.append(wifiText).toString();
        }
        StringBuilder builder = new StringBuilder("iPhone Duo \u4fe1\u53f7\u5c9b\uff0c\u7535\u91cf");
        int batteryLevel = state.batteryLevel;
        setContentDescription(builder.append(batteryLevel < 0 ? "\u672a\u77e5" : batteryLevel + "%").append("\uff0c")
                .append(network)
                .append(state.connectionType == 1 && state.connectivityState == 4 ? "\uff0c\u65e0\u4e92\u8054\u7f51" : "")
                .toString());
    }

    /**
     * The area starts as the padded view rectangle and shrinks to each anchor, with the anchors'
     * positions measured relative to this view's root offset.
     */
    public final void updateVisibleBounds() {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        visibleBounds.set(paddingLeft, paddingTop, right, bottom);
        int[] offsets = offsetBuffer;
        computeOffsetToRoot(this, offsets);
        int originX = offsets[0];
        int originY = offsets[1];
        updateClipRect(leftAnchor, originX, originY);
        updateClipRect(rightAnchor, originX, originY);
    }

    public final FrameSnapshot captureSnapshot() {
        // Captures only the live ring style of an attached view with a non-empty drawing area.
        if (!modeSet && style == 0 && isAttachedToWindow()) {
            updateVisibleBounds();
            Rect rect = visibleBounds;
            if (!rect.isEmpty()) {
                FrameSnapshot snapshot = new FrameSnapshot();
                snapshot.width = rect.width();
                snapshot.height = rect.height();
                Picture picture = new Picture();
                // The finally block clears captureTarget even if drawing throws, so later frames
                // stop recording; only the recorded numbers are kept, not the Picture.
                captureTarget = snapshot;
                try {
                    drawStatusBar(picture.beginRecording(rect.width(), rect.height()), snapshot.width, snapshot.height);
                } finally {
                    picture.endRecording();
                    captureTarget = null;
                }
                float left = rect.left;
                int[] offsets = windowOffsets;
                computeOffsetToRoot(this, offsets);
                // x uses the window's x plus the root offset, and y uses the root's screen y,
                // giving display coordinates for the drawing area's corner.
                snapshot.x = AppSupport.getWindowX(getRootView()) + offsets[0] + left;
                int[] rootLocation = new int[2];
                getRootView().getLocationOnScreen(rootLocation);
                snapshot.y = rootLocation[1] + offsets[1] + rect.top;
                // A NaN moduleX means the ring module was not recorded, and the snapshot is
                // rejected.
                if (snapshot.width > 0.0F && snapshot.height > 0.0F && !Float.isNaN(snapshot.moduleX)) {
                    return snapshot;
                }
            }
        }
        return null;
    }

    /**
     * Stores the blend inputs that onDraw reads; it does not invalidate, so the caller must
     * request the redraw.
     */
    public final void setPresentation(CircleGeometry frame, FrameSnapshot snapshot, float offsetX, float offsetY,
            float blend, boolean interpolate) {
        pendingFrame = frame;
        pendingSnapshot = snapshot;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.blend = blend;
        this.interpolate = interpolate;
    }

    public final void setMode(int style, boolean lockScreenMode) {
        // Leaving lock-screen mode while attached removes the network listener added earlier.
        if (modeSet && this.lockScreenMode && !lockScreenMode && isAttachedToWindow()) {
            NetworkStateMonitor.getInstance(getContext()).removeListener(this);
        }
        modeSet = true;
        this.lockScreenMode = lockScreenMode;
        thumbnailMode = false;
        this.style = style;
        if (!lockScreenMode) {
            // Preview mode installs a fixed sample state, replacing any live one.
            batteryState = new BatteryState(76, 3, 3, 3, 1, 0L, 1, 0);
        }
        // Lock-screen mode follows network changes only while the preview is active and the view
        // is attached.
        if (lockScreenMode && previewActive && isAttachedToWindow()) {
            NetworkStateMonitor.getInstance(getContext()).addListener(this);
        }
        invalidate();
    }

    public final StatusBarLayout computeLayout(float width, float height) {
        View rootView = getRootView();
        // getIdentifier returns 0 for a missing name, so views that do not exist are treated as
        // null and the size fallbacks apply.
        if (rootView != cachedRoot) {
            cachedRoot = rootView;
            int temperatureId = getResources()
                    .getIdentifier("txtSmallWeatherTemperature", "id", getContext().getPackageName());
            int weatherIconId = getResources()
                    .getIdentifier("imgSmallCurrentWeather", "id", getContext().getPackageName());
            View none = null;
            View temperature;
            if (temperatureId == 0) {
                temperature = null;
            } else {
                temperature = rootView.findViewById(temperatureId);
            }
            temperatureView = temperature instanceof TextView ? (TextView) temperature : null;
            weatherIconView = weatherIconId != 0 ? rootView.findViewById(weatherIconId) : none;
        }
        TextView temperatureView = this.temperatureView;
        float textSize;
        if (temperatureView != null) {
            textSize = temperatureView.getTextSize();
        } else {
            // Clock size falls back to 40% of the height, or to the _13ssp dimen when that exists.
            textSize = height * 0.4F;
            int identifier = getResources().getIdentifier("_13ssp", "dimen", getContext().getPackageName());
            if (identifier != 0) {
                textSize = getResources().getDimension(identifier);
            }
        }
        View paddedView = this.temperatureView;
        float paddingEnd;
        if (paddedView != null && paddedView.getPaddingEnd() > 0) {
            paddingEnd = this.temperatureView.getPaddingEnd();
        } else {
            paddingEnd = height * 0.24F;
            int identifier = getResources().getIdentifier("_8sdp", "dimen", getContext().getPackageName());
            if (identifier != 0) {
                paddingEnd = getResources().getDimension(identifier);
            }
        }
        View weatherIcon = weatherIconView;
        float iconSide;
        if (weatherIcon != null && weatherIcon.getWidth() > 0 && weatherIconView.getHeight() > 0) {
            iconSide = Math.min(weatherIconView.getWidth(), weatherIconView.getHeight());
        } else {
            iconSide = 0.0F;
        }
        // Derived sizes, for width 200 and height 40 with no views or dimens: clockStart min(14.4,
        // 9.6) = 9.6, iconBox 30.4, stroke 2.6, ringRadius 13.9, moduleCenterX 175.2, text size
        // 16, and clock slot 175.2 - 15.2 - 6.4 - 9.6 = 144.
        float clockStart = Math.min(0.36F * height, !(paddingEnd > 0.0F) ? height * 0.24F : paddingEnd);
        float maxIcon = 0.76F * height;
        float iconBox = Math.min(maxIcon, !(iconSide > 0.0F) ? maxIcon : iconSide);
        // The stroke is the smaller of 6.5% of the height and 9% of the icon box, and the ring
        // fits inside the box with its stroke.
        float strokeWidth = Math.min(0.065F * height, 0.09F * iconBox);
        float ringRadius = Math.max(0.0F, (iconBox - strokeWidth) / 2.0F);
        float halfIcon = iconBox / 2.0F;
        float moduleCenterX = width - clockStart - halfIcon;
        float clockTextSize = Math.min(0.44F * height, !(textSize > 0.0F) ? height * 0.4F : textSize);
        // The clock slot ends before the module's left edge, less a gap of max(16% of the height,
        // half the clock start), and is clamped at zero.
        float clockWidth = Math.max(0.0F, moduleCenterX - halfIcon - Math.max(0.16F * height, 0.5F * clockStart) - clockStart);
        return new StatusBarLayout(clockTextSize, clockStart, moduleCenterX, height / 2.0F, ringRadius, strokeWidth,
                iconBox * 0.55F, clockWidth);
    }

    /**
     * Measures what drawStatusBar draws at this size: the clock's text size, with alpha 0 when its
     * slot is too narrow for it to be drawn, and the module's size (the ring's outer diameter in
     * style 0, the icon otherwise).
     */
    public final DuoMetrics measureLayout(int width, int height) {
        StatusBarLayout layout = computeLayout(width, height);
        float moduleSize = style == 0 ? layout.ringRadius * 2.0F + layout.strokeWidth : layout.iconSize;
        float clockAlpha = layout.clockWidth > 0.3F * height ? 1.0F : 0.0F;
        return new DuoMetrics(layout.textSize, clockAlpha, moduleSize, moduleSize);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Preference changes reach prefsListener only while the view is attached; detach
        // unregisters it.
        CompatHelper.getStatusPrefs(getContext()).registerOnSharedPreferenceChangeListener(prefsListener);
        if (!modeSet) {
            getViewTreeObserver().addOnPreDrawListener(attachPreDrawListener);
        }
        if (!modeSet) {
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
        // Mode views only register the network listener, in lock-screen preview, and skip the
        // posted task.
        if (modeSet) {
            if (lockScreenMode && previewActive) {
                NetworkStateMonitor.getInstance(getContext()).addListener(this);
            }
            return;
        }
        // The task is posted, so it runs after attachment finishes.
        post(new ShowSuccessTask(this, 19));
    }

    @Override
    public final void onDetachedFromWindow() {
        // Undoes everything attach and the anchors registered. Removing a pre-draw listener that
        // was never added does nothing, so both removals run without checks.
        CompatHelper.getStatusPrefs(getContext()).unregisterOnSharedPreferenceChangeListener(prefsListener);
        getViewTreeObserver().removeOnPreDrawListener(attachPreDrawListener);
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        View leftAnchor = this.leftAnchor;
        LayoutChangeListener listener = layoutListener;
        if (leftAnchor != null) {
            leftAnchor.removeOnLayoutChangeListener(listener);
        }
        View rightAnchor = this.rightAnchor;
        if (rightAnchor != null) {
            rightAnchor.removeOnLayoutChangeListener(listener);
        }
        this.leftAnchor = null;
        this.rightAnchor = null;
        NotchDrawer renderer = this.layerRenderer;
        ((Path) renderer.drawPath).reset();
        ((Path) renderer.arcPath).reset();
        renderer.boundsReady = false;
        NotchController runtime = this.runtime;
        if (runtime != null) {
            runtime.stop(false);
            this.runtime = null;
        }
        if (modeSet && lockScreenMode) {
            NetworkStateMonitor.getInstance(getContext()).removeListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // A zero-size view draws nothing.
        if (!(width <= 0.0F) && !(height <= 0.0F)) {
            CookDuoView mirror = mirrorView;
            if (mirror != null) {
                mirror.updateVisibleBounds();
                Rect rect = mirror.visibleBounds;
                if (!rect.isEmpty()) {
                    int[] mirrorLocation = new int[2];
                    int[] ownLocation = new int[2];
                    mirror.getLocationOnScreen(mirrorLocation);
                    getLocationOnScreen(ownLocation);
                    int save = canvas.save();
                    // On API 29+ the full matrices between the two views are combined, which
                    // covers scale and rotation; older versions use only the difference in screen
                    // positions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Matrix matrix = new Matrix();
                        mirror.transformMatrixToGlobal(matrix);
                        transformMatrixToLocal(matrix);
                        canvas.concat(matrix);
                        canvas.translate(rect.left, rect.top);
                    } else {
                        canvas.translate(mirrorLocation[0] - ownLocation[0] + rect.left,
                                mirrorLocation[1] - ownLocation[1] + rect.top);
                    }
                    mirror.drawStatusBar(canvas, rect.width(), rect.height());
                    canvas.restoreToCount(save);
                    return;
                }
            } else {
                // The thumbnail is min(0.9 × width, 3 × height) wide and centred; width 400 and
                // height 60 give 180, offset 110.
                if (thumbnailMode) {
                    float thumbnailWidth = Math.min(0.9F * width, 3.0F * height);
                    int save = canvas.save();
                    canvas.translate((width - thumbnailWidth) / 2.0F, 0.0F);
                    drawStatusBar(canvas, thumbnailWidth, height);
                    canvas.restoreToCount(save);
                    return;
                }
                // In live mode an empty drawing area draws nothing, and so does an empty mirror
                // area.
                if (!modeSet) {
                    updateVisibleBounds();
                    Rect rect = visibleBounds;
                    if (!rect.isEmpty()) {
                        int save = canvas.save();
                        canvas.translate(rect.left, rect.top);
                        drawStatusBar(canvas, rect.width(), rect.height());
                        canvas.restoreToCount(save);
                        return;
                    }
                } else {
                    CircleGeometry frame = this.presentationFrame;
                    if (frame != null) {
                        FrameSnapshot snapshot = pendingSnapshot;
                        RectF scratchRect = this.scratchRect;
                        Paint strokePaint = this.strokePaint;
                        Paint textPaint = this.textPaint;
                        float moduleSize = frame.moduleSize;
                        float alpha = frame.alpha;
                        float frameHeight = frame.height;
                        boolean swapped = true;
                        float centerY = frame.centerY;
                        IconStyle iconStyle = this.iconStyle;
                        Rect textBounds = this.textBounds;
                        // The blend runs only with a snapshot, a start frame and a non-negative
                        // blend.
                        if (snapshot != null) {
                            CircleGeometry from = pendingFrame;
                            if (from != null) {
                                float blendValue = blend;
                                if (blendValue >= 0.0F) {
                                    float progress = Math.max(0.0F, Math.min(1.0F, blendValue));
                                    float targetX = snapshot.x + offsetX;
                                    float targetY = snapshot.y + offsetY;
                                    boolean interpolate = this.interpolate;
                                    float fromCenterY = from.centerY;
                                    float left;
                                    float right;
                                    float top;
                                    float bottom;
                                    // Interpolating lerps each edge of the pill from the start
                                    // frame to the snapshot's rectangle at the target position;
                                    // otherwise the pill keeps presentationFrame's bounds.
                                    if (interpolate) {
                                        left = AppHolder.lerp(from.left(), targetX, progress);
                                        right = AppHolder.lerp(from.right(), targetX + snapshot.width, progress);
                                        float halfHeight = from.height / 2.0F;
                                        top = AppHolder.lerp(fromCenterY - halfHeight, targetY, progress);
                                        bottom = AppHolder.lerp(halfHeight + fromCenterY, snapshot.height + targetY, progress);
                                    } else {
                                        left = frame.left();
                                        right = frame.right();
                                        top = centerY - frameHeight / 2.0F;
                                        bottom = top + frameHeight;
                                    }
                                    scratchRect.set(left, top, right, bottom);
                                    strokePaint.setStyle(Paint.Style.FILL);
                                    strokePaint.setColor(Color.BLACK);
                                    float pillHeight = bottom - top;
                                    float pillRadius = pillHeight / 2.0F;
                                    // The black pill is drawn before any alpha layer, so it stays
                                    // opaque while its content fades.
                                    canvas.drawRoundRect(scratchRect, pillRadius, pillRadius, strokePaint);
                                    boolean showClock = CallLabels.shouldShowClock(CompatHelper.getStatusPrefs(getContext()));
                                    SharedPreferences statusPrefs = CompatHelper.getStatusPrefs(getContext());
                                    boolean swapModules = statusPrefs != null && statusPrefs.getBoolean("swap_modules", false);
                                    int clipSave = canvas.save();
                                    // Clipping to the pill keeps morphing glyphs inside it.
                                    canvas.clipRect(scratchRect);
                                    if (showClock) {
                                        String time = DateFormat.format(DateFormat.is24HourFormat(getContext()) ? "HH:mm"
                                                : "h:mm", new Date()).toString();
                                        textPaint.setColor(Color.WHITE);
                                        textPaint.setTextSize(from.textSize);
                                        textPaint.getTextBounds(time, 0, time.length(), textBounds);
                                        float fromLeft = from.left();
                                        float fromRight = from.right();
                                        float clockX = ActivityPolicy.computeSpringPosition(from, textBounds.height(),
                                                textBounds.width());
                                        float textWidth = textBounds.width();
                                        float textX = (swapModules ? fromLeft + fromRight - clockX - textWidth : clockX)
                                                - textBounds.left;
                                        float textY = fromCenterY - (textBounds.top + textBounds.bottom) / 2.0F;
                                        float fromTextSize = from.textSize;
                                        ArrayList texts = snapshot.texts;
                                        ArrayList textPositions = snapshot.textPositions;
                                        float textSize = textPaint.getTextSize();
                                        float[][] glyphs;
                                        // morphLayout uses the shared text paint, and the finally
                                        // block restores its size. Each returned row holds the
                                        // start and end x, y, size and alpha of one piece: hours,
                                        // colon and minutes.
                                        try {
                                            glyphs = TimeTextHelper.morphLayout(time, textX, textY, fromTextSize,
                                                    textPaint, texts, textPositions, targetX, targetY);
                                        } finally {
                                            textPaint.setTextSize(textSize);
                                        }
                                        if (glyphs != null) {
                                            String[] parts = TimeTextHelper.splitTime(time);
                                            String[] pieces = parts == null ? null : new String[]{parts[0], ":", parts[1]};
                                            for (int index = 0; index < 3; index++) {
                                                float[] glyph = glyphs[index];
                                                float glyphAlpha = AppHolder.lerp(glyph[3], glyph[7], progress);
                                                // Pieces whose alpha is at or below 0.004, about
                                                // 1/255, are skipped because they would not show.
                                                if (!(glyphAlpha <= 0.004F)) {
                                                    textPaint.setTextSize(AppHolder.lerp(glyph[2], glyph[6], progress));
                                                    textPaint.setAlpha(Math.round(glyphAlpha * 255.0F));
                                                    canvas.drawText(pieces[index], AppHolder.lerp(glyph[0], glyph[4], progress),
                                                            AppHolder.lerp(glyph[1], glyph[5], progress), textPaint);
                                                }
                                            }
                                            // Restores full alpha because the paint is shared with
                                            // every other draw.
                                            textPaint.setAlpha(255);
                                        }
                                    }
                                    canvas.restoreToCount(clipSave);
                                    float fromLeft = from.left();
                                    float fromRight = from.right();
                                    float fromModuleOffset = ActivityPolicy.computeSpringOffset(from);
                                    float fromModuleSize = from.moduleSize;
                                    // The module moves from the start frame's position (spring
                                    // offset plus module size, mirrored across the pill when
                                    // swapped) to the snapshot's recorded module x at the target
                                    // position.
                                    float moduleX = AppHolder.lerp((swapModules
                                            ? fromLeft + fromRight - fromModuleSize - fromModuleSize - fromModuleOffset
                                            : fromModuleOffset) + fromModuleSize, snapshot.moduleX + targetX, progress);
                                    float snapshotModuleY = snapshot.moduleY + targetY;
                                    float moduleY = AppHolder.lerp(from.iconY, snapshotModuleY, progress);
                                    float moduleWidth = AppHolder.lerp(from.moduleSize, snapshot.moduleWidth, progress);
                                    float centerX = (left + right) / 2.0F;
                                    float middleY = (top + bottom) / 2.0F;
                                    float pillWidth = right - left;
                                    float contentAlpha = this.interpolate ? 1.0F : frame.contentAlpha;
                                    float blendedTextSize = from.textSize;
                                    CircleGeometry blended = new CircleGeometry(centerX, middleY, pillWidth, pillHeight, 0.0F,
                                            blendedTextSize, moduleX, moduleY, moduleWidth, 1.0F, contentAlpha);
                                    // The scale moves toward 1.3, so at progress 1 it matches
                                    // drawStatusBar's fixed scale.
                                    iconStyle.setScale(AppHolder.lerp(computeScale(from), 1.3F, progress));
                                    // Interpolating draws the blended geometry at full alpha.
                                    // Otherwise an alpha layer over the pill fades the content,
                                    // and the frame's own geometry is drawn translated by its
                                    // spring offset with its own scale.
                                    int layerSave = this.interpolate ? canvas.save()
                                            : canvas.saveLayerAlpha(left, top, right, bottom, Math.round(alpha * 255.0F));
                                    if (this.interpolate) {
                                        Context context = getContext();
                                        BatteryState batteryState = this.batteryState;
                                        ColorTransition renderState = this.renderState;
                                        long frameTime = this.frameTime;
                                        this.layerRenderer.drawFrame(canvas, context, blended, batteryState, renderState, frameTime);
                                    } else {
                                        int save = canvas.save();
                                        float frameLeft = frame.left();
                                        float frameRight = frame.right();
                                        float frameModuleOffset = ActivityPolicy.computeSpringOffset(frame);
                                        canvas.translate(swapModules
                                                ? frameLeft + frameRight - moduleSize - moduleSize - frameModuleOffset
                                                : frameModuleOffset, 0.0F);
                                        iconStyle.setScale(computeScale(frame));
                                        Context context = getContext();
                                        BatteryState batteryState = this.batteryState;
                                        ColorTransition renderState = this.renderState;
                                        long frameTime = this.frameTime;
                                        this.layerRenderer.drawFrame(canvas, context, frame, batteryState, renderState, frameTime);
                                        canvas.restoreToCount(save);
                                    }
                                    canvas.restoreToCount(layerSave);
                                    return;
                                }
                            }
                        }
                        // Presentation without a blend: the pill comes from the frame, the content
                        // inside an alpha layer.
                        float halfHeight = frameHeight / 2.0F;
                        float top = centerY - halfHeight;
                        float left = frame.left();
                        float right = frame.right();
                        float bottom = top + frameHeight;
                        scratchRect.set(left, top, right, bottom);
                        strokePaint.setStyle(Paint.Style.FILL);
                        strokePaint.setColor(Color.BLACK);
                        canvas.drawRoundRect(scratchRect, halfHeight, halfHeight, strokePaint);
                        int layerSave = canvas.saveLayerAlpha(frame.left(), top, frame.right(), bottom,
                                Math.round(alpha * 255.0F));
                        boolean showClock = CallLabels.shouldShowClock(CompatHelper.getStatusPrefs(getContext()));
                        SharedPreferences statusPrefs = CompatHelper.getStatusPrefs(getContext());
                        // swapped started true and stays true only when the swap_modules
                        // preference is on.
                        if (statusPrefs == null || !statusPrefs.getBoolean("swap_modules", false)) {
                            swapped = false;
                        }
                        if (showClock) {
                            String time;
                            if (modeSet && !lockScreenMode) {
                                time = "9:41";
                            } else {
                                time = DateFormat.format(DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "h:mm",
                                        new Date()).toString();
                            }
                            textPaint.setColor(Color.WHITE);
                            textPaint.setTextSize(frame.textSize);
                            textPaint.getTextBounds(time, 0, time.length(), textBounds);
                            float frameLeft = frame.left();
                            float frameRight = frame.right();
                            float clockX = ActivityPolicy.computeSpringPosition(frame, textBounds.height(), textBounds.width());
                            float textWidth = textBounds.width();
                            canvas.drawText(time, (swapped ? frameLeft + frameRight - clockX - textWidth : clockX) - textBounds.left,
                                    centerY - (textBounds.top + textBounds.bottom) / 2.0F, textPaint);
                        }
                        iconStyle.setScale(computeScale(frame));
                        int save = canvas.save();
                        float frameLeft = frame.left();
                        float frameRight = frame.right();
                        float moduleOffset = ActivityPolicy.computeSpringOffset(frame);
                        // Moves the renderer's drawing by the spring offset, or by its mirror
                        // across the pill when swapped.
                        canvas.translate(swapped ? frameLeft + frameRight - moduleSize - moduleSize - moduleOffset : moduleOffset,
                                0.0F);
                        Context context = getContext();
                        BatteryState batteryState = this.batteryState;
                        ColorTransition renderState = this.renderState;
                        long frameTime = this.frameTime;
                        this.layerRenderer.drawFrame(canvas, context, frame, batteryState, renderState, frameTime);
                        canvas.restoreToCount(save);
                        canvas.restoreToCount(layerSave);
                        return;
                    }
                    // Mode views with no presentation frame draw the bar across the whole view.
                    drawStatusBar(canvas, width, height);
                }
            }
        }
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // In lock-screen mode the listener stays only while the window is visible, the preview is
        // active and the view is attached; any other case removes it.
        if (modeSet && lockScreenMode) {
            if (visibility == View.VISIBLE && previewActive && isAttachedToWindow()) {
                NetworkStateMonitor.getInstance(getContext()).addListener(this);
                return;
            }
            NetworkStateMonitor.getInstance(getContext()).removeListener(this);
        }
    }

    public void setBigTemplate(GeometryHelper template) {
        this.bigTemplate = template;
        // Clears the cached layout, so buildTemplate must run again for the new template.
        bigTemplateLayout = null;
        invalidate();
    }

    /**
     * Enters preview mode, then overwrites setMode's sample state with one of two fixed states.
     */
    public void setExampleState(boolean example) {
        setMode(0, false);
        batteryState = new BatteryState(76, 3, example ? 3 : -1, !example ? 1 : 3, 1, 0L, example ? 1 : 0, -1);
        invalidate();
    }

    public void setHotspotReference(NotchKeyframes hotspotReference) {
        this.hotspotReference = hotspotReference;
        invalidate();
    }

    public void setPresentationFrame(CircleGeometry presentationFrame) {
        // Clearing the mirror lets onDraw reach the presentation branch.
        mirrorView = null;
        this.presentationFrame = presentationFrame;
        invalidate();
    }

    public void setPreviewActive(boolean previewActive) {
        this.previewActive = previewActive;
        if (modeSet && lockScreenMode) {
            if (previewActive && isAttachedToWindow()) {
                NetworkStateMonitor.getInstance(getContext()).addListener(this);
                return;
            }
            NetworkStateMonitor.getInstance(getContext()).removeListener(this);
        }
    }

    public void setStyle(int style) {
        // Any value other than 1 becomes 0.
        this.style = style != 1 ? 0 : 1;
        invalidate();
    }

    public void setStyleThumbnail(int style) {
        // setMode clears thumbnailMode, so the flag has to be set after it.
        setMode(style, false);
        thumbnailMode = true;
        invalidate();
    }
}
