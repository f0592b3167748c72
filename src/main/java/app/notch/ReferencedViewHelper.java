/*
 * A ConstraintLayout helper that can push its own visibility and elevation onto the views it
 * references; each behaviour is switched on by a style attribute read in h. On attach to a
 * ConstraintLayout, it copies its visibility to each referenced view and adds its positive
 * elevation to their translation Z. Later changes to visibility or elevation call d on the parent.
 * Subclasses supply applyLayout.
 */
package app.notch;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class ReferencedViewHelper extends ConstraintHelper {
    /**
     * Both flags stay false unless h finds the matching attribute, and then onAttachedToWindow
     * propagates nothing.
     */
    public boolean applyVisibility = false;
    public boolean applyElevation = false;

    public ReferencedViewHelper(Context context, AttributeSet set) {
        super(context, set);
    }

    public abstract void applyLayout(ConstraintContainerBase container, int parentWidth, int parentHeight);

    @Override
    public final void e(ConstraintLayout container) {
        d(container);
    }

    @Override
    public void h(AttributeSet set) {
        super.h(set);
        if (set != null) {
            // getIndexCount covers only the attributes actually present in the set; the array is
            // recycled after the loop.
            TypedArray array = getContext().obtainStyledAttributes(set, Styleables.helperAttrs);
            int indexCount = array.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int index = array.getIndex(i);
                // Style attribute indices that turn on propagation to the referenced views
                if (index == 6) {
                    applyVisibility = true;
                } else if (index == 22) {
                    applyElevation = true;
                }
            }
            array.recycle();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skips the parent lookup entirely when neither propagation is enabled.
        if (applyVisibility || applyElevation) {
            ViewParent parent = getParent();
            if (parent instanceof ConstraintLayout) {
                ConstraintLayout layout = (ConstraintLayout) parent;
                int visibility = getVisibility();
                float elevation = getElevation();
                // Push this helper's visibility and elevation onto every referenced view
                for (int i = 0; i < e; i++) {
                    int id = d[i];
                    // Ids with no view in the parent are skipped.
                    View view = (View) layout.d.get(id);
                    if (view != null) {
                        if (applyVisibility) {
                            view.setVisibility(visibility);
                        }
                        if (applyElevation && elevation > 0.0F) {
                            // Adds to the existing value rather than setting it: a view at
                            // translation Z 2 under a helper with elevation 4 ends at 6.
                            view.setTranslationZ(view.getTranslationZ() + elevation);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setElevation(float elevation) {
        super.setElevation(elevation);
        ViewParent parent = getParent();
        // A helper with no ConstraintLayout parent only updates itself.
        if (parent != null && parent instanceof ConstraintLayout) {
            d((ConstraintLayout) parent);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ViewParent parent = getParent();
        if (parent != null && parent instanceof ConstraintLayout) {
            d((ConstraintLayout) parent);
        }
    }
}
