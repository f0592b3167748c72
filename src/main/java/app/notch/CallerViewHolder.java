/*
 * Holds the child views of one call-history row, looking each one up by its resource name through
 * ContextHelper.findView. The call button, message button and bottom divider are kept as public
 * fields. The caller text, status time and status icon are looked up only into local variables.
 */
package app.notch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class CallerViewHolder extends ViewHolderBase {
    public final View callButton;
    public final View messageButton;
    public final View bottomLine;

    public CallerViewHolder(View itemView, CallHistoryAdapter3 adapter) {
        super(itemView);
        // Lookups go by name strings, so these names must match the ids in the row layout.
        TextView tvCaller = ContextHelper.findView(itemView, "tv_caller", TextView.class);
        TextView tvStatusTime = ContextHelper.findView(itemView, "tv_statusTime", TextView.class);
        tvStatusTime.getTextColors();

        ImageView statusIcon = ContextHelper.findView(itemView, "statusIcon", ImageView.class);
        callButton = ContextHelper.findView(itemView, "btn_call", View.class);
        messageButton = ContextHelper.findView(itemView, "btn_message", View.class);
        bottomLine = ContextHelper.findView(itemView, "viewBottomLine", View.class);
    }

}
