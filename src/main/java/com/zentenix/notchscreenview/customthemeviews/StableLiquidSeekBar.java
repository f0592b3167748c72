/*
 * A SeekBar that keeps the platform's progress value and touch handling but measures, lays out and
 * draws itself through an embedded LiquidSliderView. The constructor resolves light and dark
 * drawable resource ids and applies the matching pair. It then swaps in an invisible thumb and a
 * transparent track and locks both setters. Each onDraw copies the current progress fraction into
 * the slider view unless a finger is down, and keeps requesting frames for 700 ms after a change
 * or touch. Touch events go to both the slider view and the base SeekBar. While attached,
 * prefsListener is registered on the "my_languages_pref" shared preferences.
 */
package com.zentenix.notchscreenview.customthemeviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.notch.SiriSettings;
import app.notch.PreferenceChangeListener3;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;

public final class StableLiquidSeekBar extends AppCompatSeekBar {

    /**
     * The overridden setters read this flag. During the superclass constructor it still holds its
     * default false, so the base class's own drawable setup passes; once it is set true, every
     * outside call is dropped.
     */
    public final boolean themeLocked;

    public final int lightProgressDrawable;
    public final int darkProgressDrawable;
    public final int lightThumb;
    public final int darkThumb;

    public SharedPreferences prefs;
    public boolean registered;

    public static final int INIT_VALUE = 0;
    /**
     * Last progress fraction pushed to the slider view; NaN until the first sync so that the first
     * value opens no animation window.
     */
    public float lastProgress;
    /**
     * Uptime in milliseconds until which onDraw keeps posting animation frames.
     */
    public long animateUntil;

    public final LiquidSliderView sliderView;

    /**
     * True from ACTION_DOWN to ACTION_UP or ACTION_CANCEL; meanwhile onDraw does not overwrite the
     * slider view's value with the SeekBar's progress.
     */
    public boolean touching;

    public final PreferenceChangeListener3 prefsListener = new PreferenceChangeListener3(this, 1);

    public StableLiquidSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        lightProgressDrawable = resolveDrawableResId("lightProgressDrawable",context, attrs);
        darkProgressDrawable = resolveDrawableResId("darkProgressDrawable",context, attrs);

        lightThumb = resolveDrawableResId("lightThumb",context, attrs);
        darkThumb = resolveDrawableResId("darkThumb",context, attrs);

        if (!isInEditMode()) {
            applyThemeDrawables();
        }

        lastProgress = Float.NaN;

        sliderView = new LiquidSliderView(context, attrs);
        sliderView.setAnimationHostView(this);

        float density = getResources().getDisplayMetrics().density;
        // 13 dp of side padding; at density 2.75 that is round(35.75) = 36 px.
        int pad = Math.round(13 * density);
        sliderView.setPadding(pad, 0, pad, 0);

        // Draws nothing, but gives the base SeekBar a 34 by 24 dp thumb to place its track and
        // touch position around, e.g. 68 by 48 px at density 2.
        GradientDrawable invisibleThumb = new GradientDrawable();
        invisibleThumb.setColor(Color.TRANSPARENT);
        invisibleThumb.setSize(
                Math.round(34 * getResources().getDisplayMetrics().density),
                Math.round(24 * getResources().getDisplayMetrics().density)
        );
        // super calls bypass the locked overrides; these replace whatever applyThemeDrawables set
        // above.
        super.setThumb(invisibleThumb);
        super.setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
        setBackground(null);
        setSplitTrack(false);

        themeLocked = true;
    }

    public static int resolveDrawableResId(String attrName, Context context, AttributeSet attrs) {
        int localId = context.getResources().getIdentifier(
                attrName,
                "attr",
                context.getPackageName()
        );

        // 0 means none: an undeclared attr, no XML attributes, or an attribute that is not a
        // resource reference; try/finally recycles the TypedArray even if the read throws.
        if (localId == 0 || attrs == null) return 0;

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{localId});
        try {
            return a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
    }

    public final void applyThemeDrawables() {
        boolean dark = SiriSettings.isDarkMode(getContext());
        int progressResId = dark ? darkProgressDrawable : lightProgressDrawable;
        int thumbResId = dark ? darkThumb : lightThumb;

        Resources.Theme theme = getContext().getTheme();

        if (progressResId != 0) {
            Drawable progressDrawable = getResources()
                    .getDrawable(progressResId, theme);
            super.setProgressDrawable(progressDrawable);
        }

        if (thumbResId != 0) {
            Drawable thumbDrawable = getResources()
                    .getDrawable(thumbResId, theme);
            super.setThumb(thumbDrawable);
        }
    }

    @Override
    public void setProgressDrawable(Drawable d) {
        if (!themeLocked) super.setProgressDrawable(d);
    }

    @Override
    public void setThumb(Drawable thumb) {
        if (!themeLocked) super.setThumb(thumb);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode() || registered) return;

        prefs = getContext().getApplicationContext()
                .getSharedPreferences("my_languages_pref", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        registered = true;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Unregistering before super and clearing the flag lets the next attach register again.
        if (registered && prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
            registered = false;
        }
        super.onDetachedFromWindow();
    }

    public final void syncSliderValue() {
        if (sliderView == null) return;

        int min = getMin();
        int max = getMax();
        int prog = getProgress();
        // Range is floored at 1, so min == max gives no division by zero; e.g. min 0, max 100,
        // progress 25 gives frac 0.25.
        int range = Math.max(1, max - min);

        float frac = (prog - min) / (float) range;

        if (Float.isNaN(lastProgress)) {
            lastProgress = frac;
        } else if (Math.abs(lastProgress - frac) > 0.0001f) {
            lastProgress = frac;
            animateUntil = SystemClock.uptimeMillis() + 700;
        }

        sliderView.setValueSilently(frac);
    }

    @Override
    public final synchronized void onDraw(Canvas canvas) {
        // sliderView is still null while the superclass constructor runs, which is when these
        // fallbacks can apply.
        if (sliderView == null) {
            super.onDraw(canvas);
            return;
        }

        // Catches a size mismatch with the slider view before drawing; zero sizes are skipped.
        if (sliderView.getWidth() != getWidth() ||
                sliderView.getHeight() != getHeight()) {
            int w = getWidth();
            int h = getHeight();

            if (sliderView != null && w > 0 && h > 0) {
                sliderView.measure(
                        MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                sliderView.layout(0, 0, w, h);
            }
        }

        if (!touching) syncSliderValue();

        sliderView.draw(canvas);

        if (SystemClock.uptimeMillis() < animateUntil) postInvalidateOnAnimation();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (sliderView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Height is left unspecified so the slider view reports its preferred height, which
        // resolveSize then fits to this view's own spec.
        sliderView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(
                resolveSize(sliderView.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(sliderView.getMeasuredHeight(), heightMeasureSpec));
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sliderView != null && w > 0 && h > 0) {
            sliderView.measure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            sliderView.layout(0, 0, w, h);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        if (sliderView == null) return super.onTouchEvent(e);
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        }

        // The slider view gets its own copy, recycled in finally, so e reaches super.onTouchEvent,
        // which updates the progress, as the original event.
        MotionEvent clone = MotionEvent.obtain(e);
        boolean liquidConsumed;
        try {
            liquidConsumed = sliderView.onTouchEvent(clone);
        } finally {
            clone.recycle();
        }

        boolean superConsumed = super.onTouchEvent(e);

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }

        // Every touch event extends the redraw window, so the slider view keeps animating after
        // release.
        animateUntil = SystemClock.uptimeMillis() + 700;
        postInvalidateOnAnimation();

        return superConsumed || liquidConsumed;
    }
}
