/*
 * A guideline widget for the constraint solver that owns a single anchor, the left anchor when
 * orientation is 1 and the top anchor otherwise. It is placed by an offset from the parent's
 * start, an offset from its end, or a fraction of the parent's end position. addToSolver turns the
 * first of guideBegin, guideEnd and guidePercent that is not -1 into constraints, unless
 * setAnchorValue gave a resolved position, which is then fixed once. updateFromSolver reads the
 * solved value back as a zero-thickness line spanning the parent.
 */
package app.notch;

import java.util.HashMap;
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour;

/**
 * Exposes an anchor that can be placed along the vertical or horizontal axis
 * This anchor can be positioned in 2 different fashions: <br></br>
 *
 *  * Using a percentage of the total size of the guide (layout)<br></br>
 *  * Using an offset from the start or end of the guide (layout)
 *
 *
 */
public final class LayoutGuide extends LayoutWidget {

    /**
     * -1 marks each of these as unset; addToSolver checks them in this order and uses only the
     * first one that is set.
     */
    public float guidePercent = -1;
    public int guideBegin = -1;
    public int guideEnd = -1;

    /**
     * Starts as the top anchor, which matches the initial orientation 0.
     */
    public WidgetAnchor anchor = this.topAnchor;

    public int orientation = 0;
    /**
     * Set by setAnchorValue and cleared once addToSolver has used the resolved position; both
     * isResolved methods report it.
     */
    public boolean needsUpdate;

    /**
     * Every anchor slot points at the one guide anchor, so a lookup through listAnchors always
     * returns it.
     */
    public LayoutGuide() {
        this.anchors.clear();
        this.anchors.add(anchor);
        final int targetsCount = this.listAnchors.length;
        for (int i = 0; i < targetsCount; i++) {
            this.listAnchors[i] = anchor;
        }
    }

    @Override
    public final boolean allowedInBarrier() {
        return true;
    }

    @Override
    public final boolean isResolvedHorizontally() {
        return needsUpdate;
    }


    @Override
    public final boolean isResolvedVertically() {
        return needsUpdate;
    }

    /**
     * Reads the solved anchor position back into this guide's position and size.
     */
    @Override
    public final void updateFromSolver(SolverSystem system, boolean optimize) {
        if (parent == null) {
            return;
        }
        // Orientation 1 makes a vertical line at x; otherwise for example value 120 gives y 120,
        // the parent's full width and height 0.
        int value = SolverSystem.readValue(anchor);
        if (orientation == 1) {
            x = value;
            y = 0;
            setHeight(parent.getHeight());
            setWidth(0);
            return;
        }
        x = 0;
        y = value;
        setWidth(parent.getWidth());
        setHeight(0);
    }

    @Override
    public final void copy(LayoutWidget src, HashMap map) {
        super.copy(src, map);
        LayoutGuide srcGuideline = (LayoutGuide) src;
        guidePercent = srcGuideline.guidePercent;
        guideBegin = srcGuideline.guideBegin;
        guideEnd = srcGuideline.guideEnd;
        // Goes through setOrientation so the anchor lists are rebuilt when the copied orientation
        // differs from this one.
        setOrientation(srcGuideline.orientation);
    }

    /**
     * Returns the guide's anchor for the sides matching its orientation, or null.
     */
    @Override
    public final WidgetAnchor getAnchor(int anchorType) {
        // Types 1 and 3 give the anchor only when orientation is 1, types 2 and 4 only when
        // orientation is 0; every other type returns null.
        switch (ResourceUtils.toZeroBased(anchorType)) {
            case 1:
            case 3:
            {
                return this.orientation == 1
                        ? anchor
                        : null;
            }
            case 2:
            case 4:
            {
                return this.orientation == 0
                        ? anchor
                        : null;
            }
            default:
                return null;
        }
    }

    /**
     * Set the orientation of the guideline: 1 uses the left anchor,
     * anything else the top anchor.
     */
    public final void setOrientation(int orientation) {
        // Returns early so the anchor lists are rebuilt only on a real change; the constructor
        // already set them up for orientation 0.
        if (this.orientation == orientation) {
            return;
        }
        this.orientation = orientation;
        anchors.clear();
        if (this.orientation == 1) {
            anchor = leftAnchor;
        } else {
            anchor = topAnchor;
        }
        anchors.add(anchor);
        final int targetsCount = listAnchors.length;
        for (int i = 0; i < targetsCount; i++) {
            listAnchors[i] = anchor;
        }
    }

