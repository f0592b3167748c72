/*
 * Sizes a constraint container from its padding fields plus its first widget, honouring the
 * parent's measure modes. In applyLayout it gives that first widget extra setup after the
 * superclass pass. Widgets beyond index 0 do not affect the size.
 */
package app.notch;

import app.notch.k9;

public final class MeasuringLayout extends ConstraintContainerBase {
    @Override
    public final void layoutChildren(int i, int size, int i2, int size2) {
        int paddingLeft = this.paddingRight + this.paddingBottom;
        int paddingTop = this.measuredWidth + this.measuredHeight;
        int i3 = this.widgetCount;
        boolean z = false;
        if (i3 > 0) {
            paddingLeft += this.widgets[0].r();
            paddingTop += this.widgets[0].l();
        }
        int max = Math.max(this.minWidth, paddingLeft);
        int max2 = Math.max(this.minHeight, paddingTop);
        // 1073741824 and Integer.MIN_VALUE are the MeasureSpec EXACTLY and AT_MOST modes, and 0 is
        // UNSPECIFIED. EXACTLY keeps the given size, AT_MOST caps the desired size (desired 120
        // with limit 300 gives 120), UNSPECIFIED takes the desired size, and any other mode yields
        // 0.
        if (i != 1073741824) {
            if (i == Integer.MIN_VALUE) {
                size = Math.min(max, size);
            } else if (i != 0) {
                size = 0;
            } else {
                size = max;
            }
        }
        if (i2 != 1073741824) {
            if (i2 == Integer.MIN_VALUE) {
                size2 = Math.min(max2, size2);
            } else if (i2 != 0) {
                size2 = 0;
            } else {
                size2 = max2;
            }
        }
        this.baselineOffset = size;
        this.baselineDistance = size2;
        setMeasuredWidth(size);
        setMeasuredHeight(size2);
        if (this.widgetCount > 0) {
            z = true;
        }
        this.layoutPending = z;
    }

    @Override
    public final void applyLayout(SolverSystem solverSystem, boolean z) {
        super.applyLayout(solverSystem, z);
        if (this.widgetCount > 0) {
            k9 constraintWidget = this.widgets[0];
            constraintWidget.E();
            constraintWidget.f0 = 0.5f;
            constraintWidget.e0 = 0.5f;
            constraintWidget.e(2, this, 2, 0);
            constraintWidget.e(4, this, 4, 0);
            constraintWidget.e(3, this, 3, 0);
            constraintWidget.e(5, this, 5, 0);
        }
    }
}
