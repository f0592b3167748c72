/*
 * Holds the settings of one MotionLayout key position read from XML attributes. Defaults are set
 * first, then overwritten by each attribute that is present. Choosing positionType or curveType
 * copies preset pairs from the two static tables into percentY/percentX and rotationX/rotationY.
 * applyMirror rewrites the last entries of those shared tables for every instance, then recomputes
 * this instance's pairs from them. startBounds and endBounds turn the target and end views'
 * current frames into rectangles.
 */
package app.notch;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.RectF;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.motion.widget.MotionLayout;

public final class KeyPositionAttributes {
    /**
     * Seven preset pairs indexed by positionType; element 0 goes to percentY and element 1 to
     * percentX. Entries 5 and 6 are rewritten by applyMirror.
     */
    public static final float[][] anchors;
    /**
     * Six preset pairs indexed by curveType and copied into rotationX and rotationY; entries 4 and
     * 5 are rewritten by applyMirror.
     */
    public static final float[][] pathOffsets;
    public boolean autoAnimate;
    public float damping;
    public float edgeFraction;
    public float edgeInset;
    public int endViewId;
    public float endSize;
    public int hitMode;
    public int hitRange;
    public final int[] locationBuffer;
    public int lastKey;
    public final MotionLayout motionLayout;
    public boolean mirror;
    public final float[] pointBuffer;
    public int positionType;
    public float percentX;
    public float percentY;
    public int curveType;
    public float rotationY;
    public int targetViewId;
    public float scaleX;
    public float startSize;
    public int startViewId;
    public float rotationX;
    public float springStiffness;
    public float offsetX;
    public float offsetY;
    public boolean pathFixed;
    public float scaleFactor;
    public int applyReverse;
    public int curveId;

    static {
        anchors = new float[][]{{0.5f, 0.0f}, {0.0f, 0.5f}, {1.0f, 0.5f}, {0.5f, 1.0f}, {0.5f, 0.5f}, {0.0f, 0.5f}, {1.0f, 0.5f}};
        pathOffsets = new float[][]{{0.0f, -1.0f}, {0.0f, 1.0f}, {-1.0f, 0.0f}, {1.0f, 0.0f}, {-1.0f, 0.0f}, {1.0f, 0.0f}};
    }

    public KeyPositionAttributes(Context ctx, MotionLayout layout, XmlResourceParser parser) {
        positionType = 0;
        curveType = 0;
        applyReverse = 0;
        startViewId = -1;
        endViewId = -1;
        targetViewId = -1;
        percentX = 0.5f;
        percentY = 0.5f;
        curveId = -1;
        pathFixed = false;
        rotationX = 0.0f;
        // The default pair (0, 1) matches the second row of pathOffsets.
        rotationY = 1.0f;
        mirror = false;
        pointBuffer = new float[2];
        locationBuffer = new int[2];
        springStiffness = 4.0f;
        damping = 1.2f;
        autoAnimate = true;
        scaleFactor = 1.0f;
        lastKey = 0;
        edgeFraction = 10.0f;
        edgeInset = 10.0f;
        scaleX = 1.0f;
        // NaN marks the sizes as unset until an attribute gives them.
        startSize = Float.NaN;
        endSize = Float.NaN;
        hitRange = 0;
        hitMode = 0;
        this.motionLayout = layout;
        // Each index from getIndex is a position in AttrSet.keyPositionAttrs; indexes not handled
        // below are ignored.
        TypedArray array = ctx.obtainStyledAttributes(Xml.asAttributeSet(parser), AttrSet.keyPositionAttrs);
        for (int i = 0; i < array.getIndexCount(); ++i) {
            int attr = array.getIndex(i);
            if (attr == 16) {
                this.startViewId = array.getResourceId(attr, this.startViewId);
            } else if (attr == 17) {
                this.positionType = array.getInt(attr, this.positionType);
                // positionType must be 0 to 6 here, or the table lookup throws. Example: 1 gives
                // percentY 0 and percentX 0.5.
                float[] anchor = anchors[this.positionType];
                this.percentY = anchor[0];
                this.percentX = anchor[1];
            } else if (attr == 1) {
                this.curveType = array.getInt(attr, this.curveType);
                // Example: curveType 2 copies (-1, 0), while 6 or more sets both rotations to NaN
                // and marks pathFixed.
                if (this.curveType < 6) {
                    float[] offsets = pathOffsets[this.curveType];
                    this.rotationX = offsets[0];
                    this.rotationY = offsets[1];
                } else {
                    this.rotationX = this.rotationY = Float.NaN;
                    this.pathFixed = true;
                }
            } else if (attr == 6) {
                this.springStiffness = array.getFloat(attr, this.springStiffness);
            } else if (attr == 5) {
                this.damping = array.getFloat(attr, this.damping);
            } else if (attr == 7) {
                this.autoAnimate = array.getBoolean(attr, this.autoAnimate);
            } else if (attr == 2) {
                this.scaleFactor = array.getFloat(attr, this.scaleFactor);
            } else if (attr == 3) {
                this.edgeFraction = array.getFloat(attr, this.edgeFraction);
            } else if (attr == 18) {
                this.endViewId = array.getResourceId(attr, this.endViewId);
            } else if (attr == 9) {
                this.applyReverse = array.getInt(attr, this.applyReverse);
            } else if (attr == 8) {
                this.lastKey = array.getInteger(attr, 0);
            } else if (attr == 4) {
                this.targetViewId = array.getResourceId(attr, 0);
            } else if (attr == 10) {
                this.curveId = array.getResourceId(attr, this.curveId);
            } else if (attr == 12) {
                this.edgeInset = array.getFloat(attr, this.edgeInset);
            } else if (attr == 13) {
                this.scaleX = array.getFloat(attr, this.scaleX);
            } else if (attr == 14) {
                this.startSize = array.getFloat(attr, this.startSize);
            } else if (attr == 15) {
                this.endSize = array.getFloat(attr, this.endSize);
            } else if (attr == 11) {
                this.hitRange = array.getInt(attr, this.hitRange);
            } else if (attr == 0) {
                this.hitMode = array.getInt(attr, this.hitMode);
            }
        }
        // The TypedArray returns to the system pool here and must not be read afterward.
        array.recycle();
    }

