package cook.navigation;

import androidx.activity.OnBackPressedCallback;

import app.notch.PageManager;

/**
 * Back on a peer screen while more than one page is stacked (enabled by updateBackCallback): pops
 * the top page; the screen finishes when nothing is popped.
 */
public final class PagePopBackCallback extends OnBackPressedCallback {
    public final CookHomePeerActivity activity;

    public PagePopBackCallback(CookHomePeerActivity activity) {
        super(false);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (!activity.pageAttached || !PageManager.popPage(activity)) {
            activity.finish();
        }
    }
}
