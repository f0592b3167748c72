/*
 * Holds text and style attributes read from a layout's attribute set. A static table maps each
 * styleable index to a case number. Parsing walks only the attributes actually present, updating
 * the matching field and keeping the field's current value as the fallback. Copying takes only a
 * subset of the fields.
 */
package app.notch;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseIntArray;

public final class WidgetAttributes {
    public static final SparseIntArray attributeIndexMap;
    public String fontName;
    public int maxValue;
    public int orderValue;
    public boolean hasAttributes;
    public int modeValue;
    public int typeValue;
    public int sizeValue;
    public String resourcePath;
    public int resourceId;
    public int resourceKind;
    public float scale;
    public float alpha;
    public float pivotValue;


    static {
        // Styleable indexes 0 to 9 each map to a distinct case from 1 to 10; an index missing from
        // the table reads as 0 and falls to the default case.
        attributeIndexMap = new SparseIntArray();
        attributeIndexMap.append(3, 1);
        attributeIndexMap.append(5, 2);
        attributeIndexMap.append(9, 3);
        attributeIndexMap.append(2, 4);
        attributeIndexMap.append(1, 5);
        attributeIndexMap.append(0, 6);
        attributeIndexMap.append(4, 7);
        attributeIndexMap.append(8, 8);
        attributeIndexMap.append(7, 9);
        attributeIndexMap.append(6, 10);
    }

    /**
     * Only seven fields are copied; order, max, pivot and the resource fields keep their own
     * values.
     */
    public final void copyFrom(WidgetAttributes widgetAttributes) {
        hasAttributes = widgetAttributes.hasAttributes;
        sizeValue = widgetAttributes.sizeValue;
        fontName = widgetAttributes.fontName;
        modeValue = widgetAttributes.modeValue;
        typeValue = widgetAttributes.typeValue;
        scale = widgetAttributes.scale;
        alpha = widgetAttributes.alpha;
    }

    public final void parseAttributes(Context context, AttributeSet attributeSet) {
        // The typed array has to be recycled after use, which happens once the loop ends.
        TypedArray fetchStylableAttributeArray = context.obtainStyledAttributes(attributeSet, AttrSet.widgetAttrs);
        // Set to true even when no attribute matches.
        hasAttributes = true;
        int attributeIndexCount = fetchStylableAttributeArray.getIndexCount();
        // The index count covers only attributes that are actually set, so absent ones leave their
        // fields unchanged.
        for (int i = 0; i < attributeIndexCount; i++) {
            int fetchStylableAttribute = fetchStylableAttributeArray.getIndex(i);
            switch (attributeIndexMap.get(fetchStylableAttribute)) {
                case 1:
                    // The existing field value is the default, so a repeated parse only overrides
                    // what it finds.
                    scale = fetchStylableAttributeArray.getFloat(fetchStylableAttribute, scale);
                    continue;
                case 2:
                    modeValue = fetchStylableAttributeArray.getInt(fetchStylableAttribute, modeValue);
                    continue;
                case 3:
                    // TypedValue type 3 is a string, which is taken as the font name; any other
                    // type is read as an integer that indexes the preset name table.
                    if (fetchStylableAttributeArray.peekValue(fetchStylableAttribute).type == 3) {
                        fontName = fetchStylableAttributeArray.getString(fetchStylableAttribute);
                        // Since nothing follows the switch inside the loop, break here has the
                        // same effect as continue.
                        break;
                    } else {
                        fontName = PresetNames.names[fetchStylableAttributeArray.getInteger(fetchStylableAttribute, 0)];
                        continue;
                    }
                case 4:
                    // Unlike most cases, the fallback here is 0 rather than the current value.
                    typeValue = fetchStylableAttributeArray.getInt(fetchStylableAttribute, 0);
                    continue;
                case 5:
                    // The size goes through a helper that receives the current value as its
                    // default.
                    sizeValue = ConstraintSet.m(fetchStylableAttributeArray, fetchStylableAttribute, sizeValue);
                    continue;
                case 6:
                    orderValue = fetchStylableAttributeArray.getInteger(fetchStylableAttribute, orderValue);
                    continue;
                case 7:
                    alpha = fetchStylableAttributeArray.getFloat(fetchStylableAttribute, alpha);
                    continue;
                case 8:
                    maxValue = fetchStylableAttributeArray.getInteger(fetchStylableAttribute, maxValue);
                    continue;
                case 9:
                    pivotValue = fetchStylableAttributeArray.getFloat(fetchStylableAttribute, pivotValue);
                    continue;
                case 10:
                    int fetchStylableAttribute3 = fetchStylableAttributeArray.peekValue(fetchStylableAttribute).type;
                    // A reference value stores the resource id, and a string is checked for a path
                    // separator. Any other type is read as an integer kind.
                    if (fetchStylableAttribute3 != 1) {
                        if (fetchStylableAttribute3 != 3) {
                            resourceKind = fetchStylableAttributeArray.getInteger(fetchStylableAttribute, resourceId);
                            continue;
                        } else {
                            resourcePath = fetchStylableAttributeArray.getString(fetchStylableAttribute);
                            // A string whose slash is not its first character, such as "res/x", is
                            // also resolved to an id and marked -2. Other strings, including "/x",
                            // are marked -1.
                            if (resourcePath.indexOf("/") > 0) {
                                resourceId = fetchStylableAttributeArray.getResourceId(fetchStylableAttribute, -1);
                                resourceKind = -2;
                                break;
                            } else {
                                resourceKind = -1;
                                continue;
                            }
                        }
                    } else if ((resourceId = fetchStylableAttributeArray.getResourceId(fetchStylableAttribute, -1)) != -1) {
                        resourceKind = -2;
                        break;
                    } else {
                        continue;
                    }
                default:
                    continue;
            }
        }
        // Recycling returns the array to the system, so it must not be used after this call.
        fetchStylableAttributeArray.recycle();
    }
}
