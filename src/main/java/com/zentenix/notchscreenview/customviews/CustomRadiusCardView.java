package com.zentenix.notchscreenview.customviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Card of the expanded island whose corners follow the shared corner setting: the radius
 * progress (0..100, 50 is the default radius), the shape mode (1 all corners round, 2 square
 * top corners) and the geometry scale of folded wide screens. Every live card is reshaped when
 * the setting changes.
 */
public class CustomRadiusCardView extends FrameLayout {
    /** Radius of a shape card, by shape mode: index 1 for mode 1, index 0 otherwise. */
    public static final float[] shapeRadii = new float[2];
    /** The current corner radii, x and y for top-left, top-right, bottom-right, bottom-left. */
    public static final float[] cornerRadii = new float[8];
    public static float defaultRadius;
    public static float geometryScale = 1f;
    public static boolean geometryReady;
    public static float[] shapeSnapshot;

    private static int radiusProgress = 50;
    private static int shapeMode = 1;
    private static final Set<CustomRadiusCardView> cards =
            Collections.newSetFromMap(new WeakHashMap<CustomRadiusCardView, Boolean>());

    /** Whether this card takes the shape radius rather than the default one. */
    public boolean usesShapeRadii = true;

    public CustomRadiusCardView(Context context) {
        this(context, null);
    }

    public CustomRadiusCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!geometryReady) initGeometry(context);
        cards.add(this);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                float radius = usesShapeRadii ? shapeRadii[shapeMode == 1 ? 1 : 0] : defaultRadius;
                int width = view.getWidth();
                int height = view.getHeight();
                if (shapeMode == 1) {
                    outline.setRoundRect(0, 0, width, height, radius);
                } else {
                    // The top edge lies above the view, so only the bottom corners are round.
                    outline.setRoundRect(0, -Math.round(radius), width, height, radius);
                }
            }
        });
        setClipToOutline(true);
    }

    public static float getRadius() {
        return defaultRadius * radiusProgress / 50f;
    }

    public static float getDefaultRadius() {
        return defaultRadius;
    }

    public static int getRadiusProgress() {
        return radiusProgress;
    }

    public static void setRadiusProgress(int progress) {
        radiusProgress = Math.max(0, Math.min(100, progress));
        computeRadii();
        refreshAll(false);
    }

    public static int readRadiusProgress(SharedPreferences prefs) {
        return Math.max(0, Math.min(100, prefs.getInt("cook_big_notch_corner_radius_v2", 50)));
    }

    public static int getShapeMode() {
        return shapeMode;
    }

    public static void setShapeMode(int mode) {
        shapeMode = mode;
        computeRadii();
        refreshAll(false);
    }

    public static void initGeometry(Context context) {
        geometryReady = true;
        updateGeometry(context);
        shapeSnapshot = captureShape();
    }

    /** The default radius is the island's corner size times the geometry scale. */
    public static void updateGeometry(Context context) {
        defaultRadius = context.getResources().getDimension(R.dimen._26sdp) * geometryScale;
        computeRadii();
    }

    public static float[] captureShape() {
        return cornerRadii.clone();
    }

    /** Reshapes every live card; with relayout the cards also lay out again. */
    public static void refreshAll(boolean relayout) {
        for (CustomRadiusCardView card : new ArrayList<>(cards)) {
            card.invalidateOutline();
            card.invalidate();
            if (relayout) card.requestLayout();
        }
    }

    private static void computeRadii() {
        float radius = getRadius();
        shapeRadii[0] = radius;
        shapeRadii[1] = radius;
        float top = shapeMode == 1 ? radius : 0f;
        for (int i = 0; i < 4; i++) cornerRadii[i] = top;
        for (int i = 4; i < 8; i++) cornerRadii[i] = radius;
    }
}
