/*
 * Hosts the per-app notch colour page only while CallLabels.shouldAutoColor allows it. The check
 * runs on create and on every resume after attaching, and finishes the activity when it fails.
 * PageManager attaches the page and gets lifecycle events.
 */
package com.zentenix.notchscreenview.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.telrevia.cook.R;

import app.notch.BaseActivity;
import app.notch.CallLabels;
import app.notch.ClickDispatcher5;
import app.notch.PageManager;

public final class NotchByAppColorActivity extends BaseActivity {
    public static final int DEFAULT_STATE;
    public boolean pageAttached;

    static {
        DEFAULT_STATE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!CallLabels.shouldAutoColor(this)) {
            finish();
            return;
        }
        setContentView(new FrameLayout(this));
        if (!PageManager.openPage(this, "settings.display_app_colors"))
            throw new IllegalStateException("Original color page did not attach");
        // There is no null check, so the page PageManager opened must supply backButton or this
        // line throws.
        findViewById(R.id.backButton).setOnClickListener(new ClickDispatcher5(this, 27));
        pageAttached = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!pageAttached) return;
        // The check can turn false between visits, in which case the activity finishes instead of
        // resuming the page.
        if (CallLabels.shouldAutoColor(this)) PageManager.onActivityResumed(this);
        else finish();
    }

    @Override
    public final void onPause() {
        PageManager.onActivityPaused(this);
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        pageAttached = false;
        PageManager.releaseActivity(this);
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        finish();
    }
}
