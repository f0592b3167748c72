package app.notch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** One SIM row of the SIM chooser: icon, display name and number, looked up by id name. */
public final class SimViewHolder extends ViewHolderBase implements PositionSource {
    public final ImageView icon;
    public final TextView name;
    public final TextView number;

    public SimViewHolder(View view) {
        super(view);
        this.icon = (ImageView) Adapter.findViewByName(view, "imgSimIcon", ImageView.class);
        this.name = (TextView) Adapter.findViewByName(view, "txtSimName", TextView.class);
        this.number = (TextView) Adapter.findViewByName(view, "txtSimNumber", TextView.class);
    }
}
