/*
 * Hosts the display settings page. CallLabels.checkActivity gates creation and every resume.
 * PageManager attaches the page into an empty FrameLayout and receives resume and pause events,
 * and back presses go to PageManager while it still has pages.
 */
package com.zentenix.notchscreenview.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.telrevia.cook.R;

import app.notch.BaseActivity;
import app.notch.CallLabels;
import app.notch.ClickDispatcher5;
import app.notch.PageManager;

public final class DisplayActivity extends BaseActivity {
    public static final int DEFAULT_STATE;
    public boolean pageAttached;

    static {
        DEFAULT_STATE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        } catch (Exception ignored) {}
        // A failed check returns before any content is set, leaving pageAttached false so onResume
        // skips PageManager.
        if (!CallLabels.checkActivity(this)) return;
        setContentView(new FrameLayout(this));
        if (!PageManager.openPage(this, "settings.display"))
            throw new IllegalStateException("Actual Display settings page did not attach");
        View back = findViewById(R.id.backButton);
        if (back == null)
            throw new IllegalStateException("Original Display back control missing");
        // The back button can only come from the attached page, since the bare FrameLayout has
        // none.
        back.setOnClickListener(new ClickDispatcher5(this, 21));
        pageAttached = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (pageAttached && CallLabels.checkActivity(this))
            PageManager.onActivityResumed(this);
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
        // Both conditions must hold for the press to be consumed; once PageManager has no pages
        // left, the activity finishes.
        if (PageManager.shouldHandleBack(this) && PageManager.hasPages(this)) return;
        finish();
    }

}
