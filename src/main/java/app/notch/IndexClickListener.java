package app.notch;

import android.view.View;

/**
 * Click handler that switches the standby preview to mode 0 or mode 1,
 * depending on the index it was created with.
 */
public final class IndexClickListener implements View.OnClickListener {

    public final int index;
    public final StandByPreview host;

    public IndexClickListener(StandByPreview host, int index) {
        this.index = index;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Only index 0 selects mode 0; every other index, including negative ones, selects mode 1.
        switch (index) {
            case 0:
                host.setStandByMode(0);
                break;
            default:
                host.setStandByMode(1);
                break;
        }
    }
}
