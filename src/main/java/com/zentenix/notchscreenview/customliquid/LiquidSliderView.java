/*
 * Draws a horizontal slider whose pill-shaped thumb is moved by touch drags or by the setters, and
 * reports changes to optional listeners. Every new value is passed through valueRange.clamp,
 * stored in value and handed to animateTo, which sets the target of valueSpring; resetAnimations
 * builds that spring and four others (press, stretch, width, height) together, so animateTo must
 * not run before it. onDraw rebuilds the track, fill and thumb rectangles on each frame from
 * displayValue and the spring-driven fields. It layers a blurred shadow, a scaled copy of the
 * track inside the thumb, a white fill, a stroke, an inner glow and an optional value label, each
 * weighted by pressProgress. refreshColors picks the dark or light palette and runs again on
 * attach, on configuration changes and when the theme is set directly; an optional host view also
 * receives invalidations and the posted settle task.
 */
package com.zentenix.notchscreenview.customliquid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import java.lang.reflect.Method;
import java.util.Locale;

import app.notch.ClickListener;
import app.notch.CornerRadiusCallback;
import app.notch.EnumNames;
import app.notch.MultiTaskRunnable;
import app.notch.OnDragStartListener;
import app.notch.PreferenceChangeListener3;
import app.notch.SpringUpdateListener;
import app.notch.StringFormatter;
import app.notch.ValueRange;
import app.notch.ViewAttachListener;

public final class LiquidSliderView extends View {
    /**
     * Fallback fill color, used while no theme-specific track color attribute is set.
     */
    public static final int defaultProgressColor = Color.rgb(0, 136, 255);
    /**
     * Optional second view that is invalidated with this one and that receives the settle task;
     * null means this view does both.
     */
    public View animationHostView;
    public final ViewAttachListener attachListener = new ViewAttachListener(this, 26);
    public final BlurMaskFilter blurFilter;
    public final float blurRadius;
    public final Paint bitmapPaint;
    public int darkTrackColor;
    public final float density;
    /**
     * Position the thumb and fill are drawn at; onDraw and updateThumbRect read this rather than
     * value, and it is snapped to value on reset and on resize.
     */
    public float displayValue;
    public boolean fromUser;
    public SpringAnimation heightSpring;
    public boolean isDarkTheme;
    public boolean isDragging;
    public float touchDownX;
    public float touchDownY;
    /**
     * SystemClock.uptimeMillis deadline up to which onDraw shows the value label even when no drag
     * is in progress.
     */
    public long labelVisibleUntil;
    public final Paint labelPaint;
    public int lightTrackColor;
    /**
     * Target most recently given to valueSpring, in value units rather than as a 0..1 fraction;
     * drag steps are added to it.
     */
    public float animatedProgress;
    public float lastTouchX;
    public boolean hasDarkTrackColor;
    public boolean hasLightTrackColor;
    /**
     * At least one pixel, so the pressed stroke stays visible at low densities.
     */
    public final float strokeWidth;
    public final float touchSlop;
    public SpringAnimation pressSpring;
    /**
     * Press amount that cross-fades the thumb from a solid white pill (0) to a see-through
     * outlined pill (1).
     */
    public float pressProgress;
    public int progressColor;
    public final Paint progressPaint;
    public final RectF progressRect;
    public SpringAnimation stretchSpring;
    /**
     * Divided by 10 in updateThumbRect to widen the thumb and flatten it slightly while dragging.
     */
    public float stretchAmount;
    public final Paint thumbGlowPaint;
    public final RectF thumbRect;
    public final Paint thumbShadowPaint;
    public final Paint thumbStrokePaint;
    public final RectF scratchRect;
    public final RectF touchRect;
    public final RectF trackRect;
    public final Paint trackPaint;
    /**
     * Full height of the track bar; half of it serves as both the vertical extent above centre and
     * the corner radius.
     */
    public final float trackHeight;
    /**
     * Offscreen copy of the track and fill, sized to the view, that the pressed thumb draws scaled
     * inside its outline.
     */
    public Bitmap trackBitmap;
    public Canvas trackCanvas;
    public final Path clear;
    /**
     * Multiplier on the thumb width; starts at 1 and widthSpring is sent to 1.5 when a drag
     * starts.
     */
    public float thumbWidth;
    public float thumbHeight;
    /**
     * Smallest side of the touch target around the thumb, 48 density units, used to decide whether
     * a drag began on the thumb.
     */
    public final float touchMinSize;
    public final float thumbMinWidth;
    public final float thumbMinHeight;
    public final float thumbMaxWidth;
    public final float thumbMaxHeight;
    public ValueRange valueRange;
    public float value;
    public SpringAnimation valueSpring;
    public SpringAnimation widthSpring;
    public boolean settlePending;
    /**
     * View the settle task was posted to, kept so the callback can be removed from that same view
     * later.
     */
    public View settleView;
    /**
     * Raw display density, used only for the one-unit shadow offset; sizing uses density instead.
     */
    public final float unit;
    /**
     * Smallest change the value and press springs treat as visible; it must stay positive, because
     * createSpring throws otherwise.
     */
    public float visibilityThreshold;
    /**
     * Set once setDarkTheme is called; from then on refreshColors keeps isDarkTheme instead of
     * detecting the theme.
     */
    public boolean themeOverridden;
    public final MultiTaskRunnable settleRunnable;
    public final PreferenceChangeListener3 preferenceListener;
    public SharedPreferences preferences;
    /**
     * Guards against registering the preference listener twice and against unregistering it when
     * it was never registered.
     */
    public boolean preferencesListening;

