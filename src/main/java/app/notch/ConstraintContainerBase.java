/*
 * Abstract constraint-layout container that measures child widgets through a WidgetMeasurer and
 * can flag all of its children at once. measureWidget loads a single reused ConstraintMeasure with
 * the requested behaviors and sizes, asks the measurer to fill in the results, and copies them
 * back onto the widget. Subclasses supply layoutChildren.
 */
package app.notch;

public abstract class ConstraintContainerBase extends ConstraintWidgetGroup {

    public int mPaddingTop = 0;
    public int mPaddingBottom = 0;
    public int mPaddingLeft = 0;
    public int mPaddingRight = 0;
    public int mPaddingStart = 0;
    public int mPaddingEnd = 0;

    public boolean mMeasureRequested = false;

    public int mMeasuredWidth = 0;
    public int mMeasuredHeight = 0;

    // keeps the measure pass parameter info
    public final ConstraintMeasure mMeasureParams = new ConstraintMeasure();

    /**
     * measureWidget needs either this field set or a parent U to borrow one from, because it calls
     * measureChild on it directly.
     */
    public WidgetMeasurer mMeasurer = null;

    public abstract void layoutChildren(int l, int t, int r, int b);

    /**
     * Utility method to measure a widget inside a layout.
     *
     * @param widget The widget to be measured
     */
    public final void measureWidget(k9 widget, j9 horizontalBehavior, int horizontalDimension,
                                    j9 verticalBehavior, int verticalDimension) {

        // borrow the measurer from the enclosing container when none is set
        if (mMeasurer == null && U != null) {
            // The borrowed measurer is cached here, so later calls skip the lookup.
            mMeasurer = ((WidgetContainer) U).measurer;
        }

        // The same ConstraintMeasure object is reused by every call, so its outputs are only valid
        // until the next measureWidget call.
        ConstraintMeasure measure = mMeasureParams;
        measure.horizontalBehavior = horizontalBehavior;
        measure.verticalBehavior = verticalBehavior;
        measure.horizontalDimension = horizontalDimension;
        measure.verticalDimension = verticalDimension;
        mMeasurer.measureChild(widget, measure);

        // Copies the measurer's width, height, baseline flag and baseline value back onto the
        // widget.
        widget.P(measure.measuredWidth);
        widget.M(measure.measuredHeight);
        widget.E = measure.measuredHasBaseline;
        widget.J(measure.measuredBaseline);
    }

    @Override
    public final void invalidateChildren() {

        // Walks only the first childCount slots, skipping null ones, and sets F on each remaining
        // child.
        for (int i = 0; i < childCount; i++) {
            k9 child = children[i];
            if (child == null) {
                continue;
            }
            child.F = true;
        }
    }

}