    public final RectF startBounds(ViewGroup layout, RectF out) {
        // Returns null when no target view id is set or the layout has no view with that id;
        // otherwise fills out with the view's left, top, right and bottom within its parent.
        if (this.targetViewId != -1) {
            View view = layout.findViewById(this.targetViewId);
            if (view != null) {
                out.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                return out;
            }
            return null;
        }
        return null;
    }

    public final RectF endBounds(ViewGroup layout, RectF out) {
        // Works like startBounds, but for endViewId.
        if (this.endViewId != -1) {
            View view = layout.findViewById(this.endViewId);
            if (view != null) {
                out.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                return out;
            }
            return null;
        }
        return null;
    }

    /**
     * Writes into the static tables, so the mirrored choice applies to every instance that reads
     * them afterward. With xorMirror, pathOffsets entries 4 and 5 take rows 3 and 2 and anchors 5
     * and 6 take rows 2 and 1; without it they take the rows in plain order. Example: positionType
     * 5 with xorMirror gives percentY 1 and percentX 0.5.
     */
    public final void applyMirror(boolean xorMirror) {
        float[][] anchorTable = KeyPositionAttributes.anchors;
        float[][] pathTable = KeyPositionAttributes.pathOffsets;
        if (xorMirror) {
            pathTable[4] = pathTable[3];
            pathTable[5] = pathTable[2];
            anchorTable[5] = anchorTable[2];
            anchorTable[6] = anchorTable[1];
        } else {
            pathTable[4] = pathTable[2];
            pathTable[5] = pathTable[3];
            anchorTable[5] = anchorTable[1];
            anchorTable[6] = anchorTable[2];
        }
        float[] anchor = anchorTable[this.positionType];
        this.percentY = anchor[0];
        this.percentX = anchor[1];
        // Curve types of 6 or more keep their NaN rotations.
        if (this.curveType >= 6) {
            return;
        }
        float[] offsets = pathTable[this.curveType];
        this.rotationX = offsets[0];
        this.rotationY = offsets[1];
    }

    @Override
    public final String toString() {
        // A NaN rotationX is the marker set for curve types of 6 or more.
        if (Float.isNaN(this.rotationX)) {
            return "rotation";
        }
        return this.rotationX + " , " + this.rotationY;
    }
}
