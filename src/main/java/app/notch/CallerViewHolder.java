package app.notch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class CallerViewHolder extends ViewHolderBase {
    public final View callButton;
    public final View messageButton;
    public final View bottomLine;

    /**
     * Views are found by resource name. Only the call button, message button and bottom line are
     * kept as fields.
     */
    public CallerViewHolder(View itemView, CallHistoryAdapter3 adapter) {
        super(itemView);
        TextView tvCaller = ViewFinder.findView(itemView, "tv_caller", TextView.class);
        TextView tvStatusTime = ViewFinder.findView(itemView, "tv_statusTime", TextView.class);
        tvStatusTime.getTextColors();

        ImageView statusIcon = ViewFinder.findView(itemView, "statusIcon", ImageView.class);
        callButton = ViewFinder.findView(itemView, "btn_call", View.class);
        messageButton = ViewFinder.findView(itemView, "btn_message", View.class);
        bottomLine = ViewFinder.findView(itemView, "viewBottomLine", View.class);
    }

}