    public OnDragStartListener dragStartListener;

    public CornerRadiusCallback valueChangeListener;

    public ClickListener valueCommitListener;

    /**
     * Sizes are computed first, paints set up, optional track colors read from XML, and only then
     * are colors applied and springs built. resetAnimations has to come before animateTo, because
     * valueSpring is null until resetAnimations creates it.
     */
    public LiquidSliderView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.unit = getResources().getDisplayMetrics().density;
        // A dimension resource named "_1sdp" is looked up by name at runtime; getIdentifier
        // returns 0 when it is missing, and the display density is then used.
        int sdpId = getResources().getIdentifier("_1sdp", "dimen", getContext().getPackageName());

        density = sdpId != 0 ? getResources().getDimension(sdpId):unit;
        // Flag 1 is ANTI_ALIAS_FLAG; the bitmap paint below uses 3, which adds FILTER_BITMAP_FLAG
        // for smooth scaling of the track copy.
        this.trackPaint = new Paint(1);
        this.progressPaint = new Paint(1);
        this.bitmapPaint = new Paint(3);
        this.thumbShadowPaint = new Paint(1);
        this.thumbStrokePaint = new Paint(1);
        this.thumbGlowPaint = new Paint(1);
        this.labelPaint = new Paint(1);
        this.trackRect = new RectF();
        this.touchRect = new RectF();
        this.progressRect = new RectF();
        this.thumbRect = new RectF();
        this.scratchRect = new RectF();
        this.clear = new Path();
        this.visibilityThreshold = 0.001f;
        this.valueRange = new ValueRange(0.0f, 1.0f);
        this.thumbWidth = 1.0f;
        this.thumbHeight = 1.0f;
        this.progressColor = defaultProgressColor;
        this.settleRunnable = new MultiTaskRunnable(this, 21);
        this.preferenceListener = new PreferenceChangeListener3(this, 0);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.trackHeight = density * 5.0f;
        this.blurRadius = density * 4.0f;
        this.touchMinSize = density * 48.0f;
        this.thumbMinWidth = (density * 33.0f);
        this.thumbMinHeight = (density * 20.0f);
        this.thumbMaxWidth = (density * 28.0f);
        this.thumbMaxHeight = (density * 17.0f);
        // With density 0.5 this still gives 1 px rather than 0.5 px.
        this.strokeWidth = Math.max(density * 1.0f, 1.0f);
        this.blurFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
        this.progressPaint.setColor(this.progressColor);
        this.progressPaint.setStyle(Paint.Style.FILL);
        this.trackPaint.setStyle(Paint.Style.FILL);
        this.bitmapPaint.setFilterBitmap(true);
        this.thumbShadowPaint.setColor(Color.BLACK);
        this.thumbShadowPaint.setStyle(Paint.Style.FILL);
        this.thumbStrokePaint.setColor(Color.WHITE);
        this.thumbStrokePaint.setStyle(Paint.Style.STROKE);
        this.thumbGlowPaint.setColor(Color.BLACK);
        this.thumbGlowPaint.setStyle(Paint.Style.STROKE);
        this.labelPaint.setColor(Color.BLACK);
        this.labelPaint.setAlpha(220);
        this.labelPaint.setTextAlign(Paint.Align.CENTER);
        this.labelPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 10.0f);
        setWillNotDraw(false);
        // A software layer, because BlurMaskFilter, used for the thumb shadow and glow, is not
        // drawn by hardware acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (attrs != null) {
            // Attribute ids are resolved by name; both must exist, or neither color is read and
            // the progress color is used for both themes.
            int lightAttrId = context.getResources().getIdentifier("liquid_lightTrackColor", "attr", context.getPackageName());
            int darkAttrId = context.getResources().getIdentifier("liquid_darkTrackColor", "attr", context.getPackageName());
            if (lightAttrId != 0 && darkAttrId != 0) {
                TypedArray a = context.obtainStyledAttributes(attrs, new int[]{lightAttrId, darkAttrId});
                try {
                    // hasValue is kept separately because getColor returns the default 0 for an
                    // unset attribute, which cannot be told apart from a transparent color.
                    this.hasLightTrackColor = a.hasValue(0);
                    this.hasDarkTrackColor = a.hasValue(1);
                    this.lightTrackColor = a.getColor(0, 0);
                    this.darkTrackColor = a.getColor(1, 0);
                } finally {
                    a.recycle();
                }
            }
        }
        refreshColors();
        this.displayValue = this.value;
        resetAnimations();
        animateTo(this.value);
    }

    /**
     * Builds a SpringAnimation that rests at initialValue, with its spring's final position also
     * at initialValue, so it does not move until it is given a new target. Each argument is
     * checked just before it is applied, and a bad one throws IllegalArgumentException; a
     * threshold of 0 from the setters is ruled out by the 0.0001 floor in setVisibilityThreshold.
     */
    public static SpringAnimation createSpring(float initialValue, float dampingRatio, float stiffness, float visibilityThreshold, SpringUpdateListener listener) {
        SpringAnimation anim = new SpringAnimation(new FloatValueHolder(initialValue));
        SpringForce force = new SpringForce(initialValue);
        if (dampingRatio < 0.0f) {
            throw new IllegalArgumentException("Damping ratio must be non-negative");
        }
        force.setDampingRatio(dampingRatio);
        if (stiffness <= 0.0f) {
            throw new IllegalArgumentException("Spring stiffness constant must be positive.");
        }
        force.setStiffness(stiffness);
        anim.setSpring(force);
        if (visibilityThreshold <= 0.0f) {
            throw new IllegalArgumentException("Minimum visible change must be positive.");
        }
        anim.setMinimumVisibleChange(visibilityThreshold);
        // addUpdateListener refuses a running animation and never adds the same listener twice.
        anim.addUpdateListener(listener);
        return anim;
    }

    /**
     * Records the clamped target in animatedProgress, then starts valueSpring toward it; a later
     * call simply moves the running spring's target.
     */
    public final void animateTo(float value) {
        this.animatedProgress = this.valueRange.clamp(value);
        this.valueSpring.animateToFinalPosition(this.animatedProgress);
    }

    @Override
    public final boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Maps a value to a 0..1 position along the track, mirrored for right-to-left layouts. For
     * example, with range 0..10, v = 2.5 gives 0.25, or 0.75 in RTL. A span below 1e-6 gives 0 to
     * avoid dividing by zero, and values outside the range are held at 0 or 1.
     */
    public final float valueToFraction(float v) {
        ValueRange valueRange = this.valueRange;
        float span = valueRange.end - valueRange.start;
        float fraction = Math.max(0.0f, Math.min(1.0f, Math.abs(span) < 1.0E-6f ? 0.0f : (v - this.valueRange.start) / span));
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? 1.0f - fraction : fraction;
    }

    /**
     * Also redraws the host view when it is a different view, so both repaint in the same frame
     * after a state change.
     */
    public final void invalidateAll() {
        invalidate();
        View v = this.animationHostView;
        if (v != null && v != this) {
            v.invalidate();
        }
    }

    /**
     * Width between the paddings, never negative: width 300 with 10 px padding on each side gives
     * 280.
     */
    public final float trackWidth() {
        return Math.max(0.0f, (getWidth() - getPaddingRight()) - getPaddingLeft());
    }

    /**
     * A span of 0 is replaced by 1, so a drag step computed as span * dx / width is never forced
     * to 0 by an empty range.
     */
    public final float valueSpan() {
        ValueRange valueRange = this.valueRange;
        float span = valueRange.end - valueRange.start;
        return span == 0.0f ? 1.0f : span;
    }

    /**
     * Uses the application context, so the preferences object does not hold this view's activity
     * context.
     */
    public final void registerPreferenceListener() {
        if (this.preferencesListening) {
            return;
        }
        Context ctx = getContext().getApplicationContext();
        SharedPreferences prefs = ctx.getSharedPreferences("my_languages_pref", 0);
        // Kept so unregisterPreferenceListener and refreshColors use the same preferences object.
        this.preferences = prefs;
        prefs.registerOnSharedPreferenceChangeListener(this.preferenceListener);
        this.preferencesListening = true;
    }

    /**
     * Clears trackCanvas as well, so onDraw skips mirroring until onSizeChanged allocates a new
     * bitmap.
     */
    public final void recycleTrackBitmap() {
        Bitmap bitmap = this.trackBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            this.trackBitmap.recycle();
        }
        this.trackBitmap = null;
        this.trackCanvas = null;
    }

    /**
     * True after a drag moves or ends, false after setValue and after detaching; setValueSilently
     * leaves it unchanged.
     */
    public boolean getFromUser() {
        return this.fromUser;
    }

    public OnDragStartListener getOnDragStartListener() {
        return this.dragStartListener;
    }

    public CornerRadiusCallback getOnValueChangeListener() {
        return this.valueChangeListener;
    }

    public ClickListener getOnValueCommitListener() {
        return this.valueCommitListener;
    }

    public int getProgressColor() {
        return this.progressColor;
    }

    public float getValue() {
        return this.value;
    }

    public ValueRange getValueRange() {
        return this.valueRange;
    }

    public float getVisibilityThreshold() {
        return this.visibilityThreshold;
    }

    /**
     * Cancels a pending settle and every existing spring, snaps all animated state to the current
     * value, and then builds fresh springs. Because the springs take visibilityThreshold when they
     * are created, rebuilding them is how a threshold change takes effect. The value spring is
     * critically damped (ratio 1) and stiff, while the press, width and height springs have ratios
     * below 1, so they overshoot.
     */
    public final void resetAnimations() {
        this.settlePending = false;
        View pendingView = this.settleView;
        if (pendingView != null) {
            pendingView.removeCallbacks(this.settleRunnable);
        }
        this.settleView = null;
        SpringAnimation valueAnim = this.valueSpring;
        if (valueAnim != null) {
            valueAnim.cancel();
        }
        SpringAnimation pressAnim = this.pressSpring;
        if (pressAnim != null) {
            pressAnim.cancel();
        }
        SpringAnimation stretchAnim = this.stretchSpring;
        if (stretchAnim != null) {
            stretchAnim.cancel();
        }
        SpringAnimation widthAnim = this.widthSpring;
        if (widthAnim != null) {
            widthAnim.cancel();
        }
        SpringAnimation heightAnim = this.heightSpring;
        if (heightAnim != null) {
            heightAnim.cancel();
        }
        float current = this.value;
        this.animatedProgress = current;
        this.displayValue = current;
        this.stretchAmount = 0.0f;
        this.pressProgress = 0.0f;
        this.thumbHeight = 1.0f;
        this.thumbWidth = 1.0f;
        this.valueSpring = createSpring(current, 1.0f, 1000.0f, this.visibilityThreshold, new SpringUpdateListener(this, 0));
        // The press spring uses ten times the threshold, so with the default 0.001 it stops once
        // changes fall below 0.01.
        this.pressSpring = createSpring(0.0f, 0.5f, 300.0f, this.visibilityThreshold * 10.0f, new SpringUpdateListener(this, 1));
        this.stretchSpring = createSpring(0.0f, 1.0f, 1000.0f, 0.001f, new SpringUpdateListener(this, 2));
        this.widthSpring = createSpring(1.0f, 0.6f, 250.0f, 0.001f, new SpringUpdateListener(this, 3));
        this.heightSpring = createSpring(1.0f, 0.7f, 250.0f, 0.001f, new SpringUpdateListener(this, 4));
    }

    public final void unregisterPreferenceListener() {
        if (!this.preferencesListening || this.preferences == null) {
            return;
        }
        this.preferences.unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
        this.preferencesListening = false;
    }

    /**
     * The progress passed in has already been mirrored by valueToFraction in RTL. So in RTL,
     * fillRight = paddingLeft + trackWidth * progress marks where the fill starts, and it runs to
     * the right edge. For example, with padding 10, track width 280 and a value at 25% in RTL,
     * progress is 0.75, fillRight is 220, and the fill covers 220..290, which is 70 px or 25%.
     */
    public final void updateProgressRect(float progress) {
        float fillRight = getPaddingLeft() + (trackWidth() * progress);
        boolean ltr = getLayoutDirection() != View.LAYOUT_DIRECTION_RTL;
        if (ltr) {
            this.progressRect.set(getPaddingLeft(), this.trackRect.top, fillRight, this.trackRect.bottom);
        } else {
            this.progressRect.set(fillRight, this.trackRect.top, getWidth() - getPaddingRight(), this.trackRect.bottom);
        }
    }

    /**
     * Unless the theme was set through setDarkTheme, the dark flag is detected first, and then
     * every paint is recolored from it. The track always uses a gray with alpha 92 (dark, 91.8
     * rounded) or 51 (light). The fill uses the theme's XML track color if one was given, and
     * progressColor otherwise.
     */
    public final void refreshColors() {
        int trackColor;
        if (!this.themeOverridden) {
            // The app-wide dark mode flag wins; the stored theme mode is the fallback.
            Boolean appDark = null;
            // Reads a Boolean through reflection, from the static field "c" and the method "x0" on
            // a class loaded by name. Any exception, or a result that is not a Boolean, leaves
            // appDark null.
            try {
                Class<?> appCls = Class.forName("com.zentenix.notchscreenview.helpers.MyAppIsland");
                Object app = appCls.getField("c").get(null);
                Method m = app.getClass().getMethod("x0");
                Object r = m.invoke(app);
                if (r instanceof Boolean) {
                    appDark = (Boolean) r;
                }
            } catch (Exception ignored) {
            }
            boolean dark = false;
            if (appDark != null) {
                dark = appDark;
            } else {
                Integer prefTheme = null;
                try {
                    SharedPreferences prefs = this.preferences != null
                            ? this.preferences
                            : getContext().getApplicationContext().getSharedPreferences("my_languages_pref", 0);
                    // A missing key defaults to 3, which is neither 1 nor 2, so the system night
                    // mode decides.
                    prefTheme = prefs.getInt("key_current_theme_mode", 3);
                } catch (Exception ignored2) {
                }
                if (prefTheme != null) {
                    // 2 forces dark, 1 forces light, anything else follows the system night mode
                    dark = prefTheme == 2 || prefTheme != 1
                            && (getResources().getConfiguration().uiMode & 0x30) == 0x20;
                }
            }
            this.isDarkTheme = dark;
        }
        float alpha = isDarkTheme ? 91.8f : 51.0f;
        int strokeAlpha = Math.max(0, Math.min(255, Math.round(alpha)));
        int trackBase = isDarkTheme ? Color.rgb(120, 120, 128) : Color.rgb(120, 120, 120);
        this.trackPaint.setColor(strokeAlpha << 24 | (0xFFFFFF & trackBase));
        if (isDarkTheme) {
            boolean hasDark = this.hasDarkTrackColor;
            int darkColor = this.darkTrackColor;
            trackColor = hasDark ? darkColor : progressColor;
        } else {
            boolean hasLight = this.hasLightTrackColor;
            int lightColor = this.lightTrackColor;
            trackColor = hasLight ? lightColor : progressColor;
        }
        this.progressPaint.setColor(trackColor);
        // White shadow and glow on dark, black on light.
        int shadow = isDarkTheme ? Color.WHITE : Color.BLACK;
        this.thumbShadowPaint.setColor(shadow);
        this.thumbGlowPaint.setColor(shadow);
        invalidateAll();
    }

    /**
     * Thumb size comes from EnumNames.scaleValue on the press amount, times the width and height
     * multipliers, and is then distorted by stretch. With stretchAmount 1 the signal is 0.1, so X
     * gets 0.075 and Y gets 0.025. Width becomes width / 0.925, about 8% wider, and height becomes
     * 0.975 times, but never below thumbMaxHeight. Both factors are held within ±0.2, which X
     * reaches once |stretchAmount| ≥ 2.67.
     */
    public final void updateThumbRect() {
        float widthPulse = pressProgress;
        float currentWidth = EnumNames.scaleValue(thumbMinWidth, thumbMaxWidth, widthPulse, thumbMaxWidth);
        float currentHeight = EnumNames.scaleValue(thumbMinHeight, thumbMaxHeight, widthPulse, thumbMaxHeight);
        float stretchSignal = stretchAmount / 10.0f;
        float stretchFactorX = Math.max(-0.2f, Math.min(0.2f, 0.75f * stretchSignal));
        float stretchFactorY = Math.max(-0.2f, Math.min(0.2f, stretchSignal * 0.25f));
        float finalWidth = (currentWidth * thumbWidth) / (1.0f - stretchFactorX);
        float finalHeight = Math.max(thumbMaxHeight, (1.0f - stretchFactorY) * (currentHeight * thumbHeight));

        float thumbCenterX = trackWidth() * valueToFraction(displayValue) + getPaddingLeft();
        // The centre is limited to a quarter of the thumb width inside each padding edge, so at
        // the ends the thumb can overhang the track by a quarter of its width; a 40 px thumb at
        // value 0 has its left edge at paddingLeft - 10.
        float edgePadding = finalWidth * 0.25f;
        float minX = getPaddingLeft() + edgePadding;
        float maxX = getWidth() - getPaddingRight() - edgePadding;

        float centerX = Math.max(minX, Math.min(maxX, thumbCenterX));
        float centerY = getHeight() * 0.5f;

        thumbRect.set(
            centerX - (finalWidth * 0.5f),
            centerY - (finalHeight * 0.5f),
            centerX + (finalWidth * 0.5f),
            centerY + (finalHeight * 0.5f)
        );
    }

    /**
     * Registers the preference listener and re-detects the theme, in case the theme changed while
     * the view was detached.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerPreferenceListener();
        refreshColors();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshColors();
    }

    /**
     * Releases the preference listener, springs, parent touch interception and track bitmap. It
     * also clears all three listeners, so callers must set them again after the view is
     * reattached.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterPreferenceListener();
        resetAnimations();
        this.isDragging = false;
        this.fromUser = false;
        ViewParent p = getParent();
        if (p != null) {
            p.requestDisallowInterceptTouchEvent(false);
        }
        invalidateAll();
        recycleTrackBitmap();
        this.isDragging = false;
        this.fromUser = false;
        this.settlePending = false;
        this.dragStartListener = null;
        this.valueChangeListener = null;
        this.valueCommitListener = null;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() * 0.5f;
        float hTrack = this.trackHeight * 0.5f;

        trackRect.set(left, centerY - hTrack, right, centerY + hTrack);
        updateProgressRect(valueToFraction(displayValue));
        updateThumbRect();

        float trackLeft = getPaddingLeft();
        float trackRight = getWidth() - getPaddingRight();
        float h = getHeight();
        float yy = h * 0.5f;
        trackRect.set(trackLeft, yy - hTrack, trackRight, yy + hTrack);

        float trackRadius = hTrack;
        float snapDisplay = displayValue;
        float snapProgress = valueToFraction(snapDisplay);
        canvas.drawRoundRect(trackRect, trackRadius, trackRadius, trackPaint);
        updateProgressRect(snapProgress);
        canvas.drawRoundRect(progressRect, trackRadius, trackRadius, progressPaint);
        // Mirror the track into the offscreen bitmap that the pressed thumb magnifies
        if (trackCanvas != null && trackBitmap != null) {
            trackBitmap.eraseColor(0);
            trackCanvas.drawRoundRect(trackRect, trackRadius, trackRadius, trackPaint);
            trackCanvas.drawRoundRect(progressRect, trackRadius, trackRadius, progressPaint);
        }

        updateThumbRect();
        // The shadow fades as pressing increases: at rest its alpha is round(255 * 0.25) = 64, and
        // it is skipped once press passes 0.999.
        float unclipped = 1.0f - pressProgress;

        float shadowRadius;
        float strokeAlpha;
        if (unclipped > 0.001f) {
            Paint sp = this.thumbShadowPaint;
            sp.setColor(isDarkTheme ? Color.WHITE : Color.BLACK);
            sp.setAlpha(Math.round((unclipped * 255.0f) * 0.25f));
            sp.setMaskFilter(this.blurFilter);

            // The shadow is shifted down by one unit at the top and by half the blur radius at the
            // bottom, so it falls below the thumb.
            float shadowTop = thumbRect.top + (unit * 1.0f);
            float shadowBottom = thumbRect.bottom + (blurRadius * 0.5f);
            scratchRect.set(thumbRect.left, shadowTop, thumbRect.right, shadowBottom);

            shadowRadius = thumbRect.height() * 0.5f;
            canvas.drawRoundRect(scratchRect, shadowRadius, shadowRadius, sp);
            // The mask filter is removed after use, so other drawing with this paint is not
            // blurred.
            sp.setMaskFilter(null);
        }

        shadowRadius = pressProgress;
        Bitmap bmp = this.trackBitmap;
        Paint bmpPaint = this.bitmapPaint;
        Path clear = this.clear;
        // Only while pressed: the thumb outline becomes a clip, and the track copy is scaled about
        // the thumb centre by sx = 2/3 + p/3 and sy = max(0.05, p). At p = 0.5 that is 0.833 ×
        // 0.5; at p = 1 the copy is drawn 1:1, so the thumb shows the track behind it.
        if (bmp != null && shadowRadius > 0.001f) {
            clear.reset();
            clear.addRoundRect(thumbRect, thumbRect.height() * 0.5f, thumbRect.height() * 0.5f, Path.Direction.CW);

            int cp = canvas.save();
            canvas.clipPath(clear);

            float sx = 0.6666667f + (0.3333333f * shadowRadius);
            float sy = Math.max(0.05f, shadowRadius);

            canvas.scale(sx, sy, thumbRect.centerX(), thumbRect.centerY());
            canvas.drawBitmap(trackBitmap, 0.0f, 0.0f, bmpPaint);
            canvas.restoreToCount(cp);
        }

        strokeAlpha = 255.0f;
        // The white fill fades out as press grows: p = 0 gives alpha 255, p = 0.5 gives 128, and p
        // = 1 gives 0, which is skipped.
        int baseAlpha = Math.round((1.0f - pressProgress) * strokeAlpha);
        bmpPaint.setColor(Color.WHITE);
        bmpPaint.setAlpha(baseAlpha);
        if (baseAlpha > 0) {
            canvas.drawRoundRect(thumbRect, thumbRect.height() * 0.5f, thumbRect.height() * 0.5f, bmpPaint);
        }

        // Resets the alpha, because this paint is also used to draw the track bitmap on the next
        // frame.
        bmpPaint.setAlpha(255);
        if (pressProgress > 0.001f) {
            float sw = this.strokeWidth;
            Paint strokePaint = this.thumbStrokePaint;
            strokePaint.setStrokeWidth(sw);
            strokePaint.setAlpha(Math.round(pressProgress * 180.0f));

            // Insetting by half the stroke width keeps the whole stroke inside thumbRect, and the
            // radius shrinks by the same amount so the curve matches.
            float inset = sw * 0.5f;
            scratchRect.set(thumbRect.left + inset, thumbRect.top + inset, thumbRect.right - inset, thumbRect.bottom - inset);

            float sr = Math.max(0.0f, (scratchRect.height() * 0.5f) - inset);
            canvas.drawRoundRect(scratchRect, sr, sr, strokePaint);
        }

        // The glow width scales with press. A new BlurMaskFilter is created for each frame because
        // its radius changes with press.
        float glowBlur = 4.0f * density * pressProgress;
        if (pressProgress > 0.001f && glowBlur > 0.0f) {
            Paint gp = this.thumbGlowPaint;
            gp.setStrokeWidth(2.0f * glowBlur);
            gp.setAlpha(Math.round(pressProgress * 40.0f));
            gp.setMaskFilter(new BlurMaskFilter(glowBlur, BlurMaskFilter.Blur.NORMAL));

            clear.reset();
            clear.addRoundRect(thumbRect, thumbRect.height() * 0.5f, thumbRect.height() * 0.5f, Path.Direction.CW);

            int clipSave = canvas.save();
            canvas.clipPath(clear);

            // The glow rectangle extends sideways by the blur and is shifted downward (top +0.25,
            // bottom +1.25 blur). Clipped to the thumb outline, only its inner part shows, and
            // that part is stronger near the bottom.
            float gl = thumbRect.left - glowBlur;
            float gt = thumbRect.top + (0.25f * glowBlur);
            float gr = thumbRect.right + glowBlur;
            float gb = thumbRect.bottom + (1.25f * glowBlur);
            scratchRect.set(gl, gt, gr, gb);

            float glowRadius = (thumbRect.height() * 0.5f) + glowBlur;
            canvas.drawRoundRect(scratchRect, glowRadius, glowRadius, gp);
            canvas.restoreToCount(clipSave);
            gp.setMaskFilter(null);
        }

        // The label shows during a drag, or until labelVisibleUntil after setValue. Formatting
        // depends on the view tag: speed and scale tags round to 0.05 steps with a "×" suffix
        // (1.23 becomes "1.25×"). The highlight tag shows 0.05 steps as percent (0.37 becomes
        // round(7.4) * 5 = "35%"). Other tags show the rounded integer.
        if (isDragging || (SystemClock.uptimeMillis() <= labelVisibleUntil)) {
            String text;
            float v = value;
            String tag = String.valueOf(getTag());
            if ("siri_speed_value".equals(tag) || "siri_expanded_scale".equals(tag)) {
                float stepped = Math.round((v / 0.05f)) * 0.05f;
                text = String.format(Locale.US, "%.2f×", stepped);
            } else if ("siri_amplitude_value".equals(tag)) {
                text = String.format(Locale.US, "%.2f", v);
            } else if ("siri_highlight_strength".equals(tag)) {
                int stepInt = Math.round((v / 0.05f)) * 5;
                text = stepInt + "%";
            } else {
                int iv = Math.round(v);
                if ("siri_orb_y_offset".equals(tag) && iv > 0) {
                    text = StringFormatter.prefixed(iv, "+");
                } else {
                    text = String.valueOf(iv);
                }
            }

            Paint lp = this.labelPaint;
            Paint.FontMetrics fm = lp.getFontMetrics();
            // ascent is negative, so subtracting half of ascent + descent centres the text
            // vertically on the thumb.
            float baseline = thumbRect.centerY() - ((fm.ascent + fm.descent) * 0.5f);
            canvas.drawText(text, thumbRect.centerX(), baseline, lp);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float px = density;
        int w = Math.round(px * 240);
        int h = Math.round(px * 37);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    public final void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        recycleTrackBitmap();
        int width = getWidth();
        int height = getHeight();

        if (width > 0 && height > 0) {
            Bitmap bitmap = this.trackBitmap;
            if (bitmap == null || bitmap.getWidth() != width || this.trackBitmap.getHeight() != height) {
                recycleTrackBitmap();
                this.trackBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                this.trackCanvas = new Canvas(this.trackBitmap);
            }
        }

        this.displayValue = this.value;
        invalidateAll();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            this.touchDownX = e.getX();
            this.touchDownY = e.getY();
            // Returning true on ACTION_DOWN is what keeps the MOVE and UP events coming to this
            // view.
            this.isDragging = false;
            return true;
        }
        MultiTaskRunnable settleRunnable = this.settleRunnable;
        // Actions other than move, up and cancel, such as extra pointers, go to the default View
        // handling.
        if (action != MotionEvent.ACTION_MOVE) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                ViewParent p = getParent();
                if (p != null) {
                    p.requestDisallowInterceptTouchEvent(false);
                }
                boolean dragOver = this.isDragging;
                if (dragOver) {
                    this.settlePending = true;
                    View v = this.animationHostView;
                    if (v == null) {
                        v = this;
                    }
                    this.settleView = v;
                    // The settle task runs on the next animation frame of the host, or of this
                    // view when there is no host, and is removed if a new drag starts first.
                    v.postOnAnimation(settleRunnable);

                    this.fromUser = true;

                    ClickListener listener = this.valueCommitListener;
                    if (listener != null) {
                        listener.onValueCommitted(this.value);
                    }
                }
                this.isDragging = false;
                invalidateAll();
                return true;
            }
            return super.onTouchEvent(e);
        }
        float dx = e.getX() - this.touchDownX;
        float dy = e.getY() - this.touchDownY;
        if (!this.isDragging) {
            // A mostly vertical gesture is left to the parent
            if (Math.abs(dy) > this.touchSlop && Math.abs(dy) > Math.abs(dx)) {
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
            if (Math.abs(dx) > this.touchSlop && Math.abs(dx) > Math.abs(dy)) {
                this.isDragging = true;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                float startX = this.touchDownX;
                // The hit test uses the touch-down point against the thumb rectangle, widened to
                // at least touchMinSize on each side, so a small thumb still has a 48-unit target.
                boolean onThumb = false;
                float startY = this.touchDownY;
                updateThumbRect();
                float hitWidth = Math.max(this.touchMinSize, this.thumbRect.width());
                float hitHeight = Math.max(this.touchMinSize, this.thumbRect.height());
                RectF rectF = this.touchRect;
                float cx = this.thumbRect.centerX();
                rectF.set(cx - (hitWidth * 0.5f), this.thumbRect.centerY() - (0.5f * hitHeight), cx + (hitWidth * 0.5f), this.thumbRect.centerY() + (hitHeight * 0.5f));
                if (this.touchRect.contains(startX, startY)) {
                    onThumb = true;
                }
                // Cancels any settle from an earlier release, so it cannot act during the new
                // drag.
                this.settlePending = false;
                View view = this.settleView;
                if (view != null) {
                    view.removeCallbacks(settleRunnable);
                }
                this.settleView = null;
                // Because lastTouchX is set to the current x here, the delta applied further down
                // in this same event is 0, and a jump is not followed by an extra step.
                this.lastTouchX = e.getX();
                this.stretchSpring.animateToFinalPosition(1.0f);
                this.widthSpring.animateToFinalPosition(1.5f);
                this.heightSpring.animateToFinalPosition(1.5f);
                // A drag that starts off the thumb first jumps to the touched position
                if (!onThumb) {
                    float rawX = e.getX();
                    float width = Math.max(1.0f, trackWidth());
                    // Example: padding 10, track 280, x 80 gives raw 0.25; with range 0..100 the
                    // value jumps to 25, or to 75 in RTL.
                    float raw = Math.max(0.0f, Math.min(1.0f, (rawX - getPaddingLeft()) / width));
                    float position = getLayoutDirection() != View.LAYOUT_DIRECTION_RTL ? raw : 1.0f - raw;
                    ValueRange valueRange = this.valueRange;
                    float jumpValue = valueRange.clamp((valueRange.end - valueRange.start) * position + valueRange.start);
                    if (Float.compare(this.value, jumpValue) != 0) {
                        this.value = jumpValue;

                        CornerRadiusCallback callback = this.valueChangeListener;
                        if (callback != null) {
                            callback.onValueChanged(jumpValue);
                        }
                    }
                    animateTo(jumpValue);
                }
                OnDragStartListener startListener = this.dragStartListener;
                if (startListener != null) {
                    startListener.onDragStart();
                }
            } else {
                return super.onTouchEvent(e);
            }
        }
        float deltaX = e.getX() - this.lastTouchX;
        this.lastTouchX = e.getX();
        float rtlAdjusted = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? -deltaX : deltaX;
        // Steps build on the last spring target rather than on value, so moves that fall outside
        // the range are clamped at each step and do not build up beyond the ends.
        float startProgress = this.animatedProgress;
        float span = valueSpan();
        float dragWidth = Math.max(1.0f, trackWidth());
        float newProgress = startProgress + ((span * rtlAdjusted) / dragWidth);
        float previousValue = this.value;
        float clamped = this.valueRange.clamp(newProgress);
        if (Float.compare(previousValue, clamped) != 0) {
            this.value = clamped;

            CornerRadiusCallback callback = this.valueChangeListener;
            if (callback != null) {
                callback.onValueChanged(clamped);
            }
        }
        animateTo(clamped);
        this.fromUser = true;
        invalidateAll();
        return true;
    }

    /**
     * Passing the current host does nothing. When the host changes, any pending settle is
     * cancelled. If the old host was a separate view, its attach listener is removed and this
     * view's listener, springs and drag state are reset. The preference listener is registered,
     * and colors refreshed, only if the new host is already attached.
     */
    public void setAnimationHostView(View view) {
        if (this.animationHostView == view) {
            return;
        }
        this.settlePending = false;
        View pendingView = this.settleView;
        if (pendingView != null) {
            pendingView.removeCallbacks(this.settleRunnable);
        }
        this.settleView = null;
        View previous = this.animationHostView;
        if (previous != null && previous != this) {
            previous.removeOnAttachStateChangeListener(this.attachListener);
            unregisterPreferenceListener();
            resetAnimations();
            this.isDragging = false;
            this.fromUser = false;
            ViewParent p = getParent();
            if (p != null) {
                p.requestDisallowInterceptTouchEvent(false);
            }
            invalidateAll();
        }
        this.animationHostView = view;
        if (view != null && view != this) {
            view.addOnAttachStateChangeListener(this.attachListener);
            if (view.isAttachedToWindow()) {
                registerPreferenceListener();
                refreshColors();
            }
        }
    }

    /**
     * Turns off automatic theme detection for this view from now on; later configuration changes
     * keep this setting.
     */
    public void setDarkTheme(boolean dark) {
        this.isDarkTheme = dark;
        this.themeOverridden = true;
        refreshColors();
    }

    public void setOnDragStartListener(OnDragStartListener dragStartListener) {
        this.dragStartListener = dragStartListener;
    }

    public void setOnValueChangeListener(CornerRadiusCallback callback) {
        this.valueChangeListener = callback;
    }

    public void setOnValueCommitListener(ClickListener listener) {
        this.valueCommitListener = listener;
    }

    /**
     * The new color shows only where no XML track color is set for the current theme.
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        refreshColors();
    }

    /**
     * The value is clamped first, and an unchanged value does nothing. Otherwise the change is
     * marked as not from the user, and the label is shown for 1200 ms. The delayed invalidate then
     * triggers a redraw once the deadline has passed, which hides the label.
     */
    public void setValue(float value) {
        float previous = this.valueRange.clamp(value);
        if (Float.compare(this.value, previous) == 0) {
            return;
        }
        this.value = previous;
        this.fromUser = false;
        animateTo(previous);
        // Keep the value label visible for a moment after a programmatic change
        if (isLaidOut() && isShown()) {
            this.labelVisibleUntil = SystemClock.uptimeMillis() + 1200;
            postInvalidateDelayed(1200);
        }
        CornerRadiusCallback callback = this.valueChangeListener;
        if (callback != null) {
            callback.onValueChanged(previous);
        }
        invalidateAll();
    }

    /**
     * A null range throws. The current and drawn values are clamped into the new range, and the
     * spring is retargeted to the clamped value.
     */
    public void setValueRange(ValueRange valueRange) {
        if (valueRange == null) {
            throw new NullPointerException("newRange");
        }
        this.valueRange = valueRange;
        this.value = valueRange.clamp(this.value);
        this.displayValue = valueRange.clamp(this.displayValue);
        animateTo(this.value);
        invalidateAll();
    }

    /**
     * Like setValue, but it does not notify the change listener, does not show the label and does
     * not touch fromUser.
     */
    public void setValueSilently(float value) {
        float previous = this.valueRange.clamp(value);
        if (Float.compare(this.value, previous) == 0) {
            return;
        }
        this.value = previous;
        animateTo(previous);
        invalidateAll();
    }

    /**
     * The threshold is floored at 0.0001, because createSpring rejects values of 0 or less. The
     * springs are rebuilt to use it, so any running animation snaps to the current value.
     */
    public void setVisibilityThreshold(float threshold) {
        this.visibilityThreshold = Math.max(0.0001f, threshold);
        this.displayValue = this.value;
        resetAnimations();
        animateTo(this.value);
    }
}
