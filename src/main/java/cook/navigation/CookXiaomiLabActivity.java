/*
 * Hosts one page from PageManager inside an empty FrameLayout and forwards pause, resume, back and
 * destroy events to it. onCreate finishes early when CallLabels.checkVersionOrFinish returns
 * false, and throws if the page cannot be opened. labAttached is set only after both steps succeed
 * and is cleared in onDestroy.
 */
package cook.navigation;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import app.notch.BaseActivity;
import app.notch.CallLabels;
import app.notch.ClickDispatcher5;
import app.notch.PageManager;
import app.notch.ViewImportanceStore;

public final class CookXiaomiLabActivity
        extends BaseActivity {

    public static final int NO_FLAG = 0;

    /**
     * onResume checks this so PageManager hears about resumes only after the page attached in
     * onCreate; onPause does not check it.
     */
    public boolean labAttached;

    @Override
    public final void onPause() {
        PageManager.onActivityPaused(this);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (labAttached) {
            PageManager.onActivityResumed(this);
        }
    }

    @Override
    public final void onBackPressed() {
        ViewImportanceStore stack = PageManager.stacksByActivity.get(this);
        // A missing stack counts as zero pages; with more than one page the top page is popped,
        // otherwise the activity closes.
        if ((stack == null ? 0 : stack.pages.size()) > 1) {
            PageManager.popPage(this);
        } else {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Excludes the whole window's view tree from autofill; any exception here is ignored,
            // so it cannot stop creation.
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        } catch (Exception ignored) {
        }

        if (!CallLabels.checkVersionOrFinish(this)) {
            finish();
            return;
        }

        setContentView(new FrameLayout(this));
        if (!PageManager.openPage(this, "xiaomi.personalization")) {
            throw new IllegalStateException("Xiaomi Lab page did not attach");
        }

        // The back view is looked up by resource name after the page is opened; when either the id
        // or the view is absent, no listener is set.
        View back = findViewById(getResources().getIdentifier("cook_xiaomi_back", "id", getPackageName()));
        if (back != null) {
            back.setOnClickListener(new ClickDispatcher5(this, 18));
        }

        labAttached = true;
    }

    @Override
    public final void onDestroy() {
        labAttached = false;
        PageManager.releaseActivity(this);
        super.onDestroy();
    }

}
