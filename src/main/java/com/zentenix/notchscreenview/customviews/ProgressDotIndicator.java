/*
 * Draws a row of rounded-rectangle dots. The dot at currentDot is wider and fills from the left as
 * currentDotProgress goes from 0 to 1, driven by a linear ValueAnimator that animateToDot creates
 * for each dot. Sizes start from dp defaults that XML attributes can override. Colours come from
 * applyThemeColors, which combines a stored theme mode with the system night-mode bits. While
 * attached, the view listens to its preferences through preferenceListener. Detaching cancels the
 * animator and unregisters that listener. onMeasure and onDraw use the same row-width formula, so
 * the row is centred inside the padding.
 */
package com.zentenix.notchscreenview.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.telrevia.cook.R;

import app.notch.AnimationUpdateListener;
import app.notch.AnimatorActionListener;
import app.notch.Describable;
import app.notch.PrefsChangeListener2;

public final class ProgressDotIndicator extends View {

    public int activeColor = 0xFF3478F6;
    public int inactiveColor = 0xFFDEDEDE;
    public int dotCount = 10;
    /**
     * Index of the wide, filling dot. animateToDot and setDotCount keep it within 0 to dotCount -
     * 1.
     */
    public int currentDot;
    /**
     * Fraction of the active dot to fill; onDraw clamps it to 0..1 before use.
     */
    public float currentDotProgress;
    public long progressDuration = 1000;
    /**
     * A value of zero or less means animateToDot picks its default duration; setCurrentDot passes
     * -1.
     */
    public long customDuration = -1;
    public ValueAnimator progressAnimator;

    public float inactiveDotWidth;
    public float dotHeight;
    public float activeDotWidth;
    public float dotSpacing;
    public float dotCornerRadius;

    public final Paint activePaint = new Paint(1);
    public final Paint inactivePaint = new Paint(1);
    public final RectF dotRect = new RectF();

    public boolean running;
    /** Set while the host screen is paused; the progress animator is paused with it. */
    public boolean paused;
    /**
     * animateToDot clears this at the start of each dot's animation.
     */
    public boolean dotCompleted;
    public Describable onDotCompletedListener;

    public final SharedPreferences prefs;
    public final PrefsChangeListener2 preferenceListener;

