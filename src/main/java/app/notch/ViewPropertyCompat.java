/*
 * Adapts one of four view properties to the ViewTagHelper contract, chosen by type: 0
 * reader-focusable, 1 pane title, 2 state text, anything else heading. getTagValue and applyTag
 * forward to the matching accessor, and valuesDiffer compares the two text kinds as character
 * sequences and the rest as booleans.
 */
package app.notch;

import android.text.TextUtils;
import android.view.View;

public final class ViewPropertyCompat extends ViewTagHelper {

    public final int type;

    @Override
    public final Object getTagValue(View view) {
        switch (type) {
            case 0: return ViewAccessibilityAccess.isReaderFocusable(view);
            case 1: return ViewAccessibilityAccess.getPaneTitle(view);
            case 2: return ViewStateAccess.getStateText(view);
            default: return ViewAccessibilityAccess.isHeading(view);
        }
    }

    @Override
    public final void applyTag(View view, Object value) {
        switch (type) {
            case 0: ViewAccessibilityAccess.setReaderFocusable(view, (Boolean) value); break;
            case 1: ViewAccessibilityAccess.setPaneTitle(view, (CharSequence) value); break;
            case 2: ViewStateAccess.setStateText(view, (CharSequence) value); break;
            default: ViewAccessibilityAccess.setHeading(view, (Boolean) value); break;
        }
    }

    @Override
    public final boolean valuesDiffer(Object a, Object b) {
        switch (type) {
            case 1:
            case 2:
                // TextUtils.equals treats two nulls as equal and compares contents, so distinct
                // objects holding the same text do not differ.
                return !TextUtils.equals((CharSequence) a, (CharSequence) b);
            default: {
                // Null counts as false, so null and FALSE never differ.
                boolean ta = ((Boolean)a) != null && ((Boolean)a).booleanValue();
                boolean tb = ((Boolean)b) != null && ((Boolean)b).booleanValue();
                return !(ta == tb);
            }
        }
    }

    public ViewPropertyCompat(int viewTagKey, Class valueType, int baseDepth, int baseValidation, int type) {
        // The base receives 0, and the key, value type and base fields are set afterwards.
        super(0);
        this.type = type;
        this.viewTagKey = viewTagKey;
        this.valueType = valueType;
        this.baseDepth = baseDepth;
        this.baseValidation = baseValidation;
    }
}
