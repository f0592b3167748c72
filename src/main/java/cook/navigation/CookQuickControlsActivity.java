/*
 * Shows the quick controls settings page inside an empty FrameLayout through PageManager, after a
 * version check that may finish the activity. An optional intent extra opens a specific section.
 * Resume, pause and destroy are forwarded to PageManager, and back pops the page stack before
 * finishing.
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

public final class CookQuickControlsActivity extends BaseActivity {

    public static final int INITIAL_STATE = 0;

    public boolean settingsLoaded;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Failure to exclude the window from autofill is ignored and does not stop startup.
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        } catch (Exception ignored) {
        }
        // Returns before any content is set when the check fails.
        if (!CallLabels.checkVersionOrFinish(this)) {
            finish();
            return;
        }
        setContentView(new FrameLayout(this));
        // A page that fails to attach throws and aborts creation.
        if (!PageManager.openPage(this, "settings.quick_controls")) {
            throw new IllegalStateException("Quick Controls settings page did not attach");
        }
        // Looks up the back button by resource name at runtime. If it is absent, no listener is
        // set.
        View back = findViewById(getResources().getIdentifier("backButton", "id", getPackageName()));
        if (back != null) back.setOnClickListener(new ClickDispatcher5(this, 15));
        String section = getIntent() == null ? null : getIntent().getStringExtra("cook_quick_section");
        if (section != null && !PageManager.openQuickControls(this, section)) {
            throw new IllegalStateException("Quick Controls section did not open");
        }
        // Set only after every step succeeded. onResume forwards to PageManager only when it is
        // set.
        settingsLoaded = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (settingsLoaded) PageManager.onActivityResumed(this);
    }

    @Override
    public final void onPause() {
        PageManager.onActivityPaused(this);
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        settingsLoaded = false;
        PageManager.releaseActivity(this);
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        ViewImportanceStore stack = PageManager.stacksByActivity.get(this);
        // A missing stack counts as zero pages. With more than one page the top one is popped;
        // otherwise the activity finishes.
        if ((stack == null ? 0 : stack.pages.size()) > 1) {
            PageManager.popPage(this);
            return;
        }
        finish();
    }
}
