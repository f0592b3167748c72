/*
 * Clips a RelativeLayout and its children to a rounded rectangle and can outline it with a border
 * or an outer stroke. Corner radii come from XML attributes or from updateCornerRadius. That
 * method blends two size-dependent notch radii by a stored percentage and puts the result on four
 * or two corners, by notch style, orientation and landscape mode. onSizeChanged recomputes those
 * notch radii from the view's length along one axis. updateClipPaths rebuilds the clip, border and
 * stroke paths lazily, only when dirty is set or the size changed. Settings come from a
 * SharedPreferences file that is watched while the view is attached.
 */
package com.zentenix.notchscreenview.customviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.UserManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import java.util.Arrays;

import app.notch.EnumNames;
import app.notch.NotchConstants;
import app.notch.OverflowMode;
import app.notch.PrefsChangeListener2;
import app.notch.RoundedClipView;
import app.notch.RoundedCornerHelper;
import app.notch.StyleAttrs;

public final class RoundedClipLayout extends RelativeLayout implements RoundedClipView {

    public final Path clipPath = new Path();
    public final Path borderPath = new Path();
    public final Path strokePath = new Path();

    public final RectF contentRect = new RectF();
    public final RectF borderRect = new RectF();
    public final RectF strokeRect = new RectF();

    /**
     * The eight-entry arrays hold each of the four cornerRadii twice, as x and y radii, in the
     * form addRoundedPath takes. Each array is clamped for its own rectangle.
     */
    public final float[] clipRadii = new float[8];
    public final float[] borderRadii = new float[8];
    public final float[] strokeRadii = new float[8];
    public final float[] cornerRadii = new float[4];

    /**
     * Each notch array holds two radii, at index 0 and 1. currentNotchRadii sits between the max
     * and min values for the current size, and updateCornerRadius blends its two entries.
     */
    public final float[] notchRadiusMax = new float[2];
    public final float[] notchRadiusMin = new float[2];
    public final float[] currentNotchRadii = new float[2];

    public final Paint borderPaint = new Paint(1);
    public final Paint strokePaint = new Paint(1);

    public int strokeColor;
    public float strokeWidth;
    /**
     * Updated by updateStrokeState. hasBorder takes precedence over hasOuterStroke, so at most one
     * outline is drawn.
     */
    public boolean hasClipPath;
    public boolean hasBorder;
    public boolean hasOuterStroke;
    public boolean registeredListener;

    /**
     * True when the stored keyNotchStyle is 1, in which case all four corners are rounded.
     */
    public boolean notchStyle = true;
    public int cornerPercent = 100;
    /**
     * Values 0 and 2 are handled as portrait: onSizeChanged uses the height, and only the last two
     * radius entries are rounded. Any other value uses the width and needs landscapeMode.
     */
    public int orientation = 0;
    /**
     * Must be set before updateCornerRadius runs with notchStyle off and a non-portrait
     * orientation, or it throws.
     */
    public OverflowMode landscapeMode;
    public float cornerRadius = 60.0F;
    public int currentWidth;

    /**
     * Width and height used for the last path build; with dirty they let updateClipPaths skip
     * rebuilding on redraws.
     */
    public int lastWidth = -1;
    public int lastHeight = -1;
    public boolean dirty = true;

    public final SharedPreferences prefs;
    public final PrefsChangeListener2 preferenceListener =
            new PrefsChangeListener2(this, 7);

    /**
     * Screen-height cut-offs used to scale the notch radii in onSizeChanged. A 2400-pixel-high
     * display gives 168 and 60.
     */
    public long largeScreenThreshold;
    public long smallScreenThreshold;
    public float borderWidth;
    public int borderColor;

