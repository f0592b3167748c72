/*
 * Collects constraint attributes as integer keys with int, float, boolean or string values, and
 * later writes them onto a ConstraintState. Each value type has its own pair of parallel key and
 * value arrays plus a count of used slots. The add methods append to those arrays, and applyTo
 * replays every pair in insertion order: ints first, then floats, strings and booleans. Each key
 * maps to one field of the state's layout, motion, transform or property set, or to its view id.
 */
package app.notch;

import android.util.Log;

import java.util.Arrays;

public final class ConstraintAttributes {
    /**
     * A key and the value at the same index form one entry, and slots at or past the count are
     * spare capacity that is never read. The float, boolean and string pairs follow the same
     * layout. Both arrays of a pair must start non-null, non-empty and equal in length, because
     * growth doubles each from its own length.
     */
    public int[] intAttrKeys;
    public int[] intAttrValues;
    public int intAttrCount = 0;
    public int[] floatAttrKeys;
    public float[] floatAttrValues;
    public int floatAttrCount = 0;
    public int[] boolAttrKeys;
    public boolean[] boolAttrValues;
    public int boolAttrCount = 0;
    public int[] stringAttrKeys;
    public String[] stringAttrValues;
    public int stringAttrCount = 0;

    /**
     * Appends one entry, doubling both arrays when they are full. With capacity 4 and count 4, for
     * example, they grow to 8 and the entry lands at index 4. A null array throws
     * NullPointerException. A zero-length array stays empty after doubling, so the write then
     * throws ArrayIndexOutOfBoundsException.
     */
    public final void addBoolean(int key, boolean value) {
        // The capacity check runs before the write, so the count never passes the key array
        // length.
        if (this.boolAttrCount >= this.boolAttrKeys.length) {
            this.boolAttrKeys = Arrays.copyOf(this.boolAttrKeys, this.boolAttrKeys.length * 2);
            this.boolAttrValues = Arrays.copyOf(this.boolAttrValues, this.boolAttrValues.length * 2);
        }
        this.boolAttrKeys[this.boolAttrCount] = key;
        boolean[] zArr = this.boolAttrValues;
        // The entry is written at the old count, and the count then rises by one so the next call
        // uses the following slot.
        int i = this.boolAttrCount;
        this.boolAttrCount = i + 1;
        zArr[i] = value;
    }

    /**
     * Same growth and append rules as addBoolean, applied to the float pair.
     */
    public final void addFloat(int key, float value) {
        if (this.floatAttrCount >= this.floatAttrKeys.length) {
            this.floatAttrKeys = Arrays.copyOf(this.floatAttrKeys, this.floatAttrKeys.length * 2);
            this.floatAttrValues = Arrays.copyOf(this.floatAttrValues, this.floatAttrValues.length * 2);
        }
        this.floatAttrKeys[this.floatAttrCount] = key;
        float[] fArr = this.floatAttrValues;
        int i = this.floatAttrCount;
        this.floatAttrCount = i + 1;
        fArr[i] = value;
    }

    /**
     * Same growth and append rules as addBoolean, applied to the int pair.
     */
    public final void addInt(int key, int value) {
        if (this.intAttrCount >= this.intAttrKeys.length) {
            this.intAttrKeys = Arrays.copyOf(this.intAttrKeys, this.intAttrKeys.length * 2);
            this.intAttrValues = Arrays.copyOf(this.intAttrValues, this.intAttrValues.length * 2);
        }
        this.intAttrKeys[this.intAttrCount] = key;
        int[] iArr = this.intAttrValues;
        int i = this.intAttrCount;
        this.intAttrCount = i + 1;
        iArr[i] = value;
    }

    /**
     * Same growth and append rules as addBoolean, applied to the string pair. A null string is
     * stored as given.
     */
    public final void addString(int key, String value) {
        if (this.stringAttrCount >= this.stringAttrKeys.length) {
            this.stringAttrKeys = Arrays.copyOf(this.stringAttrKeys, this.stringAttrKeys.length * 2);
            this.stringAttrValues = (String[]) Arrays.copyOf(this.stringAttrValues, this.stringAttrValues.length * 2);
        }
        this.stringAttrKeys[this.stringAttrCount] = key;
        String[] strArr = this.stringAttrValues;
        int i = this.stringAttrCount;
        this.stringAttrCount = i + 1;
        strArr[i] = value;
    }

