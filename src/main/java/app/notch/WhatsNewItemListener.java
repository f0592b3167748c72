package app.notch;

import android.app.Activity;

/** Opens the feature preview for a row of the what's-new list. */
public final class WhatsNewItemListener {
    public final Activity activity;

    public WhatsNewItemListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * The preview pager (CookWhatsNewAdapter) shows its four fixed promo pages first, so the row at
     * adapter position 0 opens page 4. Positions count the filtered list handed to the adapter.
     */
    public void onItemClick(int position) {
        PageManager.openPageInternal(this.activity, "help.whats_new_image", position + 4, false);
    }
}