    public RoundedClipLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Before the user unlocks, only device-protected storage is readable
        UserManager um = context.getSystemService(UserManager.class);
        Context storageContext;
        if (um != null && um.isUserUnlocked()) {
            storageContext = context;
        } else {
            storageContext = context.createDeviceProtectedStorageContext();
        }
        this.prefs = storageContext.getSharedPreferences("mySmartPreference", Context.MODE_MULTI_PROCESS);
        // Taken from the system display metrics, not from this view's own size.
        this.currentWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.largeScreenThreshold = Math.round(dm.heightPixels * 0.07);
        this.smallScreenThreshold = Math.round(dm.heightPixels * 0.025);
        // Each radius is capped in pixels. notchRadiusMax[0], for example, is the smaller of 110
        // and the scaled 27 unit.
        this.notchRadiusMax[0] = Math.min(110.0F, scaleSdp(27.0F));
        this.notchRadiusMax[1] = Math.min(30.0F, scaleSdp(9.0F));
        this.notchRadiusMin[0] = Math.min(35.0F, scaleSdp(10.0F));
        this.notchRadiusMin[1] = Math.min(14.0F, scaleSdp(4.0F));
        // The current radii start at their maximum until the first onSizeChanged scales them.
        System.arraycopy(this.notchRadiusMax, 0, this.currentNotchRadii, 0, 2);
        setWillNotDraw(false);
        this.notchStyle = this.prefs.getInt("keyNotchStyle", 1) == 1;
        this.cornerPercent = this.prefs.getInt("notchRadius", 100);
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleAttrs.buttonAttrs, 0, 0);
            try {
                // Index 4 is the fallback for each of the four corner entries that has no value of
                // its own.
                float defaultRadius = ta.getDimension(4, 0.0F);
                float[] radii = new float[]{
                        ta.getDimension(5, defaultRadius),
                        ta.getDimension(6, defaultRadius),
                        ta.getDimension(3, defaultRadius),
                        ta.getDimension(2, defaultRadius)
                };
                this.borderWidth = ta.getDimension(1, 0.0F);
                this.borderColor = ta.getColor(0, 0);
                setCornerRadii(radii);
            } catch (RuntimeException e) {
                // A failed read is logged, and any field not yet assigned keeps its default.
                Log.w("CookRoundedClip", "Rounded attributes could not be read", e);
            } finally {
                ta.recycle();
            }
        }
        // Called here because setCornerRadii returns early when the read radii equal the initial
        // zeros, and is not called at all when attrs is null.
        updateStrokeState();
    }

    public final float scaleSdp(float dp) {
        try {
            // Looks up a dimen named "_<n>sdp" from the truncated value, so 27 looks up "_27sdp".
            // If no such resource exists, or the lookup throws, the value is converted as plain
            // dp.
            int id = getResources().getIdentifier("_" + (int) dp + "sdp", "dimen", getContext().getPackageName());
            return id == 0
                    ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics())
                    : getResources().getDimension(id);
        } catch (RuntimeException e) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        }
    }

    public final void updateClipPaths() {
        int w = getWidth();
        int h = getHeight();
        Path clip = clipPath;
        Path stroke = strokePath;
        Path border = borderPath;

        // A zero size clears all three paths so nothing stale is drawn or clipped.
        if (w <= 0 || h <= 0) {
            clip.reset();
            border.reset();
            stroke.reset();
            return;
        }
        // Nothing is rebuilt unless a setter marked the paths dirty or the size differs from the
        // last build.
        if (!dirty && lastWidth == w && lastHeight == h) {
            return;
        }

        float radius;

        contentRect.set(0.0F, 0.0F, w, h);
        // Radii are capped at half the shorter side. A 200×80 view with corner 60 gets 40.
        float maxClip = Math.min(w, h) * 0.5F;
        int i = 0;
        while (i < 4) {
            radius = Math.min(cornerRadii[i], maxClip);
            clipRadii[2 * i] = radius;
            clipRadii[2 * i + 1] = radius;
            ++i;
        }

        border.reset();
        float inset;
        if (hasBorder) {
            // The border sits inside the view by half its width, and its radii are capped against
            // that smaller rectangle.
            inset = borderWidth * 0.5F;
            borderRect.set(inset, inset, w - inset, h - inset);
            float maxBorder = Math.min(borderRect.width(), borderRect.height()) * 0.5F;
            i = 0;
            while (i < 4) {
                radius = Math.min(cornerRadii[i], maxBorder);
                borderRadii[2 * i] = radius;
                borderRadii[2 * i + 1] = radius;
                ++i;
            }
            RoundedCornerHelper.addRoundedPath(border, borderRect, borderRadii, this);
        }

        stroke.reset();
        if (strokeWidth > 0.0F) {
            inset = strokeWidth * 0.5F;
            strokeRect.set(inset, inset, w - inset, h - inset);
            i = 0;
            while (i < 8) {
                // The stroke radii follow the clip radii shrunk by the same half-width, floored at
                // zero. Clip radius 40 with stroke width 4 gives 38.
                strokeRadii[i] = Math.max(clipRadii[i] - inset, 0.0F);
                ++i;
            }
            RoundedCornerHelper.addRoundedPath(stroke, strokeRect, strokeRadii, this);
        }

        clip.reset();
        RoundedCornerHelper.addRoundedPath(clip, contentRect, clipRadii, this);
        // The size and the cleared dirty flag are recorded only after every path is rebuilt, so a
        // later call can skip the work.
        lastWidth = w;
        lastHeight = h;
        dirty = false;
    }

    private void setCornerRadii(float[] radii) {
        // The old radii are compared before being overwritten, and the first four entries are
        // copied either way. Flags and redraw are refreshed only when the radii changed.
        boolean same = Arrays.equals(this.cornerRadii, radii);
        System.arraycopy(radii, 0, this.cornerRadii, 0, 4);
        if (same) {
            return;
        }
        this.dirty = true;
        updateStrokeState();
        invalidate();
    }

    public final void updateStrokeState() {
        boolean any = false;
        for (float r : cornerRadii) {
            if (r > 0.0F) {
                any = true;
                break;
            }
        }
        hasClipPath = any;
        // A border needs both a positive width and a non-zero colour.
        hasBorder = (borderWidth > 0.0F) && (borderColor != 0);
        if (hasBorder) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
        }
        // The shift leaves the alpha byte, so a fully transparent stroke colour turns the outer
        // stroke off. Any border also turns it off.
        hasOuterStroke = !hasBorder && strokeWidth > 0.0F && (strokeColor >>> 24) != 0;
        if (hasOuterStroke) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        }
    }

    public final void updateCornerRadius() {
        // The percentage becomes a 0..1 blend factor, so 100 gives 1.0 and 50 gives 0.5. It passes
        // currentNotchRadii[0], [1] and the factor to EnumNames.scaleValue.
        float pct = (float) cornerPercent;
        float scaled = EnumNames.scaleValue(
                currentNotchRadii[0],
                currentNotchRadii[1],
                (pct - 0.0F) / 100.0F,
                currentNotchRadii[1]);
        cornerRadius = scaled;
        float[] radii;
        // The notch style rounds all four entries. Otherwise portrait and FLEXIBLE landscape round
        // entries 2 and 3, orientation 1 rounds entries 1 and 2, and other orientations round
        // entries 0 and 3.
        if (notchStyle) {
            radii = new float[]{scaled, scaled, scaled, scaled};
        } else {
            int orient = orientation;
            if (orient == 0 || orient == 2) {
                radii = new float[]{0.0F, 0.0F, scaled, scaled};
            } else {
                OverflowMode mode = landscapeMode;
                if (mode == null) {
                    throw new IllegalStateException("The window owner must supply the applied landscape mode");
                }
                if (mode == OverflowMode.FLEXIBLE) {
                    radii = new float[]{0.0F, 0.0F, scaled, scaled};
                } else if (orient == 1) {
                    radii = new float[]{0.0F, scaled, scaled, 0.0F};
                } else {
                    radii = new float[]{scaled, 0.0F, 0.0F, scaled};
                }
            }
        }
        setCornerRadii(radii);
    }

    @Override
    public final void draw(Canvas canvas) {
        // With no rounding and no outline, drawing falls through to the plain layout.
        if (hasClipPath || hasBorder || hasOuterStroke) {
            updateClipPaths();
            if (hasClipPath) {
                // The canvas state is restored in finally so the clip does not remain on the
                // canvas, even if a child's draw throws. The outline below is drawn after the
                // restore.
                int save = canvas.save();
                try {
                    canvas.clipPath(clipPath);
                    super.draw(canvas);
                } finally {
                    canvas.restoreToCount(save);
                }
            } else {
                super.draw(canvas);
            }
            if (hasBorder) {
                // Without rounded corners, the outline is drawn as a plain rectangle from the
                // inset rect rather than as a path.
                if (hasClipPath) {
                    canvas.drawPath(borderPath, borderPaint);
                } else {
                    canvas.drawRect(borderRect, borderPaint);
                }
            } else if (hasOuterStroke) {
                if (hasClipPath) {
                    canvas.drawPath(strokePath, strokePaint);
                } else {
                    canvas.drawRect(strokeRect, strokePaint);
                }
            }
        } else {
            super.draw(canvas);
        }
    }

    public int getCurrentWidth() {
        return currentWidth;
    }

    public float getRadius() {
        return cornerRadius;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag stops a second registration if the view is attached again without being
        // detached.
        if (!registeredListener) {
            prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
            registeredListener = true;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (registeredListener) {
            prefs.unregisterOnSharedPreferenceChangeListener(preferenceListener);
            registeredListener = false;
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        float primaryLength;
        // Portrait orientations scale by height and others by width. With thresholds 60 and 168, a
        // length of 114 gives a factor of 0.5.
        if (orientation != 0 && orientation != 2) {
            primaryLength = w;
        } else {
            primaryLength = h;
        }
        // Interpolates the notch radii between their minimum and maximum for the current length
        float smallS = smallScreenThreshold;
        float largeS = largeScreenThreshold;
        currentNotchRadii[0] = EnumNames.scaleValue(
                notchRadiusMax[0],
                notchRadiusMin[0],
                (primaryLength - smallS) / (largeS - smallS),
                notchRadiusMin[0]);
        currentNotchRadii[1] = EnumNames.scaleValue(
                notchRadiusMax[1],
                notchRadiusMin[1],
                (primaryLength - smallS) / (largeS - smallS),
                notchRadiusMin[1]);
        // The radii are recomputed on every size callback, and setCornerRadii marks the paths
        // dirty if they changed. dirty is also forced below when the size changed with the radii
        // unchanged.
        updateCornerRadius();
        if (w == oldw && h == oldh) {
            return;
        }
        dirty = true;
    }

    @Override
    public final void requestLayout() {
        int mode = NotchConstants.DEFAULT_MODE;
        super.requestLayout();
    }

    public void setAppliedLandscapeMode(OverflowMode mode) {
        this.landscapeMode = mode;
        // Reapplies the corner layout at once, which throws if the mode is null while the notch
        // style is off and the orientation is not portrait.
        updateCornerRadius();
    }

    public void setBorderColor(int color) {
        if (borderColor == color) {
            return;
        }
        borderColor = color;
        updateStrokeState();
        // The border path is built only while hasBorder is true, so a colour change that flips
        // that flag needs a rebuild.
        dirty = true;
        invalidate();
    }

    public void setBorderWidth(float widthPx) {
        // The argument is in dp and is converted to pixels, then negatives are floored at zero. At
        // density 3, 2 dp becomes 6 px.
        float converted = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, widthPx, getResources().getDisplayMetrics());
        float clamped = Math.max(converted, 0.0F);
        if (borderWidth == clamped) {
            return;
        }
        borderWidth = clamped;
        updateStrokeState();
        dirty = true;
        requestLayout();
        invalidate();
    }

    public void setCorner(int percent) {
        // The percentage is stored without range checks and used directly as the blend factor over
        // 100.
        cornerPercent = percent;
        updateCornerRadius();
    }

    public void setCurrentWidth(int width) {
        // Only stores the value; nothing in the layout or drawing reads it.
        currentWidth = width;
    }
}
