/*
 * Hosts the Bluetooth feature page inside an empty FrameLayout. onCreate checks permission through
 * AppHolder, has PageManager attach the page, wires its back button and only then sets
 * pageAttached. Resume, pause and destroy are forwarded to PageManager, and resume also needs the
 * flag and a fresh permission check.
 */
package com.zentenix.notchscreenview.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.telrevia.cook.R;

import app.notch.BaseActivity;
import app.notch.ClickDispatcher5;
import app.notch.AppHolder;
import app.notch.PageManager;

public final class BluetoothActivity extends BaseActivity {
    public static final int DEFAULT_STATE;
    /**
     * True only once onCreate has attached the page and its back button; an early return leaves it
     * false, so onResume does nothing.
     */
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
        if (!AppHolder.ensurePermission(this)) return;
        setContentView(new FrameLayout(this));
        if (!PageManager.openPage(this, "feature.bluetooth"))
            throw new IllegalStateException("Actual Bluetooth settings page did not attach");
        // The content view is a bare FrameLayout, so this lookup can only find a back button
        // supplied by the page PageManager attached.
        View back = findViewById(R.id.backButton);
        if (back == null) throw new IllegalStateException("Original Bluetooth back control missing");
        back.setOnClickListener(new ClickDispatcher5(this, 0));
        pageAttached = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (pageAttached && AppHolder.ensurePermission(this))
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
        finish();
    }
}