    /**
     * Entries are applied one at a time in the order they were added, so a repeated key within one
     * value type ends with its last value. Nothing is cleared afterwards; the counts and arrays
     * stay as they are, and a second call writes the same values again.
     */
    public final void applyTo(ConstraintState constraint) {
        for (int i = 0; i < this.intAttrCount; i++) {
            int key = this.intAttrKeys[i];
            int value = this.intAttrValues[i];
            // Each int key sets one field. For example, an entry with key 11 and value 3 sets
            // layout.topToTop to 3, and key 22 sets the property set's visibility.
            switch (key) {
                case 2:
                    constraint.layout.circleAngle = value;
                    break;
                case 6:
                    constraint.layout.startToEnd = value;
                    break;
                case 7:
                    constraint.layout.endToStart = value;
                    break;
                case 8:
                    constraint.layout.baselineToTop = value;
                    break;
                case 11:
                    constraint.layout.topToTop = value;
                    break;
                case 12:
                    constraint.layout.bottomToBottom = value;
                    break;
                case 13:
                    constraint.layout.leftToLeft = value;
                    break;
                case 14:
                    constraint.layout.goneRightMargin = value;
                    break;
                case 15:
                    constraint.layout.startMarginGone = value;
                    break;
                case 16:
                    constraint.layout.startToStart = value;
                    break;
                case 17:
                    constraint.layout.guideOffset = value;
                    break;
                case 18:
                    constraint.layout.circleRadius = value;
                    break;
                case 21:
                    constraint.layout.width = value;
                    break;
                case 22:
                    constraint.propertySet.visibility = value;
                    break;
                case 23:
                    constraint.layout.height = value;
                    break;
                case 24:
                    constraint.layout.leftMargin = value;
                    break;
                case 27:
                    constraint.layout.guidePercent = value;
                    break;
                case 28:
                    constraint.layout.guideBegin = value;
                    break;
                case 31:
                    constraint.layout.startMargin = value;
                    break;
                case 34:
                    constraint.layout.topMargin = value;
                    break;
                case 38:
                    // Key 38 sets the constraint's own viewId rather than a layout field.
                    constraint.viewId = value;
                    break;
                case 41:
                    constraint.layout.endMargin = value;
                    break;
                case 42:
                    constraint.layout.verticalChainStyle = value;
                    break;
                case 54:
                    constraint.layout.marginStart = value;
                    break;
                case 55:
                    constraint.layout.marginEnd = value;
                    break;
                case 56:
                    constraint.layout.marginTop = value;
                    break;
                case 57:
                    constraint.layout.marginBottom = value;
                    break;
                case 58:
                    constraint.layout.marginLeft = value;
                    break;
                case 59:
                    constraint.layout.marginRight = value;
                    break;
                case 61:
                    constraint.layout.horizontalChainStyle = value;
                    break;
                case 62:
                    constraint.layout.dimensionRatioSide = value;
                    break;
                case 64:
                    constraint.motion.animateRelativeTo = value;
                    break;
                case 66:
                    constraint.motion.drawPath = value;
                    break;
                case 72:
                    constraint.layout.goneEndMargin = value;
                    break;
                case 73:
                    constraint.layout.goneStartMargin = value;
                    break;
                case 76:
                    constraint.motion.pathStart = value;
                    break;
                case 78:
                    constraint.propertySet.alphaType = value;
                    break;
                case 82:
                    constraint.motion.sourceType = value;
                    break;
                case 83:
                    constraint.transform.pivotTarget = value;
                    break;
                case 84:
                    constraint.motion.targetType = value;
                    break;
                case 87:
                    // Ignored key.
                    break;
                case 88:
                    constraint.motion.interpolatorType = value;
                    break;
                case 89:
                    constraint.motion.interpolatorId = value;
                    break;
                case 93:
                    constraint.layout.baselineMargin = value;
                    break;
                case 94:
                    constraint.layout.goneBaselineMargin = value;
                    break;
                case 97:
                    constraint.layout.wrapBehavior = value;
                    break;
                // A key without a case is logged under the ConstraintSet tag and skipped, and the
                // loop goes on to the next entry. The float, string and boolean loops below handle
                // unknown keys the same way.
                default:
                    Log.w("ConstraintSet", "Unknown attribute 0x");
                    break;
            }
        }
        // Floats run after all int entries. No field is reached by both an int key and a float
        // key, so this order only matters for fields shared with the boolean loop.
        for (int i2 = 0; i2 < this.floatAttrCount; i2++) {
            int key2 = this.floatAttrKeys[i2];
            float value2 = this.floatAttrValues[i2];
            switch (key2) {
                case 19:
                    constraint.layout.horizontalBias = value2;
                    break;
                case 20:
                    constraint.layout.verticalBias = value2;
                    break;
                case 37:
                    constraint.layout.dimensionRatioValue = value2;
                    break;
                case 39:
                    constraint.layout.horizontalWeight = value2;
                    break;
                case 40:
                    constraint.layout.verticalWeight = value2;
                    break;
                case 43:
                    constraint.propertySet.alpha = value2;
                    break;
                // A float with key 44 sets pivotZ and also raises pivotSet. transform.pivotSet is
                // the only field that two value types can reach.
                case 44:
                    constraint.transform.pivotZ = value2;
                    constraint.transform.pivotSet = true;
                    break;
                case 45:
                    constraint.transform.rotationX = value2;
                    break;
                case 46:
                    constraint.transform.rotationY = value2;
                    break;
                case 47:
                    constraint.transform.scaleX = value2;
                    break;
                case 48:
                    constraint.transform.scaleY = value2;
                    break;
                case 49:
                    constraint.transform.translationX = value2;
                    break;
                case 50:
                    constraint.transform.translationY = value2;
                    break;
                case 51:
                    constraint.transform.elevation = value2;
                    break;
                case 52:
                    constraint.transform.pivotX = value2;
                    break;
                case 53:
                    constraint.transform.pivotY = value2;
                    break;
                case 60:
                    constraint.transform.rotation = value2;
                    break;
                case 63:
                    constraint.layout.elevation = value2;
                    break;
                case 67:
                    constraint.motion.positionY = value2;
                    break;
                case 68:
                    constraint.propertySet.progress = value2;
                    break;
                case 69:
                    constraint.layout.translationX = value2;
                    break;
                case 70:
                    constraint.layout.translationY = value2;
                    break;
                case 79:
                    constraint.motion.positionX = value2;
                    break;
                case 85:
                    constraint.motion.quantizePhase = value2;
                    break;
                case 87:
                    // Ignored key.
                    break;
                default:
                    Log.w("ConstraintSet", "Unknown attribute 0x");
                    break;
            }
        }
        for (int i3 = 0; i3 < this.stringAttrCount; i3++) {
            int key3 = this.stringAttrKeys[i3];
            String value3 = this.stringAttrValues[i3];
            switch (key3) {
                case 5:
                    constraint.layout.tag = value3;
                    break;
                case 65:
                    constraint.motion.easing = value3;
                    break;
                // Key 74 stores the new id string and resets the referencedIds array to null.
                case 74:
                    constraint.layout.referencedIdsString = value3;
                    constraint.layout.referencedIds = null;
                    break;
                case 77:
                    constraint.layout.constraintTag = value3;
                    break;
                case 87:
                    // Ignored key.
                    break;
                case 90:
                    constraint.motion.interpolatorString = value3;
                    break;
                default:
                    Log.w("ConstraintSet", "Unknown attribute 0x");
                    break;
            }
        }
        // Booleans run last, so a boolean entry with key 44 overrides the pivotSet raised by a
        // float entry with key 44. For example, float 44 = 2.0 plus boolean 44 = false leaves
        // pivotZ at 2.0 with pivotSet false.
        for (int i4 = 0; i4 < this.boolAttrCount; i4++) {
            int key4 = this.boolAttrKeys[i4];
            boolean value4 = this.boolAttrValues[i4];
            switch (key4) {
                case 44:
                    constraint.transform.pivotSet = value4;
                    break;
                case 75:
                    constraint.layout.useAnimatedPath = value4;
                    break;
                case 87:
                    // Ignored key.
                    break;
                case 80:
                    constraint.layout.constrainedWidth = value4;
                    break;
                case 81:
                    constraint.layout.constrainedHeight = value4;
                    break;
                default:
                    Log.w("ConstraintSet", "Unknown attribute 0x");
                    break;
            }
        }
    }
}
