/*
 * A clickable text span that, when tapped, asks its host node to perform the stored accessibility
 * action, passing its span id in the arguments bundle.
 */
package app.notch;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibilityLinkSpan extends ClickableSpan {
    public final int spanId;
    public final NodeInfoCompat host;
    public final int action;

    public AccessibilityLinkSpan(int spanId, NodeInfoCompat host, int action) {
        this.spanId = spanId;
        this.host = host;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        Bundle arguments = new Bundle();
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        // host.info must be non-null here; the boolean returned by performAction is ignored.
        host.info.performAction(action, arguments);
    }
}
