/*
 * Click handler for a MotionLayout transition, set up from an OnClick element in motion scene XML.
 * The constructor reads the target view id and the trigger flags; attachIfMatches puts this
 * listener on that view when the given state fits the flags, and detach removes it. onClick then
 * decides whether to animate or jump toward the transition's end or start. Bits 1 and 256 act
 * toward the end (animated and immediate), and bits 16 and 4096 toward the start.
 */
package app.notch;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;

public final class MotionOnClick implements View.OnClickListener {
    /**
     * The default 17 sets bits 1 and 16, so a click animates toward the end or the start, chosen
     * on each click.
     */
    public int triggerFlags = 17;
    /**
     * -1 means no target view, and the listener then goes on the MotionLayout itself.
     */
    public int viewId = -1;
    public final LayoutConstraint transition;

    public MotionOnClick(Context context, LayoutConstraint transition, XmlResourceParser parser) {
        this.transition = transition;
        TypedArray array = context.obtainStyledAttributes(Xml.asAttributeSet(parser), AttrSet.onClickStyleable);
        int indexCount = array.getIndexCount();
        // Only indexes 0 and 1 of the styleable are read; any others are ignored before the array
        // is recycled.
        for (int i = 0; i < indexCount; i++) {
            int index = array.getIndex(i);
            if (index == 1) {
                this.viewId = array.getResourceId(index, this.viewId);
            } else if (index == 0) {
                this.triggerFlags = array.getInt(index, this.triggerFlags);
            }
        }
        array.recycle();
    }

    public final void attachIfMatches(MotionLayout motionLayout, int stateId, LayoutConstraint layoutConstraint) {
        int id = this.viewId;
        View view = motionLayout;
        if (id != -1) {
            view = motionLayout.findViewById(id);
        }
        if (view == null) {
            Log.e("MotionScene", "OnClick could not find id " + id);
            return;
        }
        int endId = layoutConstraint.endId;
        int startId = layoutConstraint.startId;
        // A transition with no end state gets the listener whatever the flags are.
        if (endId == -1) {
            view.setOnClickListener(this);
            return;
        }
        int flags = this.triggerFlags;
        boolean matches = true;
        // Bits 1 and 256 match when stateId is the end state, bits 16 and 4096 when it is the
        // start state; with flags 17 and stateId equal to startId the listener is set, and a state
        // that is neither endpoint attaches nothing.
        if (((flags & 1) == 0 || stateId != endId) && ((flags & 256) == 0 || stateId != endId)) {
            if ((flags & 16) == 0 || stateId != startId) {
                if ((flags & 4096) == 0 || stateId != startId) {
                    matches = false;
                }
            }
        }
        if (matches) {
            view.setOnClickListener(this);
        }
    }

    public final void detach(MotionLayout motionLayout) {
        int id = this.viewId;
        if (id != -1) {
            View view = motionLayout.findViewById(id);
            if (view == null) {
                // For viewId -1 nothing is detached, so a listener placed on the MotionLayout
                // itself stays.
                Log.e("MotionScene", " (*)  could not find id " + id);
                return;
            }
            view.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View view) {
        LayoutConstraint layoutConstraint = this.transition;
        ConstraintConfig constraintConfig = layoutConstraint.owner;
        MotionLayout motionLayout = constraintConfig.layout;
        if (motionLayout.C) {
            // With no end state and an unknown current state (-1), the click goes to startId;
            // otherwise a copy of this transition with endId set to the current state is run to
            // its end.
            if (layoutConstraint.endId == -1) {
                int currentState = motionLayout.getCurrentState();
                if (currentState == -1) {
                    motionLayout.transitionToState(layoutConstraint.startId);
                    return;
                }
                LayoutConstraint fromCurrent = new LayoutConstraint(constraintConfig, layoutConstraint);
                fromCurrent.endId = currentState;
                fromCurrent.startId = layoutConstraint.startId;
                motionLayout.setTransition(fromCurrent);
                motionLayout.transitionToEnd();
                return;
            }
            LayoutConstraint currentTransition = constraintConfig.currentTransition;
            int flags = this.triggerFlags;
            boolean forward = (flags & 1) != 0 || (flags & 256) != 0;
            boolean backward = (flags & 16) != 0 || (flags & 4096) != 0;
            // When both directions are allowed, position decides: at the end state or past halfway
            // (progress above 0.5) it goes backward, otherwise forward; for example, progress 0.3
            // away from the end state goes toward the end.
            if (forward && backward) {
                if (currentTransition != layoutConstraint) {
                    motionLayout.setTransition(layoutConstraint);
                }
                if (motionLayout.getCurrentState() != motionLayout.getEndState() && !(motionLayout.getProgress() > 0.5f)) {
                    backward = false;
                } else {
                    forward = false;
                }
            }
            if (layoutConstraint != currentTransition) {
                int startId = layoutConstraint.startId;
                int endId = layoutConstraint.endId;
                if (endId == -1) {
                    if (motionLayout.y == startId) {
                        return;
                    }
                } else {
                    int state = motionLayout.y;
                    if (state != endId && state != startId) {
                        return;
                    }
                }
            }
            // Checks run in a fixed order (animate to end, animate to start, jump to end, jump to
            // start), the first match wins, and each first makes this the layout's transition.
            if (forward && (flags & 1) != 0) {
                motionLayout.setTransition(layoutConstraint);
                motionLayout.transitionToEnd();
                return;
            }
            if (backward && (flags & 16) != 0) {
                motionLayout.setTransition(layoutConstraint);
                motionLayout.transitionToStart();
                return;
            }
            if (forward && (flags & 256) != 0) {
                motionLayout.setTransition(layoutConstraint);
                motionLayout.setProgress(1.0f);
                return;
            }
            if (backward && (flags & 4096) != 0) {
                motionLayout.setTransition(layoutConstraint);
                motionLayout.setProgress(0.0f);
            }
        }
    }
}
