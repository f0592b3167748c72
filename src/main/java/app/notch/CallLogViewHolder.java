/*
 * Binds one call history row by looking up its child views by resource name, and keeps the row
 * containers and the four action buttons as fields. The adapter argument is only checked for null,
 * so passing null throws NullPointerException.
 */
package app.notch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;

/**
 * View holder for a call history row.
 */
public final class CallLogViewHolder extends ViewHolderBase {
    /**
     * Divider view, found under viewBottomLine.
     */
    public final View bottomLine;
    public final View historyLayout;

    /**
     * Section found as collapsibleLayout, separate from the lay_history container.
     */
    public final View collapsibleLayout;
    /**
     * Action buttons, looked up as btn_call, btn_WPcall, btn_message and btn_history.
     */
    public final View callButton;
    public final View whatsAppCallButton;
    public final View messageButton;
    public final View historyButton;

    public CallLogViewHolder(View view, CallHistoryAdapter2 adapter) {
        super(view);
        Objects.requireNonNull(adapter);
        // Each lookup goes through Adapter.findViewByName with the view class it expects.
        historyLayout = Adapter.findViewByName(view, "lay_history", View.class);
        collapsibleLayout = Adapter.findViewByName(view, "collapsibleLayout", View.class);
        TextView tv = (TextView) Adapter.findViewByName(view, "tv_caller", TextView.class);
        ((TextView) Adapter.findViewByName(view, "tv_statusTime", TextView.class)).getTextColors();
        TextView tv_time = (TextView) Adapter.findViewByName(view, "tv_time", TextView.class);
        ImageView statusIcon = (ImageView) Adapter.findViewByName(view, "statusIcon", ImageView.class);
        callButton = Adapter.findViewByName(view, "btn_call", View.class);
        whatsAppCallButton = Adapter.findViewByName(view, "btn_WPcall", View.class);
        messageButton = Adapter.findViewByName(view, "btn_message", View.class);
        historyButton = Adapter.findViewByName(view, "btn_history", View.class);
        bottomLine = Adapter.findViewByName(view, "viewBottomLine", View.class);
    }
}