    public ProgressDotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        preferenceListener = new PrefsChangeListener2(this, 6);
        this.prefs = context.getSharedPreferences("my_languages_pref", Context.MODE_PRIVATE);
        this.inactiveDotWidth = dpToPx(8.0F);
        this.dotHeight = dpToPx(4.0F);
        this.activeDotWidth = dpToPx(32.0F);
        this.dotSpacing = dpToPx(5.0F);
        this.dotCornerRadius = dpToPx(4.0F);
        this.activePaint.setStyle(Paint.Style.FILL);
        this.inactivePaint.setStyle(Paint.Style.FILL);
        this.dotCount = readInt(attrs, R.attr.dotCount, this.dotCount);
        this.inactiveDotWidth = readDimension(attrs, R.attr.inactiveDotWidth, this.inactiveDotWidth);
        this.dotHeight = readDimension(attrs, R.attr.dotHeight, this.dotHeight);
        this.activeDotWidth = readDimension(attrs, R.attr.activeDotWidth, this.activeDotWidth);
        this.dotSpacing = readDimension(attrs, R.attr.dotSpacing, this.dotSpacing);
        this.dotCornerRadius = readDimension(attrs, R.attr.dotCornerRadius, this.dotCornerRadius);
        this.activeColor = readColor(attrs, R.attr.activeColor, this.activeColor);
        this.inactiveColor = readColor(attrs, R.attr.inactiveColor, this.inactiveColor);
        this.progressDuration = readInt(attrs, R.attr.progressDuration, 1000);
        // applyThemeColors replaces the colours just read from attributes with theme resource
        // colours, and the two setColor calls below apply those.
        applyThemeColors();
        this.activePaint.setColor(this.activeColor);
        this.inactivePaint.setColor(this.inactiveColor);
    }

    public final void applyThemeColors() {
        // Mode 2 forces the dark colours. Mode 3, also the default when nothing is stored, follows
        // the system night mode. Any other value gives the light colours.
        int themeMode = this.prefs.getInt("key_current_theme_mode", 3);
        boolean isDark = false;
        if (themeMode != 2) {
            if (themeMode == 3) {
                // Masking uiMode with 48 (Configuration.UI_MODE_NIGHT_MASK) leaves the night bits,
                // and 32 is UI_MODE_NIGHT_YES.
                int nightMode = getResources().getConfiguration().uiMode & 48;
                byte target = 32;
                if (nightMode == target) {
                    isDark = true;
                }
            }
        } else {
            isDark = true;
        }
        this.activeColor = getContext().getColor(isDark ? R.color.light_blue : R.color.dark_blue);
        this.inactiveColor = getContext().getColor(isDark ? R.color.white_10 : R.color.black_10);
        this.activePaint.setColor(this.activeColor);
        this.inactivePaint.setColor(this.inactiveColor);
        invalidate();
    }

    public final float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    public final float readDimension(AttributeSet attrs, int attr, float defaultValue) {
        // Each read helper obtains a TypedArray for a single attribute, so the value is always at
        // index 0. It recycles the array in finally even if the read throws.
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, new int[]{attr}, 0, 0);
        try {
            return ta.getDimension(0, defaultValue);
        } finally {
            ta.recycle();
        }
    }

    private int readInt(AttributeSet attrs, int attr, int defaultValue) {
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, new int[]{attr}, 0, 0);
        try {
            return ta.getInt(0, defaultValue);
        } finally {
            ta.recycle();
        }
    }

    private int readColor(AttributeSet attrs, int attr, int defaultValue) {
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, new int[]{attr}, 0, 0);
        try {
            return ta.getColor(0, defaultValue);
        } finally {
            ta.recycle();
        }
    }

    public final void animateToDot(int targetDot, long durationMs) {
        customDuration = durationMs;
        cancelAnimation();
        // The target is clamped into range, so with 10 dots a target of 15 becomes 9 and -3
        // becomes 0.
        currentDot = Math.max(0, Math.min(dotCount - 1, targetDot));
        currentDotProgress = 0.0F;
        invalidate();
        cancelAnimation();
        running = true;
        dotCompleted = false;

        ValueAnimator anim = ValueAnimator.ofFloat(0.0F, 1.0F);
        long duration = customDuration;
        // Without an explicit duration the first dot takes twice the default time
        if (duration <= 0) {
            // With progressDuration 1000 the first dot takes 2000 ms and later dots 1000 ms. A
            // positive customDuration is used as given for any dot.
            duration = progressDuration;
            if (currentDot == 0) {
                duration *= 2;
            }
        }
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new AnimationUpdateListener(this, 12));
        anim.addListener(new AnimatorActionListener(this, anim, false, 8));
        anim.start();
        // The started animator is stored so cancelAnimation and onDetachedFromWindow can stop it
        // later.
        progressAnimator = anim;
    }

    public final void cancelAnimation() {
        // Clearing the field after removing the listeners makes repeated calls do nothing.
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.removeAllListeners();
            progressAnimator = null;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int dots = dotCount;
        float inactiveWidth = inactiveDotWidth;
        float activeWidth = activeDotWidth;
        float spacing = dotSpacing;
        // The row holds one active dot plus dots - 1 inactive dots and gaps. With 10 dots, widths
        // 8 and 32 and spacing 5, that is 72 + 32 + 45 = 149.
        float totalWidth = ((dots - 1) * inactiveWidth) + activeWidth + ((dots - 1) * spacing);
        // Centres the row within the space left after padding; the same is done vertically for the
        // dot height.
        float left = (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2.0F + getPaddingLeft();
        float top = (getHeight() - getPaddingTop() - getPaddingBottom() - dotHeight) / 2.0F + getPaddingTop();
        // Despite its name, bottom holds the x position of the next dot's left edge and advances
        // by each dot's width plus spacing.
        float bottom = left;

        for (int i = 0; i < dotCount; ++i) {
            float width = i == currentDot ? activeDotWidth : inactiveDotWidth;
            dotRect.set(bottom, top, bottom + width, top + dotHeight);
            // Each dot is first drawn whole in the inactive colour. The active dot then gets its
            // filled part drawn over it.
            canvas.drawRoundRect(dotRect, dotCornerRadius, dotCornerRadius, inactivePaint);
            if (i == currentDot) {
                float fillFraction = Math.max(0.0F, Math.min(1.0F, currentDotProgress));
                // An active width of 32 at progress 0.25 fills 8 from the left. At progress 0
                // nothing is drawn over the background.
                float fillWidth = width * fillFraction;
                if (fillWidth > 0.0F) {
                    dotRect.set(bottom, top, bottom + fillWidth, top + dotHeight);
                    canvas.drawRoundRect(dotRect, dotCornerRadius, dotCornerRadius, activePaint);
                }
            }
            bottom += width + dotSpacing;
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dots = dotCount;
        // The wanted width is the row width plus padding plus twice the corner radius. resolveSize
        // then lets the parent's measure spec limit both sizes.
        float totalWidth = (dots - 1) * inactiveDotWidth + activeDotWidth
                + (dots - 1) * dotSpacing + getPaddingLeft() + getPaddingRight()
                + dotCornerRadius * 2.0F;
        int desiredWidth = (int) totalWidth;
        int desiredHeight = (int) (dotHeight + getPaddingTop() + getPaddingBottom());
        int widthSpec = View.resolveSize(desiredWidth, widthMeasureSpec);
        int heightSpec = View.resolveSize(desiredHeight, heightMeasureSpec);
        setMeasuredDimension(widthSpec, heightSpec);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is matched by unregistration in onDetachedFromWindow, so the listener
        // lives only while the view is attached.
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
        prefs.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    public void setCurrentDot(int index) {
        // Passing -1 makes animateToDot use its default durations.
        animateToDot(index, -1);
    }

    public float getCurrentDotProgress() {
        return currentDotProgress;
    }

    public void setOnDotCompleted(Describable listener) {
        onDotCompletedListener = listener;
    }

    public void setCurrentPage(int page) {
        setCurrentDot(page);
    }

    public void setDotCount(int count) {
        // Counts of zero or less, or equal to the current count, are ignored.
        if (count <= 0 || count == dotCount) {
            return;
        }
        dotCount = count;
        // The current dot is pulled back if the row shrank, so 10 dots on dot 9 reduced to 5 moves
        // to dot 4. requestLayout is needed because the measured width depends on the count.
        currentDot = Math.min(currentDot, count - 1);
        requestLayout();
        invalidate();
    }
}