    /**
     * Adds this guide's constraints to the solver, relative to its parent.
     *
     * @param graphSolver our current solver
     */
    @Override
    public final void addToSolver(SolverSystem graphSolver, boolean optimize) {
        ConstraintWidgetNode parent = (ConstraintWidgetNode) this.parent;
        if (parent == null) {
            return;
        }

        // Parent anchors 2 and 4 with the first dimension behaviour are used for orientation 1;
        // orientation 0 below switches to anchors 3 and 5 and the second behaviour.
        WidgetAnchor left = parent.getAnchor(2);
        WidgetAnchor right = parent.getAnchor(4);
        LayoutWidget p = this.parent;
        boolean parentWrapContent = (p != null) && (p.dimensionBehaviours[0] == DimensionBehaviour.WRAP_CONTENT);

        if (orientation == 0) {
            left = parent.getAnchor(3);
            right = parent.getAnchor(5);
            p = this.parent;
            parentWrapContent = (p != null) && (p.dimensionBehaviours[1] == DimensionBehaviour.WRAP_CONTENT);
        }
        // A resolved position is fixed directly; in a wrap-content parent it also keeps the
        // parent's far side at or beyond the guide, and for guideEnd the guide at or beyond the
        // near side.
        if (needsUpdate && anchor.resolved) {
            // we have a resolved target, so we can solve ourselves...
            SolverRow guide = graphSolver.createVariable(anchor);
            int position = anchor.getResolvedValue();
            graphSolver.addFixed(guide, position);
            if (guideBegin != -1) {
                if (parentWrapContent) {
                    SolverRow parentMax = graphSolver.createVariable(right);
                    graphSolver.addGreaterThan(parentMax, guide, 0, 5);
                }
            } else if (guideEnd != -1) {
                if (parentWrapContent) {
                    SolverRow parentMax = graphSolver.createVariable(right);
                    SolverRow parentMin = graphSolver.createVariable(left);
                    graphSolver.addGreaterThan(guide, parentMin, 0, 5);
                    graphSolver.addGreaterThan(parentMax, guide, 0, 5);
                }
            }
            // Cleared so the next pass uses the offset or percent rules unless a new value is set.
            needsUpdate = false;
        } else {
            if (guideBegin != -1) {
                SolverRow guide = graphSolver.createVariable(anchor);
                SolverRow parentMin = graphSolver.createVariable(left);
                // Places the guide guideBegin past the parent's start with strength 8; for example
                // 16 puts it 16 past the start.
                graphSolver.addEquality(guide, parentMin, guideBegin, 8);
                if (parentWrapContent) {
                    SolverRow parentMax = graphSolver.createVariable(right);
                    graphSolver.addGreaterThan(parentMax, guide, 0, 5);
                }
            } else if (guideEnd != -1) {
                SolverRow guideMin = graphSolver.createVariable(anchor);
                SolverRow parentMax = graphSolver.createVariable(right);
                // Places the guide guideEnd before the parent's end; an end at 400 with guideEnd
                // 30 gives 370.
                graphSolver.addEquality(guideMin, parentMax, -guideEnd, 8);
                if (parentWrapContent) {
                    SolverRow guideMax = guideMin;
                    SolverRow parentMin = graphSolver.createVariable(left);
                    graphSolver.addGreaterThan(guideMax, parentMin, 0, 5);
                    graphSolver.addGreaterThan(parentMax, guideMax, 0, 5);
                }
            } else if (guidePercent != -1) {
                float guidePercent = this.guidePercent;
                SolverRow guideMin = graphSolver.createVariable(anchor);
                SolverRow parentMax = graphSolver.createVariable(right);
                // The row pairs -1 on the guide with guidePercent on the parent's end anchor,
                // placing the guide at that fraction of the end position; 0.25 with the end at 400
                // gives 100.
                SolverNode row = graphSolver.createRow();
                row.terms.put(guideMin, -1);
                row.terms.put(parentMax, guidePercent);
                graphSolver.addRow(row);
            }
        }
    }

    /**
     * Set the cache value of the guide anchor
     */
    public final void setAnchorValue(int value) {
        // The cached value is used by addToSolver only if the anchor also reports itself resolved.
        anchor.setResolvedValue(value);
        needsUpdate = true;
    }
}
