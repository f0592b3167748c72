/*
 * Accessibility delegate that runs the default node setup and then marks the node as labeled by
 * the edit text in the host's text holder, so accessibility services can link the two. When that
 * edit text is null, no label is set.
 */
package app.notch;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

public final class LabeledByDelegate extends View.AccessibilityDelegate {
    public final AccessibilityHost2 host;

    public LabeledByDelegate(AccessibilityHost2 host) {
        this.host = host;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        EditText edit = this.host.textHolder.getEditText();
        if (edit != null) info.setLabeledBy(edit);
    }
}
