/*
 * Row holder for the call history list. It looks up its child views by resource name and type
 * through Adapter.findViewByName, and keeps only the bottom divider view in a field.
 */
package app.notch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class CallItemViewHolder extends ViewHolderBase {
    public final View bottomLine;

    /**
     * The row layout must contain views with these names and types.
     */
    public CallItemViewHolder(View view, CallHistoryAdapter callHistoryAdapter) {
        super(view);
        TextView statusView = (TextView) Adapter.findViewByName(view, "tv_status", TextView.class);
        TextView timeView = (TextView) Adapter.findViewByName(view, "tv_timeCall", TextView.class);
        TextView durationView = (TextView) Adapter.findViewByName(view, "tv_duration", TextView.class);
        statusView.getTextColors();
        ImageView userIcon = (ImageView) Adapter.findViewByName(view, "iv_iconUser", ImageView.class);
        this.bottomLine = Adapter.findViewByName(view, "viewBottomLine", View.class);
    }
}
