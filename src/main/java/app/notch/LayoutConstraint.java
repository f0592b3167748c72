/*
 * Describes one constraint transition owned by a ConstraintConfig: start and end constraint-set
 * ids, duration, the transition type in its string or resource form, key frames and flags. Three
 * constructors fill it: one from a start id with the end preset to R.id.view_transition, one that
 * copies another instance, and one that parses XML attributes. Each first resets every field to
 * the same defaults, then takes the duration from the owner's defaults; the first and third also
 * take the owner's variant count.
 */
package app.notch;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.SparseArray;
import android.util.Xml;

import com.telrevia.cook.R;

import java.util.ArrayList;

public final class LayoutConstraint {
    /**
     * Set only by the XML constructor; -1 means no value was read.
     */
    public int constraintSetId;
    /**
     * True when parsing finished without reading an end id, so endId is still -1.
     */
    public boolean endEmpty;
    public int endId;
    public final ConstraintConfig owner;
    public int priority;
    public int startId;
    public int stage;
    /**
     * 0 by default. The XML constructor sets -1 for a plain string and -2 when a resource id is
     * found; otherwise it stores the integer read from the attribute.
     */
    public int transitionType;
    public String stringValue;
    public int resourceId;
    public int duration;
    public float alpha;
    public ArrayList keyFrames;
    public KeyPositionAttributes customValue;
    public final ArrayList keyAttributes;
    public int curveFit;
    public boolean enabled;
    public int variantCount;

    public LayoutConstraint(ConstraintConfig constraintConfig, int startId) {
        this.constraintSetId = -1;
        this.endEmpty = false;
        this.startId = -1;
        this.endId = -1;
        this.transitionType = 0;
        this.stringValue = null;
        this.resourceId = -1;
        this.duration = 400;
        this.alpha = 0.0f;
        this.keyFrames = new ArrayList();
        this.customValue = null;
        this.keyAttributes = new ArrayList();
        this.curveFit = 0;
        this.enabled = false;
        this.priority = -1;
        this.variantCount = 0;
        this.stage = 0;
        this.constraintSetId = -1;
        this.owner = constraintConfig;
        this.endId = R.id.view_transition;
        this.startId = startId;
        this.duration = constraintConfig.defaultDuration;
        this.variantCount = constraintConfig.defaultVariant;
    }

    public LayoutConstraint(ConstraintConfig constraintConfig, LayoutConstraint layoutConstraint) {
        this.constraintSetId = -1;
        this.endEmpty = false;
        this.startId = -1;
        this.endId = -1;
        this.transitionType = 0;
        this.stringValue = null;
        this.resourceId = -1;
        this.duration = 400;
        this.alpha = 0.0f;
        this.keyFrames = new ArrayList();
        this.customValue = null;
        this.keyAttributes = new ArrayList();
        this.curveFit = 0;
        this.enabled = false;
        this.priority = -1;
        this.variantCount = 0;
        this.stage = 0;
        this.owner = constraintConfig;
        this.duration = constraintConfig.defaultDuration;
        // With a null source the defaults stay. Start and end ids are not copied, and keyFrames
        // becomes the same list object as the source's, so later additions show up in both.
        if (layoutConstraint != null) {
            this.priority = layoutConstraint.priority;
            this.transitionType = layoutConstraint.transitionType;
            this.stringValue = layoutConstraint.stringValue;
            this.resourceId = layoutConstraint.resourceId;
            this.duration = layoutConstraint.duration;
            this.keyFrames = layoutConstraint.keyFrames;
            this.alpha = layoutConstraint.alpha;
            this.variantCount = layoutConstraint.variantCount;
        }
    }


    public LayoutConstraint(ConstraintConfig constraintConfig, Context context, XmlResourceParser xmlResourceParser) {
        this.constraintSetId = -1;
        this.endEmpty = false;
        this.startId = -1;
        this.endId = -1;
        this.transitionType = 0;
        this.stringValue = null;
        this.resourceId = -1;
        this.duration = 400;
        this.alpha = 0.0f;
        this.keyFrames = new ArrayList();
        this.customValue = null;
        this.keyAttributes = new ArrayList();
        this.curveFit = 0;
        this.enabled = false;
        this.priority = -1;
        this.variantCount = 0;
        this.stage = 0;
        this.duration = constraintConfig.defaultDuration;
        this.variantCount = constraintConfig.defaultVariant;
        this.owner = constraintConfig;
        // Only attributes present in the XML are visited, each by its index in
        // AttrSet.constraintAttrs, and each index updates one field.
        TypedArray typedArray = context.obtainStyledAttributes(Xml.asAttributeSet(xmlResourceParser), AttrSet.constraintAttrs);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i = i + 1) {
            int index = typedArray.getIndex(i);
            SparseArray<ConstraintSet> sparseArray = constraintConfig.constraintSets;

            if (index == 2) {
                this.startId = typedArray.getResourceId(index, -1);
                // A layout reference is parsed into a new ConstraintSet and stored in the owner's
                // sparse array under the same id. An xml reference is replaced by the id the owner
                // resolves from it. Any other resource type keeps the raw id.
                String resourceTypeName = context.getResources().getResourceTypeName(this.startId);
                if ("layout".equals(resourceTypeName)) {
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.load(context, this.startId);
                    sparseArray.append(this.startId, constraintSet);
                } else if ("xml".equals(resourceTypeName)) {
                    this.startId = constraintConfig.resolveXmlResource(context, this.startId);
                }
            } else if (index == 3) {
                // Handled the same way as the start id, except that a missing value keeps the
                // current endId.
                this.endId = typedArray.getResourceId(index, this.endId);
                String resourceTypeName = context.getResources().getResourceTypeName(this.endId);
                if ("layout".equals(resourceTypeName)) {
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.load(context, this.endId);
                    sparseArray.append(this.endId, constraintSet);
                } else if ("xml".equals(resourceTypeName)) {
                    this.endId = constraintConfig.resolveXmlResource(context, this.endId);
                }
            } else if (index == 6) {
                // The value type decides the form. Type 1 reads a resource id and sets type -2
                // when one is found. Type 3 reads a string, treated as a resource when a slash
                // follows at least one character: "a/b" gives -2 and "ab" gives -1. Any other type
                // is read as an integer.
                int type = typedArray.peekValue(index).type;
                if (type == 1) {
                    this.resourceId = typedArray.getResourceId(index, -1);
                    if (this.resourceId != -1) {
                        this.transitionType = -2;
                    }
                } else if (type == 3) {
                    this.stringValue = typedArray.getString(index);
                    if (this.stringValue != null) {
                        if (this.stringValue.indexOf("/") > 0) {
                            this.resourceId = typedArray.getResourceId(index, -1);
                            this.transitionType = -2;
                        } else {
                            this.transitionType = -1;
                        }
                    }
                } else {
                    this.transitionType = typedArray.getInteger(index, this.transitionType);
                }

            } else if (index == 4) {
                this.duration = typedArray.getInt(index, this.duration);
                // Durations below 8 are raised to 8, so a value of 5 becomes 8.
                if (this.duration < 8) {
                    this.duration = 8;
                }
            } else if (index == 8) {
                this.alpha = typedArray.getFloat(index, this.alpha);
            } else if (index == 1) {
                this.curveFit = typedArray.getInteger(index, this.curveFit);
            } else if (index == 0) {
                this.constraintSetId = typedArray.getResourceId(index, this.constraintSetId);
            } else if (index == 9) {
                this.enabled = typedArray.getBoolean(index, this.enabled);
            } else if (index == 7) {
                this.priority = typedArray.getInteger(index, -1);
            } else if (index == 5) {
                this.variantCount = typedArray.getInteger(index, 0);
            } else if (index == 10) {
                this.stage = typedArray.getInteger(index, 0);
            }
        }
        // Only reachable when no end attribute was present, because endId starts at -1 in this
        // constructor.
        if (this.endId == -1) {
            this.endEmpty = true;
        }
        // Released last, after every value has been read from it.
        typedArray.recycle();
    }
}
